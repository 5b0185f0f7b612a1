/*
 * Maps each permission this app declares to whether it is currently granted. The result is an
 * empty object below API 23, or when the package lookup fails.
 */
package app.devicereport;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class PermissionInfo {
    private final static String LOG_TAG = "h.a.b.a.x";

    public static JSONObject getPermissions(Context context) throws JSONException {
        JSONObject grantedPermission = new JSONObject();

        /**
         *  Permissions are only collected on SDK 23 or newer
         */
        if (Build.VERSION.SDK_INT >= 23) {
            PackageInfo info;
            try {
                info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);

                if (info.requestedPermissions != null) {
                    for (String permission : info.requestedPermissions) {
                        // Keys are the permission names; a name listed twice keeps a single entry.
                        grantedPermission.put(permission, PermissionChecker.isPermissionGranted(context, permission));
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(LOG_TAG, e.toString());
            }

        }

        return grantedPermission;
    }
}

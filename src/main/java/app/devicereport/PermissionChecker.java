/*
 * Reports whether this app currently holds one named permission.
 */
package app.devicereport;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

class PermissionChecker {
    static boolean isPermissionGranted(Context context, String permission) {
        return (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, permission));
    }
}

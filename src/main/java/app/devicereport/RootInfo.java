/*
 * Gathers three privilege-escalation signals and reports them together with an "isRooted" flag.
 * The flag is true when any one signal is true: "su" found by which, Superuser.apk present under
 * /system/app, or build tags containing "test-keys".
 */
package app.devicereport;

import android.os.Build;
import android.util.Log;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

final class RootInfo {
    final static private String LOG_TAG = "h.a.b.a.z";

    protected static JSONObject getRootInfo() throws JSONException {
        JSONObject root = new JSONObject();

        boolean isSudoEnabled = hasSuBinary();
        boolean hasSuperuserApk = hasSuperuserApk();
        boolean hasTestKeys = hasTestKeys();
        boolean isRooted = (isSudoEnabled || hasSuperuserApk || hasTestKeys);

        root.put("isSudo", isSudoEnabled);
        root.put("isSuperuserApp", hasSuperuserApk);
        root.put("isTestKeys", hasTestKeys);
        root.put("isRooted", isRooted);

        return root;
    }

    private static boolean hasSuBinary() {
        // Any non-empty output from the command counts as finding the binary.
        return !ShellCommand.runCommand("which su").isEmpty();
    }

    private static boolean hasSuperuserApk() {
        try {
            if (new File("/system/app/Superuser.apk").exists()) {
                return true;
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, e.toString());
        }
        return false;
    }

    private static boolean hasTestKeys() {
        String tags = Build.TAGS;
        return (tags != null && tags.contains("test-keys"));
    }
}

/*
 * Reports total RAM in KiB under "memTotal". Below API 16 the value is parsed from /proc/meminfo
 * as text; otherwise it comes from ActivityManager as a number.
 */
package app.devicereport;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class MemoryInfoCollector {

    public static JSONObject getMemoryInfo(Context context) throws JSONException {
        JSONObject json = new JSONObject();

        if (Build.VERSION.SDK_INT < 16) {
            List<String> meminfo = FileUtils.readLines("/proc/meminfo");

            for (String line : meminfo) {
                String lowerLine = line.toLowerCase();
                if (lowerLine.contains("memtotal")) {
                    // A line such as "MemTotal:  2048000 kB" becomes "2048000 kb": a lowercased
                    // string that keeps its unit.
                    String[] lineParts = lowerLine.split(":");

                    if (lineParts.length == 2) {
                        json.put("memTotal", lineParts[1].trim());
                        break;
                    }
                }
            }
        } else {
            ActivityManager  activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);
            // totalMem is in bytes; for example, 2147483648 / 1024 gives 2097152, a number with no
            // unit.
            json.put("memTotal", mi.totalMem / 1024);
        }

        return json;
    }
}

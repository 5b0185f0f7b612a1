/*
 * Reports when /data/system/cache was last modified, as a formatted UTC timestamp. A lastModified
 * value of 0 means missing or inaccessible, and yields "".
 */
package app.devicereport;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class SystemCacheInfo {

    /**
     * File.lastModified returns 0 when the file does not exist or an I/O error occurs, so 0 is the
     * "unknown" marker.
     */
    private static int unsetTime = 0;

    private static String formatOrEmpty(long value) {
        return (isSet(value)) ? TimestampFormatter.formatTimestamp(value) : "";
    }

    private static String getSystemCacheDate() {
        File file = new File("/data/system/cache/");
        return formatOrEmpty(file.lastModified());
    }

    public static JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("dataSystemCacheDate", getSystemCacheDate());
        return json;
    }

    private static boolean isSet(long value) {
        return (value != unsetTime);
    }
}

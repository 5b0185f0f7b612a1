/*
 * Formats millisecond timestamps as UTC minute-precision strings with a "+0000" zone suffix,
 * shared by every caller.
 */
package app.devicereport;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

class TimestampFormatter {
    private final static DateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");

    static {
        FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static String formatTimestamp(long timestamp) {
        // SimpleDateFormat is not thread-safe, so each format call holds the shared instance's
        // lock; the long is boxed, and DateFormat treats a Number as epoch milliseconds.
        synchronized (FORMAT) {
            return FORMAT.format(timestamp);
        }
    }
}

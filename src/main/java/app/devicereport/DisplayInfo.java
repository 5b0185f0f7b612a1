/*
 * Reports the display's pixel size and DPI. It chooses the size source by platform level:
 * Display.Mode physical size from API 23, real metrics from API 17, reflective raw size calls from
 * API 14. A value of -1 is the sentinel for an unknown size, and it falls back to the regular
 * metrics.
 */
package app.devicereport;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

class DisplayInfo {
    final static private String LOG_TAG = "h.a.b.a.p";

    public static JSONObject getDisplayInfo(Context context) throws JSONException {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        // Fills the metrics used for DPI and for the fallback size.
        display.getMetrics(metrics);

        int realWidth;
        int realHeight;
        if (Build.VERSION.SDK_INT >= 23) {
            Display.Mode tempMode;
            tempMode = display.getMode();
            realHeight = tempMode.getPhysicalHeight();
            realWidth = tempMode.getPhysicalWidth();
        } else if (Build.VERSION.SDK_INT >= 17) {
            // Android 4.2
            display.getRealMetrics(metrics);
            realWidth = metrics.widthPixels;
            realHeight = metrics.heightPixels;
        } else if (Build.VERSION.SDK_INT >= 14) {
            // Android 4.0
            realHeight = -1;
            realWidth = -1;
            try {
                Method method = Display.class.getMethod(
                        "getRawWidth");
                realWidth = (Integer) method.invoke(display);
                method = Display.class.getMethod(
                        "getRawHeight");
                realHeight = (Integer) method.invoke(display);
            } catch (NoSuchMethodException e) {
                Log.d(LOG_TAG, e.toString());
            } catch (InvocationTargetException e) {
                Log.d(LOG_TAG, e.toString());
            } catch (IllegalAccessException e) {
                Log.d(LOG_TAG, e.toString());
            }
        } else {
            realHeight = -1;
            realWidth = -1;
        }
        // If either side is unknown, both are replaced, so width and height always come from one
        // source. For example, if getRawHeight fails after getRawWidth succeeded, the metrics size
        // is used for both.
        if (realWidth == -1 || realHeight == -1) {
            realWidth = metrics.widthPixels;
            realHeight = metrics.heightPixels;
        }

        JSONObject json = new JSONObject();
        json.put("widthPixels", realWidth);
        json.put("heightPixels", realHeight);
        json.put("xDpi", metrics.xdpi);
        json.put("yDpi", metrics.ydpi);
        return json;
    }
}

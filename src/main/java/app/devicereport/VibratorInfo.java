/*
 * Reports whether the device has a vibrator by asking the Vibrator service. Below API 11
 * hasVibrator is unavailable, so an empty object is returned.
 */
package app.devicereport;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class to verify that the device supports a vibrator.
 */
class VibratorInfo {
  public static JSONObject getVibratorInfo(Context context) throws JSONException {
    JSONObject vibratorJson = new JSONObject();
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
      vibratorJson.put("hasVibrator", v.hasVibrator());
    }
    return vibratorJson;
  }
}

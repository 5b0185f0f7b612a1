/*
 * Turns the sensors that SensorManager reports for TYPE_ALL into a JSONArray, in the order the
 * list returns them. Each sensor becomes one JSONObject holding its name, vendor, type and
 * version.
 */
package app.devicereport;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides the list of sensors the device reports.
 */
class SensorInfo {

  /**
   * One object per sensor of SensorManager.getSensorList(TYPE_ALL), in list order.
   */
  public static JSONArray getSensorInfo(Context context) throws JSONException {
    SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    JSONArray sensorArray = new JSONArray();
    // With no sensors the loop never runs and an empty array is returned.
    for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
      JSONObject sensorObject = new JSONObject();
      sensorObject.put("name", sensor.getName());
      sensorObject.put("vendor", sensor.getVendor());
      // The type is stored as the int Sensor constant, such as 1 for an accelerometer, not as a
      // name.
      sensorObject.put("type", sensor.getType());
      sensorObject.put("version", sensor.getVersion());
      sensorArray.put(sensorObject);
    }
    return sensorArray;
  }
}

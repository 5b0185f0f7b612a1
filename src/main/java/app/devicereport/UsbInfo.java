/*
 * Reads four USB descriptor values from the android0 gadget directory in sysfs, and stores the
 * trimmed first line of each under its own key.
 */
package app.devicereport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides access to USB characteristics.
 */
class UsbInfo {

  private static final String[] USB_KEYS = {"iManufacturer", "iProduct", "idProduct", "idVendor"};

  public static JSONObject getUsbInfo() throws JSONException {
    JSONObject jsonObject = new JSONObject();
    for (String key : USB_KEYS) {
      try {
        String value = FileUtils.readFirstLine("/sys/devices/virtual/android_usb/android0/" + key);
        if (value != null) {
          jsonObject.put(key, value.trim());
        }
      } catch (Exception ex) {
        // Every failing key writes the same ERROR key, so only the message of the last failure
        // remains.
        jsonObject.put("ERROR", "Can't read data for " + key + " - " + ex.getMessage());
      }
    }
    return jsonObject;
  }
}

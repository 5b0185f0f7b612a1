/*
 * Tries each listed customer.prop path in order. Returns a JSON object with the text and path of
 * the first file whose content is non-empty, or an empty object if no file has content.
 */
package app.devicereport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and returns the content of the first non-empty customer.prop file.
 */
class CustomerProperties {

  private static final String[] CUSTOMER_PROP_PATHS = {
      "/system/xhl/customer.prop",
      "/system/media/customer.prop",
  };

  public static JSONObject getCustomerProperties() throws JSONException {
    JSONObject customerProperties = new JSONObject();
    for (String path : CUSTOMER_PROP_PATHS) {
      String content = FileUtils.readFileText(path);
      if (!content.isEmpty()) {
        customerProperties.put("content", content);
        customerProperties.put("path", path);
        break;
      }
    }
    return customerProperties;
  }
}

package app.devicereport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides collected properties as JSON.
 */
interface PropertiesProvider {
  /**
   * Builds this provider's properties as a JSON object and may throw while filling it.
   */
  JSONObject getProperties() throws JSONException;
}

/*
 * Holds a WebView user-agent string set by UserAgentFetcher and renders it as JSON together with
 * the http.agent system property. The webview key is left out until a non-null agent has been set.
 */
package app.devicereport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class to hold the obtained user-agent string.
 */
class UserAgentInfo implements PropertiesProvider {
  private String userAgent;

  public void setWebViewUserAgent(String userAgent) {
    this.userAgent = userAgent;
  }

  @Override
  public JSONObject getProperties() throws JSONException {
    JSONObject deviceJson = new JSONObject();
    deviceJson.put("systemUserAgent", System.getProperty("http.agent"));
    if (userAgent != null) {
      deviceJson.put("webviewUserAgent", userAgent);
    }
    return deviceJson;
  }
}

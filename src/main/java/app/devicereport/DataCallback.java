/*
 * Callback interface that receives the finished device report as a single JSON object.
 */
package app.devicereport;

import org.json.JSONObject;

public interface DataCallback {
    public void onDataCollected(JSONObject collectedData);
}

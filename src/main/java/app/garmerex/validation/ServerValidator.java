/*
 * Links device data collection to the server request. When collected JSON arrives through
 * onDataCollected, it becomes the body of a ValidationRequestTask that runs against three server
 * URLs read from lib.properties. The URLs are built once, in the constructor. The task is also
 * created once, and an AsyncTask can execute only once, so each instance can pass on one result.
 */
package app.garmerex.validation;

import android.app.Activity;

import app.devicereport.DataCallback;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

class ServerValidator implements DataCallback {

    private ValidationRequestTask task;

    private ValidationCallback listener;

    private URL[] urls;

    ServerValidator(Activity activity, ValidationCallback callback) {
        listener = callback;
        urls = buildServerUrls(activity);
        task = new ValidationRequestTask(callback);
    }

    private URL[] buildServerUrls(Activity activity) {
        String server1 = AssetProperties.readAssetProperty("validation-server1", activity.getApplicationContext());
        String server2 = AssetProperties.readAssetProperty("validation-server2", activity.getApplicationContext());
        String server3 = AssetProperties.readAssetProperty("validation-server3", activity.getApplicationContext());

        URL[] urls = new URL[3];

        try {
            urls[0] = new URL(server1);
            urls[1] = new URL(server2);
            urls[2] = new URL(server3);
        } catch (MalformedURLException e) {
            // listener is assigned before this runs; entries after the malformed one stay null.
            listener.onError("Malformed URL");
        }

        return urls;
    }

    @Override
    public void onDataCollected(JSONObject body) {
        task.setBody(body.toString());
        task.execute(urls);
    }
}

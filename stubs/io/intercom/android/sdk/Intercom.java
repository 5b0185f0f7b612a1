// Stand-in for the Intercom SDK (not served; it talks to Intercom's servers): initialize keeps the app's API key and
// app id, as the SDK does before it registers users.
package io.intercom.android.sdk;

import android.app.Application;

public class Intercom {
    private static Intercom client;

    private final Application application;
    private final String apiKey;
    private final String appId;

    private Intercom(Application application, String apiKey, String appId) {
        this.application = application;
        this.apiKey = apiKey;
        this.appId = appId;
    }

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        if (client == null) {
            client = new Intercom(application, apiKey, appId);
        }
    }
}

// Stand-in for the Intercom SDK (not served; it talks to Intercom's servers): one client per process that keeps
// the API key and app id it was initialised with and the user hash it is given, and counts the requests to show
// the messenger, which has no screen here.
package io.intercom.android.sdk;

import android.app.Application;

public class Intercom {
    private static Intercom client;

    private String apiKey;
    private String appId;
    private String userHash;
    private int messengerShown;

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        Intercom c = client();
        c.apiKey = apiKey;
        c.appId = appId;
    }

    public static synchronized Intercom client() {
        if (client == null) {
            client = new Intercom();
        }
        return client;
    }

    public synchronized void setUserHash(String userHash) {
        this.userHash = userHash;
    }

    public synchronized void displayMessenger() {
        messengerShown++;
    }
}

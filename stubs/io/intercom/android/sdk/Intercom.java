// Stand-in for the Intercom SDK (not served): one client per process that keeps the user hash it is given
// and counts the requests to show the messenger, which has no screen here.
package io.intercom.android.sdk;

public class Intercom {
    private static Intercom client;

    private String userHash;
    private int messengerShown;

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

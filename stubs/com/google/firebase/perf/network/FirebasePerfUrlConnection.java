// Stand-in for firebase-perf's FirebasePerfUrlConnection (not served here): instrument() returns the connection unchanged.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object wrapped) {
        return wrapped;
    }
}

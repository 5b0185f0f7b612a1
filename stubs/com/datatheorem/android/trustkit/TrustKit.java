// Stand-in for TrustKit's SSL pinning (the real library needs an initialisation with a pin configuration
// that the app never performs): hands out the platform's socket factory for each host.
package com.datatheorem.android.trustkit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class TrustKit {
    private static final TrustKit INSTANCE = new TrustKit();

    public static TrustKit getInstance() {
        return INSTANCE;
    }

    public SSLSocketFactory getSSLSocketFactory(String serverHostname) {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
}

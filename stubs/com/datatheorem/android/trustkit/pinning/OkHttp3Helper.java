// Stand-in for TrustKit's OkHttp helper: the platform's TLS socket factory and trust manager, and an
// interceptor that lets every request through unpinned.
package com.datatheorem.android.trustkit.pinning;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;

public class OkHttp3Helper {
    public static SSLSocketFactory getSSLSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{getTrustManager()}, null);
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static X509TrustManager getTrustManager() {
        try {
            TrustManagerFactory f = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            f.init((KeyStore) null);
            return (X509TrustManager) f.getTrustManagers()[0];
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets every request through with no pin check, unlike TrustKit, whose pinning interceptor
     * checks each host's certificate chain against its configured pins.
     */
    public static Interceptor getPinningInterceptor() {
        return chain -> chain.proceed(chain.request());
    }
}

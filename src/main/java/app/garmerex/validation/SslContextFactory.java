package app.garmerex.validation;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

class SslContextFactory {

    /**
     * Create an SSL socket factory that verifies servers against the platform's trusted certificates.
     */
    public static SSLSocketFactory createSocketFactory() throws RequestException {

        SSLContext context;
        try {
            context = SSLContext.getInstance("SSL");
            // No custom trust managers: the system defaults verify the server certificate.
            context.init(null, null, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            // Both failures become a RequestException with no message or cause, so doInBackground
            // records a null error text.
            throw new RequestException();
        } catch (KeyManagementException e) {
            throw new RequestException();
        }

        return context.getSocketFactory();
    }
}

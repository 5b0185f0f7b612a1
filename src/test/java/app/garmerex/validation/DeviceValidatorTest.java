/*
 * Tests DeviceValidator and ValidationRequestTask under Robolectric against local HTTP servers. A
 * shared helper starts validation on a fresh activity and pumps the main looper until a
 * RecordingCallback gets either a success or an error. The outcome is then checked in three
 * setups: a ValidationServerStandIn on the fixed port, no server at all, and a throwaway server
 * that answers 500 with a plain text body.
 */
package app.garmerex.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.garmerex.validation.server.ValidationServerStandIn;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceValidatorTest {

    /** The port of the validation-server entries in assets/lib.properties. */
    private static final int PORT = 47321;

    /**
     * Keeps the last success and the last error so the wait loop can stop on either one. Progress
     * updates are ignored.
     */
    private static class RecordingCallback implements ValidationCallback {
        final AtomicReference<JSONObject> success = new AtomicReference<>();
        final AtomicReference<String> error = new AtomicReference<>();

        @Override
        public void onSuccess(JSONObject validationResponse) {
            success.set(validationResponse);
        }

        @Override
        public void onError(String errorMessage) {
            error.set(errorMessage);
        }

        @Override
        public void onProgress(Integer progress) {
        }

        boolean done() {
            return success.get() != null || error.get() != null;
        }
    }

    /**
     * Sets up a new activity on each call, so every test starts validation from its own context.
     * It returns the callback whether or not anything arrived in time.
     */
    private static RecordingCallback validate() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingCallback callback = new RecordingCallback();
        DeviceValidator.start("test-key-1", activity, callback);

        // Data collection waits out its 10 s GL timeout, then the AsyncTask posts the result.
        long deadline = System.currentTimeMillis() + 40_000;
        // The 40 s bound leaves room after the 10 s wait. A callback that is still not done makes
        // the caller's assertions fail.
        while (!callback.done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return callback;
    }

    @Test
    public void start_reportsDeviceNotAuthentic() throws Exception {
        ValidationServerStandIn server = new ValidationServerStandIn(PORT);
        server.start();
        RecordingCallback callback;
        // stop() is in finally so the fixed port is freed even if validation throws, which lets
        // later tests bind to it.
        try {
            callback = validate();
        } finally {
            server.stop();
        }

        assertNull(callback.error.get());
        JSONObject result = callback.success.get();
        assertNotNull("no result within 40 s", result);
        assertNotEquals("AUTHENTIC", result.getString("result"));
        assertEquals("NOT_AUTHENTIC", result.getString("result"));
    }

    @Test
    public void start_withoutServer_reportsError() throws Exception {
        // Nothing listens on the configured port here, so the callback must get the message
        // Service Unavailable and no success.
        RecordingCallback callback = validate();

        assertNull(callback.success.get());
        assertEquals("Service Unavailable", callback.error.get());
    }

    @Test
    public void request_errorStatusWithPlainTextBody_reportsError() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/validation", exchange -> {
            byte[] out = "Internal Server Error".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        RecordingCallback callback = new RecordingCallback();
        try {
            ValidationRequestTask task = new ValidationRequestTask(callback);
            task.setBody("{\"source\":\"test\"}");
            URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/validation/");
            // Calls doInBackground and then onPostExecute directly on the test thread, without
            // AsyncTask scheduling, so the result reaches the callback before the asserts run.
            task.onPostExecute(task.doInBackground(url));
        } finally {
            server.stop(0);
        }

        assertNull(callback.success.get());
        // The 500 answer must become an error and never a success. Its exact text is not checked.
        assertNotNull(callback.error.get());
    }
}

/*
 * Runs DataCollector end to end under Robolectric on a bare activity that has one fake
 * accelerometer, and checks the JSON report passed to its callback. The test starts collection and
 * pumps the main looper until the callback fires or 30 s pass. It then checks which thread
 * delivered the report, and checks the report's info and data sections.
 */
package app.devicereport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class DataCollectorTest {

    @Test
    public void start2_deliversJsonReportOnUiThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // After this the shadow sensor manager lists exactly one sensor, so the sensors array
        // checked below must have length 1 and hold the accelerometer type.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        // These holders keep what the callback saw, so the test can read it after the wait loop.
        AtomicReference<JSONObject> report = new AtomicReference<>();
        AtomicReference<Thread> callbackThread = new AtomicReference<>();
        DataCollector collector = new DataCollector(activity, "test-key-1");
        collector.addCallback(data -> {
            callbackThread.set(Thread.currentThread());
            report.set(data);
        });
        collector.start2();

        // The GL probe never renders under Robolectric, so the run ends at its own 10 s timeout.
        long deadline = System.currentTimeMillis() + 30_000;
        // Each pass idles the main looper so that results posted to it are delivered. The 30 s
        // bound is longer than the 10 s timeout, so a null payload means no report ever came.
        while (report.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        JSONObject payload = report.get();
        assertNotNull("no report within 30 s", payload);
        // The report must arrive on the main looper's thread.
        assertEquals(Looper.getMainLooper().getThread(), callbackThread.get());

        JSONObject info = payload.getJSONObject("info");
        assertEquals("0.6", info.getString("version"));
        assertEquals("test-key-1", info.getString("dataCollectorKey"));
        assertEquals(activity.getPackageName(), info.getString("applicationId"));
        assertTrue(info.getString("date").endsWith("+0000"));

        JSONObject data = payload.getJSONObject("data");
        assertEquals(Integer.toString(android.os.Build.VERSION.SDK_INT),
                data.getJSONObject("buildVersion").getString("sdkInt"));
        assertTrue(data.getJSONObject("cpu").getInt("availableProcessors") > 0);
        JSONArray sensors = data.getJSONArray("sensors");
        assertEquals(1, sensors.length());
        assertEquals(Sensor.TYPE_ACCELEROMETER, sensors.getJSONObject(0).getInt("type"));
        assertTrue(data.has("web"));
        // The GL probe that timed out shows up as a TimeoutException entry in errors, and the
        // report is still delivered.
        assertTrue(data.getJSONArray("errors").toString().contains("TimeoutException"));
    }
}

/*
 * Gathers the device report's sections into a DataCollector when DataCollector runs it on its
 * executor. It first starts the GPU probe, whose result arrives later through a callback. It then
 * adds many synchronous sections and starts the web user-agent lookup. Last, it polls two volatile
 * flags until both callbacks have reported. The caller's timeout interrupts that polling if either
 * callback never finishes.
 */
package app.devicereport;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

class DataCollectorTask implements Callable<Void> {
    /**
     * Sent results through an unshown PropertiesProvider: onSuccess marks a source as finished,
     * while onPartial may deliver interim data.
     */
    interface PropertyCallback {
        public void onSuccess(PropertiesProvider result);
        public void onPartial(PropertiesProvider result);
    }

    /**
     * Written by callback threads and read by the polling loop in call, hence volatile.
     */
    private volatile boolean gpuDone = false;
    private volatile boolean webDone = false;
    private DataCollector collector;
    private Activity activity;

    final static private String LOG_TAG = "h.a.b.a.m";

    public  DataCollectorTask(Activity activity, DataCollector collector){
        this.activity = activity;
        this.collector = collector;
    }

    /**
     * Reads the public static fields of Build reflectively, so each field present on the running
     * platform appears without being listed by hand.
     */
    private JSONObject buildBuildInfo() throws JSONException {
        Class<?> build = Build.class;
        Field[] fields = build.getDeclaredFields();
        return fieldsToJson(fields, null);
    }

    /**
     * "SDK" is excluded; the numeric SDK_INT and the other version fields are kept.
     */
    private JSONObject buildVersionInfo() throws JSONException {
        Class<?> build = Build.VERSION.class;
        Field[] fields = build.getDeclaredFields();
        HashSet<String> hashSet = new HashSet<String>();
        hashSet.add("SDK");
        return fieldsToJson(fields, hashSet);
    }

    /**
     * Each field name is converted by ValueUtils.toCamelCase and its value by
     * ValueUtils.toDebugString. Blacklisted names are compared against the raw field name, before
     * conversion.
     */
    private JSONObject fieldsToJson(Field[] fields, Set<String> blacklist) throws JSONException {
        JSONObject json = new JSONObject();

        for (Field field : fields) {
            String name = field.getName();

            if (blacklist != null && blacklist.contains(name)) {
                continue;
            }

            try {
                name = ValueUtils.toCamelCase(field.getName());
                // For a static field the object argument is ignored, so the read succeeds; an
                // instance field throws IllegalArgumentException here and is skipped.
                json.put(name, ValueUtils.toDebugString(field.get(name)));
            } catch (IllegalAccessException | IllegalArgumentException e) {
                // skip if we don't have access to a value, or it is an instance field (no Build
                // instance is passed)
                Log.d(LOG_TAG, "*** Can't access: " + name);
            }
        }

        return json;
    }

    private void collectGpuInfo(Activity activity) {
        GpuProbeLauncher gpu = new GpuProbeLauncher();
        gpu.runGpuProbe(activity, new PropertyCallback() {
            @Override
            public void onSuccess(PropertiesProvider props) {
                Log.d(LOG_TAG, "**** GPU success CALLBACK!!!");
                try {
                    collector.addData("gpu", props.getProperties());
                } catch (JSONException e) {
                    Log.d(LOG_TAG, e.toString());
                } finally {
                    // Set in finally, so a failure in getProperties still ends the wait for GPU
                    // data.
                    gpuDone = true;
                }
            }

            @Override
            public void onPartial(PropertiesProvider props) {
                //nop
            }
        });
    }

    private void collectWebInfo (UserAgentFetcher userAgentFetcher) {
        userAgentFetcher.getUserAgent(new PropertyCallback() {
            @Override
            public void onSuccess(PropertiesProvider props) {
                Log.d(LOG_TAG, "**** WEB success CALLBACK!!!");
                try {
                    collector.addData("web", props.getProperties());
                } catch (JSONException e) {
                    Log.d(LOG_TAG, e.toString());
                } finally {
                    webDone = true;
                }
            }

            @Override
            public void onPartial(PropertiesProvider props) {
                // Partial web data is stored under "web" but does not set webDone; a later
                // onSuccess replaces it.
                Log.d(LOG_TAG, "**** WEB partial CALLBACK!!!");
                try {
                    collector.addData("web", props.getProperties());
                } catch (JSONException e) {
                    Log.d(LOG_TAG, e.toString());
                }
            }
        });
    }

    @Override
    public Void call () throws JSONException, InterruptedException {
        Activity resolvedActivity = ActivityHelper.resolveActivity(this.activity);
        // Started first so the GPU probe can run on the UI thread while the synchronous sections
        // below are gathered.
        collectGpuInfo(resolvedActivity);
        UserAgentFetcher userAgentFetcher = new UserAgentFetcher(resolvedActivity);
        // GPU collection is async, so it is started before the synchronous collectors below

        collector.addData("build", buildBuildInfo());
        collector.addData("buildVersion", buildVersionInfo());
        collector.addData("cpu", CpuInfo.getCpuInfo());
        collector.addData("memory", MemoryInfoCollector.getMemoryInfo(resolvedActivity));
        collector.addData("display", DisplayInfo.getDisplayInfo(resolvedActivity));
        collector.addData("telephony", TelephonyInfo.getPhoneInfo(resolvedActivity));
        collector.addData("storage", StorageInfo.getStorageInfo(resolvedActivity, collector));
        collector.addData("usb", UsbInfo.getUsbInfo());
        collector.addData("camera", CameraListInfo.getCameras(resolvedActivity));
        collector.addData("sensors", SensorInfo.getSensorInfo(resolvedActivity));
        collector.addData("customerProperties", CustomerProperties.getCustomerProperties());
        collector.addData("privilegeEscalation", RootInfo.getRootInfo());
        collector.addData("permissions", PermissionInfo.getPermissions(resolvedActivity));
        collector.addData("deviceDates", SystemCacheInfo.toJson());
        collector.addData("vibrator", VibratorInfo.getVibratorInfo(resolvedActivity));
        collector.addData("audio", SoundCardInfo.getSoundInfo());
        collector.addData("inputDevices", InputDeviceInfo.listInputDevices());
        // webview call back
        collectWebInfo(userAgentFetcher);

        // Polls every 100 ms; when the caller cancels, sleep throws InterruptedException and ends
        // the task.
        while (!gpuDone || !webDone) {
            StringBuilder waitString = new StringBuilder();
            waitString.append("Waiting for");
            if (!gpuDone) { waitString.append(" GPU"); }
            if (!webDone) { waitString.append(" WEB"); }
            waitString.append(" data...");
            Log.d(LOG_TAG, waitString.toString());
            Thread.sleep(100);
        }

        return null;
    }
}

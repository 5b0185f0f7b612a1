/*
 * Gathers a device report into a shared JSON object and delivers it to registered callbacks.
 * Callers register callbacks with addCallback and then call start2. start2 runs a
 * DataCollectorTask on a background executor with a 10-second limit. The task fills the shared
 * object through addData and addError. When the task ends, fails or times out, buildPayload wraps
 * the data with timing and identity info, and every callback gets that payload on the UI thread.
 */
package app.devicereport;

import android.app.Activity;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataCollector {
    final static private String LOG_TAG = "h.a.b.a.l";

    private final Activity activity;
    /**
     * Collected sections keyed by name, plus an optional "errors" array; it doubles as the lock
     * for every read and write of the report.
     */
    private JSONObject data;
    /**
     * Taken from System.nanoTime at construction, so both reported durations count from when the
     * collector was built.
     */
    private long startTime;
    /**
     * Milliseconds from construction until start2 returned, which is the time the calling thread
     * spent inside start2.
     */
    private long blockingTime;
    private String dataCollectorKey;

    private final List<DataCallback> callbacks = new ArrayList<>();

    /**
     * SimpleDateFormat is not thread-safe, so every use synchronizes on this instance.
     */
    private final static DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");

    static {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private void notifyCallbacks() {
        // The payload is built once, and the same JSONObject instance goes to every callback.
        JSONObject jsonObjectFinal = buildPayload();
        Activity resolvedActivity = ActivityHelper.resolveActivity(this.activity);
        for (final DataCallback callback : callbacks) {
            resolvedActivity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            callback.onDataCollected(jsonObjectFinal);
                        }
                    }
            );
        }
    }

    private String getAppName() {
        final CharSequence label = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        return label.toString();
    }

    private String getPackageName() {
        return activity.getPackageName();
    }

    /**
     * Truncates to whole milliseconds; for example, a gap of 2,500,000 ns gives 2.
     */
    private long elapsedMillis(long endTime) {
        long duration = endTime - startTime;
        return TimeUnit.NANOSECONDS.toMillis(duration);
    }

    /**
     * Follows the cause chain to its deepest cause, at most 50 levels. It then appends that
     * cause's text and the first stack frame from this package, with the package prefix stripped,
     * for example "...JSONException: msg - DataCollectorTask.call(N)". If no frame is from this
     * package, the string ends with " - ".
     */
    private String describeThrowable(Throwable originalError) {
        int ii = 0;
        Throwable error = originalError;
        while (((error.getCause() != null))
                && (ii < 50)) {
            error = error.getCause();
            ii += 1;
        }

        StringBuilder result = new StringBuilder();
        result.append(error.toString());
        result.append(" - ");
        String packageName = DataCollector.class.getPackage().getName();

        for (StackTraceElement traceElement : error.getStackTrace()) {
            String className = traceElement.getClassName();
            if (!className.startsWith(packageName)) {
                continue;
            }

            result.append(className.substring(packageName.length() + 1));
            result.append(".");
            result.append(traceElement.getMethodName());
            result.append("(");
            result.append(traceElement.getLineNumber());
            result.append(")");
            // only first one
            break;
        }

        return result.toString();
    }

    /**
     * Produces {"data": ..., "info": {...}}. The lock on data keeps addData and addError from
     * changing it while it is attached. A JSONException is logged, and whatever was put so far is
     * still returned.
     */
    private JSONObject buildPayload() {
        JSONObject payload = new JSONObject();

        synchronized (this.data) {
            try {
                JSONObject jsonInfo = new JSONObject();
                jsonInfo.put("version", "0.6");
                synchronized (DATE_FORMAT) {
                    jsonInfo.put("date", DATE_FORMAT.format(new Date()));
                }
                jsonInfo.put("source", getAppName());
                jsonInfo.put("dataCollectorKey", dataCollectorKey);
                jsonInfo.put("applicationId", getPackageName());
                payload.put("data", this.data);
                // Total time is measured at payload build time, so it includes the background wait
                // and any timeout.
                jsonInfo.put("dataCollectionTotalTime", elapsedMillis(System.nanoTime()));
                jsonInfo.put("dataCollectionBlockingTime", blockingTime);
                payload.put("info", jsonInfo);

            } catch (JSONException e) {
                Log.d(LOG_TAG, e.toString());
            }
        }

        return payload;
    }

    /**
     * The first error creates the "errors" array; later errors append to it, in call order.
     */
    protected void addError(String error) {
        Log.d(LOG_TAG, error);

        synchronized (this.data) {
            JSONArray errors;
            try {
                if (this.data.has("errors")) {
                    errors = this.data.getJSONArray("errors");
                } else {
                    errors = new JSONArray();
                }

                errors.put(error);
                this.data.put("errors", errors);
            } catch (JSONException e) {
                Log.d(LOG_TAG, e.toString());
            }
        }
    }

    /**
     * An existing key is replaced, so a later value for the same key wins; a failed put becomes an
     * entry in "errors".
     */
    protected void addData(String key, Object value) {
        try {
            synchronized (this.data) {
                data.put(key, value);
            }
        } catch (JSONException e) {
            addError(e.toString());
        }
    }

    public DataCollector(Activity activity, String dataCollectorKey) {
        this.data = new JSONObject();
        this.activity = activity;
        // Starts empty so that an invalid key passed in leaves it as "" instead of unset.
        this.dataCollectorKey = "";
        this.startTime = System.nanoTime();
        setDataCollectorKey(dataCollectorKey);
    }

    /**
     * Callbacks must be registered before this call: with none registered it only logs and
     * collects nothing.
     */
    public void start2() {
        final DataCollector collector = this;

        if (this.callbacks.isEmpty()) {
            Log.e(LOG_TAG, "Not collecting data as no callbacks registered.");
            return;
        }

        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    DataCollectorTask task = new DataCollectorTask(activity, collector);
                    Future<?> future = executor.submit(task);

                    try {
                        // Blocks only the helper thread; the calling thread returns right after
                        // starting it.
                        future.get(10, TimeUnit.SECONDS);
                    } catch (TimeoutException | InterruptedException | ExecutionException e) {
                        // operation interrupted by timeout or some other problem
                        future.cancel(true); // Interrupt it by force.
                        handleError(e);
                    } finally {
                        executor.shutdownNow();
                        // Runs in finally, so callbacks are notified after success, failure or
                        // timeout alike, with whatever data was gathered by then.
                        notifyCallbacks();
                    }
                }
            }).start();
        } catch (Exception e) {
            Log.d(LOG_TAG, e.toString());
        }

        blockingTime = this.elapsedMillis(System.nanoTime());
    }

    protected void handleError(Throwable error) {
        addError(describeThrowable(error));
    }

    public void addCallback(DataCallback callback) {
        this.callbacks.add(callback);
    }

    /**
     * Accepts only lowercase letters, digits and hyphens, e.g. "app-key-01"; a key such as
     * "App_Key" is logged and ignored, and the previous key stays.
     */
    public void setDataCollectorKey(String key) {
        if (!Pattern.matches("^[a-z0-9-]+$", key)) {
            Log.w(LOG_TAG, "Invalid data collector key provided.");
            return;
        }

        this.dataCollectorKey = key;
    }
}

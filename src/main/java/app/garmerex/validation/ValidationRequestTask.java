/*
 * Posts the collected device JSON to validation servers off the main thread and reports the
 * outcome to a ValidationCallback. doInBackground rewrites the body, then tries each URL in order
 * through sendRequest until one answers 200 or 202. onPostExecute turns the final HttpResponse
 * into onError or onSuccess on the main thread. setBody must be called before execute, because
 * buildRequestBody dereferences body.
 */
package app.garmerex.validation;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class ValidationRequestTask extends AsyncTask<URL, Integer, HttpResponse> {

    private static final String TAG = ValidationRequestTask.class.getName();

    private String body;

    private ValidationCallback listener;

    protected ValidationRequestTask(ValidationCallback callback) {
        listener = callback;
    }

    /**
     * Inserts the source and version fields into the request body json.
     */
    private void buildRequestBody() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("\"source\":\"Device Validation\", ");
        stringBuilder.append("\"garmeRexVersion\":");
        stringBuilder.append("\"");
        stringBuilder.append("1.1.1");
        stringBuilder.append("\", ");
        stringBuilder.append("\"appName\"");
        // Each "source" key is replaced and its value moves to appName: {"source":"X"} becomes
        // {"source":"Device Validation", "garmeRexVersion":"1.1.1", "appName":"X"}; a body without
        // that key is sent unchanged.
        body = body.replace("\"source\"", stringBuilder.toString());
    }

    @Override
    protected HttpResponse doInBackground(URL... urls) {
        HttpResponse response = new HttpResponse();
        buildRequestBody();
        // Counts only URLs that answered 503 or threw; any other failing status moves on without
        // counting.
        int retries = 0;
        for (URL url : urls) {
            try {
                response = sendRequest(url, body);
                if (response.getStatusCode() == HttpURLConnection.HTTP_ACCEPTED || response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    response.setError(null);
                    return response;
                }
                if (HttpURLConnection.HTTP_UNAVAILABLE != response.getStatusCode()) {
                    continue;
                }
            } catch (IOException | RequestException e) {
                // When sendRequest throws, response still holds the previous server's object (or
                // the initial empty one), which is marked 503 here.
                response.setError(e.getLocalizedMessage());
                response.setStatusCode(HttpURLConnection.HTTP_UNAVAILABLE);
            }
            retries++;
        }
        // True when every URL was unavailable, and also for an empty array (0 == 0). Example:
        // three URLs answering 503, 500, 503 give retries 2, so the last 503 reaches the
        // client-error branch.
        if (retries == urls.length) {
            response.setError("Service Unavailable");
        } else if (isClientError(response.getStatusCode())) {
            String message = extractErrorMessage(response);
            response.setError(message.isEmpty() ? "Request failed with status " + response.getStatusCode() : message);
        }
        // A last status below 400 other than 200 or 202, such as 302, keeps error null, so
        // onPostExecute reports success with an empty JSON object.
        return response;
    }

    public HttpResponse sendRequest(URL url, String body) throws IOException, RequestException {
        OutputStream outputStream = null;
        HttpURLConnection httpConnection = null;
        BufferedReader bufferedReader = null;

        HttpResponse httpResponse = new HttpResponse();
        try {
            byte[] out = body.getBytes("UTF-8");

            // The connection is wrapped by Firebase Performance instrumentation before any
            // settings are applied.
            httpConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            if (httpConnection != null) {
                // Only HTTPS connections get the socket factory; plain HTTP URLs skip it.
                if (httpConnection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) httpConnection).setSSLSocketFactory(SslContextFactory.createSocketFactory());
                }
                httpConnection.setRequestMethod("POST");
                httpConnection.setDoOutput(true);
                httpConnection.setRequestProperty("Content-Type", "application/json");

                outputStream = httpConnection.getOutputStream();
                outputStream.write(out);
                outputStream.flush();

                httpResponse.setStatusCode(httpConnection.getResponseCode());
                // For 400 and above the body comes from the error stream, because getInputStream
                // throws for those codes; a null stream is replaced by an empty one, so the body
                // becomes "" rather than null.
                InputStream inputStream = isClientError(httpConnection.getResponseCode()) ? httpConnection.getErrorStream() : httpConnection.getInputStream();
                if (inputStream == null) {
                    inputStream = new ByteArrayInputStream(new byte[0]);
                }
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder response = new StringBuilder();
                String inputLine;
                // Lines are joined without their line breaks.
                while ((inputLine = bufferedReader.readLine()) != null) {
                    response.append(inputLine);
                }
                httpResponse.setBody(response.toString());
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to connect");
            throw e;
        } catch (RequestException e) {
            Log.e(TAG, "Could not send data https connection issue");
            throw e;
        } finally {
            IoUtils.close(outputStream);
            IoUtils.close(bufferedReader);
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        return httpResponse;
    }

    /**
     * Returns "" when the body is not JSON or has no "message" field, and doInBackground then
     * falls back to a generic status message.
     */
    protected String extractErrorMessage(HttpResponse response) {
        String error = "";
        try {
            JSONObject errorJson = new JSONObject(response.getBody());
            if (errorJson.has("message")) {
                error = errorJson.getString("message");
            }
        } catch (JSONException e) {
            Log.i(TAG, "Unexpected JSON received.", e);
        }
        return error;
    }


    /**
     * Gives an empty object for any status other than 200 or 202 and for a body that fails to
     * parse.
     */
    protected JSONObject parseResponseJson(HttpResponse response) {
        JSONObject output = new JSONObject();
        if (response.getStatusCode() == HttpURLConnection.HTTP_OK || response.getStatusCode() == HttpURLConnection.HTTP_ACCEPTED) {
            try {
                output = new JSONObject(response.getBody());
            } catch (JSONException e) {
                Log.i(TAG, "Unexpected JSON received.", e);
            }
        }
        return output;
    }

    @Override
    protected void onPostExecute(HttpResponse httpResponse) {
        // Runs on the main thread; any non-empty error wins over the body.
        if (httpResponse != null) {
            if (httpResponse.getError() != null && !httpResponse.getError().isEmpty()) {
                listener.onError(httpResponse.getError());
            } else {
                listener.onSuccess(parseResponseJson(httpResponse));
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (listener != null && progress != null)
            for (Integer i : progress) {
                listener.onProgress(i);
            }
    }


    protected void setBody(String body) {
        this.body = body;
    }

    /**
     * True for every status from 400 up, server errors included.
     */
    private boolean isClientError(int httpCode) {
        return httpCode >= 400;
    }
}

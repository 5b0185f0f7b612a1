/*
 * Receives the validation outcome: parsed JSON on success, a message on failure, and progress
 * values.
 */
package app.garmerex.validation;

import org.json.JSONObject;

public interface ValidationCallback {
    void onSuccess(JSONObject validationResponse);

    void onError(String errorMessage);

    void onProgress(Integer progress);
}

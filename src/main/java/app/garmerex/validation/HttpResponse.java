/*
 * Mutable result of one HTTP attempt, filled by ValidationRequestTask.sendRequest and
 * doInBackground and read in onPostExecute, where a null or empty error means success.
 */
package app.garmerex.validation;

class HttpResponse {

    //HttpURLConnection response code
    private int statusCode;

    //HttpURLConnection response body
    private String body;

    //error if any
    private String error;

    protected String getBody() {
        return body;
    }

    protected String getError() {
        return error;
    }

    /**
     * Returns 0 until set, which is the primitive default.
     */
    protected int getStatusCode() {
        return statusCode;
    }

    protected void setBody(String body) {
        this.body = body;
    }

    protected void setError(String error) {
        this.error = error;
    }

    protected void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        // Prints statusCode under the label httpCode.
        return "HttpResponse{" +
            "httpCode=" + statusCode +
            ", body='" + body + '\'' +
            ", error='" + error + '\'' +
            '}';
    }
}

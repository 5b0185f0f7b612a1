package app.garmerex.validation;

/**
 * Thrown when the secure connection cannot be set up.
 */
class RequestException extends Exception {

    /**
     * No message is set, so getLocalizedMessage() returns null.
     */
    public RequestException() {

    }
}

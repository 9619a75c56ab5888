// Stand-in for the Fast Android Networking library (not served by the registry): only what this app calls.
package com.androidnetworking.error;

/** A failed request. The error body is the server's answer, or null when no answer came. */
public class ANError extends Exception {
    /**
     * Only the body is kept; the library's ANError also carries an error code and detail.
     */
    private final String errorBody;

    public ANError(String errorBody) {
        this.errorBody = errorBody;
    }

    public String getErrorBody() {
        return errorBody;
    }
}

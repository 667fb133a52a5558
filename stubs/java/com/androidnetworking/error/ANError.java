// Stand-in for the Fast Android Networking library (com.androidnetworking.error.ANError), written for this app.
package com.androidnetworking.error;

public class ANError extends Exception {

    private final int errorCode;
    private final String errorDetail;

    /**
     * errorCode is the HTTP status, 0 when no answer came; errorDetail is "connectionError",
     * "requestCancelledError", "responseFromServerError" or "parseError".
     */
    public ANError(int errorCode, String errorDetail, Throwable cause) {
        super(errorCode == 0 ? errorDetail : errorDetail + " (HTTP " + errorCode + ")", cause);
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}

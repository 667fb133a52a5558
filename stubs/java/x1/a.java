// Stand-in for the Fast Android Networking library (com.androidnetworking.error.ANError), written for this app.
package x1;

public class a extends Exception {

    private final int errorCode;
    private final String errorDetail;

    /**
     * errorCode is the HTTP status, 0 when no answer came; errorDetail is "connectionError",
     * "requestCancelledError", "responseFromServerError" or "parseError".
     */
    public a(int errorCode, String errorDetail, Throwable cause) {
        super(errorCode == 0 ? errorDetail : errorDetail + " (HTTP " + errorCode + ")", cause);
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
    }

    /** getErrorCode() */
    public int a() {
        return errorCode;
    }

    /** getErrorDetail() */
    public String b() {
        return errorDetail;
    }
}

// Stand-in for the Fast Android Networking library (com.androidnetworking.common.Priority), written for this app.
package v1;

public enum e_2 {
    HIGH,
    IMMEDIATE
}

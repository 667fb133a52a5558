// Stand-in for the Fast Android Networking library (com.androidnetworking.common.ANResponse), written for this app:
// the answer of a synchronous request.
package v1;

public class b_2 {

    private final Object result;
    private final x1.a error;

    b_2(Object result, x1.a error) {
        this.result = result;
        this.error = error;
    }

    /** getResult() */
    public Object d() {
        return result;
    }

    /** isSuccess() */
    public boolean e() {
        return error == null;
    }
}

// Stand-in for the Fast Android Networking library (com.androidnetworking.interfaces.StringRequestListener),
// written for this app.
package z1;

public interface p_2 {

    void onResponse(String response);

    void onError(x1.a error);
}

// Stand-in for the Fast Android Networking library (com.androidnetworking.interfaces.ParsedRequestListener),
// written for this app.
package z1;

public interface n_2<T> {

    void onResponse(T response);

    void onError(x1.a error);
}

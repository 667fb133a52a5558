// Stand-in for the Fast Android Networking library (com.androidnetworking.interfaces.JSONObjectRequestListener),
// written for this app.
package z1;

import org.json.JSONObject;

public interface g_2 {

    void onResponse(JSONObject response);

    void onError(x1.a error);
}

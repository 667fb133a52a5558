// Stand-in for the Fast Android Networking library (com.androidnetworking.AndroidNetworking), written for this app:
// the entry point. All HTTP goes through the OkHttp client given to d(..).
package t1;

import android.content.Context;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class a {

    private static OkHttpClient client = new OkHttpClient();

    private a() {
    }

    /** cancel(tag): cancels every queued or running call with this tag; each reports requestCancelledError. */
    public static void a(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
    }

    /** download(url, dirPath, fileName): a GET whose body is written to dirPath/fileName. */
    public static v1.a.DownloadBuilder b(String url, String dirPath, String fileName) {
        return new v1.a.DownloadBuilder(client, url, dirPath, fileName);
    }

    /** forceCancel(tag): the same as a(tag), a download in progress included. */
    public static void c(Object tag) {
        a(tag);
    }

    /** initialize(context, client): every later request uses this client. */
    public static void d(Context context, OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /** post(url): a POST with a form body. */
    public static v1.a.k_2 e(String url) {
        return new v1.a.k_2(client, url);
    }
}

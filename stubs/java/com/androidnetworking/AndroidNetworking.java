// Stand-in for the Fast Android Networking library (com.androidnetworking.AndroidNetworking), written for this app:
// the entry point. All HTTP goes through the OkHttp client given to initialize(..).
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class AndroidNetworking {

    private static OkHttpClient client = new OkHttpClient();

    private AndroidNetworking() {
    }

    /** cancel(tag): cancels every queued or running call with this tag; each reports requestCancelledError. */
    public static void cancel(Object tag) {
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
    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(client, url, dirPath, fileName);
    }

    /** forceCancel(tag): the same as cancel(tag), a download in progress included. */
    public static void forceCancel(Object tag) {
        cancel(tag);
    }

    /** initialize(context, client): every later request uses this client. */
    public static void initialize(Context context, OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /** post(url): a POST with a form body. */
    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(client, url);
    }
}

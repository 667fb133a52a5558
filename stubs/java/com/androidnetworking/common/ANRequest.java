// Stand-in for the Fast Android Networking library (com.androidnetworking.common.ANRequest), written for this app:
// one request, run through OkHttp. Asynchronous calls run on OkHttp's threads and answer on the main looper.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class ANRequest {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final OkHttpClient client;
    private final String url;
    private final RequestBody body;
    private final Object tag;
    private final File file;
    private DownloadProgressListener progressListener;

    /** body is null for a GET; file is where a download is written, null otherwise. */
    private ANRequest(OkHttpClient client, String url, RequestBody body, Object tag, File file) {
        this.client = client;
        this.url = url;
        this.body = body;
        this.tag = tag;
        this.file = file;
    }

    /** executeForJSONObject(): runs on the calling thread. */
    public ANResponse executeForJSONObject() {
        try {
            Call call = client.newCall(request());
            try {
                return new ANResponse(read(call, call.execute(), JSONObject::new), null);
            } catch (IOException e) {
                return new ANResponse(null, failure(call, e));
            }
        } catch (ANError e) {
            return new ANResponse(null, e);
        }
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        enqueue(JSONObject::new, listener::onResponse, listener::onError);
    }

    /** getAsObjectList(type, listener): the body is a JSON array of type, read with Gson. */
    public <T> void getAsObjectList(Class<T> type, ParsedRequestListener<List<T>> listener) {
        Type listType = TypeToken.getParameterized(List.class, type).getType();
        enqueue(text -> new Gson().fromJson(text, listType), listener::onResponse, listener::onError);
    }

    public void getAsString(StringRequestListener listener) {
        enqueue(text -> text, listener::onResponse, listener::onError);
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        progressListener = listener;
        return this;
    }

    /** startDownload(listener): writes the body to the file; a failed download leaves no file. */
    public void startDownload(DownloadListener listener) {
        start(listener::onError, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(call, null, failure(call, e), done -> listener.onDownloadComplete(), listener::onError);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ANError error = null;
                try {
                    save(call, response);
                } catch (ANError e) {
                    file.delete();
                    error = e;
                }
                answer(call, null, error, done -> listener.onDownloadComplete(), listener::onError);
            }
        });
    }

    private void save(Call call, Response response) throws ANError {
        try (ResponseBody responseBody = response.body()) {
            if (!response.isSuccessful())
                throw new ANError(response.code(), "responseFromServerError", null);
            long total = responseBody.contentLength();
            file.getParentFile().mkdirs();
            try (InputStream in = responseBody.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int count; (count = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, count);
                    done += count;
                    DownloadProgressListener listener = progressListener;
                    if (listener != null) {
                        long bytes = done;
                        MAIN.post(() -> listener.onProgress(bytes, total));
                    }
                }
            }
        } catch (IOException e) {
            throw failure(call, e);
        }
    }

    private <T> void enqueue(Parser<T> parser, Receiver<T> onResponse, Receiver<ANError> onError) {
        start(onError, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(call, null, failure(call, e), onResponse, onError);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    answer(call, read(call, response, parser), null, onResponse, onError);
                } catch (ANError e) {
                    answer(call, null, e, onResponse, onError);
                }
            }
        });
    }

    /** A URL that OkHttp cannot take fails the way an unreachable server does. */
    private void start(Receiver<ANError> onError, Callback callback) {
        try {
            client.newCall(request()).enqueue(callback);
        } catch (ANError e) {
            answer(null, null, e, null, onError);
        }
    }

    private Request request() throws ANError {
        try {
            return new Request.Builder().url(url).method(body == null ? "GET" : "POST", body).tag(tag).build();
        } catch (IllegalArgumentException e) {
            throw new ANError(0, "connectionError", e);
        }
    }

    private static <T> T read(Call call, Response response, Parser<T> parser) throws ANError {
        try (ResponseBody responseBody = response.body()) {
            if (!response.isSuccessful())
                throw new ANError(response.code(), "responseFromServerError", null);
            String text = responseBody.string();
            try {
                return parser.parse(text);
            } catch (Exception e) {
                throw new ANError(response.code(), "parseError", e);
            }
        } catch (IOException e) {
            throw failure(call, e);
        }
    }

    private static ANError failure(Call call, IOException e) {
        return new ANError(0, call.isCanceled() ? "requestCancelledError" : "connectionError", e);
    }

    /** Answers on the main looper; a call cancelled meanwhile answers requestCancelledError. */
    private static <T> void answer(Call call, T result, ANError error, Receiver<T> onResponse, Receiver<ANError> onError) {
        MAIN.post(() -> {
            if (call != null && call.isCanceled() && (error == null || !"requestCancelledError".equals(error.getErrorDetail())))
                onError.accept(new ANError(0, "requestCancelledError", error));
            else if (error != null)
                onError.accept(error);
            else
                onResponse.accept(result);
        });
    }

    private interface Parser<T> {
        T parse(String text) throws Exception;
    }

    private interface Receiver<T> {
        void accept(T value);
    }

    public static class PostRequestBuilder {

        private final OkHttpClient client;
        private final String url;
        private final FormBody.Builder form = new FormBody.Builder();
        private Object tag;

        public PostRequestBuilder(OkHttpClient client, String url) {
            this.client = client;
            this.url = url;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            form.add(key, value);
            return this;
        }

        /** build(); may be called again for a retry. */
        public ANRequest build() {
            return new ANRequest(client, url, form.build(), tag, null);
        }

        /** setPriority(priority): OkHttp starts calls in the order they come, so it changes nothing. */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public PostRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }
    }

    public static class DownloadBuilder {

        private final OkHttpClient client;
        private final String url;
        private final File file;
        private Object tag;

        public DownloadBuilder(OkHttpClient client, String url, String dirPath, String fileName) {
            this.client = client;
            this.url = url;
            this.file = new File(dirPath, fileName);
        }

        public ANRequest build() {
            return new ANRequest(client, url, null, tag, file);
        }

        /** setPriority(priority): OkHttp starts calls in the order they come, so it changes nothing. */
        public DownloadBuilder setPriority(Priority priority) {
            return this;
        }

        public DownloadBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }
    }
}

// Stand-in for the Fast Android Networking library (com.androidnetworking.common.ANRequest), written for this app:
// one request, run through OkHttp. Asynchronous calls run on OkHttp's threads and answer on the main looper.
package v1;

import android.os.Handler;
import android.os.Looper;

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

public class a {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final OkHttpClient client;
    private final String url;
    private final RequestBody body;
    private final Object tag;
    private final File file;
    private z1.e_2 progressListener;

    /** body is null for a GET; file is where a download is written, null otherwise. */
    private a(OkHttpClient client, String url, RequestBody body, Object tag, File file) {
        this.client = client;
        this.url = url;
        this.body = body;
        this.tag = tag;
        this.file = file;
    }

    /** executeForJSONObject(): runs on the calling thread. */
    public b_2 o() {
        try {
            Call call = client.newCall(request());
            try {
                return new b_2(read(call, call.execute(), JSONObject::new), null);
            } catch (IOException e) {
                return new b_2(null, failure(call, e));
            }
        } catch (x1.a e) {
            return new b_2(null, e);
        }
    }

    /** getAsJSONObject(listener) */
    public void r(z1.g_2 listener) {
        enqueue(JSONObject::new, listener::onResponse, listener::onError);
    }

    /** getAsObjectList(type, listener): the body is a JSON array of type, read with Gson. */
    public <T> void s(Class<T> type, z1.n_2<List<T>> listener) {
        Type listType = TypeToken.getParameterized(List.class, type).getType();
        enqueue(text -> new Gson().fromJson(text, listType), listener::onResponse, listener::onError);
    }

    /** getAsString(listener) */
    public void t(z1.p_2 listener) {
        enqueue(text -> text, listener::onResponse, listener::onError);
    }

    /** setDownloadProgressListener(listener) */
    public a Q(z1.e_2 listener) {
        progressListener = listener;
        return this;
    }

    /** startDownload(listener): writes the body to the file; a failed download leaves no file. */
    public void V(z1.d_2 listener) {
        start(listener::onError, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(call, null, failure(call, e), done -> listener.onDownloadComplete(), listener::onError);
            }

            @Override
            public void onResponse(Call call, Response response) {
                x1.a error = null;
                try {
                    save(call, response);
                } catch (x1.a e) {
                    file.delete();
                    error = e;
                }
                answer(call, null, error, done -> listener.onDownloadComplete(), listener::onError);
            }
        });
    }

    private void save(Call call, Response response) throws x1.a {
        try (ResponseBody responseBody = response.body()) {
            if (!response.isSuccessful())
                throw new x1.a(response.code(), "responseFromServerError", null);
            long total = responseBody.contentLength();
            file.getParentFile().mkdirs();
            try (InputStream in = responseBody.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int count; (count = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, count);
                    done += count;
                    z1.e_2 listener = progressListener;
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

    private <T> void enqueue(Parser<T> parser, Receiver<T> onResponse, Receiver<x1.a> onError) {
        start(onError, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(call, null, failure(call, e), onResponse, onError);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    answer(call, read(call, response, parser), null, onResponse, onError);
                } catch (x1.a e) {
                    answer(call, null, e, onResponse, onError);
                }
            }
        });
    }

    /** A URL that OkHttp cannot take fails the way an unreachable server does. */
    private void start(Receiver<x1.a> onError, Callback callback) {
        try {
            client.newCall(request()).enqueue(callback);
        } catch (x1.a e) {
            answer(null, null, e, null, onError);
        }
    }

    private Request request() throws x1.a {
        try {
            return new Request.Builder().url(url).method(body == null ? "GET" : "POST", body).tag(tag).build();
        } catch (IllegalArgumentException e) {
            throw new x1.a(0, "connectionError", e);
        }
    }

    private static <T> T read(Call call, Response response, Parser<T> parser) throws x1.a {
        try (ResponseBody responseBody = response.body()) {
            if (!response.isSuccessful())
                throw new x1.a(response.code(), "responseFromServerError", null);
            String text = responseBody.string();
            try {
                return parser.parse(text);
            } catch (Exception e) {
                throw new x1.a(response.code(), "parseError", e);
            }
        } catch (IOException e) {
            throw failure(call, e);
        }
    }

    private static x1.a failure(Call call, IOException e) {
        return new x1.a(0, call.isCanceled() ? "requestCancelledError" : "connectionError", e);
    }

    /** Answers on the main looper; a call cancelled meanwhile answers requestCancelledError. */
    private static <T> void answer(Call call, T result, x1.a error, Receiver<T> onResponse, Receiver<x1.a> onError) {
        MAIN.post(() -> {
            if (call != null && call.isCanceled() && (error == null || !"requestCancelledError".equals(error.b())))
                onError.accept(new x1.a(0, "requestCancelledError", error));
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

    /** PostRequestBuilder */
    public static class k_2 {

        private final OkHttpClient client;
        private final String url;
        private final FormBody.Builder form = new FormBody.Builder();
        private Object tag;

        public k_2(OkHttpClient client, String url) {
            this.client = client;
            this.url = url;
        }

        /** addBodyParameter(key, value) */
        public k_2 s(String key, String value) {
            form.add(key, value);
            return this;
        }

        /** build(); may be called again for a retry. */
        public a t() {
            return new a(client, url, form.build(), tag, null);
        }

        /** setPriority(priority): OkHttp starts calls in the order they come, so it changes nothing. */
        public k_2 u(e_2 priority) {
            return this;
        }

        /** setTag(tag) */
        public k_2 v(Object tag) {
            this.tag = tag;
            return this;
        }
    }

    /** DownloadBuilder (named only through t1.a.b(..) chains). */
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

        /** build() */
        public a n() {
            return new a(client, url, null, tag, file);
        }

        /** setPriority(priority): OkHttp starts calls in the order they come, so it changes nothing. */
        public DownloadBuilder o(e_2 priority) {
            return this;
        }

        /** setTag(tag) */
        public DownloadBuilder p(Object tag) {
            this.tag = tag;
            return this;
        }
    }
}

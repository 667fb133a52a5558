/*
 * Sends the app's POST calls to the API whose URL comes from RemoteConfig and hands each outcome
 * to a callback. createRequest builds every call with the shared body fields and high priority.
 * Each public method adds its own fields and a tag, then parses the reply into the type its
 * callback expects, with null, 0 or an empty array standing for failure. getVideos goes through
 * requestWithRetry, which decrypts non-JSON bodies with the server key and sends the same builder
 * again while the API answers status 0. setup must run before any request so the library has its
 * HTTP client.
 */
package fenririo.adrama.service;

import fenririo.adrama.R;
import fenririo.adrama.model.ApiResult;
import fenririo.adrama.model.Callback;
import fenririo.adrama.model.Notification;
import fenririo.adrama.util.AppUtils;
import fenririo.adrama.util.Const;
import fenririo.adrama.util.Crypt;
import fenririo.adrama.util.LocaleHelper;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import androidx.preference.PreferenceManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.common.Priority;

import com.androidnetworking.error.ANError;

import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;

public class ApiService 
{
    private ApiService() 
    {

    }

    /**
     * Entry point for a delayed retry; it only forwards to requestWithRetry with the raised
     * attempt number.
     */
    static void sendRequest(Context context, ANRequest.PostRequestBuilder request, Callback<ApiResult> callback, int attempt, int retryMax) 
    {
        requestWithRetry(context, request, callback, attempt, retryMax);
    }

    /**
     * attempt counts from 0, and retrying stops once it reaches retryMax. Example with retryMax 2:
     * status 0 on attempts 0 and 1 schedules two retries, and status 0 on attempt 2 reaches the
     * callback as status -1, so callers never see status 0.
     */
    private static void requestWithRetry(Context context, ANRequest.PostRequestBuilder request, Callback<ApiResult> callback, int attempt, int retryMax) 
    {
        request.build().getAsString(new StringRequestListener() 
        {
            @Override
            public void onResponse(String response) 
            {
                try 
                {
                    // A body not wrapped in braces is taken as ciphertext and decrypted with the
                    // key from RemoteConfig before it is parsed.
                    if (!(response.startsWith("{") && response.endsWith("}"))) 
                    {
                        response = Crypt.decrypt(RemoteConfig.getCryptKeyServer(), response);
                    }

                    JSONObject jsonResponse = new JSONObject(response);
                    JSONArray data = jsonResponse.optJSONArray("data");
                    String msg = jsonResponse.optString("msg");
                    int status = jsonResponse.optInt("status");

                    // new Handler() binds to the Looper of the thread running this listener, so
                    // that thread must have one; on a retry the same builder is built again.
                    if (status == 0 && attempt < retryMax) 
                    {
                        // Retry with the next attempt number after a short delay
                        new Handler().postDelayed(() -> sendRequest(context, request, callback, attempt + 1, retryMax), Const.RETRY_DELAY);
                    } 
                    else 
                    {
                        callback.run(new ApiResult(data, msg, status == 0 ? -1 : status));
                    }
                } 
                catch (JSONException e) 
                {
                    // Only JSON parse failures land here; the message is the same generic loading
                    // error used for unrecognised network errors.
                    e.printStackTrace();
                    callback.run(new ApiResult(null, context.getString(R.string.videos_loading_error), -1));
                }
            }

            @Override
            public void onError(ANError error) 
            {
                String errorCode = error.getErrorDetail();
                ApiResult result;

                if ("requestCancelledError".equalsIgnoreCase(errorCode)) 
                {
                    // A cancelled request carries no message, unlike the other error cases.
                    result = new ApiResult(null, null, -1);
                } 
                else if ("connectionError".equalsIgnoreCase(errorCode)) 
                {
                    result = new ApiResult(null, context.getString(R.string.videos_connect_error), -1);
                } 
                else 
                {
                    // Unrecognised errors append error.getErrorCode() after " - code:" to the loading
                    // message.
                    result = new ApiResult(null, context.getString(R.string.videos_loading_error) + " - code:" + error.getErrorCode(), -1);
                }

                callback.run(result);
            }
        });
    }

    /**
     * Every request carries the language code (falling back to "en"), the negation of
     * AppUtils.isTvDevices, the fixed number 42, the package name, the Android SDK level and the
     * API token from RemoteConfig. The endpoint name is appended directly to the base URL, which
     * RemoteConfig ends with a slash.
     */
    private static ANRequest.PostRequestBuilder createRequest(Context context, String endpoint) 
    {
        return AndroidNetworking.post(RemoteConfig.getApiUrl() + endpoint)
                .addBodyParameter("l", LocaleHelper.getLanguageCode(context, "en"))
                .addBodyParameter("m", String.valueOf(!AppUtils.isTvDevices(context)))
                .addBodyParameter("v", String.valueOf(42))
                .addBodyParameter("p", "fenririo.adrama")
                .addBodyParameter("o", String.valueOf(Build.VERSION.SDK_INT))
                .addBodyParameter("t", RemoteConfig.getApiToken())
                .setPriority(Priority.HIGH);
    }

    /**
     * Runs synchronously and blocks the calling thread until the reply arrives, so it belongs on a
     * background thread.
     */
    public static JSONObject checkRemote(Context context, int version) 
    {
        ANRequest.PostRequestBuilder request = createRequest(context, "GetRemote").setTag("GetRemote").addBodyParameter("ver", String.valueOf(version));
        ANResponse result = request.build().executeForJSONObject();

        // Returns null unless result.isSuccess() is true; otherwise result.getResult() is cast to JSONObject.
        if (result.isSuccess()) 
        {
            return (JSONObject) result.getResult();
        }

        return null;
    }

    /**
     * forceCheck is sent as the manual flag; network or parse errors reach the callback as null.
     */
    public static void checkUpdate(Context context, boolean forceCheck, Callback<JSONObject> callback) 
    {
        ANRequest.PostRequestBuilder request = createRequest(context, "GetUpdate").setTag("GetUpdate")
                .addBodyParameter("manual", String.valueOf(forceCheck));

        request.build().getAsJSONObject(new JSONObjectRequestListener() 
        {
            @Override
            public void onError(ANError error) 
            {
                callback.run(null);
            }

            @Override
            public void onResponse(JSONObject response) 
            {
                callback.run(response);
            }
        });
    }

    /**
     * The reply body is read as a plain integer; any request error reports 0.
     */
    public static void getEpisodes(Context context, String tmId, Callback<Integer> callback) 
    {
        ANRequest.PostRequestBuilder request = createRequest(context, "GetEpisodes").setTag("GetEpisodes").addBodyParameter("key", tmId);
        request.build().getAsString(new StringRequestListener() 
        {
            @Override
            public void onError(ANError error) 
            {
                callback.run(0);
            }

            @Override
            public void onResponse(String response) 
            {
                callback.run(Integer.parseInt(response));
            }
        });
    }

    /**
     * Passes the raw JSON reply through, or null on any error.
     */
    public static void getInitData(Context context, Callback<JSONObject> callback) 
    {
        ANRequest.PostRequestBuilder request = createRequest(context, "GetInitData").setTag("GetInitData");
        request.build().getAsJSONObject(new JSONObjectRequestListener() 
        {
            @Override
            public void onError(ANError error) 
            {
                callback.run(null);
            }

            @Override
            public void onResponse(JSONObject response) 
            {
                callback.run(response);
            }
        });
    }

    /**
     * Uses the same decryption as requestWithRetry, but for arrays: a body not wrapped in square
     * brackets is decrypted first. Request errors and parse errors both give an empty array, so
     * callers cannot tell a failure from an empty reply.
     */
    public static void getMovies(Context context, long timeAfter, Callback<JSONArray> callback) 
    {
        ANRequest.PostRequestBuilder request = createRequest(context, "GetMovies").setTag("GetMovies")
                .addBodyParameter("afterDate", String.valueOf(timeAfter));

        request.build().getAsString(new StringRequestListener() {
            @Override
            public void onError(ANError error) 
            {
                callback.run(new JSONArray());
            }

            @Override
            public void onResponse(String response) 
            {
                try 
                {
                    if (!(response.startsWith("[") && response.endsWith("]"))) 
                    {
                        response = Crypt.decrypt(RemoteConfig.getCryptKeyServer(), response);
                    }
                    callback.run(new JSONArray(response));
                } 
                catch (JSONException e) 
                {
                    e.printStackTrace();
                    callback.run(new JSONArray());
                }
            }
        });
    }

    public static void getNotifications(Context context, long afterTime, Callback<List<Notification>> callback) 
    {
        ANRequest.PostRequestBuilder request = createRequest(context, "GetNotification").setTag("GetNotification")
                .addBodyParameter("time", String.valueOf(afterTime));

        request.build().getAsObjectList(Notification.class, new ParsedRequestListener<List<Notification>>() 
        {
            @Override
            public void onResponse(List<Notification> notifications) 
            {
                // Incoming notifications are forced to unread and stored through
                // NotificationService before the callback runs, so for a non-empty list
                // hasUnreadNotification is already true by then. A null list skips storage and is
                // passed on as null.
                if (notifications != null) 
                {
                    for (Notification notification : notifications) 
                    {
                        notification.setRead(false);
                    }
                    NotificationService.putNotifications(context, notifications);
                }
                callback.run(notifications);
            }

            @Override
            public void onError(ANError error) 
            {
                callback.run(null);
            }
        });
    }

    public static void getVideos(Context context, String tmId, int episode, Callback<ApiResult> callback) 
    {
        // The English-subtitle preference defaults to false when it was never set, and is sent as
        // engSub.
        boolean englishSub = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("englishSub", false);

        ANRequest.PostRequestBuilder request = createRequest(context, "GetVideos").setTag("GetVideos")
                .addBodyParameter("key", tmId)
                .addBodyParameter("ep", String.valueOf(episode))
                .addBodyParameter("engSub", String.valueOf(englishSub));
        // Starts at attempt 0, allowing up to Const.RETRY_TIME retries while the API answers
        // status 0.
        requestWithRetry(context, request, callback, 0, Const.RETRY_TIME);
    }

    public static void setup(Context context) 
    {
        // Initializes the networking library with an OkHttp client whose connect timeout is 30
        // seconds; the other timeouts keep the client defaults.
        AndroidNetworking.initialize(context, new OkHttpClient().newBuilder().connectTimeout(30, TimeUnit.SECONDS).build());
    }
}

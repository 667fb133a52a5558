package fenririo.adrama.service;

import fenririo.adrama.R;
import fenririo.adrama.model.ApiResult;
import fenririo.adrama.model.Callback;
import fenririo.adrama.model.Notification;
import fenririo.adrama.util.AppUtils;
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

import v1.a;
import v1.b_2;
import v1.e_2;

import z1.g_2;
import z1.n_2;
import z1.p_2;

/**
 * Static helpers only; the private constructor keeps the class from being instantiated.
 */
public class ApiService 
{
    private ApiService() 
    {

    }

    /**
     * Entry point for the delayed retry in requestWithRetry; it passes every argument through
     * unchanged.
     */
    static void sendRequest(Context context, a.k_2 request, Callback<ApiResult> callback, int attempt, int retryMax) 
    {
        requestWithRetry(context, request, callback, attempt, retryMax);
    }

    /**
     * Reports through callback exactly once per call chain. Status 0 is retried and every other
     * outcome ends the chain.
     */
    private static void requestWithRetry(Context context, a.k_2 request, Callback<ApiResult> callback, int attempt, int retryMax) 
    {
        request.t().t(new p_2() 
        {
            @Override
            public void onResponse(String response) 
            {
                try 
                {
                    // Only a body that starts with "{" and ends with "}" is parsed as is. Anything
                    // else, including an empty body, goes through Crypt.decrypt with the server
                    // key first.
                    if (!(response.startsWith("{") && response.endsWith("}"))) 
                    {
                        response = Crypt.decrypt(RemoteConfig.getCryptKeyServer(), response);
                    }

                    JSONObject jsonResponse = new JSONObject(response);
                    JSONArray data = jsonResponse.optJSONArray("data");
                    String msg = jsonResponse.optString("msg");
                    int status = jsonResponse.optInt("status");

                    // Retries while attempt < retryMax, 4000 ms apart. getVideos starts at 0 with
                    // max 3, so attempts 0, 1, 2 and 3 make four requests at most.
                    if (status == 0 && attempt < retryMax) 
                    {
                        // Retry with the next attempt number after a short delay
                        new Handler().postDelayed(() -> sendRequest(context, request, callback, attempt + 1, retryMax), 4000);
                    } 
                    else 
                    {
                        // A final status 0 is reported as -1, the same code the failure paths use.
                        // Any other status passes through unchanged.
                        callback.run(new ApiResult(data, msg, status == 0 ? -1 : status));
                    }
                } 
                catch (JSONException e) 
                {
                    e.printStackTrace();
                    // Unparseable or undecryptable text gets the generic loading message with
                    // status -1.
                    callback.run(new ApiResult(null, context.getString(R.string.videos_loading_error), -1));
                }
            }

            @Override
            public void onError(x1.a error) 
            {
                String errorCode = error.b();
                ApiResult result;

                // Error codes compare case-insensitively. A cancelled request reports -1 with a
                // null message, unlike the other failures.
                if ("requestCancelledError".equalsIgnoreCase(errorCode)) 
                {
                    result = new ApiResult(null, null, -1);
                } 
                else if ("connectionError".equalsIgnoreCase(errorCode)) 
                {
                    result = new ApiResult(null, context.getString(R.string.videos_connect_error), -1);
                } 
                else 
                {
                    // Unrecognised errors append error.a() after " - code:" to the loading
                    // message.
                    result = new ApiResult(null, context.getString(R.string.videos_loading_error) + " - code:" + error.a(), -1);
                }

                callback.run(result);
            }
        });
    }

    /**
     * Every endpoint starts here. The URL is the configured base, which always ends in "/", plus
     * endpoint. The same keyed values are attached each time: the language code with "en" as
     * fallback, "m" as "true" on non-TV devices, the fixed "42", the package name, the SDK level
     * and the API token.
     */
    private static a.k_2 createRequest(Context context, String endpoint) 
    {
        return t1.a.e(RemoteConfig.getApiUrl() + endpoint)
                .s("l", LocaleHelper.getLanguageCode(context, "en"))
                .s("m", String.valueOf(!AppUtils.isTvDevices(context)))
                .s("v", String.valueOf(42))
                .s("p", "fenririo.adrama")
                .s("o", String.valueOf(Build.VERSION.SDK_INT))
                .s("t", RemoteConfig.getApiToken())
                .u(e_2.HIGH);
    }

    public static JSONObject checkRemote(Context context, int version) 
    {
        a.k_2 request = createRequest(context, "GetRemote").v("GetRemote").s("ver", String.valueOf(version));
        b_2 result = request.t().o();

        // Returns null unless result.e() is true; otherwise result.d() is cast to JSONObject.
        if (result.e()) 
        {
            return (JSONObject) result.d();
        }

        return null;
    }

    public static void checkUpdate(Context context, boolean forceCheck, Callback<JSONObject> callback) 
    {
        // forceCheck is sent under the key "manual".
        a.k_2 request = createRequest(context, "GetUpdate").v("GetUpdate")
                .s("manual", String.valueOf(forceCheck));

        request.t().r(new g_2() 
        {
            @Override
            public void onError(x1.a error) 
            {
                // Any error reaches the callback as null.
                callback.run(null);
            }

            @Override
            public void onResponse(JSONObject response) 
            {
                callback.run(response);
            }
        });
    }

    public static void getEpisodes(Context context, String tmId, Callback<Integer> callback) 
    {
        a.k_2 request = createRequest(context, "GetEpisodes").v("GetEpisodes").s("key", tmId);
        request.t().t(new p_2() 
        {
            @Override
            public void onError(x1.a error) 
            {
                // An error is reported as 0 episodes. A response body is read as a plain decimal
                // integer.
                callback.run(0);
            }

            @Override
            public void onResponse(String response) 
            {
                callback.run(Integer.parseInt(response));
            }
        });
    }

    public static void getInitData(Context context, Callback<JSONObject> callback) 
    {
        a.k_2 request = createRequest(context, "GetInitData").v("GetInitData");
        request.t().r(new g_2() 
        {
            @Override
            public void onError(x1.a error) 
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

    public static void getMovies(Context context, long timeAfter, Callback<JSONArray> callback) 
    {
        // timeAfter is sent under "afterDate".
        a.k_2 request = createRequest(context, "GetMovies").v("GetMovies")
                .s("afterDate", String.valueOf(timeAfter));

        request.t().t(new p_2() {
            @Override
            public void onError(x1.a error) 
            {
                // Errors and unparseable bodies both yield an empty array, the same result as
                // having no new movies.
                callback.run(new JSONArray());
            }

            @Override
            public void onResponse(String response) 
            {
                try 
                {
                    // Same rule as requestWithRetry, but for arrays: only "[" ... "]" text skips
                    // decryption.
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
        a.k_2 request = createRequest(context, "GetNotification").v("GetNotification")
                .s("time", String.valueOf(afterTime));

        request.t().s(Notification.class, new n_2<List<Notification>>() 
        {
            @Override
            public void onResponse(List<Notification> notifications) 
            {
                // Received items are forced unread and stored before the callback runs. A null
                // list skips storage but still reaches the callback.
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
            public void onError(x1.a error) 
            {
                callback.run(null);
            }
        });
    }

    public static void getVideos(Context context, String tmId, int episode, Callback<ApiResult> callback) 
    {
        // The subtitle preference defaults to false when never set.
        boolean englishSub = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("englishSub", false);

        a.k_2 request = createRequest(context, "GetVideos").v("GetVideos")
                .s("key", tmId)
                .s("ep", String.valueOf(episode))
                .s("engSub", String.valueOf(englishSub));
        requestWithRetry(context, request, callback, 0, 3);
    }

    public static void setup(Context context) 
    {
        t1.a.d(context, new OkHttpClient().newBuilder().connectTimeout(30, TimeUnit.SECONDS).build());
    }
}

/*
 * Reads app settings from Firebase Remote Config and turns them into typed values with fallbacks.
 * init must run from an Activity to fetch and activate the latest values; until then, the getters
 * return whatever the Firebase instance already holds. Several getters guard against bad values: a
 * missing trailing slash, non-positive counts, and JSON or numbers that do not parse.
 */
package fenririo.adrama.service;

import fenririo.adrama.model.Callback;
import fenririo.adrama.util.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfig 
{
    /**
     * Splits on commas and trims each part, so " 720, 1080" gives [720, 1080]; an empty or
     * non-numeric part throws NumberFormatException.
     */
    private static List<Integer> parseIntList(String value) 
    {
        String[] values = value.split(",");
        List<Integer> result = new ArrayList<>();
        for (String v : values) 
        {
            result.add(Integer.parseInt(v.trim()));
        }
        return result;
    }

    /**
     * Only a failure is shown to the user; success is silent.
     */
    private static void notifySyncResult(Activity activity, Callback<Boolean> callback, Task<Boolean> task) 
    {
        // The callback, when present, gets the same task.isSuccessful() value that decides the toast.
        if (!task.isSuccessful()) 
        {
            Toast.makeText(activity, "Sync Config Failed", Toast.LENGTH_SHORT).show();
        }
        if (callback != null) 
        {
            callback.run(task.isSuccessful());
        }
    }

    public static String getApiToken() 
    {
        return FirebaseRemoteConfig.getInstance().getString("api_token");
    }

    public static String getApiUrl() 
    {
        String url = FirebaseRemoteConfig.getInstance().getString("api_url");
        // Ensures a trailing slash so ApiService.createRequest can append an endpoint name
        // directly.
        if (!url.endsWith("/")) 
        {
            url = url + "/";
        }
        return url;
    }

    public static List<String> getCategoryOrder() 
    {
        String value = FirebaseRemoteConfig.getInstance().getString("category_order");
        String[] array = value.split(",");
        // Parts are not trimmed, and Arrays.asList returns a fixed-size list, so callers cannot
        // add or remove entries.
        return Arrays.asList(array);
    }

    /**
     * ApiService uses this key to decrypt reply bodies that are not plain JSON.
     */
    public static String getCryptKeyServer() 
    {
        return FirebaseRemoteConfig.getInstance().getString("crypt_key_server");
    }

    public static long getDataVersion() 
    {
        return FirebaseRemoteConfig.getInstance().getLong("data_version");
    }

    public static String getDefaultCategory() 
    {
        return FirebaseRemoteConfig.getInstance().getString("category_default");
    }

    public static String getEmailTeam() 
    {
        return FirebaseRemoteConfig.getInstance().getString("email_team");
    }

    public static String getFAQLink() 
    {
        return FirebaseRemoteConfig.getInstance().getString("faq_link");
    }

    public static int getItemsInRow() 
    {
        int value = (int) FirebaseRemoteConfig.getInstance().getLong("items_in_row");
        // An unset, zero or negative value falls back to 25.
        return value <= 0 ? 25 : value;
    }

    public static JSONObject getPlayerExtInfo() 
    {
        String value = FirebaseRemoteConfig.getInstance().getString("player_ext_info");
        try 
        {
            // Bad or empty JSON yields an empty object, which isPlayerExtEnable passes on to
            // AppUtils.
            return new JSONObject(value);
        } 
        catch (JSONException e) 
        {
            return new JSONObject();
        }
    }

    public static String getPlayerUserAgent() 
    {
        return FirebaseRemoteConfig.getInstance().getString("player_user_agent");
    }

    public static int getSyncDelayInMinutes() 
    {
        return (int) FirebaseRemoteConfig.getInstance().getLong("sync_delay_minutes");
    }

    public static String getWebsiteLink() 
    {
        return FirebaseRemoteConfig.getInstance().getString("website_link");
    }

    public static List<Integer> getYoutubeQuality() 
    {
        try 
        {
            // Any failure, including a parse error from parseIntList, gives an empty list.
            String value = FirebaseRemoteConfig.getInstance().getString("youtube_quality");
            return parseIntList(value);
        } 
        catch (Exception e) 
        {
            return new ArrayList<>();
        }
    }

    public static void init(Activity activity, Callback<Boolean> callback) 
    {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Within 3600 seconds of the last successful fetch, a fetch returns cached values instead
        // of contacting the server.
        remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build());
        // The listener is bound to the activity, so it does not fire after that activity stops.
        remoteConfig.fetchAndActivate().addOnCompleteListener(activity, task -> notifySyncResult(activity, callback, task));
    }

    /**
     * Requires AppUtils.isGooglePlayInstalled, then reads a JSON object holding one boolean per
     * device kind ("tv" or "mb"). True enables the external player outright; false enables it only
     * if AppUtils finds the player described by getPlayerExtInfo. For example,
     * {"tv":false,"mb":true} on a TV falls through to that install check. Bad JSON or a missing
     * key returns false.
     */
    public static boolean isPlayerExtEnable(Context context, boolean isTv) 
    {
        if (!AppUtils.isGooglePlayInstalled(context)) 
        {
            return false;
        }

        String info = FirebaseRemoteConfig.getInstance().getString("player_ext_enable");
        try 
        {
            JSONObject jsonObject = new JSONObject(info);
            if (jsonObject.getBoolean(isTv ? "tv" : "mb")) 
            {
                return true;
            } 
            else 
            {
                return AppUtils.isExtPlayerInstalled(context, getPlayerExtInfo());
            }
        } 
        catch (Exception e) 
        {
            return false;
        }
    }
}

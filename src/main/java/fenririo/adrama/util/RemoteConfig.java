/*
 * Wraps the Firebase Remote Config singleton. init applies a one-hour minimum fetch interval and
 * the XML defaults, then starts an asynchronous fetch. A successful fetch activates the new
 * values; a failed one shows a toast tied to the activity. The getters read individual keys by
 * name, so until activation they return the bundled defaults. Developer mode is inferred from the
 * configured minimum fetch interval being zero, and it changes both the fetch cache time and the
 * API base URL.
 */
package fenririo.adrama.util;

import fenririo.adrama.R;

import android.app.Activity;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfig {
    private static void applyDefaults() {
        final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // Both settings calls are asynchronous and not awaited; init calls fetchConfig right after
        // this.
        config.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build());
        config.setDefaultsAsync(R.xml.config_defaults);
    }

    private static void fetchConfig(final Activity activity) {
        // Cache expiration in seconds: one hour normally, and zero in developer mode so every
        // fetch goes to the server.
        long cacheExpiration = 3600;
        if (isDeveloperMode()) {
            cacheExpiration = 0;
        }

        final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // Passing the activity scopes the listener to it, so the callback is removed once the
        // activity stops.
        config.fetch(cacheExpiration).addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // Activation makes the fetched values visible to the getters below; until then
                    // they keep returning the previous or default values.
                    config.activate();
                } else {
                    Toast.makeText(activity, "Sync Config Failed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private static boolean isDeveloperMode() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // Only zero counts as developer mode; applyDefaults sets 3600, so this holds only once the
        // settings carry zero instead.
        return config.getInfo().getConfigSettings().getMinimumFetchIntervalInSeconds() == 0;
    }

    public static String getAdId() {
        return FirebaseRemoteConfig.getInstance().getString("ad_id");
    }

    public static String getAdUnitBanner() {
        return FirebaseRemoteConfig.getInstance().getString("ad_unit_banner");
    }

    public static String getAdUnitFull() {
        return FirebaseRemoteConfig.getInstance().getString("ad_unit_full");
    }

    public static String getAdUnitNative() {
        return FirebaseRemoteConfig.getInstance().getString("ad_unit_native");
    }

    public static String getAdUnitVideo() {
        return FirebaseRemoteConfig.getInstance().getString("ad_unit_video");
    }

    public static String getAdsFbFull() {
        return FirebaseRemoteConfig.getInstance().getString("ad_fb_full");
    }

    public static String getAdsFbVideo() {
        return FirebaseRemoteConfig.getInstance().getString("ad_fb_video");
    }

    public static String getApiToken() {
        return FirebaseRemoteConfig.getInstance().getString("api_token");
    }

    public static String getApiUrl() {
        String apiUrl;
        // In developer mode the remote api_url is ignored and the fixed development address is
        // returned.
        if (isDeveloperMode()) {
            apiUrl = "http://dev-api.example/";
        } else {
            apiUrl = FirebaseRemoteConfig.getInstance().getString("api_url");
            // A trailing slash is added when missing so callers can append an endpoint path
            // directly.
            if (!apiUrl.endsWith("/")) {
                apiUrl = apiUrl + "/";
            }
        }
        return apiUrl;
    }

    public static String getDefaultCategory() {
        return FirebaseRemoteConfig.getInstance().getString("default_category");
    }

    public static int getPlayerMbAdsMinutes() {
        // The long value is narrowed to int, so a value outside the int range wraps around.
        return (int) FirebaseRemoteConfig.getInstance().getLong("player_mb_ads_minutes");
    }

    public static int getPlayerTvAdsMinutes() {
        return (int) FirebaseRemoteConfig.getInstance().getLong("player_tv_ads_minutes");
    }

    public static void init(Activity activity) {
        applyDefaults();
        fetchConfig(activity);
    }

    public static boolean isAdsEnable(Activity activity) {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // TV devices read show_ad_tv and all other devices read show_ad_mobile.
        return AppUtils.isAndroidTV(activity) ? config.getBoolean("show_ad_tv") : config.getBoolean("show_ad_mobile");
    }

    public static boolean isOfflineModeEnabled() {
        return FirebaseRemoteConfig.getInstance().getBoolean("offline_mode");
    }

    public static boolean isPlayerMbAdsVideoEnable() {
        return FirebaseRemoteConfig.getInstance().getBoolean("player_mb_ads_video_enable");
    }

    public static boolean isPlayerTvAdsIgnoreError() {
        return FirebaseRemoteConfig.getInstance().getBoolean("player_tv_ads_ignore_error");
    }

    public static boolean isUpdateAppEnabled() {
        return FirebaseRemoteConfig.getInstance().getBoolean("check_update");
    }

    public static int syncDelayInMinutes() {
        return (int) FirebaseRemoteConfig.getInstance().getLong("sync_delay_minutes");
    }
}

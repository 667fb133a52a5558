/*
 * Shared keys and tuning values for the app: preference and intent-extra names, JSON field names,
 * player timing and volume, retry limits, and status codes. The EXT_PLAYER_* codes are produced by
 * AppUtils.getExtPlayerStatus, and NO_NOTIFICATION is the sentinel that
 * AppUtils.removeNotification skips.
 */
package fenririo.adrama.util;

public interface Const {
    String CRYPT_KEY = "YOUR_16_CHAR_KEY";

    String CURRENT_EP = "currentEp";
    String CURRENT_CATEGORY = "currentCategory";
    String EPISODES = "episodes";
    String TITLE = "title";
    String VIDEO = "video";
    String SUMMARY = "subtitle";
    String THUMB = "thumb";
    String EPISODE = "episode";
    String HEADER = "header";
    String ENGLISH_SUB = "englishSub";
    String CHECK_UPDATE = "checkUpdate";
    String CLEAR = "clear";
    String AUTO = "auto";

    /**
     * Preference key read by AppUtils.isTvMode, which lets a non-TV device use TV behaviour.
     */
    String TV_MODE = "tvMode";
    String IS_ANDROID_TV = "isAndroidTV";
    String APP_FILE_NAME = "aDrama.apk";
    //app update task key
    String APP_UPDATE_TAG = "DOWNLOAD_NEW_APK";

    //float value for ads volume
    float ADS_VOLUME = 0.4F;

    String LANGUAGE_CHINESE = "zh";
    String LANGUAGE_ENGLISH = "en";
    String LANGUAGE_DEFAULT = "default";
    String LANGUAGE = "language";
    String SHOW_POST_ADS = "showPostAds";
    String SORT_EP_DESC = "sortEpDesc";
    String DETECTED_SUB = "detected_subtitle";
    String PREF_KEY_RECOMMENDATIONS = "pref_recommendations";
    String EP_NUM_LIST = "epNumList";

    //constants for notification purpose
    String NOTIFICATION_ID = "NotificationId";
    /**
     * Sentinel notification id meaning none was posted.
     */
    int NO_NOTIFICATION = -1;

    String KEY = "key";
    String EVENT = "event";
    String CLEAR_HISTORY = "clearHistory";
    String POSITION = "position";
    String VOLUME_BOOST = "volumeBoost";

    //video event action
    int VIDEO_CLOSE = 0;
    /**
     * These event codes are ints starting at 0, so CLOSE is also the value of a zero default.
     */
    int VIDEO_COMPLETE = 1;
    int VIDEO_NEXT = 2;
    int VIDEO_PREVIOUS = 3;

    //player buffer size (ms)
    int PLAYER_BUFFER_MS = 600000;

    //seek back/forward interval (ms)
    int PLAYER_SEEK_MS = 10000;

    //retry times
    int RETRY_TIME = 3;

    //delay (ms) between retries
    int RETRY_DELAY = 4000;

    //auto next modes
    int AUTO_NEXT_ON = 0;
    /**
     * ON and OFF use 0 and -1, so only AUTO_NEXT_ON_ADS is positive.
     */
    int AUTO_NEXT_ON_ADS = 1;
    int AUTO_NEXT_OFF = -1;

    //player status
    int STATUS_ERROR = -1;
    /**
     * Error is negative and normal is positive, leaving 0 unused.
     */
    int STATUS_NORMAL = 1;

    //default video player volume
    float PLAYER_VOLUME = 1F;

    /**
     * Ordered by how ready the external player is: -1 absent, 0 out of the accepted version range,
     * 1 usable.
     */
    int EXT_PLAYER_NONE = -1;
    int EXT_PLAYER_REQUIRE_UPDATE = 0;
    int EXT_PLAYER_INSTALLED = 1;
}

/*
 * Provides the playback dialogs (jump to an episode, pick a stream server, resume or restart) plus
 * stored watching history and favorites. History is one JSONObject keyed by watchingKey. Each
 * entry holds LATEST_AT in seconds, CURRENT_EP, and ep_N positions in milliseconds. Reads go
 * through getWatching and writes through saveWatchingData, so every change is a read-modify-write
 * of the whole object. The object is encrypted with Crypt and kept in default preferences on
 * Android 13+, otherwise in a text file. recordWatching caps the number of entries at
 * RemoteConfig.getItemsInRow by evicting the oldest. Favorites are a string set in default
 * preferences.
 */
package fenririo.adrama.util;

import fenririo.adrama.R;
import fenririo.adrama.model.Callback;
import fenririo.adrama.model.Media;
import fenririo.adrama.service.RemoteConfig;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Environment;
import android.util.Pair;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import team.alpha.aplayer.browser.browser.SubtitleLinkModel;

/**
 * Helper methods for video dialogs, watching history and favorites.
 */
public class VideoHelper {

    private VideoHelper() {
    }

    /**
     * Uses the same storage branch as every save. Below Android 11 without storage permission
     * nothing is written, so the old data remains.
     */
    public static void clearWatchingList(Context context) {
        saveWatchingData(context, new JSONObject());
    }

    /**
     * Produces ad_<id>_<episode>, which extractExternalKey splits back. For example, id abc and
     * episode 3 give ad_abc_3.
     */
    public static String createExternalKey(String id, int episode) {
        return "ad_" + id + "_" + episode;
    }

    /**
     * episode is the highest allowed value. The hint shows the range 1..episode, and the same text
     * is toasted on bad input.
     */
    public static void displayGoToEpisodeDialog(Context context, int episode, Callback<Integer> callback) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_numeric_input);

        TextView title = dialog.findViewById(R.id.txtTitle);
        title.setTextColor(ContextCompat.getColor(context, AppUtils.isTvDevices(context)
                ? android.R.color.white : R.color.primary_light));
        title.setText(context.getString(R.string.go_to_episode));

        EditText inputValue = dialog.findViewById(R.id.edtValue);
        String message = context.getString(R.string.message_go_to_episode, 1, episode);
        inputValue.setTextColor(ContextCompat.getColor(context, AppUtils.isTvDevices(context)
                ? android.R.color.white : R.color.primary_text));
        inputValue.setHint(message);
        // Input is validated by handleEpisodeInput. A false return leaves the action unconsumed
        // and keeps the dialog open.
        inputValue.setOnEditorActionListener((view, actionId, event) ->
                handleEpisodeInput(inputValue, episode, callback, dialog, context, message, view, actionId, event)
        );
        // Forces the soft keyboard to show while the field has focus.
        inputValue.setOnFocusChangeListener((view, hasFocus) ->
                onEpisodeFocusChanged(dialog, view, hasFocus)
        );

        dialog.show();
    }

    public static void displayServersDialog(Context context, JSONArray servers, Callback<Media> callback) {
        // A null server list still calls back, with a Media whose url, headers and subtitles are
        // all null.
        if (servers == null) {
            callback.run(new Media(null, null, null));
            return;
        }

        // A single server is resolved at once with no chooser shown.
        if (servers.length() == 1) {
            resolveServerMedia(context, servers.optJSONObject(0), callback);
            return;
        }

        List<String> serverNames = new ArrayList<>();
        // List positions match server indexes, which onServerSelected relies on.
        for (int i = 0; i < servers.length(); i++)
            serverNames.add(servers.optJSONObject(i).optString("text"));

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_item_list);

        ListView listView = dialog.findViewById(R.id.lsvItem);
        TextView title = dialog.findViewById(R.id.txtTitle);
        if (AppUtils.isTvDevices(context)) {
            listView.setSelector(R.color.primary_light);
            listView.setDivider(new ColorDrawable(ContextCompat.getColor(context, R.color.primary_light)));
            title.setTextColor(ContextCompat.getColor(context, android.R.color.white));
        } else
            title.setTextColor(ContextCompat.getColor(context, R.color.primary_light));
        title.setText(context.getString(R.string.selected_servers));

        listView.setAdapter(new ArrayAdapter<>(context,
                android.R.layout.simple_list_item_1, serverNames));
        listView.setOnItemClickListener((parent, view, position, id) ->
                onServerSelected(servers, context, callback, dialog, parent, view, position, id)
        );
        dialog.show();
    }

    /**
     * The callback receives [episode, startPositionMs].
     */
    public static void displayWatchingDialog(Context context, String watchingKey, int maxEpisodes,
                                             int currentEpisode, Callback<List<Integer>> callback) {
        long savedPosition = getSavedPosition(context, watchingKey, currentEpisode);
        // Saved positions of 10 seconds or less are ignored: playback starts at 0 with no dialog.
        if (savedPosition <= 10 * 1000) {
            callback.run(Arrays.asList(currentEpisode, 0));
            return;
        }

        List<String> options = new ArrayList<>();
        options.add(context.getString(R.string.resume_from,
                formatDuration(savedPosition)));
        options.add(context.getString(R.string.start_from));
        // "Next episode" is offered only when the episode count is known and the current episode
        // is not the last. For example, max 10 and current 10 gives just two options.
        if (maxEpisodes > 0 && currentEpisode < maxEpisodes)
            options.add(context.getString(R.string.next_episode, currentEpisode + 1));

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_item_list);

        ListView listView = dialog.findViewById(R.id.lsvItem);
        TextView title = dialog.findViewById(R.id.txtTitle);
        if (AppUtils.isTvDevices(context)) {
            listView.setSelector(R.color.primary_light);
            listView.setDivider(new ColorDrawable(ContextCompat.getColor(context, R.color.primary_light)));
            title.setTextColor(ContextCompat.getColor(context, android.R.color.white));
        } else
            title.setTextColor(ContextCompat.getColor(context, R.color.primary_light));
        title.setText(context.getString(R.string.selected_episode, currentEpisode));

        listView.setAdapter(new ArrayAdapter<>(context,
                android.R.layout.simple_list_item_1, options));
        // The option order matters: position 0 resumes, 1 restarts and 2 goes to the next episode.
        listView.setOnItemClickListener((parent, view, position, id) ->
                onResumeOptionSelected(callback, currentEpisode, savedPosition, dialog, parent, view, position, id)
        );
        dialog.show();
    }

    /**
     * Returns the id and episode from ad_<id>_<episode>, for example ("abc", 3) for ad_abc_3. It
     * returns null for a key without the prefix, with missing parts or a non-numeric episode, or
     * for a null key, because every exception is swallowed.
     */
    public static Pair<String, Integer> extractExternalKey(String externalKey) {
        try {
            if (externalKey.startsWith("ad_")) {
                String[] parts = externalKey.split("_");
                return Pair.create(parts[1], Integer.parseInt(parts[2]));
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private static void saveWatchingData(Context context, JSONObject watchingData) {
        String encryptedData = Crypt.encrypt("REPLACE_WITH_KEY", watchingData.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("WATCHING_LIST", encryptedData)
                    .apply();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || hasStoragePermission(context)) {
            try {
                AppUtils.writeTextFile(getWatchingFilePath(context), encryptedData);
            } catch (Exception exception) {
                // Write failures are only logged, so the caller cannot tell a save failed.
                exception.printStackTrace();
            }
        }
    }

    /**
     * Any element that is not an object or lacks url or language makes the whole result null, not
     * a partial list. fileExt is optional and defaults to an empty string.
     */
    private static ArrayList<SubtitleLinkModel> parseSubtitles(JSONArray subtitles) {
        try {
            ArrayList<SubtitleLinkModel> subs = new ArrayList<>();
            for (int i = 0; i < subtitles.length(); i++) {
                JSONObject subtitle = subtitles.getJSONObject(i);
                if (subtitle != null)
                    subs.add(new SubtitleLinkModel(subtitle.getString("url"),
                            subtitle.getString("language"), subtitle.optString("fileExt")));
            }
            return subs;
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Returns 0 when the key has no entry (getJSONObject throws) or the entry has no CURRENT_EP.
     */
    public static int getCurrentEpisode(Context context, String watchingKey) {
        try {
            JSONObject watchingData = getWatching(context);
            if (watchingData.getJSONObject(watchingKey).has("CURRENT_EP"))
                return watchingData.getJSONObject(watchingKey).getInt("CURRENT_EP");
        } catch (JSONException ignored) {
        }

        return 0;
    }

    public static Set<String> getFavorite(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Copies the set, because the set returned by getStringSet must not be modified.
        // setFavorite edits this copy.
        return new HashSet<>(prefs.getStringSet("FAVORITE_LIST", new HashSet<>()));
    }

    /**
     * Returns keys ordered newest LATEST_AT first. Entries without a LATEST_AT are logged and left
     * out.
     */
    public static List<String> getListKeyWatching(JSONObject watchingData) {
        List<MovieToSort> movieList = new ArrayList<>();

        if (watchingData.length() > 0) {
            Iterator<String> iterator = watchingData.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    movieList.add(new MovieToSort(key, watchingData.getJSONObject(key).getLong("LATEST_AT")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        Collections.sort(movieList,
                (one, other) -> compareByLatest(one, other));

        List<String> watchingKeys = new ArrayList<>();
        for (int i = 0; i < movieList.size(); i++)
            watchingKeys.add(MovieToSort.getKey(movieList.get(i)));

        return watchingKeys;
    }

    /**
     * Returns 4 when the data is null, the key is missing or it has no state. isNotOffline treats
     * 4 and 5 alike.
     */
    public static int getOfflineState(JSONObject offlineData, String key) {
        int state = 4;
        if (offlineData != null) {
            JSONObject keyData = offlineData.optJSONObject(key);
            if (keyData != null)
                state = keyData.optInt("state", 4);
        }

        return state;
    }

    /**
     * Never returns null. Any exception while reading, decrypting or parsing is logged and
     * replaced by an empty object.
     */
    public static JSONObject getWatching(Context context) {
        JSONObject watchingData = null;
        try {
            String encryptedData = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                encryptedData = prefs.getString("WATCHING_LIST", "");
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || hasStoragePermission(context))
                encryptedData = AppUtils.readTextFile(getWatchingFilePath(context));

            String jsonString = Crypt.decrypt("REPLACE_WITH_KEY", encryptedData);
            watchingData = new JSONObject(jsonString);
        } catch (Exception exception) {
            exception.printStackTrace();
            watchingData = new JSONObject();
        }

        return watchingData;
    }

    /**
     * Hours appear only when nonzero, and each part is padded to two digits. For example,
     * 3,725,000 ms gives h=1, m=62-60=2, s=3725-120-3600=5, so "01:02:05"; 65,000 ms gives
     * "01:05".
     */
    private static String formatDuration(long durationMillis) {
        long hours = durationMillis / (1000 * 60 * 60);
        long minutes = durationMillis / (1000 * 60) - (hours * 60);
        long seconds = durationMillis / 1000 - (minutes * 60) - (hours * 60 * 60);

        // Both ternary branches are turned into text by toString, whether they hold a padded
        // String or the raw number.
        String minutesText = (minutes < 10 ? ("0" + minutes) : minutes).toString();
        String secondsText = (seconds < 10 ? ("0" + seconds) : seconds).toString();
        String timeText = minutesText + ":" + secondsText;

        if (hours > 0) {
            String hoursText = (hours < 10 ? ("0" + hours) : hours).toString();
            timeText = hoursText + ":" + timeText;
        }

        return timeText;
    }

    public static boolean hasWatching(Context context, String watchingKey) {
        return getWatching(context).has(watchingKey);
    }

    /**
     * Returns the stored position rewound by 3 seconds so playback resumes a little early. For
     * example, 45,000 becomes 42,000. Positions of 3,000 or less are returned as is, and a missing
     * entry gives 0.
     */
    private static long getSavedPosition(Context context, String watchingKey, int currentEpisode) {
        try {
            JSONObject watchingData = getWatching(context);
            if (watchingData.getJSONObject(watchingKey).has("ep_" + currentEpisode)) {
                long position = watchingData.getJSONObject(watchingKey).getLong("ep_" + currentEpisode);
                if (position > 3000)
                    return position - 3000;
                else
                    return position;
            }
        } catch (JSONException ignored) {
        }

        return 0;
    }

    public static boolean isFavorite(Context context, String key) {
        Set<String> favoriteKeys = getFavorite(context);
        return favoriteKeys.contains(String.valueOf(key));
    }

    public static boolean isNotOffline(int state) {
        return state == 4
                || state == 5;
    }

    /**
     * Picks the entry with the smallest LATEST_AT, keeping the first found on ties. An empty
     * history would throw at get(0); recordWatching calls this only after adding an entry.
     */
    private static String findOldestKey(JSONObject watchingData) throws JSONException {
        List<String> keyList = getListKeyWatching(watchingData);
        String oldestKey = keyList.get(0);
        long lastWatchTime = watchingData.getJSONObject(keyList.get(0)).getLong("LATEST_AT");

        for (int i = 1; i < keyList.size(); i++) {
            if (lastWatchTime > watchingData.getJSONObject(keyList.get(i)).getLong("LATEST_AT")) {
                lastWatchTime = watchingData.getJSONObject(keyList.get(i)).getLong("LATEST_AT");
                oldestKey = keyList.get(i);
            }
        }

        return oldestKey;
    }

    /**
     * Android 11+ uses the app's files dir, older versions the external storage root. Both then
     * add a folder named after app_name and watching_data.txt.
     */
    private static String getWatchingFilePath(Context context) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? context.getFilesDir() : Environment.getExternalStorageDirectory()).getPath()
                + File.separator + context.getString(R.string.app_name) + "/watching_data.txt";
    }

    private static boolean hasStoragePermission(Context context) {
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean handleEpisodeInput(EditText inputValue, int episode, Callback<Integer> callback,
                                              Dialog dialog, Context context, String message,
                                              TextView textView, int actionId, KeyEvent event) {
        try {
            int goToValue = Integer.parseInt(inputValue.getText().toString());
            // Out-of-range values are thrown into the same branch as non-numbers. With episode 12,
            // both "13" and "x" toast the range hint and keep the dialog open.
            if (goToValue <= 0 || goToValue > episode)
                throw new NumberFormatException();

            callback.run(goToValue);
            dialog.dismiss();
            return true;
        } catch (NumberFormatException exception) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private static void onEpisodeFocusChanged(Dialog dialog, View view, boolean hasFocus) {
        if (hasFocus)
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private static void onServerSelected(JSONArray servers, Context context, Callback<Media> callback,
                                         Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        resolveServerMedia(context, servers.optJSONObject(position), callback);
        dialog.dismiss();
    }

    private static void onResumeOptionSelected(Callback<List<Integer>> callback, int currentEpisode,
                                               long savedPosition, Dialog dialog,
                                               AdapterView<?> parent, View view, int position, long id) {
        if (position == 0)
            callback.run(Arrays.asList(currentEpisode, (int) savedPosition));
        else if (position == 1)
            callback.run(Arrays.asList(currentEpisode, 0));
        else if (position == 2)
            callback.run(Arrays.asList(currentEpisode + 1, 0));
        dialog.dismiss();
    }

    private static int compareByLatest(MovieToSort one, MovieToSort other) {
        return Long.compare(MovieToSort.getLatestAt(other), MovieToSort.getLatestAt(one));
    }

    /**
     * Non-YouTube links are returned directly, with the optional "header" object turned into a
     * string map by Gson and the optional subtitles parsed. YouTube links are resolved
     * asynchronously, and the callback gets null if extraction fails.
     */
    private static void resolveServerMedia(Context context, JSONObject server, Callback<Media> callback) {
        String url = server.optString("link");
        if (!url.contains("youtube.com")) {
            Gson gson = new Gson();

            JSONObject header = server.optJSONObject("header");
            HashMap<String, String> headers = header != null ? gson.fromJson(header.toString(),
                    new TypeToken<HashMap<String, String>>() {
                    }.getType()) : null;

            JSONArray subtitles = server.optJSONArray("subtitles");
            ArrayList<SubtitleLinkModel> subs = subtitles != null ? parseSubtitles(subtitles) : null;

            callback.run(new Media(url, headers, subs));
            return;
        }

        YouTubeExtractor ytExtractor = new YouTubeExtractor(context) {
            @Override
            protected void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta) {
                if (ytFiles == null)
                    callback.run(null);
                else {
                    // Take the first preferred quality that is available, else the first stream
                    String downloadUrl = null;
                    // Format keys are tried in the configured order, and the first one available
                    // wins.
                    for (int quality : RemoteConfig.getYoutubeQuality()) {
                        YtFile ytFile = ytFiles.get(quality);
                        if (ytFile != null) {
                            downloadUrl = ytFiles.get(quality).getUrl();
                            break;
                        }
                    }
                    if (downloadUrl == null)
                        downloadUrl = ytFiles.get(ytFiles.keyAt(0)).getUrl();

                    callback.run(new Media(downloadUrl, null, null));
                }
            }
        };

        ytExtractor.extract(url, true, true);
    }

    public static void removeWatching(Context context, String watchingKey) {
        JSONObject watchingData = getWatching(context);
        // An absent key causes no write.
        if (!watchingData.has(watchingKey))
            return;

        watchingData.remove(watchingKey);
        saveWatchingData(context, watchingData);
    }

    private static void recordWatching(JSONObject watchingData, String watchingKey, int currentEpisode, long currentPosition) throws JSONException {
        JSONObject keyData;
        if (watchingData.has(watchingKey))
            keyData = watchingData.getJSONObject(watchingKey);
        else
            keyData = new JSONObject();
        // Other ep_N positions in the entry are kept, so each episode remembers its own spot.
        keyData.put("LATEST_AT", System.currentTimeMillis() / 1000);
        keyData.put("CURRENT_EP", currentEpisode);
        keyData.put("ep_" + currentEpisode, currentPosition);

        // The key list is taken before the put, so the contains check tells whether this key is
        // new.
        List<String> listItems = getListKeyWatching(watchingData);
        watchingData.put(watchingKey, keyData);
        // Eviction happens only when a new key arrives at full capacity. For example, with a limit
        // of 10 and 10 stored, the 11th removes the entry with the smallest LATEST_AT; the new
        // entry carries the current time.
        if (!listItems.contains(watchingKey) && listItems.size() >= RemoteConfig.getItemsInRow())
            watchingData.remove(findOldestKey(watchingData));
    }

    public static void saveWatching(Context context, String watchingKey, int currentEpisode, long currentPosition) {
        try {
            JSONObject watchingData = getWatching(context);
            recordWatching(watchingData, watchingKey, currentEpisode, currentPosition);
            saveWatchingData(context, watchingData);
        } catch (JSONException exception) {
            // On error the history is left unsaved.
            exception.printStackTrace();
        }
    }

    public static void setFavorite(Context context, String key, boolean isAdding) {
        Set<String> favoriteKeys = getFavorite(context);
        // Removing first makes the call idempotent: adding twice or removing an absent key leaves
        // the same set.
        favoriteKeys.remove(key);
        if (isAdding)
            favoriteKeys.add(key);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet("FAVORITE_LIST", favoriteKeys);
        editor.apply();
    }

    /**
     * Pairs a history key with its LATEST_AT for sorting. The static accessors serve the
     * comparator and the key list builder.
     */
    private static class MovieToSort {

        private String key;
        private long latestAt;

        MovieToSort(String key, long latestAt) {
            this.key = key;
            this.latestAt = latestAt;
        }

        static String getKey(MovieToSort movie) {
            return movie.key;
        }

        static long getLatestAt(MovieToSort movie) {
            return movie.latestAt;
        }

    }
}

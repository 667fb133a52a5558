/*
 * Wraps the app's video backend calls and the locally stored playback state. Two AsyncTasks query
 * the remote API built from RemoteConfig: one fetches an episode count, the other fetches video
 * data and may pass it through a script before handing an ApiResult to a callback on the UI
 * thread. The watching list is a JSON object kept as a string under WATCHING_LIST in default
 * SharedPreferences, mapping a movie key to its LATEST_AT seconds, CURRENT_EP and per-episode ep_N
 * positions, capped at VIDEO_LIMIT_IN_ROW entries. Favorites are a separate string set, and
 * displayWatchingDialog reads a saved position to offer resuming or restarting an episode.
 */
package fenririo.adrama.util;

import fenririo.adrama.R;
import fenririo.adrama.service.RemoteConfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoUtil {
    /**
     * Timeout passed to Utils.callUrl for every API request made here.
     */
    public static final int API_TIMEOUT  = 15000;
    /**
     * Sent as the v query parameter on both API endpoints.
     */
    public static final int API_VERSION = 3;
    /**
     * Maximum number of movies kept in the watching list before the least recently watched one is
     * evicted.
     */
    public static final int VIDEO_LIMIT_IN_ROW = 20;

    private VideoUtil() {

    }

    /**
     * Builds MM:SS, with an HH: prefix only when at least one hour is present; e.g. 3725000 ms
     * gives hours 1, minutes 62-60=2, seconds 3725-3600-120=5, so "01:02:05", while 65000 ms gives
     * "01:05".
     */
    private static String formatDuration(long milliseconds) {
        long hours = milliseconds / 3600000;
        long minutes = (milliseconds / 60000) - (hours * 60);
        long seconds = (milliseconds / 1000) - (hours * 3600) - (minutes * 60);
        String result = (minutes < 10 ? "0" + minutes : minutes) + ":" + (seconds < 10 ? "0" + seconds : seconds);

        if (hours > 0)
            result = (hours < 10 ? "0" + hours : hours) + ":" + result;

        return result;
    }

    /**
     * Raw AsyncTask whose background result is the episode count as an Integer.
     */
    public static class GetEpisodesTask extends AsyncTask {
        /**
         * params[0] is the movie key; the response body must be a plain integer, and any failure
         * (network, parse, missing param) is printed and yields 0.
         */
        protected Integer fetchEpisodeCount(String...params) {
            int result = 0;

            try {
                String key = params[0];
                result = Integer.parseInt(Utils.callUrl(RemoteConfig.getApiUrl() + "GetEpisodes?v=" + API_VERSION + "&token=" + RemoteConfig.getApiToken() + "&key=" + key, API_TIMEOUT));
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }

            return result;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchEpisodeCount((String[])objects);
        }
    }

    /**
     * Callbacks run on the UI thread: startCallback before the request in onPreExecute,
     * resultCallback after parsing in onPostExecute.
     */
    public static class GetVideosTask extends AsyncTask {
        private Activity activity;
        private Utils.Callback<ApiResult> resultCallback;
        private Utils.Callback<Void> startCallback;
        /**
         * Sent as the download query flag; set only through isDownload.
         */
        private boolean download = false;
        /**
         * Captured once in the constructor, so the TV flag reflects the device at creation time.
         */
        private boolean tvMode = false;

        public GetVideosTask(Activity activity, Utils.Callback<Void> startCallback, Utils.Callback<ApiResult> resultCallback) {
            this.activity = activity;
            this.startCallback = startCallback;
            this.resultCallback = resultCallback;
            this.tvMode = AppUtils.isAndroidTV(activity);
        }

        /**
         * params[0] is the movie key and params[1] the episode; quality and subtitle choices come
         * from preferences, defaulting to high quality and no English subtitles. Any exception
         * leaves the result null.
         */
        protected String fetchVideos(String...params) {
            String result = null;
            SharedPreferences preferences;

            try {
                preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                String key = params[0];
                String episode = params[1];
                boolean quality = preferences.getBoolean(Utils.HIGH_QUALITY, true);
                boolean engsub = preferences.getBoolean(Utils.ENGLISH_SUB, false);
                result = Utils.callUrl(RemoteConfig.getApiUrl() + "GetVideos?v=" + API_VERSION + "&token=" + RemoteConfig.getApiToken() + "&key=" + key + "&ep=" + episode + "&quality=" + quality + "&engsub=" + engsub + "&download=" + download + "&tv=" + tvMode, API_TIMEOUT);
            } catch (Exception ex) {

            }

            return result;
        }

        /**
         * Expects a JSON object with data, msg and status; any exception, including a null or
         * non-JSON body from a failed fetch, makes resultCallback receive null instead of an
         * ApiResult.
         */
        protected void parseResponse(String result) {
            try {
                JSONObject root = new JSONObject(result);
                final String data = root.optString("data");
                final String msg = root.optString("msg");
                final int status = root.optInt("status");
                root.optBoolean("ads");
                // optString returns an empty string for a missing key, so absent scripts take the
                // direct branch.
                String script = root.optString("script");

                if (script == null || script.isEmpty()) {
                    ApiResult apiResult = new ApiResult(data, msg, status);
                    resultCallback.run(apiResult);
                }
                else {
                    // With a script, the string produced by Utils.runScript replaces data in the
                    // ApiResult while msg and status are kept, which is why they are declared
                    // final for the inner callback.
                    Utils.runScript(activity, data, script, new Utils.Callback<String>() {
                        @Override
                        public void run(String result) {
                            ApiResult apiResult = new ApiResult(result, msg, status);
                            resultCallback.run(apiResult);
                        }
                    });
                }
            } catch (Exception ex) {
                // Callers must handle a null result as the failure signal.
                resultCallback.run(null);
            }
        }

        @Override
        protected void onPreExecute() {
            if (startCallback != null)
                startCallback.run(null);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchVideos((String[])objects);
        }

        /**
         * Must be called before execute, since fetchVideos reads the flag on the background
         * thread; returns this so it can be chained after the constructor.
         */
        public GetVideosTask isDownload() {
            this.download = true;

            return this;
        }

        @Override
        protected void onPostExecute(Object object) {
            parseResponse((String)object);
        }
    }

    /**
     * A missing preference yields an empty object through the "{}" default, and a corrupt stored
     * string is logged and also replaced by an empty object, so callers never get null.
     */
    public static JSONObject getWatching(Context context) {
        JSONObject json;
        SharedPreferences preferences;
        String valueAsString;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        valueAsString = preferences.getString("WATCHING_LIST", "{}");

        try {
            json = new JSONObject(valueAsString);
        } catch (JSONException e) {
            e.printStackTrace();

            json = new JSONObject();
        }

        return json;
    }


    /**
     * Pairs a movie key with its LATEST_AT value so keys can be sorted by recency.
     */
    private static class MovieToSort {
        private long latestAt;
        private String movieKey;
        MovieToSort(String movieKey, long latestAt) {
            this.movieKey = movieKey;
            this.latestAt = latestAt;
        }
    }

    /**
     * Entries that are not objects or lack LATEST_AT are logged and skipped, so they are neither
     * returned nor counted toward the limit. Example: A at 100 and B at 300 returns [B, A].
     */
    public static List<String> getListKeyWatching(JSONObject json) {
        List<MovieToSort> orderedList = new ArrayList<MovieToSort>();
        if (json.length() > 0) {
            for (Iterator<String> iter = json.keys(); iter.hasNext(); ) {
                String key = iter.next();
                try {
                    orderedList.add(new MovieToSort(key, json.getJSONObject(key).getLong("LATEST_AT")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        // Most recently watched first
        Collections.sort(orderedList, new Comparator<MovieToSort>() {
            @Override
            public int compare(MovieToSort first, MovieToSort second) {
                return Long.compare(second.latestAt, first.latestAt);
            }
        });

        List<String> result = new ArrayList<String>();
        for (int i = 0; i < orderedList.size(); i++) {
            result.add(orderedList.get(i).movieKey);
        }

        return result;
    }

    /**
     * Scans for the smallest LATEST_AT value; throws if the list is empty, since list.get(0) is
     * read first.
     */
    private static String findOldestKey(JSONObject json) throws JSONException {
        List<String> list = getListKeyWatching(json);
        String oldestKey = list.get(0);
        Long oldestValue = json.getJSONObject(list.get(0)).getLong("LATEST_AT");
        for (int i = 1; i < list.size(); i++) {

            if (oldestValue > json.getJSONObject(list.get(i)).getLong("LATEST_AT")) {
                oldestKey = list.get(i);
                oldestValue = json.getJSONObject(list.get(i)).getLong("LATEST_AT");
            }
        }

        return oldestKey;
    }

    /**
     * Positions are stored under ep_N per episode, so returning to an earlier episode keeps its
     * own saved position; LATEST_AT is in seconds.
     */
    private static JSONObject updateWatchingEntry(JSONObject json, String key, int episode, long currentPosition) throws JSONException {
        JSONObject movie;

        if (json.has(key)) {
            movie = json.getJSONObject(key);
        } else {
            movie = new JSONObject();
        }

        movie.put("LATEST_AT", System.currentTimeMillis()/1000);
        movie.put("CURRENT_EP", episode);
        movie.put("ep_" + episode, currentPosition);

        // The key list is taken before the put, so contains tells whether this movie is new to the
        // list.
        List<String> listKeyWatching = getListKeyWatching(json);
        json.put(key, movie);
        // Only a new movie arriving when 20 or more entries are already listed triggers eviction,
        // bringing the count back down after the put; updating an existing movie never evicts.
        if (!listKeyWatching.contains(key) && listKeyWatching.size() >= VIDEO_LIMIT_IN_ROW) {
            json.remove(findOldestKey(json));
        }

        return json;
    }

    /**
     * Reads, updates and rewrites the whole JSON string; apply writes asynchronously, and a
     * JSONException leaves the stored list unchanged.
     */
    public static void saveWatching(Context context, String key, int episode, long currentPosition) {
        SharedPreferences preferences;
        SharedPreferences.Editor editor;
        JSONObject json;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        try {
            json = getWatching(context);
            json = updateWatchingEntry(json, key, episode, currentPosition);

            editor = preferences.edit();
            editor.putString("WATCHING_LIST", json.toString());
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets to an empty JSON object rather than removing the key, matching the "{}" default
     * readers use.
     */
    public static void clearWatchingList(Context context) {
        SharedPreferences preferences;
        SharedPreferences.Editor editor;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        editor = preferences.edit();
        editor.putString("WATCHING_LIST", "{}");
        editor.apply();
    }

    /**
     * Returns 0 when the movie or episode is not stored or the stored value cannot be parsed,
     * since the JSONException is swallowed. Positions are treated as milliseconds, as in
     * formatDuration.
     */
    public static long getCurrentPositionOfVideo(Context context, String movieKey, int episode) {

        long result = 0;
        SharedPreferences preferences;
        String valueAsString;
        JSONObject json;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        valueAsString = preferences.getString("WATCHING_LIST", "");

        try {
            json = new JSONObject(valueAsString);

            if (json.getJSONObject(movieKey).has("ep_" + episode)) {
                result = json.getJSONObject(movieKey).getLong("ep_" + episode);

                // Back 3s for sure
                if (result > 3000) {
                    result -= 3000;
                }
            }
        } catch (JSONException e) {

        }

        return result;
    }

    /**
     * Returns 0 when the movie has no entry, because getJSONObject throws for a missing key and
     * the exception is swallowed.
     */
    public static int getCurrentEpisode(Context context, String movieKey) {

        int result = 0;
        SharedPreferences preferences;
        String valueAsString;
        JSONObject json;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        valueAsString = preferences.getString("WATCHING_LIST", "{}");

        try {
            json = new JSONObject(valueAsString);

            if (json.getJSONObject(movieKey).has("CURRENT_EP")) {
                result = json.getJSONObject(movieKey).getInt("CURRENT_EP");
            }
        } catch (JSONException e) {

        }

        return result;
    }

    public static boolean isFavorite(Context context, String movieKey) {
        Set<String> result = getFavorite(context);

        // String.valueOf turns a null key into "null", so the lookup does not throw on null.
        return result.contains(String.valueOf(movieKey));
    }

    public static Set<String> getFavorite(Context context) {
        Set<String> result;
        SharedPreferences preferences;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The returned set belongs to SharedPreferences; callers wanting to change it must copy it
        // first, as setFavorite does.
        result = preferences.getStringSet("FAVORITE_LIST", new HashSet<String>());

        return result;
    }

    public static void setFavorite(Context context, String movieKey, boolean value) {
        Set<String> set;
        SharedPreferences preferences;
        SharedPreferences.Editor editor;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Copy: the set returned by getStringSet must not be modified in place
        set = new HashSet<String>(getFavorite(context));
        // Removing first and then adding only when value is true makes the call correct whether or
        // not the key was already present.
        set.remove(movieKey);
        if (value)
            set.add(movieKey);

        editor = preferences.edit();
        editor.putStringSet("FAVORITE_LIST", set);
        editor.apply();
    }

    /**
     * The callback always receives a two-element list of episode and start position in
     * milliseconds, either immediately or after the user picks an item.
     */
    public static void displayWatchingDialog(Context context, String movieKey, final int episode, final Utils.Callback<List<Integer>> callback) {

        final long currentPosition = getCurrentPositionOfVideo(context, movieKey, episode);
        // Positions of 10 s or less, measured after the 3 s rewind, skip the dialog and start the
        // episode from 0.
        if (currentPosition <= 10000) {
            callback.run(Arrays.asList(episode, 0));
            return;
        }
        final String[] continueWatch = new String[] {
                context.getString(R.string.resume_from, formatDuration(currentPosition)),
                context.getString(R.string.play_from)
        };

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_continue_watch);
        final ListView listView = dialog.findViewById(R.id.lsvItem);
        final TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        // On TV the list gets a visible selector and divider for focus navigation, with a white
        // title; otherwise only the title is colored.
        if (AppUtils.isAndroidTV(context)) {
            listView.setSelector(R.color.primary_light);
            listView.setDivider(new ColorDrawable(ContextCompat.getColor(context, R.color.primary_light)));
            txtTitle.setTextColor(ContextCompat.getColor(context, android.R.color.white));
        }
        else {
            txtTitle.setTextColor(ContextCompat.getColor(context, R.color.primary_light));
        }
        txtTitle.setText(context.getString(R.string.selected_episode, episode));
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, continueWatch);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Item 0 resumes from the saved position and item 1 restarts from 0, matching the
                // order of continueWatch; the dialog is dismissed only after the callback has run.
                if (position == 0) {
                    callback.run(Arrays.asList(episode, (int)currentPosition));
                    dialog.dismiss();
                }
                else if (position == 1) {
                    callback.run(Arrays.asList(episode, 0));
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }
}

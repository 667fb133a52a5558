/*
 * Keeps the local video table in step with the server through the app's content provider. initData
 * does a full load: when the table is empty or the stored DataVersion differs from the remote one,
 * it asks ApiService for download info, downloads an encrypted file, decrypts and bulk-inserts it,
 * then records the new version. updateData does an incremental sync at most once per
 * remote-configured delay, fetching movies newer than the latest stored updated time and merging
 * them row by row. Progress goes to the caller's Callback as a percentage, PROGRESS_FINISH or
 * PROGRESS_ERROR.
 */
package fenririo.adrama.data;

import fenririo.adrama.R;
import fenririo.adrama.model.Callback;
import fenririo.adrama.service.ApiService;
import fenririo.adrama.service.RemoteConfig;
import fenririo.adrama.util.AppUtils;
import fenririo.adrama.util.Crypt;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.androidnetworking.AndroidNetworking;

import com.androidnetworking.common.Priority;

import com.androidnetworking.interfaces.DownloadListener;

import com.androidnetworking.error.ANError;

public class FetchVideoService {
    public static final String ACTION = "fenririo.adrama.FETCH_DATA";

    /**
     * 101 sits just above any 0 to 100 percentage, so callers can tell completion apart from a
     * progress value.
     */
    public static final int PROGRESS_FINISH = 100 + 1;
    public static final int PROGRESS_ERROR = -1;

    static void importVideos(Context context, JSONArray data) throws JSONException {

        insertVideos(context, data);
    }

    private static void insertVideos(Context context, JSONArray data) throws JSONException {
        VideoDbBuilder builder = new VideoDbBuilder();
        // Only the map keys become rows; the Integer status beside each value is ignored on a full
        // import.
        Map<ContentValues, Integer> cValues = builder.buildMedia(data, true);
        ContentValues[] cArray = cValues.keySet()
                .toArray(new ContentValues[cValues.size()]);
        context.getContentResolver()
                .bulkInsert(VideoContract.VideoEntry.CONTENT_URI, cArray);
    }

    private static long getLastUpdated(Context context) {
        long time = -1;
        // The LIMIT 1 rides on the sort clause, so at most the newest row comes back and the loop
        // reads it once; an empty table leaves -1.
        Cursor cursor = context.getContentResolver().query(VideoContract.VideoEntry.CONTENT_URI,
                new String[]{"updated"},
                null, null, "updated desc LIMIT 1");
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                time = cursor.getLong(cursor.getColumnIndex("updated"));
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        Log.e("FetchVideoService", "last updated: " + time);
        return time;
    }

    private static boolean isVideoTableEmpty(Context context) {
        Cursor cursor = context.getContentResolver().query(VideoContract.VideoEntry.CONTENT_URI,
                new String[]{"updated"},
                null, null, "updated desc LIMIT 1");
        // A null cursor counts as empty, which forces a full download in initData.
        boolean empty = cursor == null || cursor.getCount() <= 0;
        if (cursor != null) {
            cursor.close();
        }
        return empty;
    }

    private static void reportProgress(JSONObject info, Callback<Integer> callback,
                                       long downloadedBytes, long totalBytes) {
        long bytes = info.optLong("bytes");
        long total = totalBytes;
        // The server-reported size in info stands in when the download reports no length, e.g.
        // totalBytes -1 with bytes 2000 and 500 downloaded gives 25.
        if (total <= 0 && bytes > 0) {
            total = bytes;
        }
        // With neither size known there is no percentage to report.
        if (total <= 0) {
            return;
        }
        // The multiply happens in long before the cast, so large files don't overflow the
        // percentage.
        int progress = (int) ((downloadedBytes * 100) / total);
        callback.run(progress);
    }

    private static void downloadData(String dir, String fileName,
                                     Callback<Integer> callback,
                                     String cryptoKey, Context context,
                                     SharedPreferences preferences, long version,
                                     JSONObject info) {
        // GetInitData reports a failed request as null info.
        if (info == null) {
            callback.run(PROGRESS_ERROR);
            return;
        }
        String dataUrl = info.optString("url");
        AndroidNetworking.download(dataUrl, dir, fileName)
                .setPriority(Priority.IMMEDIATE)
                .setTag(ACTION)
                .build()
                .setDownloadProgressListener((downloadedBytes, totalBytes) ->
                        reportProgress(info, callback, downloadedBytes, totalBytes))
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        try {
                            String file = dir + File.separator + fileName;
                            String json = AppUtils.readTextFile(file);
                            // The file on disk stays encrypted; cryptoKey comes from RemoteConfig
                            // and is read before the download starts.
                            json = Crypt.decrypt(cryptoKey, json);
                            importVideos(context, new JSONArray(json));

                            // The version is saved only after the import succeeds, so a failed
                            // download or parse leaves the old value and the next initData
                            // retries.
                            preferences.edit().putLong("DataVersion", version).apply();

                            callback.run(PROGRESS_FINISH);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.run(PROGRESS_ERROR);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        error.printStackTrace();
                        callback.run(PROGRESS_ERROR);
                    }
                });
    }

    public static void initData(Context context, Callback<Integer> callback) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long version = preferences.getLong("DataVersion", 0);
        long remoteVersion = RemoteConfig.getDataVersion();
        // Example: the default stored version 0 against a remote version 3 triggers a download
        // even when the table already has rows.
        if (isVideoTableEmpty(context) || version != remoteVersion) {
            String cryptoKey = RemoteConfig.getCryptKeyServer();
            File folder = context.getExternalFilesDir(context.getString(R.string.app_name));
            String directory = folder.getPath();
            String fileName = "data.txt";

            ApiService.getInitData(context, info ->
                    downloadData(directory, fileName, callback, cryptoKey, context,
                            preferences, remoteVersion, info));
        } else {
            // Nothing to fetch, so the caller gets completion straight away with no progress
            // values.
            callback.run(PROGRESS_FINISH);
        }
    }

    private static void applyMovieUpdates(Context context, JSONArray data) {
        mergeMovies(context, data);
    }

    private static void mergeMovies(Context context, JSONArray data) {
        try {
            VideoDbBuilder builder = new VideoDbBuilder();
            ContentResolver resolver = context.getContentResolver();
            List<ContentValues> valuesList = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            final Map<ContentValues, Integer> cValues = builder.buildMedia(data, false);
            for (ContentValues cValue : cValues.keySet()) {
                int status = cValues.get(cValue);
                // Status 0 rows are upserted: updated by key, and inserted only when no row had
                // that key; any other status deletes the row with that key.
                if (status == 0) {
                    int affectedRows = resolver.update(VideoContract.VideoEntry.CONTENT_URI, cValue,
                            "key = ?",
                            new String[]{cValue.getAsString("key")});
                    if (affectedRows == 0) {
                        valuesList.add(cValue);
                        String category = cValue.getAsString("category");
                        // Categories are gathered only for newly inserted rows, each once, to name
                        // them in the toast.
                        if (!titles.contains(category)) {
                            titles.add(category);
                        }
                    }
                } else {
                    resolver.delete(VideoContract.VideoEntry.CONTENT_URI,
                            "key = ?",
                            new String[]{cValue.getAsString("key")});
                }
            }
            // Inserts are batched into one bulkInsert after the loop, and the toast appears only
            // when something new was added.
            if (!valuesList.isEmpty()) {
                ContentValues[] cArray = valuesList.toArray(new ContentValues[valuesList.size()]);
                resolver.bulkInsert(VideoContract.VideoEntry.CONTENT_URI, cArray);
                String categories = TextUtils.join(", ", titles);
                Toast.makeText(context, context.getString(R.string.message_updated_data, categories),
                        Toast.LENGTH_LONG).show();
            }
            Log.e("FetchVideoService", "sync data: " + cValues.size());
        } catch (Exception ex) {
        }
    }

    public static void updateData(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing LastSync is -1, so the delta is roughly the current epoch time and the first
        // call passes the delay check unless the delay is enormous.
        long lastSync = preferences.getLong("LastSync", -1);
        long delta = Calendar.getInstance()
                .getTimeInMillis() - lastSync;
        long deltaInMinute = TimeUnit.MILLISECONDS.toMinutes(delta);
        long syncDelay = RemoteConfig.getSyncDelayInMinutes();
        // Example: a 60 minute delay with the last sync 45 minutes ago returns without any
        // request.
        if (deltaInMinute < syncDelay) {
            return;
        }

        long lastUpdated = getLastUpdated(context);
        ApiService.getMovies(context, lastUpdated, data -> applyMovieUpdates(context, data));

        // LastSync is stamped here, not inside the data callback, so the delay starts from the
        // request even if no data arrives.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("LastSync", Calendar.getInstance()
                .getTimeInMillis());
        editor.apply();
    }
}

/*
 * Static helpers shared across the app: network checks and a blocking HTTP POST reader, storage
 * size and file-tree utilities, and DownloadManager enqueue and status queries. It also holds
 * dialogs and messages that switch to toasts on TV, and a shared WebView that runs a script on a
 * page and reports back through a JavaScript bridge. checkForUpdate ties several of these
 * together. An AsyncTask sends the app's version code to the API, and a non-empty reply is treated
 * as a download URL. Once the user confirms, that URL is enqueued with DownloadData and handed to
 * DownloadService by id with the APP_DOWNLOAD type, so the finished package can be opened for
 * install. Keys and type codes declared here are shared with DownloadService through intents and
 * preferences.
 */
package fenririo.adrama.util;

import fenririo.adrama.R;
import fenririo.adrama.service.RemoteConfig;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import androidx.appcompat.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;

public class Utils {
    /**
     * Screen fractions used by overScan: 95% width and height with 2.5% margins on each side, so
     * the size plus two margins equals the full screen in each direction.
     */
    public interface MediaDimensions {
        public static final double MEDIA_WIDTH = 0.95;
        public static final double MEDIA_HEIGHT = 0.95;
        public static final double MEDIA_TOP_MARGIN = 0.025;
        public static final double MEDIA_RIGHT_MARGIN = 0.025;
        public static final double MEDIA_BOTTOM_MARGIN = 0.025;
        public static final double MEDIA_LEFT_MARGIN = 0.025;
    }

    /**
     * Key strings for intents and preferences; DOWNLOADING_ID also serves as the intent extra
     * carrying a DownloadManager id to DownloadService.
     */
    public static String CURRENT_CATEGORY = "currentCategory";
    public static String ENGLISH_SUB = "englishSub";
    public static String LANGUAGE = "language";
    public static String SYSTEM_LANGUAGE = "system_language";
    public static String HIGH_QUALITY = "highQuality";
    public static String CHECK_UPDATE = "checkUpdate";
    public static String CLEAR_HISTORY = "clearHistory";
    public static String SORT_EP_DESC = "sortEpDesc";
    public static String ADS_AFTER_EPS = "ads_after_eps";
    public static String APP_FILE_NAME = "aDrama.apk";
    public static String DOWNLOADING_ID = "downloadingId";
    public static String DOWNLOADING_MOVIE = "downloadingMovie";
    public static String DOWNLOADING_EPISODE = "downloadingEpisode";
    public static String DOWNLOAD_TYPE = "downloadType";

    /**
     * Download type codes read by DownloadService; 0, its default when the extra is absent,
     * matches neither.
     */
    public static int APP_DOWNLOAD = 1;
    public static int MOVIE_DOWNLOAD = 2;

    /**
     * Sentinel for removeNotification meaning there is nothing to cancel.
     */
    public static final int NO_NOTIFICATION = -1;

    /**
     * 524288000 bytes is 500 * 1024 * 1024, that is 500 MB.
     */
    public static int MINIMUM_SIZE_TO_DOWNLOAD = 524288000;

    /**
     * Lets code here write Utils.Callback; it adds nothing to the model Callback it extends.
     */
    public interface Callback<T> extends fenririo.adrama.model.Callback<T> {
    }

    private Utils() {
    }

    /*
     * Check to see if the internet connection is available.
     * Params: context of the activity.
     * <p/>
     * Return: boolean (true if available, false otherwise).
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so both null and
        // not-connected give false.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Opens the URL with a POST and no request body, reads the whole response as UTF-8 and returns
     * it with line breaks removed, since readLine drops them and lines are appended directly. A
     * non-positive timeOut keeps the default connect timeout. Errors, including HTTP error
     * statuses that make getInputStream throw, propagate as IOException after the connection is
     * closed.
     */
    public static String callUrl(String apiUrl, int timeOut) throws IOException {
        String data = "";

        HttpURLConnection urlConnection = (HttpURLConnection) (new URL(apiUrl).openConnection());
        urlConnection.setRequestMethod("POST");
        if (timeOut > 0) {
            urlConnection.setConnectTimeout(timeOut);
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "utf-8"));

            StringBuilder buffer = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            data += buffer.toString();
        } finally {
            // disconnect runs even when reading fails; a failure closing the reader is only
            // logged, so it cannot replace the result or the original exception.
            urlConnection.disconnect();

            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    Log.e("Utils", "JSON feed closed", e);
                }
            }
        }

        return data;
    }

    public static int convertDpToPixel(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Scales by screen density and rounds, e.g. 10 dp at density 2.75 is 27.5, rounded to 28
        // px.
        return Math.round(dp * density);
    }

    public static boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Free bytes are available blocks times block size, e.g. 1000 blocks of 4096 bytes give
     * 4096000. The result is 0 when external storage is not mounted. Both factors are long, so the
     * product is computed in long.
     */
    public static long getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            return 0;
        }
    }

    /**
     * Same calculation as above but with the total block count instead of the available one.
     */
    public static long getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            return 0;
        }
    }

    /**
     * Picks the unit from the whole part of log base 1024 of the size and formats the size divided
     * by that power with at most one decimal. Example: for 1536, log1024 is about 1.06, so the
     * unit is KB and 1536/1024 = 1.5 gives "1.5 KB". Zero or negative sizes return "0" before
     * log10 is reached.
     */
    public static String formatSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Deletes children depth-first because File.delete fails on a non-empty directory. It stops
     * and returns false at the first entry that cannot be deleted, leaving the remaining ones in
     * place.
     */
    public static boolean deleteFile(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                if (!deleteFile(child))
                    return false;
            }
        }
        return file.delete();
    }

    /**
     * Pads single-digit numbers with one zero, e.g. 7 gives "07" while 12 gives "12".
     */
    public static String convertEpisodeToString(int episode) {
        if (episode < 10) {
            return "0" + episode;
        }

        return "" + episode;
    }

    private static boolean fileExists(File file) {
        return file.exists();
    }

    /**
     * Builds a DownloadManager request that saves into the app's external files directory under
     * downloadPath and fileName, hidden from the downloads UI. It deletes any existing file at
     * that spot first and returns the id that enqueue assigns. DownloadService and
     * checkDownloadingData match against that id.
     */
    public static long DownloadData(DownloadManager downloadManager, Context context, Uri uri, String title, String downloadPath, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(title)
                .setDescription(context.getString(R.string.please_wait))
                .setVisibleInDownloadsUi(false);

        request.setDestinationInExternalFilesDir(context, downloadPath, fileName);

        // Removing an old copy first means the path DownloadService later opens holds the new
        // download rather than a stale file.
        File file = new File(context.getExternalFilesDir(downloadPath), fileName);
        if (fileExists(file)) {
            deleteFile(file);
        }

        return downloadManager.enqueue(request);
    }

    /**
     * Returns the media duration metadata, in milliseconds, for a local path or remote URL; the
     * headers-map form of setDataSource is used from ICE_CREAM_SANDWICH on. If the metadata is
     * absent, parsing the null value throws NumberFormatException.
     */
    public static long getDuration(String url) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            metaRetriever.setDataSource(url, new HashMap<String, String>());
        } else {
            metaRetriever.setDataSource(url);
        }
        return Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
    }

    /*
     * Display dialog to confirm an action.
     * context: context to display the dialog.
     * title: Title of the dialog
     * msg: message to be displayed to the user.
     * callback: function to call when the user answer yes.
     */
    public static void displayConfirmDialog(final Context context,
                                            String title, String msg, final Callback<Integer> callback) {
        final Dialog dialog = new Dialog(context);
        // The layout supplies its own title view, so the window title is turned off;
        // requestWindowFeature must come before setContentView or it throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        txtTitle.setText(title);
        FrameLayout layoutBody = dialog.findViewById(R.id.layout_body);
        TextView txtBody = new TextView(context);
        txtBody.setText(msg);
        layoutBody.addView(txtBody);
        Button btnOk = dialog.findViewById(R.id.btnOk);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        //dismiss the dialog when the cancel button is pressed
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //call the callback when the ok button is pressed
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The callback gets null because it only signals confirmation; the cancel button
                // dismisses without calling it.
                callback.run(null);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /*
     * This will run a javascript code on the given url
     * url: the web page to fetch.
     * script: the javascript code to run.
     * callback: the function to call when the method is complete
     */
    private static WebView webView;

    /**
     * Loads url in one static WebView shared by all calls and runs script in it when the page
     * finishes loading. The script reports a value by calling JsBridge.runJs, which forwards it to
     * callback. The work is posted to the UI thread because the WebView must be created and used
     * there. It is built with the application context so it does not hold the activity. Each call
     * re-adds the bridge and replaces the WebViewClient, so the latest callback and script take
     * effect.
     */
    public static void runScript(final Activity activity, final String url, final String script,
                                 final Callback<String> callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView == null) {
                    webView = new WebView(activity.getApplicationContext());
                }
                webView.getSettings().setJavaScriptEnabled(true);
                webView.addJavascriptInterface(new JsBridgeInterface(callback), "JsBridge");
                webView.setWebViewClient(new WebViewClient() {
                    public void onPageFinished(WebView view, String url) {
                        // The script is injected only after loading completes, so it sees the
                        // loaded page; the url parameter here shadows the outer one.
                        webView.loadUrl("javascript:" + script);
                    }
                });
                webView.loadUrl(url);
            }
        });
    }

    /*
     * Exposed to the page's javascript as "JsBridge"; passes the value given to runJs on to the callback.
     */
    public static class JsBridgeInterface {
        private Callback callback;

        JsBridgeInterface(Callback callback) {
            this.callback = callback;
        }

        /**
         * The annotation is what exposes this method to page JavaScript from API 17 on. Calls
         * arrive on a WebView background thread, not the UI thread, so callbacks must post any UI
         * work themselves.
         */
        @JavascriptInterface
        public void runJs(String row) {
            callback.run(row);
        }
    }

    /**
     * Looks up a resource id by name and type in this app's package, e.g. key "ok" with type
     * "string"; getIdentifier returns 0 when no such resource exists.
     */
    public static int getResourceIdByKey(Context context, String key, String type) {
        String packageName = context.getPackageName();
        return context.getResources().getIdentifier(key, type, packageName);
    }

    /**
     * Reads an asset file as UTF-8 with line breaks dropped, since lines are joined directly. Any
     * failure, including a missing asset, yields null instead of throwing.
     */
    public static String readFile(Activity activity, String filename) {
        String returnString = null;

        try {
            StringBuilder buf = new StringBuilder();
            InputStream inputStream = activity.getAssets().open(filename);
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

            String line;

            while ((line = in.readLine()) != null) {
                buf.append(line);
            }

            in.close();

            returnString = buf.toString();
        } catch (Exception e) {
            returnString = null;
        }

        return returnString;
    }

    public static void showErrorMessage(Context context, String message, String buttonText) {
        // On TV a long toast stands in for the dialog. Elsewhere the dialog cannot be cancelled,
        // so the user must press the button, whose null listener simply dismisses it.
        if (AppUtils.isAndroidTV(context)) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(buttonText, null);
            AlertDialog dialog = alertDialog.create();
            dialog.show();
        }
    }

    /*
    * Return current display size
    * */
    public static Point getDisplaySize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Sums the lengths of all files below a directory recursively; subdirectories count only
     * through their contents. file must be a directory, since the result of listFiles is iterated
     * directly.
     */
    public static long getFileSize(File file) {
        long size = 0;
        for (File f : file.listFiles()) {
            if (f.isFile())
                size += f.length();
            else
                size += getFileSize(f);
        }
        return size;
    }

    /**
     * True only while the download with this id is pending, running or paused; completed or failed
     * downloads, and unknown ids giving an empty cursor, return false. The cursor is closed on
     * both paths.
     */
    public static boolean checkDownloadingData(DownloadManager downloadManager, long downloadID) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadID);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            if (status == DownloadManager.STATUS_RUNNING ||
                    status == DownloadManager.STATUS_PENDING ||
                    status == DownloadManager.STATUS_PAUSED) {
                cursor.close();
                return true;
            }
        }

        cursor.close();
        return false;
    }

    public static void removeNotification(Context context, int id) {
        // Passing NO_NOTIFICATION skips cancelling altogether.
        if (id != NO_NOTIFICATION) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(id);
        }
    }

    /**
     * Raw AsyncTask: doInBackground casts its arguments to Integer[] for doFetch, and
     * onPostExecute casts the result to String. So execute must receive a single Integer[] holding
     * the version code, as checkForUpdate passes it; separate Integer arguments would arrive as
     * Object[] and fail the cast. onPreExecute and onPostExecute run on the UI thread, so both
     * callbacks fire there.
     */
    public static class CheckVersionApp extends AsyncTask {
        private Callback<String> resultCallback;
        private Callback<Void> startCallback;

        public CheckVersionApp(Callback<Void> startCallback, Callback<String> resultCallback) {
            this.startCallback = startCallback;
            this.resultCallback = resultCallback;
        }

        protected String doFetch(Integer... params) {
            String response = null;
            try {
                // Any failure, such as a missing parameter or network error, is swallowed and
                // returns null, which checkForUpdate's result callback treats as no update
                // available.
                final int version = params[0];
                // Example: version code 42 requests <apiUrl>GetUpdate?v=3&code=42.
                String checkingUrl = RemoteConfig.getApiUrl() + "GetUpdate?v=3&code=" + version;
                response = callUrl(checkingUrl, VideoUtil.API_TIMEOUT);
            } catch (final Exception e) {
            }

            return response;
        }

        protected void onResult(String updateUrl) {
            resultCallback.run(updateUrl);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return doFetch((Integer[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            // startCallback is optional, but resultCallback is called without a check and must be
            // set.
            if (startCallback != null) {
                startCallback.run(null);
            }
        }
    }

    /**
     * showProgress controls all UI except the update prompt: the progress dialog during the check
     * and the "latest version" or "no internet" messages. Without a network no request is made.
     */
    public static void checkForUpdate(final Context context, final boolean showProgress) {
        final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.loading_message));
        dialog.setCancelable(false);
        dialog.setInverseBackgroundForced(false);

        final Callback<String> updateCallback = new Callback<String>() {
            @Override
            public void run(final String url) {
                displayConfirmDialog(context, context.getString(R.string.title_update_app),
                        context.getString(R.string.message_update_app), new Callback<Integer>() {
                            @Override
                            public void run(final Integer type) {
                                // On confirmation the download is enqueued, the service component
                                // is enabled, and DownloadService is started with the id and
                                // APP_DOWNLOAD so its receiver can match the completion broadcast.
                                Uri uri = Uri.parse(url);

                                Long reference = DownloadData(downloadManager, context, uri,
                                        context.getString(R.string.updating_app),
                                        Environment.DIRECTORY_DOWNLOADS, Utils.APP_FILE_NAME);

                                ComponentName receiver = new ComponentName(context, DownloadService.class);
                                PackageManager pm = context.getPackageManager();
                                // Marks the service component enabled so startService can reach
                                // it; DONT_KILL_APP keeps the running app alive during the state
                                // change.
                                pm.setComponentEnabledSetting(receiver,
                                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                        PackageManager.DONT_KILL_APP);

                                Intent service = new Intent(context, DownloadService.class);
                                service.putExtra(Utils.DOWNLOADING_ID, reference);
                                service.putExtra(Utils.DOWNLOAD_TYPE, Utils.APP_DOWNLOAD);
                                context.startService(service);
                            }
                        });
            }
        };

        Callback<Void> startCallback = new Callback<Void>() {
            @Override
            public void run(Void param) {
                if (showProgress) {
                    dialog.setMessage(context.getString(R.string.checking_app));
                    dialog.show();
                }
            }
        };

        Callback<String> resultCallback = new Callback<String>() {
            @Override
            public void run(String updateUrl) {
                if (showProgress) {
                    dialog.dismiss();
                }
                // A null reply (failed request) and an empty reply both mean no update.
                if (updateUrl != null && !updateUrl.equals("")) {
                    updateCallback.run(updateUrl);
                } else {
                    if (showProgress) {
                        Utils.showErrorMessage(context, context.getString(R.string.message_lastest_version),
                                context.getString(R.string.ok));
                    }
                }
            }
        };

        if (Utils.isNetworkAvailable(context)) {
            try {
                // The installed versionCode is sent so the server can compare it against the
                // latest release.
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                CheckVersionApp checkVersionApp = new Utils.CheckVersionApp(startCallback, resultCallback);
                checkVersionApp.execute(new Integer[]{info.versionCode});
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else if (showProgress) {
            Utils.showErrorMessage(context, context.getString(R.string.message_not_internet), context.getString(R.string.dismiss_error));
        }
    }

    /**
     * Shrinks the video view to 95% of the screen in each direction and sets 2.5% margins on each
     * side. Example: on 1920x1080 the view is 1824x1026, with 48 px left and right margins and 27
     * px top and bottom margins.
     */
    public void overScan(Activity activity, VideoView video) {
        DisplayMetrics metrics = new DisplayMetrics();

        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = (int) (metrics.widthPixels * MediaDimensions.MEDIA_WIDTH);
        int height = (int) (metrics.heightPixels * MediaDimensions.MEDIA_HEIGHT);
        int left = (int) (metrics.widthPixels * MediaDimensions.MEDIA_LEFT_MARGIN);
        int top = (int) (metrics.heightPixels * MediaDimensions.MEDIA_TOP_MARGIN);
        int right = (int) (metrics.widthPixels * MediaDimensions.MEDIA_RIGHT_MARGIN);
        int bottom = (int) (metrics.heightPixels * MediaDimensions.MEDIA_BOTTOM_MARGIN);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.setMargins(left, top, right, bottom);

        video.setLayoutParams(params);
    }
}

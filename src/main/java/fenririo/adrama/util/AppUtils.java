/*
 * Helper routines for the app's screens and services. They check the device and the external
 * player app, show link-enabled confirm dialogs, open store, browser and feedback screens, query
 * storage and network state, order categories, and do small file and audio tasks.
 * checkExtPlayerAndRequest relies on getExtPlayerStatus and falls back to displayConfirmDialog,
 * whose button lambdas route through the private on...Click helpers. isTvDevices combines the
 * system UI mode with the user's TV_MODE preference, and dialog styling, install links and restart
 * intents depend on it. All methods are static and keep no state of their own.
 */
package fenririo.adrama.util;

import fenririo.adrama.R;
import fenririo.adrama.mobile.ui.FeedbackActivity;
import fenririo.adrama.model.Callback;
import fenririo.adrama.service.RemoteConfig;
import fenririo.adrama.ui.LeanbackActivity;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.audiofx.LoudnessEnhancer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    private AppUtils() {}

    /**
     * Returns true only when getExtPlayerStatus reports a version in range. In every other case it
     * shows a cancelable info dialog and returns false. That dialog has only an OK button
     * (negative id -1), and OK opens the install or update link through requestInstallApp.
     */
    public static boolean checkExtPlayerAndRequest(Context context, JSONObject extPlayer) {
        int status = getExtPlayerStatus(context, extPlayer);
        if (status == Const.EXT_PLAYER_INSTALLED) return true;
        String url; //app url for install or update
        String msgKey; //message key base on language
        if (status == Const.EXT_PLAYER_REQUIRE_UPDATE) {
            // The message key is picked by locale and by status. For example, a Chinese locale
            // with an out-of-range version reads "update_cn" and the "update_link" URL.
            msgKey = LocaleHelper.isChinese(context) ? "update_cn" : "update_en";
            url = extPlayer.optString("update_link");
        } else {
            msgKey = LocaleHelper.isChinese(context) ? "msg_cn" : "msg_en";
            // A missing JSON key yields an empty string from optString, so the dialog may show no
            // text or open an empty URI.
            url = extPlayer.optString(AppUtils.isTvDevices(context) ? "install_link_tv" : "install_link");
        }
        String msg = extPlayer.optString(msgKey);
        displayConfirmDialog(context, context.getString(R.string.info), msg, true, R.string.ok, -1, (dialog) -> onUpdateConfirmed(context, url, dialog), null);
        return false;
    }

    /**
     * Returns whether Play services report SUCCESS. The system error dialog is shown only when
     * showDialog is set and the error can be resolved by the user. The returned value is not
     * changed by that dialog.
     */
    public static boolean checkGoogleService(Activity activity, boolean showDialog) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int status = availability.isGooglePlayServicesAvailable(activity);
        boolean available = status == ConnectionResult.SUCCESS;
        if (!available && showDialog) {
            if (availability.isUserResolvableError(status)) {
                availability.showErrorDialogFragment(activity, status, 0);
            }
        }
        return available;
    }

    /**
     * A malformed input string leaves the list empty instead of throwing. The parse error is only
     * printed.
     */
    public static List<String> convertJSONArrayStrToListStr(String str) {
        List<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(str);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Passing -1 for a button id leaves that button's text null. When the dialog is not
     * cancelable, the positive listener is attached after show() and replaces the default handler,
     * so the dialog stays open on click. In that case confirmCallback receives the dialog and must
     * dismiss it itself. In the cancelable branch, both callbacks are called with null.
     */
    public static void displayConfirmDialog(Context context, String title, String msg, boolean isCancelable, int positiveBtnResId, int negativeBtnResId, Callback<AlertDialog> confirmCallback, Callback<Void> cancelCallback) {
        // Only a LeanbackActivity context counts as TV here, not the isTvDevices preference check
        // used elsewhere.
        boolean tvDevices = context instanceof LeanbackActivity;
        String positiveBtnText = positiveBtnResId != -1 ? context.getString(positiveBtnResId) : null;
        String negativeBtnText = negativeBtnResId != -1 ? context.getString(negativeBtnResId) : null;
        final SpannableString linkedMsg = new SpannableString(msg);
        // Turns plain web URLs in the message into clickable spans. These become tappable only
        // after the movement method is set below.
        Linkify.addLinks(linkedMsg, Linkify.WEB_URLS);
        AlertDialog.Builder builder = tvDevices ? new AlertDialog.Builder(context, R.style.Theme_AppCompat_Dialog_Alert) : new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(linkedMsg)
                .setCancelable(isCancelable);
        if (isCancelable) {
            builder.setPositiveButton(positiveBtnText, (dialog, which) -> onPositiveClick(confirmCallback, dialog, which))
                    .setNegativeButton(negativeBtnText, (dialog, which) -> onNegativeClick(cancelCallback, dialog, which));
        } else {
            builder.setPositiveButton(positiveBtnText, null);
        }
        AlertDialog dialog = builder.show();
        // The message view exists only after show() has built the dialog, so the lookup has to
        // follow it.
        TextView textView = dialog.findViewById(android.R.id.message);
        Objects.requireNonNull(textView).setMovementMethod(LinkMovementMethod.getInstance());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, tvDevices ? R.color.text_light : R.color.primary_text));
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setTextColor(ContextCompat.getColor(context, R.color.primary_light));
        // With no confirmCallback, a non-cancelable dialog keeps the builder's null listener, so
        // the button simply dismisses it.
        if (!isCancelable && confirmCallback != null) {
            button.setOnClickListener((v) -> onConfirmButtonClick(confirmCallback, dialog, v));
        }
    }

    public static void displayConfirmDialog(Context context, String title, String msg, boolean isCancelable, Callback<AlertDialog> confirmCallback) {
        displayConfirmDialog(context, title, msg, isCancelable, confirmCallback, null);
    }

    public static void displayConfirmDialog(Context context, String title, String msg, boolean isCancelable, Callback<AlertDialog> confirmCallback, Callback<Void> cancelCallback) {
        displayConfirmDialog(context, title, msg, isCancelable, R.string.ok, R.string.cancel, confirmCallback, cancelCallback);
    }

    /**
     * Shows a single-button, non-cancelable notice with no title and no callbacks.
     */
    public static void displayMessageDialog(Context context, String msg, int positiveBtnResId) {
        displayConfirmDialog(context, null, msg, false, positiveBtnResId, -1, null, null);
    }

    /**
     * TV devices get a long toast instead of a dialog. Elsewhere the positive button opens the FAQ
     * page and the negative button opens the feedback screen.
     */
    public static void displaySupportDialog(Context context, String supportEmail) {
        String supportMsg = context.getString(R.string.support_message, supportEmail);
        if (isTvDevices(context)) {
            Toast.makeText(context, supportMsg, Toast.LENGTH_LONG).show();
        } else {
            displayConfirmDialog(context, "Oops", supportMsg, true, R.string.faq, R.string.contact_us, (dialog) -> openFaq(context, dialog), (v) -> openFeedback(context, v));
        }
    }

    /**
     * Builds an explicit intent to the external app's component named by "appId" and "cast_class".
     * The intent does not check that the component exists.
     */
    public static Intent externalCastIntent(JSONObject extPlayer) {
        String appId = extPlayer.optString("appId");
        String castClass = extPlayer.optString("cast_class");
        Intent castIntent = new Intent();
        castIntent.setClassName(appId, castClass);
        return castIntent;
    }

    public static Intent externalInfoIntent(JSONObject extPlayer) {
        String appId = extPlayer.optString("appId");
        String infoClass = extPlayer.optString("info_class");
        Intent infoIntent = new Intent();
        infoIntent.setClassName(appId, infoClass);
        return infoIntent;
    }

    /**
     * Only the MEDIA_MOUNTED state counts as available. Read-only mounts and every other state
     * return false.
     */
    public static boolean externalMemoryAvailable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static Intent externalOfflineIntent(JSONObject extPlayer) {
        String appId = extPlayer.optString("appId");
        String offlineClass = extPlayer.optString("offline_class");
        Intent offlineIntent = new Intent();
        offlineIntent.setClassName(appId, offlineClass);
        return offlineIntent;
    }

    /**
     * Picks the "class_tv" component on TV and the "class" component otherwise.
     */
    public static Intent externalPlayIntent(JSONObject extPlayer, boolean tvDevices) {
        String appId = extPlayer.optString("appId");
        String playClass = extPlayer.optString(tvDevices ? "class_tv" : "class");
        Intent intent = new Intent();
        intent.setClassName(appId, playClass);
        return intent;
    }

    /**
     * Chooses the largest unit not above the value using a base-1024 logarithm. For example, 1536
     * gives log(1536)/log(1024) ≈ 1.06, which truncates to 1, and then 1536/1024 = 1.5 is shown as
     * "1.5 KB". Zero or negative sizes return "0" without a unit.
     */
    public static String formatSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Returns one of the three EXT_PLAYER_* codes. The player is NONE when its non-TV play
     * activity cannot be resolved or the package is not found.
     */
    private static int getExtPlayerStatus(Context context, JSONObject extPlayer) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = externalPlayIntent(extPlayer, false);
        if (packageManager.resolveActivity(intent, 0) == null) return Const.EXT_PLAYER_NONE;
        String packageName = extPlayer.optString("appId");
        int lowestVersion = extPlayer.optInt("version_code");
        int highestVersion = extPlayer.optInt("version_code_max");
        try {
            PackageInfo pInfo = packageManager.getPackageInfo(packageName, 0);
            long versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? pInfo.getLongVersionCode() : pInfo.versionCode;
            // The minimum version is inclusive. A maximum of 0 or less means no upper bound. For
            // example, min 10 and max 0 with version 12 installed gives INSTALLED, while version 8
            // gives REQUIRE_UPDATE.
            if (versionCode >= lowestVersion && (highestVersion <= 0 || versionCode <= highestVersion)) {
                return Const.EXT_PLAYER_INSTALLED;
            } else {
                return Const.EXT_PLAYER_REQUIRE_UPDATE;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return Const.EXT_PLAYER_NONE;
        }
    }

    /**
     * Returns free bytes as available blocks times block size on primary external storage, or 0
     * when it is not mounted.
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
     * Returns total bytes as block count times block size, or 0 when storage is not mounted.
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

    private static void onUpdateConfirmed(Context context, String url, AlertDialog dialog) {
        requestInstallApp(context, url);
    }

    private static void onPositiveClick(Callback callback, DialogInterface dialog, int which) {
        if (callback != null) callback.run(null);
    }

    /**
     * Counts as a box only if the UI mode is not television and the device reports both USB host
     * and Ethernet features.
     */
    public static boolean isAndroidBox(Context context) {
        return !AppUtils.isAndroidTV(context) && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST) && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_ETHERNET);
    }

    public static boolean isAndroidTV(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean isExtPlayerInstalled(Context context, JSONObject extPlayer) {
        return getExtPlayerStatus(context, extPlayer) == Const.EXT_PLAYER_INSTALLED;
    }

    /**
     * Checks whether any activity resolves for the store package. Any exception during the lookup
     * is treated as not installed.
     */
    public static boolean isGooglePlayInstalled(Context context) {
        boolean installed;
        try {
            Intent intent = new Intent();
            intent.setPackage("com.android.vending");
            PackageManager packageManager = context.getPackageManager();
            installed = packageManager.resolveActivity(intent, 0) != null;
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Reads the active network only. A missing network or one that is not connected returns false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * True for a real television UI mode or when the user has turned on the TV_MODE preference.
     */
    public static boolean isTvDevices(Context context) {
        return AppUtils.isAndroidTV(context) || AppUtils.isTvMode(context);
    }

    public static boolean isTvMode(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(Const.TV_MODE, false);
    }

    private static void onNegativeClick(Callback callback, DialogInterface dialog, int which) {
        if (callback != null) callback.run(null);
    }

    private static void onConfirmButtonClick(Callback<AlertDialog> callback, AlertDialog dialog, View v) {
        callback.run(dialog);
    }

    /**
     * Opens the remote website link with "/faq" appended when a browser can handle it. Otherwise
     * it shows a short toast.
     */
    private static void openFaq(Context context, AlertDialog dialog) {
        Uri uri = Uri.parse(RemoteConfig.getWebsiteLink() + "/faq");
        Intent faqIntent = new Intent(Intent.ACTION_VIEW, uri);
        if (faqIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(faqIntent);
        } else {
            Toast.makeText(context, context.getString(R.string.no_browser_message), Toast.LENGTH_SHORT).show();
        }
    }

    private static void openFeedback(Context context, Void unused) {
        Intent feedbackIntent = new Intent(context, FeedbackActivity.class);
        context.startActivity(feedbackIntent);
    }

    /**
     * Reads categories from the cursor's current row until it moves past the last row, so the
     * caller must position the cursor first. Entries from the remote order come first, but only
     * those present in the cursor. The rest follow in cursor order, skipping ones already added.
     * For example, order [Drama, Comedy] with cursor rows [Comedy, Variety, Drama] gives [Drama,
     * Comedy, Variety].
     */
    public static List<String> orderedCategoryList(Cursor cursor) {
        List<String> order = RemoteConfig.getCategoryOrder();
        List<String> categories = new ArrayList<>();
        int catIndex = cursor.getColumnIndex("category");
        while (!cursor.isAfterLast()) {
            String cat = cursor.getString(catIndex);
            categories.add(cat);
            cursor.moveToNext();
        }
        List<String> result = new ArrayList<>();
        for (String catVal : order) {
            String cat = catVal.trim();
            if (categories.contains(cat)) {
                result.add(cat);
            }
        }
        for (String catVal : categories) {
            String cat = catVal.trim();
            if (!result.contains(cat)) {
                result.add(cat);
            }
        }
        return result;
    }

    /**
     * The NO_NOTIFICATION sentinel (-1) means nothing was posted, so the method returns without
     * calling the manager.
     */
    public static void removeNotification(Context context, int notificationId) {
        if (notificationId == Const.NO_NOTIFICATION) return;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    /**
     * Returns false when the file does not exist as well as when deletion fails.
     */
    public static boolean removeFile(String path) {
        File file = new File(path);
        boolean result = false;
        if (file.exists()) {
            result = file.delete();
        }
        return result;
    }

    /**
     * First tries the store app for the URL. If it fails to start, the exception is caught and the
     * same URI is opened with any handler for VIEW.
     */
    public static void requestInstallApp(Context context, String url) {
        Uri uri = Uri.parse(url);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.setPackage("com.android.vending");
            context.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            context.startActivity(intent);
        }
    }

    /**
     * Only the write-storage grant decides the result, whatever permissions are passed. When that
     * grant is missing, it requests the given permissions and returns false, and the outcome
     * arrives later in the activity's permission callback.
     */
    public static boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        int writePermissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            } else {
                activity.requestPermissions(permissions, requestCode);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Uses the Leanback launch intent on TV devices and the normal launch intent otherwise.
     * requireNonNull throws if the package declares no matching launcher entry.
     */
    public static void restartApp(Context context) {
        Intent intent = isTvDevices(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                context.getPackageManager().getLeanbackLaunchIntentForPackage(context.getPackageName()) :
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Objects.requireNonNull(intent);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Creates missing parent directories and the file, then overwrites its whole content with
     * data.
     */
    static void writeTextFile(String fileName, String data) throws IOException {
        File file = new File(fileName);
        if (!file.exists()) {
            if(!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
        }
        try (FileWriter fileWriter = new FileWriter(file)) {
            fileWriter.write(data);
            fileWriter.flush();
        }
    }

    /**
     * Returns null when the file does not exist. Lines are appended without separators, so line
     * breaks are dropped from the result.
     */
    public static String readTextFile(String fileName) throws IOException {
        File file = new File(fileName);
        if (file.exists()) {
            FileReader inFile = new FileReader(file);
            try (BufferedReader bufferedReader = new BufferedReader(inFile)) {
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString();
            }
        } else {
            return null;
        }
    }

    /**
     * Returns an enabled enhancer bound to the audio session, or null before KitKat or when
     * construction fails. The target gain is in millibels, so 2000 gives about a 20 dB boost. The
     * caller holds the effect and is responsible for releasing it.
     */
    public static LoudnessEnhancer setupLoudnessEnhancer(int sessionId) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return null;
        try{
            LoudnessEnhancer loudnessEnhancer = new LoudnessEnhancer(sessionId);
            loudnessEnhancer.setEnabled(true);
            loudnessEnhancer.setTargetGain(2000);
            return loudnessEnhancer;
        }catch (Exception e){
            return null;
        }
    }
}

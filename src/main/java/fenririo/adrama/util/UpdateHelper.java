/*
 * Checks the server for a newer app build and guides the user to it. checkUpdate tests
 * connectivity and then asks ApiService for update data. showUpdateResult turns a null response
 * into an "up to date" notice and any other response into a confirm dialog. That dialog's action
 * passes the response's type, url and size to openUpdateLink, which either opens a store or
 * browser page or downloads the APK into the app's external downloads folder under a fixed name.
 * The download shows a cancellable progress dialog that temporarily hides the confirm dialog, and
 * a finished download is handed to the system package installer.
 */
package fenririo.adrama.util;

import fenririo.adrama.R;
import fenririo.adrama.service.ApiService;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;

import org.json.JSONObject;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;

import com.androidnetworking.error.ANError;

import com.androidnetworking.interfaces.DownloadListener;

public class UpdateHelper {

    /**
     * When byUser is false the check runs silently. The no-network message and the "checking"
     * spinner are shown only for a manual check.
     */
    public static void checkUpdate(Context context, boolean byUser) {
        if (!AppUtils.isNetworkAvailable(context)) {
            if (byUser)
                showMessage(context, context.getString(R.string.message_not_internet), R.string.dismiss_error);
            return;
        }

        // The dialog is created even for a silent check, so showUpdateResult can always test
        // isShowing and dismiss it without a null check.
        ProgressDialog dialog = createProgressDialog(context, R.string.checking_app);

        if (byUser) {
            dialog.show();
            styleProgressDialog(context, dialog);
        }

        // The same dialog is passed into the response callback so the spinner is closed before any
        // result is shown.
        ApiService.checkUpdate(context, byUser, response ->
                showUpdateResult(dialog, byUser, context, response)
        );
    }

    static void installApk(Context context) {
        launchApkInstaller(context);
    }

    private static ProgressDialog createProgressDialog(Context context, int messageRes) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(messageRes));
        dialog.setInverseBackgroundForced(false);
        // Back presses cannot close these dialogs. The download dialog therefore ends only through
        // its Cancel button or the download listener.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Works depth-first: a directory's children are removed before the directory itself. It stops
     * and returns false at the first child that cannot be deleted.
     */
    private static boolean deleteRecursively(File file) {
        if (file.isDirectory())
            for (File child : file.listFiles())
                if (!deleteRecursively(child))
                    return false;
        return file.delete();
    }

    private static void downloadApk(Context context, Uri apkUri, long fileSize, String destinationDir, AlertDialog parentDialog) {
        // The name must match the file name passed to AndroidNetworking.download below. A leftover
        // file from an earlier run is removed so the download starts fresh.
        File apkFile = new File(destinationDir, "aDrama.apk");
        if (apkFile.exists())
            deleteRecursively(apkFile);

        ProgressDialog dialog = createProgressDialog(context, R.string.please_wait);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // A null format hides the "current/max" counter, so only the percentage bar remains.
        dialog.setProgressNumberFormat(null);
        dialog.setProgress(0);
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), UpdateHelper::cancelDownload);

        // Whenever the progress dialog closes (finished, failed or cancelled), the confirm dialog
        // hidden below is shown again.
        dialog.setOnDismissListener(d ->
                showParentOnDismiss(parentDialog, d)
        );

        // The tag must stay equal to the one in cancelDownload, which force-cancels the request by
        // tag.
        AndroidNetworking.download(apkUri.toString(), destinationDir, "aDrama.apk")
                .setPriority(Priority.IMMEDIATE).setTag("DOWNLOAD_NEW_APK").build()
                .setDownloadProgressListener((currentBytes, totalBytes) ->
                        updateDownloadProgress(fileSize, dialog, currentBytes, totalBytes)
                )
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        dialog.dismiss();
                        UpdateHelper.installApk(context);
                    }

                    @Override
                    public void onError(ANError error) {
                        dialog.dismiss();
                        Toast.makeText(context, context.getString(R.string.message_download_error), Toast.LENGTH_SHORT).show();
                    }
                });

        // The parent is hidden rather than dismissed, so showParentOnDismiss can bring it back
        // later.
        if (parentDialog != null)
            parentDialog.hide();
        dialog.show();
        // Styling runs after show() because the dialog's button and progress views exist only once
        // it has been shown.
        styleProgressDialog(context, dialog);
    }

    private static void openUpdateLink(Context context, int updateType, String url, long fileSize, AlertDialog parentDialog) {
        Intent intent;
        // Type 1 treats url as a package id for a store listing, and type 2 opens url directly.
        // Any other value, including the 0 that optInt gives for a missing type, downloads the
        // APK.
        switch (updateType) {
            default:
                downloadApk(context, Uri.parse(url), fileSize, context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath(), parentDialog);
                return;
            case 1:
                try {
                    // The market: scheme is tried first. If no app handles it, the https store
                    // page is built instead and started after the switch.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url));
                    context.startActivity(intent);
                    return;
                } catch (android.content.ActivityNotFoundException exception) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + url));
                }
                break;
            case 2:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                break;
        }
        context.startActivity(intent);
    }

    private static void launchApkInstaller(Context context) {
        File apkFile = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS + File.separator + "aDrama.apk");
        Uri apkUri;
        // From Android 7 a file: URI cannot be shared with another app, so a content URI from the
        // FileProvider with this authority is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            apkUri = FileProvider.getUriForFile(context, "fenririo.adrama.provider", apkFile);
        else
            apkUri = Uri.fromFile(apkFile);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK allows starting from a non-Activity context, and the read grant lets the
        // installer open the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Missing fields fall back to the opt defaults (0, empty string, 0), so a response with no
     * type leads to a direct download.
     */
    private static void handleUpdateAction(Context context, JSONObject response, AlertDialog parentDialog) {
        openUpdateLink(
                context,
                response.optInt("type"),
                response.optString("url"),
                response.optLong("bytes"),
                parentDialog
        );
    }

    private static void showUpdateResult(ProgressDialog dialog, boolean byUser, Context context, JSONObject response) {
        if (dialog.isShowing())
            dialog.dismiss();

        if (response == null) {
            if (byUser)
                showMessage(context, context.getString(R.string.message_lastest_version), R.string.ok);
            return;
        }

        // The dialog can be dismissed on a manual check or when force is false. For example,
        // byUser=false with force=true gives false, so a silent forced update cannot be dismissed.
        AppUtils.displayConfirmDialog(
                context,
                context.getString(R.string.title_update_app),
                response.optString("msg"),
                byUser || !response.optBoolean("force"),
                parentDialog -> handleUpdateAction(context, response, parentDialog)
        );
    }

    private static void cancelDownload(DialogInterface dialog, int which) {
        AndroidNetworking.forceCancel("DOWNLOAD_NEW_APK");
        // Dismissing fires the dismiss listener set in downloadApk, which shows the confirm dialog
        // again.
        dialog.dismiss();
    }

    private static void showParentOnDismiss(AlertDialog parentDialog, DialogInterface dialog) {
        if (parentDialog != null)
            parentDialog.show();
    }

    /**
     * If the download reports no total, the server-given size is used instead. If neither is
     * known, the bar is left unchanged. For example, 2,500,000 of 10,000,000 bytes gives 25.
     * Multiplying before dividing keeps the integer percentage from collapsing to 0.
     */
    private static void updateDownloadProgress(long fileSize, ProgressDialog dialog, long currentBytes, long totalBytes) {
        if (totalBytes <= 0 && fileSize > 0)
            totalBytes = fileSize;

        if (totalBytes > 0)
            dialog.setProgress((int) (currentBytes * 100 / totalBytes));
    }

    private static void showMessage(Context context, String message, int closeRes) {
        // TV devices get a long toast instead of a dialog.
        if (AppUtils.isTvDevices(context))
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        else
            AppUtils.displayMessageDialog(context, message, closeRes);
    }

    private static void styleProgressDialog(Context context, ProgressDialog dialog) {
        // Both views may be absent, so each is styled only when found.
        Button button = dialog.getButton(ProgressDialog.BUTTON_NEGATIVE);
        if (button != null)
            button.setTextColor(ContextCompat.getColor(context, R.color.text_light));

        ProgressBar progressBar = dialog.findViewById(android.R.id.progress);
        if (progressBar != null)
            progressBar.getIndeterminateDrawable()
                    .setColorFilter(ContextCompat.getColor(context, R.color.primary_light), PorterDuff.Mode.SRC_IN);
    }

}

/*
 * Waits for the system download manager to report a finished download, then acts on it according
 * to the download type given in the start intent. onStartCommand stores the download id, type and
 * video from the intent and registers the receiver built in onCreate for download-complete
 * broadcasts. The receiver ignores every id except the stored one. An app download opens the saved
 * package file with a view intent so the system can offer to install it. A movie download posts a
 * notification leading to the detail screen and clears the saved download keys from default
 * preferences. In both cases the service then stops itself, and onDestroy unregisters the
 * receiver.
 */
package fenririo.adrama.util;

import fenririo.adrama.R;
import fenririo.adrama.mobile.ui.DetailActivity;
import fenririo.adrama.model.Video;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;
import android.util.Log;

import java.io.File;

public class DownloadService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private BroadcastReceiver receiver;
    /**
     * Set from the start intent in onStartCommand and read by the receiver; downloadId picks out
     * which completion broadcast belongs to this service.
     */
    Long downloadId;
    Video video;
    int downloadType;

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("Update App Service", "Download complete received");
                long id = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
                // DownloadManager broadcasts the completion of every download, so only the one
                // whose id matches the stored id is handled; any other leaves the service running
                // and waiting.
                if (id == downloadId) {
                    if(downloadType == Utils.APP_DOWNLOAD) {
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            // The path is the external files download directory plus
                            // APP_FILE_NAME, the same destination Utils.checkForUpdate gives
                            // DownloadData.
                            Uri apkUri = FileProvider.getUriForFile(context, "fenririo.adrama.provider", context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS + File.separator + Utils.APP_FILE_NAME));
                            installIntent.setDataAndType(
                                    apkUri,
                                    ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).getMimeTypeForDownloadedFile(downloadId));
                        } else {
                            installIntent.setDataAndType(Uri.fromFile(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS + File.separator + Utils.APP_FILE_NAME)),
                                    ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).getMimeTypeForDownloadedFile(downloadId));
                            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }

                        startActivity(installIntent);
                    } else if(downloadType == Utils.MOVIE_DOWNLOAD) {
                        Intent intentNotificationDone = new Intent(context, DetailActivity.class);
                        intentNotificationDone.putExtra("video", video);
                        intentNotificationDone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // FLAG_IMMUTABLE is required for pending intents on Android 12 and later.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                                intentNotificationDone, PendingIntent.FLAG_IMMUTABLE);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, (String) null);
                        builder
                                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                                .setContentTitle(getString(R.string.download_completed, video.getTitle()))
                                .setContentIntent(pendingIntent)
                                .setContentText(getString(R.string.download_completed_message))
                                .setAutoCancel(true);

                        NotificationManager notificationManager =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                        // Clears the stored id, movie and episode keys under which the finished
                        // download was recorded.
                        PreferenceManager.getDefaultSharedPreferences(DownloadService.this.getBaseContext()).edit()
                                .remove(Utils.DOWNLOADING_ID)
                                .remove(Utils.DOWNLOADING_MOVIE)
                                .remove(Utils.DOWNLOADING_EPISODE)
                                .apply();

                        // The notification id is fixed at 0, so a later completed download
                        // replaces this notification instead of adding another.
                        notificationManager.notify(0, builder.build());
                    }

                    // Stopping leads to onDestroy, which unregisters the receiver.
                    DownloadService.this.stopSelf();
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing type defaults to 0, which matches neither APP_DOWNLOAD nor MOVIE_DOWNLOAD, so
        // the receiver would only stop the service when the download completes.
        downloadType = intent.getIntExtra(Utils.DOWNLOAD_TYPE, 0);
        downloadId = intent.getLongExtra(Utils.DOWNLOADING_ID, 0);
        video = intent.getExtras().getParcelable("Video");
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // If the service is killed, the system restarts it with the same intent, so the id and
        // type are read again and the receiver is registered anew.
        return START_REDELIVER_INTENT;
    }
}

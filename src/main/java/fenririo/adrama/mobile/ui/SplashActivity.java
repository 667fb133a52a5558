/*
 * Shows a progress bar while the app initializes, then opens the main screen. When
 * AppUtils.isAndroidBox is true and no tvMode preference exists, it instead asks whether to use TV
 * mode, stores the answer and restarts the app. Otherwise, below API 33, it first obtains the
 * storage permission, then initializes RemoteConfig, whose callback starts
 * FetchVideoService.initData. The service's progress values drive the bar, and on PROGRESS_FINISH
 * the main activity launches after 800 ms.
 */
package fenririo.adrama.mobile.ui;

import fenririo.adrama.R;
import fenririo.adrama.data.FetchVideoService;
import fenririo.adrama.service.RemoteConfig;
import fenririo.adrama.util.AppUtils;
import fenririo.adrama.util.LocaleHelper;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.androidnetworking.AndroidNetworking;

public class SplashActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Tag that onRequestPermissionsResult checks to match the storage request.
     */
    private final int requestCode = 1;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUtils.isAndroidBox(this)) {
            if (promptTvMode()) {
                // Returning before setContentView leaves progressBar unset and starts no
                // initialization while the dialog is open.
                return;
            }
        }
        setContentView(R.layout._mobile_activity_splash);

        progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.text_light), PorterDuff.Mode.SRC_IN);
        progressBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        // Start remote configuration service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            initRemoteConfig();
        } else {
            String[] permissionRequests = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

            // If the request is still pending, initialization waits for
            // onRequestPermissionsResult.
            if (AppUtils.requestPermissions(this, permissionRequests, requestCode)) {
                // Start service immediately if permission was granted already
                initRemoteConfig();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Denial, an empty result or a different request code finishes the activity, so the app
        // does not continue without the permission.
        boolean permissionAccepted = requestCode == this.requestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (permissionAccepted) {
            initRemoteConfig();
        } else {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels network requests tagged with the service action so they do not outlive the
        // splash screen.
        AndroidNetworking.cancel(FetchVideoService.ACTION);
    }

    private void initRemoteConfig() {
        // 5 marks the first step; handleInitProgress ignores service values of 5 or below.
        progressBar.setProgress(5);
        RemoteConfig.init(this, this::startDataFetch);
    }

    private boolean promptTvMode() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (!preferences.contains("tvMode")) {
            final SharedPreferences.Editor editor = preferences.edit();
            AppUtils.displayConfirmDialog(this, getString(R.string.detect_tv_box),
                    getString(R.string.detect_tv_box_description), true, dialog -> onTvModeConfirmed(editor, dialog), v -> onTvModeDeclined(editor, v));
            return true;
        }
        return false;
    }

    private void handleInitProgress(Integer value) {
        if (value == FetchVideoService.PROGRESS_ERROR) {
            // An error only shows a toast; the splash stays open and nothing is retried here.
            Toast.makeText(this,
                    getString(R.string.message_initialize_error),
                    Toast.LENGTH_SHORT)
                    .show();
        } else if (value == FetchVideoService.PROGRESS_FINISH) {
            progressBar.setProgress(100);

            // The full bar stays visible for 800 ms before launchMainActivity runs.
            new Handler().postDelayed(() -> launchMainActivity(), 800);
        } else if (value > 5 && value < 95) {
            // Only values strictly between 5 and 95 move the bar. Example: 50 sets it to 50, and
            // 97 is ignored until PROGRESS_FINISH sets 100.
            progressBar.setProgress(value);
        }
    }

    private void startDataFetch(Boolean result) {
        // The RemoteConfig result is not examined; the data fetch starts either way.
        FetchVideoService.initData(this, this::handleInitProgress);
    }

    private void onTvModeConfirmed(SharedPreferences.Editor editor, androidx.appcompat.app.AlertDialog dialog) {
        // Either answer stores tvMode and restarts the app, so the next launch skips the prompt
        // and follows the choice.
        editor.putBoolean("tvMode", true);
        editor.apply();
        AppUtils.restartApp(this);
    }

    private void onTvModeDeclined(SharedPreferences.Editor editor, Void v) {
        editor.putBoolean("tvMode", false);
        editor.apply();
        AppUtils.restartApp(this);
    }

    private void launchMainActivity() {
        // Launch main activity
        Intent intent;
        // TV devices on M or later get the MainActivity from fenririo.adrama.ui; everything
        // else gets the mobile one from this package.
        if (AppUtils.isTvDevices(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = new Intent(this, fenririo.adrama.ui.MainActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        // Finishing removes the splash, so back from the main screen does not return here.
        finish();
    }
}

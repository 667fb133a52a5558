/*
 * Application entry point that, on process start, forces the light theme, tries to bring the TLS
 * and security provider setup up to date, and then initialises ApiService with the application
 * context.
 */
package fenririo.adrama;

import fenririo.adrama.service.ApiService;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.security.ProviderInstaller;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public class MainApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // MODE_NIGHT_NO keeps the app in the light theme regardless of the system setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        Context context = getApplicationContext();
        try {
            SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            // Both Play services failures are only printed, so startup continues with the existing
            // provider.
            ProviderInstaller.installIfNeeded(context);
        } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
        ApiService.setup(context);
    }
}

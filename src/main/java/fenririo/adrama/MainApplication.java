package fenririo.adrama;

import fenririo.adrama.service.ApiService;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import base.BaseApplication;

import security.ProviderSetup;

import provider.ProviderNotAvailableException;
import provider.ProviderRepairableException;

public class MainApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Forces light mode for the whole app, whatever the system setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        Context context = getApplicationContext();
        try {
            SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            // If the provider install fails, the error is only logged and startup carries on.
            ProviderSetup.install(context);
        } catch (ProviderNotAvailableException | ProviderRepairableException e) {
            e.printStackTrace();
        }
        // Runs last, after the provider install has been attempted.
        ApiService.setup(context);
    }
}

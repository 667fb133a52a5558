package fenririo.adrama.util;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GoogleServiceUtil {
    /*
     * Check to see if the google play is available.
     */
    public static boolean checkGoogleService(Activity activity) {
        GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
        int status = instance.isGooglePlayServicesAvailable(activity);
        return status == ConnectionResult.SUCCESS;
    }

    /*
     * Check to see if the google play is available; shows the error when the user can resolve it.
     */
    public static boolean checkGoogleServiceWithError(Activity activity) {
        GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
        int status = instance.isGooglePlayServicesAvailable(activity);
        if (status != ConnectionResult.SUCCESS) {
            if (instance.isUserResolvableError(status)) {
                instance.showErrorDialogFragment(activity, status, 0);
            }
            return false;
        }
        return true;
    }
}

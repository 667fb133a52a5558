package fenririo.adrama.util;

import android.app.Activity;

import com.google.android.gms.common.GoogleApiAvailability;

public class GoogleServiceUtil {
    /*
     * Check to see if the google play is available.
     */
    public static boolean checkGoogleService(Activity activity) {
        GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
        int isAvailable = instance.isGooglePlayServicesAvailable(activity);
        return isAvailable == 0;
    }

    /*
     * Check to see if the google play is available; shows the error when the user can resolve it.
     */
    public static boolean checkGoogleServiceWithError(Activity activity) {
        GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
        int isAvailable = instance.isGooglePlayServicesAvailable(activity);
        if (isAvailable != 0) {
            if (instance.isUserResolvableError(isAvailable)) {
                instance.showErrorDialogFragment(activity, isAvailable, 0);
            }
            return false;
        }
        return true;
    }
}

package fenririo.adrama.util;

import android.app.Activity;

import com.google.android.gms.common.b;

public class GoogleServiceUtil {
    /*
     * Check to see if the google play is available.
     */
    public static boolean checkGoogleService(Activity activity) {
        b instance = b.a();
        int isAvailable = instance.a(activity);
        return isAvailable == 0;
    }

    /*
     * Check to see if the google play is available; shows the error when the user can resolve it.
     */
    public static boolean checkGoogleServiceWithError(Activity activity) {
        b instance = b.a();
        int isAvailable = instance.a(activity);
        if (isAvailable != 0) {
            if (instance.a(isAvailable)) {
                instance.a(activity, isAvailable, 0);
            }
            return false;
        }
        return true;
    }
}

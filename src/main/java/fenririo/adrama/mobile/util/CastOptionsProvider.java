/*
 * Supplies the Cast framework's configuration. The receiver application id comes from a string
 * resource. ControlsActivity is set both as the media notification's target and as the expanded
 * controller. The receiver app is stopped whenever a session ends.
 */
package fenririo.adrama.mobile.util;

import fenririo.adrama.R;
import fenririo.adrama.mobile.ControlsActivity;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.List;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setTargetActivityClassName(ControlsActivity.class.getName()).build();

        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(ControlsActivity.class.getName()).build();

        // Because the stop flag is true, ending the session on the sender also closes the receiver
        // application instead of leaving it running.
        return new CastOptions.Builder()
                .setReceiverApplicationId(context.getString(R.string.cast_id))
                .setCastMediaOptions(mediaOptions)
                .setStopReceiverApplicationWhenEndingSession(true)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context appContext) {
        // Returning null adds no session providers beyond the Cast one built from the options
        // above.
        return null;
    }
}

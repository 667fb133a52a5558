package fenririo.adrama.mobile;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

/**
 * The Cast expanded-controller screen. CastOptionsProvider names it as the media notification's
 * target and as the expanded controller, and the detail screen opens it once a cast load starts.
 */
public class ControlsActivity extends ExpandedControllerActivity {
}

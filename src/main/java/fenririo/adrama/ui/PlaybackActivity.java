/*
 * Shows the playback fragment full screen, keeps the screen on, and maps back, gamepad shoulder
 * buttons and analog triggers to the fragment's playback calls.
 */
package fenririo.adrama.ui;

import fenririo.adrama.R;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

public class PlaybackActivity extends LeanbackActivity {

    /**
     * Looked up by tag in onCreate; every handler below calls it without a null check, so the
     * layout must supply it.
     */
    private PlaybackFragment playbackFragment;
    /**
     * Set once a trigger fires and cleared only when both triggers are released, so one squeeze
     * gives one action.
     */
    private boolean triggerActive = false;

    @Override
    public void onBackPressed() {
        // Back ends playback through the fragment with event 0 instead of the default back
        // handling.
        playbackFragment.finishWithResult(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(getString(R.string.playback_tag));

        if (fragment instanceof PlaybackFragment) {
            playbackFragment = (PlaybackFragment) fragment;
        }
    }

    /**
     * Hysteresis: a trigger above 0.5 fires once, and both must drop below 0.45 to re-arm. For
     * example, 0.6 rewinds, 0.48 does nothing, and 0.4 re-arms.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        //triggers rewind and fast forward
        if (event.getAxisValue(MotionEvent.AXIS_LTRIGGER) > 0.5f
                && !triggerActive) {
            playbackFragment.rewind();
            triggerActive = true;
        } else if (event.getAxisValue(MotionEvent.AXIS_RTRIGGER) > 0.5f
                && !triggerActive) {
            playbackFragment.fastForward();
            triggerActive = true;
        } else if (event.getAxisValue(MotionEvent.AXIS_LTRIGGER) < 0.45f
                && event.getAxisValue(MotionEvent.AXIS_RTRIGGER) < 0.45f) {
            triggerActive = false;
        }

        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // R1 and L1 skip and are consumed, while L2 and R2 seek but still pass the event on to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BUTTON_R1) {
            playbackFragment.skipToNext();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
            playbackFragment.skipToPrevious();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
            playbackFragment.rewind();
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_R2) {
            playbackFragment.fastForward();
        }

        return super.onKeyDown(keyCode, event);
    }
}

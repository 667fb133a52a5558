package fenririo.adrama.ui;

import fenririo.adrama.R;
import fenririo.adrama.util.LocaleHelper;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the TV screens. AppUtils tells a TV dialog by its context being one of these.
 */
public abstract class LeanbackActivity extends FragmentActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Shows the screen's fragment in a frame of its own inside android.R.id.content, which
     * CodeShareActivity's loading screen replaces without removing the frame. On recreation the
     * fragment manager restores the fragment by itself.
     */
    protected void showFragment(Bundle savedInstanceState, Fragment fragment) {
        FrameLayout frame = new FrameLayout(this);
        frame.setId(R.id.content_frame);
        setContentView(frame);
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, fragment)
                    .commit();
        }
    }
}

/*
 * Shows a leanback screen with the app name as title and the default background while content
 * loads. A separate spinner fragment is added on top of the activity content when this fragment is
 * created. That spinner is removed again when this fragment stops. Both transactions go through
 * the parent fragment manager, not this fragment's child manager.
 */
package fenririo.adrama.ui;

import fenririo.adrama.R;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.leanback.app.ErrorSupportFragment;

public class BrowseLoadingFragment extends ErrorSupportFragment {
    private SpinnerFragment spinnerFragment;
    
    /**
     * Builds a bare ProgressBar as its whole view, so it has no layout resource of its own.
     */
    public static class SpinnerFragment extends Fragment {
    
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ProgressBar progressBar = new ProgressBar(container.getContext());
            // Only a FrameLayout parent gets the fixed spinner size, centred gravity and
            // primary-light tint; any other container shows the progress bar with default
            // parameters.
            if (container instanceof FrameLayout) {
                final Resources res = getResources();
                final int width = res.getDimensionPixelSize(R.dimen.spinner_width);
                final int height = res.getDimensionPixelSize(R.dimen.spinner_height);
                final int color = res.getColor(R.color.primary_light);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
                progressBar.setLayoutParams(layoutParams);
                progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
            return progressBar;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.app_name));
        setDefaultBackground(true);
        spinnerFragment = new SpinnerFragment();
        // The spinner goes into android.R.id.content, so it sits over the activity's whole content
        // rather than inside this fragment's view.
        getParentFragmentManager()
            .beginTransaction()
            .add(android.R.id.content, spinnerFragment)
            .commit();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // State loss is allowed because onStop can run after the activity state has been saved,
        // when a plain commit would throw.
        getParentFragmentManager().
            beginTransaction().remove(spinnerFragment).commitAllowingStateLoss();
    }
    
    
}

/*
 * Shows a leanback error screen with the app name as title, a sad-cloud image and a dismiss
 * button. Pressing the button removes this fragment, pops the parent back stack and then runs the
 * optional dismiss callback. The setter returns the fragment itself so the callback can be
 * attached in the same expression that creates it.
 */
package fenririo.adrama.ui;

import fenririo.adrama.R;
import fenririo.adrama.model.Callback;

import android.os.Bundle;
import android.view.View;

import androidx.leanback.app.ErrorSupportFragment;

import androidx.core.content.res.ResourcesCompat;

public class BrowseErrorFragment extends ErrorSupportFragment {
    private Callback<Void> dismissCallback;
    
    private void onDismissClicked(View v) {
        getParentFragmentManager().beginTransaction().remove(BrowseErrorFragment.this).commit();
        getParentFragmentManager().popBackStack();
        // The callback runs only after the removal and back-stack pop are queued, and a missing
        // callback is simply skipped.
        if (dismissCallback != null) {
            dismissCallback.run(null);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.app_name));
        setDefaultBackground(true);
        setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.lb_ic_sad_cloud, null));
        setButtonText(getResources().getString(R.string.dismiss_error));
        setButtonClickListener(this::onDismissClicked);
    }

    public BrowseErrorFragment setOnDismissCallback(Callback<Void> dismissCallback) {
        this.dismissCallback = dismissCallback;
        return this;
    }
    
}

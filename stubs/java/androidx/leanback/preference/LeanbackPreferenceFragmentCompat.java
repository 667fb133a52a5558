// Stand-in for leanback-preference (androidx.leanback.preference.LeanbackPreferenceFragmentCompat), which no
// registry serves: a preference fragment on androidx.preference whose screen changes and dialogs go to the
// LeanbackSettingsFragmentCompat that holds it.
package androidx.leanback.preference;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

public abstract class LeanbackPreferenceFragmentCompat extends PreferenceFragmentCompat {

    /**
     * The parent fragment (the settings fragment) receives onPreferenceStartFragment,
     * onPreferenceStartScreen and onPreferenceDisplayDialog.
     */
    @Override
    public Fragment getCallbackFragment() {
        return getParentFragment();
    }
}

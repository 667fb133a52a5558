// Stand-in for leanback-preference (androidx.leanback.preference.LeanbackSettingsFragmentCompat), which no
// registry serves: a settings fragment on androidx.preference and androidx.fragment that shows one preference
// fragment at a time in a container of its own. It has the members the app's code calls or overrides, and
// shows list preferences as a single-choice dialog (the preference library's own dialog needs an AppCompat
// theme, which the TV screens do not have).
package androidx.leanback.preference;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import fenririo.adrama.R;

public abstract class LeanbackSettingsFragmentCompat extends Fragment
        implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback,
        PreferenceFragmentCompat.OnPreferenceStartScreenCallback,
        PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback {

    private static final String PREFERENCE_FRAGMENT_TAG =
            "androidx.leanback.preference.LeanbackSettingsFragmentCompat.PREFERENCE_FRAGMENT";

    // Back pops the screens opened on top of the first one; it is enabled only while there are any.
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            getChildFragmentManager().popBackStack();
        }
    };

    /**
     * Called from onViewCreated when there is no saved state: the subclass starts its first preference
     * fragment here.
     */
    public abstract void onPreferenceStartInitialScreen();

    /**
     * Shows the fragment in the container. The first one is added; each later one replaces the shown one
     * and can be left again with back.
     */
    public void startPreferenceFragment(@NonNull Fragment fragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment shown = fragmentManager.findFragmentByTag(PREFERENCE_FRAGMENT_TAG);
        if (shown == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.settings_preference_fragment_container, fragment, PREFERENCE_FRAGMENT_TAG)
                    .commit();
        } else {
            fragmentManager.beginTransaction()
                    .replace(R.id.settings_preference_fragment_container, fragment, PREFERENCE_FRAGMENT_TAG)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * A list preference is chosen from a single-choice dialog. Other dialog preferences are left to the
     * preference fragment.
     */
    @Override
    public boolean onPreferenceDisplayDialog(@NonNull PreferenceFragmentCompat caller, Preference pref) {
        if (!(pref instanceof ListPreference)) {
            return false;
        }
        final ListPreference listPreference = (ListPreference) pref;
        final CharSequence[] values = listPreference.getEntryValues();
        new AlertDialog.Builder(requireContext())
                .setTitle(listPreference.getDialogTitle())
                .setSingleChoiceItems(listPreference.getEntries(),
                        listPreference.findIndexOfValue(listPreference.getValue()),
                        (dialog, which) -> {
                            dialog.dismiss();
                            String value = values[which].toString();
                            if (listPreference.callChangeListener(value)) {
                                listPreference.setValue(value);
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requireActivity().getOnBackPressedDispatcher().addCallback(this, backCallback);
        getChildFragmentManager().addOnBackStackChangedListener(() ->
                backCallback.setEnabled(getChildFragmentManager().getBackStackEntryCount() > 0));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout preferenceContainer = new FrameLayout(inflater.getContext());
        preferenceContainer.setId(R.id.settings_preference_fragment_container);
        preferenceContainer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return preferenceContainer;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backCallback.setEnabled(getChildFragmentManager().getBackStackEntryCount() > 0);
        if (savedInstanceState == null) {
            onPreferenceStartInitialScreen();
        }
    }
}

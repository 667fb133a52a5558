/*
 * Builds the settings screen from the preferences XML and attaches a handler to each preference it
 * looks up by key. onCreatePreferences adds the resource first and then runs the setup helpers,
 * because each helper needs the inflated preferences. Volume boost is removed when the external
 * player is enabled, and TV mode is removed on devices that are not an Android box. Language and
 * TV mode changes go through a confirm dialog whose accept action restarts the app. Clearing
 * history also asks for confirmation first.
 */
package fenririo.adrama.mobile.fragment;

import fenririo.adrama.R;
import fenririo.adrama.service.RemoteConfig;
import fenririo.adrama.util.AppUtils;
import fenririo.adrama.util.LocaleHelper;
import fenririo.adrama.util.UpdateHelper;
import fenririo.adrama.util.VideoHelper;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

public class SettingsFragment extends PreferenceFragmentCompat {

    private void setupUpdatePreference() {
        Preference preference = findPreference("checkUpdate");

        // The summary fills the current_version format string with a fixed version string.
        preference.setSummary(getString(R.string.current_version, "6.2.9"));
        preference.setOnPreferenceClickListener((p) -> onCheckUpdateClick(p));
    }

    private void setupClearHistory() {
        Preference preference = findPreference("clearHistory");
        preference.setOnPreferenceClickListener((p) -> onClearHistoryClick(p));
    }

    private void setupLanguage() {
        ListPreference preference = findPreference("language");
        preference.setOnPreferenceChangeListener((p, n) -> onLanguageChange(p, n));
    }

    private void setupTvMode() {
        final SwitchPreferenceCompat switcher = findPreference("tvMode");
        if (!AppUtils.isAndroidBox(getActivity())) {
            // The switch is removed before a listener is attached, so onTvModeChange is reached
            // only on Android boxes.
            getPreferenceScreen().removePreference(switcher);
            return;
        }
        switcher.setOnPreferenceChangeListener((preference, value) -> onTvModeChange(switcher, preference, value));
    }

    private void setupVolumeBoost() {
        if (RemoteConfig.isPlayerExtEnable(requireContext(), false)) {
            SwitchPreferenceCompat switcher = findPreference("volumeBoost");
            // This removes the volume boost switch while the external player is enabled, so it is
            // not shown in that case.
            getPreferenceScreen().removePreference(switcher);
        }
    }

    private boolean onCheckUpdateClick(Preference preference) {
        UpdateHelper.checkUpdate(getActivity(), true);
        // Returning false means the click is not consumed, so the preference's default click
        // handling still runs.
        return false;
    }

    private void onClearHistoryConfirmed(AlertDialog dialog) {
        VideoHelper.clearWatchingList(getActivity());
    }

    private boolean onClearHistoryClick(Preference preference) {
        AppUtils.displayConfirmDialog(
            getActivity(),
            getString(R.string.clear_history_title),
            getString(R.string.clear_history_message),
            true,
            (d) -> onClearHistoryConfirmed(d));
        // The history is cleared only from the confirm callback; closing the dialog in any other
        // way leaves it unchanged.
        return false;
    }

    private void applyLanguage(Object newLanguage, AlertDialog dialog) {
        LocaleHelper.setLocale(getActivity(), newLanguage.toString());
        AppUtils.restartApp(getActivity());
    }

    private boolean onLanguageChange(Preference preference, Object newValue) {
        AppUtils.displayConfirmDialog(
            getActivity(),
            getString(R.string.restart_app_title),
            getString(R.string.restart_app_message),
            true,
            (d) -> applyLanguage(newValue, d));
        // Returning false keeps the ListPreference from storing newValue itself. The new language
        // takes effect only through applyLanguage, after the user confirms the restart.
        return false;
    }

    private void onRestartConfirmed(AlertDialog d) {
        AppUtils.restartApp(getActivity());
    }

    /**
     * The Void argument only fits the shape of the cancel callback and is ignored. For example, a
     * switch just turned on (newValue true) is set back to unchecked.
     */
    private static void revertSwitch(SwitchPreferenceCompat switcher, boolean newValue, Void v) {
        switcher.setChecked(!newValue);
    }

    private boolean onTvModeChange(SwitchPreferenceCompat switcher, Preference preference, Object newValue) {
        // The cast works because a SwitchPreferenceCompat reports its new state as a Boolean.
        boolean newSetting = (boolean) newValue;
        AppUtils.displayConfirmDialog(
            getActivity(),
            getString(R.string.restart_app_title),
            getString(R.string.restart_app_message),
            true,
            (d) -> onRestartConfirmed(d),
            (v) -> SettingsFragment.revertSwitch(switcher, newSetting, v));
        // The change is accepted and stored at once, either way; cancelling the restart sets the
        // switch back.
        return true;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // This must come first: each helper calls findPreference, which finds nothing until the
        // XML has been added.
        addPreferencesFromResource(R.xml.preferences);
        setupVolumeBoost();
        setupLanguage();
        setupUpdatePreference();
        setupClearHistory();
        setupTvMode();
    }
}

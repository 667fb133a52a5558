/*
 * Hosts the leanback settings screens defined in the preferences_tv XML. Each screen is a
 * PrefFragment built by createPrefFragment. The root screen opens in
 * onPreferenceStartInitialScreen, and nested screens open by their key in onPreferenceStartScreen.
 * On each resume the host tints preference icons and sets the update summary and the visibility of
 * tvMode and volumeBoost, looking keys up in the root screen. PrefFragment handles clicks: update
 * check, history clearing after confirmation, language change and TV-mode toggle, both of which
 * restart the app after confirmation.
 */
package fenririo.adrama.ui;

import fenririo.adrama.R;
import fenririo.adrama.service.RemoteConfig;
import fenririo.adrama.util.AppUtils;
import fenririo.adrama.util.LocaleHelper;
import fenririo.adrama.util.UpdateHelper;
import fenririo.adrama.util.VideoHelper;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.leanback.preference.LeanbackPreferenceFragmentCompat;
import androidx.leanback.preference.LeanbackSettingsFragmentCompat;
import androidx.preference.DialogPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

public class SettingsFragment extends LeanbackSettingsFragmentCompat
        implements DialogPreference.TargetFragment {

    /**
     * The root screen; nested screens are pushed on top of it and never replace this reference.
     */
    private PreferenceFragmentCompat rootScreen;

    /**
     * Both arguments are read back in PrefFragment.onCreatePreferences. A null root loads the
     * whole XML.
     */
    private PreferenceFragmentCompat createPrefFragment(String root) {

        PreferenceFragmentCompat fragment = new PrefFragment();

        Bundle arg = new Bundle();
        arg.putInt("preferenceResource", R.xml.preferences_tv);
        arg.putString("root", root);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public Preference findPreference(@NonNull CharSequence key) {
        // Lookups go to the root fragment, which is assigned in onPreferenceStartInitialScreen.
        // A recreated screen skips that call, so the restored root is taken from the container.
        if (rootScreen == null)
            rootScreen = (PreferenceFragmentCompat) getChildFragmentManager()
                    .findFragmentById(R.id.settings_preference_fragment_container);
        // Returns null for a key the root screen does not hold. The callers below dereference the
        // result directly, so each key they pass must exist in the root XML.
        return rootScreen.findPreference(key);
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        // No fragment-type preference is handled here; false reports the click as unhandled.
        return false;
    }

    @Override
    public void onPreferenceStartInitialScreen() {

        rootScreen = createPrefFragment(null);
        startPreferenceFragment(rootScreen);
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref) {

        // A nested PreferenceScreen opens as a new PrefFragment limited to that screen's key; true
        // marks it handled.
        startPreferenceFragment(createPrefFragment(pref.getKey()));
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        setIconColor("sortEpDesc", R.color.icon);
        setIconColor("englishSub", R.color.icon);
        setIconColor("volumeBoost", R.color.icon);
        setIconColor("clearHistory", R.color.icon);
        setIconColor("language", R.color.icon);
        setIconColor("checkUpdate", R.color.icon);
        setIconColor("tvMode", R.color.icon);
        findPreference("checkUpdate").setSummary(getString(R.string.current_version, "6.2.9"));
        // The TV-mode switch appears only when AppUtils reports an Android box.
        findPreference("tvMode").setVisible(AppUtils.isAndroidBox(getActivity()));
        // volumeBoost is hidden whenever RemoteConfig reports the player extension enabled, given
        // true as its default.
        findPreference("volumeBoost").setVisible(!RemoteConfig.isPlayerExtEnable(getActivity(), true));
    }

    public void setIconColor(String pref, int color) {

        Preference preference = findPreference(pref);
        // The preference must have an icon, since the drawable is used without a null check.
        Drawable icon = preference.getIcon();
        // mutate() gives this drawable its own state, so the tint does not spread to other users
        // of the same drawable resource.
        icon.mutate().setColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_IN);
        preference.setIcon(icon);
    }

    public static class PrefFragment extends LeanbackPreferenceFragmentCompat {

        /**
         * The dialog argument is unused; it only fits the confirm-dialog callback shape, as in
         * clearWatchingHistory.
         */
        private void restartAppConfirmed(androidx.appcompat.app.AlertDialog dialog) {

            AppUtils.restartApp(getActivity());
        }

        private void clearWatchingHistory(androidx.appcompat.app.AlertDialog dialog) {

            VideoHelper.clearWatchingList(getActivity());
        }

        /**
         * Returning false keeps the new value from being saved now. The value is applied only from
         * the confirm callback, which sets the locale and restarts the app.
         */
        private boolean confirmLocaleChange(Preference preference, Object newValue) {

            AppUtils.displayConfirmDialog(getActivity(),
                    getString(R.string.restart_app_title),
                    getString(R.string.restart_app_message),
                    true,
                    dialog -> applyLocaleChange(newValue, dialog));
            return false;
        }

        private void applyLocaleChange(Object newValue, androidx.appcompat.app.AlertDialog dialog) {

            LocaleHelper.setLocale(getActivity(), newValue.toString());
            AppUtils.restartApp(getActivity());
        }

        /**
         * Flips the switch back. The Void argument only fits the callback shape and is ignored.
         */
        private static void toggleSwitchPreference(SwitchPreference preference, Void unused) {
            preference.setChecked(!preference.isChecked());
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

            // Settings come from the arguments set by createPrefFragment; the rootKey parameter is
            // not used.
            String root = getArguments().getString("root", null);
            int prefsXmlResId = getArguments().getInt("preferenceResource");
            if (root == null) {
                addPreferencesFromResource(prefsXmlResId);
            } else {
                // setPreferencesFromResource shows only the subtree under the given key, which
                // makes it a nested screen.
                setPreferencesFromResource(prefsXmlResId, root);
            }
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {

            if (preference.getKey().equals("checkUpdate")) {
                UpdateHelper.checkUpdate(getActivity(), true);
            } else if (preference.getKey().equals("clearHistory")) {
                AppUtils.displayConfirmDialog(getActivity(),
                        getString(R.string.clear_history_title),
                        getString(R.string.clear_history_message),
                        true,
                        this::clearWatchingHistory);
            } else if (preference instanceof ListPreference
                    && preference.getKey().equals("language")) {
                // The listener is attached when the list is clicked, before its dialog commits a
                // choice, so the choice goes through confirmLocaleChange.
                preference.setOnPreferenceChangeListener(this::confirmLocaleChange);
            } else if (preference.getKey().equals("tvMode")
                    && preference instanceof SwitchPreference) {
                SwitchPreference switchPreference = (SwitchPreference) preference;
                // By the time this runs, the click has already flipped the switch, so the last
                // callback flips it back to its state before the click. The other callback
                // restarts the app.
                AppUtils.displayConfirmDialog(getActivity(),
                        getString(R.string.restart_app_title),
                        getString(R.string.restart_app_message),
                        true,
                        this::restartAppConfirmed,
                        // Keep current state
                        unused -> toggleSwitchPreference(switchPreference, null));
            }
            // Default handling still runs for every click, for example opening the list dialog for
            // the language preference.
            return super.onPreferenceTreeClick(preference);
        }
    }
}

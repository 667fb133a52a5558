/*
 * Builds a leanback settings screen where the user picks one video category. The inner preference
 * fragment loads the categories XML, then queries the video content provider for distinct category
 * names and adds one radio-style preference per name, with an "All" entry first. The preference
 * that matches the "currentCategory" shared preference starts checked. Clicking an entry unchecks
 * every other entry and stores the clicked title under that key. The outer fragment creates the
 * initial preference fragment and a new one rooted at each sub screen that is opened.
 */
package fenririo.adrama.ui;

import fenririo.adrama.R;
import fenririo.adrama.data.VideoContract;
import fenririo.adrama.service.RemoteConfig;
import fenririo.adrama.util.AppUtils;

import androidx.loader.app.LoaderManager;
import android.content.Context;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.preference.CheckBoxPreference;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends androidx.leanback.preference.LeanbackSettingsFragmentCompat
    implements DialogPreference.TargetFragment {
    
    public static class PrefFragment extends androidx.leanback.preference.LeanbackPreferenceFragmentCompat
        implements Preference.OnPreferenceClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {
        
        /**
         * Holds every radio preference added so far, so a click can uncheck all the others and
         * keep a single selection.
         */
        private final List<CheckBoxPreference> categoryPreferences = new ArrayList<>();
        
        
        private void addCategoryPreferences(final List<String> list) {
            
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            Context context = preferenceScreen.getContext();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // With no stored choice, the remote default category decides which entry starts
            // checked.
            String currentCategory = sp.getString(
                "currentCategory", RemoteConfig.getDefaultCategory());
            
            for (int i = 0; i < list.size(); i++) {
                
                String category = list.get(i);
                
                RadioButtonPreference pref = new RadioButtonPreference(context);
                pref.setOnPreferenceClickListener(this);
                // Ensure each preference has a unique key.
                pref.setKey("cate_opt_" + i);
                pref.setTitle(category);
                // The match ignores case, so a stored "drama" checks a "Drama" entry; if no title
                // matches, no entry starts checked.
                if (category.equalsIgnoreCase(currentCategory))
                    pref.setChecked(true);
                preferenceScreen.addPreference(pref);
                
                categoryPreferences.add(pref);
            }
        }
        
        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The projection "DISTINCT category" makes the provider return each category once,
            // sorted by name.
            return new CursorLoader(getActivity(),
                VideoContract.VideoEntry.CONTENT_URI,
                new String[]{"DISTINCT category"},
                null,
                null,
                "category ASC");
        }
        
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Load the preferences from an XML resource.
            
            String root = getArguments().getString("root", null);
            // Both values come from the arguments set in createPrefFragment; a null root loads the
            // whole XML, otherwise only the screen with that key.
            int preferenceResId = getArguments().getInt("preferenceResource");
            
            if (root == null)
                addPreferencesFromResource(preferenceResId);
            else
                setPreferencesFromResource(preferenceResId, root);
    
            // restartLoader discards any earlier result for id 1, so each time the preferences are
            // rebuilt the query runs again and the entries are added afresh.
            getLoaderManager().restartLoader(1, null, this);
    
        }
        
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A null or empty cursor adds nothing, not even the "All" entry. Nor does the cursor
            // redelivered after it was read and closed below.
            if (data == null || data.isClosed() || !data.moveToFirst()) return;
            // The localized "All" label always comes first, ahead of the names in the order
            // AppUtils returns from the cursor.
            List<String> list = new ArrayList<>();
            list.add(getString(R.string.category_all));
            list.addAll(AppUtils.orderedCategoryList(data));
            addCategoryPreferences(list);
            // the cursor is no longer needed.
            data.close();
        }
        
        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) { }
        
        /**
         * Keys are "cate_opt_" plus the list index, so comparing keys finds the clicked entry:
         * clicking cate_opt_2 unchecks any other checked entry and checks cate_opt_2 if it is not
         * already checked.
         */
        @Override
        public boolean onPreferenceClick(final Preference preference) {
            for (CheckBoxPreference radioPreference : categoryPreferences) {
                if (!radioPreference.getKey().equals(preference.getKey()) && radioPreference.isChecked())
                    radioPreference.setChecked(false);
                else if (radioPreference.getKey().equals(preference.getKey()) && !radioPreference.isChecked())
                    radioPreference.setChecked(true);
            }
    
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // The title is stored, not the key, so choosing "All" stores the localized "All"
            // string, and addCategoryPreferences later matches by title.
            sp.edit().putString("currentCategory", String.valueOf(preference.getTitle())).apply();
            // Returning false leaves the click unconsumed, so the normal preference click handling
            // still runs after this listener.
            return false;
        }
    }
    
    /**
     * A checkbox preference drawn with a radio-button layout; onClick ignores a click on an entry
     * that is already checked, so the selected entry cannot be unchecked by clicking it again.
     */
    public static class RadioButtonPreference extends CheckBoxPreference {
    
    
        RadioButtonPreference(final Context context) {
            super(context, null);
            setLayoutResource(R.layout.preference_layout_radiobutton);
        }
    
        @Override
        public void onClick() {
            if (isChecked())
                return;
            super.onClick();
        }
    }
    
    /**
     * Set only by onPreferenceStartInitialScreen; findPreference delegates to it, so that screen
     * must be started before any lookup.
     */
    private androidx.preference.PreferenceFragmentCompat preferenceScreenFragment;
    
    /**
     * Packs the categories XML resource and the optional root key into arguments that
     * PrefFragment.onCreatePreferences reads.
     */
    private androidx.preference.PreferenceFragmentCompat createPrefFragment(String root) {
        PrefFragment prefFragment = new PrefFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("preferenceResource", R.xml.categories);
        bundle.putString("root", root);
        prefFragment.setArguments(bundle);
        return prefFragment;
    }
    
    @Override
    public Preference findPreference(CharSequence key) {
        return preferenceScreenFragment.findPreference(key);
    }
    
    // Called when the user navigates to a sub screen.
    @Override
    public boolean onPreferenceStartFragment(final androidx.preference.PreferenceFragmentCompat caller, Preference pref) {
        // Returning false reports that no fragment was started for this preference.
        return false;
    }
    
    // The initial screen.
    @Override
    public void onPreferenceStartInitialScreen() {
        preferenceScreenFragment = createPrefFragment(null);
        startPreferenceFragment(preferenceScreenFragment);
    }
    
    // Called when the user navigates to a sub(next) screen.
    @Override
    public boolean onPreferenceStartScreen(final androidx.preference.PreferenceFragmentCompat caller,
                                           final PreferenceScreen pref) {
        // Each sub screen gets a fresh PrefFragment rooted at the screen's key; it is not stored
        // in preferenceScreenFragment, so findPreference still searches the initial screen.
        startPreferenceFragment(createPrefFragment(pref.getKey()));
        return true;
    }
}

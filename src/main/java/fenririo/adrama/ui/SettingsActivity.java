/*
 * Shows SettingsFragment in the frame that showFragment builds, adding the fragment only on a
 * fresh start.
 */
package fenririo.adrama.ui;

import android.os.Bundle;

/**
 * Hosts SettingsFragment.
 */
public class SettingsActivity extends LeanbackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(savedInstanceState, new SettingsFragment());
    }
}

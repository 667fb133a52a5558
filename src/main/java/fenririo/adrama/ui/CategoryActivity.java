/*
 * Shows CategoryFragment in the frame that showFragment builds, adding the fragment only on a
 * fresh start.
 */
package fenririo.adrama.ui;

import android.os.Bundle;

/**
 * Hosts CategoryFragment.
 */
public class CategoryActivity extends LeanbackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(savedInstanceState, new CategoryFragment());
    }
}

/*
 * Shows VerticalGridFragment in the frame that showFragment builds, adding the fragment only on a
 * fresh start, not on recreation.
 */
package fenririo.adrama.ui;

import android.os.Bundle;

/**
 * Hosts VerticalGridFragment.
 */
public class VerticalGridActivity extends LeanbackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(savedInstanceState, new VerticalGridFragment());
    }
}

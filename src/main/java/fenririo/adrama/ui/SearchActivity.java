/*
 * Hosts the search screen from the `search` layout and routes remote keys to its SearchFragment.
 * Back first hides an open on-screen keyboard and is consumed. DPAD left moves focus to the search
 * bar while nothing is listed. The search key either opens a fresh search screen over shown
 * results or starts voice recognition.
 */
package fenririo.adrama.ui;

import fenririo.adrama.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class SearchActivity extends LeanbackActivity {

    private SearchFragment mSearchFragment;

    /**
     * Reads the IME visibility from the decor view's root insets. Null insets count as hidden.
     * Returns whether the keyboard was shown, so the caller can consume the key.
     */
    private boolean adjustSoftInputIfShown() {
        View decorView = getWindow().getDecorView();
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(decorView);
        boolean visible = insets != null && insets.isVisible(WindowInsetsCompat.Type.ime());
        if (visible) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        return visible;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);

        // The fragment comes from the layout, so it exists only after setContentView; the key and
        // search handlers below dereference it.
        mSearchFragment = (SearchFragment) getSupportFragmentManager()
                .findFragmentById(R.id.search_fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is swallowed only while the keyboard is up; otherwise super handles it as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && adjustSoftInputIfShown()) {
            return true;
        }
        // Focus moves, but the key still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && !mSearchFragment.hasResults()) {
            mSearchFragment.focusOnSearch();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onSearchRequested() {
        if (mSearchFragment.hasResults()) {
            startActivity(new Intent(this, SearchActivity.class));
        } else {
            mSearchFragment.startRecognition();
        }
        return true;
    }
}

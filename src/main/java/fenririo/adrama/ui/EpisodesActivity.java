package fenririo.adrama.ui;

import android.os.Bundle;

/**
 * Hosts EpisodesFragment. The video and episode count extras are read by CodeShareActivity.
 */
public class EpisodesActivity extends CodeShareActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(savedInstanceState, new EpisodesFragment());
    }
}

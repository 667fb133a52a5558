package fenririo.adrama.ui;

import android.os.Bundle;

/**
 * Hosts VideoDetailsFragment. The fragment and CodeShareActivity read the video extra; the episode
 * count is fetched by CodeShareActivity.
 */
public class VideoDetailsActivity extends CodeShareActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(savedInstanceState, new VideoDetailsFragment());
    }
}

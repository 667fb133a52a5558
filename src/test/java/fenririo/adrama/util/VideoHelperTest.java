package fenririo.adrama.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;

import androidx.test.core.app.ApplicationProvider;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoHelperTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    private void watch(String key, int episode, long position) {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 2000);
        VideoHelper.saveWatching(context, key, episode, position);
    }

    @Test
    public void keepsWatchingHistoryNewestFirst() {
        watch("s1", 1, 1000);
        watch("s2", 4, 5000);
        watch("s1", 2, 7000);
        assertEquals(Arrays.asList("s1", "s2"), VideoHelper.getListKeyWatching(VideoHelper.getWatching(context)));
        assertEquals(2, VideoHelper.getCurrentEpisode(context, "s1"));
        assertEquals(0, VideoHelper.getCurrentEpisode(context, "s9"));
        assertTrue(VideoHelper.hasWatching(context, "s2"));
        VideoHelper.removeWatching(context, "s2");
        assertFalse(VideoHelper.hasWatching(context, "s2"));
    }

    @Test
    public void dropsTheOldestPastTheRowSize() {
        for (int i = 0; i <= 25; i++) {
            watch("k" + i, 1, 0);
        }
        List<String> keys = VideoHelper.getListKeyWatching(VideoHelper.getWatching(context));
        assertEquals(25, keys.size());
        assertEquals("k25", keys.get(0));
        assertFalse(keys.contains("k0"));
    }

    @Test
    public void addsAndRemovesFavourites() {
        VideoHelper.setFavorite(context, "s1", true);
        VideoHelper.setFavorite(context, "s2", true);
        VideoHelper.setFavorite(context, "s1", false);
        assertFalse(VideoHelper.isFavorite(context, "s1"));
        assertTrue(VideoHelper.isFavorite(context, "s2"));
        assertEquals(1, VideoHelper.getFavorite(context).size());
    }
}

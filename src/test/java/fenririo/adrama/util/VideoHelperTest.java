/*
 * Runs VideoHelper's watch history and favourites on the Robolectric application context, with
 * StubBackend's active settings giving three items per row. Saves are spaced so each lands in its
 * own second, which fixes the newest-first order the tests check.
 */
package fenririo.adrama.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import fenririo.adrama.StubBackend;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Three items per row caps the history: in dropsTheOldestPastTheRowSize a fourth key
        // pushes out the oldest.
        StubBackend.writeSettings("{\"items_in_row\": 3}");
        StubBackend.activateSettings();
    }

    // the history orders by the second of the last watch
    private void watch(String key, int episode, long position) throws InterruptedException {
        // Just over a second keeps two saves out of the same second, where their order would tie.
        Thread.sleep(1100);
        VideoHelper.saveWatching(context, key, episode, position);
    }

    @Test
    public void keepsWatchingHistoryNewestFirst() throws InterruptedException {
        watch("s1", 1, 1000);
        watch("s2", 4, 5000);
        watch("s1", 2, 7000);
        // s1 leads because it was watched last, and it is listed once, with its episode now 2.
        assertEquals(Arrays.asList("s1", "s2"), VideoHelper.getListKeyWatching(VideoHelper.getWatching(context)));
        assertEquals(2, VideoHelper.getCurrentEpisode(context, "s1"));
        assertEquals(0, VideoHelper.getCurrentEpisode(context, "s9"));
        assertTrue(VideoHelper.hasWatching(context, "s2"));
        VideoHelper.removeWatching(context, "s2");
        assertFalse(VideoHelper.hasWatching(context, "s2"));
    }

    @Test
    public void dropsTheOldestPastTheRowSize() throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            watch("k" + i, 1, 0);
        }
        // k0, watched first, went when k3 made a fourth entry.
        assertEquals(Arrays.asList("k3", "k2", "k1"), VideoHelper.getListKeyWatching(VideoHelper.getWatching(context)));
        // watching one already listed again drops nothing
        watch("k2", 2, 0);
        // k2 moves to the front and the list keeps three entries.
        assertEquals(Arrays.asList("k2", "k3", "k1"), VideoHelper.getListKeyWatching(VideoHelper.getWatching(context)));
    }

    @Test
    public void keepsHistoryInThePrivateFolderFromAndroid11() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to R so saving and reading run as on Android 11; the finally block
        // restores the runner's level for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        try {
            VideoHelper.saveWatching(context, "s1", 3, 1000);
            assertEquals(3, VideoHelper.getCurrentEpisode(context, "s1"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void addsAndRemovesFavourites() {
        VideoHelper.setFavorite(context, "s1", true);
        VideoHelper.setFavorite(context, "s2", true);
        VideoHelper.setFavorite(context, "s1", false);
        assertFalse(VideoHelper.isFavorite(context, "s1"));
        assertTrue(VideoHelper.isFavorite(context, "s2"));
        // A size of 1 shows that clearing s1 removed it from the list.
        assertEquals(1, VideoHelper.getFavorite(context).size());
    }
}

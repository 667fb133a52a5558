/*
 * Checks the TV settings screen reached from the More row: the entries it lists, that recreation
 * keeps them, and what clearing history, sorting episodes newest first and switching the language
 * do. The language change restarts the app through the splash screen, and the test follows it back
 * through the browse and details screens to the episode list.
 */
package fenririo.adrama.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;

import fenririo.adrama.Device;
import fenririo.adrama.mobile.ui.SplashActivity;
import fenririo.adrama.util.VideoHelper;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends TvScreens {
    @Test
    public void showsTheTvSettingsAndActsOnThem() throws Exception {
        select(main, "More", 3);
        click(main, "Settings");
        // Pausing home, as the system would once Settings covers it.
        home.pause();
        ActivityController<SettingsActivity> screen = next(SettingsActivity.class);
        SettingsActivity settings = screen.get();
        List<String> texts = Device.texts(settings);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Language", "Newest episode first", "English subtitles",
                "Volume boost", "Clear watching history", "Check for updates", "Current version: 6.2.9")));
        // no TV mode switch on a TV, only on a box
        assertFalse(texts.contains("TV mode"));
        // recreated (a configuration change), the screen shows the same
        settings = screen.recreate().get();
        // The recreated screen must list exactly the same texts, in the same order.
        assertEquals(texts, Device.texts(settings));

        // A watching entry, saved and then cleared once the confirmation's OK is clicked.
        VideoHelper.saveWatching(settings, "s1", 2, 0);
        click(settings, "Clear watching history");
        click(settings, "OK");
        assertFalse(VideoHelper.hasWatching(settings, "s1"));

        click(settings, "Newest episode first");
        // The entry flips the preference "sortEpDesc" to true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("sortEpDesc", false));
        click(settings, "Language");
        click(settings, "中文");
        click(settings, "OK");
        // the app restarts, and the TV screens that it starts show Chinese
        next(SplashActivity.class);
        // mainAfterSplash waits until the splash screen has started the browse screen.
        MainActivity chinese = mainAfterSplash().get();
        // Row headers switch to Chinese while series titles stay as stored.
        await(true, () -> rows(chinese).containsAll(Arrays.asList("年份", "A 至 Z", "更多"))
                && Device.texts(chinese).contains("Harbour Lights"));
        select(chinese, "Romance", 1);
        click(chinese, "Harbour Lights");
        VideoDetailsActivity details = next(VideoDetailsActivity.class).get();
        // The Episodes action now reads "集數"; with newest first set, episode 12 heads the list.
        await(12, details::getEpisodeCount);
        click(details, "集數");
        assertEquals("12", Device.texts(next(EpisodesActivity.class).get()).get(0));
    }
}

/*
 * Checks the details screen of a series: its texts, the related row, the episode list, the chosen
 * server's player intent, favourites, removal from the watching list, going to an episode by
 * number, and what happens when the server is out of reach. open clicks a card on the browse
 * screen and returns the screen it starts; chooseServer waits for the server dialog over the
 * loading screen and returns the player's intent.
 */
package fenririo.adrama.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import fenririo.adrama.Device;
import fenririo.adrama.R;
import fenririo.adrama.StubBackend;
import fenririo.adrama.model.Video;
import fenririo.adrama.util.VideoHelper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailsActivityTest extends TvScreens {
    private VideoDetailsActivity open(String card) throws Exception {
        click(main, card);
        return next(VideoDetailsActivity.class).get();
    }

    @Test
    public void showsTheSeriesAndPlaysAnEpisodeFromTheListThroughTheChosenServer() throws Exception {
        VideoDetailsActivity details = open("Harbour Lights");
        assertTrue(Device.texts(details).containsAll(Arrays.asList("Harbour Lights / 港灣燈火", "Romance - 2024",
                "Play", "Episodes", "Go to episode", "Add to Favorites")));
        ((VideoDetailsFragment) fragment(details)).setSelectedPosition(1);
        await(true, () -> Device.texts(details).containsAll(Arrays.asList("Related Series", "Rainy Season Tea House")));
        click(details, "Rainy Season Tea House");
        // A related card opens another details screen, carrying the chosen series s2.
        assertEquals("s2", ((Video) next(VideoDetailsActivity.class).get().getIntent().getParcelableExtra("video")).getKey());

        // The episode count comes from the server, so the test waits until it reaches 12.
        await(12, details::getEpisodeCount);
        click(details, "Episodes");
        EpisodesActivity episodes = next(EpisodesActivity.class).get();
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"), Device.texts(episodes));
        click(episodes, "3");
        Intent player = chooseServer(episodes, "Server 2");
        assertEquals(PlaybackActivity.class.getName(), player.getComponent().getClassName());
        // The player's address is on the stub server's port and names the series key and the
        // episode: s1, episode 3.
        assertEquals("http://127.0.0.1:" + server.port() + "/files/media/episode.mp4?key=s1&ep=3", player.getDataString());
        assertEquals("ad_s1_3", player.getStringExtra("key"));
        assertEquals("Episode 3", player.getStringExtra("subtitle"));
        // No "header" extra is set for a player started this way.
        assertNull(player.getSerializableExtra("header"));
    }

    @Test
    public void goesToAnEpisodeKeepsTheFavouriteAndForgetsTheWatching() throws Exception {
        VideoHelper.saveWatching(main, "s1", 2, 0);
        VideoDetailsActivity details = open("Harbour Lights");
        // A saved watching entry adds "Watching episode 2" to the line under the title.
        assertTrue(Device.texts(details).contains("Romance - 2024 - Watching episode 2"));

        click(details, "Add to Favorites");
        assertTrue(VideoHelper.isFavorite(details, "s1"));
        // The button turns into its opposite after each click, and back.
        click(details, "Remove from Favorites");
        assertFalse(VideoHelper.isFavorite(details, "s1"));
        assertNotNull(find(details, "Add to Favorites"));

        // Removal asks first; after OK the entry, its button and the watching part of the line are
        // gone.
        click(details, "Remove from Continue Watching");
        click(details, "OK");
        assertFalse(VideoHelper.hasWatching(details, "s1"));
        assertNull(find(details, "Remove from Continue Watching"));
        assertTrue(Device.texts(details).contains("Romance - 2024"));

        click(details, "Go to episode");
        EditText input = dialog().findViewById(R.id.edtValue);
        // IME_ACTION_DONE submits the number: 13 is beyond the 12 episodes and only brings a
        // toast, while 12 goes on to the server chooser.
        input.setText("13");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Enter an episode from 1 to 12", ShadowToast.getTextOfLatestToast());
        input.setText("12");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("ad_s1_12", chooseServer(details, "Server 1").getStringExtra("key"));
    }

    @Test
    public void showsTheLoadingScreenWhileTheServersLoadAndTellsWhenTheyCannotBeReached() throws Exception {
        // The stub server is stopped and a socket takes its port that never answers, so requests
        // to it wait; closing the socket ends them.
        server.stop();
        try (ServerSocket silent = new ServerSocket(server.port(), 50, InetAddress.getByName("127.0.0.1"))) {
            VideoDetailsActivity details = open("Harbour Lights");
            click(details, "Episodes");
            // With no episodes loaded, Episodes only shows a toast and starts nothing.
            assertEquals("This series has no episodes yet.", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

            click(details, "Play");
            // Play shows the loading screen while the servers are fetched, and it goes once the
            // failure message appears.
            assertTrue(loading(details));
            silent.close();
            StubBackend.idleUntil(() -> find(details, "Cannot connect to the server.") != null);
            assertFalse(loading(details));
        }
    }
}

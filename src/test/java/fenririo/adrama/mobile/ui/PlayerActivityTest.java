/*
 * Drives the player screen under Robolectric against the stub API server. It reaches the screen
 * through the same intent the detail screen builds when the user picks a resume entry and a
 * server. setUp saves a watch position for episode 2 of s1 and captures that intent, but leaves
 * the controller unstarted so each test can change state before calling setup. The tests check
 * that the position saved on leaving comes back as the detail screen's resume label, that
 * recreation keeps the stream and track choices, that new intents switch and save episodes for
 * both player classes, and that a dead server shows an error.
 */
package fenririo.adrama.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import fenririo.adrama.R;
import fenririo.adrama.StubBackend;
import fenririo.adrama.util.VideoHelper;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private ActivityController<PlayerActivity> screen;

    @Before
    public void setUp() throws Exception {
        server = DetailActivityTest.start();
        // The entry must exist before the detail screen opens, because the intent below comes from
        // its "Resume from 01:02" choice.
        VideoHelper.saveWatching(context, "s1", 2, 65000);
        DetailActivity detail = DetailActivityTest.open("s1");
        // Only built here, not created: each test calls setup itself, and the first one clears the
        // watch list before doing so.
        screen = Robolectric.buildActivity(PlayerActivity.class, DetailActivityTest.play(detail, "Resume from 01:02", "Server 1"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Player player() {
        return ((PlayerView) screen.get().findViewById(R.id.player_view)).getPlayer();
    }

    private String title() {
        return ((TextView) screen.get().findViewById(R.id.exo_title)).getText().toString();
    }

    @Test
    public void startsWhereTheEpisodeWasLeftAndSavesItsPositionOnLeaving() throws Exception {
        // Clearing after the intent was captured means any position found later must have been
        // written by the player itself.
        VideoHelper.clearWatchingList(context);
        screen.setup();
        assertEquals("Harbour Lights / 港灣燈火 - Ep. 2", title());
        // Plays the stream to its end so that the position saved on close is where playback
        // stopped, not where it started.
        StubBackend.idleUntil(() -> player().getPlaybackState() == Player.STATE_ENDED);
        screen.get().findViewById(R.id.exo_close).performClick();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        // the closed player's progress loop is gone
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Robolectric reports Duration.ZERO when the main looper has nothing queued, so this fails
        // if any repeating task outlives destroy.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        assertEquals(2, VideoHelper.getCurrentEpisode(context, "s1"));
        DetailActivity again = DetailActivityTest.open("s1");
        again.findViewById(R.id.btnPlay).performClick();
        // The first resume choice now carries the position saved on close instead of the 01:02 set
        // up earlier.
        assertEquals("Resume from 00:59", DetailActivityTest.choices().get(0));
    }

    @Test
    public void keepsItsStreamAndTrackChoicesAcrossRecreation() throws Exception {
        screen.setup();
        // Changes a track preference at runtime, so recreate can only keep it through saved state,
        // not through the intent.
        player().setTrackSelectionParameters(player().getTrackSelectionParameters().buildUpon().setPreferredAudioLanguage("zh").build());
        String uri = player().getCurrentMediaItem().localConfiguration.uri.toString();
        screen.recreate();
        assertEquals("Harbour Lights / 港灣燈火 - Ep. 2", title());
        assertEquals(uri, player().getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals(Collections.singletonList("zh"), player().getTrackSelectionParameters().preferredAudioLanguages);
    }

    @Test
    public void aNewIntentPlaysAndSavesItsOwnEpisode() throws Exception {
        screen.setup();
        // Copies the launch intent and points both the episode extra and the data URI at episode
        // 3; the URI swap needs the data string to contain "ep=2".
        Intent next = new Intent(screen.getIntent()).putExtra("episode", 3);
        next.setData(Uri.parse(next.getDataString().replace("ep=2", "ep=3")));
        screen.pause().newIntent(next).resume();
        assertEquals(next.getData(), player().getCurrentMediaItem().localConfiguration.uri);

        // The player class in the parent package takes capitalised "Video" and "Episode" extras;
        // it starts on episode 2 and is then handed episode 3.
        ActivityController<fenririo.adrama.mobile.PlayerActivity> older = Robolectric.buildActivity(fenririo.adrama.mobile.PlayerActivity.class,
                new Intent().setData(screen.getIntent().getData()).putExtra("Video", "s1").putExtra("Episode", 2)).setup();
        older.pause().newIntent(new Intent().setData(next.getData()).putExtra("Video", "s1").putExtra("Episode", 3)).resume();
        // Pausing and stopping is what leads it to write the current episode that is read back
        // below.
        older.pause().stop();
        assertEquals(3, VideoHelper.getCurrentEpisode(context, "s1"));
    }

    @Test
    public void saysWhenTheStreamCannotBeLoaded() throws Exception {
        // Stopped before setup so that the very first stream load fails.
        server.stop();
        screen.setup();
        TextView error = screen.get().findViewById(R.id.exo_error_message);
        StubBackend.idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.error_generic), error.getText().toString());
    }
}

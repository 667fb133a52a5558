/*
 * Checks the player started from a series' details screen: resuming a saved position, the
 * countdown to the next episode, the shoulder buttons that move between episodes, and a details
 * screen recreated while the player runs. setUp opens Harbour Lights; a test starts the player
 * through play or through clicks and chooseServer, then finish hands the player's result back to
 * details, which is where details decides what comes next. What it decided is read from
 * VideoHelper's current episode and from the key extra of the player started after it.
 */
package fenririo.adrama.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.PlaybackControlsRow;

import fenririo.adrama.StubBackend;
import fenririo.adrama.util.VideoHelper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaybackActivityTest extends TvScreens {
    /**
     * Kept so a test can recreate the details screen; details is then replaced by the new
     * instance, and finish delivers results to that one.
     */
    private ActivityController<VideoDetailsActivity> screen;
    private VideoDetailsActivity details;

    @Before
    public void setUp() throws Exception {
        click(main, "Harbour Lights");
        screen = next(VideoDetailsActivity.class);
        details = screen.get();
    }

    // Plays from the Play action through the first server; returns the player's screen.
    private PlaybackActivity play() throws Exception {
        click(details, "Play");
        chooseServer(details, "Server 1");
        return next(PlaybackActivity.class).get();
    }

    // Hands the player's result back to the details screen, as the system does when it finishes.
    private void finish(PlaybackActivity player) throws Exception {
        // The player finishes by itself; Robolectric does not pass its result on, so the pending
        // start-for-result is taken from details and fed back through receiveResult.
        StubBackend.idleUntil(player::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        // Taking the started intent also consumes it, so the next player started is the next one
        // read.
        Intent started = shadowOf(details).getNextStartedActivityForResult().intent;
        shadowOf(details).receiveResult(started, Activity.RESULT_OK, shadowOf(player).getResultIntent());
        idle();
    }

    // The kinds of the player's buttons, in their order on screen.
    private static String controls(PlaybackActivity player) {
        // The fragment is found by its tag; the first row of its adapter is the controls row,
        // whose action classes give for example "PlayPauseAction;RewindAction;".
        PlaybackFragment playback = (PlaybackFragment) player.getSupportFragmentManager().findFragmentByTag("playback_fragment");
        ObjectAdapter actions = ((PlaybackControlsRow) playback.getAdapter().get(0)).getPrimaryActionsAdapter();
        StringBuilder kinds = new StringBuilder();
        for (int i = 0; i < actions.size(); i++) {
            kinds.append(actions.get(i).getClass().getSimpleName()).append(';');
        }
        return kinds.toString();
    }

    @Test
    public void savesThePositionAtTheEndAndCountsDownToTheNextEpisode() throws Exception {
        VideoHelper.saveWatching(details, "s1", 1, 60000);
        click(details, "Play");
        // A saved position of 60000 ms is offered as "Resume from 00:57", and the player receives
        // 57000, three seconds earlier.
        click(details, "Resume from 00:57");
        chooseServer(details, "Server 1");
        PlaybackActivity player = next(PlaybackActivity.class).get();
        assertEquals(57000, player.getIntent().getLongExtra("position", 0));
        assertEquals("PlayPauseAction;RewindAction;FastForwardAction;RepeatAction;", controls(player));
        // the episode is a second long: it ends by itself
        finish(player);
        // After an episode that ended by itself the player reports event 1; the current episode is
        // still 1 while the dialog counts down to episode 2.
        assertEquals(1, shadowOf(player).getResultIntent().getIntExtra("event", -1));
        assertEquals(1, VideoHelper.getCurrentEpisode(details, "s1"));
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().startsWith("Episode 2 starts in"));
        // When the countdown runs out the server chooser opens without a click, and the player it
        // starts gets the key of episode 2.
        StubBackend.idleUntil(() -> find(details, "Choose a server") != null);
        click(details, "Server 1");
        player = next(PlaybackActivity.class).get();
        assertEquals("ad_s1_2", player.getIntent().getStringExtra("key"));

        // a cancelled countdown plays nothing
        finish(player);
        click(details, "Cancel");
        // Seven seconds of main-looper time would let any countdown run out; none shows, and the
        // current episode is now 2, the one played last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(dialog());
        assertEquals(2, VideoHelper.getCurrentEpisode(details, "s1"));
    }

    @Test
    public void goesToTheNextOrPreviousEpisodeOnTheShoulderButtons() throws Exception {
        PlaybackActivity player = play();
        // L1 on the first episode finds no previous one: a toast, and no countdown dialog.
        player.onKeyDown(KeyEvent.KEYCODE_BUTTON_L1, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_L1));
        finish(player);
        assertEquals("This is the first episode.", ShadowToast.getTextOfLatestToast());
        assertNull(dialog());

        player = play();
        // R1 leads straight to the server chooser for episode 2.
        player.onKeyDown(KeyEvent.KEYCODE_BUTTON_R1, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_R1));
        finish(player);
        assertEquals("ad_s1_2", chooseServer(details, "Server 1").getStringExtra("key"));
    }

    @Test
    public void aScreenRecreatedWhileThePlayerRunsGoesOnFromTheEpisodePlayed() throws Exception {
        VideoHelper.saveWatching(details, "s1", 3, 0);
        PlaybackActivity player = play();
        // The details screen is rebuilt while the player runs; its result still reaches the new
        // one, which stays on episode 3 and offers episode 4.
        details = screen.recreate().get();
        player.onKeyDown(KeyEvent.KEYCODE_BUTTON_R1, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_R1));
        finish(player);
        assertEquals(3, VideoHelper.getCurrentEpisode(details, "s1"));
        assertEquals("ad_s1_4", chooseServer(details, "Server 1").getStringExtra("key"));
    }
}

/*
 * Checks the search screen that the browse screen's title orb opens: it starts by asking the
 * speech recognizer, then searches what it heard or what is typed, shows the results, follows
 * catalogue changes and opens the chosen series. setUp catches the recognizer intent so that
 * recognized can answer it; type sets the query text, and await waits for the results to show.
 */
package fenririo.adrama.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.EditText;

import fenririo.adrama.Device;
import fenririo.adrama.R;
import fenririo.adrama.data.VideoContract;
import fenririo.adrama.model.Video;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends TvScreens {
    private ActivityController<SearchActivity> screen;
    private SearchActivity search;
    /**
     * The recognizer request the screen made on opening; its answer is delivered against this
     * intent.
     */
    private Intent recognizer;

    @Before
    public void setUp() throws Exception {
        main.findViewById(R.id.title_orb).performClick();
        screen = next(SearchActivity.class);
        search = screen.get();
        // the screen starts by listening, through the recognizer's screen
        recognizer = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
    }

    private void recognized(int result, Intent heard) throws InterruptedException {
        // Pausing before and resuming after the result reproduces the recognizer's screen covering
        // search and then returning.
        screen.pause();
        shadowOf(search).receiveResult(recognizer, result, heard);
        screen.resume();
        idle();
    }

    /**
     * Setting the editor text starts the search; idle lets the results load.
     */
    private void type(String query) throws InterruptedException {
        ((EditText) search.findViewById(R.id.lb_search_text_editor)).setText(query);
        idle();
    }

    @Test
    public void findsSeriesByNameAndOpensTheOneChosen() throws Exception {
        // A cancelled recognition leaves the screen waiting for typed queries.
        recognized(Activity.RESULT_CANCELED, null);
        type("zzz");
        await(true, () -> Device.texts(search).contains("No results for \"zzz\""));

        // The match ignores case: "FERRY" finds The Last Ferry but not Harbour Lights.
        type("FERRY");
        await(true, () -> Device.texts(search).containsAll(Arrays.asList("Results for \"FERRY\"", "The Last Ferry")));
        assertFalse(Device.texts(search).contains("Harbour Lights"));
        // the results follow the catalogue while they are shown
        ContentValues renamed = new ContentValues();
        renamed.put("name", "Harbour Ferry");
        // Renaming s1 so that its name matches the query; the results shown are expected to take
        // it in.
        search.getContentResolver().update(VideoContract.VideoEntry.CONTENT_URI, renamed, "key = ?", new String[]{"s1"});
        await(true, () -> Device.texts(search).containsAll(Arrays.asList("Harbour Ferry", "The Last Ferry")));
        click(search, "The Last Ferry");
        // The details screen receives the chosen series as a Video under "video"; The Last Ferry
        // has key s3.
        assertEquals("s3", ((Video) next(VideoDetailsActivity.class).get().getIntent().getParcelableExtra("video")).getKey());
    }

    @Test
    public void searchesWhatTheRecognizerHeard() throws Exception {
        // Of the phrases heard, only the first, "harbour", is searched, as the results header
        // shows.
        recognized(Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("harbour", "harbor"))));
        await(true, () -> Device.texts(search).containsAll(Arrays.asList("Results for \"harbour\"", "Harbour Lights")));
        // the search key then opens a new search
        assertTrue(search.onSearchRequested());
        next(SearchActivity.class);
    }
}

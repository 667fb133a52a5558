package fenririo.adrama.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Row;

import fenririo.adrama.Device;
import fenririo.adrama.R;
import fenririo.adrama.StubBackend;
import fenririo.adrama.mobile.ui.SplashActivity;
import fenririo.adrama.model.Video;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;

/**
 * Base of the TV screens' tests: the stub server, the app booted as a TV and started from its
 * launcher to the browse screen; clicks on what a screen or its dialog shows, and the screen that a
 * click starts, set up as the system would.
 */
public abstract class TvScreens {
    ApiServer server;
    ActivityController<MainActivity> home;
    MainActivity main;

    @Before
    public void startOnTheTv() throws Exception {
        server = StubBackend.start();
        Device.boot(true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        home = mainAfterSplash();
        main = home.get();
    }

    /** The browse screen, once the splash on screen has started it. */
    static ActivityController<MainActivity> mainAfterSplash() throws InterruptedException {
        StubBackend.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next(MainActivity.class);
    }

    @After
    public void stopTheServer() {
        server.stop();
    }

    /** Lets the app's loaders and handlers run for a moment. */
    static void idle() throws InterruptedException {
        long end = System.nanoTime() + 300_000_000L;
        StubBackend.idleUntil(() -> System.nanoTime() > end);
    }

    /** Waits until the value is the expected one, as the app's loaders and the server answer. */
    static <T> void await(T expected, Supplier<T> value) throws InterruptedException {
        try {
            StubBackend.idleUntil(() -> expected.equals(value.get()), 10);
        } catch (AssertionError timedOut) {
            assertEquals(expected, value.get());
        }
    }

    /** The screen that the app started last, set up as the system would. */
    static <T extends Activity> ActivityController<T> next(Class<T> type) throws InterruptedException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        idle();
        return screen;
    }

    static <T> T fragment(FragmentActivity screen) {
        return (T) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The header names of the browse screen's rows, top down. */
    static List<String> rows(Activity screen) {
        List<String> headers = new ArrayList<>();
        BrowseSupportFragment browse = fragment((FragmentActivity) screen);
        for (int i = 0; i < browse.getAdapter().size(); i++) {
            headers.add(((Row) browse.getAdapter().get(i)).getHeaderItem().getName());
        }
        return headers;
    }

    /** The English titles of the series cards that the adapter holds, in order. */
    static String titles(ObjectAdapter cards) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < cards.size(); i++) {
            titles.append(((Video) cards.get(i)).getEnglishTitle()).append(';');
        }
        return titles.toString();
    }

    /** Moves the browse screen's selection to the item at this position of the row with this header. */
    static void select(Activity screen, String header, int item) throws InterruptedException {
        BrowseSupportFragment browse = fragment((FragmentActivity) screen);
        int row = rows(screen).indexOf(header);
        browse.setSelectedPosition(row, false);
        idle();
        ((ListRowPresenter.ViewHolder) browse.getRowsSupportFragment().findRowViewHolderByPosition(row))
                .getGridView().setSelectedPositionSmooth(item);
        idle();
    }

    static boolean loading(CodeShareActivity screen) {
        return screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof BrowseLoadingFragment);
    }

    /** Waits for the server chooser over the loading screen, picks a server; returns the player's intent. */
    static Intent chooseServer(CodeShareActivity screen, String server) throws Exception {
        StubBackend.idleUntil(() -> find(screen, "Choose a server") != null);
        assertTrue(loading(screen));
        click(screen, server);
        assertFalse(loading(screen));
        return shadowOf(screen).peekNextStartedActivityForResult().intent;
    }

    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The view that shows the text, in the dialog on top or else on the screen. */
    static View find(Activity screen, String text) {
        View view = dialog() != null ? find(dialog().getWindow().getDecorView(), text) : null;
        return view != null ? view : find(screen.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks what shows the text (the card, list item or button around it). */
    static void click(Activity screen, String text) throws InterruptedException {
        View view = find(screen, text);
        assertNotNull(text + " in " + Device.texts(screen), view);
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            list.performItemClick(view, list.getPositionForView(view), 0);
        } else {
            view.performClick();
        }
        idle();
    }
}

/*
 * Drives the phone's main screen, from the splash onwards, and each screen its drawer, toolbar and
 * dialogs open, against the stub server. Each test starts the server and boots the device, and
 * start() follows the app from SplashActivity to MainActivity through Device.follow. rows()
 * renders the shown lists of a HorizontalListAdapter as "title: key key;" text, and assertRows
 * compares it after waiting, since loaders run in the background. change() edits the video table
 * directly, as a catalogue update would, to check that open lists reload. settings() rewrites the
 * stub's remote settings by text replacement before the app reads them.
 */
package fenririo.adrama.mobile.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import fenririo.adrama.Device;
import fenririo.adrama.R;
import fenririo.adrama.StubBackend;
import fenririo.adrama.data.VideoContract;
import fenririo.adrama.mobile.adapter.CursorRecyclerViewAdapter;
import fenririo.adrama.mobile.adapter.HorizontalListAdapter;
import fenririo.adrama.mobile.fragment.SettingsFragment;
import fenririo.adrama.model.Notification;
import fenririo.adrama.service.NotificationService;
import fenririo.adrama.ui.FAQActivity;
import fenririo.adrama.util.VideoHelper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/**
 * The phone's main screen and every screen its drawer and toolbar open, with the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Unlike the detail tests, no catalogue is imported here; the splash started by start()
        // does that.
        server = StubBackend.start();
        Device.boot(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The remote settings of the stub server, with each pair of texts replaced. */
    private void settings(String... replacements) throws Exception {
        // Arguments come in find-then-replace pairs; called with none, it just writes the settings
        // for the current server, as the update test does.
        String json = StubBackend.settings(server);
        for (int i = 0; i < replacements.length; i += 2) {
            json = json.replace(replacements[i], replacements[i + 1]);
        }
        StubBackend.writeSettings(json);
    }

    private MainActivity start() throws Exception {
        return start(new Intent(app, SplashActivity.class));
    }

    /** Follows the app from the intent to its main screen. */
    private static MainActivity start(Intent first) throws Exception {
        // Device.follow returns every screen opened on the way, and the last one is the main
        // screen.
        List<Activity> screens = Device.follow(first, MainActivity.class);
        return (MainActivity) screens.get(screens.size() - 1);
    }

    private static Menu drawer(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    /** The category submenu, the drawer's last entry. */
    private static Menu categories(MainActivity main) {
        // The category submenu is the drawer's last item, found through the menu size.
        return drawer(main).getItem(drawer(main).size() - 1).getSubMenu();
    }

    private static void choose(MainActivity main, int id) {
        drawer(main).performIdentifierAction(id, 0);
        // Idling the main looper lets the drawer action's fragment change and handlers run before
        // the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Performs a drawer entry and starts the screen it opens. */
    private static <T extends Activity> T open(MainActivity main, int id, Class<T> screen) throws Exception {
        choose(main, id);
        return follow(main, screen);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> screen) throws Exception {
        // Takes the intent the screen just started and follows it until the wanted screen, casting
        // the first screen returned.
        return screen.cast(Device.follow(shadowOf(from).getNextStartedActivity(), screen).get(0));
    }

    private static String keys(Cursor cursor) {
        StringBuilder keys = new StringBuilder();
        // Starts from moveToFirst, so the cursor's earlier position does not matter. It is left
        // open because the adapter still reads it. Each key is preceded by a space, e.g. " s1 s3".
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            keys.append(' ').append(cursor.getString(cursor.getColumnIndex("key")));
        }
        return keys.toString();
    }

    /** The shown rows of a list screen: "title: key key;" each. */
    private static String rows(Activity screen) {
        HorizontalListAdapter adapter = (HorizontalListAdapter) ((RecyclerView) screen.findViewById(R.id.rvHorizontalList)).getAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Items without a cursor are left out, so only rows with data appear, e.g. "Romance:
            // s2 s1;".
            if (adapter.getItem(i).getCursor() != null) {
                rows.append(adapter.getItem(i).getTitle()).append(':').append(keys(adapter.getItem(i).getCursor())).append(';');
            }
        }
        return rows.toString();
    }

    /** Waits a while for the rows (loaders run in the background), then compares. */
    private static void assertRows(String expected, Activity screen) throws Exception {
        try {
            // Waits with a limit of 10; the timeout's AssertionError is swallowed so the final
            // assertEquals reports expected and actual text.
            StubBackend.idleUntil(() -> expected.equals(rows(screen)), 10);
        } catch (AssertionError timedOut) {
            // the comparison below tells what differs
        }
        assertEquals(expected, rows(screen));
    }

    /** Opens a list from the drawer: its title in the toolbar, its rows. */
    private static void assertOpens(MainActivity main, int id, String title, String rows) throws Exception {
        choose(main, id);
        assertEquals(title, main.getSupportActionBar().getTitle());
        assertRows(rows, main);
    }

    /** Leaves the shown list and comes back to it, as from a screen it opened. */
    private static void leaveAndReturn(MainActivity main) {
        FragmentManager fragments = main.getSupportFragmentManager();
        // Capping the content fragment at STARTED pauses it, and raising it to RESUMED resumes it,
        // so its pause and resume run without the activity leaving the screen.
        fragments.beginTransaction().setMaxLifecycle(fragments.findFragmentById(R.id.content_frame), Lifecycle.State.STARTED).commitNow();
        fragments.beginTransaction().setMaxLifecycle(fragments.findFragmentById(R.id.content_frame), Lifecycle.State.RESUMED).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Changes one value of a series in the video table, as a catalogue update does. */
    private void change(String key, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // Updates by key through the resolver, which notifies observers the way a real update
        // does.
        app.getContentResolver().update(VideoContract.VideoEntry.CONTENT_URI, values, "key = ?", new String[]{key});
    }

    /** Runs the drawer's slide: the host draws no frames by itself. */
    private static void frames(Activity screen) {
        // Twenty draws with 50 ms of looper time after each gives one simulated second, enough for
        // the slide to finish.
        for (int i = 0; i < 20; i++) {
            screen.getWindow().getDecorView().draw(new Canvas());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The message of the latest dialog. */
    private static String message() {
        // Reads the standard message view of whatever dialog came last, without waiting.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button of the latest dialog. */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling lets the button's handler finish before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void watchNowShowsWatchingThenOneRowPerCategory() throws Exception {
        MainActivity main = start();
        assertFalse(drawer(main).findItem(R.id.nav_offline).isVisible());
        // A saved watching entry puts s4 into a Continue Watching row ahead of the category rows.
        VideoHelper.saveWatching(main, "s4", 2, 60000);
        // The rows follow the category order, with keys in each row's order, e.g. "Action: s4 s3".
        assertOpens(main, R.id.nav_watch_now, "Watch Now", "Continue Watching: s4;Romance: s2 s1;Action: s4 s3;Comedy: s7 s6;Mystery: s8;");
    }

    @Test
    public void yearsShowsOneRowPerYearNewestFirst() throws Exception {
        MainActivity main = start();
        // Years are listed newest first.
        assertOpens(main, R.id.nav_years, "Years", "2024: s8 s7 s3 s1;2023: s2;2022: s6 s4;");
        // A catalogue update: every row takes its new list.
        change("s1", "release", "9999999999999");
        // A larger release value moves s1 to the front of its 2024 row, while the other rows keep
        // their lists.
        assertRows("2024: s1 s8 s7 s3;2023: s2;2022: s6 s4;", main);
    }

    @Test
    public void alphabetShowsOneRowPerInitial() throws Exception {
        // Each letter heads a row of the series whose names start with it, in letter order.
        assertOpens(start(), R.id.nav_alphabet, "A to Z", "A: s7;F: s8;H: s1;I: s4;N: s6;R: s2;T: s3;");
    }

    @Test
    public void choosingACategorySavesItMovesTheCheckAndFiltersTheOpenList() throws Exception {
        MainActivity main = start();
        Menu categories = categories(main);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < categories.size(); i++) {
            titles.append(categories.getItem(i).getTitle()).append(';');
        }
        // "All" comes first, then the categories in catalogue order.
        assertEquals("All;Romance;Action;Comedy;Mystery;", titles.toString());
        // The check icon marks All at the start.
        assertEquals(R.drawable.ic_check, shadowOf(categories.getItem(0).getIcon()).getCreatedFromResId());

        choose(main, R.id.nav_alphabet);
        // Identifier 2 is Action, the third item, as the saved preference below shows.
        categories.performIdentifierAction(2, 0);
        assertEquals("Action", prefs().getString("currentCategory", null));
        assertEquals(R.drawable.ic_uncheck, shadowOf(categories.getItem(0).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_check, shadowOf(categories.getItem(2).getIcon()).getCreatedFromResId());
        // The open A-to-Z list is filtered to Action at once, keeping I: s4 and T: s3.
        assertRows("I: s4;T: s3;", main);
    }

    @Test
    public void favoriteShowsTheFavoritesElseThePlaceholder() throws Exception {
        MainActivity main = start();
        choose(main, R.id.nav_favorite);
        // With no favourites, the placeholder text is shown instead of a list.
        assertTrue(Device.texts(main).contains(main.getString(R.string.favorite_description)));

        VideoHelper.setFavorite(main, "s3", true);
        VideoHelper.setFavorite(main, "s1", true);
        choose(main, R.id.nav_favorite);
        // Favourites are ordered by name: Harbour Lights (s1) comes before s3, whose name starts
        // with T.
        assertRows("Favorites: s1 s3;", main);
        assertFalse(Device.texts(main).contains(main.getString(R.string.favorite_description)));
        // A catalogue update renames s1.
        change("s1", "name", "Zither");
        // Renamed to Zither, s1 now sorts after s3.
        assertRows("Favorites: s3 s1;", main);

        // All taken out, then two others chosen
        VideoHelper.setFavorite(main, "s3", false);
        VideoHelper.setFavorite(main, "s1", false);
        // Returning to the list reloads the favourites, so the placeholder comes back once all are
        // removed.
        leaveAndReturn(main);
        assertTrue(Device.texts(main).contains(main.getString(R.string.favorite_description)));
        VideoHelper.setFavorite(main, "s2", true);
        VideoHelper.setFavorite(main, "s4", true);
        leaveAndReturn(main);
        // s4 (initial I) sorts before s2 (initial R).
        assertRows("Favorites: s4 s2;", main);
        assertFalse(Device.texts(main).contains(main.getString(R.string.favorite_description)));
    }

    @Test
    public void offlineWorksWithTheExternalPlayersIntents() throws Exception {
        // Sets "mb" to true and gives player_ext_info a JSON object naming the outside player's
        // package, its play, info and offline activities, and version code 3.
        settings("\"mb\": false", "\"mb\": true", "\"player_ext_info\": \"{}\"", "\"player_ext_info\": \"{"
                + "\\\"appId\\\": \\\"ext.player\\\", \\\"class\\\": \\\"ext.player.Play\\\", \\\"info_class\\\": \\\"ext.player.Info\\\", "
                + "\\\"offline_class\\\": \\\"ext.player.Offline\\\", \\\"version_code\\\": 3}\"");
        // The device: a store app, the outside player (version 3) and mounted storage of 4 MB, 1 MB free.
        PackageManager packages = app.getPackageManager();
        // A store app that handles ACTION_VIEW is installed.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
        shadowOf(packages).addActivityIfNotPresent(store);
        shadowOf(packages).addIntentFilterForActivity(store, new IntentFilter(Intent.ACTION_VIEW));
        PackageInfo player = new PackageInfo();
        player.packageName = "ext.player";
        // Version 3 equals the version_code in the settings.
        player.setLongVersionCode(3);
        shadowOf(packages).installPackage(player);
        for (String activity : new String[]{"Play", "Info", "Offline"}) {
            shadowOf(packages).addActivityIfNotPresent(new ComponentName("ext.player", "ext.player." + activity));
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // ShadowStatFs counts 4096-byte blocks: 1024 blocks make 4 MB in all, and 256 available
        // make 1 MB free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1024, 256, 256);

        MainActivity main = start();
        assertTrue(drawer(main).findItem(R.id.nav_offline).isVisible());
        choose(main, R.id.nav_offline);
        // Opening Offline hands over to the outside player's Info activity for the offline data.
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals("ext.player.Info", info.getComponent().getClassName());
        // Backing out of the player's screen does not open it again, till the next return.
        shadowOf(main).receiveResult(info, Activity.RESULT_CANCELED, null);
        // After a cancelled answer, the first return opens nothing and shows no dialog; only the
        // second return asks again.
        leaveAndReturn(main);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        leaveAndReturn(main);
        info = shadowOf(main).getNextStartedActivity();

        // Episodes 1 and 2 of s1 and 1 of s3 are offline; s6's state 4 is not.
        shadowOf(main).receiveResult(info, Activity.RESULT_OK, new Intent()
                .putExtra("OFFLINE_DATA", "{\"ad_s1_1\":1,\"ad_s1_2\":1,\"ad_s3_1\":1,\"ad_s6_1\":4}"));
        StubBackend.idleUntil(() -> ((RecyclerView) main.findViewById(R.id.rvOfflineMovies)).getAdapter() != null);
        // s1 with two episodes and s3 with one make 2 series and 3 episodes; the s6 entry with
        // state 4 is not counted.
        assertEquals("2", ((TextView) main.findViewById(R.id.txtOfflineMovies)).getText().toString());
        assertEquals("3", ((TextView) main.findViewById(R.id.txtOfflineEpisodes)).getText().toString());
        assertEquals("4 MB total, 1 MB free", ((TextView) main.findViewById(R.id.txtStorage)).getText().toString());
        // The bar shows the used share: (4 − 1) / 4 = 75.
        assertEquals(75, ((ProgressBar) main.findViewById(R.id.pgbStorage)).getProgress());
        RecyclerView list = main.findViewById(R.id.rvOfflineMovies);
        assertEquals(" s1 s3", keys(((CursorRecyclerViewAdapter<?>) list.getAdapter()).getCursor()));

        main.findViewById(R.id.btnClear).performClick();
        Intent clear = shadowOf(main).getNextStartedActivity();
        assertEquals("ext.player.Offline", clear.getComponent().getClassName());
        // Clear goes to the player's Offline activity, with one entry for each of the 3 offline
        // episodes.
        assertEquals(3, clear.getStringArrayListExtra("clear").size());

        // A catalogue update: the list takes the new data.
        RecyclerView.Adapter<?> shown = list.getAdapter();
        // The update replaces the adapter object, so the test waits until it differs from the one
        // kept.
        change("s1", "name", "Zither");
        StubBackend.idleUntil(() -> list.getAdapter() != shown);
        assertEquals(" s1 s3", keys(((CursorRecyclerViewAdapter<?>) list.getAdapter()).getCursor()));
        // None offline, then two others: the return after an answer opens no screen, the next one does.
        for (String offline : new String[]{"{}", "{\"ad_s2_1\":1,\"ad_s4_1\":1}"}) {
            // Two returns per pass, since the one after an answer opens nothing; the second starts
            // Info, whose result is then given.
            leaveAndReturn(main);
            leaveAndReturn(main);
            shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("OFFLINE_DATA", offline));
        }
        StubBackend.idleUntil(() -> " s2 s4".equals(keys(((CursorRecyclerViewAdapter<?>) list.getAdapter()).getCursor())));

        // The player plays louder itself: Settings has no volume boost then.
        SettingsActivity settings = open(main, R.id.nav_settings, SettingsActivity.class);
        // With the outside player in use, the volume boost preference is left out of Settings.
        assertNull(fragment(settings).findPreference("volumeBoost"));
    }

    @Test
    public void shareOffersTheWebsiteLinkThroughTheChooser() throws Exception {
        MainActivity main = start();
        choose(main, R.id.nav_share);
        // Without a chooser on the device, nothing is started and a toast explains why.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.no_browser_message), ShadowToast.getTextOfLatestToast());

        // The device's chooser
        ComponentName chooser = new ComponentName("android", "android.Chooser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only a chooser with the default category can receive the share.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooser, filter);
        choose(main, R.id.nav_share);
        Intent shared = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // The shared text is the server's root URL.
        assertEquals("http://127.0.0.1:" + server.port() + "/", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void faqShowsTheRemoteLinkElseSaysThereIsNoNetwork() throws Exception {
        MainActivity main = start();
        FAQActivity faq = open(main, R.id.nav_faq, FAQActivity.class);
        assertEquals("FAQ", faq.getSupportActionBar().getTitle());
        // The FAQ page URL comes from the remote settings, on the stub server's port.
        assertEquals("http://127.0.0.1:" + server.port() + "/files/faq.html",
                shadowOf((WebView) faq.findViewById(R.id.webView_faq)).getLastLoadedUrl());

        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        choose(main, R.id.nav_faq);
        // Without a network, no screen is opened and a dialog says so.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.message_not_internet), message());
    }

    @Test
    public void feedbackSendsTheFilledFormToTheTeam() throws Exception {
        FeedbackActivity feedback = open(start(), R.id.nav_feedback, FeedbackActivity.class);
        Menu menu = ((Toolbar) feedback.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.action_send, 0);
        // A subject is checked first, then the content, and nothing is started until both are
        // filled.
        assertEquals(feedback.getString(R.string.no_subject_message), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.edtTitle)).setText("Subtitles");
        menu.performIdentifierAction(R.id.action_send, 0);
        assertEquals(feedback.getString(R.string.no_content_message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(feedback).getNextStartedActivity());

        ((EditText) feedback.findViewById(R.id.edtContent)).setText("Please add more.");
        menu.performIdentifierAction(R.id.action_send, 0);
        // The email goes through a chooser, with the form's subject and text.
        Intent email = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("team@adrama.invalid", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Subtitles", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Please add more.", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void searchFindsTheTypedNameInTheChosenCategory() throws Exception {
        MainActivity main = start();
        // Picks Action before searching, and the search keeps to that category.
        categories(main).performIdentifierAction(2, 0);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        SearchActivity search = follow(main, SearchActivity.class);
        assertTrue(Device.texts(search).contains(search.getString(R.string.search_description)));

        SearchView field = (SearchView) ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // Upper-case "FERRY" finds s3, so the match ignores case.
        field.setQuery("FERRY", false);
        assertRows("Results for \"FERRY\": s3;", search);
        // s2's name has "tea", but s2 is no action series.
        field.setQuery("tea", false);
        // A query with no match shows an empty row under the "No results" title.
        assertRows("No results for \"tea\":;", search);
        // An empty text keeps the last results.
        field.setQuery("", false);
        // An empty query keeps the last results, and the description text does not come back.
        assertRows("No results for \"tea\":;", search);
        assertFalse(Device.texts(search).contains(search.getString(R.string.search_description)));
    }

    @Test
    public void theOlderSearchKeepsOnlyTheLatestQuery() throws Exception {
        categories(start()).performIdentifierAction(2, 0);
        // The class in the mobile package, not the one in this test's package.
        Activity search = Robolectric.buildActivity(fenririo.adrama.mobile.SearchActivity.class).setup().get();
        SearchView field = (SearchView) ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        field.setQuery("FERRY", false);
        assertRows("Results for \"FERRY\": s3;", search);
        // The first query's cursor is kept, to check that the next query closes it.
        Cursor ferry = ((HorizontalListAdapter) ((RecyclerView) search.findViewById(R.id.rvHorizontalList)).getAdapter()).getItem(0).getCursor();
        field.setQuery("iron", false);
        assertRows("Results for \"iron\": s4;", search);
        // the earlier query's loader is done with: its cursor is closed
        assertTrue(ferry.isClosed());
    }

    @Test
    public void backClosesTheDrawerThenExitsOnASecondPressWithinFourSeconds() throws Exception {
        MainActivity main = start();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The home button opens the drawer; frames() lets the slide finish.
        shadowOf(main).clickMenuItem(android.R.id.home);
        frames(main);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        // The first back closes the drawer without the exit toast.
        frames(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(ShadowToast.showedToast(main.getString(R.string.press_back_close_app)));

        int toasts = ShadowToast.shownToastCount();
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_back_close_app), ShadowToast.getTextOfLatestToast());
        // Sleeping 4.1 seconds passes the four-second window, so the next press shows the toast
        // again instead of exiting.
        Thread.sleep(4100);
        main.onBackPressed();
        // Two toasts were shown, and the app is still open.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // A second press within the window finishes the screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void notificationsShowOnStartAndAreMarkedRead() throws Exception {
        // Started by hand: follow() waits longer than the snackbar shows.
        Robolectric.buildActivity(SplashActivity.class, new Intent(app, SplashActivity.class)).setup();
        // The splash's next intent is caught from the application, then MainActivity is built from
        // it.
        Intent[] next = new Intent[1];
        StubBackend.idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        MainActivity main = controller.get();
        // A snackbar reports the 4 unread notifications, and the toolbar badge shows.
        StubBackend.idleUntil(() -> Device.texts(main).contains("You have 4 new notifications"));
        assertEquals(View.VISIBLE, notificationAction(main).findViewById(R.id.notification_badge).getVisibility());

        notificationAction(main).performClick();
        NotificationActivity notifications = follow(main, NotificationActivity.class);
        List<String> texts = Device.texts(notifications);
        // The newer-looking notice, Mystery, is listed above the welcome.
        assertTrue(texts.toString(), texts.indexOf("New category: Mystery.") < texts.indexOf("Welcome to the new catalogue."));
        RecyclerView list = notifications.findViewById(R.id.rcvNotification);
        // Opening the item at position 1 shows its message, and confirming marks only that one
        // read.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Rainy Season Tea House: season two is here.", message());
        press(AlertDialog.BUTTON_POSITIVE);
        // read() lists each notification's read flag in order.
        assertEquals("false true false false ", read());

        ((Toolbar) notifications.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_mark_as_read, 0);
        press(AlertDialog.BUTTON_POSITIVE);
        // Mark-all needs a confirmation, then every notification is read.
        assertEquals("true true true true ", read());
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // After a pause and resume, the main screen hides the badge.
        assertEquals(View.GONE, notificationAction(main).findViewById(R.id.notification_badge).getVisibility());
    }

    private static View notificationAction(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_notification).getActionView();
    }

    private String read() {
        StringBuilder read = new StringBuilder();
        // Each flag is followed by a space, e.g. "false true false false ".
        for (Notification notification : NotificationService.getNotifications(app)) {
            read.append(notification.isRead()).append(' ');
        }
        return read.toString();
    }

    @Test
    public void offersTheNewerVersionAtStartAndInstallsItsDownload() throws Exception {
        // The server's data with a version newer than the app's 42
        server.stop();
        // Copies the server's data into a temporary folder.
        Path data = Files.createTempDirectory("data");
        Path source = Paths.get("stubs/server/data");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // The walk gives the root first, then each folder before its files. Copying a
                // folder makes an empty one, and REPLACE_EXISTING lets the root copy over the
                // temporary folder that already exists.
                Files.copy(file, data.resolve(source.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Path update = data.resolve("update.properties");
        // The version in update.properties is raised from 42 to 43, above the app's own.
        Files.write(update, new String(Files.readAllBytes(update), "UTF-8").replace("version=42", "version=43").getBytes("UTF-8"));
        // Port 0 takes any free port.
        server = ApiServer.start(0, data);
        // Writes the settings again, as StubBackend.settings gives them for the new server.
        settings();

        MainActivity main = start();
        // The update offer appears on start.
        assertEquals("Version 6.3.0 is available: smoother playback and a new Mystery category.", message());
        press(AlertDialog.BUTTON_POSITIVE);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.please_wait), message());
        // The download runs in the background, and the test waits until the install screen is
        // started.
        StubBackend.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertFalse(progress.isShowing());
        // The progress dialog reached 100 and was closed before the install.
        assertEquals(100, progress.getProgress());
        assertEquals("content://fenririo.adrama.provider/download/aDrama.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install reads the APK through a content URI, so read permission is granted on the
        // intent.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The bytes behind the URI equal the served update file.
        assertArrayEquals(Files.readAllBytes(data.resolve("files/app/update.apk")),
                main.getContentResolver().openInputStream(install.getData()).readAllBytes());
    }

    @Test
    public void settingsChecksForUpdatesWhenAsked() throws Exception {
        MainActivity main = start();
        SettingsActivity settings = open(main, R.id.nav_settings, SettingsActivity.class);
        Preference check = fragment(settings).findPreference("checkUpdate");
        // The summary shows the installed version, 6.2.9.
        assertEquals("Current version: 6.2.9", check.getSummary().toString());
        check.performClick();
        String latest = main.getString(R.string.message_lastest_version);
        // The check runs in the background, and with version 42 served the app says it is up to
        // date.
        StubBackend.idleUntil(() -> latest.equals(message()));

        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        check.performClick();
        // Without a network, the check stops at once with the not-internet message.
        assertEquals(main.getString(R.string.message_not_internet), message());
    }

    @Test
    public void settingsClearsTheWatchingHistoryOnlyWhenConfirmed() throws Exception {
        MainActivity main = start();
        VideoHelper.saveWatching(main, "s4", 2, 60000);
        SettingsActivity settings = open(main, R.id.nav_settings, SettingsActivity.class);
        Preference clear = fragment(settings).findPreference("clearHistory");
        clear.performClick();
        assertEquals(main.getString(R.string.clear_history_message), message());
        // Cancelling keeps the history; only the positive button clears it.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(VideoHelper.hasWatching(main, "s4"));
        clear.performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(VideoHelper.hasWatching(main, "s4"));
    }

    @Test
    public void settingsChangesTheLanguageWithARestart() throws Exception {
        SettingsActivity settings = open(start(), R.id.nav_settings, SettingsActivity.class);
        // Only an Android box offers the TV mode.
        assertNull(fragment(settings).findPreference("tvMode"));
        ListPreference language = fragment(settings).findPreference("language");
        // The listener refuses the change so that the dialog can confirm it first, and the saved
        // value stays "default" until then.
        assertFalse(language.callChangeListener("zh"));
        assertEquals("default", prefs().getString("language", null));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("zh", prefs().getString("language", null));
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // Restarts from the splash with the task cleared, so the new language takes effect from
        // the start.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The main screen's title now comes from the Chinese resources.
        assertEquals("現在觀看", start(restart).getSupportActionBar().getTitle());
    }

    @Test
    public void settingsSwitchesTheTvModeOfABoxAndTheVolumeBoost() throws Exception {
        MainActivity main = start();
        // USB host and Ethernet make the device count as a box, and the TV mode preference
        // appears.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_ETHERNET, true);
        SettingsActivity settings = open(main, R.id.nav_settings, SettingsActivity.class);
        SwitchPreferenceCompat tvMode = fragment(settings).findPreference("tvMode");
        tvMode.performClick();
        // The switch is saved at once, and the negative button turns it back off.
        assertTrue(prefs().getBoolean("tvMode", false));
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(prefs().getBoolean("tvMode", true));
        tvMode.performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        // Confirming starts the leanback launcher.
        assertTrue(shadowOf(settings).getNextStartedActivity().hasCategory(Intent.CATEGORY_LEANBACK_LAUNCHER));
        tvMode.performClick();
        // Turning TV mode off takes effect with no dialog.
        assertFalse(prefs().getBoolean("tvMode", true));

        SwitchPreferenceCompat boost = fragment(settings).findPreference("volumeBoost");
        // Volume boost starts on, and one click turns it off.
        assertTrue(boost.isChecked());
        boost.performClick();
        assertFalse(prefs().getBoolean("volumeBoost", true));
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static SettingsFragment fragment(SettingsActivity settings) {
        // The settings fragment sits in the activity's content view.
        return (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }
}

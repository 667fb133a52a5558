/*
 * Drives the phone's series detail screen end to end against a stub HTTP server under Robolectric.
 * Before each test, start() runs the stub backend, boots the device, activates the remote settings
 * and imports the catalogue as the splash does; tearDown stops the server. A test opens a series
 * by tapping its poster in a VideoAdapter list, then plays, resumes, downloads or favourites
 * through list dialogs read with ShadowDialog. The static helpers are not private, so other screen
 * tests in the package can call them. Some tests stop the server early to reach the offline and
 * connection-error paths.
 */
package fenririo.adrama.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.exoplayer2.ui.PlayerView;

import fenririo.adrama.Device;
import fenririo.adrama.R;
import fenririo.adrama.StubBackend;
import fenririo.adrama.data.FetchVideoService;
import fenririo.adrama.data.VideoContract;
import fenririo.adrama.mobile.ControlsActivity;
import fenririo.adrama.mobile.adapter.VideoAdapter;
import fenririo.adrama.util.DownloadService;
import fenririo.adrama.util.Utils;
import fenririo.adrama.util.VideoHelper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Replaced before each test and stopped after it; tests that need no network stop it earlier
     * themselves.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The stub server, its settings and the catalogue imported as the splash does. */
    static ApiServer start() throws Exception {
        // Server first, then device boot and settings, then the import, which needs all three in
        // place.
        ApiServer server = StubBackend.start();
        Device.boot(false);
        StubBackend.activateSettings();
        List<Integer> progress = new ArrayList<>();
        // The import reports progress values through the callback, and each one is collected here.
        FetchVideoService.initData(RuntimeEnvironment.getApplication(), progress::add);
        // Runs the loopers until the finish value has been reported, so callers get a filled video
        // table.
        StubBackend.idleUntil(() -> progress.contains(FetchVideoService.PROGRESS_FINISH));
        return server;
    }

    /** Serves remote settings that the stub's settings file has off turned on. */
    static void turnOn(String... names) throws Exception {
        // Reads the settings file named by the adrama.remoteConfig system property and flips each
        // named flag by exact text. Only the form "name": false, with one space after the colon,
        // is changed, e.g. "offline_mode": false becomes true; other spellings are left as they
        // are. The result is written and activated.
        String json = new String(Files.readAllBytes(Paths.get(System.getProperty("adrama.remoteConfig"))), StandardCharsets.UTF_8);
        for (String name : names) {
            json = json.replace("\"" + name + "\": false", "\"" + name + "\": true");
        }
        StubBackend.writeSettings(json);
        StubBackend.activateSettings();
    }

    /** Taps the series' poster in a list of the catalogue, as the phone lists show it, and opens the screen it starts. */
    static DetailActivity open(String key) throws Exception {
        // A bare activity hosts the adapter, so the poster's click starts the detail screen from
        // it and the shadow can capture that intent.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the row with the key is queried, so adapter position 0 is that series.
        Cursor cursor = list.getContentResolver().query(VideoContract.VideoEntry.CONTENT_URI, null, "key = ?", new String[]{key}, null);
        VideoAdapter adapter = new VideoAdapter(list, cursor);
        RecyclerView posters = new RecyclerView(list);
        posters.setLayoutManager(new LinearLayoutManager(list));
        // The holder is created and bound by hand rather than through a layout pass; binding sets
        // the click listener that the next step fires.
        VideoAdapter.ViewHolder poster = adapter.onCreateViewHolder(posters, 0);
        adapter.onBindViewHolder(poster, 0);
        poster.itemView.performClick();
        return show(shadowOf(list).getNextStartedActivity());
    }

    /**
     * Builds the screen from the intent through setup, then waits until the episode list is
     * visible, which the tests take as the sign that the episode data has arrived.
     */
    static DetailActivity show(Intent intent) throws Exception {
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        StubBackend.idleUntil(() -> detail.findViewById(R.id.lsvEpisodes).getVisibility() == View.VISIBLE);
        return detail;
    }

    static ListView episodes(Activity detail) {
        return detail.findViewById(R.id.lsvEpisodes);
    }

    /**
     * Each episode adapter item is a Map.Entry whose key is the episode number, e.g. 12 at row 0
     * once the order is reversed.
     */
    @SuppressWarnings("unchecked")
    static int episodeAt(Activity detail, int row) {
        return ((Map.Entry<Integer, Integer>) episodes(detail).getAdapter().getItem(row)).getKey();
    }

    /** The options of the list dialog on screen, once it shows. */
    static List<String> choices() throws Exception {
        // The dialog is built asynchronously, so the wait also needs its lsvItem list to exist
        // before reading.
        StubBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.lsvItem) != null);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lsvItem);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i).toString());
        }
        return items;
    }

    static void choose(String option) throws Exception {
        // The option is looked up by its shown text; the click goes to that index.
        int index = choices().indexOf(option);
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lsvItem)).performItemClick(index);
        // The dialogs are reset, so the next choices() waits for a new dialog instead of matching
        // the one just used.
        ShadowDialog.reset();
    }

    static Intent started(Activity activity) throws Exception {
        // A one-element array lets the lambda keep the intent it polls. getNextStartedActivity
        // consumes the intent, so it must be kept on the first non-null read.
        Intent[] next = new Intent[1];
        StubBackend.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Plays from the detail screen: play button, resume dialog option (if asked), server; the player's intent. */
    static Intent play(DetailActivity detail, String resume, String serverName) throws Exception {
        detail.findViewById(R.id.btnPlay).performClick();
        // With null, no resume dialog is expected, as when no watch position is saved.
        if (resume != null) {
            choose(resume);
        }
        choose(serverName);
        return started(detail);
    }

    private static String message() throws Exception {
        // Waits for a showing AlertDialog, then reads its standard message view.
        StubBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void showsTheSeriesAndKeepsItsFavouriteAndEpisodeOrder() throws Exception {
        DetailActivity detail = open("s1");
        List<String> texts = Device.texts(detail);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Info", "Episodes", "Harbour Lights", "港灣燈火",
                "Romance - 2024\n", "A ferry captain and a florist keep missing each other by one crossing....")));
        // With nothing saved as watching, the current-episode label stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.txtCurrentEpisode).getVisibility());
        assertEquals(12, episodes(detail).getCount());
        // Episodes are listed in ascending order at first, so episode 1 is at row 0.
        assertEquals(1, episodeAt(detail, 0));

        detail.findViewById(R.id.btnFavorite).performClick();
        // The favourite is stored under the series key, and the toast names the action.
        assertEquals(Collections.singleton("s1"), VideoHelper.getFavorite(context));
        assertEquals("Add to Favorites", ShadowToast.getTextOfLatestToast());
        // The sort menu reverses the list, putting the last episode, 12, at the top.
        shadowOf(detail).clickMenuItem(R.id.action_sort_ep);
        assertEquals(12, episodeAt(detail, 0));

        // Saves episode 3 at position 0, so reopening shows the watching label.
        VideoHelper.saveWatching(context, "s1", 3, 0);
        DetailActivity again = open("s1");
        // Reopened, the series still lists in descending order, so the chosen order outlives the
        // screen.
        assertEquals(12, episodeAt(again, 0));
        assertTrue(Device.texts(again).contains("Watching episode 3"));
        again.findViewById(R.id.btnFavorite).performClick();
        // A second press on the favourite button removes it again, leaving an empty set.
        assertEquals(Collections.emptySet(), VideoHelper.getFavorite(context));
    }

    @Test
    public void playsAnEpisodeFromWatchNowAndListsItInTheWatchingRow() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        RecyclerView rows = main.findViewById(R.id.rvHorizontalList);
        // The rows load in the background, so the test waits until at least two are laid out.
        StubBackend.idleUntil(() -> rows.getChildCount() > 1);
        String watching = main.getString(R.string.watching);
        assertTrue(!Device.texts(main).contains(watching));
        RecyclerView romance = rows.getChildAt(1).findViewById(R.id.recyclerView);
        // In the second row the second poster is Harbour Lights, as the title check below
        // confirms.
        romance.getChildAt(1).performClick();
        DetailActivity detail = show(started(main));
        assertEquals("Harbour Lights", ((TextView) detail.findViewById(R.id.txtTitle)).getText());

        Intent intent = play(detail, null, "Server 1");
        // The stream URL carries the server port plus the key and episode as query parameters, and
        // the Referer header travels as a serializable map extra.
        assertEquals("http://127.0.0.1:" + server.port() + "/files/media/episode.mp4?key=s1&ep=1", intent.getDataString());
        assertEquals("http://127.0.0.1/", ((Map<?, ?>) intent.getSerializableExtra("header")).get("Referer"));
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        Player exo = ((PlayerView) player.get().findViewById(R.id.player_view)).getPlayer();
        // The player really plays the served file; the test waits for the ended state before
        // closing it.
        StubBackend.idleUntil(() -> exo.getPlaybackState() == Player.STATE_ENDED);
        player.get().findViewById(R.id.exo_close).performClick();
        assertTrue(player.get().isFinishing());
        // The player's lifecycle is run to its end before the main screen comes back.
        player.pause().stop().destroy();

        // Pausing and resuming the main screen makes it reload, and the Continue Watching row then
        // holds the series just played.
        screen.pause().resume();
        StubBackend.idleUntil(() -> Device.texts(main).contains(watching));
        List<String> texts = Device.texts(main);
        // The series title directly follows the row's heading in the screen's texts.
        assertEquals("Harbour Lights", texts.get(texts.indexOf(watching) + 1));
    }

    @Test
    public void listsTheEpisodesAfterAnEarlyTurnAndFromTheDownloads() throws Exception {
        // turned before the episode count came in: the looper never ran its answer
        Intent intent = open("s1").getIntent();
        // This screen is created, started and resumed but never idled, so its episode-count answer
        // is never processed before the state is saved.
        Bundle state = new Bundle();
        Robolectric.buildActivity(DetailActivity.class, intent).create().start().resume().saveInstanceState(state);
        // Rebuilt from the saved state, the screen still has to fetch and list all 12 episodes.
        DetailActivity turned = Robolectric.buildActivity(DetailActivity.class, intent).setup(state).get();
        StubBackend.idleUntil(() -> episodes(turned).getVisibility() == View.VISIBLE);
        assertEquals(12, episodes(turned).getCount());

        // a repeated download leaves "02-1.mp4" beside "02.mp4"
        File folder = new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "s1");
        folder.mkdirs();
        new File(folder, "02.mp4").createNewFile();
        // Both files are episode 2, and the offline list below counts one episode, not two.
        new File(folder, "02-1.mp4").createNewFile();
        turnOn("offline_mode");
        // With offline mode on and the server down, the list comes only from the downloaded files.
        server.stop();
        DetailActivity offline = open("s1");
        assertEquals(1, episodes(offline).getCount());
        assertEquals(2, episodeAt(offline, 0));
    }

    @Test
    public void resumesOrGoesOnToTheNextEpisode() throws Exception {
        // Saves episode 2 at 65000 ms.
        VideoHelper.saveWatching(context, "s1", 2, 65000);
        DetailActivity detail = open("s1");
        assertTrue(Device.texts(detail).contains("Watching episode 2"));
        detail.findViewById(R.id.btnPlay).performClick();
        // The asserted positions fall by three seconds each time: 65000 saved, 01:02 offered, and
        // after that resume 00:59. The next-episode option is the saved episode plus one.
        assertEquals(Arrays.asList("Resume from 01:02", "Start from the beginning", "Play next episode (3)"), choices());
        choose("Resume from 01:02");
        choose("Server 2");
        Intent resumed = started(detail);
        assertEquals(2, resumed.getIntExtra("episode", 0));
        // Episode and start position are passed as extras; 01:02 is 62000 ms.
        assertEquals(62000, resumed.getLongExtra("position", 0));
        assertTrue(resumed.getDataString().endsWith("key=s1&ep=2"));

        detail.findViewById(R.id.btnPlay).performClick();
        assertEquals("Resume from 00:59", choices().get(0));
        choose("Play next episode (3)");
        choose("Server 2");
        Intent next = started(detail);
        assertEquals(3, next.getIntExtra("episode", 0));
        // The next episode starts at 0; the default of -1 proves the extra is present.
        assertEquals(0, next.getLongExtra("position", -1));
    }

    @Test
    public void showsTheServersNoticeBeforeItsServers() throws Exception {
        DetailActivity last = open("s7");
        // Child 6 is the seventh and last episode of s7, whose notice comes as a toast beside the
        // server list.
        episodes(last).getChildAt(6).performClick();
        assertEquals(Arrays.asList("Server 1", "Server 2"), choices());
        assertEquals("Last episode of Aunties on Duty.", ShadowToast.getTextOfLatestToast());

        DetailActivity flashing = open("s4");
        episodes(flashing).getChildAt(5).performClick();
        // This s4 episode asks for a confirmation first, and the server list appears only after
        // the positive button.
        assertEquals("This episode has flashing lights. Continue?", message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("Server 1", "Server 2"), choices());
    }

    @Test
    public void tellsWhyAnEpisodeCannotBePlayed() throws Exception {
        DetailActivity detail = open("s5");
        // s5 lists no episodes, and the play button explains that the series was taken down.
        assertEquals(0, episodes(detail).getCount());
        detail.findViewById(R.id.btnPlay).performClick();
        assertEquals("Night Market Detective / 夜市神探 has been taken down.", message());

        ShadowDialog.getLatestDialog().dismiss();
        // With the server stopped, the same press gives the connection error instead.
        server.stop();
        detail.findViewById(R.id.btnPlay).performClick();
        assertEquals(detail.getString(R.string.videos_connect_error), message());

        ShadowDialog.getLatestDialog().dismiss();
        // With no active network, the not-internet message is shown instead.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        detail.findViewById(R.id.btnPlay).performClick();
        assertEquals(detail.getString(R.string.message_not_internet), message());
    }

    @Test
    public void playsAndDownloadsWhenNoAdCanBeHad() throws Exception {
        // Ads are switched on, but none can be loaded in this test, and both playback and download
        // still go ahead.
        turnOn("show_ad_mobile", "offline_mode");
        DetailActivity detail = open("s1");
        assertTrue(play(detail, null, "Server 1").getDataString().endsWith("key=s1&ep=1"));
        episodes(detail).getChildAt(0).findViewById(R.id.btnDownload).performClick();
        choose("Server 1");
        // The download reached the system download manager as exactly one request.
        assertEquals(1, shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void downloadsAnEpisodeAndPlaysItOffline() throws Exception {
        turnOn("offline_mode");
        DetailActivity detail = open("s1");
        episodes(detail).getChildAt(1).findViewById(R.id.btnDownload).performClick();
        choose("Server 2");
        // The download starts a service whose intent carries the download id.
        Intent service = shadowOf(detail).getNextStartedService();
        long id = service.getLongExtra(Utils.DOWNLOADING_ID, 0);
        // the system's download manager: fetches the file, then tells the app it is done
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id));
        // The test acts as the download manager and copies the served file to the request's
        // destination.
        File file = new File(request.getDestination().getPath());
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, file.toPath());
        }
        // Marks the request successful, runs the service and sends the completion broadcast;
        // idling the main looper delivers it.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification results, titled with both series names.
        assertEquals(1, shown.size());
        Notification done = shown.get(0);
        assertEquals("Harbour Lights / 港灣燈火 downloaded", shadowOf(done).getContentTitle());

        server.stop();
        // The notification's content intent opens the detail screen, which with the server down
        // lists only the downloaded episode 2.
        DetailActivity offline = show(shadowOf(done.contentIntent).getSavedIntent());
        assertEquals(1, episodes(offline).getCount());
        assertEquals(2, episodeAt(offline, 0));
        MenuItem clear = ((Toolbar) offline.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_clear_offline_movie);
        // The clear-offline menu item shows because a download exists.
        assertTrue(clear.isVisible());
        episodes(offline).getChildAt(0).performClick();
        // An offline episode plays from the local file path.
        assertEquals(file.getPath(), started(offline).getDataString());

        shadowOf(offline).clickMenuItem(R.id.action_clear_offline_movie);
        // Confirming the clear deletes the series folder and hides the menu item again.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(!file.getParentFile().exists());
        assertTrue(!clear.isVisible());
    }

    @Test
    public void namesItsCastControlsAndPlaysHereWithoutPlayServices() throws Exception {
        // The cast options provider class is named in the manifest meta-data and built
        // reflectively, as the cast framework would.
        Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        CastOptions options = ((OptionsProvider) Class.forName(meta.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME"))
                .getDeclaredConstructor().newInstance()).getCastOptions(context);
        assertEquals(context.getString(R.string.cast_id), options.getReceiverApplicationId());
        // The expanded controller and the media notification both target ControlsActivity, which
        // must also be a declared activity.
        assertEquals(ControlsActivity.class.getName(), options.getCastMediaOptions().getExpandedControllerActivityClassName());
        assertEquals(ControlsActivity.class.getName(), options.getCastMediaOptions().getNotificationOptions().getTargetActivityClassName());
        assertEquals(ControlsActivity.class.getName(), context.getPackageManager().getActivityInfo(new ComponentName(context, ControlsActivity.class), 0).name);

        DetailActivity detail = open("s1");
        // With no Play services on the test device, the route button stays hidden and playback
        // goes to the local PlayerActivity.
        assertTrue(!((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.media_route_menu_item).isVisible());
        assertEquals(PlayerActivity.class.getName(), play(detail, null, "Server 2").getComponent().getClassName());
    }
}

/*
 * Checks app startup under Robolectric against the stub API server by following the splash screen
 * until the main screen appears, then inspecting its views and the local video table. keys() reads
 * every stored key in ascending order and joins them with semicolons. It gives an empty string
 * when the table has no rows, so the whole catalogue can be compared with a single equals.
 */
package fenririo.adrama.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

import fenririo.adrama.Device;
import fenririo.adrama.R;
import fenririo.adrama.StubBackend;
import fenririo.adrama.data.VideoContract;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = StubBackend.start();
        Device.boot(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<Activity> start() throws Exception {
        // Returns each activity started along the way, ending at the given class; the tests expect
        // splash first and main second.
        return Device.follow(new Intent(context, SplashActivity.class), MainActivity.class);
    }

    private String keys() {
        Cursor cursor = context.getContentResolver().query(VideoContract.VideoEntry.CONTENT_URI,
                new String[]{"key"}, null, null, "key ASC");
        StringBuilder keys = new StringBuilder();
        while (cursor.moveToNext()) {
            keys.append(cursor.getString(0)).append(';');
        }
        cursor.close();
        return keys.toString();
    }

    @Test
    public void startsToTheMainScreenWithTheCatalogue() throws Exception {
        List<Activity> screens = start();
        // Exactly two screens: the splash screen and then the main screen.
        assertEquals(2, screens.size());
        Activity main = screens.get(1);
        assertTrue(main instanceof MainActivity);
        List<String> texts = Device.texts(main);
        assertTrue(texts.toString(), texts.contains("Romance"));
        assertTrue(texts.toString(), texts.contains("Harbour Lights"));
        RecyclerView rows = main.findViewById(R.id.rvHorizontalList);
        assertTrue(rows.getAdapter().getItemCount() > 1);
    }

    @Test
    public void appliesTheServersChangesWhenTheMainScreenResumes() throws Exception {
        start();
        // Waits until s8 has been stored; the exact list then also shows that s5 is no longer
        // present.
        StubBackend.idleUntil(() -> keys().contains("s8"));
        assertEquals("s1;s2;s3;s4;s6;s7;s8;", keys());
        // The toast names the category affected by the server's changes.
        assertEquals(context.getString(R.string.message_updated_data, "Mystery"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tellsWhenTheServerCannotBeReached() throws Exception {
        server.stop();
        // Follows only as far as SplashActivity, because with the server down the app should stay
        // on that screen.
        Activity splash = Device.follow(new Intent(context, SplashActivity.class), SplashActivity.class).get(0);
        StubBackend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.message_initialize_error), ShadowToast.getTextOfLatestToast());
        // An empty string means no video rows were stored when initialisation failed.
        assertEquals("", keys());
        // The splash screen must remain open after the error rather than finishing.
        assertTrue(!splash.isFinishing());
    }
}

/*
 * Checks catalogue import against the stub server. setUp starts the server and fetches the remote
 * settings before each test, and tearDown stops it. importCatalogue runs the initial import, waits
 * until a finish or error progress value arrives, then requires finish. The tests then read the
 * table through the content provider and compare key lists, column values, the stored data version
 * and the last toast.
 */
package fenririo.adrama.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import androidx.preference.PreferenceManager;
import fenririo.adrama.StubBackend;

import java.util.ArrayList;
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
public class FetchVideoServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = StubBackend.start();
        StubBackend.activateSettings();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Joins one column of every matching row, ordered by key, each value followed by ';', as in
     * "s1;s2;". A null selection matches every row.
     */
    private String column(String column, String selection) {
        Cursor cursor = context.getContentResolver().query(VideoContract.VideoEntry.CONTENT_URI,
                null, selection, null, "key ASC");
        StringBuilder values = new StringBuilder();
        while (cursor.moveToNext()) {
            values.append(cursor.getString(cursor.getColumnIndex(column))).append(';');
        }
        cursor.close();
        return values.toString();
    }

    private void importCatalogue() throws InterruptedException {
        List<Integer> progress = new ArrayList<>();
        FetchVideoService.initData(context, progress::add);
        // Waiting for either outcome lets a failed import end quickly, and the check on the last
        // value then reports the failure instead of a timeout.
        StubBackend.idleUntil(() -> progress.contains(FetchVideoService.PROGRESS_FINISH)
                || progress.contains(FetchVideoService.PROGRESS_ERROR));
        assertEquals(FetchVideoService.PROGRESS_FINISH, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void importsTheEncryptedCatalogue() throws Exception {
        importCatalogue();
        assertEquals("s1;s2;s3;s4;s5;s6;s7;", column("key", null));
        assertEquals("Romance;", column("category", "key = 's1'"));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getLong("DataVersion", 0));
    }

    @Test
    public void mergesTheServersChanges() throws Exception {
        importCatalogue();
        FetchVideoService.updateData(context);
        // Polls the table until the inserted key appears, since updateData is given no callback to
        // wait on.
        StubBackend.idleUntil(() -> column("key", null).contains("s8"));
        // s2 updated in place, s8 inserted in a new category, s5 taken down
        assertEquals("s1;s2;s3;s4;s6;s7;s8;", column("key", null));
        assertTrue(column("updated", "key = 's2'").startsWith("1717243200000"));
        assertEquals(context.getString(fenririo.adrama.R.string.message_updated_data, "Mystery"),
                ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Checks the video content provider through the application's content resolver: single and bulk
 * inserts, updates, deletes and queries on the video table, then the search-suggestion path. row()
 * builds the values each insert uses, and names() reads back the name column of a cursor in its
 * order. Those names are the only thing the assertions compare.
 */
package fenririo.adrama.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final Uri uri = VideoContract.VideoEntry.CONTENT_URI;

    /**
     * Every row gets a description of its name plus " story", e.g. "Sun" gives "Sun story", which
     * the suggestion test matches on; updated is fixed at 1.
     */
    private static ContentValues row(String key, String name, String category) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("name", name);
        values.put("category", category);
        values.put("description", name + " story");
        values.put("updated", 1L);
        return values;
    }

    /**
     * Appends each name with a trailing ';', e.g. "Alpha 2;Beta;", and closes the cursor, so a
     * cursor passed here cannot be read again.
     */
    private String names(Cursor cursor) {
        StringBuilder names = new StringBuilder();
        while (cursor.moveToNext()) {
            names.append(cursor.getString(cursor.getColumnIndex("name"))).append(';');
        }
        cursor.close();
        return names.toString();
    }

    @Test
    public void insertsUpdatesDeletesAndQueriesRows() {
        Uri inserted = resolver.insert(uri, row("a", "Alpha", "Drama"));
        // The table starts empty, so the first insert gets id 1 and the returned URI ends in
        // /video/1.
        assertEquals("content://fenririo.adrama/video/1", inserted.toString());
        // a second row with the same key is replaced by a bulk insert, not added
        assertEquals(2, resolver.bulkInsert(uri, new ContentValues[]{row("a", "Alpha 2", "Drama"), row("b", "Beta", "Comedy")}));
        // Sorted by name, the replaced key "a" appears once as "Alpha 2", so the bulk insert's
        // count of 2 covered one replacement and one new row.
        assertEquals("Alpha 2;Beta;", names(resolver.query(uri, null, null, null, "name ASC")));

        ContentValues change = new ContentValues();
        change.put("name", "Beta 2");
        // The update returns the number of matched rows: one for key "b", zero for the unknown key
        // "zz".
        assertEquals(1, resolver.update(uri, change, "key = ?", new String[]{"b"}));
        assertEquals(0, resolver.update(uri, change, "key = ?", new String[]{"zz"}));
        assertEquals("Beta 2;", names(resolver.query(uri, null, "category = ?", new String[]{"Comedy"}, null)));

        // A delete with no selection is refused with an exception, while the keyed delete below
        // removes exactly one row.
        assertThrows(UnsupportedOperationException.class, () -> resolver.delete(uri, null, null));
        assertEquals(1, resolver.delete(uri, "key = ?", new String[]{"a"}));
        assertEquals("Beta 2;", names(resolver.query(uri, null, null, null, null)));
    }

    @Test
    public void searchSuggestionsMatchNameOrDescription() {
        resolver.bulkInsert(uri, new ContentValues[]{row("a", "Moon River", "Drama"), row("b", "Sun", "Drama")});
        // The suggestion URI is the search path plus the platform's suggest-query segment, and the
        // typed text travels in selectionArgs, not in the path.
        Uri search = Uri.parse("content://fenririo.adrama/search/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        Cursor cursor = resolver.query(search, null, null, new String[]{"river"}, null);
        // Lower-case "river" matches "Moon River", so the match ignores case; "Sun" does not
        // match.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // The suggestion's intent data id equals the row's _id, tying a chosen suggestion back to
        // its row.
        assertEquals(cursor.getString(cursor.getColumnIndex("_id")),
                cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)));
        cursor.close();
        // without a query every row matches; a description match counts as well
        assertEquals("Moon River;Sun;", names(resolver.query(search, null, null, null, null)));
        // "sun story" occurs only in Sun's description, so this match comes from the description
        // column.
        assertEquals("Sun;", names(resolver.query(search, null, null, new String[]{"sun story"}, null)));
        assertThrows(UnsupportedOperationException.class,
                () -> resolver.query(Uri.parse("content://fenririo.adrama/other"), null, null, null, null));
    }
}

/*
 * Content provider over the single SQLite table video, reached through the fenririo.adrama
 * authority. A static UriMatcher sorts incoming URIs into the whole-table path, a per-row path and
 * search-suggestion paths, and each operation switches on that code. Reads and writes go through
 * dbHelper, and changes that touch rows notify the ContentResolver so cursors registered by query
 * refresh. Search suggestions run a LIKE match over name and description using a shared static
 * SQLiteQueryBuilder with a fixed projection map.
 */
package fenririo.adrama.data;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;

public class VideoProvider extends ContentProvider {
    private static final int MOVIE = 1;
    private static final int MOVIE_ID = 2;
    private static final int SEARCH_TV_SHOWS = 4;
    private static final int SEARCH_SUGGEST = 3;
    /**
     * Match codes: MOVIE is the whole table, MOVIE_ID a single path segment after video,
     * SEARCH_SUGGEST the system search paths.
     */
    private static final UriMatcher URI_MATCHER = buildUriMatcher();

    /**
     * Declared before the static block so the map already exists when the block passes it to
     * QUERY_BUILDER; static initialisers run in textual order.
     */
    private static final HashMap<String, String> PROJECTION_MAP = buildProjectionMap();
    private static final SQLiteQueryBuilder QUERY_BUILDER = new SQLiteQueryBuilder();

    /**
     * Fixed column list for suggestion searches; the last entry is resolved through the projection
     * map to an _id alias.
     */
    private static final String[] PROJECTION = new String[]{
            "_id", "name",
            "category", "description",
            "key", "card_img",
            "release", "updated",
            "production_year",
            SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID};

    static {
        QUERY_BUILDER.setTables("video");

        // Set the column projection map for the query builder
        QUERY_BUILDER.setProjectionMap(PROJECTION_MAP);
    }

    private VideoDbHelper dbHelper;
    private ContentResolver resolver;

    private static HashMap<String, String> buildProjectionMap() {
        final HashMap<String, String> projectionMap = new HashMap<>();
        projectionMap.put("_id", "_id");
        projectionMap.put("name", "name");
        projectionMap.put("description", "description");
        projectionMap.put("category", "category");
        projectionMap.put("key", "key");
        projectionMap.put("card_img", "card_img");
        projectionMap.put("release", "release");
        projectionMap.put("updated", "updated");
        projectionMap.put("production_year", "production_year");
        // Aliasing _id under the suggestion column names lets the search framework read each row's
        // id from the result.
        projectionMap.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, "_id" +
                " AS " + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
        projectionMap.put(SearchManager.SUGGEST_COLUMN_SHORTCUT_ID, "_id" +
                " AS " + SearchManager.SUGGEST_COLUMN_SHORTCUT_ID);

        return projectionMap;
    }

    /**
     * Builds a UriMatcher that is used to determine witch database request is being made.
     */
    static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = "fenririo.adrama";
        matcher.addURI(authority, "search/" + SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        matcher.addURI(authority, "search/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
        matcher.addURI(authority, "video", MOVIE);
        matcher.addURI(authority, "video/*", MOVIE_ID);

        return matcher;
    }

    /**
     * Handles searching for a partial title match.
     *
     * @return Cursor pointing to the row(s) that partially match the input string.
     */
    private Cursor searchVideos(final String partialString) {
        // Example: "Love" becomes %love% for both columns, a substring match; the caller's
        // projection is not used here.
        String query = partialString.toLowerCase();
        String selection = "name LIKE ? OR " +
                "description LIKE ?";
        String[] selectionArgs = {"%" + query + "%", "%" + query + "%"};

        // Runs through QUERY_BUILDER so PROJECTION is rewritten by the projection map before
        // reaching SQLite.
        return QUERY_BUILDER.query(dbHelper.getReadableDatabase(), PROJECTION,
                selection, selectionArgs, null, null, null);
    }

    @Override
    public int bulkInsert(android.net.Uri uri, ContentValues[] values) {
        int rowsInserted = 0;
        final int match = URI_MATCHER.match(uri);
        switch (match) {
            case MOVIE: {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // One transaction for the whole batch keeps inserts fast and rolls the set back if
                // an exception escapes before it is marked successful.
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        // CONFLICT_REPLACE swaps out any row that clashes on a unique constraint,
                        // so reimporting the same data replaces rows instead of failing; only
                        // inserts that return -1 go uncounted.
                        long _id = db.insertWithOnConflict("video", null, value,
                                SQLiteDatabase.CONFLICT_REPLACE);
                        if (_id != -1) {
                            rowsInserted++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // One notification for the whole batch, sent after the transaction ends.
                resolver.notifyChange(uri, null);
                break;
            }
            default:
                // Other URIs fall back to ContentProvider's default, which calls insert once per
                // value and so throws here for any non-empty array.
                return super.bulkInsert(uri, values);
        }
        return rowsInserted;
    }

    @Override
    public int delete(android.net.Uri uri, String selection, String[] selectionArgs) {
        // A null selection would delete every row, so callers must pass one explicitly.
        if (null == selection) throw new UnsupportedOperationException(
                "Cannot delete without selection specified.");

        final int match = URI_MATCHER.match(uri);
        int rowsDeleted;
        switch (match) {
            case MOVIE: {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                rowsDeleted = db.delete("video", selection, selectionArgs);
                break;
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
        // Notifying only on a real change spares observers a needless requery.
        if (rowsDeleted != 0) {
            resolver.notifyChange(uri, null);
        }
        return rowsDeleted;
    }

    @Override
    public String getType(android.net.Uri uri) {

        final int match = URI_MATCHER.match(uri);
        switch (match) {
            case MOVIE:
                return "vnd.android.cursor.dir/fenririo.adrama.video";
            case MOVIE_ID:
                return "vnd.android.cursor.item/fenririo.adrama.video";
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            case SEARCH_TV_SHOWS:
                return "vnd.android.cursor.item/vnd.android.search.suggest";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Uri insert(android.net.Uri uri, ContentValues values) {
        final int match = URI_MATCHER.match(uri);
        android.net.Uri returnUri;
        switch (match) {
            case MOVIE: {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                long _id = db.insert("video", null, values);
                // SQLiteDatabase.insert returns -1 on failure, which is turned into an exception
                // instead of a URI.
                if (_id > 0) {
                    returnUri = VideoContract.VideoEntry.buildVideoUri(_id);
                } else {
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
        resolver.notifyChange(uri, null);
        return returnUri;
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // The resolver is captured once here and reused by every notifyChange and
        // setNotificationUri call.
        resolver = context.getContentResolver();
        dbHelper = new VideoDbHelper(context);
        return true;
    }

    @Override
    public Cursor query(android.net.Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cur;

        switch (URI_MATCHER.match(uri)) {
            case SEARCH_SUGGEST:
                String query = "";
                // The search text arrives as the first selection argument; with none, the empty
                // string gives %% and matches every row with a non-null name or description.
                if (selectionArgs != null && selectionArgs.length > 0) {
                    query = selectionArgs[0];
                }
                cur = searchVideos(query);
                break;
            case MOVIE:
                android.database.sqlite.SQLiteDatabase db = dbHelper.getReadableDatabase();
                // The whole-table path passes the caller's arguments straight through; MOVIE_ID
                // URIs are not handled and reach the default throw.
                cur = db.query("video", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Ties the cursor to the queried URI so a later notifyChange on it tells observers to
        // reload.
        cur.setNotificationUri(resolver, uri);
        return cur;
    }

    @Override
    public int update(android.net.Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        final int match = URI_MATCHER.match(uri);
        int rowsUpdated;
        switch (match) {
            case MOVIE: {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                rowsUpdated = db.update("video", values, selection, selectionArgs);
                break;
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
        if (rowsUpdated != 0) {
            resolver.notifyChange(uri, null);
        }
        return rowsUpdated;
    }
}

/*
 * Creates and versions the SQLite database named by the build configuration. It holds the
 * catalogue table, whose columns match those a catalogue import writes.
 */
package fenririo.adrama.data;

import fenririo.adrama.BuildConfig;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The catalogue database: one table video, a row a series, unique by key.
 */
public class VideoDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on databases created under an
     * older number.
     */
    private static final int DATABASE_VERSION = 1;

    public VideoDbHelper(Context context) {
        super(context, BuildConfig.DB_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE video ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "key TEXT UNIQUE NOT NULL, "
                + "name TEXT NOT NULL, "
                + "category TEXT, "
                + "description TEXT, "
                + "card_img TEXT, "
                + "release INTEGER, "
                + "updated INTEGER, "
                + "production_year INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every stored row and rebuilds the table empty, so the table
        // stays empty until the next import fills it.
        db.execSQL("DROP TABLE IF EXISTS video");
        onCreate(db);
    }
}

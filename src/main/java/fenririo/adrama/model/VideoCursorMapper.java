package fenririo.adrama.model;

import android.database.Cursor;

import androidx.leanback.database.CursorMapper;

/**
 * Column indexes are static, so every instance shares them, and each call to bindColumns overwrites them for
 * all mappers.
 */
public final class VideoCursorMapper extends CursorMapper {

    private static int idColumnIndex;
    private static int titleColumnIndex;
    private static int descriptionColumnIndex;
    private static int cardImageColumnIndex;
    private static int categoryColumnIndex;
    private static int releaseColumnIndex;
    private static int updatedColumnIndex;
    private static int keyColumnIndex;


    /**
     * Reads the indexes set by bindColumns. Until bindColumns runs they are all 0, so every field would come from
     * column 0.
     */
    @Override
    protected Object bind(Cursor cursor) {

        // Gets the Video object information from the Cursor
        long id = cursor.getLong(idColumnIndex);
        String category = cursor.getString(categoryColumnIndex);
        String title = cursor.getString(titleColumnIndex);
        String description = cursor.getString(descriptionColumnIndex);
        String key = cursor.getString(keyColumnIndex);
        String cardImage = cursor.getString(cardImageColumnIndex);
        long release = cursor.getLong(releaseColumnIndex);
        long updated = cursor.getLong(updatedColumnIndex);
        // Sets the columns in the Video object
        return new Video.VideoBuilder().id(id)
                .title(title)
                .category(category)
                .description(description)
                .key(key)
                .cardImageUrl(cardImage)
                .release(release)
                .updated(updated)
                .build();
    }


    /**
     * getColumnIndex returns -1 for a missing column. The title is read from the "name" column.
     */
    @Override
    protected void bindColumns(Cursor cursor) {
        // Gets the column indexes from the Cursor
        idColumnIndex = cursor.getColumnIndex("_id");
        titleColumnIndex = cursor.getColumnIndex("name");
        descriptionColumnIndex = cursor.getColumnIndex("description");
        keyColumnIndex = cursor.getColumnIndex("key");
        cardImageColumnIndex = cursor.getColumnIndex("card_img");
        categoryColumnIndex = cursor.getColumnIndex("category");
        releaseColumnIndex = cursor.getColumnIndex("release");
        updatedColumnIndex = cursor.getColumnIndex("updated");
    }
}

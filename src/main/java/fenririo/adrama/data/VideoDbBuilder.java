package fenririo.adrama.data;

import android.content.ContentValues;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the server's catalogue items into rows of the video table. Each item carries the table's
 * columns under the same names, and a status: 0 for a live series, any other value for one that
 * was taken down.
 */
public class VideoDbBuilder {
    private static final String[] TEXT_COLUMNS = {"key", "name", "category", "description", "card_img"};
    private static final String[] NUMBER_COLUMNS = {"release", "updated", "production_year"};

    /**
     * One ContentValues per item, in the order of the array, mapped to the item's status. A full
     * import leaves out the items that were taken down, since there is no row of theirs to delete.
     */
    public Map<ContentValues, Integer> buildMedia(JSONArray data, boolean fullImport) throws JSONException {
        Map<ContentValues, Integer> media = new LinkedHashMap<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            int status = item.optInt("status");
            if (fullImport && status != 0) {
                continue;
            }
            ContentValues values = new ContentValues();
            for (String column : TEXT_COLUMNS) {
                values.put(column, item.optString(column));
            }
            for (String column : NUMBER_COLUMNS) {
                values.put(column, item.optLong(column));
            }
            media.put(values, status);
        }
        return media;
    }
}

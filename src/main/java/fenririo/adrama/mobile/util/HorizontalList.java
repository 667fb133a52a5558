package fenririo.adrama.mobile.util;

import android.database.Cursor;

/**
 * A titled list of videos.
 *
 * the cursor contains the videos list or null if the videos are not loaded yet
 */
public class HorizontalList {
    private String title;
    private Cursor cursor;

    /**
     * Title and cursor are mutable so one instance can be refilled on each reload, as search
     * results are.
     */
    public HorizontalList(String title, Cursor cursor) {
        this.title = title;
        this.cursor = cursor;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public String getTitle() {
        return title;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

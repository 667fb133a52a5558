/*
 * Builds the video table's addresses: a base URI from the authority plus the path, and each row's
 * URI by appending its numeric id to that base.
 */
package fenririo.adrama.data;

import android.content.ContentUris;
import android.net.Uri;

/**
 * The content provider's address: authority fenririo.adrama, table video.
 */
public final class VideoContract {
    public static final String CONTENT_AUTHORITY = "fenririo.adrama";

    private VideoContract() {
    }

    public static final class VideoEntry {
        public static final Uri CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY + "/video");

        private VideoEntry() {
        }

        public static Uri buildVideoUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }
}

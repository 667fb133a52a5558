/*
 * Holds one catalogue series as an immutable value that can pass between screens in a Parcel.
 * Instances come from VideoBuilder, which collects fields through chained setters and calls the
 * private constructor in build. The parcel constructor reads the fields back in the same order
 * that writeToParcel writes them. getEnglishTitle and getCantoneseTitle split the combined title
 * at the first separator.
 */
package fenririo.adrama.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One series of the catalogue, as a row of the video table holds it. The title holds the English
 * and the Cantonese name, separated by " / "; the category names the studio that makes it.
 */
public class Video implements Parcelable {
    private static final String TITLE_SEPARATOR = " / ";

    private final long id;
    private final String title;
    private final String category;
    private final String description;
    private final String key;
    private final String cardImageUrl;
    private final long release;
    private final long updated;

    private Video(long id, String title, String category, String description, String key,
                  String cardImageUrl, long release, long updated) {
        this.id = id;
        this.title = title;
        this.category = category;
        this.description = description;
        this.key = key;
        this.cardImageUrl = cardImageUrl;
        this.release = release;
        this.updated = updated;
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, five strings, release, then updated.
     * Adding or reordering a field means changing both places, or values shift into the wrong
     * fields.
     */
    protected Video(Parcel in) {
        this(in.readLong(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readLong(), in.readLong());
    }

    /**
     * Required by Parcelable, so the framework can rebuild a Video, or an array of them, from a
     * parcel.
     */
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the text before the first separator, or the whole title if there is none; "Eng /
     * Can" gives "Eng", a null title gives null.
     */
    public String getEnglishTitle() {
        if (title == null) return null;
        int index = title.indexOf(TITLE_SEPARATOR);
        return index < 0 ? title : title.substring(0, index);
    }

    public String getCantoneseTitle() {
        if (title == null) return null;
        int index = title.indexOf(TITLE_SEPARATOR);
        // Without a separator the Cantonese part is an empty string, not null. With one, it is
        // everything after the separator's three characters, so "Eng / Can" gives "Can".
        return index < 0 ? "" : title.substring(index + TITLE_SEPARATOR.length());
    }

    public String getCategory() {
        return category;
    }

    /**
     * Returns the same field as getCategory.
     */
    public String getStudio() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public String getKey() {
        return key;
    }

    public String getCardImageUrl() {
        return cardImageUrl;
    }

    public long getRelease() {
        return release;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(category);
        dest.writeString(description);
        dest.writeString(key);
        dest.writeString(cardImageUrl);
        dest.writeLong(release);
        dest.writeLong(updated);
    }

    /**
     * Fields left unset keep Java's defaults, 0 for numbers and null for strings, so build accepts
     * a partly filled builder.
     */
    public static class VideoBuilder {
        private long id;
        private String title;
        private String category;
        private String description;
        private String key;
        private String cardImageUrl;
        private long release;
        private long updated;

        public VideoBuilder id(long id) {
            this.id = id;
            return this;
        }

        public VideoBuilder title(String title) {
            this.title = title;
            return this;
        }

        public VideoBuilder category(String category) {
            this.category = category;
            return this;
        }

        public VideoBuilder description(String description) {
            this.description = description;
            return this;
        }

        public VideoBuilder key(String key) {
            this.key = key;
            return this;
        }

        public VideoBuilder cardImageUrl(String cardImageUrl) {
            this.cardImageUrl = cardImageUrl;
            return this;
        }

        public VideoBuilder release(long release) {
            this.release = release;
            return this;
        }

        public VideoBuilder updated(long updated) {
            this.updated = updated;
            return this;
        }

        public Video build() {
            return new Video(id, title, category, description, key, cardImageUrl, release, updated);
        }
    }
}

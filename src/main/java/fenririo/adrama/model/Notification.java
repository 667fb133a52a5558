/*
 * Holds a notification's two content strings, a time value and a read flag. Gson fills contentCn,
 * contentEn and time from the JSON keys content_cn, content_en and time. Because read has no
 * annotation, Gson matches it by its field name.
 */
package fenririo.adrama.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class Notification implements Serializable {

    @SerializedName("content_cn")
    private String contentCn;
    @SerializedName("content_en")
    private String contentEn;
    @SerializedName("time")
    private long time;
    private boolean read;

    /**
     * Gives Gson a no-argument constructor to create an instance before it fills the fields.
     */
    public Notification() {

    }

    /**
     * Takes contentEn before contentCn, which is the reverse of the order the fields are declared
     * in.
     */
    public Notification(String contentEn, String contentCn, long time, boolean read) {
        this.contentEn = contentEn;
        this.contentCn = contentCn;
        this.time = time;
        this.read = read;
    }

    public String getContentCn() {
        return contentCn;
    }

    public String getContentEn() {
        return contentEn;
    }

    public long getTime() {
        return time;
    }

    public boolean isRead() {
        return read;
    }

    public void setContentCn(String contentCn) {
        this.contentCn = contentCn;
    }

    public void setContentEn(String contentEn) {
        this.contentEn = contentEn;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

/*
 * Holds one playable item: its URL, the request headers to send with it, and its subtitle links,
 * all fixed at construction. The getters return the stored map and list themselves, so any caller
 * that changes them changes this object.
 */
package fenririo.adrama.model;

import java.util.ArrayList;
import java.util.HashMap;

import team.alpha.aplayer.browser.browser.SubtitleLinkModel;

public class Media {

    private final String url;
    private final HashMap<String, String> headers;
    private final ArrayList<SubtitleLinkModel> subtitles;

    public Media(String url, HashMap<String, String> headers, ArrayList<SubtitleLinkModel> subtitles) {
        this.url = url;
        this.headers = headers;
        this.subtitles = subtitles;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public ArrayList<SubtitleLinkModel> getSubtitles() {
        return subtitles;
    }

    public String getUrl() {
        return url;
    }
}

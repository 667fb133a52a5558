// Stand-in for the YouTube extractor's file (android-youtubeExtractor, not served here): one stream
// of a video, read by VideoHelper through its URL.
package at.huber.youtubeExtractor;

public class YtFile {

    private final String url;

    YtFile(String url) {
        this.url = url;
    }

    /** The stream's URL. */
    public String getUrl() {
        return url;
    }
}

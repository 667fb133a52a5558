// Stand-in for the stream extractor's file (package s1, not served here): one stream of a video,
// read by VideoHelper through its URL.
package s1;

public class d_2 {

    private final String url;

    d_2(String url) {
        this.url = url;
    }

    /** The stream's URL. */
    public String a() {
        return url;
    }
}

// Stand-in for the YouTube extractor (android-youtubeExtractor, not served here) that VideoHelper
// hands youtube.com links to: it finds no streams, so it completes with no files, asynchronously on
// the main looper, and the caller takes its error path.
package at.huber.youtubeExtractor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

public abstract class YouTubeExtractor {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public YouTubeExtractor(Context context) {
    }

    /**
     * Completion: the files found, keyed by format, or null when none were found; the video's
     * details, or null.
     */
    protected abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);

    /** Reports, after this call returns, that no stream was found for the link. */
    public void extract(String youtubeLink, boolean parseDashManifest, boolean includeWebM) {
        mainHandler.post(() -> onExtractionComplete(null, null));
    }
}

// Stand-in for the file downloader of the networking library (its DownloadListener, here in package listener),
// written for this app.
package listener;

import error.DownloadError;

public interface DownloadListener {

    void onDownloadComplete();

    void onError(DownloadError error);
}

// Stand-in for the Fast Android Networking library (com.androidnetworking.interfaces.DownloadProgressListener),
// written for this app. The code names it only through lambdas.
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {

    /** totalBytes is -1 when the server does not say the length. */
    void onProgress(long bytesDownloaded, long totalBytes);
}

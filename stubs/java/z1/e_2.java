// Stand-in for the Fast Android Networking library (com.androidnetworking.interfaces.DownloadProgressListener),
// written for this app. The code names it only through lambdas; e_2 is its place in the library's name order
// (d_2 DownloadListener, e_2 DownloadProgressListener, g_2 JSONObjectRequestListener).
package z1;

public interface e_2 {

    /** totalBytes is -1 when the server does not say the length. */
    void onProgress(long bytesDownloaded, long totalBytes);
}

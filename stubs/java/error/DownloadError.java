// Stand-in for the file downloader of the networking library (its error, here named error.DownloadError),
// written for this app: carries the networking error as its cause.
package error;

public class DownloadError extends Exception {

    public DownloadError(com.androidnetworking.error.ANError cause) {
        super(cause.getMessage(), cause);
    }
}

// Stand-in for the file downloader of the networking library (its error, here named error.DownloadError),
// written for this app: carries the networking error as its cause.
package error;

public class DownloadError extends Exception {

    public DownloadError(x1.a cause) {
        super(cause.getMessage(), cause);
    }
}

// Stand-in for the file downloader of the networking library (its Priority, here named request.DownloadPriority),
// written for this app.
package request;

public enum DownloadPriority {
    IMMEDIATE
}

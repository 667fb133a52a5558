// Stand-in for the file downloader of the networking library (AndroidNetworking.download, here named
// downloader.FileDownloader), written for this app. It hands every call on to AndroidNetworking.download(..): the same
// download, cancelled by AndroidNetworking.cancel(tag) / forceCancel(tag) with the tag given here.
package downloader;

import error.DownloadError;

import listener.DownloadListener;

import request.DownloadPriority;

public class FileDownloader {

    private FileDownloader() {
    }

    public static Builder download(String url, String dirPath, String fileName) {
        return new Builder(com.androidnetworking.AndroidNetworking.download(url, dirPath, fileName));
    }

    public static class Builder {

        private final com.androidnetworking.common.ANRequest.DownloadBuilder builder;

        Builder(com.androidnetworking.common.ANRequest.DownloadBuilder builder) {
            this.builder = builder;
        }

        public Builder setPriority(DownloadPriority priority) {
            builder.setPriority(com.androidnetworking.common.Priority.valueOf(priority.name()));
            return this;
        }

        public Builder setTag(Object tag) {
            builder.setTag(tag);
            return this;
        }

        public Download build() {
            return new Download(builder.build());
        }
    }

    public static class Download {

        private final com.androidnetworking.common.ANRequest request;

        Download(com.androidnetworking.common.ANRequest request) {
            this.request = request;
        }

        /** listener gets (bytesDownloaded, totalBytes) on the main looper. */
        public Download setOnProgressListener(com.androidnetworking.interfaces.DownloadProgressListener listener) {
            request.setDownloadProgressListener(listener);
            return this;
        }

        /** Answers onDownloadComplete() or onError(..) on the main looper. */
        public void start(DownloadListener listener) {
            request.startDownload(new com.androidnetworking.interfaces.DownloadListener() {
                @Override
                public void onDownloadComplete() {
                    listener.onDownloadComplete();
                }

                @Override
                public void onError(com.androidnetworking.error.ANError error) {
                    listener.onError(new DownloadError(error));
                }
            });
        }
    }
}

// Stand-in for the file downloader of the networking library (AndroidNetworking.download, here named
// downloader.FileDownloader), written for this app. It hands every call on to t1.a.b(..): the same download,
// cancelled by t1.a.a(tag) / t1.a.c(tag) with the tag given here.
package downloader;

import error.DownloadError;

import listener.DownloadListener;

import request.DownloadPriority;

public class FileDownloader {

    private FileDownloader() {
    }

    public static Builder download(String url, String dirPath, String fileName) {
        return new Builder(t1.a.b(url, dirPath, fileName));
    }

    public static class Builder {

        private final v1.a.DownloadBuilder builder;

        Builder(v1.a.DownloadBuilder builder) {
            this.builder = builder;
        }

        public Builder setPriority(DownloadPriority priority) {
            builder.o(v1.e_2.valueOf(priority.name()));
            return this;
        }

        public Builder setTag(Object tag) {
            builder.p(tag);
            return this;
        }

        public Download build() {
            return new Download(builder.n());
        }
    }

    public static class Download {

        private final v1.a request;

        Download(v1.a request) {
            this.request = request;
        }

        /** listener gets (bytesDownloaded, totalBytes) on the main looper. */
        public Download setOnProgressListener(z1.e_2 listener) {
            request.Q(listener);
            return this;
        }

        /** Answers onDownloadComplete() or onError(..) on the main looper. */
        public void start(DownloadListener listener) {
            request.V(new z1.d_2() {
                @Override
                public void onDownloadComplete() {
                    listener.onDownloadComplete();
                }

                @Override
                public void onError(x1.a error) {
                    listener.onError(new DownloadError(error));
                }
            });
        }
    }
}

// Stand-in for the Fast Android Networking library (com.androidnetworking.interfaces.DownloadListener), written for this app.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface DownloadListener {

    void onDownloadComplete();

    void onError(ANError error);
}

// Stand-in for the Fast Android Networking library (com.androidnetworking.interfaces.ParsedRequestListener),
// written for this app.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface ParsedRequestListener<T> {

    void onResponse(T response);

    void onError(ANError error);
}

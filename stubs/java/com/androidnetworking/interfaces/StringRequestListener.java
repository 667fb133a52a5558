// Stand-in for the Fast Android Networking library (com.androidnetworking.interfaces.StringRequestListener),
// written for this app.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface StringRequestListener {

    void onResponse(String response);

    void onError(ANError error);
}

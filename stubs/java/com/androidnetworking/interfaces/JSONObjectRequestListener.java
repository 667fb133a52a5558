// Stand-in for the Fast Android Networking library (com.androidnetworking.interfaces.JSONObjectRequestListener),
// written for this app.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

public interface JSONObjectRequestListener {

    void onResponse(JSONObject response);

    void onError(ANError error);
}

// Stand-in for the Fast Android Networking library (com.androidnetworking.common.ANResponse), written for this app:
// the answer of a synchronous request.
package com.androidnetworking.common;

import com.androidnetworking.error.ANError;

public class ANResponse {

    private final Object result;
    private final ANError error;

    ANResponse(Object result, ANError error) {
        this.result = result;
        this.error = error;
    }

    public Object getResult() {
        return result;
    }

    public boolean isSuccess() {
        return error == null;
    }
}

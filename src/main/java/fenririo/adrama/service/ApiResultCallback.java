/*
 * Turns the networking library's JSON callbacks into one ApiResult handed to callback: errors give
 * status -1 with a localized message, and a response passes its data, msg and status fields
 * through. The constructor sets nothing, so callback and context must be assigned before a request
 * completes.
 */
package fenririo.adrama.service;

import fenririo.adrama.R;
import fenririo.adrama.model.ApiResult;
import fenririo.adrama.model.Callback;

import android.content.Context;

import org.json.JSONObject;

import com.androidnetworking.error.ANError;

import com.androidnetworking.interfaces.JSONObjectRequestListener;

class ApiResultCallback implements JSONObjectRequestListener 
{
    Callback callback;
    Context context;

    ApiResultCallback() 
    {

    }

    @Override
    public void onError(ANError error) 
    {
        String errorCode = error.getErrorDetail();
        ApiResult result;

        // A cancelled request yields a null message, unlike the other error cases.
        if ("requestCancelledError".equalsIgnoreCase(errorCode)) 
        {
            result = new ApiResult(null, null, -1);
        }
        else if ("connectionError".equalsIgnoreCase(errorCode)) 
        {
            result = new ApiResult(null, context.getString(R.string.videos_connect_error), -1);
        }
        else 
        {
            result = new ApiResult(null, context.getString(R.string.videos_loading_error) + " - code:" + error.getErrorCode(), -1);
        }

        callback.run(result);
    }

    @Override
    public void onResponse(JSONObject response) 
    {
        try 
        {
            callback.run(new ApiResult(
                    response.optJSONArray("data"),
                    response.optString("msg"),
                    response.optInt("status")
            ));
        } 
        catch (Exception e) 
        {
            // Any exception while building the result, including one thrown by the callback
            // itself, leads to the callback being run again with a generic loading error.
            callback.run(new ApiResult(null, context.getString(R.string.videos_loading_error), -1));
        }
    }
}

package fenririo.adrama.model;

import org.json.JSONArray;

/**
 * One API answer as ApiService builds it: the data array, the server's message and the status.
 */
public class ApiResult {
    private final JSONArray data;
    private final String msg;
    private final int status;

    public ApiResult(JSONArray data, String msg, int status) {
        this.data = data;
        this.msg = msg;
        this.status = status;
    }

    public JSONArray getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }
}

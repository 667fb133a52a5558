/*
 * Mutable holder pairing a string payload with a message and an integer status. The constructor
 * takes them in data, message, status order, and the getters and setters expose each field
 * independently.
 */
package fenririo.adrama.util;

public class ApiResult {
    private String data;
    private int status;
    private String msg;

    public ApiResult(String data, String msg, int status) {
        this.data = data;
        this.msg = msg;
        this.status = status;
    }

    public String getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

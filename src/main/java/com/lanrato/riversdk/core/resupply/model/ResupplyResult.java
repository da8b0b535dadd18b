/*
 * Outcome of one delivery attempt: a status code, a message and, on success, the parsed JSON
 * response body. Callers use hasResult to tell a parsed response apart from a failure.
 */
package com.lanrato.riversdk.core.resupply.model;

import org.json.JSONObject;

public class ResupplyResult {

    /**
     * CODE_SUCCESS is 1, the code DeliverTask gives a successful request.
     */
    public final static int CODE_SUCCESS = 1;
    /**
     * DeliverTask returns this code when inputs are missing, before any request is sent.
     */
    public final static int CODE_UNKNOWN_ERROR = 20060;
    /**
     * Covers a non-2xx or bodiless HTTP response, an IOException and a body that is not valid
     * JSON.
     */
    public final static int CODE_REQUEST_FAILED = 10001;

    private int code;
    private String message;
    private JSONObject result;

    public ResupplyResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public void setResult(JSONObject result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getResult() {
        return result;
    }

    public boolean hasResult() {
        return result != null;
    }

    public int getCode() {
        return code;
    }
}

// Stand-in for the Facebook SDK (sign-in and sharing service): only what FacebookWrapper calls.
package com.facebook;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

public class GraphResponse {
    private final HttpURLConnection connection;
    private final JSONObject jsonObject;
    private final FacebookException error;

    GraphResponse(URL url, final int code, JSONObject jsonObject, FacebookException error) {
        // The connection here never connects. It only carries the response code, unlike the real
        // response, which holds the actual HTTP connection.
        this.connection = new HttpURLConnection(url) {
            {
                responseCode = code;
            }

            @Override
            public void connect() {
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }
        };
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public FacebookException getError() {
        return error;
    }
}

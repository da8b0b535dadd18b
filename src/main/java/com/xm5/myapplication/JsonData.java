package com.xm5.myapplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON object that MainActivity builds its messages to Unity with and reads the game's
 * arguments from.
 */
public class JsonData {
    private final JSONObject json;

    public JsonData() {
        json = new JSONObject();
    }

    public JsonData(String text) throws JSONException {
        json = new JSONObject(text);
    }

    public void setData(String key, Object value) {
        try {
            // A null value is stored as JSONObject.NULL so the key stays present, because org.json
            // drops the key when put is given null.
            json.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getDataString(String key) {
        // A missing key gives an empty string, not null.
        return json.optString(key);
    }

    public int getDataInt(String key) {
        // A missing or non-numeric value gives -1, so a stored -1 looks the same as no value.
        return json.optInt(key, -1);
    }

    /** -1 when the value does not read as a double. */
    public double getDataDouble(String key) {
        try {
            return json.getDouble(key);
        } catch (JSONException e) {
            return -1;
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}

// Stand-in for the Facebook SDK (sign-in and sharing service): only what FacebookWrapper calls.
// It answers the Graph paths the wrapper asks for from a test user and a small friends list it
// keeps, on the main looper like the real asynchronous request.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class GraphRequest {
    public static final String TEST_USER_ID = "100001";
    public static final String TEST_USER_NAME = "Test User";
    // id, name, plays the game
    private static final Object[][] FRIENDS = {
            {"100002", "Ann Lee", true},
            {"100003", "Bo Kim", true},
            {"100004", "Cy Park", false},
    };

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    /**
     * The parameters and HTTP method are dropped here. A "fields" parameter does not narrow the
     * answer: every person still comes back with id, name and picture, whereas the real Graph API
     * returns the fields that were asked for.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        this.callback = callback;
    }

    public static String pictureUrl(String id) {
        return "https://graph.facebook.com/" + id + "/picture?type=large";
    }

    /** Ids of the kept friends who play the game, or of those who do not. */
    public static List<String> friendIds(boolean playing) {
        List<String> ids = new ArrayList<>();
        for (Object[] friend : FRIENDS) {
            if ((Boolean) friend[2] == playing) {
                ids.add((String) friend[0]);
            }
        }
        return ids;
    }

    /**
     * No network call is made here. The response is built synchronously on the calling thread from
     * the fixed test user and friends, and only the callback is posted to the main looper. The
     * real method returns a GraphRequestAsyncTask and does the request in the background.
     */
    public void executeAsync() {
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }

    private GraphResponse execute() {
        URL url;
        try {
            url = new URL("https://graph.facebook.com/" + graphPath);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
        if (accessToken == null || accessToken.isExpired()) {
            return new GraphResponse(url, 400, null, new FacebookException("An active access token must be used"));
        }
        try {
            if ("me".equals(graphPath)) {
                return new GraphResponse(url, 200, person(TEST_USER_ID, TEST_USER_NAME), null);
            }
            if ("me/friends".equals(graphPath) || "me/invitable_friends".equals(graphPath)) {
                boolean playing = "me/friends".equals(graphPath);
                JSONArray data = new JSONArray();
                for (Object[] friend : FRIENDS) {
                    if ((Boolean) friend[2] == playing) {
                        data.put(person((String) friend[0], (String) friend[1]));
                    }
                }
                return new GraphResponse(url, 200, new JSONObject().put("data", data), null);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new GraphResponse(url, 404, null, new FacebookException("Unknown path " + graphPath));
    }

    private static JSONObject person(String id, String name) throws JSONException {
        JSONObject picture = new JSONObject().put("data", new JSONObject().put("url", pictureUrl(id)));
        return new JSONObject().put("id", id).put("name", name).put("picture", picture);
    }
}

// Stand-in for the Facebook SDK (a sign-in service that is not rebuilt here): only what this app calls.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers from the Java system property facebook.friends = "id;Full Name,id;Full Name" instead
 * of the network.
 */
public class GraphRequest {
    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final GraphJSONArrayCallback arrayCallback;

    private GraphRequest(GraphJSONArrayCallback arrayCallback) {
        this.arrayCallback = arrayCallback;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(callback);
    }

    /** Runs the callback on the calling thread and returns once it is done. */
    public GraphResponse executeAndWait() {
        GraphResponse response = new GraphResponse();
        try {
            arrayCallback.onCompleted(friends(), response);
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return response;
    }

    private static JSONArray friends() throws JSONException {
        JSONArray array = new JSONArray();
        String value = System.getProperty("facebook.friends", "");
        for (String entry : value.split(",")) {
            String[] parts = entry.split(";", 2);
            if (parts.length == 2 && !parts[0].trim().isEmpty()) {
                array.put(new JSONObject().put("id", parts[0].trim()).put("name", parts[1].trim()));
            }
        }
        return array;
    }
}

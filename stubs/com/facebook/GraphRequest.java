/*
 * Stand-in for the Facebook SDK's Graph API request. There is no network: executeAsync answers,
 * on the main thread, with the JSON a test set for the path through setResponse, and with no
 * JSON where none is set or no one is signed in.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {
    private static final Map<String, JSONObject> RESPONSES = new HashMap<>();

    public static synchronized void setResponse(String graphPath, JSONObject json) {
        RESPONSES.put(graphPath, json);
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public void executeAsync() {
        final JSONObject json;
        synchronized (GraphRequest.class) {
            json = accessToken == null ? null : RESPONSES.get(graphPath);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(new GraphResponse(json));
            }
        });
    }
}

// Stand-in for the Facebook SDK's graph request: answers from the stand-in graph (path -> JSON,
// filled by tests), {"data":[]} for a path it does not hold, an error without a token or where the
// graph holds {"error": message}. The callback is posted to the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {
    public static final Map<String, JSONObject> graph = new HashMap<>();

    public interface e {
        void a(s response);
    }

    private final AccessToken token;
    private final String path;
    private final e callback;

    public GraphRequest(AccessToken token, String path, Bundle parameters, t method, e callback) {
        this.token = token;
        this.path = path;
        this.callback = callback;
    }

    public void b() {
        JSONObject json = graph.get(path);
        if (json == null) {
            json = new JSONObject(Collections.singletonMap("data", new JSONArray()));
        }
        final s response = token == null ? new s(null, new s.RequestError("no access token"))
                : json.has("error") ? new s(null, new s.RequestError(json.optString("error")))
                : new s(json, null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(response);
            }
        });
    }
}

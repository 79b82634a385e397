// Stand-in for the Facebook SDK's graph response: the JSON answered, or the error.
package com.facebook;

import org.json.JSONObject;

public class s {
    public static class RequestError {
        private final String message;

        RequestError(String message) {
            this.message = message;
        }

        public String b() {
            return message;
        }
    }

    private final JSONObject json;
    private final RequestError error;

    s(JSONObject json, RequestError error) {
        this.json = json;
        this.error = error;
    }

    public RequestError a() {
        return error;
    }

    public JSONObject b() {
        return json;
    }
}

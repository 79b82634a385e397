// Stand-in for the Tapjoy SDK's facade: connects at once, keeps what it is given,
// callbacks posted to the main looper.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public final class Tapjoy {
    public static String apiKey;
    public static Hashtable<String, Object> connectFlags;
    public static boolean connected;
    public static Activity activity;
    public static boolean started;
    public static String userId;
    public static String userConsent;
    public static final List<String> actions = new ArrayList<>();
    public static final List<String> shown = new ArrayList<>();

    public static void reset() {
        apiKey = userId = userConsent = null;
        connectFlags = null;
        connected = started = false;
        activity = null;
        actions.clear();
        shown.clear();
    }

    public static void connect(Context context, String key, Hashtable<String, Object> flags,
                               final TJConnectListener listener) {
        apiKey = key;
        connectFlags = flags;
        // This stub never calls onConnectFailure and connects whatever the key, whereas the Tapjoy
        // SDK reports a failed connection through that callback.
        post(() -> {
            connected = true;
            if (listener != null) listener.onConnectSuccess();
        });
    }

    public static void onActivityStart(Activity act) {
        activity = act;
        started = true;
    }

    public static void onActivityStop(Activity act) {
        started = false;
    }

    public static void setUserID(String id) {
        userId = id;
    }

    public static void setUserConsent(String consent) {
        userConsent = consent;
    }

    public static void actionComplete(String action) {
        actions.add(action);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}

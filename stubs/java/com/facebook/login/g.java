// Stand-in for the Facebook SDK's login manager: a login with read permissions makes, on the
// main looper, a current token granting them (AccessToken.setCurrent tells the trackers).
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;

import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class g {
    private static final g instance = new g();
    public com.facebook.e callbackManager;
    public com.facebook.g<?> callback;

    public static g b() {
        return instance;
    }

    public void a(com.facebook.e callbackManager, com.facebook.g<?> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    public void b(Activity activity, List<String> permissions) {
        final AccessToken now = new AccessToken(UUID.randomUUID().toString(), new HashSet<>(permissions));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken.setCurrent(now);
            }
        });
    }
}

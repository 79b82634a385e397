// Stand-in for the Facebook SDK's login manager: a login with read permissions makes, on the
// main looper, a current token granting them (AccessToken.setCurrentAccessToken tells the trackers).
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    public CallbackManager callbackManager;
    public FacebookCallback<?> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<?> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    /**
     * No login screen appears and callback is never called, unlike the SDK.
     */
    public void logInWithReadPermissions(Activity activity, List<String> permissions) {
        final AccessToken now = new AccessToken(UUID.randomUUID().toString(), new HashSet<>(permissions));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken.setCurrentAccessToken(now);
            }
        });
    }
}

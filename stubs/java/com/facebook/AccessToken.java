// Stand-in for the Facebook SDK's access token: the signed-in user's token string and granted
// permissions. Starts signed out; setCurrentAccessToken makes a token current and tells every live tracker.
package com.facebook;

import java.util.ArrayList;
import java.util.Set;

public class AccessToken {
    private static AccessToken current;
    private final String token;
    private final Set<String> permissions;

    public AccessToken(String token, Set<String> permissions) {
        this.token = token;
        this.permissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken now) {
        AccessToken old = current;
        current = now;
        for (AccessTokenTracker tracker : new ArrayList<>(AccessTokenTracker.live)) {
            tracker.onCurrentAccessTokenChanged(old, now);
        }
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public String getToken() {
        return token;
    }
}

// Stand-in for the Facebook SDK's access token: the signed-in user's token string and granted
// permissions. Starts signed out; setCurrent makes a token current and tells every live tracker.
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

    public static AccessToken n() {
        return current;
    }

    public static void setCurrent(AccessToken now) {
        AccessToken old = current;
        current = now;
        for (d_2 tracker : new ArrayList<>(d_2.live)) {
            tracker.a(old, now);
        }
    }

    public Set<String> g() {
        return permissions;
    }

    public String i() {
        return token;
    }
}

// Stand-in for the Facebook SDK's access token tracker: tracks from construction until stopTracking()
// and is told (old, now) each time AccessToken.setCurrentAccessToken changes the current token.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
    public static final List<AccessTokenTracker> live = new ArrayList<>();

    public AccessTokenTracker() {
        live.add(this);
    }

    /** Stops tracking: no later token change reaches this tracker. */
    public void stopTracking() {
        live.remove(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken old, AccessToken now);
}

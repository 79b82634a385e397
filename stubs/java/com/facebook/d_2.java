// Stand-in for the Facebook SDK's access token tracker: tracks from construction until b() and is
// told (old, now) each time AccessToken.setCurrent changes the current token.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class d_2 {
    public static final List<d_2> live = new ArrayList<>();

    public d_2() {
        live.add(this);
    }

    /** Stops tracking: no later token change reaches this tracker. */
    public void b() {
        live.remove(this);
    }

    protected abstract void a(AccessToken old, AccessToken now);
}

// Stand-in for the IronSource SDK's rewarded-video listener.
package c.e.b.w0;

import c.e.b.u0.b_2;
import c.e.b.v0.l;

public interface d0 {
    void onRewardedVideoAdOpened();

    void onRewardedVideoAdClosed();

    /** Availability changed. */
    void a(boolean available);

    /** Rewarded. */
    void a(l reward);

    /** Ended. */
    void b();

    /** Clicked. */
    void b(l placement);

    /** Show failed. */
    void b(b_2 error);

    /** Started. */
    void f();
}

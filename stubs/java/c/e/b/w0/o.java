// Stand-in for the IronSource SDK's interstitial listener.
package c.e.b.w0;

import c.e.b.u0.b_2;

public interface o {
    /** Ready. */
    void a();

    /** Load failed. */
    void a(b_2 error);

    /** Closed. */
    void c();

    /** Show failed. */
    void c(b_2 error);

    /** Opened. */
    void d();

    /** Show succeeded. */
    void e();

    void onInterstitialAdClicked();
}

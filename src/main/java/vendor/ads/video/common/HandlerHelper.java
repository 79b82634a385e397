/*
 * Exposes a static configure method that takes an Android Handler.
 */
package vendor.ads.video.common;

import android.os.Handler;

public final class HandlerHelper extends me.kiip.sdk.a_2 {
    public static void configure(Handler handler) {
    }
}

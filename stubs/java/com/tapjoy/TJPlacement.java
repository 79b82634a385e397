// Stand-in for the Tapjoy SDK's placement: one test ad per placement.
package com.tapjoy;

import android.content.Context;

public class TJPlacement {
    public final String name;
    private final TJPlacementListener listener;
    private boolean ready;

    public TJPlacement(Context context, String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public void requestContent() {
        if (!Tapjoy.connected) {
            Tapjoy.post(() -> listener.onRequestFailure(this, new TJError(1, "Tapjoy not connected")));
            return;
        }
        Tapjoy.post(() -> {
            ready = true;
            listener.onRequestSuccess(this);
            listener.onContentReady(this);
        });
    }

    public void showContent() {
        if (!ready) return;
        ready = false;
        Tapjoy.shown.add(name);
        // Dismiss follows show at once here; in Tapjoy it comes when the user closes the content.
        Tapjoy.post(() -> {
            listener.onContentShow(this);
            listener.onContentDismiss(this);
        });
    }
}

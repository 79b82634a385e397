// Stand-in for the IronSource (Supersonic) SDK's facade: a network with one test ad,
// callbacks posted to the main looper.
package c.e.b;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import c.e.b.u0.b_2;
import c.e.b.v0.l;
import c.e.b.w0.d0;
import c.e.b.w0.o;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class y {
    public enum a_2 { INTERSTITIAL, REWARDED_VIDEO }

    public static d0 videoListener;
    public static o interstitialListener;
    public static String userId;
    public static boolean flag;
    public static Activity activity;
    public static String appKey;
    public static final List<a_2> adUnits = new ArrayList<>();
    public static boolean resumed;
    public static boolean videoAvailable;
    public static boolean interstitialReady;
    /** Filled by tests: placement names the network reports as capped. */
    public static final Set<String> capped = new HashSet<>();
    /** Filled by tests: the reward the test ad grants. */
    public static String rewardName;
    public static int rewardAmount;
    public static final List<String> shown = new ArrayList<>();

    public static void reset() {
        videoListener = null;
        interstitialListener = null;
        userId = null;
        flag = false;
        activity = null;
        appKey = null;
        adUnits.clear();
        resumed = videoAvailable = interstitialReady = false;
        capped.clear();
        rewardName = null;
        rewardAmount = 0;
        shown.clear();
    }

    public static void a(d0 listener) {
        videoListener = listener;
    }

    public static void a(o listener) {
        interstitialListener = listener;
    }

    public static void c(String id) {
        userId = id;
    }

    public static void a(boolean value) {
        flag = value;
    }

    public static void a(Activity act, String key, a_2... units) {
        activity = act;
        appKey = key;
        adUnits.clear();
        adUnits.addAll(Arrays.asList(units));
        if (adUnits.contains(a_2.REWARDED_VIDEO)) {
            final d0 listener = videoListener;
            post(() -> {
                videoAvailable = true;
                if (listener != null) listener.a(true);
            });
        }
    }

    public static void a(Activity act) {
        resumed = true;
    }

    public static void b(Activity act) {
        resumed = false;
    }

    public static boolean b() {
        return videoAvailable;
    }

    public static boolean b(String placement) {
        return capped.contains(placement);
    }

    public static void e(String placement) {
        final d0 listener = videoListener;
        if (listener == null) return;
        if (!videoAvailable || b(placement)) {
            final b_2 error = new b_2(1, "No rewarded video to show for placement " + placement);
            post(() -> listener.b(error));
            return;
        }
        shown.add(placement);
        final l reward = new l(placement, rewardName, rewardAmount);
        post(() -> {
            listener.onRewardedVideoAdOpened();
            listener.f();
            listener.b();
            listener.a(reward);
            listener.onRewardedVideoAdClosed();
        });
    }

    public static boolean a() {
        return interstitialReady;
    }

    public static boolean a(String placement) {
        return capped.contains(placement);
    }

    public static void c() {
        final o listener = interstitialListener;
        if (!adUnits.contains(a_2.INTERSTITIAL)) {
            final b_2 error = new b_2(1, "Interstitial not initialized");
            post(() -> {
                if (listener != null) listener.a(error);
            });
            return;
        }
        post(() -> {
            interstitialReady = true;
            if (listener != null) listener.a();
        });
    }

    public static void d(String placement) {
        final o listener = interstitialListener;
        if (listener == null) return;
        if (!interstitialReady || a(placement)) {
            final b_2 error = new b_2(1, "No interstitial to show for placement " + placement);
            post(() -> listener.c(error));
            return;
        }
        interstitialReady = false;
        shown.add(placement);
        post(() -> {
            listener.d();
            listener.e();
            listener.c();
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}

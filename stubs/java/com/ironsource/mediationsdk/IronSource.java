// Stand-in for the IronSource (Supersonic) SDK's facade: a network with one test ad,
// callbacks posted to the main looper.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class IronSource {
    public enum AD_UNIT { INTERSTITIAL, REWARDED_VIDEO }

    public static RewardedVideoListener videoListener;
    public static InterstitialListener interstitialListener;
    public static String userId;
    public static boolean flag;
    public static Activity activity;
    public static String appKey;
    public static final List<AD_UNIT> adUnits = new ArrayList<>();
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

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        videoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void a(boolean value) {
        flag = value;
    }

    /**
     * Makes rewarded video available on the next main-looper turn when it is among the units,
     * without loading anything from a network.
     */
    public static void init(Activity act, String key, AD_UNIT... units) {
        activity = act;
        appKey = key;
        adUnits.clear();
        adUnits.addAll(Arrays.asList(units));
        if (adUnits.contains(AD_UNIT.REWARDED_VIDEO)) {
            final RewardedVideoListener listener = videoListener;
            post(() -> {
                videoAvailable = true;
                if (listener != null) listener.onRewardedVideoAvailabilityChanged(true);
            });
        }
    }

    public static void onResume(Activity act) {
        resumed = true;
    }

    public static void onPause(Activity act) {
        resumed = false;
    }

    public static boolean isRewardedVideoAvailable() {
        return videoAvailable;
    }

    /**
     * Capping comes only from the test-filled capped set, which rewarded and interstitial
     * placements share, not from server placement settings.
     */
    public static boolean isRewardedVideoPlacementCapped(String placement) {
        return capped.contains(placement);
    }

    public static void showRewardedVideo(String placement) {
        final RewardedVideoListener listener = videoListener;
        if (listener == null) return;
        if (!videoAvailable || isRewardedVideoPlacementCapped(placement)) {
            final IronSourceError error = new IronSourceError(1, "No rewarded video to show for placement " + placement);
            post(() -> listener.onRewardedVideoAdShowFailed(error));
            return;
        }
        shown.add(placement);
        // The reward is the test-set rewardName and rewardAmount, whatever the placement.
        final Placement reward = new Placement(placement, rewardName, rewardAmount);
        post(() -> {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoAdStarted();
            listener.onRewardedVideoAdEnded();
            listener.onRewardedVideoAdRewarded(reward);
            listener.onRewardedVideoAdClosed();
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static boolean isInterstitialPlacementCapped(String placement) {
        return capped.contains(placement);
    }

    /**
     * Readies an interstitial on the next main-looper turn whenever INTERSTITIAL was passed to
     * init, with no network load and no failure other than that.
     */
    public static void loadInterstitial() {
        final InterstitialListener listener = interstitialListener;
        if (!adUnits.contains(AD_UNIT.INTERSTITIAL)) {
            final IronSourceError error = new IronSourceError(1, "Interstitial not initialized");
            post(() -> {
                if (listener != null) listener.onInterstitialAdLoadFailed(error);
            });
            return;
        }
        post(() -> {
            interstitialReady = true;
            if (listener != null) listener.onInterstitialAdReady();
        });
    }

    public static void showInterstitial(String placement) {
        final InterstitialListener listener = interstitialListener;
        if (listener == null) return;
        if (!interstitialReady || isInterstitialPlacementCapped(placement)) {
            final IronSourceError error = new IronSourceError(1, "No interstitial to show for placement " + placement);
            post(() -> listener.onInterstitialAdShowFailed(error));
            return;
        }
        interstitialReady = false;
        shown.add(placement);
        post(() -> {
            listener.onInterstitialAdOpened();
            listener.onInterstitialAdShowSucceeded();
            listener.onInterstitialAdClosed();
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}

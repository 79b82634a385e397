/*
 * onCreate must run first: it stores the activity and registers for native messages, and init
 * refuses to run without it. SUPERSONIC_INIT calls init, which registers this object for both
 * callback types, sets a user id chosen by NativeBindings.IsDevServer and starts the SDK for
 * interstitials and rewarded videos. Availability queries answer through PostNativeResult, and
 * show requests reach the SDK only when an ad is ready. The interstitial open and close callbacks
 * and the rewarded-video start and close callbacks are forwarded to native code as SUPERSONIC_*
 * messages; the other callbacks are only logged. onResume and onPause pass the activity's
 * lifecycle on to the SDK.
 */
package com.privera.android.horque.tapjoy;

import android.os.Bundle;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.privera.android.horque.BundleConsumer;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;

/**
 * Bridges native ad requests to the IronSource ad SDK and receives its interstitial and
 * rewarded-video callbacks.
 */
public class SupersonicAds implements
        BundleConsumer,
        RewardedVideoListener,
        InterstitialListener
{
    private HorqueActivity activity;
    /**
     * Holds the key the SDK was last started with. Because it starts empty, init("") returns at
     * the first check.
     */
    private String appKey = "";

    public void init(String appKey)
    {
        log("Init()");
        // A repeated key does nothing, but a different key runs the whole setup again with the new
        // key.
        if(this.appKey.equals(appKey))
        {
            log("Already initialized");
            return;
        }

        // This check comes before appKey is stored, so a failed call leaves the key unset and a
        // later call can try again.
        if(activity == null)
        {
            log("Init() - FAILED mActivity == null");
            return;
        }

        String userId = NativeBindings.IsDevServer() ? "YOUR_DEV_APP_KEY" : "YOUR_APP_KEY";

        this.appKey = appKey;

        IronSource.setRewardedVideoListener(this);
        IronSource.setInterstitialListener(this);
        IronSource.setUserId(userId);
        IronSource.a(true);

        IronSource.init(activity, this.appKey, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);
    }

    @Override
    public void onRewardedVideoAdEnded() {
        log("onRewardedVideoAdEnded");
    }

    @Override
    public void onInterstitialAdOpened() {
        log("onInterstitialAdOpened");

        NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_STARTED");
    }

    @Override
    public void onInterstitialAdShowSucceeded() {
        log("onInterstitialAdShowSucceeded");
    }

    @Override
    public void onRewardedVideoAdStarted() {
        log("onRewardedVideoAdStarted");

        NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_STARTED");
    }

    public void dispose() {
        activity.removeListener(this);
    }

    public void onResume() {
        // Before onCreate, activity is null and that null is handed to the SDK.
        IronSource.onResume(activity);
    }

    public void onPause() {
        IronSource.onPause(activity);
    }

    @Override
    public void onInterstitialAdClicked() {
        log("onInterstitialAdClicked");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        log("onRewardedVideoAdClosed");

        NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_CLOSED");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        log("onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError bError) {
        logError("onRewardedVideoAdShowFailed: " + bError);
    }

    @Override
    public void onInterstitialAdClosed() {
        log("onInterstitialAdClosed");

        NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_CLOSED");
    }

    @Override
    public void onRewardedVideoAdClicked(Placement reward) {
        log("onRewardedVideoAdClicked: " + reward);
    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError bError) {
        logError("onInterstitialAdShowFailed: " + bError);
    }

    private void log(String message)
    {
    }

    private void logError(String message)
    {
        // The only logging helper that writes anything, under a fixed tag; log discards its
        // message.
        Log.e("Horque-Supersonic", message);
    }

    public void onCreate(HorqueActivity activity)
    {
        log("OnCreate()");
        this.activity = activity;
        this.activity.addListener(this);
    }

    @Override
    public boolean handleMessage(Bundle bundle) {

        String message = bundle.getString("what");

        // Needed because a switch on a null String throws NullPointerException.
        if (message == null) {
            return false;
        }

        boolean bHandled = true;
        switch(message)
        {
            case "SUPERSONIC_INIT":
            {
                log("Init");
                init(bundle.getString("arg0"));
                break;
            }
            case "SUPERSONIC_IS_VIDEO_AVAILABLE":
            {
                String placementName = bundle.getString("arg0");
                boolean available = IronSource.isRewardedVideoAvailable();
                boolean capped = IronSource.isRewardedVideoPlacementCapped(placementName);
                log("Is Video Available: available=" + available + ", capped=" + capped);
                // Posts true only when a video is loaded and the placement is not capped. For
                // example, available=true and capped=true posts false.
                NativeBindings.PostNativeResult(available && !capped);
                break;
            }
            case "SUPERSONIC_SHOW_VIDEO":
            {
                String placementName = bundle.getString("arg0");
                log("Show Video: " + placementName);

                // Show checks only SDK-wide availability; the placement cap is checked only by
                // SUPERSONIC_IS_VIDEO_AVAILABLE.
                if(IronSource.isRewardedVideoAvailable())
                {
                    IronSource.showRewardedVideo(placementName);
                }
                else
                {
                    logError("Tried to show Video when not available!");
                }
                break;
            }
            case "SUPERSONIC_IS_INTERSTITIAL_AVAILABLE":
            {
                String placementName = bundle.getString("arg0");
                boolean ready = IronSource.isInterstitialReady();
                boolean capped = IronSource.isInterstitialPlacementCapped(placementName);
                log("Is Interstitial Available: ready=" + ready + ", capped=" + capped);
                NativeBindings.PostNativeResult(ready && !capped);
                break;
            }
            case "SUPERSONIC_LOAD_INTERSTITIAL":
            {
                log("Load Interstitial");
                // Loads without naming a placement; readiness is read later by the
                // IS_INTERSTITIAL_AVAILABLE and SHOW_INTERSTITIAL cases.
                IronSource.loadInterstitial();
                break;
            }
            case "SUPERSONIC_SHOW_INTERSTITIAL":
            {
                String placementName = bundle.getString("arg0");
                log("Show Interstitial: " + placementName);
                if (IronSource.isInterstitialReady()) {
                    IronSource.showInterstitial(placementName);
                } else {
                    logError("Tried to show Interstitial when not available!");
                }
            break;
            }
            default:
            {
                // Unknown messages return false.
                bHandled = false;
                break;
            }
        }

        return bHandled;
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available) {
        log("onVideoAvailabilityChanged: " + available);
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement reward) {
        // Only logged; of the rewarded-video callbacks, only start and close reach native code.
        log("onRewardedVideoAdRewarded: " + reward);
    }

    @Override
    public void onInterstitialAdReady() {
        log("onInterstitialAdReady");
    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError bError) {
        logError("onInterstitialAdLoadFailed: " + bError);
    }
}

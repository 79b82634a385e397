/*
 * Connects the Tapjoy SDK for a HorqueActivity and routes string-keyed Bundle messages to it.
 * connect registers this object with the activity and starts the SDK connection. A successful
 * connect creates the offer wall placement, which showOfferWall later requests and onContentReady
 * displays. Announcement placements are built per request, and the two finished keys are passed on
 * to native code through NativeBindings.
 */
package com.privera.android.horque.tapjoy;

import android.os.Bundle;
import android.util.Log;

import com.privera.android.horque.BundleConsumer;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;
import com.tapjoy.TapjoyConnectFlag;

public class TapjoyModule implements BundleConsumer, TJConnectListener, TJPlacementListener {

    /**
     * Set by connect; every other method that uses it assumes connect has already run.
     */
    private HorqueActivity activity = null;

    /**
     * Chosen in connect according to whether NativeBindings reports a dev server.
     */
    private String apiKey = "";

    /**
     * Created at most once, in onConnectSuccess; it stays null when the connection fails, so offer
     * wall requests are dropped.
     */
    private TJPlacement offerWallPlacement = null;
    /**
     * Replaced on every showAnnouncement call, so onContentReady only matches the newest
     * announcement placement.
     */
    private TJPlacement announcementPlacement = null;

    /**
     * Registers for activity messages before connecting, then passes this object as the connect
     * listener so that onConnectSuccess or onConnectFailure follows.
     */
    public void connect(HorqueActivity act) {
        activity = act;

        activity.addListener(this);

        if(!NativeBindings.IsDevServer())
            apiKey = NativeBindings.At(6021);
        else
            apiKey = NativeBindings.At(3017);

        Tapjoy.connect(activity,
                       apiKey,
                       TapjoyConnectFlag.CONNECT_FLAG_DEFAULTS, this);
    }

    /**
     * Forwards the activity start and stop to Tapjoy; both need the activity that connect stored.
     */
    public void onStart() {
        Tapjoy.onActivityStart(activity);
    }

    public void onStop() {
        Tapjoy.onActivityStop(activity);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    /****************************************************************
     * OFFERWALL
     ****************************************************************/
    public void showOfferWall() {
        // Before a successful connect the placement is null and the request does nothing; the
        // content itself is shown later, in onContentReady.
        if (offerWallPlacement != null) {
            offerWallPlacement.requestContent();
        }
    }

    @Override
    public void onConnectFailure() {
        // Failure is only logged; no placement is created, so later offer wall requests do
        // nothing.
        Log.e("XXX", "failure");
    }

    @Override
    public void onConnectSuccess() {
        Log.e("XXX", "success");

        // The null check keeps a repeated success callback from replacing the existing placement.
        if(offerWallPlacement == null) {
            offerWallPlacement = new TJPlacement(activity, "OfferWall", this);
        }

    }


    @Override
    public void onRequestSuccess(TJPlacement placement) { }

    @Override
    public void onRequestFailure(TJPlacement placement, TJError tjError) { }

    @Override
    public void onPurchaseRequest(TJPlacement placement, TJActionRequest tjActionRequest, String token) { }

    @Override
    public void onRewardRequest(TJPlacement placement, TJActionRequest tjActionRequest, String token, int quantity) { }

    @Override
    public void onContentShow(TJPlacement placement) { }

    @Override
    public void onContentDismiss(TJPlacement placement) { }

    @Override
    public void onContentReady(TJPlacement placement) {
        // Placements are compared by reference, so content for an announcement placement that a
        // later showAnnouncement replaced is not shown.
        if (placement == offerWallPlacement) {
            // The FINISHED message is sent from handleMessage, once per offer wall.
            placement.showContent();
        }
        else if (placement == announcementPlacement) {
            placement.showContent();
        }
    }

    @Override
    public void onClick(TJPlacement placement) { }



    /****************************************************************
     * DESTROY
     ****************************************************************/
    public void dispose() {
        // Undoes the addListener call made in connect.
        activity.removeListener(this);
    }

    /****************************************************************
     * ANNOUNCEMENTS
     ****************************************************************/
    public void showAnnouncement(String placement) {
        Log.d("Horque-Tapjoy", "ShowAnnouncement: " + placement);
        // Builds a fresh placement named by the caller each time, with this object as listener so
        // that onContentReady can show it.
        announcementPlacement = new TJPlacement(activity, placement, this);
        announcementPlacement.requestContent();
    }

    /****************************************************************
     * BUNDLE CONSUMING
     ****************************************************************/
    @Override
    public boolean handleMessage(Bundle bundle) {
        // Stays false for any key not matched below, which tells the caller the bundle was not
        // handled.
        boolean result = false;
        String messageKey = bundle.getString("what");

        if(messageKey.equals("SET_TAPJOY_USERID"))
        {
            Tapjoy.setUserID(bundle.getString("arg0"));

            // Consent is set to the same value on every user-ID message.
            Tapjoy.setUserConsent("1");

            result = true;
        }
        else if(messageKey.equals("SHOW_TAPJOY_OFFERWALL"))
        {
            showOfferWall();
            // Queued whether or not a placement existed or any content appears; the same key is
            // handled further down by forwarding it to native code.
            HorqueActivity.sendMessage("SHOW_TAPJOY_OFFERWALL_FINISHED", 500L);
            result = true;
        }
        else if(messageKey.equals("SHOW_TAPJOY_ANNOUNCEMENT"))
        {
            showAnnouncement(bundle.getString("arg0"));
            result = true;
        }
        else if(messageKey.equals("SHOW_TAPJOY_ACTION_COMPLETE"))
        {
            String action = bundle.getString("arg0");
            // Reports the action named in arg0 to Tapjoy.
            Tapjoy.actionComplete(action);
            Log.d("Horque-Tapjoy", "PPE Hook -- " + action);
            result = true;
        }
        else if(messageKey.equals("SHOW_TAPJOY_OFFERWALL_FINISHED"))
        {
            // Both finished keys only notify native code; no Tapjoy call is made for them.
            NativeBindings.SendNativeMessage("SHOW_TAPJOY_OFFERWALL_FINISHED");
            result = true;
        }
        else if(messageKey.equals("SHOW_TAPJOY_VIDEO_AD_FINISHED"))
        {
            NativeBindings.SendNativeMessage("SHOW_TAPJOY_VIDEO_AD_FINISHED");
            result = true;
        }

        return result;
    }

}

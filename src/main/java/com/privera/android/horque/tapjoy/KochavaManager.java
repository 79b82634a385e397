/*
 * Registers with the activity for native messages and configures the Kochava tracker with
 * intelligent consent management, with this object as its consent-change listener. Native code can
 * ask for the tracker's device id or trigger the consent check. After the first check, each
 * consent status change runs the check again, so a newly pending prompt gets shown. The dialog
 * cannot be cancelled, and the user's choice goes straight to the tracker.
 */
package com.privera.android.horque.tapjoy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.privera.android.horque.BundleConsumer;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;
import com.kochava.base.ConsentStatusChangeListener;
import com.kochava.base.Tracker;

public class KochavaManager implements BundleConsumer, ConsentStatusChangeListener {

    private HorqueActivity activity;
    /**
     * Stays false until native code first sends KOCHAVA_GDPR_CONSENT, so status changes before
     * that show nothing.
     */
    private boolean consentRequested;

    public void initialize(HorqueActivity activity) {
        this.activity = activity;
        this.activity.addListener(this);

        Tracker.Configuration configuration = new Tracker.Configuration(activity.getApplicationContext());
        configuration.setAppGuid("YOUR_KOCHAVA_APP_GUID");
        configuration.setIntelligentConsentManagement(true);
        configuration.setConsentStatusChangeListener(this);

        Tracker.configure(configuration);
    }

    public void dispose() {
        activity.removeListener(this);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    @Override
    public void onConsentStatusChange() {
        if (consentRequested) {
            requestConsent();
        }
    }

    // Prompts the user whenever the tracker reports that a prompt is pending, and records the answer
    public void requestConsent() {

        if (!Tracker.isConsentGrantedOrNotRequired() && Tracker.isConsentShouldPrompt()) {
            // The prompt flag is cleared before the dialog is shown, so a later status change adds
            // no second dialog unless the tracker raises the flag again.
            Tracker.clearConsentShouldPrompt();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Allow the game to share usage data with its analytics partner?");
            builder.setCancelable(false);
            builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Tracker.setConsentGranted(true);
                }
            });
            builder.setNegativeButton("Don't allow", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Tracker.setConsentGranted(false);
                }
            });
            builder.show();
        }

        // Set even when no dialog was needed, which arms onConsentStatusChange for later changes.
        consentRequested = true;
    }

    @Override
    public boolean handleMessage(Bundle bundle) {

        String message = bundle.getString("what");

        // Guards the equals calls below from a missing "what" key.
        if (message == null) {
            return false;
        }

        boolean handled = true;

        if (message.equals("KOCHAVA_GET_DEVICE_ID")) {

            NativeBindings.PostNativeResult(Tracker.getDeviceId());

        } else if (message.equals("KOCHAVA_GDPR_CONSENT")) {

            requestConsent();

        } else {
            handled = false;
        }

        return handled;
    }
}

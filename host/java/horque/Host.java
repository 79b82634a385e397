// The app's host: Robolectric's simulated device, given free storage and the store's billing
// service (the stand-in BillingStore), on which HorqueActivity is launched as the launcher would.
package horque;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.android.vending.billing.BillingStore;
import com.privera.android.horque.HorqueActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

public final class Host {
    public static BillingStore store;

    // the device as it is before the app starts: mounted storage with 4 GB free, the store installed
    public static void prepareDevice() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1 << 20 = 1,048,576 blocks for total, free and available; at the shadow's 4096-byte
        // block size that is the 4 GB free that the storage check sees.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        store = new BillingStore(app);
        // Routes the app's bind of the billing intent to this store instance, so billing setup
        // connects instead of failing to resolve a service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(BillingStore.bindIntent(),
                new ComponentName(BillingStore.PACKAGE, "InAppBillingService"), store);
    }

    // HorqueActivity created, started and resumed from the launcher intent, then the main looper idled
    public static ActivityController<HorqueActivity> launch(Intent intent) {
        ActivityController<HorqueActivity> controller = Robolectric.buildActivity(HorqueActivity.class, intent).setup();
        // Work that onCreate and onResume posted to the main looper runs here, before the caller
        // sees the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * getLaunchIntentForPackage gives null when the package declares no launcher activity.
     */
    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }
}

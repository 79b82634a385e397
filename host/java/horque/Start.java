// The start command (README): the app launched in its host, with the engine stand-in printing
// each call it receives; the start plays the GL thread's part (surface created and sized to the
// display, a few frames drawn); at the end, the device values the engine reads from NativeBindings.
package horque;

import android.util.DisplayMetrics;

import com.privera.android.horque.GameView;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Host.prepareDevice();
        HorqueActivity activity = Host.launch(Host.launcherIntent()).get();
        // The GameView must be the first child of rootLayout, or this cast fails.
        GameView view = (GameView) activity.rootLayout.getChildAt(0);
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        // GameView ignores its GL and config arguments, so nulls serve, and it starts the engine
        // only once the storage check has passed.
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, display.widthPixels, display.heightPixels);
        for (int i = 0; i < 3; i++) {
            view.onDrawFrame(null);
        }
        // Waits at most 50 × 100 ms = 5 s for the registration id to arrive from another thread,
        // and stops early once it is non-empty.
        for (int i = 0; i < 50 && NativeBindings.GetGcmRegId().isEmpty(); i++) {
            Thread.sleep(100);
        }
        System.out.println("HorqueActivity resumed, storage check passed: " + HorqueActivity.isInitialized());
        System.out.println("GetDeviceId " + NativeBindings.GetDeviceId() + ", GetAndroidID " + NativeBindings.GetAndroidID()
                + ", GetLanguage " + NativeBindings.GetLanguage() + ", GetAppVersion " + NativeBindings.GetAppVersion());
        System.out.println("GetInternalDir " + NativeBindings.GetInternalDir() + ", GetExternalDir " + NativeBindings.GetExternalDir());
        System.out.println("GetGcmRegId " + NativeBindings.GetGcmRegId());
    }
}

/*
 * Robolectric tests for the video ad helpers: an orientation tracker fed by shadow sensor events,
 * viewability session setup, a video view that reports play, pause and hidden, and the player icon
 * bitmaps.
 */
package vendor.ads.video;

import static android.hardware.Sensor.*;
import static com.iab.omid.library.kiip.adsession.Owner.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import com.iab.omid.library.kiip.Omid;
import com.iab.omid.library.kiip.adsession.AdSession;
import com.iab.omid.library.kiip.adsession.VerificationScriptResource;
import java.lang.reflect.Field;
import java.nio.file.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import vendor.ads.video.tracking.*;
import vendor.ads.video.view.*;

@RunWith(RobolectricTestRunner.class)
public class AdVideoTest {
    Context ctx = RuntimeEnvironment.getApplication();

    @Test public void orientationFromLowPassedSensors() throws Exception {
        // The tracker is a singleton; clearing its instance field builds a new one that sees the
        // sensors added here.
        Field f = OrientationTracker.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        ShadowSensorManager sm = shadowOf((SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE));
        Sensor acc = ShadowSensor.newInstance(TYPE_ACCELEROMETER), mag = ShadowSensor.newInstance(TYPE_MAGNETIC_FIELD);
        // Both sensors are registered before getInstance, so the tracker can find them.
        sm.addSensor(acc);
        sm.addSensor(mag);
        OrientationTracker t = OrientationTracker.getInstance(ctx);
        List<Double> got = new ArrayList<>();
        OrientationTracker.OrientationListener l = (e, a) -> { got.add(e); got.add(a); };
        t.addListener(l);
        t.startListening();
        // magnetic alone gives no rotation matrix; accelerometer readings blend in by 0.14
        for (float[] v : new float[][] {{30, 0, -40}, {0, 0, 10}, {0, 0, 20}})
            sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(v[2] < 0 ? mag : acc).setValues(v).build());
        // The magnetic reading alone gives no update; each of the two accelerometer readings that
        // follow gives one, adding two values each.
        assertEquals(4, got.size());
        // The first accelerometer value blends in as 10 x 0.14 = 1.4, and 0.101972 is 1/9.80665.
        assertEquals(-1.4 * 0.101972, got.get(0), 1e-5);
        // The second blends as 1.4 + 0.14 x (20 - 1.4) = 4.004.
        assertEquals(-4.004 * 0.101972, got.get(2), 1e-5);
        assertEquals(-90, got.get(1), 1e-3);
        assertEquals(-90, got.get(3), 1e-3);
        // a dismissed ad's listener gets no more updates, and the sensors are released
        t.removeListener(l);
        sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] {0, 0, 10}).build());
        assertEquals(4, got.size());
        t.stopListening();
        assertFalse(sm.hasListener(t));
    }

    @Test public void viewabilityTrackers() throws Exception {
        // Without an overlay the second owner is NATIVE; with one it is NONE.
        for (boolean overlay : new boolean[] {false, true}) {
            AdSession s = MoatViewability.createVideoTracker(ctx, "unit", overlay);
            assertEquals(NATIVE, s.configuration.firstOwner);
            assertEquals(overlay ? NONE : NATIVE, s.configuration.secondOwner);
            assertEquals("Kiipme", s.context.partner.name);
            assertEquals("3.1.0", s.context.partner.version);
            // The session script must equal the raw JS resource read as UTF-8.
            assertEquals(new String(Files.readAllBytes(Paths.get("src/main/res/raw/omsdk_v1.js")), "UTF-8"), s.context.script);
            VerificationScriptResource v = s.context.verifications.get(0);
            assertEquals(1, s.context.verifications.size());
            assertEquals("moat.com-kiipomidvideo481865962883", v.vendorKey);
            assertEquals("https://z.moatads.com/kiipomidvideo481865962883/moatvideo.js", v.url.toString());
            assertEquals("unit", s.context.customReferenceData);
        }
        WebView w = new WebView(ctx);
        AdSession s = MoatViewability.createWebViewTracker(ctx, w, "unit", false);
        // For the web view tracker the given WebView is both the ad view and the context's web
        // view.
        assertSame(w, s.adView);
        assertSame(w, s.context.webView);
        assertEquals(Omid.getVersion(), s.context.partner.version);
        assertEquals(NATIVE, s.configuration.secondOwner);
    }

    @Test public void playPauseVideoView() {
        StringBuilder log = new StringBuilder();
        PlayPauseVideoView v = new PlayPauseVideoView(ctx);
        v.setPlayPauseListener(new PlayPauseVideoView.PlayPauseListener() {
            public void onPause() { log.append("pause "); }
            public void onPlay() { log.append("play "); }
            public void onHidden() { log.append("hidden "); }
        });
        ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).addView(v, new WindowManager.LayoutParams());
        // Idling after attaching lets the view finish attaching before playback starts.
        shadowOf(Looper.getMainLooper()).idle();
        v.start();
        v.pause();
        v.setVisibility(View.INVISIBLE);
        // Going INVISIBLE and then GONE reports hidden only once.
        v.setVisibility(View.GONE);
        assertEquals("play pause hidden ", log.toString());
        assertFalse(v.canSeekForward());
    }

    @Test public void playerIcons() {
        for (PlayerIcon i : PlayerIcon.values()) {
            Bitmap b = i.getBitmap();
            // The first two icons are 32 pixels square and the rest are 24.
            int px = i.ordinal() < 2 ? 32 : 24;
            assertEquals(px, b.getWidth());
            assertEquals(px, b.getHeight());
            // The drawable wraps the same bitmap instance that getBitmap returns.
            assertSame(b, ((BitmapDrawable) i.createDrawable(ctx)).getBitmap());
        }
    }
}

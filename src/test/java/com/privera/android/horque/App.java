package com.privera.android.horque;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import horque.EngineRecord;
import horque.Host;

import java.util.concurrent.locks.LockSupport;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// The app launched in its host; messages go in the way the engine posts them, answers are read
// from the engine stand-in's record.
@RunWith(RobolectricTestRunner.class)
public abstract class App {
    protected ActivityController<HorqueActivity> controller;
    protected HorqueActivity activity;

    @Before
    public void launch() {
        // Cleared so that each test sees only the calls made during its own run.
        EngineRecord.calls.clear();
        EngineRecord.acceptHttpData = true;
        Host.prepareDevice();
        controller = Host.launch(Host.launcherIntent());
        activity = controller.get();
        awaitSignedOut();
    }

    // each resume's silent sign-in answers from a Play services thread: wait for that answer, so
    // that it lands at a known point and not inside a later step
    protected static void awaitSignedOut() {
        // Polls for at most 10000 × 1 ms, about 10 s, idling the main looper between polls so the
        // posted answer can run.
        for (int i = 0; i < 10000 && !EngineRecord.calls.contains("GoogleGameServicesSignedOut()"); ++i) {
            LockSupport.parkNanos(1000000);
            idle();
        }
    }

    protected static void post(String what, Object... args) {
        // Messages are handled on the main looper, so the engine's answers are recorded only after
        // the idle.
        NativeBindings.SendJavaMessage(what, args);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void assertEngineGot(String call) {
        assertTrue(call + " not in " + EngineRecord.calls, EngineRecord.calls.contains(call));
    }
}

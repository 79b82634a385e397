/*
 * Robolectric tests driving the app's activity and its native-binding layer while recording every
 * call that reaches the engine in EngineRecord.calls, then asserting on that list. Tests post
 * engine messages, drive the GL view and the activity lifecycle through the inherited controller,
 * and idle the main looper so that queued work runs before each check. Because calls is shared and
 * some tests clear it first, each assertion only sees what happened since that clear. The last
 * test relaunches the activity under low storage and checks that it refuses to start the engine.
 */
package com.privera.android.horque;

import static com.privera.android.horque.NativeBindings.*;
import static horque.EngineRecord.calls;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.*;
import android.widget.Button;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.kochava.base.Tracker;
import horque.Host;
import java.io.File;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Collectors;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

public class CoreTest extends App {
    /**
     * Advances the main looper's clock by ms, so messages posted with a delay of at most ms run
     * while later ones stay queued.
     */
    static void idleMs(int ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /**
     * Turns the received bundles into a list of their "what" keys, such as "[A, B, C]", so
     * delivery order can be compared as one string.
     */
    static String whats(List<Bundle> l) { return l.stream().map(b -> b.getString("what")).collect(Collectors.toList()).toString(); }

    GameView view() { return (GameView) activity.rootLayout.getChildAt(0); }

    static Dialog dialog() { return ShadowDialog.getLatestDialog(); }

    /**
     * The overlay counts as on only while the latest dialog is a LoadingDialog and is showing; a
     * dismissed one still counts as latest.
     */
    static boolean loading() { return dialog() instanceof LoadingDialog && dialog().isShowing(); }

    @Test
    public void appStart() throws Exception {
        // SetAssetManager must already have been recorded by launch, before this test makes any
        // call.
        assertTrue(calls.toString(), calls.stream().anyMatch(c -> c.startsWith("SetAssetManager(")));
        assertTrue(HorqueActivity.isInitialized());
        assertEquals(asList(activity.getFilesDir().getName(), activity.getExternalFilesDir(null).getName()),
                asList(new File(GetInternalDir()).getName(), new File(GetExternalDir()).getName()));
        assertEquals(Locale.getDefault().toString(), GetLanguage());
        assertEquals("1.0", GetAppVersion());
        // Registration finishes off the test thread, so this polls every 50 ms for up to 5 s until
        // the id is set.
        for (int i = 0; i < 100 && GetGcmRegId().isEmpty(); i++) Thread.sleep(50);
        assertTrue(GoogleCloudMessaging.registrations.containsValue(GetGcmRegId()));
        post("COMMERCE_CHECK_AVAILABLE");
        assertEngineGot("SendNativeMessage(COMMERCE_CHECK_AVAILABLE_COMPLETED, true)");
        post("KOCHAVA_GET_DEVICE_ID");
        assertEngineGot("PostNativeResult(" + Tracker.getDeviceId() + ")");
    }

    @Test
    public void gameLoop() {
        // The first surface creation gives either the full Init sequence or only a GL state reset,
        // depending on whether the engine was already set up earlier in the process.
        calls.clear();
        view().onSurfaceCreated(null, null);
        assertTrue(calls.toString(), calls.equals(asList("Init()", "RunEntryScript()", "ContextAcquired()"))
                || calls.equals(asList("InvalidateGLState()", "ContextAcquired()")));
        calls.clear();
        // A second creation on a live engine must only invalidate GL state and reacquire the
        // context, never call Init again.
        view().onSurfaceCreated(null, null);
        view().onSurfaceChanged(null, 640, 480);
        view().onDrawFrame(null);
        controller.pause().resume();
        // Resume reports the sign-in state to the engine asynchronously, so the wait is needed
        // before the final frame for the order below to hold.
        awaitSignedOut();
        view().onDrawFrame(null);
        assertEquals(asList("InvalidateGLState()", "ContextAcquired()", "SurfaceChanged(640, 480)", "Tick(false)",
                "Pause()", "Resume()", "GoogleGameServicesSignedOut()", "Tick(false)"), calls);
    }

    @Test
    public void engineMessages() throws Exception {
        List<Bundle> got = Collections.synchronizedList(new ArrayList<>());
        activity.addListener(b -> got.add(b));
        // B and C are delayed 300 ms and A is immediate, so only A is delivered by the first idle.
        HorqueActivity.sendMessage("B", 300);
        // Supported argument types map to bundle keys arg0 to arg5; the plain Object at index 6 is
        // logged and left out, so arg6 is absent.
        HorqueActivity.sendMessage("A", 0, "s", 7, 1.5f, 2.5, true, new byte[] {4}, new Object());
        HorqueActivity.sendMessage("C", 300);
        idle();
        Bundle a = got.get(0);
        assertEquals(1, got.size());
        assertEquals(asList("s", 7, 1.5f, 2.5, true, (byte) 4, false), asList(a.getString("arg0"), a.getInt("arg1"),
                a.getFloat("arg2"), a.getDouble("arg3"), a.getBoolean("arg4"), a.getByteArray("arg5")[0], a.containsKey("arg6")));
        assertTrue(ShadowLog.getLogsForTag("Horque-MessageHandler").stream().anyMatch(l -> l.msg.contains("argument: 6")));
        // Once 300 ms pass, B and C arrive in the order they were sent, after A.
        idleMs(300);
        assertEquals("[A, B, C]", whats(got));
        post("GOOGLE_GAME_SERVICES_IS_SIGNED_IN");
        assertEngineGot("PostNativeResult(false)");
        // D is due now but E is 60 s away, so only a flush can deliver E in this test.
        HorqueActivity.sendMessage("D", 0);
        HorqueActivity.sendMessage("E", 60000);
        CountDownLatch held = new CountDownLatch(1);
        Thread t = new Thread(() -> { // holds the engine lock until pause's spin has flushed the due D
            HorqueActivity.lockNative();
            held.countDown();
            for (int i = 0; i < 5000 && got.size() < 4; i++) LockSupport.parkNanos(1000000);
            HorqueActivity.unlockNative();
        });
        t.start();
        held.await();
        // With the engine lock held elsewhere, pause has to keep delivering due messages while it
        // waits; the count of 4 shows D got through but E did not.
        controller.pause();
        t.join();
        assertEquals(4, got.size());
        // Destroying the activity delivers E although its 60 s delay has not run out.
        controller.stop().destroy();
        assertEquals("[A, B, C, D, E]", whats(got));
    }

    @Test
    public void loadingOverlay() {
        // Start calls nest; any start that asks for the splash sets the flag even if a later one
        // does not.
        StartLoadingAdjunct(true);
        StartLoadingAdjunct(false);
        assertTrue(ShouldShowLoadingAdjunctSplash());
        // The overlay appears only once a full 1000 ms have passed: 999 ms is not enough, one more
        // is.
        idleMs(999);
        assertFalse(loading());
        idleMs(1);
        assertTrue(loading());
        EndLoadingAdjunct();
        idle();
        // One end call still leaves a start open, so the overlay stays up.
        assertTrue(loading());
        EndLoadingAdjunct();
        idle();
        assertFalse(loading() || ShouldShowLoadingAdjunctSplash());
        // An extra end call when nothing is open leaves the count at 0 rather than going negative.
        EndLoadingAdjunct();
        assertEquals(0, (int) GetLoadingAdjunctCount());
        // A start without the splash still shows the overlay after 1000 ms but leaves the splash
        // flag false.
        StartLoadingAdjunct(false);
        idleMs(1000);
        assertTrue(loading());
        assertFalse(ShouldShowLoadingAdjunctSplash());
        EndLoadingAdjunct();
        idle();
        assertFalse(loading());
    }

    @Test
    public void keepScreenOn() {
        post("DISABLE_IDLE_TIMER", true);
        assertTrue(view().getKeepScreenOn());
        post("DISABLE_IDLE_TIMER", false);
        assertFalse(view().getKeepScreenOn());
    }

    @Test
    public void localNotifications() {
        ShadowAlarmManager am = shadowOf(activity.getSystemService(AlarmManager.class));
        long now = System.currentTimeMillis();
        post("APPEND_LOCAL_NOTIFICATION_SECONDS", "Come back", 60);
        ShadowAlarmManager.ScheduledAlarm s = am.getNextScheduledAlarm();
        // The alarm should fire 60 s after the post; 2 s of tolerance covers the time spent in
        // between.
        assertEquals(now + 60000, s.triggerAtTime, 2000);
        RuntimeEnvironment.getApplication().sendBroadcast(shadowOf(s.operation).getSavedIntent());
        idle();
        Notification n = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Notifications", n.getChannelId());
        // The arguments give days ahead, hour and minute: two days from today at 9:30:00.000 local
        // time.
        post("APPEND_LOCAL_NOTIFICATION_TIME", "Later", 2, 9, 30);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 2);
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 9, 30, 0);
        c.set(Calendar.MILLISECOND, 0);
        assertEquals(c.getTimeInMillis(), am.peekNextScheduledAlarm().triggerAtTime);
        // A pause and resume cycle cancels every scheduled alarm.
        controller.pause().resume();
        assertTrue(am.getScheduledAlarms().isEmpty());
    }

    @Test
    public void errorsAndMemory() {
        post("COMPLAIN", "net", "Server down");
        assertEquals("Server down", ShadowToast.getTextOfLatestToast());
        // Low-memory handling sets loadingPending, so it is cleared first to prove onLowMemory is
        // what sets it.
        loadingPending.set(false);
        activity.onLowMemory();
        assertTrue(loadingPending.get());
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.availMem = 300;
        mi.totalMem = 1000;
        mi.threshold = 300;
        ShadowActivityManager sam = shadowOf(activity.getSystemService(ActivityManager.class));
        sam.setMemoryInfo(mi);
        // Allocated memory is total minus available, 1000 - 300 = 700; memory counts as low when
        // available equals the threshold of 300.
        assertEquals(asList(300L, 700L, true), asList(GetAvailableMemory(), GetAllocatedMemory(), IsAvailableMemoryLow()));
        mi.threshold = 299;
        sam.setMemoryInfo(mi);
        // With the threshold one below available memory, memory is no longer low.
        assertFalse(IsAvailableMemoryLow());
        HorqueActivity.setActivity(null);
        // Without an activity every memory query falls back to 0, 0 and false.
        assertEquals(asList(0L, 0L, false), asList(GetAvailableMemory(), GetAllocatedMemory(), IsAvailableMemoryLow()));
    }

    @Test
    public void appNavigation() {
        // FINISH moves the task to the back rather than finishing the activity.
        post("FINISH");
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        activity.onBackPressed();
        assertEngineGot("SendNativeMessage(TOUCH_BACK)");
        activity.onWindowFocusChanged(true);
        assertEngineGot("SendNativeMessage(RESUME_AUDIO)");
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ff://new")));
        assertEngineGot("SendNativeMessage(PROCESS_DEEPLINK, ff://new)");
        // A deep link in the launch intent is stored for the engine to read.
        Host.launch(Host.launcherIntent().setData(Uri.parse("ff://link")));
        assertEquals("ff://link", GetDeepLinkString());
        // Reading the deep link consumes it, so a second read returns the empty string.
        assertEquals("", GetDeepLinkString());
    }

    @Test
    public void deviceQueries() throws Exception {
        String mac = GetDeviceMAC();
        // The device id is the MD5 of "0" followed by the MAC, with "0" used in place of an empty
        // MAC.
        assertEquals(GetMD5("0" + (mac.isEmpty() ? "0" : mac)), GetDeviceId());
        assertEquals(Build.SERIAL, GetDeviceSerial());
        // Checks the output against a fixed digest in lowercase hex.
        assertEquals("02e74f10e0327ad868d138f2b4fdd6f0", GetMD5("27"));
        // For non-ASCII input the result must match the JDK digest of the default-charset bytes,
        // zero-padded to 32 hex digits.
        byte[] d = MessageDigest.getInstance("MD5").digest("\u00e9\u4e2d".getBytes());
        assertEquals(String.format("%032x", new java.math.BigInteger(1, d)), GetMD5("\u00e9\u4e2d"));
    }

    @Test
    public void pushNotification() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Attack!");
        // Messages typed as send errors or deleted-messages notices must post no notification.
        app.sendBroadcast(new Intent(gcm).putExtra("message_type", "send_error"));
        app.sendBroadcast(new Intent(gcm).putExtra("message_type", "deleted_messages"));
        idle();
        assertEquals(0, nm.size());
        // A plain message with no type is shown with the app title and the message text.
        app.sendBroadcast(gcm);
        idle();
        Notification n = nm.getAllNotifications().get(0);
        assertEquals(asList("Firefight", "Attack!"),
                asList(n.extras.getString(Notification.EXTRA_TITLE), n.extras.getString(Notification.EXTRA_TEXT)));
    }

    @Test
    public void storageCheckFails() {
        // Registers a data partition with very little space so the launch check refuses.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 100, 100);
        checkRefused();
        Host.prepareDevice();
        // The second refused launch comes from unmounted external storage instead of low space.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        checkRefused();
    }

    /**
     * Relaunches the activity and checks that a refused check keeps the engine untouched: GL
     * callbacks and a lifecycle cycle reach it only as the sign-out report.
     */
    void checkRefused() {
        controller = Host.launch(Host.launcherIntent());
        activity = controller.get();
        awaitSignedOut();
        calls.clear();
        view().onSurfaceCreated(null, null);
        view().onSurfaceChanged(null, 1, 1);
        view().onDrawFrame(null);
        controller.pause().resume();
        awaitSignedOut();
        assertEquals("[GoogleGameServicesSignedOut()]", calls.toString());
        assertFalse(HorqueActivity.isInitialized());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(d).getTitle());
        // The error dialog offers only a neutral Exit button, and clicking it finishes the
        // activity.
        Button exit = d.getButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Exit", exit.getText());
        exit.performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}

package com.privera.android.horque;

import android.content.res.AssetManager;
import android.os.Build;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class NativeBindings
{
    public static String internalDir;
    public static String externalDir;
    public static String externalCacheDir;
    public static String deviceId;
    public static String deviceMac;
    public static String deviceSerial;
    public static String androidId;
    public static String imei;
    public static String language;
    public static String appVersion;
    public static String userName;
    public static String gcmRegId;
    public static StringBuffer deepLinkBuffer = new StringBuffer();

    // started when the app fires up
    public native static int Init();

    // runs the engine's entry script
    public native static int RunEntryScript();

    // inform the engine of app teardown
    public native static void Term();

    // inform the engine that it needs to reset render state (such as after losing context)
    public native static void InvalidateGLState();

    // inform the engine that the GL context has been acquired and can be used
    public native static void ContextAcquired();

    // inform the engine of surface changes (such as resizes)
    public native static void SurfaceChanged(int width, int height);

    // advances the engine by one frame
    public native static int Tick(boolean isPaused);

    // hands the asset manager to native code
    public native static void SetAssetManager(AssetManager am);

    // called when the running application switches states
    public native static void Pause();

    public native static void Resume();

    // posts the result of a native request
    public native static void PostNativeResult(Object res);

    // passes received HTTP data to the native request
    public native static boolean HTTPPostData(long nativePtr, byte[] data, int numBytes);

    // notifies native code that a post has completed
    public native static void HTTPPostComplete(long nativePtr, boolean complete, int responseCode);

    // native messaging in and out of the game
    public native static void SendNativeMessage(String message, Object... obj);
    public native static String At(int index);

    // whether this is a dev server or not
    public native static boolean IsDevServer();

    // whether an inventory SKU is consumable or not
    public native static boolean IsConsumable(String sku);

    // sign in, sign out calls
    public native static void GoogleGameServicesSignedIn();
    public native static void GoogleGameServicesSignedOut();

    // setup swap time for fixed animation frame rates
    public native static void SetSwapTime(int msec);

    /**
     * These memory queries return zero or false when no activity is live, so native code must not
     * treat zero as a real reading.
     */
    public static Long GetAllocatedMemory() {
        HorqueActivity activity = HorqueActivity.getActivity();
        if (activity != null)
            return activity.getUsedMemory();
        else return 0L;
    }

    public static Long GetAvailableMemory() {
        HorqueActivity activity = HorqueActivity.getActivity();
        if (activity != null)
            return activity.getAvailableMemory();
        else return 0L;
    }

    public static Boolean IsAvailableMemoryLow() {
        HorqueActivity activity = HorqueActivity.getActivity();
        if (activity != null)
            return (activity.isLowMemory());
        else return false;
    }

    /**
     * Forwards to the activity's message queue with no delay.
     */
    public static void SendJavaMessage(String message, Object[] arg) {
        HorqueActivity.sendMessage(message, 0, arg);
    }

    public static String GetInternalDir() {
        return internalDir;
    }

    public static String GetExternalDir() {
        return externalDir;
    }

    public static String GetExternalCacheDir() {
        return externalCacheDir;
    }

    public static String GetDeviceId() {
        return deviceId;
    }

    public static String GetDeviceMAC() {
        return deviceMac;
    }

    public static String GetDeviceSerial() {
        return deviceSerial;
    }

    public static String GetDeviceType() {
        return android.os.Build.MODEL;
    }

    public static String GetAndroidID() {
        return androidId;
    }

    public static String GetIMEI() {
        return imei;
    }

    public static String GetLanguage() {
        return language;
    }

    public static String GetUUID() {
        return UUID.randomUUID().toString();
    }

    public static String GetOS() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String GetAppVersion() {
        return appVersion;
    }

    public static String GetUserName() {
        return userName;
    }

    // returns the pending deep link and clears the buffer
    public static String GetDeepLinkString() {
        String link = deepLinkBuffer.toString();
        // Deleting past the current length is allowed by StringBuffer, so this empties the buffer;
        // the deep link is handed out once and later calls return an empty string.
        deepLinkBuffer.delete(0, deepLinkBuffer.length() + 1);
        return link;
    }

    public static String GetMD5(String input) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");

            byte[] bytes = input.getBytes();
            md.update(bytes, 0, bytes.length);

            BigInteger bi = new BigInteger(1, md.digest());
            return String.format("%032x", bi);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // An empty string stands for an unavailable MD5 provider.
            return "";
        }
    }

    public static String GetGcmRegId() {
        return gcmRegId;
    }

    // loading adjunct (progress overlay) tracking
    public native static void SetLoadingAdjunctCount(int n);
    private static int loadingAdjunctCount = 0;
    private static boolean loadingAdjunctSplash = false;
    private static int nextLoadingId = 0;
    private static Stack<Integer> loadingIdStack = new Stack<Integer>();

    public static synchronized Integer GetLoadingAdjunctCount() {
        return loadingAdjunctCount;
    }

    public static synchronized void StartLoadingAdjunct(boolean fSplash) {
        // Ids grow for the process lifetime and are only used to pair show and hide messages.
        int id = nextLoadingId++;
        loadingIdStack.push(id);

        // Only the first of nested calls shows the overlay and latches the splash flag, so a later
        // call's fSplash is ignored until the count returns to zero.
        if (loadingAdjunctCount++ == 0) {
            loadingAdjunctSplash = fSplash;
            // The show is posted with a 1000 ms delay, so a load that ends quickly only queues a
            // hide after it.
            HorqueActivity.sendMessage("SHOW_LOADING_PROGRESS", 1000, id);
        }
    }

    public static synchronized void EndLoadingAdjunct() {
        int id = loadingIdStack.empty() ? -1 : loadingIdStack.pop();
        // Ids come off the stack in LIFO order, so the hide message carries the id of the last
        // start, which for nested calls is not the one that showed the overlay.
        if (--loadingAdjunctCount == 0)
            HorqueActivity.sendMessage("HIDE_LOADING_PROGRESS", 0, id);
        // Clamps the count at zero so an unmatched end cannot leave it negative and block the next
        // show.
        loadingAdjunctCount = loadingAdjunctCount >= 0 ? loadingAdjunctCount : 0;
    }

    public static synchronized Boolean ShouldShowLoadingAdjunctSplash() {
        // The splash flag counts only while some load is still open.
        return (loadingAdjunctCount > 0 && loadingAdjunctSplash);
    }

    public static AtomicBoolean loadingPending = new AtomicBoolean(false);

    // convenience method to lob off a POST command to an HTTP server
    public static void HTTPPostJSONRequest(long nativePtr, String address, String json, byte[] postData) {
        HorqueActivity.httpPostJson(nativePtr, address, json, postData);
    }
}

/*
 * Hosts the game in a single Android activity that connects the native engine, through
 * NativeBindings, to platform services: lifecycle callbacks prepare device and storage details,
 * audio, billing, notifications and the game view, and forward pause, resume and back events. Any
 * thread can reach the UI thread through the static sendMessage, which stores a Bundle under an
 * integer id in MessageHandler and queues only that id, so each message runs once, either when its
 * delay expires or when flushMessages drains it early. dispatch maps each message name to an
 * action such as a dialog, keyboard, web view, email, purchase or local notification, and hands
 * unknown names to registered BundleConsumer listeners. Results go back to native code through
 * SendNativeMessage or PostNativeResult, and httpPostJson streams an HTTP response to native code
 * from its own thread.
 */
package com.privera.android.horque;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.privera.android.horque.tapjoy.FacebookManager;
import com.privera.android.horque.tapjoy.GoogleGamesManager;
import com.privera.android.horque.tapjoy.KochavaManager;
import com.privera.android.horque.tapjoy.SupersonicAds;
import com.privera.android.horque.tapjoy.TapjoyModule;
import com.privera.google.free.valorcmd.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPInputStream;

import org.fmod.FMODAudioDevice;

public class HorqueActivity extends FragmentActivity
{
    /**
     * The one activity that static callers such as sendMessage and lockNative talk to. It is set
     * in onCreate and cleared at the start of onDestroy, and while it is null, messages are logged
     * and dropped.
     */
    private static HorqueActivity currentActivity = null;
    public static synchronized HorqueActivity getActivity(){ return currentActivity; }
    public static synchronized void setActivity(HorqueActivity activity) { currentActivity = activity; }

    /**
     * Static, so it survives activity recreation within the process: initNativeEnvironment runs
     * only on the first onCreate, and later instances reuse the static values it stored.
     */
    private static boolean firstLaunch = true;
    /**
     * Created once in initNativeEnvironment and shared by later activity instances; it is started
     * in onStart and stopped in onStop.
     */
    private static FMODAudioDevice audioDevice;
    /**
     * Serialises access to native code across threads. It is taken through lockNative or
     * tryLockNative and released with unlockNative, which must run on the thread that holds it,
     * because ReentrantLock rejects an unlock from any other thread.
     */
    private static Lock nativeLock = new ReentrantLock();
    /**
     * Set to false at the start of each onCreate and set to true only once the storage check
     * passes, so it stays false when storage is missing or too small.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);
    static public boolean isInitialized() { return initialized.get(); }

    /**
     * Fallback handlers for message names that dispatch does not recognise. The list is created by
     * the first addListener call and its entries are tried in insertion order.
     */
    private ArrayList<BundleConsumer> listeners = null;
    public void removeListener(BundleConsumer consumer) { if(listeners != null) { listeners.remove(consumer); }}
    public void addListener(BundleConsumer consumer)
    {
        if(listeners == null) {listeners = new ArrayList<BundleConsumer>();}
        listeners.add(consumer);
    }

    /**
     * Created in onCreate; sendMessage posts through this handler whenever an activity is current.
     */
    private MessageHandler messageHandler = null;
    public FrameLayout rootLayout = null;
    private GameView gameView = null;
    private LoadingDialog loadingDialog = null;
    private AlertDialog keyboardDialog = null;
    /**
     * Number of dialogs this activity currently shows (storage error, message box, keyboard,
     * loading screen). Each show increments it, each close path decrements it, and
     * showLoadingProgress opens the loading screen only when it is zero.
     */
    private int dialogCount = 0;
    /**
     * Set when the email chooser starts; onResume treats the next return to the activity as the
     * client having finished and reports true once.
     */
    private boolean emailPending = false;
    /**
     * Seeded from the low 32 bits of the current time and incremented for each scheduled
     * notification, so each alarm gets its own PendingIntent request code and preference key.
     */
    private int notificationId = (int)System.currentTimeMillis();

    private boolean paused = false;
    private ActivityManager.MemoryInfo memoryInfo = null;
    private ActivityManager activityManager = null;
    private Toast toast = null;

    /**
     * True between startSetup and its callback, so repeated initBilling calls, such as those from
     * the once-a-second verification tick, do not start a second setup.
     */
    private boolean billingInitializing = false;
    /**
     * Set when a half-initialised helper had to be discarded, so that a later successful setup
     * shows a restored notice.
     */
    private boolean billingRetry = false;
    private BillingHelper billingHelper = null;
    /**
     * Id of the purchase flow most recently started. verifyPurchase requires the returned
     * developer payload to match it, and cancellations report it back to native code.
     */
    private String pendingPurchaseId = "";

    private FacebookManager facebookManager = new FacebookManager();
    private KochavaManager kochavaManager = new KochavaManager();
    private TapjoyModule tapjoyModule = new TapjoyModule();
    private SupersonicAds supersonicAds = new SupersonicAds();
    private GoogleGamesManager googleGamesManager = new GoogleGamesManager();

    /**
     * Blocks until the native lock is held by retrying tryLock. Between attempts it dispatches
     * messages whose delay has already passed, then yields. If the caller is the handler's own
     * thread, its looper cannot deliver messages while this loop runs, so flushing here keeps due
     * messages moving during the wait.
     */
    public static void lockNative() // Spin lock
    {
        while(!nativeLock.tryLock())
        {
            HorqueActivity activity = currentActivity;
            if(activity != null)
            {
                activity.messageHandler.flushMessages(false);
            }
            Thread.yield();
        }
    }

    /**
     * Non-blocking variant: returns true, holding the lock, only if the lock was free or already
     * held by this thread.
     */
    public static boolean tryLockNative() { return nativeLock.tryLock(); }

    public static void unlockNative() { nativeLock.unlock(); }

    /**
     * Returns the Wi-Fi MAC string the platform reports, or an empty string when it reports none.
     */
    private String getMacAddress()
    {
        String retval = "";
        WifiManager wifiMan = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wifiMan != null)
        {
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            retval = wifiInfo.getMacAddress();
        }
        if(retval == null)
        {
            retval = "";
        }
        return retval;
    }

    /**
     * Reads Build.SERIAL except on OS versions whose string begins with 2.2, where the lookup is
     * skipped. An exception or a null result also yields an empty string.
     */
    private String getSerialNumber()
    {
        String retval = null;
        if( !NativeBindings.GetOS().startsWith("2.2") ) {
            try {
                retval = Build.SERIAL;
            } catch (Exception e) {
                retval = null;
            }
        }
        if( retval == null ) {
            retval = "";
        }
        return retval;
    }

    private String getAndroidId()
    {
        String retval = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if(retval == null)
        {
            retval = "";
        }
        return retval;
    }

    private String getPhoneId()
    {
        return "";
    }

    private String getAdvertisingId()
    {
        return "";
    }

    /**
     * Builds the device id from the phone id and the MAC, substituting 0 for each one that is
     * empty. getPhoneId returns empty, so the hash input is 0 followed by the MAC; with no MAC,
     * the input is 00.
     */
    private String computeDeviceId()
    {
        String deviceId = getPhoneId();
        if( deviceId == null || deviceId.length() <= 0 ) {
            deviceId = "0";
        }

        String mac = getMacAddress();
        if( mac == null || mac.length() <= 0 ) {
            mac = "0";
        }

        return NativeBindings.GetMD5(deviceId + mac);
    }

    /**
     * Reads versionName from this app's own package info and returns ? if the package lookup
     * fails.
     */
    private String getVersionName()
    {
        try
		{
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return "?";
    }

    /**
     * The memory queries refill the shared memoryInfo through activityManager, and both are
     * assigned in onCreate, so these methods must not run before onCreate.
     */
    public long getAvailableMemory()
    {
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    /**
     * True when available memory is at or below the threshold the system reports as low memory.
     */
    public boolean isLowMemory()
    {
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem <= memoryInfo.threshold;
    }

    /**
     * Used memory is total minus available. The field read sits in a Throwable catch, so a
     * MemoryInfo without totalMem yields 0 instead of an error.
     */
    public long getUsedMemory()
    {
        activityManager.getMemoryInfo(memoryInfo);
        long usedMemory = 0L;
        try
        {
            usedMemory = memoryInfo.totalMem - memoryInfo.availMem;
        }
        catch(Throwable e)
        {
        }
        return usedMemory;
    }

    /**
     * Fills the static NativeBindings fields that native code reads: storage directories, locale,
     * device identifiers and app version. It also starts background push registration and creates
     * the audio device. onCreate runs it once per process, before billing and the game view are
     * set up.
     */
    private void initNativeEnvironment()
    {
        // Empty string when the platform returns no files directory.
        NativeBindings.internalDir = getFilesDir() != null ? getFilesDir().getAbsolutePath() : "";

        // External directories are queried only while external storage is mounted; otherwise both
        // are set to empty strings, so native code never receives null.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            NativeBindings.externalDir = getExternalFilesDir(null) != null ? getExternalFilesDir(null).getAbsolutePath() : "";
            NativeBindings.externalCacheDir = getExternalCacheDir() != null ? getExternalCacheDir().getAbsolutePath() : "";
        }
        else
        {
            NativeBindings.externalDir = "";
            NativeBindings.externalCacheDir = "";
        }

        // Locale string such as en_US, with en as the default.
        NativeBindings.language   = Locale.getDefault() != null ? Locale.getDefault().toString() : "en";

        NativeBindings.deviceId = computeDeviceId();
        NativeBindings.deviceMac = getMacAddress();
        NativeBindings.deviceSerial = getSerialNumber();
        NativeBindings.androidId = getAndroidId();
        NativeBindings.imei = getPhoneId();
        NativeBindings.appVersion = getVersionName();
        NativeBindings.userName = getAdvertisingId();
        // Cleared here and filled later by the background registration task if it succeeds; native
        // code that reads it before then sees an empty string.
        NativeBindings.gcmRegId = "";

        registerGcm(getApplicationContext());

        audioDevice = new FMODAudioDevice();
    }

    /**
     * Fills output[0] with free bytes on the data partition and output[1] with free bytes on
     * external storage, each computed as available blocks times block size. The caller supplies a
     * two-element array.
     */
    private static void getStorageSpace(long[] output)
    {
        {
            StatFs path = new StatFs(Environment.getDataDirectory().getPath());
            long blockSize = path.getBlockSize();
            long availableBlocks = path.getAvailableBlocks();
            output[0] = availableBlocks * blockSize;
        }

        {
            StatFs externalPath = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blockSize = externalPath.getBlockSize();
            long availableBlocks = externalPath.getAvailableBlocks();
            output[1] = availableBlocks * blockSize;
        }
    }

    /**
     * Hides the status and navigation bars with sticky immersive mode on API 19 and later; earlier
     * versions are left unchanged.
     */
    private void applyImmersiveMode()
    {
        if  (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Returns true when external storage is mounted and has enough space. Otherwise it shows a
     * non-cancelable dialog whose only button finishes the activity, counts that dialog in
     * dialogCount, and returns false.
     */
    private boolean checkStorage()
    {
        boolean exit = true;
        String errorStr = null;
        if(!Environment.MEDIA_MOUNTED.equals((Environment.getExternalStorageState())))
        {
            errorStr = "External storage not available, please ensure external storage is mounted.";
        }

        long[] availableStorage = {0 , 0};
        getStorageSpace(availableStorage);
        // 0x01000000 is 16 MiB and 0x10000000 is 256 MiB, matching the required figures in the
        // message. For example, 10 MiB free internally and 1 GiB externally fails with avail
        // 10.00MB, req 16.00MB. This message replaces any not-mounted message set just above.
        if(availableStorage[0] < 0x01000000L || availableStorage[1] < 0x10000000L)
        {
            errorStr = "More free storage space required."
                     + "\nInternal " + String.format("avail: %.2fMB, req: %.2fMB", availableStorage[0]/(1024.0f * 1024.0f), 16.0f)
                     + "\nExternal " + String.format("avail: %.2fMB, req: %.2fMB", availableStorage[1]/(1024.0f * 1024.0f), 256.0f);
        }

        if(errorStr != null)
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Error");
            alertDialogBuilder.setMessage(errorStr);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setNeutralButton("Exit",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    dialogCount--;
                    finish();
                }
            });


            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setOwnerActivity(this);
            alertDialog.show();
            dialogCount++;
            exit = false;
        }

        return exit;
    }

    /**
     * Lets any thread queue work on the UI thread: message names a dispatch case, and the
     * arguments become arg0, arg1 and so on. If no activity is current, the message is logged and
     * lost.
     */
    public static void sendMessage(String message, long delay, Object... arguments)
    {
        HorqueActivity activity = currentActivity;
        if(activity != null)
        {
            activity.messageHandler.post(message, delay, arguments);
        }
        else
        {
            Log.w("Horque-SendMessage", "No activity to recieve message: " + message);
        }
    }

    /**
     * Runs posted messages on the thread the handler was created on. Each Bundle is stored in
     * pendingMessages under a fresh integer id, and only that id travels through the message
     * queue. handleMessage and flushMessages can each claim a Bundle, and whichever removes it
     * first is the only one that dispatches it.
     */
    private class MessageHandler extends Handler
    {
        /**
         * Insertion-ordered, so flushMessages dispatches messages in the order they were posted.
         */
        private LinkedHashMap<Integer, Bundle> pendingMessages = new LinkedHashMap<Integer, Bundle>();
        /**
         * Ids count up from Integer.MIN_VALUE, wrap around on overflow, and double as Message.what
         * values.
         */
        private int nextMessageId = Integer.MIN_VALUE;
        private boolean webViewOpen = false;

        /**
         * The lookup and removal happen under the lock, so a concurrent flushMessages cannot
         * dispatch the same Bundle. An id that was already flushed finds nothing and is ignored,
         * and dispatch itself runs outside the lock.
         */
        @Override
        public void handleMessage(Message message)
        {
            Bundle arguments = null;
            synchronized (this)
            {
                if( pendingMessages.containsKey(message.what) )
                {
                    arguments = pendingMessages.get(message.what);
                    pendingMessages.remove(message.what);
                }
            }

            if( arguments != null)
            {
                dispatch(arguments);
            }
        }

        /**
         * Records the post time and delay so flushMessages can tell when the message is due.
         * Supported argument types are String, Integer, Float, Double, Boolean and byte[]. Any
         * other type is logged and skipped, leaving its argN key absent, so the getters in
         * dispatch return their default of null, 0 or false.
         */
        public void post(String message, long delay, Object... arguments)
        {
            Bundle messageBundle = new Bundle();
            messageBundle.putLong("postTime", SystemClock.elapsedRealtime());
            messageBundle.putString("what", message);
            messageBundle.putLong("delay", delay);
            for(int argIdx = 0; argIdx < arguments.length; ++argIdx)
            {
                if(arguments[argIdx] instanceof String)
                {
                    messageBundle.putString("arg" + argIdx, (String)arguments[argIdx]);
                }
                else if(arguments[argIdx] instanceof Integer)
                {
                    messageBundle.putInt("arg" + argIdx, (Integer)arguments[argIdx]);
                }
                else if(arguments[argIdx] instanceof Float)
                {
                    messageBundle.putFloat("arg" + argIdx, (Float)arguments[argIdx]);
                }
                else if(arguments[argIdx] instanceof Double)
                {
                    messageBundle.putDouble("arg" + argIdx, (Double)arguments[argIdx]);
                }
                else if(arguments[argIdx] instanceof Boolean)
                {
                    messageBundle.putBoolean("arg" + argIdx, (Boolean)arguments[argIdx]);
                }
                else if(arguments[argIdx] instanceof byte[])
                {
                    messageBundle.putByteArray("arg" + argIdx, (byte[])arguments[argIdx]);
                }
                else
                {
                    Log.e("Horque-MessageHandler", "Message: " + message + " argument: " + argIdx +" type not supported.");
                }
            }

            // Ids are allocated and stored in one step, so callers on different threads never
            // share an id.
            int messageId;
            synchronized(this)
            {
                messageId = nextMessageId++;
                pendingMessages.put(messageId, messageBundle);
            }

            // Only the id is queued; the Bundle stays in the map until handleMessage or
            // flushMessages removes it.
            sendMessageDelayed(obtainMessage(messageId), delay);
        }

        /**
         * Dispatches, on the calling thread, every pending message whose delay has elapsed, or
         * every pending message when stall is true. Bundles are removed under the lock and
         * dispatched after it is released, and the ids still queued for them later find nothing.
         */
        public void flushMessages(boolean stall)
        {
            Vector<Bundle> messages = new Vector<Bundle>();
            synchronized (this)
            {
                Iterator<Bundle> it = pendingMessages.values().iterator();
                while(it.hasNext())
                {
                    Bundle arguments = it.next();
                    long now = SystemClock.elapsedRealtime();
                    // A message is due when now minus post time minus delay is at least zero.
                    // Posted at 5000 ms with a delay of 1000, it is not due at 5800 (-200) and is
                    // due from 6000 (0).
                    boolean msgTimedOut = (now - arguments.getLong("postTime") - arguments.getLong("delay")) >= 0;
                    if( msgTimedOut || stall )
                    {
                        messages.add(arguments);
                        it.remove();
                    }
                }
            }

            for( int msgIdx = 0; msgIdx < messages.size(); ++msgIdx)
            {
                dispatch(messages.elementAt(msgIdx));
            }
        }

        /**
         * If the inserted text contains a backslash, double quote, bullet, yen, pound or euro
         * sign, CR or LF, the whole insertion is replaced by an empty string. Otherwise, returning
         * null accepts it unchanged.
         */
        private class KeyboardFilter implements InputFilter
        {
            public KeyboardFilter(){}
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
            {
                for(int charIdx = start; charIdx < end; ++charIdx)
                {
                    char letter = source.charAt(charIdx);
                    if(letter == '\\')
                    {
                        return "";
                    }
                    if(letter == '\"')
                    {
                        return "";
                    }
                    if(letter == '\u2022')
                    {
                        return "";
                    }
                    if(letter == '\u00A5')
                    {
                        return "";
                    }
                    if(letter == '\u00A3')
                    {
                        return "";
                    }
                    if(letter == '\u20ac')
                    {
                        return "";
                    }
                    if(letter == '\n')
                    {
                        return "";
                    }
                    if(letter == '\r')
                    {
                        return "";
                    }
                }

                return null;
            }
        }

        private EditText inputField;
        /**
         * Runs one message on the handler's thread, choosing the action by its what name; names
         * not matched here go to the listeners. Arguments are read by position key (arg0, arg1 and
         * so on) with the type the sender used.
         */
        private void dispatch(Bundle message)
        {
            String what = message.getString("what");
            // Polls memory once a second while the activity is resumed. At or below the system
            // threshold it warns and sets loadingPending for native code. Pausing stops the chain,
            // and onResume starts a new one.
            if(what.equals("EVALUATE_MEMORY_USAGE"))
            {
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                activityManager.getMemoryInfo(mi);
                long availableMemory = mi.availMem;
                long threshold = mi.threshold;
                if(availableMemory <= threshold)
                {
                    showError("Horque-MessageHandler", "Low memory, purging resources.");
                    NativeBindings.loadingPending.set(true);
                }

                if( !paused )
                {
                    post("EVALUATE_MEMORY_USAGE", 1000);
                }
            }
            else if(what.equals("LAUNCH_WEBBROWSER"))
            {
                String url = message.getString("arg0");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
            else if(what.equals("LAUNCH_WEB_IN_APP"))
            {
                // Reset to true for each page opened. A load error on this view sets it to false,
                // and the value is reported when the view is detached.
                webViewOpen = true;
                final String url = message.getString("arg0");
                final String callbackId = message.getString("arg1");
                final WebView webView = new WebView(HorqueActivity.this){
                    @Override
                    protected void onDetachedFromWindow()
                    {
                        super.onDetachedFromWindow();
                        // Fires when the view leaves the window, as after the back key removes it,
                        // telling native code which callback closed and whether loading succeeded.
                        NativeBindings.SendNativeMessage("IN_APP_WEB_CLOSED", callbackId, webViewOpen);
                    }

                    @Override
                    public boolean onKeyUp(int keyCode, KeyEvent event)
                    {
                        // Back removes the view from rootLayout, which triggers
                        // onDetachedFromWindow. Every key-up is reported as handled, so none
                        // reaches the activity.
                        if(keyCode == KeyEvent.KEYCODE_BACK)
                        {
                            rootLayout.removeView(this);
                        }
                        return true;
                    }
                };
                webView.setWebViewClient(new WebViewClient()
                {
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
                    {
                        if(view == webView)
                        {
                            webViewOpen = false;
                        }
                    }

                    // Loads followed links in this same view instead of handing them to another
                    // app.
                    public boolean shouldOverrideUrlLoading(WebView view, String url)
                    {
                        view.loadUrl(url);
                        return true;
                    }
                });

                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadUrl(url);
                rootLayout.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                webView.requestFocus();
            }
            else if(what.equals("LAUNCH_EMAILCLIENT"))
            {
                final String emailAddr = message.getString("arg0");
                final String subject = message.getString("arg1");
                final String text = message.getString("arg2");

                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/html");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailAddr});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(text));

                // Set before starting, so onResume can report completion. If the chooser cannot
                // start, the flag is undone and failure is reported immediately.
                emailPending = true;
                try
                {
                    startActivity(Intent.createChooser(emailIntent, "Email:"));
                }
                catch(Exception e)
                {
                    emailPending = false;
                    NativeBindings.SendNativeMessage("EMAIL_CLIENT_FINISHED", false);
                }
            }
            else if(what.equals("COMMERCE_COMMIT"))
            {
                // Accepted but ignored.
            }
            else if(what.equals("VERIFY_GOOGLE_IABHELPER"))
            {
                // Retries billing setup once a second while resumed, until the helper reports that
                // setup is done; initBilling itself skips the call while a setup is still in
                // flight.
                if(billingHelper == null || !billingHelper.isSetupDone())
                {
                    initBilling();
                }
                if(!paused)
                {
                    post("VERIFY_GOOGLE_IABHELPER", 1000);
                }
            }
            else if(what.equals("COMMERCE_CHECK_AVAILABLE"))
            {
                // Reports only whether a helper object exists, not whether its setup has finished.
                NativeBindings.SendNativeMessage("COMMERCE_CHECK_AVAILABLE_COMPLETED", billingHelper != null);
            }
            else if(what.equals("COMMERCE_PRODUCT_INFO_REQUEST"))
            {
                if(billingHelper == null || !billingHelper.isSetupDone())
                {
                    showError("Horque-AmazonIAB", "In-app billing inteface in bad state.");
                }
                else if( !billingHelper.isAsyncInProgress() )
                {
                    // arg0 holds the id count and the ids follow in arg1 to argN, so arg0=2,
                    // arg1=coins, arg2=gems asks for two products. Missing ids are skipped, and
                    // the result arrives in inventoryListener.
                    final int numberOfIds = message.getInt("arg0");
                    ArrayList<String> idList = new ArrayList<String>(numberOfIds);
                    for( int i = 1; i <= numberOfIds; ++i)
                    {
                        String idString = message.getString("arg" + i);
                        if(idString != null)
                        {
                            idList.add(idString);
                        }
                    }
                    billingHelper.queryInventoryAsync(true, idList, inventoryListener);
                }
                else
                {
                    showError("Horque-AmazonIAB", "In-app billing already executing async operation.");
                }
            }
            else if(what.equals("COMMERCE_PURCHASE"))
            {
                String cid = message.getString("arg0");

                String purchaseId = NativeBindings.GetUUID();
                pendingPurchaseId = purchaseId;
                // A fresh id is posted back first as the native call's result. It is then used as
                // the developer payload and stored as pendingPurchaseId, so verifyPurchase can
                // match the returned purchase to this request. Failures in this branch report
                // cancellation with the error flag set to true.
                NativeBindings.PostNativeResult(purchaseId);

                if(billingHelper == null || !billingHelper.isSetupDone())
                {
                    showError("Horque-AmazonIAB", "In-app billing inteface in bad state.");
                    NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", purchaseId, true);
                }
                else if( !billingHelper.isAsyncInProgress() )
                {
                    // Request code 10001 is what lets onActivityResult route this flow's result to
                    // the billing helper.
                    billingHelper.launchPurchaseFlow(HorqueActivity.this, cid, 10001, purchaseListener, purchaseId);
                }
                else
                {
                    showError("Horque-AmazonIAB", "In-app billing already executing async operation.");
                    NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", purchaseId, true);
                }
            }
            else if(what.equals("SHOW_MESSAGEBOX"))
            {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HorqueActivity.this);
                alertDialogBuilder.setTitle(message.getString("arg0"));
                alertDialogBuilder.setMessage(message.getString("arg1"));
                alertDialogBuilder.setCancelable(false);
                // Break posts result 0 and Skip posts 1 to the waiting native call; the dialog
                // cannot be dismissed any other way.
                alertDialogBuilder.setPositiveButton("Break",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        NativeBindings.PostNativeResult(0);
                        dialog.dismiss();
                        dialogCount--;
                    }
                });
                alertDialogBuilder.setNegativeButton("Skip",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        NativeBindings.PostNativeResult(1);
                        dialog.dismiss();
                        dialogCount--;
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.setOwnerActivity(HorqueActivity.this);
                alertDialog.show();
                dialogCount++;
            }
            else if(what.equals("DOWNLOAD_IMAGE"))
            {
                NativeBindings.SendNativeMessage("DOWNLOAD_IMAGE_FINISHED", false);
            }
            else if(what.equals("SHOW_LOADING_PROGRESS"))
            {
                int loadingId = message.getInt("arg0");
                showLoadingProgress(loadingId);
            }
            else if(what.equals("HIDE_LOADING_PROGRESS"))
            {
                int loadingId = message.getInt("arg0");
                hideLoadingDialog(loadingId);
            }
            else if(what.equals("SHOW_KEYBOARD"))
            {
                // Arguments are arg0 initial text, arg1 hint, arg2 maximum length and arg3
                // digits-only flag. The length filter runs first, then the character filter.
                InputFilter[] filterArray = new InputFilter[2];
                int maxLength = message.getInt("arg2");
                filterArray[0] = new InputFilter.LengthFilter(maxLength);
                filterArray[1] = new KeyboardFilter();

                inputField = new EditText(HorqueActivity.this)
                {
                    @Override
                    public boolean onKeyPreIme(int keyCode, KeyEvent keyEvent)
                    {
                        // On key-up, Back cancels the dialog and reports KEYBOARD_CANCELED before
                        // the input method can consume the key.
                        if(keyEvent.getAction() == KeyEvent.ACTION_UP )
                        {
                            if(keyCode == KeyEvent.KEYCODE_BACK)
                            {
                                NativeBindings.SendNativeMessage("KEYBOARD_CANCELED");
                                keyboardDialog.dismiss();
                                dialogCount--;
                                keyboardDialog = null;
                                return true;
                            }
                        }
                        return super.dispatchKeyEvent(keyEvent);
                    }
                };

                inputField.setFilters(filterArray);
                boolean useNumericKeyboard = message.getBoolean("arg3");
                if(useNumericKeyboard)
                {
                    inputField.setKeyListener(new DigitsKeyListener(false, false));
                }
                inputField.setHint(message.getString("arg1"));
                inputField.setText(message.getString("arg0"));
                inputField.setSelection(inputField.getText().length());
                inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
                inputField.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Done, an unspecified action or Enter completes input. The keyboardDialog
                        // check makes completion report only once, since every close path sets it
                        // to null.
                        if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        {
                            if(keyboardDialog != null)
                            {
                                NativeBindings.SendNativeMessage("KEYBOARD_COMPLETED", inputField.getText().toString());
                                keyboardDialog.dismiss();
                                dialogCount--;
                                keyboardDialog = null;
                                return true;
                            }
                        }
                        return false;
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(HorqueActivity.this);
                builder.setView(inputField);
                builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        NativeBindings.SendNativeMessage("KEYBOARD_COMPLETED", inputField.getText().toString());
                        dialog.dismiss();
                        dialogCount--;
                        keyboardDialog = null;
                    }
                });
                builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        NativeBindings.SendNativeMessage("KEYBOARD_CANCELED");
                        dialog.dismiss();
                        dialogCount--;
                        keyboardDialog = null;
                    }
                });

                // Touches outside do not dismiss the dialog, so it closes only through Ok, Cancel,
                // Done or Enter, Back, or onPause. Each path reports to native code and decrements
                // dialogCount.
                keyboardDialog = builder.create();
                keyboardDialog.setOwnerActivity(HorqueActivity.this);
                keyboardDialog.setCanceledOnTouchOutside(false);
                keyboardDialog.show();
                dialogCount++;
            }
            else if(what.equals("DISABLE_IDLE_TIMER"))
            {
                boolean disableTimer = message.getBoolean("arg0");
                // Keeps the screen on, through the game view, while the flag is true.
                gameView.setKeepScreenOn(disableTimer);
            }
            else if(what.equals("APPEND_LOCAL_NOTIFICATION_SECONDS"))
            {
                String identifier = message.getString("arg0");
                int firedIn = message.getInt("arg1");
                // Fires arg1 seconds from now; 3600, for example, schedules it one hour ahead.
                Calendar c = Calendar.getInstance();
                c.add(Calendar.SECOND, firedIn);
                scheduleNotification(identifier, c);
            }
            else if(what.equals("APPEND_LOCAL_NOTIFICATION_TIME"))
            {
                String identifier = message.getString("arg0");
                int days = message.getInt("arg1");
                int hour = message.getInt("arg2");
                int min = message.getInt("arg3");

                // Moves arg1 days ahead, then sets the local wall-clock time to arg2:arg3 with
                // zero seconds. With days=1, hour=9 and min=30 at 22:00 today, it fires at 09:30
                // tomorrow. With days=0 and a time already past today, the result lies in the
                // past.
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, days);
                c.set(Calendar.HOUR_OF_DAY, hour);
                c.set(Calendar.MINUTE, min);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                scheduleNotification(identifier, c);
            }
            else if(what.equals("COMPLAIN"))
            {
                String source = message.getString("arg0");
                String complaint = message.getString("arg1");
                showError("Horque-" + source, complaint);
            }
            else if(what.equals("FINISH"))
            {
                // Sends the task to the background rather than finishing the activity.
                moveTaskToBack(true);
            }
            else
            {
                // Listeners are offered the message in order until one returns true.
                boolean consumed = false;
                for(int i = 0; !consumed && i < listeners.size(); ++i)
                {
                    consumed = listeners.get(i).handleMessage(message);
                }

                if(!consumed)
                {
                    Log.w("Horque-MessageHandler", "   *** Not consumed! ***");
                }
            }
        }
    }

    /**
     * Always logs. The toast appears only while the activity is resumed, and it replaces any toast
     * this method showed before.
     */
    public void showError(String tag, String message)
    {
        Log.e(tag, message);
        if(!paused)
        {
            if(toast != null)
            {
                toast.cancel();
            }

            toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Starts billing setup unless a setup is already running or an existing helper has finished
     * setup. A helper that exists but never finished setup is disposed and rebuilt, and
     * billingRetry marks that case.
     */
    protected void initBilling(){
        if( billingInitializing ) {
            return;
        }
        billingRetry = false;
        if( billingHelper != null ) {
            if( billingHelper.isSetupDone() ) {
                return;
            }

            billingHelper.dispose();
            billingHelper = null;
            billingRetry = true;
        }

        billingInitializing = true;

        String publicKey = NativeBindings.At(64541);
        billingHelper = new BillingHelper(this, publicKey);
        billingHelper.startSetup(new BillingHelper.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                // On failure the helper is disposed and set to null, so the next verification tick
                // or initBilling call starts over.
                billingInitializing = false;
                if( !result.isSuccess() ) {
                    showError("Horque-GoogleIAB", "In-app billing initialization error: " + result);
                    billingHelper.dispose();
                    billingHelper = null;
                } else if(billingRetry){
                    showError("Horque-AmazonIAB", "In-app billing inteface restored from bad state.");
                }
            }
        });
    }

    /**
     * Handles the product info query. Owned consumable products found in the inventory are
     * consumed in one batch. The product list goes to native code as a flat array alternating id
     * and price, such as [coins, 0.99, gems, 1.99]. Callbacks that arrive when no set-up helper
     * exists are ignored.
     */
    BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener()
    {
        @Override
        public void onInventoryLoaded(BillingResult result, Inventory inv)
        {
            if( (billingHelper != null) && billingHelper.isSetupDone() )
            {
                if( result.isFailure() ) {
                    showError("Horque-GoogleIAB", "In-app billing inventory query error: " + result);
                } else {
                    List<String> skus = inv.getSkus();
                    List<Purchase> purchaseList = new ArrayList<Purchase>();
                    for (String sku : skus) {
                        if (NativeBindings.IsConsumable(sku)) {
                            Purchase purchase = inv.getPurchase(sku);
                            purchaseList.add(purchase);
                        }
                    }

                    if (!purchaseList.isEmpty()) {
                        billingHelper.consumeAllAsync(purchaseList, consumeAllListener);
                    }

                    ArrayList<String> idAndPriceList = new ArrayList<String>();
                    for (SkuDetails sku : inv.products.values()) {
                        idAndPriceList.add(sku.getProductId());
                        idAndPriceList.add(sku.getPrice());
                    }

                    String[] out = idAndPriceList.toArray(new String[0]);
                    NativeBindings.SendNativeMessage("COMMERCE_PRODUCT_INFO_REQUEST_COMPLETED", out);
                }
            }
        }
    };

    /**
     * Turns a finished purchase flow into one native message. A user cancel reports cancelled
     * without the error flag, and a failure or payload mismatch reports cancelled with it. Success
     * reports the product, payload, receipt and signature, after starting consumption for
     * consumable products.
     */
    BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener()
    {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase)
        {
            if( (billingHelper != null) && billingHelper.isSetupDone() )
            {
                if(result.getResponse() == BillingHelper.USER_CANCELLED)
                {
                    NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", pendingPurchaseId, false);
                }
                else if(result.isFailure())
                {
                    showError("Horque-GoogleIAB", "In-app billing purchasing error: " + result);
                    NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", pendingPurchaseId, true);
                }
                else if(!verifyPurchase(purchase))
                {
                    showError("Horque-GoogleIAB", "In-app billing purchasing error: verification failed.");
                    NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", purchase.getDeveloperPayload(), true);
                }
                else
                {
                    if( NativeBindings.IsConsumable(purchase.getSku()) )
                    {
                        billingHelper.consumeAsync(purchase, consumeListener);
                    }

                    NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_COMPLETED",
                                                     purchase.getSku(),
                                                     purchase.getDeveloperPayload(),
                                                     purchase.getReceipt(),
                                                     purchase.getSignature());
                }
            }
        }
    };

    /**
     * Only surfaces consumption errors; a successful consumption needs no further action here.
     */
    BillingHelper.ConsumeListener consumeListener = new BillingHelper.ConsumeListener()
    {
        @Override
        public void onConsumed(Purchase purchase, BillingResult result)
        {
            if( (billingHelper != null) && billingHelper.isSetupDone() )
            {
                if(!result.isSuccess())
                {
                    showError("Horque-GoogleIAB", "In-app billing consuming error: " + result);
                }

            }
        }
    };

    /**
     * Pairs each purchase with the result at the same index and handles it as a single
     * consumption.
     */
    BillingHelper.ConsumeAllListener consumeAllListener = new BillingHelper.ConsumeAllListener()
    {
        @Override
        public void onAllConsumed(List<Purchase> purchases, List<BillingResult> results)
        {
            for(int i = 0; i < purchases.size(); ++i)
            {
                consumeListener.onConsumed(purchases.get(i), results.get(i));
            }
        }
    };

    /**
     * A purchase passes only when its developer payload equals the id stored when the flow
     * started; a null purchase fails.
     */
    boolean verifyPurchase(Purchase purchase)
    {
        if( purchase == null )
        {
            return false;
        }

        String purchaseId = purchase.getDeveloperPayload();
        return pendingPurchaseId.equals(purchaseId);
    }

    /**
     * Registers for push messages on a background thread, using the project id from string
     * resources. On success the registration id is stored for native code; on IOException it keeps
     * the empty value set before.
     */
    private void registerGcm( final Context context ) {
        new AsyncTask<Void, Void, Void>() {
            GoogleCloudMessaging googleCloudMessaging;

            @Override
            protected Void doInBackground(Void... params) {
                googleCloudMessaging = GoogleCloudMessaging.getInstance(context);
                Log.d("jdoe", "got gcm instance");

                try {
                    String gmsProject = getString(R.string.gms_id);

                    String regId = googleCloudMessaging.register(gmsProject);
                    Log.v("HorqueGCM", "New gcm_reg_id: " + regId);
                    NativeBindings.gcmRegId = regId;
                } catch (IOException ex) {
                    Log.e("HorqueGCM", "Couldn't get new reg id: " + ex.toString());
                }

                return null;
            }
        }.execute(null, null, null);
    }

    /**
     * Saves the request code in the notifications preferences under its own string form, so
     * onResume can rebuild and cancel the alarm. It then schedules a one-shot broadcast to
     * AlarmReceiver, at the calendar's time, carrying the message, the channel name and the id.
     * From API 23 the alarm may fire while the device is idle.
     */
    private void scheduleNotification(String message, Calendar c)
    {
        int id = notificationId;
        notificationId ++;

        SharedPreferences prefs = getSharedPreferences("notifications", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(String.valueOf(id), id);
        editor.commit();

        final Intent alarmIntent = new Intent(getApplicationContext(), AlarmReceiver.class);
        alarmIntent.setAction("com.privera.android.horque.LOCAL_NOTIFICATION");

        Bundle data = new Bundle();
        data.putString("message", message);
        data.putString("channel", "Notifications");
        data.putInt("id", id);
        alarmIntent.putExtras(data);

        // The request code is the only thing that tells these pending intents apart, since they
        // share action and component.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * The loading screen opens only when no other dialog is shown and native code reports at least
     * one loading adjunct; with zero adjuncts, nothing appears. If another dialog is open and no
     * loading screen exists, the request is posted again with no delay, so it is retried on a
     * later pass through the queue.
     */
    private void showLoadingProgress(int loadingId)
    {
        boolean showLoadingScreen = dialogCount == 0;
        if(showLoadingScreen)
        {
            int loadingAdjunctCount = NativeBindings.GetLoadingAdjunctCount();
            boolean shouldShowLoadingScreen = loadingAdjunctCount > 0;
            if(shouldShowLoadingScreen)
            {
                loadingDialog = LoadingDialog.showLoading(HorqueActivity.this);
                ++dialogCount;
            }
        }
        else
        {
            if(loadingDialog == null)
            {
                messageHandler.post("SHOW_LOADING_PROGRESS", 0);
            }
        }
    }

    /**
     * Closes the loading screen if one is shown and removes it from dialogCount; with none shown,
     * it does nothing.
     */
    private void hideLoadingDialog(int loadingId)
    {
        if(loadingDialog != null)
        {
            loadingDialog.dismiss();
            loadingDialog = null;
            --dialogCount;
        }
    }

    /**
     * Results go to the billing helper first when its setup is done. Only if it does not claim a
     * result do the game services, the social login and the superclass see it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        boolean needMoreOnResult = true;
        if( billingHelper != null && billingHelper.isSetupDone() )
        {
            needMoreOnResult = !billingHelper.handleActivityResult(requestCode, resultCode, data);
        }

        if( needMoreOnResult )
        {
            googleGamesManager.onActivityResult(requestCode, resultCode, data);
            facebookManager.onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back is forwarded to native code, and the superclass is not called, so the activity does not
     * finish on back.
     */
    @Override
    public void onBackPressed()
    {
        NativeBindings.SendNativeMessage("TOUCH_BACK");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A launch URI replaces the contents of the shared deep-link buffer, for native code to
        // read once it starts.
        Intent launchIntent = getIntent();
        if(launchIntent != null)
        {
            Uri data = launchIntent.getData();
            if(data != null)
            {
                NativeBindings.deepLinkBuffer.delete(0, NativeBindings.deepLinkBuffer.length() + 1);
                NativeBindings.deepLinkBuffer.append(data.toString());
            }
        }

        // Native environment setup runs once per process; recreated activities keep the static
        // values.
        if(firstLaunch)
        {
            initNativeEnvironment();
            firstLaunch = false;
        }

        memoryInfo = new ActivityManager.MemoryInfo();
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        setActivity(this);
        // setActivity runs before messageHandler is created, and initialized stays false until
        // checkStorage succeeds at the end of onCreate.
        initialized.set(false);
        NativeBindings.SetAssetManager(getAssets());

        messageHandler = new MessageHandler();

        applyImmersiveMode();

        initBilling();

        facebookManager.initialize(this);
        kochavaManager.initialize(this);
        tapjoyModule.connect(this);
        supersonicAds.onCreate(this);
        googleGamesManager.initialize(this);

        // The game view fills a FrameLayout root, which also hosts in-app web views stacked above
        // it.
        gameView = new GameView(this);
        rootLayout = new FrameLayout(this);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(gameView);
        rootLayout.setKeepScreenOn(false);
        setContentView(rootLayout, rootParams);

        // On API 26 and later notifications need a channel, so the Notifications channel used by
        // scheduleNotification is created if it does not exist yet.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            if( notificationManager.getNotificationChannel("Notifications") == null )
            {
                notificationManager.createNotificationChannel(new NotificationChannel("Notifications", "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            }
        }

        showLoadingProgress(-1);

        // If storage is insufficient, the exit dialog is shown and the activity never marks itself
        // initialised.
        if(checkStorage())
        {
            initialized.set(true);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Clearing the current activity first stops new sendMessage calls from reaching this
        // handler. Every still-pending message is then dispatched immediately with stall set,
        // regardless of its delay.
        setActivity(null);
        messageHandler.flushMessages(true);

        facebookManager.dispose();
        kochavaManager.dispose();
        tapjoyModule.dispose();
        supersonicAds.dispose();

        hideLoadingDialog(-1);

        if( billingHelper != null )
        {
            billingHelper.dispose();
            billingHelper = null;
        }

        googleGamesManager.dispose();
        super.onDestroy();
    }

    /**
     * Same response as the periodic memory check: warn and set loadingPending for native code.
     */
    @Override
    public void onLowMemory()
    {
        showError("Horque-LowMemory", "Low memory, purging resources.");
        NativeBindings.loadingPending.set(true);
    }

    /**
     * A URI delivered to the running activity goes to native code as a message, rather than
     * through the launch buffer used in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if(intent != null)
        {
            Uri uriData = intent.getData();
            if(uriData != null)
            {
                NativeBindings.SendNativeMessage("PROCESS_DEEPLINK", uriData.toString());
            }
        }
    }

    /**
     * Marks the activity paused, which stops the periodic checks from reposting and suppresses
     * toasts. An open keyboard dialog is cancelled and reported before the game view pauses.
     */
    @Override
    protected void onPause()
    {
        paused = true;
        if(keyboardDialog != null)
        {
            NativeBindings.SendNativeMessage("KEYBOARD_CANCELED");
            keyboardDialog.dismiss();
            dialogCount--;
            keyboardDialog = null;
        }
        gameView.pause();
        kochavaManager.onPause();
        tapjoyModule.onPause();
        supersonicAds.onPause();
        super.onPause();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    /**
     * Restarts the one-second memory and billing checks and reports a pending email as finished.
     * It then clears shown notifications, cancels each alarm recorded by scheduleNotification, and
     * finally resumes the game view.
     */
    @Override
    protected void onResume()
    {
        paused = false;
        messageHandler.post("EVALUATE_MEMORY_USAGE", 1000);
        messageHandler.post("VERIFY_GOOGLE_IABHELPER", 1000);
        super.onResume();
        kochavaManager.onResume();
        tapjoyModule.onResume();
        supersonicAds.onResume();

        googleGamesManager.start();

        if(emailPending)
        {
            NativeBindings.SendNativeMessage("EMAIL_CLIENT_FINISHED", true);
            emailPending = false;
        }

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(getApplicationContext(), AlarmReceiver.class);
        alarmIntent.setAction("com.privera.android.horque.LOCAL_NOTIFICATION");
        // Rebuilds each pending intent with the same action, component and stored request code.
        // Extras are not part of intent matching, so the rebuilt intent identifies the scheduled
        // alarm without them.
        Map<String,Integer> outstandingNotifications = (Map<String,Integer>)getSharedPreferences("notifications", Context.MODE_PRIVATE).getAll();
        Set<Map.Entry<String,Integer>> entries = outstandingNotifications.entrySet();
        for (Map.Entry<String, Integer> entry : entries) {
            Integer id = entry.getValue();
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
            try
            {
                alarmManager.cancel(pendingIntent);
            }
            catch(Exception e)
            {
                Log.e("Horque-Notification", entry.getValue() + " not cleared, " + e.toString());
            }
        }

        gameView.resume();
    }

    /**
     * The shared audio device runs only while the activity is started.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        audioDevice.start();
        tapjoyModule.onStart();
    }

    @Override
    protected void onStop()
    {
        tapjoyModule.onStop();
        audioDevice.stop();
        super.onStop();
    }

    /**
     * Immersive flags are reapplied whenever the window regains focus, and native code is told to
     * resume audio.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        if (hasFocus)
        {
            applyImmersiveMode();
            NativeBindings.SendNativeMessage("RESUME_AUDIO");
        }
    }

    /**
     * Posts payload as JSON to baseUrl/suffixUrl on a new thread and streams the response body to
     * native code in chunks of up to 8192 bytes. HTTPPostComplete is called with the failure flag
     * and HTTP status, unless native code refuses a chunk, in which case the request ends without
     * a completion call.
     */
    public static void httpPostJson(final long requestId, final String baseUrl, final String suffixUrl, final byte[] payload)
    {
        final Runnable toRun = new Runnable()
        {
            public void run()
            {
                boolean failed = true;
                InputStream is = null;
                OutputStream os = null;
                HttpURLConnection conn = null;
                int status = 0;
                try
                {
                    Log.d("Horque", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> CONNECTING TO [" + baseUrl + "] ["+ suffixUrl +"]");
                    URL url = new URL(baseUrl + "/" + suffixUrl);
                    conn = (HttpURLConnection)url.openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    // 300000 ms allows five minutes for connecting and for each read.
                    conn.setReadTimeout(300000);
                    conn.setConnectTimeout(300000);
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
                    // Getting the output stream opens the connection, so the later connect call
                    // has no further effect.
                    os = conn.getOutputStream();
                    os.write(payload);
                    conn.connect();
                    // The status is read before the body, so an error status is still reported.
                    // For a 404, getInputStream throws, and completion carries status 404 with
                    // failed set to true.
                    status = conn.getResponseCode();

                    String contentEncoding = conn.getContentEncoding();

                    // The body is decompressed only when the server labels it gzip; any other
                    // encoding is passed through as received.
                    if (contentEncoding != null && contentEncoding.equals("gzip"))
                    {
                        is = new GZIPInputStream(new BufferedInputStream(conn.getInputStream()));
                    }
                    else
                    {
                        is = conn.getInputStream();
                    }

                    byte[] bytes = new byte[8192];
                    int lengthPresent = 0;
                    // read returns -1 at end of stream, which ends the loop. Each chunk is passed
                    // with its real length, so native code ignores stale bytes beyond it.
                    while((lengthPresent = is.read(bytes)) > 0)
                    {
                        boolean result = NativeBindings.HTTPPostData(requestId, bytes, lengthPresent);
                        if(!result)
                        {
                            // Native side refused the data: release everything without reporting completion.
                            conn.disconnect();
                            if(is != null)
                            {
                                is.close();
                            }
                            if(os != null)
                            {
                                os.close();
                            }
                            return;
                        }
                    }
                    failed = false;
                }

                catch(SocketTimeoutException ex)
                {
                    Log.e("Horque", "HTTPPostJSONRequest ERROR: " + (ex.getMessage()!=null ? ex.getMessage() : "NULL EXCEPTION"));
                    ex.printStackTrace();
                    // A timeout reports status 703. Other exceptions keep whatever status was
                    // read, which is 0 if the failure happened before the response code.
                    status = 703;
                }

                catch(Exception ex)
                {
                    Log.e("Horque", "HTTPPostJSONRequest ERROR: " + (ex.getMessage()!=null ? ex.getMessage() : "NULL EXCEPTION"));
                    ex.printStackTrace();
                }

                // Cleanup errors are ignored, so completion is still reported.
                try
                {
                    if(conn != null)
                    {
                       conn.disconnect();
                    }
                    if(is != null)
                    {
                        is.close();
                    }
                    if(os != null)
                    {
                        os.close();
                    }
                }
                catch(Exception e)
                {
                }

                Log.d("Horque", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> RESULTS: " + failed + ", " + status);
                NativeBindings.HTTPPostComplete(requestId, failed, status);
            }
        };

        new Thread(toRun).start();
    }
}

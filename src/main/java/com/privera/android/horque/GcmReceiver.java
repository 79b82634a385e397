/*
 * Turns incoming cloud-messaging broadcasts into a status-bar notification. onReceive sorts the
 * intent by message type, only logs send errors and server-side deletions, and for any other type
 * reads the "message" extra and hands it to showNotification. onReceive stores its context in a
 * field before that call, because the notification builder and the back-stack pending intent both
 * need it.
 */
package com.privera.android.horque;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.privera.google.free.valorcmd.R;

// receives GCM message broadcasts
public class GcmReceiver extends BroadcastReceiver
{
    /**
     * Set by onReceive on every broadcast; showNotification reads it and would fail if it ran
     * before any broadcast arrived.
     */
    Context context;

    private void showNotification(String title, String message)
    {
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.icon);
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // Vibration pattern: start at once (0 ms delay), then vibrate for 500 ms.
        mBuilder.setVibrate(new long[] { 0, 500 });
        mBuilder.setContentTitle(title);
        NotificationCompat.BigTextStyle btStyle = new NotificationCompat.BigTextStyle();
        btStyle.bigText(message);
        mBuilder.setStyle(btStyle);
        // The plain content text shows in the collapsed notification; the big-text style shows the
        // full message when expanded.
        mBuilder.setContentText(message);

        Intent resultIntent = new Intent(context, HorqueActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(HorqueActivity.class);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes it on
        // each message.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        // The fixed id 1 makes each new message replace the previous notification instead of
        // adding another.
        mNotifyMgr.notify(1, mBuilder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String messageType = GoogleCloudMessaging.getInstance(context).getMessageType(intent);
        this.context = context;

        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            Log.e("Horque", "Send error: " + intent.getExtras().toString());
        } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            Log.e("Horque", "Deleted messages on server: " + intent.getExtras().toString());
        } else {
            Log.v("Horque", "got message: " + intent.getExtras().toString());

            String message = intent.getExtras().getString("message");
            intent.getExtras().getString("id");
            showNotification("Firefight", message);
        }

        setResultCode(Activity.RESULT_OK);
    }
}

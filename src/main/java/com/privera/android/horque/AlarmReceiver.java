/*
 * Turns a LOCAL_NOTIFICATION alarm into a status-bar notification. The intent's extras give the
 * notification id, the message and the channel. The title is the app's label, and tapping the
 * notification opens HorqueActivity and dismisses it.
 */
package com.privera.android.horque;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.privera.google.free.valorcmd.R;

// receives the LOCAL_NOTIFICATION alarms that HorqueActivity.scheduleNotification sets
public class AlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle data = intent.getExtras();
        // The same id is both the PendingIntent request code and the notification id, so a later
        // alarm with the same id replaces the earlier notification and, through
        // FLAG_UPDATE_CURRENT, its tap intent instead of adding a second one.
        int id = data.getInt("id");
        String message = data.getString("message");

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, data.getString("channel"));
        mBuilder.setSmallIcon(R.drawable.icon);
        mBuilder.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        mBuilder.setContentText(message);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        mBuilder.setAutoCancel(true);

        Intent resultIntent = new Intent(context, HorqueActivity.class);
        // The tap intent carries no extras; it only brings HorqueActivity up.
        mBuilder.setContentIntent(PendingIntent.getActivity(context, id, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(id, mBuilder.build());
    }
}

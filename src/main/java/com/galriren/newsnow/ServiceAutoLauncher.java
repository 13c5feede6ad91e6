/*
 * On a broadcast, re-arms a repeating wakeup alarm that starts AlarmService, using the hour
 * interval stored in preferences; when 0 is stored, nothing is scheduled.
 */
package com.galriren.newsnow;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;


public class ServiceAutoLauncher extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("HOURS_NOTIFICATIONS", Context.MODE_PRIVATE);

        int hours = prefs.getInt("HOURS_NOTIFICATIONS", 0);

        if (hours != 0) {
            Intent startintent = new Intent(context, AlarmService.class);
            startintent.putExtra("SCHEDULEDBYITSELF", true);

            // The same component, request code 0 and FLAG_UPDATE_CURRENT match any earlier
            // PendingIntent, so the cancel below removes an earlier alarm before a new one is set.
            PendingIntent mPendingIntent = PendingIntent.getService(context, 0, startintent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            mgr.cancel(mPendingIntent);

            long elapsedRealtime = SystemClock.elapsedRealtime();

            // Hours to milliseconds, computed as int: 24 hours gives 86,400,000.
            long interval = hours * 60 * 60 * 1000;

            // The first run fires one full interval from now, measured on time since boot.
            mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedRealtime + interval, interval, mPendingIntent);
        }

        Log.v("GOT@@", "YEAH!");
    }
}

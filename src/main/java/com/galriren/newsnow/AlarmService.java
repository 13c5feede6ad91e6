package com.galriren.newsnow;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * Started by the repeating alarm: posts a reminder notification that opens StartActivity, then
 * stops.
 */
public class AlarmService extends Service {

    /**
     * The service is only started, never bound, so there is no binder to hand out.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher_status)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.ic_launcher))
                .setContentTitle(getString(R.string.app_name))
                .setAutoCancel(true)
                .setContentText(getString(R.string.reminder));

        Intent resultIntent = new Intent(this, StartActivity.class);
        // The notification starts the activity from outside any of the app's tasks, so it needs a
        // task of its own.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with UPDATE_CURRENT: every reminder reuses one PendingIntent and
        // refreshes it.
        PendingIntent pi = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pi);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id, so each reminder replaces the one before instead of piling up.
        mNotificationManager.notify(2000, mBuilder.build());

        // Passing startId stops the service only if no newer start request has arrived meanwhile.
        stopSelf(startId);
        // The alarm starts it again, so it is not restarted after being killed.
        return START_NOT_STICKY;
    }
}

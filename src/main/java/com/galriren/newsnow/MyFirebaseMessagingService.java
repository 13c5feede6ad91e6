/*
 * Turns incoming Firebase Cloud Messaging messages into status-bar notifications. A message whose
 * data has an "update" key goes to showNotification, which posts one fixed "Update available"
 * notification. Any other message shows its notification body, or the data "text" when there is no
 * notification payload. Tapping it opens StartActivity, which also gets COUNTRY and ID when
 * click_action is OPEN_DETAIL.
 */
package com.galriren.newsnow;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.v("RECEIVED", "ONE");

        Log.v("RECEIVED", "TWO");
        // Only the presence of the "update" key counts; its value is never read.
        if (!remoteMessage.getData().containsKey("update")) {

            NotificationCompat.Builder mBuilder = null;

            // getNotification is non-null only when the message carries a notification payload;
            // data-only messages fall back to the "text" field.
            if (remoteMessage.getNotification() != null) {
                mBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher_status)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                                R.drawable.ic_launcher))
                        .setContentTitle(getString(R.string.app_name))
                        .setAutoCancel(true)
                        .setContentText(remoteMessage.getNotification().getBody());
            } else {

                mBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher_status)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                                R.drawable.ic_launcher))
                        .setContentTitle(getString(R.string.app_name))
                        .setAutoCancel(true)
                        .setContentText(remoteMessage.getData().get("text"));

            }

            Intent resultIntent = null;

            // The containsKey check keeps equals from being called on the null that get returns
            // for an absent key.
            if (remoteMessage.getData().containsKey("click_action") && remoteMessage.getData().get("click_action").equals("OPEN_DETAIL")) {
                resultIntent = new Intent(this, StartActivity.class);
                resultIntent.putExtra("COUNTRY", remoteMessage.getData().get("COUNTRY"));
                resultIntent.putExtra("ID", remoteMessage.getData().get("ID"));
            } else {
                // Any other click_action, or none, opens StartActivity without extras.
                resultIntent = new Intent(this, StartActivity.class);
            }

            // The id comes from thread CPU time, so separate messages usually stack as separate
            // notifications, though equal values would overwrite each other. It is also the
            // request code, so each notification keeps its own COUNTRY and ID.
            int id = (int) SystemClock.currentThreadTimeMillis();
            // The pending intent is built through a TaskStackBuilder holding the single result
            // intent.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(id, PendingIntent.FLAG_UPDATE_CURRENT);

            // setAutoCancel above removes the notification once this intent is fired by a tap.
            mBuilder.setContentIntent(resultPendingIntent);

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(id, mBuilder.build());

        } else {
            showNotification(remoteMessage);
        }
    }

    /**
     * Posts the update notification under the fixed id 1000, so a newer update message replaces
     * the earlier one instead of stacking.
     */
    void showNotification(RemoteMessage remoteMessage) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher_status) // notification icon
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.ic_launcher))
                .setContentTitle(getString(R.string.app_name)) // title for notification
                .setAutoCancel(true)
                .setContentText("Update available"); // message for notification

        Intent notificationIntent = new Intent(this, StartActivity.class);
        // These two extras, together with the data URI, are what StartActivity receives for an
        // update tap.
        notificationIntent.putExtra("notification", "notification");
        notificationIntent.putExtra("update", "update");
        notificationIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.galriren.newsnow"));
        // Lets the activity start from a PendingIntent outside any existing task.
        notificationIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 and no flags, so an existing PendingIntent for an equal intent is reused
        // unchanged.
        PendingIntent pi = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        mBuilder.setContentIntent(pi);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(1000, mBuilder.build());
    }

}

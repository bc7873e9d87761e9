package com.sybera.acm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.sybera.acm.obj.PushNotification;
import com.sybera.acm.ui.SplashActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Turns each incoming Firebase message that PushNotification can parse into a system notification.
 * Tapping the notification opens SplashActivity with the message carried as a bundle extra. Every
 * notification uses the same ID, so a new one replaces the one already shown.
 */
public class PushNotificationMessagingService extends FirebaseMessagingService {
    private static final String CHANNEL_ID = "com.sybera.acm.PUSH_CHANNEL";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        PushNotification pushNotification = PushNotification.fromRemoteMessage(remoteMessage);
        // A null result means the message was not recognised, and it is dropped without a
        // notification.
        if (pushNotification != null) {

                handleSimpleMessagePushNotification(pushNotification);

        }
    }

    private void handleSimpleMessagePushNotification(PushNotification pushNotification) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra(PushNotification.EXTRA_WRAPPED_PUSH, pushNotification.toBundle());
        // If SplashActivity is already in the task, the activities above it are closed instead of
        // stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every push uses the same request code and target, so FLAG_UPDATE_CURRENT overwrites the
        // extras of the existing PendingIntent with the latest message. Recent Android versions
        // require an explicit mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = setUpNotificationBuilder(pushNotification.getTitle(), pushNotification.getMessage(), pendingIntent);
        // The collapsed notification shows one line of text; the big-text style shows the whole
        // message when expanded.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(pushNotification.getMessage());
        notificationBuilder.setStyle(style);
        showNotification(notificationBuilder);
    }

    private NotificationCompat.Builder setUpNotificationBuilder(String title, String body, PendingIntent pendingIntent) {
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_notify)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(pendingIntent);
    }

    private void showNotification(NotificationCompat.Builder notificationBuilder) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification shows only on a channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an existing ID does not add a second channel, so calling
            // this before every notify is harmless.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = notificationBuilder.build();
        // Assigning flags replaces any flags the builder set. Auto-cancel removes the notification
        // when it is tapped, and insistent repeats its sound until the user responds.
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
        // The fixed ID 1 makes each new push replace the previous notification.
        notificationManager.notify(1 /* ID of notification */, notification);
    }

}

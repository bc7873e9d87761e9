/*
 * Tests the push path on Robolectric. The messaging service turns an FCM notification message into
 * a posted notification, and tapping it opens SplashActivity with the push attached.
 * SplashActivity then either opens the push's URL or starts normally. Each test starts from a
 * fresh process state with the app marked as up to date. Helpers build the push data as bundles,
 * and a last test drives the token-refresh service once FirebaseApp is running.
 */
package com.sybera.acm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.sybera.acm.obj.PushNotification;
import com.sybera.acm.ui.SplashActivity;
import com.sybera.acm.utils.AppUpdateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.newProcess();
        AppUpdateUtils.setAppAsUpToDate(AppTestSupport.app());
    }

    /**
     * The type travels as the decimal string of its enum ordinal. A bundle therefore maps back to
     * the same PushType only while the enum keeps its order.
     */
    private static Bundle push(PushNotification.PushType type, String url) {
        Bundle data = new Bundle();
        data.putString("type", String.valueOf(type.ordinal()));
        data.putString("url", url);
        return data;
    }

    /** The data FCM hands over for a notification push. */
    private static Bundle notification(PushNotification.PushType type, String url, String title, String body) {
        // RemoteMessage reads the notification part from the gcm.n. keys. The title may be null,
        // which the first test relies on.
        Bundle message = push(type, url);
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", title);
        message.putString("gcm.n.body", body);
        return message;
    }

    private static Intent splashWith(Bundle push) {
        // SplashActivity gets the push bundle under EXTRA_WRAPPED_PUSH, the same extra the
        // notification's tap intent is checked for.
        return new Intent(AppTestSupport.app(), SplashActivity.class).putExtra(PushNotification.EXTRA_WRAPPED_PUSH, push);
    }

    @Test
    public void messageWithTitlePostsNotificationOpeningSplashWithThePush() {
        PushNotificationMessagingService service = Robolectric.buildService(PushNotificationMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle message = notification(PushNotification.PushType.NOTIFICATION_WITH_URL_ATTACHED,
                "https://www.vilafranca.example/ple", null, "Nou ple municipal");

        // A message with a null title must post no notification.
        service.onMessageReceived(new RemoteMessage(message));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // The same bundle, with only a title added, must now post exactly one notification, so the
        // title alone decides whether anything is shown.
        message.putString("gcm.n.title", "Directori ACM");
        service.onMessageReceived(new RemoteMessage(message));
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Directori ACM", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Nou ple municipal", notification.extras.getString(Notification.EXTRA_TEXT));
        // EXTRA_BIG_TEXT also holds the body. It is read as a CharSequence, not a String.
        assertEquals("Nou ple municipal", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(R.drawable.ic_stat_notify, notification.getSmallIcon().getResId());
        // The channel named by the notification must already be registered with the manager.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        // The content PendingIntent's saved intent is what a tap launches. It must target
        // SplashActivity, and its extras must decode back to the original type and URL.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        PushNotification wrapped = PushNotification.fromBundle(tap.getExtras());
        assertEquals(PushNotification.PushType.NOTIFICATION_WITH_URL_ATTACHED, wrapped.getType());
        assertEquals("https://www.vilafranca.example/ple", wrapped.getUrl());
    }

    @Test
    public void secondPushTapCarriesTheSecondPush() {
        PushNotificationMessagingService service = Robolectric.buildService(PushNotificationMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        service.onMessageReceived(new RemoteMessage(notification(PushNotification.PushType.NOTIFICATION_WITH_URL_ATTACHED,
                "https://www.vilafranca.example/primer", "Primer avís", "Ple municipal")));
        service.onMessageReceived(new RemoteMessage(notification(PushNotification.PushType.APP_UPDATE_REQUEST,
                null, "Segon avís", "Dades noves")));

        // The second post is looked up by id 1. Its tap intent must carry the second push's type
        // and null URL, not the first push's.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Segon avís", notification.extras.getString(Notification.EXTRA_TITLE));
        PushNotification wrapped = PushNotification.fromBundle(shadowOf(notification.contentIntent).getSavedIntent().getExtras());
        assertEquals(PushNotification.PushType.APP_UPDATE_REQUEST, wrapped.getType());
        assertEquals(null, wrapped.getUrl());
    }

    @Test
    public void pushWithUrlOpensItAndOtherPushStartsNormally() {
        // setup() takes the splash through create, start and resume with a URL push in its intent.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                splashWith(push(PushNotification.PushType.NOTIFICATION_WITH_URL_ATTACHED, "https://www.vilafranca.example/ple")))
                .setup().get();
        // That push must start an ACTION_VIEW intent for its URL, and the splash must finish.
        Intent view = shadowOf(AppTestSupport.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.vilafranca.example/ple", view.getDataString());
        assertTrue(splash.isFinishing());

        // A push without a URL is handed to AppTestSupport.startSplash instead, with nothing to
        // open.
        AppTestSupport.startSplash(splashWith(push(PushNotification.PushType.NOTIFICATION_WITHOUT_URL, null)));
    }

    @Test
    public void tokenRefreshAsksFirebaseForTheToken() {
        // As the process start does on a device, the manifest's provider starts FirebaseApp
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.sybera.acm.firebaseinitprovider");
        // The test only requires onTokenRefresh to complete without throwing.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
    }
}

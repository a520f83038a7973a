/*
 * Robolectric tests that create the app's messaging service directly and call onNewToken and
 * onMessageReceived on it as the messaging host would. The first checks that a token received
 * before sign-in reaches the server at sign-in, and that a data message notifies only while a user
 * is signed in; the second feeds a notification-style message and then a data message with an
 * extra field. message builds data messages whose data field holds JSON with a title and a
 * message, and shown checks there is exactly one notification and returns its title and text.
 */
package com.veldenex.islamicishtehar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.veldenex.islamicishtehar.activity.HomeActivity;
import com.veldenex.islamicishtehar.activity.LoginActivity;
import com.veldenex.islamicishtehar.activity.SplashActivity;
import com.veldenex.islamicishtehar.firebase.MyFirebaseMessagingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;


/** Job 19: the messaging host's token and data messages, handed to the app's service as the host does. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends StandInCase {

    @Test
    public void newTokenGoesToServerAtSignInAndDataMessageNotifiesOnlyWhileSignedIn() {
        Application app = RuntimeEnvironment.getApplication();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The token arrives before anyone signs in, so signing in itself has to send it to the
        // server.
        service.onNewToken("fcm-token-19");
        LoginActivity login = TestScreens.signInScreen("9000000001", "admin123");
        TestScreens.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null); // a busy machine answers late
        HomeActivity home = TestScreens.next(login, HomeActivity.class);
        // The server must hold this token for the number that signed in.
        assertEquals("fcm-token-19", server.tokenOf("9000000001"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        service.onMessageReceived(message("Jalsa tonight", "After Isha, at the Jama Masjid"));
        // One message while signed in gives exactly one notification.
        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Jalsa tonight", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("After Isha, at the Jama Masjid", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // A non-null channel for the notification's id shows the channel was created before
        // posting.
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));
        // The small icon must be the application's own icon.
        assertEquals(app.getApplicationInfo().icon, shown.getSmallIcon().getResId());
        // Tapping the notification has to open SplashActivity.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());

        // signed out from the drawer (the notification cleared): the next message shows nothing
        manager.cancelAll();
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_logout));
        TestScreens.settle();
        service.onMessageReceived(message("Dars on Friday", "At the Madrasa"));
        assertEquals(0, notifications.size());
    }

    @Test
    public void notificationMessageShowsTitleAndBodyAndDataMessageWithAnotherFieldNotifies() {
        TestScreens.signIn("9000000001", "admin123");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        // Keys with the gcm.n. prefix carry a notification payload; gcm.n.e set to "1" marks it as
        // one, with title and body in gcm.n.title and gcm.n.body.
        Bundle notification = new Bundle();   // as the host hands a notification message while the app is in front
        notification.putString("gcm.n.e", "1");
        notification.putString("gcm.n.title", "Eid Milan");
        notification.putString("gcm.n.body", "After Zuhr at the Idgah");
        service.onMessageReceived(new RemoteMessage(notification));
        assertEquals(List.of("Eid Milan", "After Zuhr at the Idgah"), shown(notifications));

        // Nothing is cancelled between the two messages, so shown's single-notification check
        // means this one must replace the first rather than add a second.
        service.onMessageReceived(new RemoteMessage.Builder("to@fcm").addData("type", "new program")
                .addData("data", "{\"title\":\"Dars on Friday\",\"message\":\"At the Madrasa\"}").build());
        assertEquals(List.of("Dars on Friday", "At the Madrasa"), shown(notifications));
    }

    private static List<String> shown(ShadowNotificationManager notifications) {
        // Exactly one notification is required, so extra or missing notifications fail here before
        // the texts are compared.
        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        return List.of(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)), String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    private static RemoteMessage message(String title, String text) {
        // Only the data field is set, holding JSON with title and message keys, the shape a
        // signed-in user's message takes in the first test.
        return new RemoteMessage.Builder("to@fcm")
                .addData("data", "{\"title\":\"" + title + "\",\"message\":\"" + text + "\"}").build();
    }
}

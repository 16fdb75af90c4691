/*
 * Robolectric tests of push handling. The messaging service turns a RemoteMessage into a
 * notification whose content intent opens the home activity on the chat tab, and a blank title
 * falls back to the app name. The token service sends a new FCM token to the server for the
 * signed-in user. Only the tests that need a server start one, through Harness's static server
 * field, and stop clears that field so the next test starts without it.
 */
package cyriro.com.tr.vwsatis.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import cyriro.com.tr.vwsatis.Harness;
import cyriro.com.tr.vwsatis.chat.fragment.ChatFragment;
import cyriro.com.tr.vwsatis.common.notification.VWTAFirebaseInstanceIdService;
import cyriro.com.tr.vwsatis.common.notification.VWTAFirebaseMessagingService;
import cyriro.com.tr.vwsatis.home.activity.SecureHomeActivity;
import cyriro.com.tr.vwtasatis.R;
import cyriro.com.tr.vwtasatis.components.recyclerview.BottomNavigation;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push: a delivered message becomes a notification that opens the chat tab, and a new FCM token
 * reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @After
    public void stop() {
        // Null when the test never started a server, as in the blank-title test.
        if (Harness.server != null) {
            Harness.server.stop();
            // Cleared so a later test does not see a stopped server.
            Harness.server = null;
        }
    }

    @Test
    public void notificationOpensChatTab() throws Exception {
        // The notification is built before any server starts or any user signs in.
        Notification notification = notify("Mehmet Demir");
        assertEquals("Mehmet Demir", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Selam, müsait misin?", notification.extras.getString(Notification.EXTRA_TEXT));

        Harness.start(null);
        Harness.signIn(1);
        // The shadow of the notification's PendingIntent returns the Intent it wraps, which is
        // then used to start the activity.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        SecureHomeActivity activity = Robolectric.buildActivity(SecureHomeActivity.class, intent).setup().get();
        // Starting from the notification's intent must land on the chat page rather than the home
        // page's default.
        assertTrue(Harness.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.home_fragment_container) instanceof ChatFragment));
        // The bottom bar's static chatPageActive must be 1 once the chat tab is shown.
        assertEquals(1, BottomNavigation.chatPageActive);
    }

    @Test
    public void blankTitleFallsBackToAppName() {
        // A title of a single space counts as blank.
        Notification notification = notify(" ");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void newTokenIsRegisteredForUser() throws Exception {
        Harness.start(null);
        Harness.signIn(2);
        // setupService creates the service, and onNewToken is called directly as FCM would call
        // it.
        Robolectric.setupService(VWTAFirebaseInstanceIdService.class).onNewToken("fcm-token-2");
        // The server records push ids per user, so the token must appear under user 2.
        assertTrue(Harness.idleUntil(() -> "fcm-token-2".equals(Harness.server.pushIds.get(2))));
    }

    private static Notification notify(String title) {
        // Every message built here carries the same body and only the title varies.
        RemoteMessage message = new RemoteMessage("fcm", Collections.emptyMap(), new RemoteMessage.Notification(title, "Selam, müsait misin?", null));
        Robolectric.setupService(VWTAFirebaseMessagingService.class).onMessageReceived(message);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification the service posted under id 0.
        return shadowOf(manager).getNotification(0);
    }
}

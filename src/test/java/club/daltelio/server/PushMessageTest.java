/*
 * Feeds push payloads to the Firebase messaging service and reads the notifications it posts.
 * `received` clears the notification manager, builds a new service, and delivers one message, so
 * each call sees only that message's result. The test taps the shown notification through the
 * deep-link entry activity. It then checks that a repeated msg_id, and a message without `jumpto`,
 * post nothing.
 */
package club.daltelio.server;

import static club.daltelio.media.MediaTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import club.daltelio.main.DeepLinkActivity;
import club.daltelio.ui.setting.SelCountryActivity;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PushMessageTest {

    private List<Notification> received(Map<String, String> data) {
        // Earlier notifications are cleared, so the returned list holds only this message's
        // notification.
        manager().cancelAll();
        // A new service for each message, so anything that suppresses a repeat must be kept
        // outside the service instance.
        PushFirebaseMessagingService service = Robolectric.buildService(PushFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        return shadowOf(manager()).getAllNotifications();
    }

    private NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aPushWithALinkShowsANotificationThatOpensTheLink() {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Sale");
        data.put("alert", "Pick your country");
        data.put("jumpto", "cfprime://club/select_country");
        data.put("push_id", "p1");
        data.put("msg_id", "m1");
        List<Notification> shown = received(data);
        assertEquals(1, shown.size());
        assertEquals("Sale", shown.get(0).extras.getString(Notification.EXTRA_TITLE));

        // The notification's PendingIntent is unwrapped into the intent a tap would send.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        Activity link = Robolectric.buildActivity(DeepLinkActivity.class, tap).setup().get();
        // The `jumpto` link reaches the country page through the deep-link activity, which then
        // finishes.
        assertEquals(SelCountryActivity.class.getName(), nextStarted(link).getComponent().getClassName());
        assertTrue(link.isFinishing());

        // the same message again within a day is not shown twice; one without a link is not shown
        assertEquals(0, received(data).size());
        // A new msg_id rules out the repeat check, so the empty result below comes only from the
        // missing link.
        data.put("msg_id", "m2");
        data.remove("jumpto");
        assertEquals(0, received(data).size());
    }
}

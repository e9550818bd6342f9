/*
 * Follows a push message from delivery to whatever its notification starts, all inside
 * Robolectric. tap feeds the body to MyPushIntentService and fetches the notification posted under
 * the given id. It fires the notification's content intent, checks that this starts
 * MyOpenNotificationService, runs that service and returns the activity intent it starts. The two
 * tests differ only in the message. Without a url field the app's start screen opens with a flag
 * that PushStatus reads back; with a url field a VIEW intent opens the link.
 */
package media.video.music.slideshow.effect.umengpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers a push message body, taps the notification it posts and runs what the tap starts. */
    private Intent tap(String body, int notificationId) throws Exception {
        Intent push = new Intent(app, MyPushIntentService.class).putExtra("body", body);
        // handleIntent runs the service's work on the test thread, so the notification already
        // exists on the next line.
        Robolectric.buildIntentService(MyPushIntentService.class, push).create().handleIntent();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(notificationId);
        assertNotNull(notification);
        // Under Robolectric, sending the pending intent only records the started service in the
        // shadow application, which is why it is built and run explicitly below.
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedService();
        assertEquals(MyOpenNotificationService.class.getName(), opened.getComponent().getClassName());

        Robolectric.buildIntentService(MyOpenNotificationService.class, opened).create().handleIntent();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void tappedMessageOpensTheApp() throws Exception {
        // Each test looks up its notification by its own id, 1001 here and 1002 in the link test.
        Intent start = tap("{\"msg_id\":\"m1\",\"body\":{\"title\":\"New themes\",\"text\":\"Try them\"}}", 1001);
        assertEquals("com.norverex.app.SplashAdActivity", start.getComponent().getClassName());
        assertEquals(true, PushStatus.isUmPushOpen(start));
    }

    @Test
    public void tappedLinkMessageOpensTheUrl() throws Exception {
        Intent start = tap("{\"msg_id\":\"m2\",\"body\":{\"title\":\"Tips\",\"text\":\"Read\",\"url\":\"https://example.org/tips\"}}", 1002);
        assertEquals(Intent.ACTION_VIEW, start.getAction());
        assertEquals("https://example.org/tips", start.getDataString());
    }
}

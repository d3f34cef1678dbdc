/*
 * Checks, under Robolectric, the path from a GCM broadcast through GcmBroadcastReceiver to the
 * notification that GCMNotificationIntentService posts. deliver sends the broadcast and idles the
 * main looper so the receiver runs. It then takes the service intent the receiver started and runs
 * onHandleIntent on it. Each test then looks at the shadow notification manager under the fixed
 * NOTIFICATION_ID, the shadow vibrator or the latest wake lock.
 */
package com.tallenor.knightfighter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

/** Each message that is handled takes about 15 seconds, for the service's sleeps. */
@RunWith(RobolectricTestRunner.class)
public class GcmBroadcastReceiverTest {

    // An image URL that cannot be fetched: the notification is posted without a large icon.
    private static final String IMAGE_URL = "file:///nonexistent/ad.png";

    /**
     * Both are set again before each test by setUp.
     */
    private Application application;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Broadcasts a GCM message as GCM does, and runs the service on what the receiver started. */
    private void deliver(Intent message) {
        // Gives the message the action and package category that a GCM delivery carries.
        application.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(application.getPackageName()));
        // sendBroadcast only queues delivery. Idling the main looper runs onReceive, which records
        // the service start on the shadow application.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService takes the recorded start off the list, so each deliver call sees
        // only the start its own broadcast caused.
        Intent started = shadowOf(application).getNextStartedService();
        assertNotNull("the receiver started no service", started);
        assertEquals(GCMNotificationIntentService.class.getName(), started.getComponent().getClassName());
        // onHandleIntent is called directly on the test thread with the started intent, so any
        // notification exists when deliver returns. The service's sleeps are spent here.
        Robolectric.buildIntentService(GCMNotificationIntentService.class, started).create().get()
                .onHandleIntent(started);
    }

    /**
     * Every message uses the unreachable IMAGE_URL. adlink is either a web URL or a bare package
     * name.
     */
    private Intent message(String title, String text, String adlink) {
        return new Intent().putExtra("title", title).putExtra("message", text)
                .putExtra("imgurl", IMAGE_URL).putExtra("adlink", adlink);
    }

    @Test
    public void messageBecomesNotification() {
        deliver(message("New arena", "Fight the dragon today", "http://push.example/arena"));

        Notification notification = notifications.getNotification(GCMNotificationIntentService.NOTIFICATION_ID);
        assertEquals("New arena", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Fight the dragon today", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Fight the dragon today", notification.extras.getString(Notification.EXTRA_BIG_TEXT));
        // The small icon is the app's launcher drawable.
        assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());
        // Tapping the notification opens ACTION_VIEW on the adlink, as stored in the PendingIntent
        // the shadow records.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://push.example/arena", opened.getDataString());
        // A handled message also vibrates the device once, for 200 ms.
        assertEquals(200, shadowOf((Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void packageLinkOpensMarketAndNewerMessageReplacesOlder() {
        deliver(message("Old", "old text", "http://push.example/old"));
        deliver(message("New", "new text", "com.example.game"));

        // Both messages use the same NOTIFICATION_ID, so the second replaces the first and only
        // one notification remains.
        assertEquals(1, notifications.size());
        Notification notification = notifications.getNotification(GCMNotificationIntentService.NOTIFICATION_ID);
        assertEquals("New", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("market://details?id=com.example.game",
                shadowOf(notification.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void nothingIsPostedWhenTheAdvertisedPackageIsInstalled() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.game";
        // Registering the package with the shadow package manager makes it count as installed, and
        // then the service posts nothing.
        shadowOf(application.getPackageManager()).installPackage(installed);

        deliver(message("New", "new text", "com.example.game"));

        assertEquals(0, notifications.size());
    }

    @Test
    public void otherMessageTypePostsNothingAndReleasesTheWakeLock() {
        // Any message_type other than the plain one is not shown as a notification.
        deliver(message("Old", "old text", "http://push.example/old").putExtra("message_type", "deleted_messages"));

        assertEquals(0, notifications.size());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertNotNull(wakeLock);
        // The wake lock exists and is no longer held, so the wakeful start was completed on this
        // path too.
        assertFalse(wakeLock.isHeld());
    }
}

package ir.oblaria.mobile;

import static ir.oblaria.mobile.OeFirebaseMessagingService.CHANNEL_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.CookieManager;

import com.google.firebase.messaging.RemoteMessage;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    private final OeFirebaseMessagingService service = Robolectric.setupService(OeFirebaseMessagingService.class);

    @Test
    public void launcherOpensTheWebAppWithTheLogoUntilItLoads() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        assertEquals("https://push-host.example/", activity.webView.getUrl());
        assertEquals(View.VISIBLE, activity.logo.getVisibility());
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, MainActivity.HOME_URL);
        assertEquals(View.GONE, activity.logo.getVisibility());
        assertTrue(manager.getNotificationChannel(CHANNEL_ID) != null);
    }

    @Test
    public void tapOnANotificationOpensTheBalePage() {
        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
        Intent tap = shadowOf(notify(null, null).contentIntent).getSavedIntent();
        running.newIntent(tap);
        assertEquals("https://push-host.example/bale", running.get().webView.getUrl());
        assertEquals("https://push-host.example/bale", Robolectric.buildActivity(MainActivity.class, tap).setup().get().webView.getUrl());
    }

    @Test
    public void longTokenIsRegisteredWithTheSessionCookieOnly() throws Exception {
        PushHostServer server = new PushHostServer();
        CookieManager.getInstance().setCookie("https://push-host.example", "oe_session=s1");
        service.onNewToken(" fcm-token-012345678 ");
        service.onNewToken(" fcm-token-0123456789 ");
        assertEquals("{\"token\":\"fcm-token-0123456789\",\"app_version\":\"1.1.8\",\"device_label\":\"robolectric robolectric\","
                + "\"cookie\":\"oe_session=s1\"}", server.registrations.poll(30, TimeUnit.SECONDS).toString());
        CookieManager.getInstance().removeAllCookies(null);
        service.onNewToken("fcm-token-0123456789");
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("oe-push-register")) thread.join();
        }
        assertEquals(1, server.requests.get());
        server.stop();
    }

    @Test
    public void messageIsNotifiedWithFallbacksForBlankFields() {
        String fallbackBody = "\u067e\u06cc\u0627\u0645 \u062c\u062f\u06cc\u062f \u062f\u0627\u0631\u06cc\u062f";
        String[][] cases = {{"Hi", "There", "Hi", "There"}, {" ", null, "OE Operato", fallbackBody}, {null, "", "OE Operato", fallbackBody}};
        for (String[] messageAndShown : cases) {
            Notification notification = notify(messageAndShown[0], messageAndShown[1]);
            assertEquals(CHANNEL_ID, notification.getChannelId());
            assertEquals(messageAndShown[2], notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(messageAndShown[3], notification.extras.getString(Notification.EXTRA_TEXT));
        }
    }

    @Test
    public void channelIsHighWithTheMessageSound() {
        OeFirebaseMessagingService.ensureNotificationChannel(app);
        NotificationChannel channel = manager.getNotificationChannel(CHANNEL_ID);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertEquals("notification_message", app.getResources().getResourceEntryName(Integer.parseInt(channel.getSound().getLastPathSegment())));
    }

    @Test
    public void networkComingBackReloadsAFailedPage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowWebView webView = shadowOf(controller.get().webView);
        Intent back = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        app.sendBroadcast(back);
        shadowOf(app.getMainLooper()).idle();
        assertEquals(0, webView.getReloadInvocations());
        webView.getWebViewClient().onReceivedError(controller.get().webView, -2, "offline", MainActivity.HOME_URL);
        app.sendBroadcast(back);
        shadowOf(app.getMainLooper()).idle();
        assertEquals(1, webView.getReloadInvocations());
        controller.destroy();
        assertTrue(shadowOf(app).getReceiversForIntent(back).isEmpty());
    }

    private Notification notify(String title, String body) {
        manager.cancelAll();
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").addData("title", title).addData("body", body).build());
        return shadowOf(manager).getAllNotifications().get(0);
    }
}

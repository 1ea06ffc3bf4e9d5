package ir.oblaria.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.webkit.CookieManager;

import com.google.firebase.messaging.RemoteMessage;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// The start: plays Android, the site's login and FCM for the app, and prints what it shows.
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        System.out.println("Shows " + activity.get().webView.getUrl() + ", logo shown: " + activity.get().logo.isShown());
        OeFirebaseMessagingService service = Robolectric.setupService(OeFirebaseMessagingService.class);

        if (System.getProperty("session") != null) {
            CookieManager.getInstance().setCookie("https://push-host.example", "oe_session=" + System.getProperty("session"));
            PushHostServer server = new PushHostServer();
            service.onNewToken(System.getProperty("token"));
            System.out.println("Registered: " + server.registrations.poll(30, TimeUnit.SECONDS));
            server.stop();
        }
        if (System.getProperty("title") != null || System.getProperty("body") != null) {
            service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
                    .addData("title", System.getProperty("title")).addData("body", System.getProperty("body")).build());
            Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
            System.out.println("Notification on " + notification.getChannelId() + ": " + notification.extras.getString(Notification.EXTRA_TITLE)
                    + " | " + notification.extras.getString(Notification.EXTRA_TEXT));
            activity.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
            System.out.println("Tapped, shows " + activity.get().webView.getUrl());
        }
    }
}

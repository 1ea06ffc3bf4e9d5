/*
 * Shows each incoming push message as a high-priority system notification and forwards every new
 * push token to PushRegistration. ensureNotificationChannel runs before each notification is
 * posted, so the channel exists before CHANNEL_ID is used. It can also be called from elsewhere
 * with any Context. Tapping the notification opens MainActivity with a flag extra.
 */
package ir.oblaria.mobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public final class OeFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Android fixes a channel's sound, lights and importance once the channel is created. Changing
     * any of those settings needs a new id here.
     */
    static final String CHANNEL_ID = "oe_messages_burgundy_v2";

    static void ensureNotificationChannel(Context context) {
        // Channels exist only from Android O, so older devices need nothing here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // An existing channel is left as it is, so the settings below apply only on first
        // creation.
        if (manager == null || manager.getNotificationChannel(CHANNEL_ID) != null) return;

        // Points to the packaged raw sound by its resource id within this app's package.
        Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_message);
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        NotificationChannel channel = ApiCompat.createNotificationChannel(
                CHANNEL_ID,
                "\u067e\u06cc\u0627\u0645\u200c\u0647\u0627\u06cc OE Operato",
                NotificationManager.IMPORTANCE_HIGH
        );
        channel.setDescription("\u067e\u06cc\u0627\u0645\u200c\u0647\u0627\u06cc \u062c\u062f\u06cc\u062f \u0632\u0646\u06af\u0648\u0644\u0647 \u0648 \u0628\u0644\u0647");
        channel.enableVibration(true);
        channel.enableLights(true);
        // The same ARGB value is used as the notification accent colour in onMessageReceived.
        channel.setLightColor(0xFF8D0001);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        channel.setSound(sound, attributes);
        manager.createNotificationChannel(channel);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The application context is passed because the registration runs on a background thread
        // that may outlive this service.
        PushRegistration.register(getApplicationContext(), token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // Ensures the channel exists even if no other code has created it yet.
        ensureNotificationChannel(this);
        String title = message.getData().get("title");
        String body = message.getData().get("body");
        // Missing or whitespace-only fields fall back to fixed texts, so the notification never
        // shows blank.
        if (title == null || title.trim().isEmpty()) title = "OE Operato";
        if (body == null || body.trim().isEmpty()) body = "\u067e\u06cc\u0627\u0645 \u062c\u062f\u06cc\u062f \u062f\u0627\u0631\u06cc\u062f";
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("open_bale", true);
        // With SINGLE_TOP and CLEAR_TOP, an existing MainActivity instance is reused rather than
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every notification shares request code 701, so FLAG_UPDATE_CURRENT refreshes one shared
        // PendingIntent. FLAG_IMMUTABLE keeps its intent from being altered by whoever fires it.
        PendingIntent pi = PendingIntent.getActivity(this, 701, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification_message);
        // Before Android O the builder takes no channel, so the sound, priority and defaults set
        // below apply there. From O on, the channel's settings take their place.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? ApiCompat.createNotificationBuilder(this, CHANNEL_ID)
                : new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.ic_notification)
                .setColor(0xFF8D0001)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new Notification.BigTextStyle().bigText(body))
                .setContentIntent(pi)
                .setAutoCancel(true)
                .setSound(sound)
                .setPriority(Notification.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        // The mask is applied to the long before the cast, keeping only the low 31 bits, so the id
        // is never negative. Two messages in the same millisecond get the same id, and the second
        // replaces the first.
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Non-negative notification id taken from the current time
        if (manager != null) manager.notify((int) (System.currentTimeMillis() & Integer.MAX_VALUE), builder.build());
    }
}

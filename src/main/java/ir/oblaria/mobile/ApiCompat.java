/*
 * Gathers, as static one-line helpers, the Android calls that take a notification channel id,
 * build a notification channel, or register a broadcast receiver with flags. Each helper passes
 * its arguments straight through and adds no checks.
 */
package ir.oblaria.mobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

final class ApiCompat {
    private ApiCompat() {}

    static Notification.Builder createNotificationBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    static NotificationChannel createNotificationChannel(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }

    /**
     * The flags go unchanged to the activity's own registerReceiver. The returned Intent is
     * whatever that call returns.
     */
    static Intent registerReceiver(MainActivity activity, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return activity.registerReceiver(receiver, filter, flags);
    }
}

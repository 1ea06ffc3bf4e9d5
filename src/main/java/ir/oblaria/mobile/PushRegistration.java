/*
 * Sends a push token to the server as JSON over HTTP POST on a short-lived background thread. It
 * sends only when the WebView cookie store holds an oe_session cookie, which goes along as the
 * Cookie header. Failures and the response status are silently dropped.
 */
package ir.oblaria.mobile;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

final class PushRegistration {
    private static final String REGISTER_URL = "https://push-host.example/api/mobile/push/register";

    private PushRegistration() {}

    static void register(final Context context, final String token) {
        // Null tokens are rejected, as are tokens shorter than 20 characters after trimming.
        if (token == null || token.trim().length() < 20) return;
        // The network call runs off the caller's thread, because Android does not allow network
        // access on the main thread.
        new Thread(new Runnable() { public void run() {
            HttpURLConnection conn = null;
            try {
                String cookie = CookieManager.getInstance().getCookie("https://push-host.example");
                // Without a session cookie the token is not sent, and this method does not retry.
                if (cookie == null || !cookie.contains("oe_session=")) return;
                JSONObject obj = new JSONObject();
                obj.put("token", token.trim());
                obj.put("app_version", "1.1.8");
                obj.put("device_label", Build.MANUFACTURER + " " + Build.MODEL);
                byte[] body = obj.toString().getBytes("UTF-8");
                conn = (HttpURLConnection) new URL(REGISTER_URL).openConnection();
                conn.setConnectTimeout(8000);
                conn.setReadTimeout(8000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setRequestProperty("Cookie", cookie);
                // The length is the UTF-8 byte count, not the character count.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream os = conn.getOutputStream();
                os.write(body);
                os.close();
                // Reading the response code makes the request complete. The status itself is
                // ignored.
                conn.getResponseCode();
            } catch (Exception ignored) {
            } finally {
                if (conn != null) conn.disconnect();
            }
        }}, "oe-push-register").start();
    }
}

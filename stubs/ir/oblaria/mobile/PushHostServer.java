// Stand-in for the web app's push registration: HTTPS on port 443 here, recording what it accepts.
package ir.oblaria.mobile;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushHostServer {
    public final BlockingQueue<JSONObject> registrations = new LinkedBlockingQueue<>();
    public final AtomicInteger requests = new AtomicInteger();
    private final HttpsServer server;

    public PushHostServer() throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/api/mobile/push/register", this::register);
        server.start();
    }

    private void register(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        int status = 401;
        if (cookie != null && cookie.contains("oe_session=")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            try {
                registrations.add(new JSONObject(body).put("cookie", cookie));
                status = 204;
            } catch (JSONException e) {
                status = 400;
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    public void stop() {
        server.stop(0);
    }
}

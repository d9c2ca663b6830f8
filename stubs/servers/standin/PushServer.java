/*
 * Stand-in for the push server (stubs/servers), written from PushServerRegistrar and
 * Registration: form POSTs to /push/register, /push/unregister, /push/getsettings and
 * /push/updatesettings, answered with {"response": n, "data": ...}, a negative n being an error.
 * It keeps its registrations while it runs, over HTTP and over HTTPS.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PushServer extends StandIn {
    public static final int PORT = 18432, HTTPS_PORT = 18433;
    /** The push settings (topics) every registration has, by id. */
    static final List<String> SETTINGS = Arrays.asList("News", "Offers", "Events");

    private final Map<String, Map<String, String>> registrations = new LinkedHashMap<>();
    private final Map<String, Set<Integer>> enabled = new HashMap<>();
    /** The number of the last id handed out: an id is never given twice while the server runs. */
    private int lastId;
    /** The HTTPS face of the same server: it shares its registrations. */
    private final StandIn https = new StandIn() {
        @Override
        protected void handle(HttpExchange exchange, String path, Map<String, String> p) throws IOException {
            PushServer.this.handle(exchange, path, p);
        }
    };

    /** Serves HTTPS with the key in the given PKCS12 store (the stand-in's own: push-server.p12). */
    public void startHttps(InputStream keyStore) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(keyStore, "changeit".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), HTTPS_PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.start(server);
    }

    @Override
    public void stop() {
        super.stop();
        https.stop();
    }

    /** The fields a registration was made with, or null. */
    public synchronized Map<String, String> getRegistration(String id) {
        return registrations.get(id);
    }

    @Override
    protected synchronized void handle(HttpExchange exchange, String path, Map<String, String> p) throws IOException {
        answer(exchange, path, p);
    }

    private void answer(HttpExchange exchange, String path, Map<String, String> p) throws IOException {
        String rid = p.get("rid");
        if (path.equals("/push/register")) {
            if (blank(p.get("token")) || blank(p.get("aid")) || blank(p.get("platform"))) {
                reply(exchange, -1, new JsonPrimitive("Missing token, application or platform"));
                return;
            }
            String id = "R" + (++lastId);
            registrations.put(id, new HashMap<>(p));
            enabled.put(id, new HashSet<>(Arrays.asList(1, 2, 3)));
            JsonObject data = new JsonObject();
            data.addProperty("Id", id);
            data.add("RegSettings", settings(id));
            reply(exchange, 1, data);
        } else if (rid == null || !registrations.containsKey(rid)) {
            reply(exchange, -1, new JsonPrimitive("Unknown registration"));
        } else if (path.equals("/push/unregister")) {
            registrations.remove(rid);
            enabled.remove(rid);
            reply(exchange, 1, new JsonPrimitive("Unregistered"));
        } else if (path.equals("/push/getsettings")) {
            reply(exchange, 1, settings(rid));
        } else if (path.equals("/push/updatesettings") && p.containsKey("sids")) {
            Set<Integer> on = new HashSet<>();
            for (String sid : p.get("sids").split(",")) {
                if (!sid.isEmpty()) {
                    on.add(Integer.parseInt(sid.trim()));
                }
            }
            enabled.put(rid, on);
            reply(exchange, 1, new JsonPrimitive(on.size()));
        } else {
            sendJson(exchange, 404, "{}");
        }
    }

    private JsonArray settings(String rid) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < SETTINGS.size(); i++) {
            JsonObject setting = new JsonObject();
            setting.addProperty("Id", i + 1);
            setting.addProperty("Name", SETTINGS.get(i));
            setting.addProperty("Enabled", enabled.get(rid).contains(i + 1));
            list.add(setting);
        }
        return list;
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static void reply(HttpExchange exchange, int response, JsonElement data) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("response", response);
        json.add("data", data);
        sendJson(exchange, 200, json.toString());
    }
}

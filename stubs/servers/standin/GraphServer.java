/*
 * Stand-in for the part of Facebook's Graph API the app calls (stubs/servers): GET me,
 * GET me/friends and POST me/feed under /v2.2, over HTTPS as graph.<domain>. The real SDK is
 * pointed at it with Settings.setFacebookDomain; signing in is not rebuilt: a token issued here
 * opens the session.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GraphServer extends StandIn {
    /** The host name the test JVM's hosts file maps to this machine. */
    public static final String DOMAIN = System.getProperty("stub.host", "fbstub.test");

    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> userIdsByToken = new HashMap<>();
    private final List<JsonObject> posts = new ArrayList<>();

    /** Adds a user and returns an access token for them. */
    public synchronized String addUser(String id, String firstName, String lastName, String email) {
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("first_name", firstName);
        user.addProperty("last_name", lastName);
        user.addProperty("name", firstName + " " + lastName);
        user.addProperty("username", (firstName + "." + lastName).toLowerCase());
        user.addProperty("email", email);
        users.put(id, user);
        String token = "TOKEN" + id;
        userIdsByToken.put(token, id);
        return token;
    }

    /** Every post made through me/feed, oldest first: its fields plus "id" and "from". */
    public synchronized List<JsonObject> getPosts() {
        return new ArrayList<>(posts);
    }

    /** The SDK's domain setting that points it here. */
    public String facebookDomain() {
        return DOMAIN + ":" + port();
    }

    public void startHttps() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        start(https);
    }

    @Override
    protected synchronized void handle(HttpExchange exchange, String path, Map<String, String> p) throws IOException {
        String userId = userIdsByToken.get(p.get("access_token"));
        if (userId == null) {
            sendJson(exchange, 400, "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}");
            return;
        }
        JsonObject me = users.get(userId);
        if (path.equals("/v2.2/me") && exchange.getRequestMethod().equals("GET")) {
            sendJson(exchange, 200, me.toString());
        } else if (path.equals("/v2.2/me/friends") && exchange.getRequestMethod().equals("GET")) {
            JsonArray friends = new JsonArray();
            for (JsonObject user : users.values()) {
                if (user != me) {
                    friends.add(user);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("data", friends);
            sendJson(exchange, 200, reply.toString());
        } else if (path.equals("/v2.2/me/feed") && exchange.getRequestMethod().equals("POST")) {
            JsonObject post = new Gson().toJsonTree(p).getAsJsonObject();
            post.remove("access_token");
            post.addProperty("id", userId + "_" + (posts.size() + 1));
            post.addProperty("from", userId);
            posts.add(post);
            sendJson(exchange, 200, "{\"id\":\"" + post.get("id").getAsString() + "\"}");
        } else {
            sendJson(exchange, 404, "{\"error\":{\"message\":\"Unknown path\",\"type\":\"GraphMethodException\",\"code\":100}}");
        }
    }
}

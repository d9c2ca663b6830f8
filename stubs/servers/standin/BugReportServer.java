/*
 * Stand-in for the bug report server (stubs/servers), written from BugReportServerProxy: a form
 * POST to /bugreport/report answered with {"id": n, "error": ...}; id 0 and the reason when a
 * required field is missing. It keeps the reports while it runs.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BugReportServer extends StandIn {
    public static final int PORT = 18434;
    static final List<String> REQUIRED = Arrays.asList("appId", "platformId", "packageName", "className",
            "threadName", "stacktrace", "dateCollected");

    private final List<Map<String, String>> reports = new ArrayList<>();

    public synchronized List<Map<String, String>> getReports() {
        return new ArrayList<>(reports);
    }

    @Override
    protected synchronized void handle(HttpExchange exchange, String path, Map<String, String> p) throws IOException {
        if (!path.equals("/bugreport/report")) {
            sendJson(exchange, 404, "{}");
            return;
        }
        JsonObject reply = new JsonObject();
        for (String field : REQUIRED) {
            if (p.get(field) == null || p.get(field).trim().isEmpty()) {
                reply.addProperty("id", 0);
                reply.addProperty("error", "Missing " + field);
                sendJson(exchange, 200, reply.toString());
                return;
            }
        }
        reports.add(new HashMap<>(p));
        reply.addProperty("id", reports.size());
        sendJson(exchange, 200, reply.toString());
    }
}

/*
 * Stand-in for a directions server (stubs/servers), written from GMapV2Direction's request and
 * reading: GET /maps/api/directions/xml?origin=lat,lng&destination=lat,lng&mode=... answers an
 * XML DirectionsResponse. There is no road data: the route runs north-south from the origin,
 * then east-west to the destination, each leg a step with its encoded polyline.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class DirectionsServer extends StandIn {
    public static final int PORT = 18435;
    /** Points a step's polyline holds, its ends included. */
    static final int POINTS_PER_STEP = 5;

    @Override
    protected void handle(HttpExchange exchange, String path, Map<String, String> p) throws IOException {
        double[] from = parse(p.get("origin"));
        double[] to = parse(p.get("destination"));
        if (!path.equals("/maps/api/directions/xml") || from == null || to == null) {
            send(exchange, 200, "application/xml", xml("<status>INVALID_REQUEST</status>"));
            return;
        }
        double[] corner = { to[0], from[1] };
        send(exchange, 200, "application/xml", xml("<status>OK</status><route><summary>"
                + p.getOrDefault("mode", "driving") + "</summary><leg>" + step(from, corner) + step(corner, to) + "</leg></route>"));
    }

    private static double[] parse(String point) {
        try {
            String[] parts = point.split(",");
            return new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) };
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String step(double[] start, double[] end) {
        StringBuilder encoded = new StringBuilder();
        long[] last = { 0, 0 };
        for (int i = 0; i < POINTS_PER_STEP; i++) {
            double f = i / (double) (POINTS_PER_STEP - 1);
            encode(start[0] + (end[0] - start[0]) * f, start[1] + (end[1] - start[1]) * f, last, encoded);
        }
        return "<step><travel_mode>DRIVING</travel_mode>" + location("start_location", start)
                + location("end_location", end) + "<polyline><points>" + escape(encoded.toString())
                + "</points></polyline></step>";
    }

    private static String location(String tag, double[] point) {
        return "<" + tag + "><lat>" + point[0] + "</lat><lng>" + point[1] + "</lng></" + tag + ">";
    }

    /** Encoded polyline format: each coordinate's change in 1e-5 degrees, zig-zag signed, in 5-bit chunks. */
    private static void encode(double lat, double lng, long[] last, StringBuilder out) {
        long[] now = { Math.round(lat * 1e5), Math.round(lng * 1e5) };
        for (int k = 0; k < 2; k++) {
            long delta = now[k] - last[k];
            long value = delta < 0 ? ~(delta << 1) : delta << 1;
            while (value >= 0x20) {
                out.append((char) ((0x20 | (value & 0x1f)) + 63));
                value >>= 5;
            }
            out.append((char) (value + 63));
            last[k] = now[k];
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] xml(String content) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DirectionsResponse>" + content + "</DirectionsResponse>")
                .getBytes(StandardCharsets.UTF_8);
    }
}

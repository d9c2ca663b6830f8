/*
 * Stand-in for the app's own check-in server (stubs/servers), written from the app's requests
 * (DataManager) and replies (ServerProxy): form POSTs to /Api/*, answered with
 * {"Response": code, "Data": ...}. It keeps its users, check-ins and vouchers while it runs,
 * serves the branches of stubs/data/branches.json and a picture for each branch.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

public class CheckInServer extends StandIn {
    public static final int PORT = 18431;
    static final int SUCCESS = 1, ERROR = -1, OFFLINE = -2, ALREADY_CHECKED_IN = -3;

    private final JsonObject branches;
    private final int[] prizes;
    private final String applicationId;
    private final Random random;
    private volatile boolean offline;
    private final Map<String, String> userIdsByFbId = new HashMap<>();
    private final Map<String, LocalDate> lastCheckIn = new HashMap<>();
    private final Set<String> extraAllowed = new HashSet<>();
    private final Map<String, JsonObject> vouchers = new HashMap<>();
    private final Set<String> claimed = new HashSet<>();
    private int nextVoucher = 1;

    /** Serves the data file's branches, with prizes drawn from its prize table by the seed. */
    public CheckInServer(long seed) {
        JsonObject data = JsonParser.parseReader(new InputStreamReader(
                CheckInServer.class.getResourceAsStream("/branches.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        applicationId = data.get("ApplicationId").getAsString();
        branches = data.getAsJsonObject("Branches");
        prizes = new Gson().fromJson(data.get("Prizes"), int[].class);
        random = new Random(seed);
    }

    /** While offline, every call answers "application offline". */
    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public synchronized boolean isClaimed(String voucherId) {
        return claimed.contains(voucherId);
    }

    @Override
    protected synchronized void handle(HttpExchange exchange, String path, Map<String, String> p) throws IOException {
        if (path.startsWith("/images/")) {
            sendImage(exchange, path.substring("/images/".length()).replace(".png", ""));
            return;
        }
        if (offline) {
            reply(exchange, OFFLINE, null);
        } else if (!applicationId.equals(p.get("applicationId"))) {
            reply(exchange, ERROR, "Unknown application");
        } else if (path.equals("/Api/FbLogin")) {
            fbLogin(exchange, p);
        } else if (path.equals("/Api/GetBranches")) {
            getBranches(exchange, p);
        } else if (path.equals("/Api/CheckIn")) {
            checkIn(exchange, p);
        } else if (path.equals("/Api/Claim")) {
            claim(exchange, p);
        } else if (path.equals("/Api/AllowExtraCheckin")) {
            allowExtraCheckin(exchange, p);
        } else {
            sendJson(exchange, 404, "{}");
        }
    }

    private void fbLogin(HttpExchange exchange, Map<String, String> p) throws IOException {
        String fbId = p.get("fbId");
        if (fbId == null || fbId.isEmpty() || p.get("fbName") == null) {
            reply(exchange, ERROR, "Missing Facebook user");
            return;
        }
        String userId = userIdsByFbId.get(fbId);
        if (userId == null) {
            userId = String.valueOf(100 + userIdsByFbId.size());
            userIdsByFbId.put(fbId, userId);
        }
        reply(exchange, SUCCESS, userId);
    }

    private void getBranches(HttpExchange exchange, Map<String, String> p) throws IOException {
        if (branches.get("VersionId").getAsString().equals(p.get("versionId"))) {
            reply(exchange, SUCCESS, null);
            return;
        }
        JsonObject collection = branches.deepCopy();
        for (JsonElement branch : collection.getAsJsonArray("Branches")) {
            JsonObject b = branch.getAsJsonObject();
            b.addProperty("ImagePath", imageUrl(b.get("Identity").getAsString()));
        }
        reply(exchange, SUCCESS, collection);
    }

    private void checkIn(HttpExchange exchange, Map<String, String> p) throws IOException {
        String userId = p.get("userId");
        JsonObject branch = findBranch(p.get("branchId"));
        if (!userIdsByFbId.containsValue(userId)) {
            reply(exchange, ERROR, "Unknown user");
        } else if (branch == null) {
            reply(exchange, ERROR, "Unknown branch");
        } else {
            LocalDate today = LocalDate.now();
            boolean again = today.equals(lastCheckIn.get(userId));
            if (again && !extraAllowed.remove(userId)) {
                reply(exchange, ALREADY_CHECKED_IN, null);
                return;
            }
            lastCheckIn.put(userId, today);
            JsonObject voucher = new JsonObject();
            voucher.addProperty("Identity", "V" + (nextVoucher++));
            voucher.addProperty("UserId", userId);
            voucher.addProperty("ApplicationId", Integer.parseInt(applicationId));
            voucher.addProperty("BranchId", branch.get("Identity").getAsInt());
            voucher.addProperty("WinningValue", prizes[random.nextInt(prizes.length)]);
            // The invite offer comes with the first check-in of the day only.
            voucher.addProperty("ShowPopup", !again);
            vouchers.put(voucher.get("Identity").getAsString(), voucher);
            reply(exchange, SUCCESS, voucher);
        }
    }

    private void claim(HttpExchange exchange, Map<String, String> p) throws IOException {
        JsonObject voucher = vouchers.get(p.get("voucherId"));
        if (voucher == null || !voucher.get("UserId").getAsString().equals(p.get("userId"))) {
            reply(exchange, ERROR, "Unknown voucher");
        } else if (voucher.get("WinningValue").getAsInt() == 0) {
            reply(exchange, ERROR, "This ticket did not win");
        } else if (claimed.contains(p.get("voucherId"))) {
            reply(exchange, ERROR, "This ticket was already claimed");
        } else if (blank(p.get("fullName")) || blank(p.get("number")) || blank(p.get("address"))) {
            reply(exchange, ERROR, "Missing contact details");
        } else {
            claimed.add(p.get("voucherId"));
            reply(exchange, SUCCESS, null);
        }
    }

    private void allowExtraCheckin(HttpExchange exchange, Map<String, String> p) throws IOException {
        if (!userIdsByFbId.containsValue(p.get("userId")) || findBranch(p.get("branchId")) == null) {
            reply(exchange, ERROR, "Unknown user or branch");
            return;
        }
        extraAllowed.add(p.get("userId"));
        reply(exchange, SUCCESS, null);
    }

    private JsonObject findBranch(String id) {
        for (JsonElement branch : branches.getAsJsonArray("Branches")) {
            if (branch.getAsJsonObject().get("Identity").getAsString().equals(id)) {
                return branch.getAsJsonObject();
            }
        }
        return null;
    }

    private String imageUrl(String branchId) {
        return "http://localhost:" + port() + "/images/" + branchId + ".png";
    }

    /** A picture a branch: a band in the branch's own colour. */
    private void sendImage(HttpExchange exchange, String branchId) throws IOException {
        JsonObject branch = findBranch(branchId);
        if (branch == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((branch.get("Identity").getAsInt() * 0.17f) % 1f, 0.6f, 0.8f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static void reply(HttpExchange exchange, int code, Object data) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("Response", code);
        if (data instanceof JsonElement) {
            json.add("Data", (JsonElement) data);
        } else {
            json.add("Data", data == null ? null : new Gson().toJsonTree(data));
        }
        sendJson(exchange, 200, new Gson().newBuilder().serializeNulls().create().toJson(json));
    }
}

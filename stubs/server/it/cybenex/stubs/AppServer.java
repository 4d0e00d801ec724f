package it.cybenex.stubs;

import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Stand-in for the app's server (stubs/): serves the six calls of NetworkController on loopback,
 * with data held in memory from stubs/server/seed.json. The caller is the account behind the
 * bearer token that the sign-in stand-in gave out; without one there is no data.
 */
public class AppServer {

    public static final Path SEED = Paths.get("stubs", "server", "seed.json");

    private final HttpServer server;
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Map<String, JsonObject> codes = new LinkedHashMap<>();
    /** account uid → e-mail, for the accounts of the seed. */
    private final Map<String, String> accounts = new HashMap<>();
    /** code → uid of the account that activated it, and when. */
    private final Map<String, String> usedBy = new HashMap<>();
    private final Map<String, DateTime> usedAt = new HashMap<>();
    private final Map<String, JsonObject> installations = new HashMap<>();

    public AppServer(int port, Path seed) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            String email = e.getAsJsonObject().get("email").getAsString();
            String password = e.getAsJsonObject().get("password").getAsString();
            Task<AuthResult> created = auth.createUserWithEmailAndPassword(email, password);
            Task<AuthResult> signed = created.isSuccessful() ? created : auth.signInWithEmailAndPassword(email, password);
            accounts.put(signed.getResult().getUser().getUid(), email);
        }
        auth.signOut();
        for (JsonElement e : data.getAsJsonArray("devices")) {
            devices.put(e.getAsJsonObject().get("serial").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("codes")) {
            codes.put(e.getAsJsonObject().get("code").getAsString(), e.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the stand-in on the port of the app's server_url setting. */
    public static AppServer start(String serverUrl) throws IOException {
        AppServer server = new AppServer(java.net.URI.create(serverUrl).getPort(), SEED);
        server.server.start();
        return server;
    }

    public void stop() {
        server.stop(0);
    }

    /** The installation this account registered last, or null. */
    public synchronized JsonObject installationOf(String uid) {
        return installations.get(uid);
    }

    public synchronized void setOnline(String serial, boolean online) {
        devices.get(serial).addProperty("online", online);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String header = exchange.getRequestHeaders().getFirst("Authorization");
            String uid = header != null && header.startsWith("Bearer ")
                    ? FirebaseAuth.getInstance().verifyIdToken(header.substring(7)) : null;
            if (uid == null || !accounts.containsKey(uid)) {
                reply(exchange, 401, new JsonPrimitive("unauthorized"));
                return;
            }
            String[] path = exchange.getRequestURI().getRawPath().substring(1).split("/");
            JsonObject body = null;
            try (InputStream in = exchange.getRequestBody()) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                if (!text.isEmpty()) {
                    body = JsonParser.parseString(text).getAsJsonObject();
                }
            }
            JsonElement answer = route(exchange.getRequestMethod(), path, body, uid);
            reply(exchange, answer == null ? 404 : 200, answer == null ? new JsonPrimitive("not found") : answer);
        } catch (RuntimeException e) {
            reply(exchange, 400, new JsonPrimitive(String.valueOf(e.getMessage())));
        }
    }

    private synchronized JsonElement route(String method, String[] path, JsonObject body, String uid) {
        String first = path[0];
        if (method.equals("POST") && path.length == 1 && first.equals("installations")) {
            installations.put(uid, body);
            return new JsonPrimitive(true);
        }
        if (method.equals("POST") && path.length == 1 && first.equals("permissions")) {
            return items(uid, true);
        }
        if (method.equals("POST") && path.length == 1 && first.equals("devices")) {
            return items(uid, false);
        }
        if (method.equals("GET") && path.length == 1 && first.equals("activation-codes")) {
            JsonArray list = new JsonArray();
            for (String code : codes.keySet()) {
                if (uid.equals(usedBy.get(code))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("code", code);
                    row.addProperty("activatedAt", print(usedAt.get(code)));
                    list.add(row);
                }
            }
            return wrap(list);
        }
        if (method.equals("POST") && path.length == 3 && first.equals("activation-codes") && path[2].equals("activate")) {
            String code = decode(path[1]);
            if (!codes.containsKey(code) || usedBy.containsKey(code)) {
                return new JsonPrimitive(false);
            }
            usedBy.put(code, uid);
            usedAt.put(code, DateTime.now(DateTimeZone.UTC));
            return new JsonPrimitive(true);
        }
        if (method.equals("POST") && path.length == 3 && first.equals("devices") && path[2].equals("open")) {
            return new JsonPrimitive(open(uid, decode(path[1]), body));
        }
        return null;
    }

    /** Success, TooFar, Unauthorized or DeviceOffline, from the permission, the distance and the device's state. */
    private String open(String uid, String serial, JsonObject body) {
        JsonObject device = devices.get(serial);
        if (device == null || grantOf(uid, serial) == null) {
            return "Unauthorized";
        }
        if (!device.get("online").getAsBoolean()) {
            return "DeviceOffline";
        }
        float[] meters = new float[1];
        Location.distanceBetween(body.get("latitude").getAsDouble(), body.get("longitude").getAsDouble(),
                device.get("latitude").getAsDouble(), device.get("longitude").getAsDouble(), meters);
        return meters[0] > device.get("rangeMeters").getAsDouble() ? "TooFar" : "Success";
    }

    /** The code through which this account holds the device, while it has not expired. */
    private String grantOf(String uid, String serial) {
        for (Map.Entry<String, JsonObject> e : codes.entrySet()) {
            String code = e.getKey();
            if (uid.equals(usedBy.get(code)) && serial.equals(e.getValue().get("serial").getAsString())
                    && usedAt.get(code).plusDays(e.getValue().get("days").getAsInt()).isAfterNow()) {
                return code;
            }
        }
        return null;
    }

    private JsonObject items(String uid, boolean permissions) {
        JsonArray list = new JsonArray();
        for (String serial : devices.keySet()) {
            String code = grantOf(uid, serial);
            if (code != null) {
                list.add(permissions ? permission(code) : deviceData(uid, code));
            }
        }
        return wrap(list);
    }

    private JsonObject permission(String code) {
        JsonObject grant = codes.get(code);
        DateTime start = usedAt.get(code);
        JsonObject p = new JsonObject();
        p.addProperty("serial", grant.get("serial").getAsString());
        p.addProperty("startDate", print(start));
        p.addProperty("expirationDate", print(start.plusDays(grant.get("days").getAsInt())));
        p.addProperty("usedDate", print(start));
        p.addProperty("state", "Used");
        p.add("dayMask", grant.get("dayMask"));
        p.add("timeMask", grant.get("timeMask"));
        p.add("timeZone", grant.get("timeZone"));
        return p;
    }

    private JsonObject deviceData(String uid, String code) {
        JsonObject grant = codes.get(code);
        JsonObject security = grant.getAsJsonObject("security");
        JsonObject device = devices.get(grant.get("serial").getAsString()).deepCopy();
        device.remove("online");
        device.remove("rangeMeters");
        device.add("securityData", security);
        JsonObject d = new JsonObject();
        d.add("serial", grant.get("serial"));
        d.add("userId", security.get("userID"));
        d.add("ltk", security.get("ltk"));
        d.add("sessionKey", security.get("sessionKey"));
        d.add("sessionId", security.get("sessionID"));
        d.add("device", device);
        JsonObject user = new JsonObject();
        user.addProperty("uid", uid);
        user.addProperty("email", accounts.get(uid));
        d.add("user", user);
        return d;
    }

    private static JsonObject wrap(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("items", list);
        return o;
    }

    private static String print(DateTime time) {
        return ISODateTimeFormat.dateTime().print(time);
    }

    private static String decode(String part) {
        try {
            return URLDecoder.decode(part, "UTF-8");
        } catch (Exception e) {
            return part;
        }
    }

    private static void reply(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

/*
 * A stand-in of the Farmers Wallet farm-account server, for local runs and tests; not the real
 * server. Written from the app's calls (service/ApiInterface and service/server_response/**):
 * every endpoint is a POST under /api/auth/..., it keeps accounts, tokens and each farm's records
 * in memory and serves them back. Plain JDK HttpServer and Gson.
 *
 * Start:  java -cp "target/classes:$(cat target/classpath.txt)" stubs.server.FarmServer 8080
 * then point the app at http://127.0.0.1:8080/api/ (preference "key_server_url" or the Java
 * system property "farmerswallet.server.url", read by app.sync.ApiClient).
 *
 * Replies follow the app's ApiCallback: 200 with a JSON body on success; 401 with
 * {"message": "..."} for every error the app should show (bad token: "Unauthenticated.", wrong
 * login, signup validation). A farm's subscription stays inactive unless a test calls
 * setSubscriptionActive(farm name or e-mail, true).
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class FarmServer {

    /** The six synced record lists. */
    private static final List<String> TABLES = Arrays.asList("farm_items", "farm_products",
            "expense_categories", "expense_sub_categories", "incomes", "expenses");

    private static final String UNAUTHENTICATED = "Unauthenticated.";

    private static class Farm {
        String name;
        String currencyCode;
        String contact = "";
        String country = "";
        String subscriptionToken;
        boolean active;
        String status;
        final Map<String, Map<String, Row>> tables = new HashMap<>();
        final List<Deletion> deletions = new ArrayList<>();

        Map<String, Row> table(String name) {
            return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
        }
    }

    private static class User {
        String name;
        String email;
        String passwordHash;
        String salt;
        String role;
        boolean superUser;
        String userStatus = "Active";
        String avatar;
        Farm farm;
    }

    private static class Row {
        JsonObject record;
        long version;
    }

    private static class Deletion {
        String table;
        String uid;
        long version;
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> usersByEmail = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    /** Server clock: the last version handed out; every change gets a larger one. */
    private long clock = System.currentTimeMillis();

    private FarmServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static FarmServer start(int port) {
        try {
            FarmServer farmServer = new FarmServer(port);
            farmServer.server.start();
            return farmServer;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start FarmServer on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws InterruptedException {
        FarmServer farmServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("FarmServer (stand-in) listening on http://127.0.0.1:" + farmServer.port() + "/api/");
        Thread.currentThread().join();
    }

    // ---- hooks for tests --------------------------------------------------------------------

    /** Turns a farm's subscription on or off; the farm is named by its name or a member's e-mail. */
    public synchronized void setSubscriptionActive(String farmNameOrEmail, boolean active) {
        Farm farm = findFarm(farmNameOrEmail);
        farm.active = active;
        farm.status = active
                ? "Active_____" + new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                        .format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30)))
                : null;
    }

    /** Deletes a record of a farm on the server side, as another device would; api-get-deleted reports it. */
    public synchronized void deleteRecord(String farmNameOrEmail, String table, String uid) {
        Farm farm = findFarm(farmNameOrEmail);
        farm.table(table).remove(uid);
        Deletion deletion = new Deletion();
        deletion.table = table;
        deletion.uid = uid;
        deletion.version = tick();
        farm.deletions.add(deletion);
    }

    /** The records of one list ("farm_items", "incomes", ...) that the server holds for a farm. */
    public synchronized List<JsonObject> records(String farmNameOrEmail, String table) {
        List<JsonObject> list = new ArrayList<>();
        for (Row row : findFarm(farmNameOrEmail).table(table).values()) {
            list.add(row.record.deepCopy());
        }
        return list;
    }

    /** The bytes stored by api-upload-picture under the returned image path, or null. */
    public synchronized byte[] picture(String image) {
        return pictures.get(image);
    }

    private Farm findFarm(String farmNameOrEmail) {
        User user = usersByEmail.get(farmNameOrEmail.trim().toLowerCase(Locale.ROOT));
        if (user != null) {
            return user.farm;
        }
        for (User u : usersByEmail.values()) {
            if (u.farm.name.equals(farmNameOrEmail)) {
                return u.farm;
            }
        }
        throw new IllegalArgumentException("no farm " + farmNameOrEmail);
    }

    // ---- HTTP -------------------------------------------------------------------------------

    private static class Reply {
        final int code;
        final JsonElement body;

        Reply(int code, JsonElement body) {
            this.code = code;
            this.body = body;
        }
    }

    private static Reply ok(JsonElement body) {
        return new Reply(200, body);
    }

    private static Reply error(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        return new Reply(code, body);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            if (!path.startsWith("/api/auth/")) {
                reply = error(404, "Not found.");
            } else if (!"POST".equals(exchange.getRequestMethod())) {
                reply = error(405, "Method not allowed.");
            } else {
                byte[] body = readAll(exchange.getRequestBody());
                synchronized (this) {
                    reply = route(path.substring("/api/auth/".length()), exchange, body);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500, "Server error: " + e);
        }
        byte[] out = gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Reply route(String endpoint, HttpExchange exchange, byte[] body) {
        if (endpoint.equals("signup")) {
            return signup(form(exchange, body));
        }
        if (endpoint.equals("login")) {
            return login(form(exchange, body));
        }
        User user = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
        if (user == null) {
            return error(401, UNAUTHENTICATED);
        }
        switch (endpoint) {
            case "get-settings":
                return ok(settings(user));
            case "save-settings":
                return saveSettings(user, json(body));
            case "check-subscription":
                return checkSubscription(user, json(body));
            case "logout":
                return logout(exchange.getRequestHeaders().getFirst("Authorization"));
            case "api-upload-picture":
                return uploadPicture(user, exchange.getRequestHeaders().getFirst("Content-Type"), body);
            case "api-get-deleted":
                return deleted(user, form(exchange, body));
            default:
                break;
        }
        if (endpoint.startsWith("api-get-")) {
            String table = endpoint.substring("api-get-".length()).replace('-', '_');
            if (TABLES.contains(table)) {
                return pull(user, table, form(exchange, body));
            }
        } else if (endpoint.startsWith("api-")) {
            String table = endpoint.substring("api-".length()).replace('-', '_');
            if (TABLES.contains(table)) {
                return upload(user, table, json(body));
            }
        }
        return error(404, "Not found.");
    }

    // ---- account ----------------------------------------------------------------------------

    private Reply signup(Map<String, String> form) {
        List<String> errors = new ArrayList<>();
        String name = form.get("name");
        String email = form.get("email");
        String farmName = form.get("farm_name");
        String password = form.get("password");
        if (isEmpty(name)) errors.add("The name field is required.");
        if (isEmpty(email)) {
            errors.add("The email field is required.");
        } else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            errors.add("The email must be a valid email address.");
        } else if (usersByEmail.containsKey(email.trim().toLowerCase(Locale.ROOT))) {
            errors.add("The email has already been taken.");
        }
        if (isEmpty(farmName)) errors.add("The farm name field is required.");
        if (isEmpty(password)) {
            errors.add("The password field is required.");
        } else if (!password.equals(form.get("password_confirmation"))) {
            errors.add("The password confirmation does not match.");
        }
        if (!errors.isEmpty()) {
            // ApiCallback shows only 401 messages; the app puts each comma-separated part on its own line.
            return error(401, String.join(",", errors));
        }

        Farm farm = new Farm();
        farm.name = farmName.trim();
        farm.currencyCode = isEmpty(form.get("currency_code")) ? "USD" : form.get("currency_code");
        farm.subscriptionToken = form.get("subscription_token");
        // The "active" field the app sends is its own claim; the farm stays inactive here.

        User user = new User();
        user.name = name.trim();
        user.email = email.trim().toLowerCase(Locale.ROOT);
        user.salt = newToken();
        user.passwordHash = hash(user.salt, password);
        user.role = "manager";
        user.superUser = true;
        user.farm = farm;
        usersByEmail.put(user.email, user);

        JsonObject body = new JsonObject();
        body.addProperty("token", issueToken(user));
        body.addProperty("message", "Farm account created.");
        body.addProperty("farm_name", farm.name);
        body.addProperty("email", user.email);
        body.addProperty("role", user.role);
        body.addProperty("name", user.name);
        body.addProperty("super_user", user.superUser);
        body.addProperty("active", farm.active);
        return ok(body);
    }

    private Reply login(Map<String, String> form) {
        String email = form.get("email");
        String password = form.get("password");
        List<String> errors = new ArrayList<>();
        if (isEmpty(email)) errors.add("The email field is required.");
        if (isEmpty(password)) errors.add("The password field is required.");
        if (!errors.isEmpty()) {
            return error(401, String.join(",", errors));
        }
        User user = usersByEmail.get(email.trim().toLowerCase(Locale.ROOT));
        if (user == null || !user.passwordHash.equals(hash(user.salt, password))) {
            return error(401, "These credentials do not match our records.");
        }
        JsonObject body = new JsonObject();
        body.addProperty("token", issueToken(user));
        body.addProperty("farm_name", user.farm.name);
        body.addProperty("email", user.email);
        body.addProperty("role", user.role);
        body.addProperty("name", user.name);
        body.addProperty("status", user.farm.status);
        body.addProperty("super_user", user.superUser);
        body.addProperty("active", user.farm.active);
        body.addProperty("currency_code", user.farm.currencyCode);
        return ok(body);
    }

    private JsonObject settings(User user) {
        JsonObject body = new JsonObject();
        body.addProperty("avatar", user.avatar);
        body.addProperty("contact", user.farm.contact);
        body.addProperty("country", user.farm.country);
        body.addProperty("currency_code", user.farm.currencyCode);
        body.addProperty("email", user.email);
        body.addProperty("farm_name", user.farm.name);
        body.addProperty("name", user.name);
        body.addProperty("active", user.farm.active);
        body.addProperty("role", user.role);
        body.addProperty("user_status", user.userStatus);
        body.addProperty("status", user.farm.status);
        return body;
    }

    private Reply saveSettings(User user, JsonElement json) {
        JsonObject settings = json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        String currencyCode = string(settings, "currency_code");
        if (user.superUser && !isEmpty(currencyCode)) {
            user.farm.currencyCode = currencyCode;
        }
        String token = string(settings, "subscription_token");
        if (!isEmpty(token)) {
            user.farm.subscriptionToken = token;
        }
        return ok(settings(user));
    }

    private Reply checkSubscription(User user, JsonElement json) {
        JsonObject settings = json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        String token = string(settings, "subscription_token");
        if (!isEmpty(token)) {
            user.farm.subscriptionToken = token;
        }
        // The purchase is not verified here: the farm's flag alone answers.
        return ok(settings(user));
    }

    private Reply logout(String authorization) {
        usersByToken.remove(bareToken(authorization));
        JsonObject body = new JsonObject();
        body.addProperty("message", "Logged out.");
        return ok(body);
    }

    private Reply uploadPicture(User user, String contentType, byte[] body) {
        String boundary = null;
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                param = param.trim();
                if (param.startsWith("boundary=")) {
                    boundary = param.substring("boundary=".length()).replace("\"", "");
                }
            }
        }
        if (boundary == null) {
            return error(422, "The picture field is required.");
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2; // skip CRLF after the delimiter
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0) {
                break;
            }
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersEnd);
            if (next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            if (headers.contains("name=\"picture\"")) {
                String fileName = "picture";
                int at = headers.indexOf("filename=\"");
                if (at >= 0) {
                    fileName = headers.substring(at + 10, headers.indexOf('"', at + 10));
                }
                fileName = fileName.replaceAll("[^A-Za-z0-9._-]", "_");
                String image = "avatars/" + newToken().substring(0, 12) + "_" + fileName;
                pictures.put(image, Arrays.copyOfRange(body, headersEnd + 4, next));
                user.avatar = image;
                JsonObject reply = new JsonObject();
                reply.addProperty("image", image);
                return ok(reply);
            }
            start = next + 2;
        }
        return error(422, "The picture field is required.");
    }

    // ---- records ----------------------------------------------------------------------------

    private Reply upload(User user, String table, JsonElement json) {
        if (json == null || !json.isJsonArray()) {
            return error(422, "A JSON array of records is expected.");
        }
        Map<String, Row> rows = user.farm.table(table);
        JsonArray answer = new JsonArray();
        for (JsonElement element : json.getAsJsonArray()) {
            JsonObject result = new JsonObject();
            String uid = element.isJsonObject() ? string(element.getAsJsonObject(), "uid") : null;
            if (isEmpty(uid)) {
                result.addProperty("saved", false);
            } else {
                Row row = new Row();
                row.record = element.getAsJsonObject().deepCopy();
                row.version = tick();
                rows.put(uid, row);
                result.addProperty("saved", true);
                result.addProperty("uid", uid);
            }
            answer.add(result);
        }
        return ok(answer);
    }

    /**
     * First sync: every row whose uid is not in ids_synced. Otherwise: rows changed after
     * last_sync_time (all rows when it is empty or not a time this server gave). All in one page.
     */
    private Reply pull(User user, String table, Map<String, String> form) {
        boolean firstSync = "true".equals(form.get("first_sync")) || "1".equals(form.get("first_sync"));
        Set<String> synced = new HashSet<>();
        String ids = form.get("ids_synced");
        if (ids != null) {
            for (String id : ids.split(",")) {
                synced.add(id.trim());
            }
        }
        long since = parseTime(form.get("last_sync_time"));
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Row> entry : user.farm.table(table).entrySet()) {
            boolean send = firstSync ? !synced.contains(entry.getKey()) : entry.getValue().version > since;
            if (send) {
                list.add(entry.getValue().record.deepCopy());
            }
        }
        JsonObject body = new JsonObject();
        body.add(table, list);
        body.addProperty("last_sync_time", String.valueOf(clock));
        body.addProperty("first_sync_done", true);
        return ok(body);
    }

    private Reply deleted(User user, Map<String, String> form) {
        long since = parseTime(form.get("last_delete_time"));
        JsonObject body = new JsonObject();
        body.addProperty("last_delete_time", String.valueOf(clock));
        for (String table : TABLES) {
            body.add(table, new JsonArray());
        }
        for (Deletion deletion : user.farm.deletions) {
            if (deletion.version > since && body.has(deletion.table)) {
                JsonObject item = new JsonObject();
                item.addProperty("uid", deletion.uid);
                body.getAsJsonArray(deletion.table).add(item);
            }
        }
        return ok(body);
    }

    // ---- helpers ----------------------------------------------------------------------------

    private long tick() {
        clock = Math.max(System.currentTimeMillis(), clock + 1);
        return clock;
    }

    private static long parseTime(String time) {
        try {
            return time == null ? Long.MIN_VALUE : Long.parseLong(time.trim());
        } catch (NumberFormatException e) {
            return Long.MIN_VALUE;
        }
    }

    private User authenticate(String authorization) {
        String token = bareToken(authorization);
        return token == null ? null : usersByToken.get(token);
    }

    /** "Bearer <token>" or a raw token. */
    private static String bareToken(String authorization) {
        if (authorization == null) {
            return null;
        }
        String token = authorization.trim();
        if (token.regionMatches(true, 0, "Bearer ", 0, 7)) {
            token = token.substring(7).trim();
        }
        return token.isEmpty() ? null : token;
    }

    private String issueToken(User user) {
        String token = newToken();
        usersByToken.put(token, user);
        return token;
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    private static String hash(String salt, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((salt + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonElement json(byte[] body) {
        try {
            return body.length == 0 ? null : new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Form fields of an application/x-www-form-urlencoded body (and of the query string). */
    private static Map<String, String> form(HttpExchange exchange, byte[] body) {
        Map<String, String> fields = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String part : new String[]{query, new String(body, StandardCharsets.UTF_8)}) {
            if (part == null || part.isEmpty()) {
                continue;
            }
            for (String pair : part.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    fields.put(key, value);
                } catch (IOException | IllegalArgumentException e) {
                    // a malformed pair is left out
                }
            }
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

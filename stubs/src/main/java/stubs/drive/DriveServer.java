// Stand-in of the Google Drive v3 REST endpoints that the app's DriveHelper uses, for local runs and
// tests (not Google Drive). It answers only the requests the real Drive v3 Java client
// (google-api-services-drive v3 with google-http-client) sends for DriveHelper: files.list with q
// terms `name = '...'`, `name contains '...'` and `trashed = false/true` joined by "and" (no file is
// ever trashed) and orderBy "modifiedTime desc" (otherwise upload order); files.create and
// files.update with media as one multipart upload (uploadType=multipart, not gzipped; the update
// comes as POST with X-HTTP-Method-Override: PATCH); files.get metadata, and content with
// alt=media (under /download/drive/v3 or /drive/v3); files.delete. Unknown ids get Drive's 404
// JSON error. Files are kept in memory with generated ids and modifiedTime. The Authorization
// header is not checked. Start it with DriveServer.start(port) or `main [port]` (default 8090).
package stubs.drive;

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
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DriveServer {
    private static final Gson GSON = new Gson();
    private static final Pattern TERM = Pattern.compile(
            "\\s*(\\w+)\\s*(=|contains)\\s*('((?:[^'\\\\]|\\\\.)*)'|true|false)\\s*",
            Pattern.CASE_INSENSITIVE);

    /** A stored Drive file. */
    private static class StoredFile {
        String id;
        String name;
        String mimeType;
        long modifiedTime;
        byte[] content = new byte[0];
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final AtomicLong lastTime = new AtomicLong();

    private DriveServer(HttpServer server) {
        this.server = server;
        this.executor = Executors.newCachedThreadPool();
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Starts a server on 127.0.0.1 at the given port (0 picks a free port). */
    public static DriveServer start(int port) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        DriveServer driveServer = new DriveServer(httpServer);
        httpServer.start();
        return driveServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The root URL to give Drive.Builder.setRootUrl, e.g. "http://127.0.0.1:8090/". */
    public String rootUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        DriveServer driveServer = start(port);
        System.out.println("Drive stand-in listening on " + driveServer.rootUrl());
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (override != null && !override.isEmpty()) {
                method = override.toUpperCase(Locale.ROOT);
            }
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = readBody(exchange);

            String rest;
            boolean upload = false;
            boolean download = false;
            if (path.startsWith("/upload/drive/v3/files")) {
                rest = path.substring("/upload/drive/v3/files".length());
                upload = true;
            } else if (path.startsWith("/download/drive/v3/files")) {
                rest = path.substring("/download/drive/v3/files".length());
                download = true;
            } else if (path.startsWith("/drive/v3/files")) {
                rest = path.substring("/drive/v3/files".length());
            } else {
                sendError(exchange, 404, "notFound", "Unknown path: " + path);
                return;
            }
            String fileId = rest.startsWith("/") && rest.length() > 1
                    ? URLDecoder.decode(rest.substring(1), "UTF-8") : null;
            if (!rest.isEmpty() && fileId == null) {
                sendError(exchange, 404, "notFound", "Unknown path: " + path);
                return;
            }

            if (upload) {
                handleUpload(exchange, method, fileId, query, body);
            } else if (fileId == null) {
                if (method.equals("GET") && !download) {
                    listFiles(exchange, query);
                } else {
                    // A POST to /drive/v3/files gets 405 here, so a file can only be created
                    // through the multipart upload path. Drive takes that POST as a metadata-only
                    // files.create.
                    sendError(exchange, 405, "methodNotAllowed", "Method not allowed: " + method);
                }
            } else if (method.equals("GET")) {
                getFile(exchange, fileId, download || "media".equals(query.get("alt")));
            } else if (method.equals("DELETE") && !download) {
                boolean removed;
                synchronized (this) {
                    removed = files.remove(fileId) != null;
                }
                if (removed) {
                    exchange.sendResponseHeaders(204, -1);
                    exchange.close();
                } else {
                    sendNotFound(exchange, fileId);
                }
            } else {
                // A PATCH to /drive/v3/files/{id} ends here with 405, as does a POST to a file id.
                // Drive takes that PATCH as a metadata-only files.update.
                sendError(exchange, 405, "methodNotAllowed", "Method not allowed: " + method);
            }
        } catch (RuntimeException e) {
            sendError(exchange, 400, "badRequest", String.valueOf(e.getMessage()));
        }
    }

    // ---------------------------------------------------------------- files.list / files.get

    private void listFiles(HttpExchange exchange, Map<String, String> query) throws IOException {
        List<String[]> terms;
        try {
            terms = parseQ(query.get("q"));
        } catch (IllegalArgumentException e) {
            sendError(exchange, 400, "invalid", "Invalid Value: " + e.getMessage());
            return;
        }
        List<StoredFile> matches = new ArrayList<>();
        synchronized (this) {
            for (StoredFile file : files.values()) {
                if (matches(file, terms)) {
                    matches.add(file);
                }
            }
        }
        if ("modifiedTime desc".equals(query.get("orderBy"))) {
            matches.sort(Comparator.comparingLong((StoredFile f) -> f.modifiedTime).reversed());
        }
        JsonArray array = new JsonArray();
        for (StoredFile file : matches) {
            array.add(toJson(file));
        }
        JsonObject reply = new JsonObject();
        // The list is never paged. pageSize and pageToken are ignored and no nextPageToken is
        // sent, so every match comes back in one reply. Drive returns at most 100 files per page
        // by default.
        reply.addProperty("kind", "drive#fileList");
        reply.addProperty("incompleteSearch", false);
        reply.add("files", array);
        sendJson(exchange, 200, reply);
    }

    private void getFile(HttpExchange exchange, String fileId, boolean media) throws IOException {
        StoredFile file;
        byte[] content;
        JsonObject json;
        synchronized (this) {
            file = files.get(fileId);
            if (file == null) {
                sendNotFound(exchange, fileId);
                return;
            }
            content = file.content;
            json = toJson(file);
        }
        if (!media) {
            sendJson(exchange, 200, json);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type",
                file.mimeType != null ? file.mimeType : "application/octet-stream");
        send(exchange, 200, content);
    }

    /** Splits q on "and" (outside quotes) into {field, operator, value} terms. */
    private static List<String[]> parseQ(String q) {
        List<String[]> terms = new ArrayList<>();
        if (q == null || q.trim().isEmpty()) {
            return terms;
        }
        List<String> parts = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < q.length(); i++) {
            char c = q.charAt(i);
            if (quoted && c == '\\' && i + 1 < q.length()) {
                current.append(c).append(q.charAt(++i));
                continue;
            }
            if (c == '\'') {
                quoted = !quoted;
            }
            if (!quoted && q.regionMatches(true, i, " and ", 0, 5)) {
                parts.add(current.toString());
                current.setLength(0);
                i += 4;
                continue;
            }
            current.append(c);
        }
        parts.add(current.toString());
        for (String part : parts) {
            Matcher m = TERM.matcher(part);
            // Together with the check below, this lets through only = or contains on name and = on
            // trashed. Drive also accepts !=, or, not, parentheses and other fields, which give
            // 400 invalid here.
            if (!m.matches()) {
                throw new IllegalArgumentException("q: " + q);
            }
            String field = m.group(1);
            String op = m.group(2).toLowerCase(Locale.ROOT);
            String value = m.group(4) != null
                    ? m.group(4).replaceAll("\\\\(.)", "$1") : m.group(3).toLowerCase(Locale.ROOT);
            boolean known = field.equals("name") && m.group(4) != null
                    || field.equals("trashed") && m.group(4) == null && !op.equals("contains");
            if (!known) {
                throw new IllegalArgumentException("q: " + q);
            }
            terms.add(new String[] {field, op, value});
        }
        return terms;
    }

    private static boolean matches(StoredFile file, List<String[]> terms) {
        for (String[] term : terms) {
            String actual = term[0].equals("name") ? file.name : "false";
            // Here contains matches any substring of the name. Drive matches a name term only by
            // prefix, so a query that finds a file here may find nothing on Drive.
            boolean ok = term[1].equals("=") ? actual.equals(term[2]) : actual.contains(term[2]);
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- uploads

    private void handleUpload(HttpExchange exchange, String method, String fileId,
            Map<String, String> query, byte[] body) throws IOException {
        String uploadType = query.get("uploadType");
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");

        boolean create = fileId == null && method.equals("POST");
        boolean update = fileId != null && method.equals("PATCH");
        if (!create && !update) {
            sendError(exchange, 405, "methodNotAllowed", "Method not allowed: " + method);
            return;
        }
        if ("multipart".equals(uploadType)) {
            List<byte[]> parts = parseMultipart(contentType, body);
            finishUpload(exchange, fileId, parseJson(parts.get(0)), parts.get(1));
        } else {
            // uploadType=media and resumable get 400 here, though Drive accepts both.
            sendError(exchange, 400, "invalidParameter", "Invalid uploadType: " + uploadType);
        }
    }

    private void finishUpload(HttpExchange exchange, String fileId, JsonObject metadata,
            byte[] media) throws IOException {
        synchronized (this) {
            StoredFile file;
            if (fileId == null) {
                file = newFile(metadata);
            } else {
                file = files.get(fileId);
                if (file == null) {
                    sendNotFound(exchange, fileId);
                    return;
                }
                applyMetadata(file, metadata);
                file.modifiedTime = nextTime();
            }
            file.content = media;
            sendJson(exchange, 200, toJson(file));
        }
    }

    /** Parses a multipart/related body into the contents of its parts (metadata, then media). */
    private static List<byte[]> parseMultipart(String contentType, byte[] body) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE)
                .matcher(contentType == null ? "" : contentType);
        if (!m.find()) {
            throw new IllegalArgumentException("No multipart boundary in Content-Type: " + contentType);
        }
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        List<byte[]> parts = new ArrayList<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipLineEnd(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end > start && body[end - 1] == '\n') {
                end--;
            }
            if (end > start && body[end - 1] == '\r') {
                end--;
            }
            byte[] blankLine = {'\r', '\n', '\r', '\n'};
            int headerEnd = indexOf(body, blankLine, start);
            if (headerEnd < 0 || headerEnd > end) {
                throw new IllegalArgumentException("Multipart part has no blank line after its headers");
            }
            // Part headers are dropped, so the media part's Content-Type never becomes the file's
            // mimeType as it does on Drive. A file whose metadata has no mimeType keeps none.
            parts.add(slice(body, headerEnd + 4, end));
            pos = next;
        }
        return parts;
    }

    private static int skipLineEnd(byte[] body, int pos) {
        if (pos < body.length && body[pos] == '\r') {
            pos++;
        }
        if (pos < body.length && body[pos] == '\n') {
            pos++;
        }
        return pos;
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

    private static byte[] slice(byte[] data, int from, int to) {
        byte[] result = new byte[Math.max(0, to - from)];
        System.arraycopy(data, from, result, 0, result.length);
        return result;
    }

    // ---------------------------------------------------------------- file records

    /** Must be called holding the lock. */
    private StoredFile newFile(JsonObject metadata) {
        StoredFile file = new StoredFile();
        file.id = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
        file.name = "Untitled";
        applyMetadata(file, metadata);
        file.modifiedTime = nextTime();
        files.put(file.id, file);
        return file;
    }

    private static void applyMetadata(StoredFile file, JsonObject metadata) {
        if (metadata.has("name") && !metadata.get("name").isJsonNull()) {
            file.name = metadata.get("name").getAsString();
        }
        if (metadata.has("mimeType") && !metadata.get("mimeType").isJsonNull()) {
            file.mimeType = metadata.get("mimeType").getAsString();
        }
    }

    /** Strictly increasing milliseconds, so modifiedTime orders the uploads. */
    private long nextTime() {
        long now = System.currentTimeMillis();
        return lastTime.updateAndGet(last -> Math.max(now, last + 1));
    }

    /**
     * The fields parameter is ignored. Every reply carries modifiedTime, which Drive returns only
     * when fields asks for it, and never size, parents or the other fields Drive can give.
     */
    private static JsonObject toJson(StoredFile file) {
        JsonObject json = new JsonObject();
        json.addProperty("kind", "drive#file");
        json.addProperty("id", file.id);
        json.addProperty("name", file.name);
        json.addProperty("mimeType", file.mimeType);
        json.addProperty("modifiedTime", formatTime(file.modifiedTime));
        return json;
    }

    private static String formatTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    // ---------------------------------------------------------------- HTTP helpers

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq >= 0 ? pair.substring(0, eq) : pair, "UTF-8");
            String value = eq >= 0 ? URLDecoder.decode(pair.substring(eq + 1), "UTF-8") : "";
            query.put(key, value);
        }
        return query;
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static JsonObject parseJson(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        JsonElement element = new JsonParser().parse(text);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject json)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        send(exchange, status, GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendNotFound(HttpExchange exchange, String fileId) throws IOException {
        sendError(exchange, 404, "notFound", "File not found: " + fileId + ".");
    }

    /** Replies in the Drive error format that GoogleJsonResponseException parses. */
    private static void sendError(HttpExchange exchange, int code, String reason, String message)
            throws IOException {
        JsonObject item = new JsonObject();
        item.addProperty("domain", "global");
        item.addProperty("reason", reason);
        item.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(item);
        JsonObject error = new JsonObject();
        error.add("errors", errors);
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject json = new JsonObject();
        json.add("error", error);
        sendJson(exchange, code, json);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
        exchange.close();
    }
}

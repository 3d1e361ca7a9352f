/*
 * Stand-in for the app's cloud server (the real one cannot be had here), a small
 * com.sun.net.httpserver server on the loopback address. The app reaches it through the default
 * preference "cloud_base_url" (CloudApi.newRequestQueue): each request arrives with the app's own
 * hidden address URL-encoded as the path, which this server never reads or decodes. A request is
 * recognised by its content (form or JSON fields) alone:
 *   user + pass                      -> token          {"success":true,"token":...}
 *   shas / packages (+ version)      -> signature check, answered from data/malware.json
 *   token + version (no shas)        -> life rules, from data/rules/ (index.json: version, removed-rules)
 *   package_name + detected          -> detection statistics, recorded in detections
 *   service = breachedaccount        -> breach lookup, from data/breaches.json
 *   CustomerId / Email + FirstName   -> licence activation / customer registration: always refused
 *   GET (no content)                 -> update feed from data/update.json, and a refused licence lookup
 * Rules and removals are sent only to a client whose version differs from the served one.
 * Requests that need a token get {"success":false,"message":"Invalid token"} with any other token.
 * Start: new CloudStandIn(dataDir).start() (free port), or: java cloudstandin.CloudStandIn [dataDir] [port].
 */
package cloudstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public class CloudStandIn {

    public static final String TOKEN = "stand-in-token";

    public final File dataDir;
    /** Every detection report received, in order. */
    public final List<JsonObject> detections = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public CloudStandIn(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Binds a free (port 0) or given port on the loopback address and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public int start() throws IOException {
        return start(0);
    }

    /** The value for the "cloud_base_url" preference. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        JsonObject in = parse(body);
        int status = 200;
        String out;
        try {
            if (in.has("user") && in.has("pass")) out = "{\"success\":true,\"token\":\"" + TOKEN + "\"}";
            else if (in.has("shas") || in.has("packages")) out = signatures(in).toString();
            else if (in.has("package_name") && in.has("detected")) out = tokenOk(in) ? record(in) : invalidToken();
            else if ("breachedaccount".equals(text(in, "service"))) out = tokenOk(in) ? breaches(text(in, "parameter")) : invalidToken();
            else if (in.has("token") && in.has("version")) out = tokenOk(in) ? rules(text(in, "version")).toString() : invalidToken();
            else if (in.has("CustomerId") || in.has("LicenceId")) out = "REFUSED";
            else if (in.has("Email") && in.has("FirstName")) { status = 403; out = "{\"success\":false,\"message\":\"refused\"}"; }
            else if (body.isEmpty() || body.equals("{}")) out = feed().toString();
            else { status = 400; out = "{\"success\":false,\"message\":\"unknown request\"}"; }
        } catch (Exception e) {
            status = 500;
            out = "{\"success\":false,\"message\":\"" + e + "\"}";
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", out.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** JSON object bodies as they are; form bodies (a=b&c=d) as an object of strings. */
    static JsonObject parse(String body) {
        if (body.startsWith("{")) return JsonParser.parseString(body).getAsJsonObject();
        JsonObject o = new JsonObject();
        if (body.isEmpty()) return o;
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            o.addProperty(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return o;
    }

    static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private boolean tokenOk(JsonObject in) {
        return TOKEN.equals(text(in, "token"));
    }

    private static String invalidToken() {
        return "{\"success\":false,\"message\":\"Invalid token\"}";
    }

    private JsonObject read(String name, String fallback) throws IOException {
        File f = new File(dataDir, name);
        return JsonParser.parseString(f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : fallback).getAsJsonObject();
    }

    /** The sent hashes and package names (Base64 of "a,b,c" when base64 is true) looked up in the malware table. */
    private JsonObject signatures(JsonObject in) throws IOException {
        JsonObject table = read("malware.json", "{\"version\":\"dd-0\",\"shas\":{},\"packages\":{}}");
        JsonObject result = new JsonObject();
        for (String kind : new String[]{"shas", "packages"}) {
            String list = text(in, kind);
            if (in.has("base64") && in.get("base64").getAsBoolean())
                list = new String(Base64.getMimeDecoder().decode(list), StandardCharsets.UTF_8);
            JsonObject known = table.has(kind) ? table.getAsJsonObject(kind) : new JsonObject();
            JsonObject found = new JsonObject();
            for (String item : list.split(",")) {
                String key = item.trim();
                if (!key.isEmpty() && known.has(key)) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("malware", known.get(key).getAsString());
                    found.add(key, entry);
                }
            }
            result.add(kind, found);
        }
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.addProperty("version", text(table, "version"));
        out.add("result", result);
        // Removals are news only to a client on another version.
        boolean behind = !text(table, "version").equals(text(in, "version"));
        out.add("removed-packages", behind && table.has("removed-packages") ? table.get("removed-packages") : new JsonArray());
        out.add("removed-shas", behind && table.has("removed-shas") ? table.get("removed-shas") : new JsonArray());
        return out;
    }

    /** Every rule file in data/rules/ (except index.json), each keyed by its "name". */
    private JsonObject rules(String clientVersion) throws IOException {
        JsonObject index = read("rules/index.json", "{\"version\":\"v0\",\"removed-rules\":[]}");
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.addProperty("version", text(index, "version"));
        JsonObject rules = new JsonObject();
        File[] files = new File(dataDir, "rules").listFiles((d, n) -> n.endsWith(".json") && !n.equals("index.json"));
        boolean behind = !text(index, "version").equals(clientVersion);
        if (files != null && behind) {
            for (File f : files) {
                String json = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                JsonObject rule = new JsonObject();
                rule.addProperty("rule_json", json);
                rules.add(text(JsonParser.parseString(json).getAsJsonObject(), "name"), rule);
            }
        }
        out.add("rules", rules);
        out.add("removed-rules", behind && index.has("removed-rules") ? index.get("removed-rules") : new JsonArray());
        return out;
    }

    private String record(JsonObject in) {
        detections.add(in);
        return "{\"success\":true}";
    }

    /** The breaches listed for the address in data/breaches.json, as a JSON string in "response". */
    private String breaches(String mail) throws IOException {
        JsonObject all = read("breaches.json", "{}");
        JsonElement list = all.get(mail.toLowerCase());
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.addProperty("response", list == null ? "" : list.toString());
        return out.toString();
    }

    /** The update description, with a licence of no known type (a refused lookup). */
    private JsonObject feed() throws IOException {
        JsonObject out = read("update.json", "{\"latestVersionCode\":0,\"url\":\"\"}");
        JsonObject licence = new JsonObject();
        licence.addProperty("type", 0);
        out.add("licence", licence);
        return out;
    }

    public static void main(String[] args) throws Exception {
        CloudStandIn s = new CloudStandIn(new File(args.length > 0 ? args[0] : "stubs/cloudstandin/data"));
        int port = s.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("cloud stand-in on http://127.0.0.1:" + port);
    }
}

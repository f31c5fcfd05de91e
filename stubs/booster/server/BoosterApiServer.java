// Stand-in for the booster API server (not served): a small HTTP server on localhost that answers
// the commands the client posts (X-CMD header, JSON body) from its data file and the request:
// GetSetupConfig, LoginVerify, GetGameInfo, StartGameAccelerate, Ping, StopGameAccelerate, Report.
// It also serves the engine zip of each ABI (built from the data file's engine_files) and the
// probe url (204). Start: BoosterApiServer.start(port, dataFile), or main(port [dataFile]).
package booster.server;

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
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class BoosterApiServer {
    public static final String DEFAULT_DATA = "stubs/booster/server/booster-api-data.json";

    private final HttpServer http;
    private final JsonObject data;
    private final byte[] engineZip;
    /** session id to uid. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** session id to the node id it accelerates through. */
    public final Map<String, String> accelerating = new ConcurrentHashMap<>();
    /** Every posted request body, with its command under "cmd" and its headers under "headers". */
    public final List<JsonObject> requests = new CopyOnWriteArrayList<>();

    private BoosterApiServer(int port, JsonObject data) throws IOException {
        this.data = data;
        this.engineZip = zip(data.getAsJsonObject("engine_files"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
    }

    /** Starts the server; a null data file takes the stand-in's own. */
    public static BoosterApiServer start(int port, String dataFile) throws IOException {
        try (InputStream in = new java.io.FileInputStream(dataFile == null ? DEFAULT_DATA : dataFile)) {
            return new BoosterApiServer(port, JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
    }

    public static void main(String[] args) throws IOException {
        BoosterApiServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        System.out.println("booster API stand-in on " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/engine/")) {
            send(ex, 200, engineZip, "application/zip");
            return;
        }
        if (path.equals("/generate_204")) {
            ex.sendResponseHeaders(204, -1);
            ex.close();
            return;
        }
        String cmd = ex.getRequestHeaders().getFirst("X-CMD");
        JsonObject req = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        req.addProperty("cmd", cmd);
        JsonObject headers = new JsonObject();
        ex.getRequestHeaders().forEach((name, values) -> headers.addProperty(name.toLowerCase(), values.get(0)));
        req.add("headers", headers);
        requests.add(req);
        JsonObject res = cmd == null ? status(2, "no X-CMD") : answer(cmd, req, ex);
        send(ex, 200, res.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private JsonObject answer(String cmd, JsonObject req, HttpExchange ex) {
        String session = str(req, "session_id");
        switch (cmd) {
            case "GetSetupConfig": {
                JsonObject config = new JsonObject();
                JsonObject global = data.getAsJsonObject("global_config").deepCopy();
                JsonObject obs = global.getAsJsonObject("observatory");
                obs.addProperty("probe_url", base(ex) + obs.remove("probe_path").getAsString());
                config.add("global_config", global);
                JsonObject lib = new JsonObject();
                for (String abi : new String[] {"v7", "v8"}) {
                    JsonObject item = new JsonObject();
                    item.addProperty("url", base(ex) + "/engine/" + abi + ".zip");
                    item.addProperty("md5", md5(engineZip));
                    lib.add(abi, item);
                }
                config.add("lib_info", lib);
                config.add("xray_config", data.get("xray_config"));
                JsonObject res = status(0, "ok");
                res.add("config", config);
                return res;
            }
            case "LoginVerify": {
                for (JsonElement u : data.getAsJsonArray("users")) {
                    if (u.getAsJsonObject().get("token").getAsString().equals(str(req, "token"))) {
                        String id = UUID.randomUUID().toString();
                        sessions.put(id, u.getAsJsonObject().get("uid").getAsString());
                        JsonObject res = status(0, "ok");
                        res.addProperty("session_id", id);
                        return res;
                    }
                }
                return status(1, "invalid token");
            }
            case "Report":
                return status(0, "ok");
            default:
                break;
        }
        if (!sessions.containsKey(session)) {
            return status(401, "session expired");
        }
        switch (cmd) {
            case "GetGameInfo": {
                JsonObject res = status(0, "ok");
                res.add("game_info", data.get("games"));
                return res;
            }
            case "StartGameAccelerate": {
                JsonObject node = node(str(req, "node_id"));
                boolean known = node != null && game(str(req, "package_name")) != null;
                JsonObject res = status(0, known ? "ok" : "unknown game or node");
                res.addProperty("result", known);
                res.addProperty("session_id", session);
                if (known) {
                    accelerating.put(session, str(req, "node_id"));
                    JsonObject client = new JsonObject();
                    client.addProperty("ip", node.get("ip").getAsString());
                    client.addProperty("port", port(node));
                    res.add("client_config", client);
                }
                return res;
            }
            case "Ping": {
                JsonArray items = new JsonArray();
                for (JsonElement id : req.getAsJsonArray("nodes")) {
                    JsonObject node = node(id.getAsString());
                    if (node == null) {
                        continue;
                    }
                    JsonObject measured = new JsonObject();
                    measured.addProperty("delay_ms", connectMillis(node.get("ip").getAsString(), port(node)));
                    measured.addProperty("exit_node_id", node.get("id").getAsString());
                    measured.addProperty("ip", node.get("ip").getAsString());
                    measured.addProperty("name", node.get("name").getAsString());
                    JsonArray nodes = new JsonArray();
                    nodes.add(measured);
                    JsonObject item = new JsonObject();
                    item.add("node", nodes);
                    item.addProperty("region_code", node.get("region_code").getAsString());
                    items.add(item);
                }
                JsonObject res = status(0, "ok");
                res.add("region_item", items);
                return res;
            }
            case "StopGameAccelerate": {
                JsonObject res = status(0, "ok");
                res.addProperty("result", accelerating.remove(session) != null);
                res.addProperty("session_id", session);
                return res;
            }
            default:
                return status(2, "unknown command " + cmd);
        }
    }

    private JsonObject node(String id) {
        for (JsonElement n : data.getAsJsonArray("nodes")) {
            if (n.getAsJsonObject().get("id").getAsString().equals(id)) {
                return n.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject game(String pkg) {
        for (JsonElement g : data.getAsJsonArray("games")) {
            if (g.getAsJsonObject().get("package").getAsString().equals(pkg)) {
                return g.getAsJsonObject();
            }
        }
        return null;
    }

    /** A node's port; 0 in the data file stands for this server's own. */
    private int port(JsonObject node) {
        int port = node.get("port").getAsInt();
        return port == 0 ? http.getAddress().getPort() : port;
    }

    /** Milliseconds a TCP connect to the node takes, -1 when it fails. */
    private int connectMillis(String ip, int port) {
        long start = System.nanoTime();
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(ip, port), 2000);
        } catch (IOException e) {
            return -1;
        }
        return (int) Math.max(1, (System.nanoTime() - start) / 1_000_000);
    }

    private static String base(HttpExchange ex) {
        return "http://127.0.0.1:" + ex.getLocalAddress().getPort();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject status(int code, String msg) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("msg", msg);
        JsonObject res = new JsonObject();
        res.add("status", status);
        return res;
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] zip(JsonObject files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, JsonElement> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for the feedback server of mtp_feedback (the real one can't be had here); see the class
// comment below.
package feedbackserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the feedback server (the real one can't be had here): a local HTTP server that
 * takes feedback uploads, answers the need-upload check from the log requests it holds, tells
 * which byte ranges of a log it still lacks, and assembles the uploaded slices into DIR/fbId.log.
 * Start: FeedbackServer PORT DIR [fbId ...] (each fbId asks for logs); point the client at it
 * with -Dfeedback.server=http://127.0.0.1:PORT.
 */
public final class FeedbackServer {
    private final Gson gson = new Gson();
    private final HttpServer server;
    private final File dir;
    private int nextFbId = 1000;
    public long maxFileSize = 10L << 20;
    /** Log requests by fbId: fbId, logBeginTime, logEndTime, requireSupplementary, clientCmd. */
    public final Map<String, Map<String, Object>> wanted = new LinkedHashMap<>();
    public final Map<String, Map<String, String>> feedbacks = new HashMap<>();
    public final Map<String, Map<String, String>> deviceDetails = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();

    private static final class Upload {
        String md5;
        byte[] data;
        BitSet received = new BitSet();
    }

    public FeedbackServer(int port, File dir) throws IOException {
        this.dir = dir;
        dir.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        FeedbackServer server = new FeedbackServer(Integer.parseInt(args[0]), new File(args[1]));
        for (int i = 2; i < args.length; i++) {
            server.want(args[i], 0, 0, false, null);
        }
        System.out.println("feedback server on " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void want(String fbId, long begin, long end, boolean supplementary, String clientCmd) {
        Map<String, Object> want = new LinkedHashMap<>();
        want.put("fbId", fbId);
        want.put("logBeginTime", begin);
        want.put("logEndTime", end);
        want.put("requireSupplementary", supplementary);
        want.put("clientCmd", clientCmd);
        wanted.put(fbId, want);
    }

    /** The assembled log of fbId, once every byte of it has come. */
    public synchronized File file(String fbId) {
        File file = new File(dir, fbId + ".log");
        return file.exists() ? file : null;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        Object reply;
        if (path.endsWith("/uploadBinary")) {
            reply = uploadBinary(params, body);
        } else {
            params.putAll(form(new String(body, StandardCharsets.UTF_8)));
            reply = answer(path, params);
        }
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private Object answer(String path, Map<String, String> params) {
        Map<String, Object> reply = new LinkedHashMap<>();
        if (path.endsWith("/addFeedBack")) {
            String fbId = String.valueOf(nextFbId++);
            feedbacks.put(fbId, params);
            System.out.println("feedback server: feedback " + fbId + " " + params);
            reply.put("ret", 0);
            reply.put("fbId", fbId);
        } else if (path.endsWith("/isNeedUploadLog")) {
            reply.put("requireLog", !wanted.isEmpty());
            reply.put("maxFileSize", maxFileSize);
            reply.put("feedback", new ArrayList<>(wanted.values()));
        } else if (path.endsWith("/addDeviceDetails")) {
            deviceDetails.put(params.get("fbId"), params);
            reply.put("ret", 0);
        } else if (path.endsWith("/getRemoteFileRange")) {
            Upload upload = uploads.get(params.get("fbId"));
            reply.put("status", upload == null ? 0 : 1);
            if (upload != null) {
                Map<String, String> meta = new LinkedHashMap<>();
                meta.put("md5", upload.md5);
                meta.put("name", params.get("fbId") + ".log");
                meta.put("size", String.valueOf(upload.data.length));
                reply.put("metadata", meta);
                reply.put("range", missing(upload));
            }
        } else {
            return null;
        }
        return reply;
    }

    private static List<String> missing(Upload upload) {
        List<String> ranges = new ArrayList<>();
        for (int from = upload.received.nextClearBit(0); from < upload.data.length; ) {
            int to = Math.min(upload.received.nextSetBit(from) < 0 ? upload.data.length : upload.received.nextSetBit(from), upload.data.length);
            ranges.add(from + "-" + (to - 1));
            from = upload.received.nextClearBit(to);
        }
        return ranges;
    }

    private Object uploadBinary(Map<String, String> params, byte[] body) throws IOException {
        String fbId = params.get("fbId");
        int size = Integer.parseInt(params.get("fileSize"));
        int begin = Integer.parseInt(params.get("beginPos"));
        Upload upload = uploads.get(fbId);
        // A new md5 means a new file: what came before is dropped.
        if (upload == null || !upload.md5.equals(params.get("md5"))) {
            upload = new Upload();
            upload.md5 = params.get("md5");
            upload.data = new byte[size];
            uploads.put(fbId, upload);
        }
        // The slice may run past the end of the file; only the file's bytes are kept.
        int length = Math.max(0, Math.min(body.length, size - begin));
        System.arraycopy(body, 0, upload.data, begin, length);
        upload.received.set(begin, begin + length);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("ret", 0);
        boolean complete = upload.received.nextClearBit(0) >= size && md5(upload.data).equals(upload.md5);
        if (complete) {
            Files.write(new File(dir, fbId + ".log").toPath(), upload.data);
            System.out.println("feedback server: assembled " + fbId + ".log, " + size + " bytes");
            wanted.remove(fbId);
        }
        reply.put("complete", complete);
        return reply;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}

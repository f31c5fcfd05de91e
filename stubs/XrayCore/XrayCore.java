// Stand-in for the Xray core library (the engine is not served): start() reads the config.json it
// is given and serves its first inbound as a plain SOCKS5 proxy on 127.0.0.1 that connects
// straight to the asked host (no outbound node, no routing, no encryption); stop() closes it.
package XrayCore;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class XrayCore {
    private static ServerSocket server;

    private XrayCore() {
    }

    /** Returns "" when the proxy runs, else the error text. */
    public static synchronized String start(String assetPath, String configPath, long memoryLimit) {
        try {
            JsonObject config = JsonParser.parseString(Files.readString(new File(configPath).toPath())).getAsJsonObject();
            JsonObject inbound = config.getAsJsonArray("inbounds").get(0).getAsJsonObject();
            if (config.getAsJsonArray("outbounds").size() == 0) {
                return "config has no outbound";
            }
            stop();
            server = new ServerSocket();
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), inbound.get("port").getAsInt()));
            ServerSocket listening = server;
            daemon(() -> {
                while (!listening.isClosed()) {
                    try {
                        Socket client = listening.accept();
                        daemon(() -> serve(client));
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            return "";
        } catch (Exception e) {
            return "xray start failed: " + e;
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
            }
            server = null;
        }
    }

    private static void serve(Socket client) {
        try (Socket c = client) {
            DataInputStream in = new DataInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            in.readUnsignedByte();
            in.skipBytes(in.readUnsignedByte());
            // Whatever methods the client offers, this reply picks no authentication, so any user
            // or password settings in the inbound go unchecked; Xray's SOCKS inbound can require
            // password authentication.
            out.write(new byte[] {5, 0});
            // The version, command and reserved bytes are read without checks, so every request is
            // handled as CONNECT; Xray's SOCKS inbound also serves UDP ASSOCIATE when its udp
            // setting is on.
            in.readUnsignedByte();
            in.readUnsignedByte();
            in.readUnsignedByte();
            int type = in.readUnsignedByte();
            String host;
            if (type == 3) {
                byte[] name = new byte[in.readUnsignedByte()];
                in.readFully(name);
                host = new String(name, StandardCharsets.US_ASCII);
            } else {
                byte[] addr = new byte[type == 4 ? 16 : 4];
                in.readFully(addr);
                host = InetAddress.getByAddress(addr).getHostAddress();
            }
            int port = in.readUnsignedShort();
            try (Socket target = new Socket(host, port)) {
                out.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
                Thread up = daemon(() -> pipe(in, target));
                pipe(target.getInputStream(), c);
                up.join();
            }
        } catch (Exception ignored) {
            // the client or the target went away
        }
    }

    private static Thread daemon(Runnable work) {
        Thread thread = new Thread(work, "xray-standin");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static void pipe(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }
}

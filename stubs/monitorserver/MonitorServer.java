// Stand-in for the monitor server (not served): a localhost HTTP server that decodes and keeps the metric reports.
package monitorserver;

import app.metrics2.MetricReport;
import app.request.RequestBuilder;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the monitor server, which can't be had: a small HTTP server on localhost that takes
 * the metric reports the app POSTs (the request envelope of app.request.RequestBuilder with a
 * MetricReport body), decodes them with the project's own wire format and keeps them. Point the
 * app's monitorUrl at url(). Run alone: java monitorserver.MonitorServer [port]; it prints each
 * report it gets.
 */
public final class MonitorServer {
    public final List<MetricReport> reports = new ArrayList<>();
    private final HttpServer server;

    public MonitorServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            int status = 200;
            try (InputStream in = exchange.getRequestBody()) {
                MetricReport report = new MetricReport();
                RequestBuilder request = RequestBuilder.parse(in.readAllBytes(), report);
                if (!"metric".equals(request.header.service) || !"reportDetailV2".equals(request.header.method)) {
                    status = 404;
                } else {
                    synchronized (reports) {
                        reports.add(report);
                    }
                    System.out.println("monitor server got a report:\n" + report);
                }
            } catch (RuntimeException e) {
                status = 400;
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/monitor";
    }

    public List<MetricReport> received() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        MonitorServer server = new MonitorServer(args.length > 0 ? Integer.parseInt(args[0]) : 8790);
        System.out.println("monitor server at " + server.url());
    }
}

/*
 * Sends one binary POST and collects the reply body. It returns null for a status other than 200
 * and for any Exception, so callers only need to check for null.
 */
package app.network;

import app.metrics.ReportSession;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** How the monitor reaches its server, and the one POST it makes. */
public final class NetworkSettings {
    public boolean enabled;

    /** POSTs the bytes to the URL; the answer's body, or null when the send failed. */
    public static byte[] send(String url, byte[] body, NetworkSettings settings) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The same ReportSession.TIMEOUT_MILLIS bounds both connecting and each read, cast to
            // int as the setters require.
            connection.setConnectTimeout((int) ReportSession.TIMEOUT_MILLIS);
            connection.setReadTimeout((int) ReportSession.TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // Any status other than 200 counts as a failure, including other 2xx codes.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] chunk = new byte[4096];
                // Stops at the end of the stream. With a 4096-byte buffer, read does not return 0,
                // so every chunk that is read gets appended.
                for (int n; (n = in.read(chunk)) > 0; ) {
                    answer.write(chunk, 0, n);
                }
            }
            return answer.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            // Disconnects on every path, including the early null returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

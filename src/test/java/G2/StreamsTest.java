package G2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class StreamsTest {
    @Test
    public void copiesManySegmentsThroughTimedSocketStreams() throws Exception {
        byte[] data = new byte[100_000];
        new Random(1).nextBytes(data);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket client = new Socket(server.getInetAddress(), server.getLocalPort());
                Socket accepted = server.accept()) {
            Thread writer = new Thread(() -> {
                try {
                    t_2 timeout = new t_2(client);
                    timeout.timeout(5, TimeUnit.SECONDS);
                    c_2 sink = new c_2(timeout, new c_2(client.getOutputStream(), timeout));
                    f_2 buffer = new f_2();
                    fill(buffer, data);
                    sink.j(buffer.c, buffer);
                    sink.close();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            writer.start();
            t_2 timeout = new t_2(accepted);
            timeout.timeout(5, TimeUnit.SECONDS);
            d_2 source = new d_2(timeout, 0, new d_2(accepted.getInputStream(), 1, timeout));
            f_2 received = new f_2();
            while (source.g(8192, received) != -1) {
            }
            writer.join();
            String latin1 = received.readString(received.c, StandardCharsets.ISO_8859_1);
            assertArrayEquals(data, latin1.getBytes(StandardCharsets.ISO_8859_1));
            assertEquals(0, received.c);
        }
    }

    @Test
    public void watchdogTimesOutABlockedRead() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket client = new Socket(server.getInetAddress(), server.getLocalPort());
                Socket accepted = server.accept()) {
            t_2 timeout = new t_2(accepted);
            timeout.timeout(200, TimeUnit.MILLISECONDS);
            d_2 source = new d_2(timeout, 0, new d_2(accepted.getInputStream(), 1, timeout));
            long start = System.nanoTime();
            try {
                source.g(8192, new f_2());
                fail("read returned though nothing was sent");
            } catch (Exception e) {
                assertTrue(e instanceof SocketTimeoutException);
                assertTrue(accepted.isClosed());
            }
            assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(5));
        }
    }

    @Test
    public void watchdogFiresTheEarliestTimeoutFirst() throws Exception {
        CountDownLatch fired = new CountDownLatch(1);
        e_2 slow = new e_2();
        slow.timeout(10, TimeUnit.SECONDS);
        e_2 fast = new e_2() {
            @Override
            public void j() {
                fired.countDown();
            }
        };
        fast.timeout(100, TimeUnit.MILLISECONDS);
        slow.h();
        fast.h();
        assertTrue(fired.await(5, TimeUnit.SECONDS));
        assertTrue(fast.i());
        assertFalse(slow.i());
    }

    /** Puts bytes into a buffer through d_2's own InputStream reading. */
    static void fill(f_2 buffer, byte[] bytes) {
        d_2 source = new d_2(new java.io.ByteArrayInputStream(bytes), 1, new w_2());
        while (source.g(8192, buffer) != -1) {
        }
    }
}

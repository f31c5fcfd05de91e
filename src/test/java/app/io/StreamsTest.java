/*
 * Exercises the timed stream wrappers over a loopback socket: a full 100 KB copy through stacked
 * StreamSink and StreamSource layers, a read that the watchdog must abort, and the order in which
 * TimeoutQueue entries fire. Data moves through DataBuffer, whose c field holds the number of
 * bytes waiting to be read. fill() loads a buffer from memory with the same StreamSource read loop
 * the socket test uses.
 */
package app.io;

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
import timeout.TimeoutQueue;

public class StreamsTest {
    @Test
    public void copiesManySegmentsThroughTimedSocketStreams() throws Exception {
        byte[] data = new byte[100_000];
        new Random(1).nextBytes(data);
        // Backlog 1 is enough: the single client connects before accept() is called, so accept
        // returns at once.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket client = new Socket(server.getInetAddress(), server.getLocalPort());
                Socket accepted = server.accept()) {
            // Writing runs on its own thread so that both ends can make progress while 100 KB
            // passes through the socket buffers.
            Thread writer = new Thread(() -> {
                try {
                    SocketAsyncTimeout timeout = new SocketAsyncTimeout(client);
                    timeout.timeout(5, TimeUnit.SECONDS);
                    StreamSink sink =
                            new StreamSink(timeout, new StreamSink(client.getOutputStream(), timeout));
                    DataBuffer buffer = new DataBuffer();
                    fill(buffer, data);
                    // Writes every buffered byte, since c is the buffer's full count.
                    sink.write(buffer.c, buffer);
                    // Closing ends the stream, which lets the reader's loop see -1.
                    sink.close();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            writer.start();
            SocketAsyncTimeout timeout = new SocketAsyncTimeout(accepted);
            timeout.timeout(5, TimeUnit.SECONDS);
            StreamSource source =
                    new StreamSource(timeout, 0, new StreamSource(accepted.getInputStream(), 1, timeout));
            DataBuffer received = new DataBuffer();
            // Reads at most 8192 bytes a round until end of stream.
            while (source.read(8192, received) != -1) {
            }
            writer.join();
            // ISO-8859-1 maps each byte to one char and back, so the comparison is on the raw
            // bytes.
            String latin1 = received.readString(received.c, StandardCharsets.ISO_8859_1);
            assertArrayEquals(data, latin1.getBytes(StandardCharsets.ISO_8859_1));
            // Reading the string consumed the buffer, leaving its count at 0.
            assertEquals(0, received.c);
        }
    }

    @Test
    public void watchdogTimesOutABlockedRead() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket client = new Socket(server.getInetAddress(), server.getLocalPort());
                Socket accepted = server.accept()) {
            SocketAsyncTimeout timeout = new SocketAsyncTimeout(accepted);
            // Nothing is ever written by the client, so the read below can only end through this
            // 200 ms deadline.
            timeout.timeout(200, TimeUnit.MILLISECONDS);
            StreamSource source =
                    new StreamSource(timeout, 0, new StreamSource(accepted.getInputStream(), 1, timeout));
            long start = System.nanoTime();
            try {
                source.read(8192, new DataBuffer());
                fail("read returned though nothing was sent");
            } catch (Exception e) {
                assertTrue(e instanceof SocketTimeoutException);
                // The timed-out read surfaces as SocketTimeoutException with the socket already
                // closed.
                assertTrue(accepted.isClosed());
            }
            // The read must give up well before 5 seconds.
            assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(5));
        }
    }

    @Test
    public void watchdogFiresTheEarliestTimeoutFirst() throws Exception {
        CountDownLatch fired = new CountDownLatch(1);
        TimeoutQueue slow = new TimeoutQueue();
        slow.timeout(10, TimeUnit.SECONDS);
        // j() is overridden to signal when this timeout fires.
        TimeoutQueue fast = new TimeoutQueue() {
            @Override
            public void j() {
                fired.countDown();
            }
        };
        fast.timeout(100, TimeUnit.MILLISECONDS);
        // slow is entered first, yet fast, with the earlier deadline, must fire first.
        slow.h();
        fast.h();
        assertTrue(fired.await(5, TimeUnit.SECONDS));
        // i() reports true only for the entry that timed out.
        assertTrue(fast.i());
        assertFalse(slow.i());
    }

    /** Puts bytes into a buffer through StreamSource's own InputStream reading. */
    static void fill(DataBuffer buffer, byte[] bytes) {
        // Wraps the bytes with a new Timeout and reads them in 8192-byte rounds until end of
        // stream.
        StreamSource source =
                new StreamSource(new java.io.ByteArrayInputStream(bytes), 1, new Timeout());
        while (source.read(8192, buffer) != -1) {
        }
    }
}

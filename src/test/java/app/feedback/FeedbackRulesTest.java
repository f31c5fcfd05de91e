/*
 * Checks rules the feedback upload code relies on: parsing the feedback command, the 120-second
 * throttle on the upload check, and which 131072-byte slices an upload sends. It also covers retry
 * queuing of failed uploads, header order and timeout retry of JSON posts, and how a client id is
 * chosen. setUp wires the plugin's context and a setup listener for the empty key and points the
 * server at a local port; tearDown restores the shared HTTP client and payload that tests replace.
 * Idling the main looper runs posted results and advances the clock, while HTTP callbacks arrive
 * on other threads and are polled.
 */
package app.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.api.HeaderProviderHolder;
import app.api.HttpCallback;
import app.feedback.collect.FeedbackLogger;
import app.feedback.model.ClientCommand;
import app.feedback.util.FeedbackUtils;
import app.feedback.util.KeyedExecutor;
import app.feedback.util.TaggedAdapter;
import app.feedback.util.UploadRecord;
import app.feedback.util.UploadRetryQueue;

import com.dallevex.mtp.feedback.protocol.rsp.LogUploadRangeRsp;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import log.upload.UploadTask;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import soltezo.plugin.ResultPayload;

/** The rules the feedback jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackRulesTest {
    private final MtpFeedbackPlugin plugin = new MtpFeedbackPlugin();
    private final OkHttpClient client = HeaderProviderHolder.client;
    private final AtomicReference<Object[]> answer = new AtomicReference<>();
    /**
     * Keeps the last outcome as {kind, value} or {kind, code, message}, so answer.get()[1] is
     * either the value or the error code.
     */
    private final MethodChannel.Result result = new MethodChannel.Result() {
        public void success(Object value) {
            answer.set(new Object[] {"success", value});
        }

        public void error(String code, String message, Object details) {
            answer.set(new Object[] {"error", code, message});
        }

        public void notImplemented() {
        }
    };

    @Before
    public void setUp() {
        plugin.context = RuntimeEnvironment.getApplication();
        FeedbackUtils.appContext = plugin.context;
        // Only the empty key gets a feedback manager here; a key without one, such as "no-setup"
        // below, fails with the init error.
        KeyedExecutor.forKey("").feedbackManager = new SetupListener(new logging.LogConfig('\0', 0), plugin);
        System.setProperty("feedback.server", "http://127.0.0.1:9");
    }

    @After
    public void tearDown() {
        System.clearProperty("feedback.server");
        // The client and payload are static, so without this one test's replacements would leak
        // into the next.
        HeaderProviderHolder.client = client;
        HeaderProviderHolder.payload = null;
    }

    @Test
    public void parseConfigReadsEachClauseAndRefusesBadOnes() {
        // Clauses split on the bar and the command word ignores case; the bad endtime x does not
        // void the parse, and the third clause's 200 is the value kept.
        ClientCommand command = FeedbackUtils.parseConfig(" feedback -prefix a,b  -suffix .log | FEEDBACK -begintime 100 -endtime x | feedback -endtime 200");
        assertEquals(Arrays.asList("a", "b"), command.prefixes);
        assertEquals(Arrays.asList(".log"), command.suffixes);
        assertEquals(100, command.beginTime);
        assertEquals(200, command.endTime);
        // A value with no dashed option, a different command word or a blank string gives null.
        assertNull(FeedbackUtils.parseConfig("feedback prefix a"));
        assertNull(FeedbackUtils.parseConfig("upload -prefix a"));
        assertNull(FeedbackUtils.parseConfig("  "));
        // an unknown option takes the rest of its clause as its values
        assertNull(FeedbackUtils.parseConfig("feedback -x 1 -prefix a").prefixes);
    }

    @Test
    public void needUploadCheckRunsAtMostOncePer120Seconds() {
        FeedbackLogger logger = FeedbackLogger.instance;
        // The logger is a shared singleton; enabling it and zeroing lastTime makes the first call
        // run.
        logger.enabled = true;
        logger.lastTime = 0;
        plugin.onMethodCall(new MethodCall("checkIfNeedUploadLog", null), result);
        long first = logger.lastTime;
        assertTrue(first > 0);
        // 119 idle seconds fall inside the window, so the second call leaves lastTime alone; one
        // more second reaches 120 and the third call stamps first + 120000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        plugin.onMethodCall(new MethodCall("checkIfNeedUploadLog", null), result);
        assertEquals(first, logger.lastTime);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        plugin.onMethodCall(new MethodCall("checkIfNeedUploadLog", null), result);
        assertEquals(first + 120_000, logger.lastTime);
        assertEquals("true", answer.get()[1]);
    }

    @Test
    public void slicesAreWholeFileUnlessTheServerKnowsThisFile() {
        // 300000 bytes in 131072-byte slices start at 0, 131072 and 262144, the last one holding
        // 37856 bytes; with no server answer every slice goes.
        assertEquals(Arrays.asList(0L, 131072L, 262144L), TaggedAdapter.slicesToSend(300_000, "m1", null));
        LogUploadRangeRsp rsp = new LogUploadRangeRsp();
        LogUploadRangeRsp.MetaData meta = new LogUploadRangeRsp.MetaData();
        meta.setMd5("m1");
        rsp.setMetadata(meta);
        // With a matching md5 only the slices holding a listed range are kept: 131072 to 140000
        // lies in the second slice and 299999 in the third, so slice 0 is dropped. A different md5
        // sends all three.
        rsp.setRange(Arrays.asList("131072-140000", "299999-299999"));
        assertEquals(Arrays.asList(131072L, 262144L), TaggedAdapter.slicesToSend(300_000, "m1", rsp));
        assertEquals(3, TaggedAdapter.slicesToSend(300_000, "m2", rsp).size());
    }

    @Test
    public void failedUploadIsQueuedForRetryUntilFiveRetries() {
        UploadTask task = new UploadTask(0, 0, 0, 0, "", "fbR", null);
        task.request = new PendingResult(result);
        task.retryCount.set(2);
        // The failure is reported on the main looper with its code as a string, the task joins the
        // retry queue, and its record is stored with retry count 2.
        task.notifier.onFeedbackFailed(10004, "slice failed");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10004", answer.get()[1]);
        assertTrue(UploadRetryQueue.getInstance().entries.contains(task));
        // Each acquire is paired with a release after the read.
        UploadRecord saved = TaggedAdapter.acquire().loadUploadTasks().stream().filter(r -> "fbR".equals(r.fbId)).findFirst().get();
        TaggedAdapter.release();
        assertEquals(2, saved.retryCount);

        UploadTask spent = new UploadTask(0, 0, 0, 0, "", "fbS", null);
        spent.request = new PendingResult(result);
        // At 5 retries execute gives up: the result carries -1 and no record for fbS is kept.
        spent.retryCount.set(5);
        spent.execute();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-1", answer.get()[1]);
        assertTrue(TaggedAdapter.acquire().loadUploadTasks().stream().noneMatch(r -> "fbS".equals(r.fbId)));
        TaggedAdapter.release();
    }

    @Test
    public void jsonPostSendsPayloadHeadersThenDefaultsThenItsOwn() throws Exception {
        AtomicReference<Request> sent = new AtomicReference<>();
        // The interceptor records the request and answers 200 with {} without touching the
        // network.
        HeaderProviderHolder.client = new OkHttpClient.Builder().addInterceptor(chain -> {
            sent.set(chain.request());
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200)
                    .message("OK").body(ResponseBody.create(null, "{}")).build();
        }).build();
        // Insertion order is kept so the header order checked below is predictable.
        Map<String, String> payload = new LinkedHashMap<>();
        payload.put("X-Token", "t1");
        // The payload's Content-Type wins over the JSON body's and remains the only one.
        payload.put("Content-Type", "text/plain");
        HeaderProviderHolder.payload = new ResultPayload(payload);
        AtomicReference<Integer> code = new AtomicReference<>();
        HeaderProviderHolder.post("http://127.0.0.1:9/api", "{\"a\":1}", Map.of("X-CMD", "Report"), new HttpCallback() {
            public void onFailure(Exception exception) {
                fail(String.valueOf(exception));
            }

            public void onResponse(Response response) {
                code.set(response.code());
            }
        });
        // Callbacks come from OkHttp's threads; the loop polls up to 500 times at 10 ms, five
        // seconds in all.
        for (int i = 0; i < 500 && code.get() == null; i++) {
            Thread.sleep(10);
        }
        assertEquals(200, (int) code.get());
        // Payload headers come first, then the default X-APP, then the call's own X-CMD.
        assertEquals(Arrays.asList("X-Token", "Content-Type", "X-APP", "X-CMD"), headerOrder(sent.get()));
        assertEquals("text/plain", sent.get().header("Content-Type"));
        assertEquals("soltezo", sent.get().header("X-APP"));
    }

    @Test
    public void jsonPostRetriesOnlyATimeoutAndOnlyOnce() throws Exception {
        // Both failures are InterruptedIOException and differ only in message, so any difference
        // in retrying rests on the message.
        for (String message : new String[] {"timeout", "refused"}) {
            AtomicReference<Integer> attempts = new AtomicReference<>(0);
            HeaderProviderHolder.client = new OkHttpClient.Builder().addInterceptor(chain -> {
                attempts.set(attempts.get() + 1);
                // Only the first attempt throws, so a retry would succeed.
                if (attempts.get() == 1) {
                    throw new java.io.InterruptedIOException(message);
                }
                return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200)
                        .message("OK").body(ResponseBody.create(null, "{}")).build();
            }).build();
            AtomicReference<Object> outcome = new AtomicReference<>();
            HeaderProviderHolder.post("http://127.0.0.1:9/api", "{}", Map.of(), new HttpCallback() {
                public void onFailure(Exception exception) {
                    outcome.set(exception);
                }

                public void onResponse(Response response) {
                    outcome.set(response.code());
                }
            });
            for (int i = 0; i < 500 && outcome.get() == null; i++) {
                Thread.sleep(10);
            }
            // A retried timeout ends in 200 after two attempts; refused fails at once with its
            // message after one attempt.
            assertEquals(message, message.equals("timeout") ? 200 : "refused",
                    outcome.get() instanceof Exception ? ((Exception) outcome.get()).getMessage() : outcome.get());
            assertEquals(message.equals("timeout") ? 2 : 1, (int) attempts.get());
        }
    }

    /**
     * Header names in wire order, repeats included.
     */
    private static List<String> headerOrder(Request request) {
        List<String> order = new ArrayList<>();
        for (int i = 0; i < request.headers().size(); i++) {
            order.add(request.headers().name(i));
        }
        return order;
    }

    @Test
    public void getOrCreateIdGivesTheUidElseAFreshNumberAndNeedsSetup() {
        plugin.uid = "u1";
        // A non-empty uid is returned as it is.
        assertEquals("u1", FeedbackUtils.getOrCreateId(""));
        plugin.uid = "";
        // With an empty uid a fresh all-digit id is made on each call, so two calls differ.
        String id = FeedbackUtils.getOrCreateId("");
        assertTrue(id, id.matches("\\d+"));
        assertNotEquals(id, FeedbackUtils.getOrCreateId(""));
        try {
            FeedbackUtils.getOrCreateId("no-setup");
            fail();
        } catch (RuntimeException expected) {
            assertEquals("should call FeedbackManager init method", expected.getMessage());
        }
    }
}

/*
 * Drives the "mtp_feedback" method channel the way Dart would, against a local FeedbackServer
 * whose URL is published through the "feedback.server" system property. Each test starts from
 * setUp, which resets the shared FeedbackLogger, builds MainActivity to reach its engine's
 * DartExecutor, and calls setup with an app id and a fresh log folder. Every method goes through
 * call(), which pumps the main looper until a reply arrives and unwraps its success envelope. The
 * upload tests then check what the server stored, and the client state, once the work finishes on
 * other threads.
 */
package app.feedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import app.feedback.collect.FeedbackLogger;
import app.feedback.util.KeyedExecutor;
import app.feedback.util.TaggedAdapter;

import com.dallevex.booster.game_booster_mobile.MainActivity;

import feedbackserver.FeedbackServer;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import log.upload.UploadTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each mtp_feedback method, sent as Dart would to the plug-in MainActivity registers. */
@RunWith(RobolectricTestRunner.class)
public class MtpFeedbackPluginTest {
    /**
     * Gives each test its own server storage and log folder, so files from one test never reach
     * another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FeedbackServer server;
    private DartExecutor dart;
    private File logs;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, so the URL is only known once the server is
        // built.
        server = new FeedbackServer(0, tmp.newFolder("server"));
        // Set before the activity is built and setup is called, so any code that reads this
        // property during those steps sees this server.
        System.setProperty("feedback.server", server.url());
        // The logger is a shared singleton, so its state is reset here; lastTime 0 lets a test
        // prove that an upload stamped it.
        FeedbackLogger.instance.enabled = false;
        FeedbackLogger.instance.lastTime = 0;
        // setup() runs the activity through its lifecycle; the engine's DartExecutor is where
        // call() injects messages.
        dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
        logs = tmp.newFolder("logs");
        // Every test relies on this setup call having answered "true" before it sends its own
        // methods.
        assertEquals("true", call("setup", Map.of("appId", "app1", "logFolderPath", logs.getPath())));
    }

    @After
    public void tearDown() {
        // Stopping the server and clearing the property keeps the next test's setUp from reaching
        // this server.
        server.stop();
        System.clearProperty("feedback.server");
    }

    /**
     * Polls for at most 20 seconds, running every due main-looper task each round and sleeping 20
     * ms so background threads can move on; on timeout it returns quietly, so callers assert
     * afterwards.
     */
    static void pump(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The value of a success reply; null for notImplemented. */
    private Object call(String method, Object arguments) throws InterruptedException {
        // The reply is wrapped in a one-element array so that a null reply (notImplemented) can
        // still be told apart from no reply yet.
        AtomicReference<Object[]> reply = new AtomicReference<>();
        dart.sendFromDart("mtp_feedback", new MethodCall(method, arguments), r -> reply.set(new Object[] {r}));
        pump(() -> reply.get() != null);
        assertNotNull(method + " answered", reply.get());
        // A success answer is an array whose first element is "success" and whose second is the
        // value; any other status fails with the whole array in the message.
        Object[] answer = (Object[]) reply.get()[0];
        if (answer != null) {
            assertEquals(method + ": " + java.util.Arrays.toString(answer), "success", answer[0]);
        }
        return answer == null ? null : answer[1];
    }

    @Test
    public void sendFeedbackUploadsTheFieldsUidAndDumpAndAnswersWhenDone() throws Exception {
        assertEquals("true", call("updateUid", Map.of("uid", "u7")));
        // An empty fbType is replaced by a default category before sending, as the next assert
        // shows.
        assertEquals("true", call("sendFeedback", Map.of("fbType", "", "content", "lag in game")));
        // Only one feedback was sent, so the first stored entry is it.
        Map<String, String> sent = server.feedbacks.values().iterator().next();
        assertEquals("其他", sent.get("fbType"));
        assertEquals("lag in game", sent.get("fbDetails"));
        assertEquals("log", sent.get("fileType"));
        assertEquals("u7", sent.get("uid"));
        assertEquals("app1", sent.get("appId"));
        assertEquals("2", sent.get("deviceType"));
        assertEquals(Build.BRAND + " " + Build.MODEL + "/" + Build.VERSION.RELEASE, sent.get("device"));
        // the upload counts for the need-upload throttle, on the same clock
        assertTrue(FeedbackLogger.instance.lastTime > 0 && FeedbackLogger.instance.lastTime <= SystemClock.elapsedRealtime());
    }

    @Test
    public void updateUidStoresEmptyWhenMissing() throws Exception {
        assertEquals("true", call("updateUid", Map.of()));
        // A missing uid is kept as "" and not null, read back through the listener registered
        // under the empty key.
        assertEquals("", ((SetupListener) KeyedExecutor.forKey("").requireFeedbackManager()).plugin.uid);
    }

    @Test
    public void checkIfNeedUploadLogUploadsTheAskedLogsInSlices() throws Exception {
        // Seed 1 makes the bytes repeatable; the file must come back byte for byte once the server
        // has put it together.
        byte[] log = new byte[300_000];
        new Random(1).nextBytes(log);
        Files.write(new File(logs, "app1.log").toPath(), log);
        // These decoys each fail one filter: net-1.log the prefix, app-2.bin the suffix, and
        // app0.log (dated an hour back below) the time window.
        for (String name : new String[] {"app0.log", "net-1.log", "app-2.bin", "crash.dmp"}) {
            Files.write(new File(logs, name).toPath(), new byte[] {1});
        }
        long now = System.currentTimeMillis();
        new File(logs, "app0.log").setLastModified(now - 3_600_000);
        // fb9 carries a command asking for files with prefix "app" and suffix ".log" modified
        // within one minute either side of now; fb10 has no command and its true flag goes with
        // the device-details upload checked below.
        server.want("fb9", 0, 0, false, "feedback -prefix app -suffix .log -begintime " + (now - 60_000) + " -endtime " + (now + 60_000));
        server.want("fb10", 0, 0, true, null);
        assertEquals("true", call("checkIfNeedUploadLog", null));
        // Both uploads finish on background threads, so the test waits until the server holds a
        // file for each id.
        pump(() -> server.file("fb9") != null && server.file("fb10") != null);
        assertNotNull("supplementary logs follow the device details", server.file("fb10"));
        assertTrue(server.deviceDetails.containsKey("fb10"));
        assertNotNull("assembled on the server", server.file("fb9"));
        Map<String, byte[]> entries = new java.util.HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(server.file("fb9").toPath()))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                entries.put(entry.getName(), zip.readAllBytes());
            }
        }
        assertArrayEquals(log, entries.get("app1.log"));
        // the command's name filter and time range leave the others out; a dump is always taken
        assertTrue(entries.containsKey("crash.dmp"));
        assertFalse(entries.containsKey("app0.log") || entries.containsKey("net-1.log") || entries.containsKey("app-2.bin"));
        // Every request queued with want() was handed out to the client.
        assertTrue(server.wanted.isEmpty());
        // both uploads end on the client too, and leave no saved record behind
        pump(() -> UploadTask.activeFbIds.isEmpty());
        assertTrue(UploadTask.activeFbIds.isEmpty());
        // No upload task is left in the persisted store once both uploads end.
        assertTrue(TaggedAdapter.acquire().loadUploadTasks().isEmpty());
    }

    @Test
    public void deviceQueriesAndUnknownMethods() throws Exception {
        // The model answer is brand and model only, without the release that sendFeedback adds.
        assertEquals(Build.BRAND + " " + Build.MODEL, call("getDeviceModel", null));
        assertEquals(Build.VERSION.RELEASE, call("getSystemVersion", null));
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Robolectric's settings provider keeps these values, so the plugin reads back exactly
        // what the test wrote.
        Settings.Secure.putString(resolver, "android_id", "a1");
        Settings.Global.putString(resolver, "device_name", "Racer phone");
        assertEquals("a1", call("getDeviceId", null));
        assertEquals("Racer phone", call("getDeviceName", null));
        // An unknown method answers notImplemented, which call() turns into null.
        assertNull(call("noSuchMethod", null));
    }
}

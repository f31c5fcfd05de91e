/*
 * Base for the plug-in tests: it starts one local booster API server per JVM, resets the static
 * booster state, builds MainActivity and hooks its Flutter DartExecutor. Tests can then call
 * methods on the soltezo channel and collect what the plug-in streams on the status and ping
 * channels. Helpers wrap the usual setup, login and acceleration calls and filter the server's
 * request log. waitFor lets asynchronous work progress by pumping the main looper while it polls.
 */
package soltezo.plugin;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.api.AppContext;
import app.api.HeaderProviderHolder;
import app.booster.BoosterConfig;
import app.booster.BoosterManager;

import booster.net.EventReporter;
import booster.server.BoosterApiServer;

import com.dallevex.booster.game_booster_mobile.MainActivity;
import com.google.gson.JsonObject;

import engine.ProbeManager;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

/** Drives the soltezo plug-in as MainActivity registers it, against the booster API stand-in. */
public abstract class PluginHarness {
    static BoosterApiServer server;
    MainActivity activity;
    DartExecutor dart;
    /**
     * Copy-on-write, so tests can stream over the events while the channel handlers append to
     * them.
     */
    final List<Map<?, ?>> accEvents = new CopyOnWriteArrayList<>();
    final List<Map<?, ?>> pingEvents = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = BoosterApiServer.start(0, null);
        }
    }

    @Before
    public void startApp() throws ReflectiveOperationException {
        // Each test starts with the engine not yet loaded, whichever test ran before in this JVM.
        Field loaded = ProbeManager.SoLoader.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        loaded.set(ProbeManager.getLoader(), false);
        // BoosterManager and the reporter keep static state, so each field a test may change is
        // put back to its starting value, with the port back at 10808.
        BoosterManager m = BoosterManager.INSTANCE;
        m.setInitialized(false);
        BoosterManager.accRunning = false;
        BoosterManager.initState = -1;
        BoosterManager.startAccRes = null;
        BoosterManager.lastPingReportTime = 0L;
        m.setBoosterService(null);
        AppContext.setSessionId("");
        HeaderProviderHolder.payload = null;
        EventReporter.ready = true;
        EventReporter.pendingEvents.clear();
        BoosterConfig.port = 10808;
        server.requests.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
        // Each event arrives as an Object[] whose second element is the event map, and only that
        // map is kept.
        dart.setDartHandler("soltezo/acc_status", (e, r) -> accEvents.add((Map<?, ?>) ((Object[]) e)[1]));
        dart.setDartHandler("soltezo/ping_result", (e, r) -> pingEvents.add((Map<?, ?>) ((Object[]) e)[1]));
        // Sending listen starts each event stream; without it no status or ping events would be
        // delivered.
        dart.sendFromDart("soltezo/acc_status", new MethodCall("listen", null), r -> { });
        dart.sendFromDart("soltezo/ping_result", new MethodCall("listen", null), r -> { });
    }

    @After
    public void stopApp() {
        // A running service is stopped through the plug-in and awaited, so the next test starts
        // with no acceleration running.
        if (BoosterManager.INSTANCE.getBoosterService() != null && BoosterManager.INSTANCE.getBoosterService().running) {
            call("stopGameAccelerate", null);
            waitFor(() -> !BoosterManager.INSTANCE.getBoosterService().running);
        }
        // Shutting the ping executor down stops pings scheduled during this test from running
        // after it.
        if (BoosterManager.INSTANCE.getPingExecutor() != null) {
            BoosterManager.INSTANCE.getPingExecutor().shutdownNow();
        }
    }

    /** Sends a method call on channel soltezo and returns the value of its reply. */
    Object call(String method, Object arguments) {
        AtomicReference<Object[]> reply = new AtomicReference<>();
        // The reply is an Object[] envelope; element 1 holds the method's result, read once the
        // looper has delivered it.
        dart.sendFromDart("soltezo", new MethodCall(method, arguments), r -> reply.set((Object[]) r));
        waitFor(() -> reply.get() != null);
        return reply.get()[1];
    }

    Map<?, ?> setup() {
        // Debug mode is on and the monitor URL points at port 9 on loopback, unlike
        // EventMetricsTest, which passes its own monitor server.
        return (Map<?, ?>) call("setup", Arrays.asList("booster-sdk", "1.0", "com.example.host", true,
                Map.of("url", server.url(), "monitorUrl", "http://127.0.0.1:9/monitor")));
    }

    void login() {
        setup();
        call("loginVerify", Arrays.asList("u1001", "tok-1001"));
    }

    /** Logs in and accelerates com.example.racer through node hk-1 until onAccSuccess. */
    void accelerate() {
        login();
        call("startGameAccelerate", Arrays.asList(101, "com.example.racer", "hk-1"));
        waitFor(() -> hasEvent("onAccSuccess"));
    }

    boolean hasEvent(String name) {
        return accEvents.stream().anyMatch(e -> name.equals(e.get("event")));
    }

    List<JsonObject> requests(String cmd) {
        // Every request the server received, in the order logged, filtered by its cmd field.
        return server.requests.stream().filter(r -> cmd.equals(r.get("cmd").getAsString())).collect(Collectors.toList());
    }

    List<String> reported() {
        // The event names of Report requests, in the order the server logged them.
        return requests("Report").stream().map(r -> r.get("event").getAsString()).collect(Collectors.toList());
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    static void waitFor(BooleanSupplier condition) {
        // A wall-clock deadline of 20_000 ms; each round idles the looper and sleeps 10 ms so
        // background threads get time to post their results.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            // assertNotNull fails with "timed out" once the deadline has passed and the condition
            // is still false.
            assertNotNull("timed out", System.currentTimeMillis() < end ? "" : null);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs work posted between the last check and the return.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

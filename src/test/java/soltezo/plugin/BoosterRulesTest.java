/*
 * Checks the acceleration rules through the plug-in harness. Each test calls a callback or
 * BoosterManager directly, then reads the outcome from one of three places: the failure events
 * captured on the status channel, the requests the local API server logged, or the files the
 * booster wrote. BoosterManager state is static, so tests set accRunning, startAccRes, gameId,
 * region and the port fields themselves. The harness resets several of these before each test, and
 * the config test restores portOverride itself. Failure events are reported only while accRunning
 * is set, so the failure tests set it before triggering a failure.
 */
package soltezo.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.SystemClock;

import app.booster.BoosterConfig;
import app.booster.BoosterManager;
import app.booster.PingCallback;
import app.booster.StartAccCallback;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaldetro.booster.sdk.dto.ClientConfig;
import com.zaldetro.booster.sdk.dto.Node;
import com.zaldetro.booster.sdk.dto.SetupConfig;
import com.zaldetro.booster.sdk.dto.StartAccRes;
import com.zaldetro.booster.sdk.dto.Status;

import com.zaldetro.booster.sdk.dto.Abi;
import com.zaldetro.booster.sdk.dto.LibInfo;

import core.BackoffState;
import core.ErrorInfo;

import engine.ProbeManager;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the soltezo jobs rest on: retries, config.json rewrite, failure codes, throttles. */
@RunWith(RobolectricTestRunner.class)
public class BoosterRulesTest extends PluginHarness {
    /**
     * Blocks until an onAccFailure event arrives and returns the first one, so a test that
     * provokes a second failure must clear accEvents first, as the thirty-second test does.
     */
    private Map<?, ?> failure() {
        waitFor(() -> hasEvent("onAccFailure"));
        return accEvents.stream().filter(e -> "onAccFailure".equals(e.get("event"))).findFirst().get();
    }

    @Test
    public void setupRetriesDoubleTheWaitUntilFiveFailuresThen10005() {
        setup();
        // A setup URL on local port 9 makes the retried setup calls fail as well, so the callback
        // keeps counting failures.
        BoosterManager.INSTANCE.setSetupConfig(new SetupConfig("http://127.0.0.1:9/api", null));
        BoosterManager.accRunning = true;
        ErrorInfo errors = new ErrorInfo();
        // Starting from three failures and a delay of 5, the test expects two more attempts, with
        // the delay doubling 5 → 10 → 20, before the fifth failure stops retrying and reports
        // 10005.
        errors.count = 3;
        BackoffState backoff = new BackoffState();
        backoff.delay = 5;
        new StartAccCallback(errors, SystemClock.elapsedRealtime(), backoff).onSetupResult("down", false);
        assertEquals(10005, failure().get("code"));
        assertEquals(5, errors.count);
        assertEquals(20, backoff.delay);
    }

    @Test
    public void noRetryAfterThirtySecondsAnd10000WithoutNetwork() {
        setup();
        BoosterManager.accRunning = true;
        ErrorInfo errors = new ErrorInfo();
        BackoffState backoff = new BackoffState();
        backoff.delay = 1000;
        // Backdating the start by 30_001 ms puts the callback just past thirty seconds, so the
        // failure is reported as 10030 without a retry: the error count stays 0 and no
        // StartGameAccelerate request is sent, despite the 1000 delay.
        new StartAccCallback(errors, SystemClock.elapsedRealtime() - 30_001, backoff).onStartAccResult(false, "down", null);
        assertEquals(10030, failure().get("code"));
        assertEquals(0, errors.count);
        assertTrue(requests("StartGameAccelerate").isEmpty());
        // Clearing lets failure() find the next event rather than the 10030 one still in the list.
        accEvents.clear();
        BoosterManager.accRunning = true;
        // With no active network, the same late setup failure is expected to report 10000 instead.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        new StartAccCallback(errors, SystemClock.elapsedRealtime() - 30_001, backoff).onSetupResult("down", false);
        assertEquals(10000, failure().get("code"));
    }

    @Test
    public void configRewriteFillsTheFirstUserKeepsTheRestAndProbesAFreePort() throws Exception {
        login();
        // The previous config has two users and a second, freedom outbound; the rewrite must
        // replace only the first user and leave the rest in place.
        BoosterManager.INSTANCE.setLastConfigJson("{\"inbounds\":[{\"port\":1}],\"outbounds\":[{\"settings\":{\"vnext\":[{\"address\":\"x\",\"port\":1,"
                + "\"users\":[{\"id\":\"old\",\"encryption\":\"none\"},{\"id\":\"second\"}]}]}},{\"protocol\":\"freedom\"}]}");
        BoosterManager.startAccRes = new StartAccRes(new ClientConfig("127.0.0.9", 8443), true, "s", new Status(0, "ok"));
        BoosterManager.gameId = "101";
        BoosterManager.region = "hk-1";
        int busyPort;
        // The socket holds a free port open during launchBooster and that port is set as
        // BoosterConfig.port, so the inbound port probe must skip it; with the busy port at, say,
        // 40000, the test accepts 40001 or above, provided BoosterConfig.port ends up holding the
        // same value.
        try (ServerSocket busy = new ServerSocket(0)) {
            busyPort = busy.getLocalPort();
            BoosterConfig.port = busyPort;
            BoosterConfig.portOverride = "9443";
            BoosterManager.INSTANCE.launchBooster();
        } finally {
            // portOverride is static, so it is reset even when launchBooster throws, keeping later
            // tests on the port from the start response.
            BoosterConfig.portOverride = "";
        }
        JsonObject config = JsonParser.parseString(Files.readString(new File(BoosterConfig.getRootDir(), "config.json").toPath())).getAsJsonObject();
        JsonObject vnext = config.getAsJsonArray("outbounds").get(0).getAsJsonObject().getAsJsonObject("settings").getAsJsonArray("vnext").get(0).getAsJsonObject();
        assertEquals("127.0.0.9", vnext.get("address").getAsString());
        assertEquals(9443, vnext.get("port").getAsInt());
        // The first user gets the uid as id, a flow, a derived email and attrs carrying game,
        // region and host app, while the second user is kept unchanged.
        assertEquals(JsonParser.parseString("[{\"id\":\"u1001\",\"flow\":\"xtls-rprx-vision\",\"email\":\"u1001@booster-sdk\",\"encryption\":\"none\","
                + "\"attrs\":{\"game\":\"101\",\"region\":\"hk-1\",\"hostApp\":\"booster-sdk\"}},{\"id\":\"second\"}]"), vnext.get("users"));
        assertEquals("freedom", config.getAsJsonArray("outbounds").get(1).getAsJsonObject().get("protocol").getAsString());
        int port = config.getAsJsonArray("inbounds").get(0).getAsJsonObject().get("port").getAsInt();
        assertTrue(port > busyPort && port == BoosterConfig.port);
        // Binding the chosen port succeeds only if nothing still holds it, so this fails the test
        // if the probe picked a port in use.
        new ServerSocket(port).close();
    }

    @Test
    public void startFailuresCarryTheirCodeOnlyWhileStarting() {
        setup();
        // With accRunning false this call must emit nothing; the single-event count below depends
        // on it.
        BoosterManager.INSTANCE.onStartFailed(10040, "ignored");
        BoosterManager.accRunning = true;
        // While starting, the 10040 passed in is reported as 10002 with the message kept, and
        // accRunning is cleared.
        BoosterManager.INSTANCE.onStartFailed(10040, "write config: ENOSPC");
        assertEquals(Map.of("event", "onAccFailure", "code", 10002, "msg", "write config: ENOSPC"), failure());
        assertEquals(1, accEvents.stream().filter(e -> "onAccFailure".equals(e.get("event"))).count());
        assertFalse(BoosterManager.accRunning);
    }

    @Test
    public void anEngineZipWithAnotherChecksumFailsWith10011() {
        setup();
        ProbeManager probe = ProbeManager.getInstance();
        LibInfo served = probe.getLibInfo();
        // Keeps the served URLs but sets both ABI checksums to "0", so the downloaded engine no
        // longer matches; loading fails with 10011 and the probe is left in state 1.
        probe.setLibInfo(new LibInfo(new Abi(served.getV7().getUrl(), "0"), new Abi(served.getV8().getUrl(), "0")));
        BoosterManager.accRunning = true;
        probe.submit("test", false);
        assertEquals(10011, failure().get("code"));
        assertEquals(1, probe.getState());
    }

    @Test
    public void anExpiredSessionReauthenticatesOnlyOnce() {
        login();
        // Dropping the server's sessions makes the next call meet an expired session; the plug-in
        // logs in once more (the second LoginVerify) and the call succeeds.
        server.sessions.clear();
        assertEquals(true, ((Map<?, ?>) call("getSupportGameList", null)).get("success"));
        assertEquals(2, requests("LoginVerify").size());
        server.sessions.clear();
        // With the stored token revoked as well, the single re-login fails, the 401 error reaches
        // Flutter and only one more LoginVerify is made, so there is no retry loop.
        app.api.AppContext.getPrefs().edit().putString("token", "revoked").commit();
        Map<?, ?> games = (Map<?, ?>) call("getSupportGameList", null);
        assertEquals(Map.of("success", false, "errorMsg", "errorCode: 401, errorMsg: session expired"), Map.of("success", games.get("success"), "errorMsg", games.get("errorMsg")));
        assertEquals(3, requests("LoginVerify").size());
    }

    @Test
    public void pingReportsAreThrottledButEveryResultReachesFlutter() {
        login();
        // The game list call lets reports go out, since queued events wait for it, as
        // eventsWaitForSessionAndUidThenGoOutInOrder shows.
        call("getSupportGameList", null);
        PingCallback ping = new PingCallback();
        // Node's first argument becomes delayAvg 5 in the Flutter event; every result reaches
        // Flutter whether or not it is reported to the server.
        ping.onResult(true, null, new Node(5, "hk-1", "127.0.0.1", "Hong Kong 1"));
        ping.onResult(false, "lost", null);
        waitFor(() -> pingEvents.size() == 2);
        assertEquals(Map.of("success", true, "delayAvg", 5), Map.of("success", pingEvents.get(0).get("success"), "delayAvg", pingEvents.get(0).get("delayAvg")));
        assertEquals("lost", pingEvents.get(1).get("errMsg"));
        // Moving the last report 180_001 ms into the past opens the throttle window again; across
        // both failures exactly one ping_fail report reaches the server.
        BoosterManager.lastPingReportTime = SystemClock.elapsedRealtime() - 180_001;
        ping.onResult(false, "again", null);
        waitFor(() -> reported().contains("huhubooster.ping_fail") && reported().contains("huhubooster.ping_success"));
        assertEquals(1, reported().stream().filter("huhubooster.ping_fail"::equals).count());
    }
}

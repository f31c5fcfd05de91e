/*
 * Exercises each method the soltezo channel exposes: setup and login, game lists, starting and
 * stopping acceleration, pings, VPN consent, app launching, APK install, request headers and event
 * reporting. Each test drives the plug-in through the harness's call helper. It then checks the
 * reply map, the events streamed on the status and ping channels, and the requests and Report
 * events the local API server logged. Most tests begin with setup or login. Once the game list is
 * fetched, its ext_pkg entries join the game in the VPN's allowed apps.
 */
package soltezo.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import app.api.AppContext;
import app.booster.BoosterConfig;
import app.booster.BoosterManager;

import booster.net.EventReporter;
import booster.net.NetworkStateCallback;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaldetro.booster.sdk.BoosterService;

import host.ShadowVpnBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowVpnService;

/** The soltezo plug-in's methods, called through the plug-in MainActivity registers. */
@RunWith(RobolectricTestRunner.class)
public class SolteZoPluginTest extends PluginHarness {
    @Test
    public void setupFetchesTheConfigAndAnswersARepeatAtOnce() {
        // The first setup answers success with an empty errorMsg and sends one GetSetupConfig
        // request carrying the app id; initState becomes 0 and the service is created.
        assertEquals(Map.of("success", true, "errorMsg", ""), setup());
        assertEquals("booster-sdk", requests("GetSetupConfig").get(0).get("app_id").getAsString());
        assertEquals(0, BoosterManager.initState);
        assertNotNull(BoosterManager.INSTANCE.getBoosterService());
        // A repeat setup returns the same reply without a second GetSetupConfig request.
        assertEquals(Map.of("success", true, "errorMsg", ""), setup());
        assertEquals(1, requests("GetSetupConfig").size());
    }

    @Test
    public void loginVerifySavesTheUserAndAnEmptyTokenFails() {
        setup();
        // An empty token is rejected without a LoginVerify request, which is why the count below
        // is 1 after a single successful login.
        assertEquals(Map.of("success", false, "errorMsg", "token is empty string"), call("loginVerify", Arrays.asList("u1001", "")));
        assertEquals(Map.of("success", true, "errorMsg", ""), call("loginVerify", Arrays.asList("u1001", "tok-1001")));
        assertEquals("u1001", AppContext.getUid());
        assertEquals("tok-1001", AppContext.getAuthToken());
        assertTrue(server.sessions.containsKey(AppContext.getSessionId()));
        assertEquals(1, requests("LoginVerify").size());
        // Server-side failures come back formatted as errorCode: N, errorMsg: text, here code 1
        // for the bad token.
        assertEquals(Map.of("success", false, "errorMsg", "errorCode: 1, errorMsg: invalid token"),
                call("loginVerify", Arrays.asList("u1002", "bad")));
    }

    @Test
    public void gameListNeedsLoginThenComesAsNestedMaps() {
        setup();
        // Before login, the reply still carries success false and an empty gameList rather than
        // leaving the key out.
        Map<?, ?> before = (Map<?, ?>) call("getSupportGameList", null);
        assertEquals(false, before.get("success"));
        assertEquals(List.of(), before.get("gameList"));
        call("loginVerify", Arrays.asList("u1001", "tok-1001"));
        Map<?, ?> games = (Map<?, ?>) call("getSupportGameList", null);
        assertEquals(true, games.get("success"));
        Map<?, ?> racer = (Map<?, ?>) ((List<?>) games.get("gameList")).get(0);
        // Each game is a map with package, global flag, extra packages, numeric id and a list of
        // region maps.
        assertEquals(Map.of("package", "com.example.racer", "global", false, "ext_pkg", List.of("com.example.racer.voice"), "id", 101,
                "region", List.of(Map.of("cn_name", "香港", "en_name", "Hong Kong", "id", 1), Map.of("cn_name", "东京", "en_name", "Tokyo", "id", 2))), racer);
    }

    @Test
    public void startGameAccelerateRunsTheCoreTunAndTunnel() throws Exception {
        login();
        // Fetching the game list first supplies ext_pkg, so the voice package joins the game in
        // the VPN's allowed list checked below.
        call("getSupportGameList", null);
        // The method answers true at once; progress and success arrive later as status events.
        assertEquals(true, call("startGameAccelerate", Arrays.asList(101, "com.example.racer", "hk-1")));
        waitFor(() -> hasEvent("onAccSuccess"));
        assertEquals("onAccStarted", accEvents.get(0).get("event"));
        // The first event is onAccStarted and the second-to-last is progress 100.
        assertEquals(Map.of("event", "onAccProgress", "progress", 100), accEvents.get(accEvents.size() - 2));
        BoosterService service = BoosterManager.INSTANCE.getBoosterService();
        assertTrue(service.running);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // config.json in the root dir is rewritten from the start response: the server address,
        // the logged-in uid as first user, and an inbound port equal to BoosterConfig.port.
        JsonObject config = JsonParser.parseString(Files.readString(new File(BoosterConfig.getRootDir(), "config.json").toPath())).getAsJsonObject();
        JsonObject vnext = config.getAsJsonArray("outbounds").get(0).getAsJsonObject().getAsJsonObject("settings").getAsJsonArray("vnext").get(0).getAsJsonObject();
        assertEquals("127.0.0.1", vnext.get("address").getAsString());
        assertEquals("u1001", vnext.getAsJsonArray("users").get(0).getAsJsonObject().get("id").getAsString());
        assertEquals(BoosterConfig.port, config.getAsJsonArray("inbounds").get(0).getAsJsonObject().get("port").getAsInt());
        assertEquals(List.of("com.example.racer", "com.example.racer.voice"), ShadowVpnBuilder.last.allowed);
        // The geoip.dat asset is expected next to config.json once the core runs.
        assertTrue(new File(BoosterConfig.getRootDir(), "geoip.dat").exists());
        // The success report is sent asynchronously, so it is awaited before the check.
        waitFor(() -> reported().contains("huhubooster.startacc_success"));
        assertTrue(reported().contains("huhubooster.startacc_success"));
    }

    @Test
    public void aMissingNodeOrPackageFailsWith10001() {
        login();
        // An empty node name makes the start fail with a failure event carrying 10001.
        call("startGameAccelerate", Arrays.asList(101, "com.example.racer", ""));
        waitFor(() -> hasEvent("onAccFailure"));
        Map<?, ?> failure = accEvents.stream().filter(e -> "onAccFailure".equals(e.get("event"))).findFirst().get();
        assertEquals(10001, failure.get("code"));
    }

    @Test
    public void stopGameAccelerateStopsTheServiceAndCallsTheApi() {
        accelerate();
        assertEquals(true, call("stopGameAccelerate", null));
        // Both the stop event and the StopGameAccelerate API request are awaited, since they
        // arrive separately.
        waitFor(() -> hasEvent("onAccStopped") && !requests("StopGameAccelerate").isEmpty());
        assertFalse(BoosterManager.INSTANCE.getBoosterService().running);
        waitFor(() -> reported().contains("huhubooster.stopacc_success"));
    }

    @Test
    public void accPingReportsDelaysOnlyWhileAccelerating() {
        login();
        // Before acceleration, startAccPing still answers true and has already streamed a failed
        // result with delayAvg 0 by the time call returns.
        assertEquals(true, call("startAccPing", null));
        assertEquals(0, pingEvents.get(0).get("delayAvg"));
        assertEquals(false, pingEvents.get(0).get("success"));
        call("startGameAccelerate", Arrays.asList(101, "com.example.racer", "hk-1"));
        waitFor(() -> hasEvent("onAccSuccess"));
        call("startAccPing", null);
        waitFor(() -> pingEvents.size() == 2);
        assertEquals(true, pingEvents.get(1).get("success"));
        // While accelerating, the second result is a success with a positive delay.
        assertTrue((Integer) pingEvents.get(1).get("delayAvg") > 0);
        assertEquals(true, call("stopAccPing", null));
        // stopAccPing discards the executor, leaving the getter null.
        assertEquals(null, BoosterManager.INSTANCE.getPingExecutor());
    }

    @Test
    public void vpnPrepareInstalledStartAccAndInstallApk() throws Exception {
        // A non-null prepare intent means consent is needed, so vpn_prepare has no reply until the
        // consent activity returns its result.
        ShadowVpnService.setPrepareResult(new Intent());
        Object[] reply = new Object[1];
        dart.sendFromDart("soltezo", new io.flutter.plugin.common.MethodCall("vpn_prepare", null), r -> reply[0] = r);
        assertEquals(null, reply[0]);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(true, ((Object[]) reply[0])[1]);
        // another request's result is left to its owner; a denied consent answers false
        reply[0] = null;
        dart.sendFromDart("soltezo", new io.flutter.plugin.common.MethodCall("vpn_prepare", null), r -> reply[0] = r);
        assertFalse(activity.getFlutterEngine().getActivityPluginBinding().onActivityResult(5, Activity.RESULT_OK, null));
        assertEquals(null, reply[0]);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(false, ((Object[]) reply[0])[1]);

        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.racer";
        // The installed package gets a launcher activity, so both isInstalled and startAcc can
        // resolve it.
        shadowOf(activity.getPackageManager()).installPackage(game);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.racer", "com.example.racer.Main"));
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example.racer", "com.example.racer.Main"),
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        assertEquals(true, call("isInstalled", "com.example.racer"));
        assertEquals(false, call("isInstalled", "com.example.none"));
        // startAcc replies null and launches the game's launcher activity through the application.
        assertEquals(null, call("startAcc", "com.example.racer"));
        assertEquals("com.example.racer.Main", shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());

        File apk = new File(activity.getFilesDir(), "update.apk");
        Files.write(apk.toPath(), new byte[] {1});
        // An existing APK yields true and an install intent whose data is a content URI from the
        // app's file provider, ending in files/update.apk; a missing file answers false.
        assertEquals(true, call("installApk", apk.getPath()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("content://com.dallevex.booster.game_booster_mobile.fileProvider/files/update.apk", install.getData().toString());
        assertEquals(false, call("installApk", new File(activity.getFilesDir(), "none.apk").getPath()));
    }

    @Test
    public void requestHeadersGoOnEveryApiRequest() {
        // The provider is set before login, so the setup and login requests both carry the header;
        // the test reads it back from the log under its lower-case name.
        call("setRequestHeaderProvider", Map.of("X-Host-Token", "h1"));
        login();
        assertEquals("h1", requests("LoginVerify").get(0).getAsJsonObject("headers").get("x-host-token").getAsString());
        assertEquals("h1", requests("GetSetupConfig").get(0).getAsJsonObject("headers").get("x-host-token").getAsString());
    }

    @Test
    public void serviceProbesWhileRunningAndStopsOnLostNetworkOrRevoke() {
        accelerate();
        BoosterService service = BoosterManager.INSTANCE.getBoosterService();
        // Running the revoke task by hand leaves the service in state 1, and a domain probe
        // success report is then awaited.
        service.revokeTask.run();
        assertEquals(1, service.state);
        waitFor(() -> reported().contains("huhubooster.domain_probe_success"));
        // Losing the network stops acceleration and the service.
        new NetworkStateCallback().onLost(ShadowNetwork.newInstance(1));
        waitFor(() -> hasEvent("onAccStopped"));
        assertFalse(service.running);

        accEvents.clear();
        BoosterManager.accRunning = true;
        call("startGameAccelerate", Arrays.asList(101, "com.example.racer", "hk-1"));
        waitFor(() -> hasEvent("onAccSuccess"));
        // Calling onRevoke on the service stops the restarted acceleration as well.
        service.onRevoke();
        waitFor(() -> hasEvent("onAccStopped"));
    }

    @Test
    public void eventsWaitForSessionAndUidThenGoOutInOrder() {
        setup();
        // An event raised before login is held, not sent.
        EventReporter.INSTANCE.reportEvent("huhubooster.early", null);
        assertFalse(reported().contains("huhubooster.early"));
        call("loginVerify", Arrays.asList("u1001", "tok-1001"));
        // Login alone does not release held events; they go out after the game list call, with the
        // early event among them.
        assertTrue(reported().isEmpty());
        call("getSupportGameList", null);
        waitFor(() -> reported().containsAll(List.of("huhubooster.init", "huhubooster.init_callapi", "huhubooster.early",
                "huhubooster.auth", "huhubooster.auth_success", "huhubooster.gameInfo", "huhubooster.gameInfo_success")));
        // Once they are sent, the pending queue is empty, and the first Report carries the uid and
        // an x-cmd header naming the command.
        assertTrue(EventReporter.pendingEvents.isEmpty());
        assertEquals("u1001", requests("Report").get(0).get("uid").getAsString());
        assertEquals("Report", requests("Report").get(0).getAsJsonObject("headers").get("x-cmd").getAsString());
    }
}

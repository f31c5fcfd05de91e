/*
 * Drives the start of acceleration with retries. When setup succeeds, it queues ActionTask(4) on
 * the worker; when setup fails, it retries setup with a growing delay. onStartAccResult stores the
 * response, sets startStep and calls tryStartAcc on success, or retries startGameAccelerate with
 * the same backoff on failure. Both paths share errorInfo.count and backoff.delay, so they draw on
 * one budget of five retries and one 30-second window from startTime. Once that is used up,
 * onStartFailed gets a code that depends on whether the network is available.
 */
package app.booster;

import app.api.AppContext;
import core.BackoffState;
import core.ErrorInfo;
import kotlin.jvm.internal.Intrinsics;
import listener.SetupResultListener;
import kotlin.Pair;
import booster.net.BoosterApi;
import booster.net.EventReporter;
import booster.net.NetworkChecker;
import kotlin.collections.MapsKt;

import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.util.Log;

import com.zaldetro.booster.sdk.dto.ClientConfig;
import com.zaldetro.booster.sdk.dto.StartAccRes;

public final class StartAccCallback implements SetupResultListener {
    public final ErrorInfo errorInfo;
    public final long startTime;
    public final BackoffState backoff;

    public StartAccCallback(ErrorInfo errorInfo,
            long startTime,
            BackoffState backoffState) {
        this.errorInfo = errorInfo;
        this.startTime = startTime;
        this.backoff = backoffState;
    }

    @Override
    public void onSetupResult(String s, boolean z) {
        if (z) {
            // The queued task builds a new callback with a fresh count, delay and start time.
            BoosterManager.worker.execute(new ActionTask(4));
        } else {
            // Retries only while fewer than five have run and less than 30 s have passed. With a
            // first delay of 1000 ms the waits are 1, 2, 4, 8 and 16 s, and the sleep blocks the
            // calling thread.
            if (this.errorInfo.count < 5 && SystemClock.elapsedRealtime() - this.startTime < 30000L) {
                try {
                    Thread.sleep(this.backoff.delay);
                } catch (InterruptedException e) {
                    throw rethrow(e);
                }

                // Incremented before being passed, so the first retry reports a count of 1.
                int retryCount = ++this.errorInfo.count;
                this.backoff.delay *= 2;
                // Passing this routes the next setup result back into this method.
                BoosterManager.fetchSetupConfig(this, "start acc", retryCount);
            } else {
                ConnectivityManager cm = NetworkChecker.connectivityManager;
                if (NetworkChecker.isNetworkAvailable()) {
                    // Code 10005 means setup failed while the network was up. Code 10000 means no
                    // network.
                    BoosterManager.INSTANCE.onStartFailed(10005, "setup request failed: " + s);
                } else {
                    BoosterManager.INSTANCE.onStartFailed(10000, "network is not available");
                }
            }
        }
    }

    public void onStartAccResult(boolean success, String s, StartAccRes res) {
        if (success) {
            if (BoosterManager.isDebug) {
                StringBuilder builder = new StringBuilder("startGameAccelerate inbounds ip: ");
                ClientConfig clientConfig;
                String ip;
                // A null response or null client config logs the ip as "null".
                if (res != null && (clientConfig = res.getClient_config()) != null) {
                    ip = clientConfig.getIp();
                } else {
                    ip = null;
                }

                String str = builder.append(ip)
                        .append(" \n session id: ")
                        .append(AppContext.getSessionId())
                        .append(" \nemail: ")
                        .append(AppContext.getEmail()).toString();
                Intrinsics.checkNotNullParameter(str, "msg");
                Log.i("ZephyrAccel", str);
            }

            BoosterManager.startAccRes = res;
            // This offset is added to the halved progress in ActionTask codes 2 and 5.
            BoosterManager.startStep = 10;
            EventReporter reporter = EventReporter.INSTANCE;
            Pair param = new Pair("game_uid", BoosterManager.gameId);
            Pair param2 = new Pair("package_name", BoosterManager.gameKey);
            Pair param3 = new Pair("node_id", BoosterManager.region);
            reporter.reportEvent("huhubooster.startacc_callapi_success", MapsKt.mapOf(param, param2, param3));
            BoosterManager.INSTANCE.tryStartAcc();
        } else {
            // The count here is the number of retries made so far, read before the increment
            // below.
            String msg = "startAcc req failed, retry count: " + this.errorInfo.count + ", msg: " + s;
            EventReporter reporter = EventReporter.INSTANCE;
            Pair param = new Pair("booster_msg", msg);
            Pair param1 = new Pair("game_uid", BoosterManager.gameId);
            Pair param2 = new Pair("package_name", BoosterManager.gameKey);
            Pair param3 = new Pair("node_id", BoosterManager.region);
            reporter.reportEvent("huhubooster.startacc_callapi_fail", MapsKt.mapOf(param, param1, param2, param3));

            if (this.errorInfo.count < 5 && SystemClock.elapsedRealtime() - this.startTime < 30000L) {
                try {
                    Thread.sleep(this.backoff.delay);
                } catch (InterruptedException e) {
                    throw rethrow(e);
                }

                this.errorInfo.count++;
                this.backoff.delay *= 2;
                // Passing this reuses the same count, delay and start time on the next result.
                BoosterApi.INSTANCE.startGameAccelerate(BoosterManager.gameId, BoosterManager.gameKey, BoosterManager.region, AppContext.getSessionId(), true, this);
            } else {
                ConnectivityManager cm = NetworkChecker.connectivityManager;
                if (NetworkChecker.isNetworkAvailable()) {
                    // Code 10030 means the start request failed while the network was up.
                    BoosterManager.INSTANCE.onStartFailed(10030, "fetch inbound info error: " + s);
                } else {
                    BoosterManager.INSTANCE.onStartFailed(10000, "network is not available");
                }
            }
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, so the compiler accepts it. The
        // cast is erased, so the original InterruptedException propagates unchanged. Because sleep
        // clears the interrupt flag when it throws, the flag stays cleared.
        throw (T) thrown;
    }
}

/*
 * Handles a ping result by reporting it as an analytics event, at most once per three-minute
 * window, using the shared BoosterManager.lastPingReportTime. It then posts the result to the main
 * handler as a PingResultRunnable on every call, throttled or not.
 */
package app.booster;

import app.callback.TriResultCallback;
import kotlin.Pair;
import kotlin.Unit;
import booster.net.EventReporter;
import runnable.PingResultRunnable;
import kotlin.collections.MapsKt;

import android.os.SystemClock;

import com.zaldetro.booster.sdk.dto.Node;

public final class PingCallback implements TriResultCallback {
    @Override
    public final Object onResult(Object o, Object o2, Object o3) {
        final boolean z = (Boolean) o;
        final String str = (String) o2;
        final Node node = (Node) o3;
        // Ping results are reported at most once every three minutes
        if (BoosterManager.lastPingReportTime == 0L || SystemClock.elapsedRealtime() - BoosterManager.lastPingReportTime > 180000L) {
            if (z) {
                EventReporter.INSTANCE.reportEvent("huhubooster.ping_success", null);
            } else {
                EventReporter reporter = EventReporter.INSTANCE;
                final Pair param = new Pair("booster_msg", str);
                final Pair param2 = new Pair("game_uid", BoosterManager.gameId);
                final Pair param3 = new Pair("package_name", BoosterManager.gameKey);
                final Pair param4 = new Pair("node_id", BoosterManager.region);
                reporter.reportEvent("huhubooster.ping_fail", MapsKt.mapOf(param, param2, param3, param4));
            }

            // Updated after both success and failure, so a failure report also suppresses a
            // success report that follows within the window.
            BoosterManager.lastPingReportTime = SystemClock.elapsedRealtime();
        }

        BoosterManager.getMainHandler().post(new PingResultRunnable(z, str, node));
        return Unit.INSTANCE;
    }
}

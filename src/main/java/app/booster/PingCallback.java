package app.booster;

import app.callback.TriResultCallback;
import model.Param;
import model.Unit;
import booster.net.EventReporter;
import runnable.PingResultRunnable;
import utils.MapUtils;

import android.os.SystemClock;

import com.zaldetro.booster.sdk.dto.Node;

/**
 * Handles a ping result. It reports the result to analytics subject to throttling, then always
 * forwards it to the main thread.
 */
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
                final Param param = new Param("booster_msg", str);
                final Param param2 = new Param("game_uid", BoosterManager.gameId);
                final Param param3 = new Param("package_name", BoosterManager.gameKey);
                final Param param4 = new Param("node_id", BoosterManager.region);
                reporter.reportEvent("huhubooster.ping_fail", MapUtils.fromParams(param, param2, param3, param4));
            }

            // The timestamp changes only when a report is sent, so suppressed results do not
            // extend the window.
            BoosterManager.lastPingReportTime = SystemClock.elapsedRealtime();
        }

        // This post sits outside the throttle, so every result reaches PingResultRunnable.
        BoosterManager.getMainHandler().post(new PingResultRunnable(z, str, node));
        return Unit.INSTANCE;
    }
}

/*
 * Handles the result of the stop-acceleration call by reporting success, or failure with game and
 * region details. It then stops the BoosterService whatever the outcome and reports a final stop
 * event.
 */
package app.booster;

import app.callback.BinaryFunction;
import kotlin.Pair;
import kotlin.Unit;
import booster.net.EventReporter;
import kotlin.collections.MapsKt;

import com.zaldetro.booster.sdk.BoosterService;

public final class StopAccCallback implements BinaryFunction {
    public final BoosterService service;

    public StopAccCallback(BoosterService boosterService) {
        this.service = boosterService;
    }

    @Override
    public final Object invoke(Object o, Object o2) {
        final boolean z = (Boolean) o;
        final String str = (String) o2;
        if (z) {
            EventReporter.INSTANCE.reportEvent("huhubooster.stopacc_callapi_success", null);
        } else {
            EventReporter reporter = EventReporter.INSTANCE;
            final Pair param = new Pair("booster_msg", str);
            final Pair param2 = new Pair("game_uid", BoosterManager.gameId);
            final Pair param3 = new Pair("package_name", BoosterManager.gameKey);
            final Pair param4 = new Pair("node_id", BoosterManager.region);
            reporter.reportEvent("huhubooster.stopacc_callapi_fail", MapsKt.mapOf(param, param2, param3, param4));
        }

        // Runs in both branches, so the service stops even when the API call failed, and
        // stopacc_success is reported afterwards either way.
        this.service.stopSelf();
        EventReporter.INSTANCE.reportEvent("huhubooster.stopacc_success", null);
        return Unit.INSTANCE;
    }
}

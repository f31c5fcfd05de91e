package app.booster;

import app.callback.BinaryFunction;
import model.Param;
import model.Unit;
import booster.net.EventReporter;
import utils.MapUtils;

import com.zaldetro.booster.sdk.BoosterService;

/**
 * Handles the result of the stop-acceleration API. It reports success or failure, then stops the
 * service either way.
 */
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
            // The failure report carries the error message plus game id, game key and region, so
            // the failed stop can be traced.
            final Param param = new Param("booster_msg", str);
            final Param param2 = new Param("game_uid", BoosterManager.gameId);
            final Param param3 = new Param("package_name", BoosterManager.gameKey);
            final Param param4 = new Param("node_id", BoosterManager.region);
            reporter.reportEvent("huhubooster.stopacc_callapi_fail", MapUtils.fromParams(param, param2, param3, param4));
        }

        // The service stops and stopacc_success is reported even when the API call failed.
        this.service.stopSelf();
        EventReporter.INSTANCE.reportEvent("huhubooster.stopacc_success", null);
        return Unit.INSTANCE;
    }
}

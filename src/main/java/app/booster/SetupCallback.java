/*
 * Handles the result of the setup request. It notifies the optional listener first, then sets
 * BoosterManager.initState to 0 on success or -1 on failure. Finally it reports an event naming
 * the invoke source, with the retry count and error added on failure.
 */
package app.booster;

import app.callback.BinaryFunction;
import listener.SetupResultListener;
import kotlin.Pair;
import kotlin.Unit;
import booster.net.EventReporter;
import kotlin.collections.MapsKt;

public final class SetupCallback implements BinaryFunction {
    public final SetupResultListener listener;
    public final String source;
    /**
     * Appears only in the failure message.
     */
    public final int retryCount;

    public SetupCallback(SetupResultListener setupResultListener,
            String s,
            int n) {
        this.listener = setupResultListener;
        this.source = s;
        this.retryCount = n;
    }

    @Override
    public final Object invoke(Object o, Object o2) {
        final boolean z = (Boolean) o;
        final String str = (String) o2;
        SetupResultListener setupResultListener = this.listener;
        if (setupResultListener != null) {
            // The listener runs before initState changes, so it still sees the previous state.
            // StartAccCallback is such a listener and may sleep here first, which delays the
            // initState update.
            setupResultListener.onSetupResult(str, z);
        }

        String msg;
        if (z) {
            BoosterManager.initState = 0;
            // stringPlus appends a null source as "null".
            msg = kotlin.jvm.internal.Intrinsics.stringPlus("Setup request success, invoke source=", this.source);
            EventReporter.INSTANCE.reportEvent("huhubooster.init_callapi_success", MapsKt.mapOf(new Pair("booster_msg", msg)));
        } else {
            BoosterManager.initState = -1;
            msg = "Setup request failed, invoke source=" + source + ", retry count=" + retryCount + ", error=" + str;
            EventReporter.INSTANCE.reportEvent("huhubooster.init_callapi_fail", MapsKt.mapOf(new Pair("booster_msg", msg)));
        }

        return Unit.INSTANCE;
    }
}

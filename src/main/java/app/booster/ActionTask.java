/*
 * Runs one fixed step of starting or reporting game acceleration, chosen by an integer code. Codes
 * 0, 1 and 6 push a single event map to the event sink held by BoosterManager.accelerator. Codes 2
 * and 5 push a progress percentage. Code 3 starts a ping, and code 4 resets progress and sends the
 * start-acceleration request. Code 7 and every other code show a failure toast. Every path reads
 * or writes static state on BoosterManager, so tasks that depend on each other must be submitted
 * in order.
 */
package app.booster;

import app.api.AppContext;
import core.BackoffState;
import core.ErrorInfo;
import kotlin.Pair;
import booster.net.BoosterApi;
import soltezo.plugin.ProgressEventSender;
import app.prefs.FileUtils;
import kotlin.collections.MapsKt;

import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.zaldetro.booster.sdk.BoosterService;

import io.flutter.plugin.common.EventChannel;

public final class ActionTask implements Runnable {

    /**
     * Read only in run. Values 0 to 7 have their own case and anything else falls to the default
     * toast.
     */
    public final int action;

    public ActionTask(int action) {
        this.action = action;
    }

    @Override
    public final void run() {
        // Every case returns, so no case falls through into the next.
        switch (action) {
            case 0: {
                final int not_running = BoosterService.NOT_RUNNING;
                ProgressEventSender sender = BoosterManager.accelerator;
                // When no sender or no sink is attached, the event is dropped with no error.
                if (sender != null) {
                    EventChannel.EventSink sink = sender.sink;
                    if (sink != null) {
                        sink.success(MapsKt.mapOf(new Pair("event", "onAccStopped")));
                    }
                }

                return;
            }
            case 1: {
                ProgressEventSender sender = BoosterManager.accelerator;
                if (sender != null) {
                    EventChannel.EventSink sink = sender.sink;
                    if (sink != null) {
                        sink.success(MapsKt.mapOf(new Pair("event", "onAccStarted")));
                    }
                }

                return;
            }
            case 2: {
                ProgressEventSender sender = BoosterManager.accelerator;
                if (sender != null) {
                    // Progress is halved and offset by startStep. For example, progress 40 with
                    // startStep 10 gives 40 * 0.5 + 10 = 30.0 before toPercent.
                    sender.sendProgress(FileUtils.toPercent(BoosterManager.progress * 0.5 + BoosterManager.startStep));
                }

                return;
            }
            case 3:
                Log.d("ZephyrAccel", "start ping");
                // Pings only the current region. PingCallback reports the result and posts it to
                // the main handler.
                BoosterApi.INSTANCE.ping(BoosterManager.gameId, new String[]{BoosterManager.region}, AppContext.getSessionId(), true, new PingCallback());
                return;
            case 4: {
                // Progress fields are reset before tryStartAcc, so the first progress values start
                // from zero. startStep becomes 10 only after the start request succeeds in
                // StartAccCallback.
                BoosterManager.startTime = SystemClock.elapsedRealtime();
                BoosterManager.startStep = 0;
                BoosterManager.progress = 0;
                BoosterManager.INSTANCE.tryStartAcc();
                // This second timestamp starts the 30-second retry window that StartAccCallback
                // checks.
                long startTime = SystemClock.elapsedRealtime();
                ErrorInfo errorInfo = new ErrorInfo();
                BackoffState backoffState = new BackoffState();
                // This is the first retry wait in milliseconds. StartAccCallback doubles it after
                // each retry.
                backoffState.delay = 1000L;
                BoosterApi api = BoosterApi.INSTANCE;
                String gameId = BoosterManager.gameId;
                String gameKey = BoosterManager.gameKey;
                String region = BoosterManager.region;
                String session = AppContext.getSessionId();
                boolean enableV6 = true;
                api.startGameAccelerate(gameId, gameKey, region, session, enableV6, new StartAccCallback(errorInfo, startTime, backoffState));
                return;
            }
            case 5: {
                ProgressEventSender sender = BoosterManager.accelerator;
                if (sender != null) {
                    sender.sendProgress(FileUtils.toPercent(BoosterManager.progress * 0.5 + BoosterManager.startStep));
                }

                return;
            }
            case 6: {
                ProgressEventSender sender = BoosterManager.accelerator;
                if (sender != null) {
                    EventChannel.EventSink sink = sender.sink;
                    if (sink != null) {
                        sink.success(MapsKt.mapOf(new Pair("event", "onAccSuccess")));
                    }
                }

                return;
            }
            case 7:
                Toast.makeText(BoosterManager.getContext(), "onUnzipFailed!", Toast.LENGTH_SHORT).show();
                return;
            default:
                Toast.makeText(BoosterManager.getContext(), "onMd5Failed!", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}

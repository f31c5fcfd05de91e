/*
 * Receives a game-list result and reports it as a success or failure event. It records each
 * GameInfo in BoosterManager.gameInfoMap under its package name, then forwards the flag, message
 * and full list to the sender. Entries are recorded even when the call failed, as long as the list
 * has items.
 */
package app.booster;

import app.callback.TriResultCallback;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import kotlin.Unit;
import booster.net.EventReporter;
import soltezo.plugin.GameListSender;
import kotlin.collections.MapsKt;

import com.zaldetro.booster.sdk.dto.GameInfo;

import java.util.List;

public final class GameInfoCallback implements TriResultCallback {
    public final GameListSender gameListSender;

    public GameInfoCallback(GameListSender gameListSender) {
        this.gameListSender = gameListSender;
    }

    public final Object onResult(Object o, Object o2, Object o3) {
        final boolean success = (Boolean) o;
        final String msg = (String) o2;
        final List gameList = (List) o3;
        // The list must be non-null even on failure. A null list throws here, before any event is
        // reported.
        Intrinsics.checkNotNullParameter(gameList, "gameList");
        if (success) {
            EventReporter.INSTANCE.reportEvent("huhubooster.gameInfo_success", null);
        } else {
            EventReporter reporter = EventReporter.INSTANCE;
            final Pair param = new Pair("booster_msg", msg);
            reporter.reportEvent("huhubooster.gameInfo_fail", MapsKt.mapOf(param));
        }

        // Only adds entries. Entries from earlier calls stay in gameInfoMap.
        for (Object gameInfo : gameList) {
            BoosterManager.gameInfoMap.put(((GameInfo) gameInfo).getPackage(), (GameInfo) gameInfo);
        }

        gameListSender.sendGameList(success, msg, gameList);
        return Unit.INSTANCE;
    }
}

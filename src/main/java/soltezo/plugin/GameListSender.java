/*
 * Turns a list of GameInfo objects into nested maps and sends them as the one reply to a Flutter
 * method call, together with a success flag and an error message. Each game becomes a map of
 * package, global, ext_pkg, region and id. Each of its region entries becomes a map of cn_name,
 * en_name and id. The Dart side therefore receives only maps, lists and plain values.
 */
package soltezo.plugin;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import com.zaldetro.booster.sdk.dto.GameInfo;
import com.zaldetro.booster.sdk.dto.GameRegionItem;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class GameListSender {
    public final MethodChannel.Result result;

    public GameListSender(MethodChannel.Result result) {
        this.result = result;
    }

    /**
     * Answers the held Result, which Flutter allows once per call; list must not be null, while
     * str may be null and is passed through as errorMsg.
     */
    public final void sendGameList(boolean success, String str, List list) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(list, "gameList");
        kotlin.Pair param9 = new kotlin.Pair("success", Boolean.valueOf(success));
        kotlin.Pair param10 = new kotlin.Pair("errorMsg", str);
        // Capacity is the input's size when it is a Collection, otherwise 10; it is only a sizing
        // hint.
        ArrayList arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
        Iterator it = list.iterator();
        while (it.hasNext()) {
            GameInfo gameInfo = (GameInfo) it.next();
            kotlin.Pair param = new kotlin.Pair("package", gameInfo.getPackage());
            kotlin.Pair param2 = new kotlin.Pair("global", gameInfo.getGlobal());
            kotlin.Pair param3 = new kotlin.Pair("ext_pkg", gameInfo.getExt_pkg());
            Iterable region = gameInfo.getRegion();
            ArrayList arrayList2 = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(region, 10));
            Iterator it2 = region.iterator();
            while (it2.hasNext()) {
                GameRegionItem gameRegionItem = (GameRegionItem) it2.next();
                kotlin.Pair param4 = new kotlin.Pair("cn_name", gameRegionItem.getCn_name());
                kotlin.Pair param5 = new kotlin.Pair("en_name", gameRegionItem.getEn_name());
                kotlin.Pair param6 = new kotlin.Pair("id", gameRegionItem.getId());
                arrayList2.add(MapsKt.mapOf(param4, param5, param6));
            }
            // Regions keep their input order, and a game with no regions gets an empty list under
            // region.
            kotlin.Pair param7 = new kotlin.Pair("region", arrayList2);
            Integer id = gameInfo.getId();
            kotlin.Pair param8 = new kotlin.Pair("id", id);
            arrayList.add(MapsKt.mapOf(param, param2, param3, param7, param8));
        }
        kotlin.Pair param11 = new kotlin.Pair("gameList", arrayList);
        // For example, success true, a null message and two games give {success: true, errorMsg:
        // null, gameList: [game map, game map]}.
        this.result.success(MapsKt.mapOf(param9, param10, param11));
    }
}

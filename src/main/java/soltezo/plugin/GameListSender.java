package soltezo.plugin;

import S1.k_2;
import S1.t_2;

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
     * Nests each game's fields under gameList, with the keys package, global, ext_pkg, region and
     * id. An empty list still replies with success, errorMsg and an empty gameList.
     */
    public final void sendGameList(boolean success, String str, List list) {
        d2.h_2.f("gameList", list);
        R1.c_2 param9 = new R1.c_2("success", Boolean.valueOf(success));
        R1.c_2 param10 = new R1.c_2("errorMsg", str);
        ArrayList arrayList = new ArrayList<>(k_2.e0(list));
        Iterator it = list.iterator();
        while (it.hasNext()) {
            GameInfo gameInfo = (GameInfo) it.next();
            R1.c_2 param = new R1.c_2("package", gameInfo.getPackage());
            R1.c_2 param2 = new R1.c_2("global", gameInfo.getGlobal());
            R1.c_2 param3 = new R1.c_2("ext_pkg", gameInfo.getExt_pkg());
            Iterable region = gameInfo.getRegion();
            // Each game's regions become a nested list under region, keyed cn_name, en_name and
            // id. A game with no regions gets an empty list.
            ArrayList arrayList2 = new ArrayList<>(k_2.e0(region));
            Iterator it2 = region.iterator();
            while (it2.hasNext()) {
                GameRegionItem gameRegionItem = (GameRegionItem) it2.next();
                R1.c_2 param4 = new R1.c_2("cn_name", gameRegionItem.getCn_name());
                R1.c_2 param5 = new R1.c_2("en_name", gameRegionItem.getEn_name());
                R1.c_2 param6 = new R1.c_2("id", gameRegionItem.getId());
                arrayList2.add(t_2.g0(param4, param5, param6));
            }
            R1.c_2 param7 = new R1.c_2("region", arrayList2);
            Integer id = gameInfo.getId();
            R1.c_2 param8 = new R1.c_2("id", id);
            arrayList.add(t_2.g0(param, param2, param3, param7, param8));
        }
        R1.c_2 param11 = new R1.c_2("gameList", arrayList);
        this.result.success(t_2.g0(param9, param10, param11));
    }
}

// Stand-in for the app's backend: the login check at start and the user centre.
package stub.backend;


import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stub.backend.Routes.Fail;
import stub.backend.Routes.Req;

class UserApi {

    // 启动时确认登录是否有效
    static Object getUserConfig(Req r) throws Fail {
        JsonObject u = r.user(), o = new JsonObject();
        o.addProperty("userId", u.get("userId").getAsInt());
        o.addProperty("userLevel", Store.num(u, "userLevel"));
        return o;
    }

    // 我的：学习统计、未读、任务进度、读书卡
    static Object userCenter(Req r) throws Fail {
        JsonObject u = r.user(), o = new JsonObject(), stats = new JsonObject();
        stats.addProperty("amount", Store.num(u, "studyTotal") + "分");
        stats.addProperty("today", Store.num(u, "studyToday") + "分");
        stats.addProperty("total", Store.num(u, "studyDays") + "天");
        o.add("stats", stats);
        o.addProperty("hasNoRead", Store.num(u, "noRead") > 0);
        int done = u.has("doneTasks") ? u.getAsJsonArray("doneTasks").size() : 0;
        o.addProperty("taskProgress", (double) done / Math.max(1, r.db.all("tasks").size()));
        int shopId = r.num("shopId", 1);
        JsonObject shop = r.db.find("shops", "shopId", shopId);
        o.addProperty("needBandReadCard", shop == null ? 0 : Store.num(shop, "needBandReadCard"));
        int band = 0;
        if (u.has("readCards")) for (JsonElement c : u.getAsJsonArray("readCards")) if (Store.num(c.getAsJsonObject(), "shopId") == shopId) band = 1;
        o.addProperty("isBandReadCard", band);
        o.addProperty("isShowMyShop", Store.num(u, "ownShopId") > 0);
        return o;
    }
}

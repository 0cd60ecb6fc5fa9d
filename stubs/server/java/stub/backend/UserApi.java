// Stand-in for the app's backend: the login check at start, start and study-time records, clicks, and the user centre.
package stub.backend;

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

    // 启动次数：总数，登录时也记在用户上
    static Object startApp(Req r) {
        r.db.root.addProperty("appStarts", Store.num(r.db.root, "appStarts") + 1);
        JsonObject u = r.userOrNull();
        if (u != null) u.addProperty("startCount", Store.num(u, "startCount") + 1);
        return new JsonObject();
    }

    // 学习时长（秒），按整分钟计入今日和累计，余下的秒数留到下次
    static Object upStudyTime(Req r) throws Fail {
        JsonObject u = r.user();
        int sec = Store.num(u, "studySeconds") + r.num("studyTime", 0);
        u.addProperty("studySeconds", sec % 60);
        u.addProperty("studyToday", Store.num(u, "studyToday") + sec / 60);
        u.addProperty("studyTotal", Store.num(u, "studyTotal") + sec / 60);
        return new JsonObject();
    }

    // 图片点击记录：该图点击数加一
    static Object clickRecord(Req r) throws Fail {
        JsonObject b = r.db.find("banners", "imgId", r.num("imgId", 0));
        if (b == null) throw new Fail(400, "图片不存在");
        b.addProperty("clickNum", Store.num(b, "clickNum") + 1);
        return new JsonObject();
    }

    // 我的：学习统计、未读、任务进度、读书卡
    static Object userCenter(Req r) throws Fail {
        JsonObject u = r.user(), o = new JsonObject();
        o.add("stats", stats(u));
        o.addProperty("hasNoRead", Store.num(u, "noRead") > 0);
        int done = u.has("doneTasks") ? u.getAsJsonArray("doneTasks").size() : 0;
        o.addProperty("taskProgress", (double) done / Math.max(1, r.db.all("tasks").size()));
        ReadApi.cardFlags(r, u, o);
        o.addProperty("isShowMyShop", Store.num(u, "ownShopId") > 0);
        return o;
    }

    // 学习统计：累计、今日（分钟）和天数
    static JsonObject stats(JsonObject u) {
        JsonObject stats = new JsonObject();
        stats.addProperty("amount", Store.num(u, "studyTotal") + "分");
        stats.addProperty("today", Store.num(u, "studyToday") + "分");
        stats.addProperty("total", Store.num(u, "studyDays") + "天");
        return stats;
    }
}

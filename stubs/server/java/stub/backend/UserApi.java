// Stand-in for the app's backend: login, SMS codes, the user centre and the bookshelf.
package stub.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stub.backend.Routes.Fail;
import stub.backend.Routes.Req;

class UserApi {

    // 登录回复里带的用户字段（UserBean）
    private static final String[] USER_KEYS = {"userName", "userMobile", "headPicture", "userLevel", "userPurse",
            "userPoints", "userWork", "userBirth", "sex"};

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
        JsonObject u = r.db.userOf(r.p.get("token"));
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

    // 手机号 + 密码
    static Object login(Req r) throws Fail {
        JsonObject u = r.db.find("users", "userMobile", r.str("mobile"));
        if (u == null || !u.get("password").getAsString().equals(r.str("sessionPwd"))) throw new Fail(400, "手机号或密码错误");
        return loginResult(r.db, u);
    }

    // 验证码：生成后写进日志（用户从日志读），另给一个临时 sessionToken
    static Object smsCode(Req r) throws Fail {
        String mobile = r.str("mobile");
        if (!mobile.matches("1\\d{10}")) throw new Fail(400, "手机号格式不正确");
        String code = String.valueOf(100000 + new Random().nextInt(900000));
        r.db.root.getAsJsonObject("smsCodes").addProperty(mobile, code);
        System.out.println("[stub] SMS code for " + mobile + ": " + code);
        JsonObject o = new JsonObject();
        o.addProperty("sessionToken", Long.toHexString(new Random().nextLong()));
        return o;
    }

    // 验证码登录；新手机号注册为新用户
    static Object mobileRegister(Req r) throws Fail {
        String mobile = r.str("mobile");
        JsonObject codes = r.db.root.getAsJsonObject("smsCodes");
        if (!codes.has(mobile) || !codes.get(mobile).getAsString().equals(r.str("verifyCode"))) throw new Fail(400, "验证码错误");
        codes.remove(mobile);
        JsonObject u = r.db.find("users", "userMobile", mobile);
        if (u == null) {
            u = new JsonObject();
            u.addProperty("userId", r.db.nextId("users", "userId"));
            u.addProperty("userMobile", mobile);
            u.addProperty("password", "");
            u.addProperty("userName", "用户" + mobile.substring(7));
            u.addProperty("headPicture", "http://files.example/files/head-100x100.png");
            u.add("bookShelf", new JsonArray());
            r.db.root.getAsJsonArray("users").add(u);
        }
        return loginResult(r.db, u);
    }

    private static JsonObject loginResult(Store db, JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("openId", db.newSession(u));
        for (String k : USER_KEYS) if (u.has(k)) o.add(k, u.get(k));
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

    // 书架：productType 0 为全部
    static Object bookShelf(Req r) throws Fail {
        JsonObject u = r.user();
        int type = r.num("productType", 0);
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : u.getAsJsonArray("bookShelf")) {
            if (type == 0 || Store.num(e.getAsJsonObject(), "productType") == type) l.add(e.getAsJsonObject());
        }
        JsonObject o = new JsonObject();
        o.add("userBookShelfs", Store.page(l, r.num("pageNo", 1), r.num("pageSize", 12)));
        return o;
    }
}

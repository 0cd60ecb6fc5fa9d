// Stand-in for the app's backend: login, SMS codes and the user centre.
package stub.backend;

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
}

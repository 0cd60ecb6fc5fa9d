// Stand-in for the app's backend: 我的：资料、设置、反馈.
package stub.backend;

import java.util.Base64;
import java.util.Map;

import com.google.gson.JsonObject;

import stub.backend.Routes.Fail;
import stub.backend.Routes.Raw;
import stub.backend.Routes.Req;

class MineApi {

    static void register(Map<String, Routes.Handler> m) {
        m.put("/user/setUserData", MineApi::setUserData);
        m.put("/user/setPortrait", MineApi::setPortrait);
        m.put("/user/feedback", MineApi::feedback);
        m.put("/user/experience", MineApi::experience);
        m.put("/img/*", MineApi::image);
    }

    // 个人资料：昵称、生日、职业、性别（1 男 0 女 3 保密）
    static Object setUserData(Req r) throws Fail {
        JsonObject u = r.user();
        if (r.str("userNick").trim().isEmpty()) throw new Fail(400, "昵称不能为空");
        u.addProperty("userName", r.str("userNick"));
        u.addProperty("userBirth", r.str("userBirth"));
        u.addProperty("userWork", r.str("userWork"));
        u.addProperty("sex", r.num("sex", 3));
        return new JsonObject();
    }

    // 头像：上传后的图片地址
    static Object setPortrait(Req r) throws Fail {
        JsonObject u = r.user();
        if (r.str("portrait").isEmpty()) throw new Fail(400, "图片地址为空");
        u.addProperty("headPicture", r.str("portrait"));
        return new JsonObject();
    }

    // 意见反馈：未登录也可提交
    static Object feedback(Req r) throws Fail {
        if (r.str("content").trim().isEmpty()) throw new Fail(400, "请输入反馈内容");
        JsonObject u = r.userOrNull(), f = new JsonObject();
        f.addProperty("feedbackId", Math.max(10000, r.db.nextId("feedbacks", "feedbackId")));
        f.addProperty("userId", u == null ? 0 : Store.num(u, "userId"));
        f.addProperty("content", r.str("content"));
        f.addProperty("img", r.str("img"));
        r.db.root.getAsJsonArray("feedbacks").add(f);
        return new JsonObject();
    }

    // 我的阅历：学习统计、昵称、每日一句（按日期轮换）、各类计数
    static Object experience(Req r) throws Fail {
        JsonObject u = r.user(), o = new JsonObject(), base = new JsonObject();
        o.add("stats", UserApi.stats(u));
        base.addProperty("userNick", u.get("userName").getAsString());
        o.add("userBase", base);
        o.add("motto", PointsApi.motto(r.db));
        JsonObject e = r.db.find("experiences", "userId", Store.num(u, "userId"));
        o.add("userExperience", e == null ? new JsonObject() : e);
        o.addProperty("shareUrl", "http://app.example/h5/experience?userId=" + Store.num(u, "userId"));
        o.addProperty("isVIP", VipApi.isVip(r.db, u, r.num("shopId", -1)) ? 1 : 0);
        return o;
    }

    // 对象存储：PUT 存图，GET 取回
    static Object image(Req r) throws Fail {
        JsonObject imgs = r.db.root.getAsJsonObject("images");
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        if (r.body != null && r.body.length > 0) {
            imgs.addProperty(name, Base64.getEncoder().encodeToString(r.body));
            return new Raw("text/plain", new byte[0]);
        }
        if (!imgs.has(name)) throw new Fail(404, "no such image: " + name);
        return new Raw("image/jpeg", Base64.getDecoder().decode(imgs.get(name).getAsString()));
    }
}

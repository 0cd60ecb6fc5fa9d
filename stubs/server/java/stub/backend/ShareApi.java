// Stand-in for the app's backend: 分享、海报、二维码、推广.
package stub.backend;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stub.backend.Routes.Fail;
import stub.backend.Routes.Req;

class ShareApi {

    private static final String FILES = "http://files.example/files/";

    static void register(Map<String, Routes.Handler> m) {
        m.put("/product/QRcode", ShareApi::poster);
        m.put("/user/shareRecord", ShareApi::shareRecord);
        m.put("/user/expandStatistics", ShareApi::expandStatistics);
        m.put("/user/myDynamicExpand", ShareApi::dynamicExpand);
        m.put("/user/expandList", ShareApi::expandList);
        m.put("/user/myExpandQRcode", ShareApi::expandQrcode);
    }

    // 作品海报：带作品（和章节）与用户的图片
    static Object poster(Req r) throws Fail {
        JsonObject u = r.user(), p = r.db.find("products", "productId", r.num("productId", -1));
        if (p == null) throw new Fail(400, "作品不存在");
        int res = r.num("resourceId", 0);
        JsonObject o = new JsonObject();
        o.addProperty("productQRcode", FILES + "poster-p" + Store.num(p, "productId") + (res > 0 ? "-r" + res : "")
                + "-u" + Store.num(u, "userId") + "-600x804.png");
        return o;
    }

    // 分享记录：分享成功后客户端上报
    static Object shareRecord(Req r) throws Fail {
        JsonObject u = r.user(), s = new JsonObject();
        s.addProperty("userId", Store.num(u, "userId"));
        for (String k : new String[]{"shopId", "productId", "type"}) s.addProperty(k, r.num(k, 0));
        s.addProperty("platform", r.str("platform"));
        s.addProperty("createTime", LocalDateTime.now().format(VipApi.TIME));
        r.db.root.getAsJsonArray("shares").add(s);
        return new JsonObject();
    }

    // 推广中心：推广人数、积分、收益，排行榜
    static Object expandStatistics(Req r) throws Fail {
        JsonObject u = r.user(), s = new JsonObject(), o = new JsonObject();
        int shopId = r.num("shopId", -1), vip = 0, credits = 0;
        double money = 0;
        List<JsonObject> l = expands(r.db, Store.num(u, "userId"), shopId, false);
        for (JsonObject e : l) {
            vip += Store.num(e, "isvip");
            credits += Store.num(e, "credits");
            money += e.get("money").getAsDouble();
        }
        s.addProperty("user", l.size());
        s.addProperty("vipUser", vip);
        s.addProperty("credits", credits);
        s.addProperty("money", money);
        o.add("userExpand", s);
        // 排行第一的推广人头像
        Map<Integer, Integer> n = new HashMap<>();
        int top = 0;
        for (JsonObject e : expands(r.db, 0, shopId, false)) {
            int id = Store.num(e, "userId");
            n.merge(id, 1, Integer::sum);
            if (top == 0 || n.get(id) > n.get(top)) top = id;
        }
        JsonObject rank = r.db.root.getAsJsonObject("expandRanking").deepCopy(), tu = r.db.find("users", "userId", top);
        rank.addProperty("rankingUrl", rank.get("rankingUrl").getAsString() + "?shopId=" + shopId);
        rank.addProperty("rankUserPhoto", tu == null ? "" : tu.get("headPicture").getAsString());
        o.add("rangking", rank);
        o.addProperty("vipPosterDisplay", VipApi.isVip(r.db, u, shopId) ? 1 : 0);
        o.addProperty("isDisplayShareHint", l.isEmpty());
        return o;
    }

    // 最近三个有推广的日子，每天的推广人数
    static Object dynamicExpand(Req r) throws Fail {
        JsonObject u = r.user(), o = new JsonObject();
        TreeMap<String, Integer> days = new TreeMap<>();
        for (JsonObject e : expands(r.db, Store.num(u, "userId"), r.num("shopId", -1), false)) {
            days.merge(e.get("createDate").getAsString().substring(0, 10), 1, Integer::sum);
        }
        JsonArray a = new JsonArray();
        for (String d : days.descendingKeySet()) {
            if (a.size() == 3) break;
            JsonObject x = new JsonObject();
            x.addProperty("dates", d);
            x.addProperty("user", days.get(d));
            a.add(x);
        }
        o.add("expand", a);
        return o;
    }

    // 推广记录，新的在前；type 1 只要开通了 VIP 的
    static Object expandList(Req r) throws Fail {
        JsonObject u = r.user(), o = new JsonObject();
        List<JsonObject> l = expands(r.db, Store.num(u, "userId"), r.num("shopId", -1), r.num("type", 0) == 1);
        o.add("userExpand", Store.page(l, r.num("pageNo", 1), r.num("pageSize", 20)));
        return o;
    }

    // 推广二维码海报：微信一组、QQ 一组，图上带用户
    static Object expandQrcode(Req r) throws Fail {
        JsonObject u = r.user(), o = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject g : r.db.all("expandQrcodes")) {
            JsonObject x = new JsonObject();
            x.add("code", g.get("code"));
            x.add("name", g.get("name"));
            JsonArray urls = new JsonArray();
            for (JsonElement img : g.getAsJsonArray("imgs")) {
                JsonObject i = new JsonObject();
                i.addProperty("url", FILES + img.getAsString() + "-u" + Store.num(u, "userId") + ".png");
                urls.add(i);
            }
            x.add("list", urls);
            list.add(x);
        }
        o.add("list", list);
        return o;
    }

    // userId 0 为所有人；shopId 不大于 0 时不分店铺
    private static List<JsonObject> expands(Store db, int userId, int shopId, boolean vipOnly) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject e : db.all("expands")) {
            if ((userId == 0 || Store.num(e, "userId") == userId) && (shopId <= 0 || Store.num(e, "shopId") == shopId)
                    && (!vipOnly || Store.num(e, "isvip") == 1)) l.add(e);
        }
        l.sort((a, b) -> b.get("createDate").getAsString().compareTo(a.get("createDate").getAsString()));
        return l;
    }

}

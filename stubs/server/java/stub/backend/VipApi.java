// Stand-in for the app's backend: 会员、会员卡.
package stub.backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

import stub.backend.Routes.Fail;
import stub.backend.Routes.Req;

class VipApi {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(Map<String, Routes.Handler> m) {
        m.put("/user/myVIP", VipApi::myVip);
        m.put("/user/freeShopVIP", VipApi::freeShopVip);
        m.put("/user/getCard", VipApi::getCard);
        m.put("/user/getCardInfo", VipApi::getCardInfo);
        m.put("/user/useVipCardByCDKey", VipApi::useCard);
    }

    // 会员中心：本店会员到期时间（没开通过为 "未开通"）、年费、店名
    static Object myVip(Req r) throws Fail {
        JsonObject u = r.user(), shop = r.db.shop(r.num("shopId", 1)), v = vip(r.db, u, Store.num(shop, "shopId"));
        JsonObject o = new JsonObject();
        o.addProperty("endDate", v == null ? "未开通" : v.get("vipEndTime").getAsString());
        o.addProperty("vipFee", shop.get("vipFee").getAsDouble());
        o.addProperty("shopName", shop.get("shopName").getAsString());
        return o;
    }

    // 免费店铺直接开通一年
    static Object freeShopVip(Req r) throws Fail {
        JsonObject u = r.user(), shop = r.db.shop(r.num("shopId", 1));
        if (shop.get("vipFee").getAsDouble() > 0) throw new Fail(400, "该店铺会员需付费开通");
        return grant(r.db, u, shop, 12);
    }

    // 我的会员卡：status 0 未使用，1 已使用；shopId 不大于 0 时不分店铺
    static Object getCard(Req r) throws Fail {
        JsonObject u = r.user(), o = new JsonObject();
        int shopId = r.num("shopId", -1), status = r.num("status", 0);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : r.db.all("vipCards")) {
            if (Store.num(c, "userId") == Store.num(u, "userId") && Store.num(c, "status") == status
                    && (shopId <= 0 || Store.num(c, "shopId") == shopId)) l.add(card(r.db, c));
        }
        o.add("userVipCard", Store.page(l, r.num("pageNo", 1), r.num("pageSize", 20)));
        return o;
    }

    static Object getCardInfo(Req r) throws Fail {
        JsonObject u = r.user(), c = r.db.find("vipCards", "vipCardId", r.num("id", 0));
        if (c == null || Store.num(c, "userId") != Store.num(u, "userId")) throw new Fail(400, "会员卡不存在");
        return card(r.db, c);
    }

    // 用兑换码开通：卡记为已用，本店会员按卡的月数延长
    static Object useCard(Req r) throws Fail {
        JsonObject u = r.user(), c = r.db.find("vipCards", "code", r.str("code").trim().toUpperCase());
        if (c == null) throw new Fail(400, "兑换码不存在");
        if (Store.num(c, "status") == 1) throw new Fail(400, "该兑换码已被使用");
        c.addProperty("status", 1);
        c.addProperty("useDate", LocalDateTime.now().format(TIME));
        c.addProperty("useName", u.get("userName").getAsString());
        c.addProperty("useUserId", Store.num(u, "userId"));
        JsonObject o = new JsonObject();
        o.add("shop", grant(r.db, u, r.db.shop(Store.num(c, "shopId")), Store.num(c, "months")));
        return o;
    }

    /** 用户在某店的会员记录，没有时 null */
    static JsonObject vip(Store db, JsonObject u, int shopId) {
        for (JsonObject v : db.all("vips")) {
            if (Store.num(v, "userId") == Store.num(u, "userId") && Store.num(v, "shopId") == shopId) return v;
        }
        return null;
    }

    /** 会员未过期 */
    static boolean isVip(Store db, JsonObject u, int shopId) {
        return current(vip(db, u, shopId));
    }

    /** 这条会员记录未过期 */
    static boolean current(JsonObject v) {
        return v != null && LocalDateTime.parse(v.get("vipEndTime").getAsString(), TIME).isAfter(LocalDateTime.now());
    }

    // 开通或续期 months 个月：未过期的从原到期时间往后加，否则从现在起
    private static JsonObject grant(Store db, JsonObject u, JsonObject shop, int months) {
        int shopId = Store.num(shop, "shopId");
        LocalDateTime now = LocalDateTime.now().withNano(0);
        JsonObject v = vip(db, u, shopId);
        if (v == null) {
            v = new JsonObject();
            v.addProperty("userId", Store.num(u, "userId"));
            v.addProperty("shopId", shopId);
            db.root.getAsJsonArray("vips").add(v);
        }
        LocalDateTime end = v.has("vipEndTime") ? LocalDateTime.parse(v.get("vipEndTime").getAsString(), TIME) : now;
        if (!end.isAfter(now)) {
            end = now;
            v.addProperty("vipStartTime", now.format(TIME));
        }
        v.addProperty("vipEndTime", end.plusMonths(months).format(TIME));
        JsonObject o = new JsonObject();
        o.addProperty("shopId", shopId);
        o.addProperty("shopName", shop.get("shopName").getAsString());
        o.addProperty("picture", shop.get("picture").getAsString());
        o.addProperty("vipFee", shop.get("vipFee").getAsDouble());
        o.addProperty("userLevel", Store.num(u, "userLevel"));
        o.addProperty("isExpire", 0);
        o.add("vipStartTime", v.get("vipStartTime"));
        o.add("vipEndTime", v.get("vipEndTime"));
        return o;
    }

    // 卡面：二维码图片（相对服务器根的路径）和分享内容
    private static JsonObject card(Store db, JsonObject c) {
        JsonObject o = c.deepCopy(), shop = db.find("shops", "shopId", Store.num(c, "shopId"));
        String code = c.get("code").getAsString();
        o.addProperty("qrCode", "files/card-" + code + "-300x300.png");
        o.addProperty("shareUrl", "http://share.example/card/" + code);
        o.addProperty("shareTitle", "送你一张" + c.get("name").getAsString());
        o.addProperty("shareDescr", "兑换码 " + code + "，在会员中心的折扣码支付里输入即可开通" + shop.get("shopName").getAsString() + "会员");
        o.addProperty("sharePhoto", shop.get("picture").getAsString());
        return o;
    }
}

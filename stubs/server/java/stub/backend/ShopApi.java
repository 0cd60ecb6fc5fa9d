// Stand-in for the app's backend: 店铺、老师、专栏.
package stub.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stub.backend.Routes.Fail;
import stub.backend.Routes.Req;

class ShopApi {

    static void register(Map<String, Routes.Handler> m) {
        m.put("/user/getFocusShopList", ShopApi::focusList);
        m.put("/user/setFocusShop", ShopApi::setFocus);
        m.put("/user/setDefaultShop", ShopApi::setDefault);
        m.put("/user/isFocusShop", ShopApi::isFocus);
        m.put("/search/searchShopByKey", ShopApi::search);
        m.put("/shop/getshopHotKeyword", ShopApi::hotKeywords);
        m.put("/shop/shopRecommend", ShopApi::recommend);
        m.put("/shop/noFocusShop", ShopApi::noFocus);
    }

    // 用户关注的店铺，默认店铺在前
    static List<JsonObject> focusOf(Store db, int userId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject f : db.all("focus")) {
            if (Store.num(f, "userId") != userId) continue;
            if (Store.num(f, "isDefault") == 1) l.add(0, f);
            else l.add(f);
        }
        return l;
    }

    static JsonObject focusRow(Store db, int userId, int shopId) {
        for (JsonObject f : focusOf(db, userId)) if (Store.num(f, "shopId") == shopId) return f;
        return null;
    }

    private static int uid(JsonObject u) {
        return u.get("userId").getAsInt();
    }

    // 店铺的列表项：不带邀请码，带当前用户是否已关注
    private static JsonObject shopItem(Store db, JsonObject s, int userId) {
        JsonObject o = s.deepCopy();
        o.remove("inviteCode");
        int id = Store.num(s, "shopId");
        o.addProperty("isFocus", focusRow(db, userId, id) == null ? 0 : 1);
        o.addProperty("isSecret", Store.num(s, "isSecret"));
        return o;
    }

    static Object focusList(Req r) throws Fail {
        JsonObject u = r.user();
        JsonArray a = new JsonArray();
        for (JsonObject f : focusOf(r.db, uid(u))) {
            JsonObject s = r.db.find("shops", "shopId", Store.num(f, "shopId"));
            if (s == null) continue;
            JsonObject o = shopItem(r.db, s, uid(u));
            o.addProperty("isDefault", Store.num(f, "isDefault"));
            // isExpire 1：本店会员未过期，列表显示会员到期时间
            JsonObject v = VipApi.vip(r.db, u, Store.num(f, "shopId"));
            o.addProperty("isExpire", VipApi.current(v) ? 1 : 0);
            if (v != null) o.add("vipEndTime", v.get("vipEndTime"));
            a.add(o);
        }
        JsonObject res = new JsonObject();
        res.add("shops", a);
        return res;
    }

    // actionType 1 关注（保密店铺要邀请码），0 取消关注
    static Object setFocus(Req r) throws Fail {
        JsonObject u = r.user();
        JsonObject s = r.db.shop(r.num("shopId", 0));
        int shopId = Store.num(s, "shopId");
        JsonObject row = focusRow(r.db, uid(u), shopId);
        JsonArray all = r.db.root.getAsJsonArray("focus");
        if (r.num("actionType", 1) == 0) {
            if (row != null) all.remove(row);
            return new JsonObject();
        }
        if (row != null) return new JsonObject();
        if (Store.num(s, "isSecret") == 1) {
            if (r.str("inviteCode").isEmpty()) throw new Fail(400, "该店铺需要邀请码");
            if (!r.str("inviteCode").equals(s.get("inviteCode").getAsString())) throw new Fail(400, "邀请码错误");
        }
        JsonObject f = new JsonObject();
        f.addProperty("userId", uid(u));
        f.addProperty("shopId", shopId);
        f.addProperty("isDefault", focusOf(r.db, uid(u)).isEmpty() ? 1 : 0);
        all.add(f);
        return new JsonObject();
    }

    // 设为默认店铺（须已关注）
    static Object setDefault(Req r) throws Fail {
        JsonObject u = r.user();
        int shopId = r.num("shopId", 0);
        if (focusRow(r.db, uid(u), shopId) == null) throw new Fail(400, "未关注该店铺");
        for (JsonObject f : focusOf(r.db, uid(u))) f.addProperty("isDefault", Store.num(f, "shopId") == shopId ? 1 : 0);
        return new JsonObject();
    }

    // 扫码：二维码里的店铺
    static Object isFocus(Req r) throws Fail {
        JsonObject u = r.user(), res = new JsonObject();
        res.add("shop", shopItem(r.db, r.db.shop(r.num("shopId", 0)), uid(u)));
        return res;
    }

    static Object search(Req r) {
        int userId = uid(CommentApi.viewer(r));
        JsonArray a = new JsonArray();
        List<JsonObject> found = Store.search(r.db.all("shops"), r.str("keyword"), "shopName", "introduction");
        for (JsonElement e : Store.page(found, r.num("pageNo", 1), r.num("pageSize", 20))) a.add(shopItem(r.db, e.getAsJsonObject(), userId));
        JsonObject res = new JsonObject();
        res.add("shop", a);
        return res;
    }

    static Object hotKeywords(Req r) {
        JsonObject res = new JsonObject();
        res.add("shopHotKeyword", r.db.root.getAsJsonArray("shopHotKeywords").deepCopy());
        return res;
    }

    // 推荐的店铺（isRecommend 1）
    static Object recommend(Req r) {
        int userId = uid(CommentApi.viewer(r));
        JsonArray a = new JsonArray();
        for (JsonObject s : r.db.all("shops")) if (Store.num(s, "isRecommend") == 1) a.add(shopItem(r.db, s, userId));
        JsonObject res = new JsonObject();
        res.add("shop", a);
        return res;
    }

    // 还没关注的店铺，分页
    static Object noFocus(Req r) throws Fail {
        int userId = uid(r.user());
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject s : r.db.all("shops")) {
            if (focusRow(r.db, userId, Store.num(s, "shopId")) != null) continue;
            JsonObject o = shopItem(r.db, s, userId);
            o.addProperty("isFoucs", 0);
            l.add(o);
        }
        JsonObject res = new JsonObject();
        res.add("shops", Store.page(l, r.num("pageNo", 1), r.num("pageSize", 20)));
        return res;
    }
}

// Stand-in for the app's backend: 收藏、书架、浏览记录、下载、播放记录.
package stub.backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stub.backend.Routes.Fail;
import stub.backend.Routes.Req;

class LibraryApi {

    static void register(Map<String, Routes.Handler> m) {
        m.put("/user/getCollectionItems", LibraryApi::collections);
        m.put("/user/deleteCollectionItem", LibraryApi::delCollection);
        m.put("/bookShelf/listByPage", LibraryApi::bookShelf);
        m.put("/bookShelf/add", LibraryApi::addShelf);
        m.put("/bookShelf/del", LibraryApi::delShelf);
        m.put("/user/playRecords", LibraryApi::playRecords);
        m.put("/user/addPlayRecord", LibraryApi::addPlayRecord);
    }

    // 用户的一条收藏：type 9 为音乐专辑，其余为产品（合辑带 resourceId）
    static JsonObject collection(Store db, JsonObject me, boolean music, int id, int resourceId) {
        for (JsonObject c : db.all("collections")) {
            if (Store.num(c, "userId") == Store.num(me, "userId") && (Store.num(c, "colletionType") == 9) == music
                    && Store.num(c, "somethingId") == id && Store.num(c, "resourceId") == resourceId) return c;
        }
        return null;
    }

    static boolean collected(Store db, JsonObject me, int productId, int resourceId) {
        return me != null && collection(db, me, false, productId, resourceId) != null;
    }

    // 我的收藏，新的在前；shopId -1 为不限店铺
    static Object collections(Req r) throws Fail {
        JsonObject me = r.user();
        int shopId = r.num("shopId", -1), combines = 0;
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : r.db.all("collections")) {
            if (Store.num(c, "userId") != Store.num(me, "userId")) continue;
            boolean music = Store.num(c, "colletionType") == 9;
            JsonObject p = music ? r.db.find("musics", "id", Store.num(c, "somethingId")) : r.db.find("products", "productId", Store.num(c, "somethingId"));
            if (shopId >= 0 && Store.num(p, "shopId") != shopId) continue;
            JsonObject o = c.deepCopy();
            if (music) o.addProperty("colletionType", 1); // 列表里音乐专辑按类型 1 显示：整个名字、无类型图标
            o.add("somethingImg", p.get("mainPhoto"));
            o.add("somethingTitle", p.get(music ? "specialName" : "productTitle"));
            o.add("content", p.get(music ? "authorName" : "productInstr"));
            for (JsonElement e : music ? new JsonArray() : p.getAsJsonArray("resources")) {
                if (Store.num(e.getAsJsonObject(), "resourceId") == Store.num(c, "resourceId")) {
                    o.add("somethingTitle", e.getAsJsonObject().get("title"));
                    o.add("content", p.get("productTitle"));
                }
            }
            combines += Store.num(c, "isCombines");
            l.add(0, o);
        }
        JsonObject o = new JsonObject();
        o.add("collections", Store.page(l, r.num("pageNo", 1), r.num("pageSize", 20)));
        o.addProperty("combines", String.valueOf(combines));
        return o;
    }

    static Object delCollection(Req r) throws Fail {
        JsonObject me = r.user(), c = r.db.find("collections", "collectionId", r.num("collectionId", -1));
        if (c == null || Store.num(c, "userId") != Store.num(me, "userId")) throw new Fail(400, "收藏不存在");
        r.db.root.getAsJsonArray("collections").remove(c);
        return new JsonObject();
    }

    // 书架：新加的（bookShelfs，带 userId）在前，再是用户记录里的 bookShelf
    private static List<JsonObject> shelf(Store db, JsonObject me) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject b : db.all("bookShelfs")) if (Store.num(b, "userId") == Store.num(me, "userId")) l.add(0, b);
        if (me.has("bookShelf")) for (JsonElement e : me.getAsJsonArray("bookShelf")) l.add(e.getAsJsonObject());
        return l;
    }

    // productType 0 为全部
    static Object bookShelf(Req r) throws Fail {
        int type = r.num("productType", 0);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject b : shelf(r.db, r.user())) if (type == 0 || Store.num(b, "productType") == type) l.add(b);
        JsonObject o = new JsonObject();
        o.add("userBookShelfs", Store.page(l, r.num("pageNo", 1), r.num("pageSize", 12)));
        return o;
    }

    static boolean onShelf(Store db, JsonObject me, int productType, int productId) {
        for (JsonObject b : shelf(db, me)) {
            if ((Store.num(b, "productType") == 9) == (productType == 9) && Store.num(b, "productId") == productId) return true;
        }
        return false;
    }

    // 加入书架：resType 9 为音乐专辑，其余按产品类型；已在书架上时不重复
    static Object addShelf(Req r) throws Fail {
        JsonObject me = r.user();
        int id = r.num("productId", -1), type = r.num("resType", 0);
        JsonObject p = type == 9 ? r.db.find("musics", "id", id) : r.db.find("products", "productId", id);
        if (p == null) throw new Fail(400, "内容不存在");
        if (type != 9) type = Store.num(p, "type");
        if (onShelf(r.db, me, type, id)) return new JsonObject();
        JsonObject b = new JsonObject();
        b.addProperty("bookShelfId", r.db.nextId("bookShelfs", "bookShelfId"));
        b.add("userId", me.get("userId"));
        b.addProperty("id", b.get("bookShelfId").getAsInt());
        b.addProperty("productId", id);
        b.addProperty("productType", type);
        b.addProperty("name", r.str("name"));
        b.addProperty("bookPhoto", r.str("bookPhoto"));
        b.addProperty("progress", "未播");
        b.addProperty("resType", r.num("resType", 0));
        b.addProperty("isMultiset", r.num("isMultiset", 0));
        b.addProperty("isCombines", r.num("isCombines", 0));
        r.db.root.getAsJsonArray("bookShelfs").add(b);
        return new JsonObject();
    }

    // 移出书架：ids 为逗号分隔的 bookShelfId
    static Object delShelf(Req r) throws Fail {
        JsonObject me = r.user();
        List<String> ids = Arrays.asList(r.str("ids").split(","));
        for (JsonObject b : shelf(r.db, me)) {
            if (!ids.contains(b.get("bookShelfId").getAsString())) continue;
            if (!r.db.root.getAsJsonArray("bookShelfs").remove(b)) me.getAsJsonArray("bookShelf").remove(b);
        }
        return new JsonObject();
    }

    // 上传收听、观看进度：每个产品只留最新的一条；音乐按专辑（categoryId）记
    static Object addPlayRecord(Req r) throws Fail {
        JsonObject me = r.user(), o = new JsonObject();
        int type = r.num("type", 1), id = type == 9 && r.num("categoryId", 0) > 0 ? r.num("categoryId", 0) : r.num("productId", -1);
        JsonArray all = r.db.root.getAsJsonArray("playRecords");
        for (JsonObject p : r.db.all("playRecords")) {
            if (Store.num(p, "userId") == Store.num(me, "userId") && Store.num(p, "type") == type && Store.num(p, "productId") == id) all.remove(p);
        }
        o.add("userId", me.get("userId"));
        o.addProperty("productId", id);
        o.addProperty("resourceId", r.num("resourceId", 0));
        o.addProperty("type", type);
        o.addProperty("progress", "已播" + r.str("progress") + "%");
        o.addProperty("position", r.num("position", 0));
        o.addProperty("playDate", Store.now().substring(0, 10));
        all.add(o);
        return new JsonObject();
    }

    // 浏览记录：新的在前，按播放日期分组
    static Object playRecords(Req r) throws Fail {
        JsonObject me = r.user();
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : r.db.all("playRecords")) if (Store.num(p, "userId") == Store.num(me, "userId")) l.add(0, p);
        l.sort((a, b) -> b.get("playDate").getAsString().compareTo(a.get("playDate").getAsString()));
        Map<String, JsonArray> days = new LinkedHashMap<>();
        for (JsonElement e : Store.page(l, r.num("pageNo", 1), r.num("pageSize", 20))) {
            JsonObject p = e.getAsJsonObject(), o = new JsonObject();
            boolean music = Store.num(p, "type") == 9;
            JsonObject s = music ? r.db.find("musics", "id", Store.num(p, "productId")) : r.db.find("products", "productId", Store.num(p, "productId"));
            for (String k : new String[]{"productId", "type", "progress"}) o.add(k, p.get(k));
            o.add("bookName", s.get(music ? "specialName" : "productTitle"));
            o.add("mainPhoto", s.get("mainPhoto"));
            o.add("bookAuthor", s.get(music ? "authorName" : "anthor"));
            o.addProperty("isSingular", Store.num(s, "isSingular"));
            o.addProperty("isMultiset", Store.num(s, "isMultiset"));
            o.addProperty("collectionNum", music ? "共" + s.getAsJsonArray("tracks").size() + "首" : "");
            o.addProperty("videoDuration", s.has("videoDuration") ? s.get("videoDuration").getAsString() : "");
            days.computeIfAbsent(p.get("playDate").getAsString(), d -> new JsonArray()).add(o);
        }
        JsonArray a = new JsonArray();
        for (Map.Entry<String, JsonArray> d : days.entrySet()) {
            JsonObject g = new JsonObject();
            g.addProperty("playDate", d.getKey());
            g.add("recordList", d.getValue());
            a.add(g);
        }
        JsonObject o = new JsonObject();
        o.add("userPlayRecords", a);
        return o;
    }

}

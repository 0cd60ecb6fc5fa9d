// Stand-in for the app's backend: 搜索：热词、店铺分类、按关键字或分类搜产品、某一类的更多结果.
package stub.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stub.backend.Routes.Req;

class SearchApi {

    // 每类结果在总搜索里先给的条数，其余由“更多”分页
    private static final int PREVIEW = 3;
    // 分组顺序：视频、音频、文字
    private static final int[] TYPES = {4, 3, 2};

    static void register(Map<String, Routes.Handler> m) {
        m.put("/api/getHotKeywords", SearchApi::hotKeywords);
        m.put("/product/getCategoriesByShop", SearchApi::categories);
        m.put("/search/search", SearchApi::search);
        m.put("/search/productSearch", SearchApi::search);
        m.put("/search/searchMore", SearchApi::searchMore);
    }

    // 热词：搜得最多的 6 个；搜得最多的作输入框提示
    static Object hotKeywords(Req r) {
        List<JsonObject> l = r.db.all("searchKeys");
        l.sort((a, b) -> Store.num(b, "times") - Store.num(a, "times"));
        JsonArray hots = new JsonArray();
        for (JsonObject k : l.subList(0, Math.min(6, l.size()))) {
            JsonObject h = new JsonObject();
            h.add("searchKey", k.get("keyword"));
            hots.add(h);
        }
        JsonObject def = new JsonObject(), o = new JsonObject();
        def.addProperty("keyword", l.isEmpty() ? "" : l.get(0).get("keyword").getAsString());
        o.add("hots", hots);
        o.add("defaultKeyword", def);
        return o;
    }

    // 店铺的一级分类
    static Object categories(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject c : r.db.all("categories")) {
            if (Store.num(c, "shopId") == r.num("shopId", 1) && Store.num(c, "parentId") == 0) a.add(r.db.item(c));
        }
        JsonObject o = new JsonObject();
        o.add("categories", a);
        return o;
    }

    // 搜索（全局和店铺内）：按类分组，每组先给 PREVIEW 条；关键字搜索记进热词次数
    static Object search(Req r) {
        List<JsonObject> hits = hits(r);
        if (r.num("isCategorySearch", 0) == 0) count(r.db, r.str("keyword").trim());
        JsonArray groups = new JsonArray();
        for (int t : TYPES) {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject h : hits) if (Store.num(h, "type") == t) l.add(h);
            if (l.isEmpty()) continue;
            JsonObject g = new JsonObject();
            g.addProperty("type", t);
            g.add("list", Store.page(l, 1, PREVIEW));
            groups.add(g);
        }
        JsonObject o = links(r);
        o.add("searchData", groups);
        return o;
    }

    // 某一类的全部结果，分页（默认第 1 页，每页 20 条）
    static Object searchMore(Req r) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject h : hits(r)) if (Store.num(h, "type") == r.num("type", 0)) l.add(h);
        JsonObject o = links(r);
        o.add("searchData", Store.page(l, r.num("pageNo", 1), r.num("pageSize", 20)));
        return o;
    }

    // 店铺里命中的产品（SearchDataBean）：分类搜索按 categoryId，否则按关键字
    private static List<JsonObject> hits(Req r) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : r.db.all("products")) {
            if (Store.num(p, "shopId") == r.num("shopId", 1)) l.add(p);
        }
        if (r.num("isCategorySearch", 0) == 1) {
            l.removeIf(p -> Store.num(p, "categoryId") != r.num("categoryId", 0));
        } else {
            l = Store.search(l, r.str("keyword"), "productTitle", "productInstr", "anthor");
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : l) {
            JsonObject d = new JsonObject();
            d.add("uid", p.get("productId"));
            d.addProperty("type", Store.num(p, "isVideo") == 1 ? 4 : Store.num(p, "isArctile") == 1 ? 2 : 3);
            d.addProperty("issingular", Store.num(p, "isSingular"));
            d.addProperty("isMultiset", Store.num(p, "isMultiset"));
            d.addProperty("isVideo", Store.num(p, "isVideo"));
            d.addProperty("isAudio", Store.num(p, "isAudio"));
            d.add("title", p.get("productTitle"));
            d.add("instr", p.get("productInstr"));
            d.add("photo", p.get("mainPhoto"));
            d.add("shopName", r.db.item(p).get("shopName"));
            out.add(d);
        }
        return out;
    }

    private static void count(Store db, String keyword) {
        if (keyword.isEmpty()) return;
        JsonObject k = db.find("searchKeys", "keyword", keyword);
        if (k == null) {
            k = new JsonObject();
            k.addProperty("keyword", keyword);
            db.root.getAsJsonArray("searchKeys").add(k);
        }
        k.addProperty("times", Store.num(k, "times") + 1);
    }

    // 搜索结果页的分享地址
    private static JsonObject links(Req r) {
        JsonObject o = new JsonObject();
        String q = "?shopId=" + r.num("shopId", 1) + "&keyword=" + r.str("keyword");
        o.addProperty("combines", "http://share.example/combines" + q);
        o.addProperty("wxShareUrl", "http://share.example/search" + q);
        o.addProperty("shareUrl", "http://share.example/search" + q);
        return o;
    }
}

// Stand-in for the app's backend: 音频：详情、播放列表、音乐专辑、分类与热门.
package stub.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stub.backend.Routes.Fail;
import stub.backend.Routes.Req;

import static stub.backend.Store.str;

class AudioApi {

    static void register(Map<String, Routes.Handler> m) {
        m.put("/product/getProductDetail", AudioApi::productDetail);
        m.put("/product/getProductById", AudioApi::productById);
        m.put("/product/nextProduct", AudioApi::nextProduct);
        m.put("/search/getAudioPlays", AudioApi::audioPlays);
        m.put("/search/getAudioPlayInfo", AudioApi::audioPlayInfo);
        m.put("/search/getAudioPlayArticle", AudioApi::audioPlayArticle);
        m.put("/music/musicSpecialDetail", AudioApi::musicDetail);
        m.put("/bookCourse/moreChapter", AudioApi::moreChapter);
        m.put("/music/getMusicCategories", AudioApi::musicCategories);
        m.put("/music/getMusicListByCategoryId", AudioApi::musicList);
        m.put("/product/getHotProduct", AudioApi::hotProducts);
        m.put("/product/getMultilevelCategoriesByShop", AudioApi::shopCategories);
        m.put("/search/getAllByCategory", AudioApi::allByCategory);
    }

    private static final String SHARE = "http://share.example/";

    // 音频详情页；每看一次播放数加一
    static Object productDetail(Req r) throws Fail {
        JsonObject p = r.db.product(r.num("id", 0)), u = CommentApi.viewer(r), o = new JsonObject();
        int id = Store.num(p, "productId");
        p.addProperty("visitNum", Store.num(p, "visitNum") + 1);
        JsonObject res = r.db.item(p);
        res.addProperty("productShareInstr", str(p, "productInstr"));
        res.addProperty("resourceId", firstRes(p));
        res.addProperty("commentNum", commentNum(r.db, id));
        res.addProperty("isColl", LibraryApi.collected(r.db, u, id, 0) ? 1 : 0);
        res.addProperty("isSupport", CommentApi.liked(p, u) ? 1 : 0);
        o.add("res", res);
        o.addProperty("shareUrl", SHARE + "p/" + id);
        o.addProperty("wxshareUrl", SHARE + "wx/p/" + id);
        o.addProperty("isBookShelf", LibraryApi.onShelf(r.db, u, 0, id) ? 1 : 0);
        o.addProperty("ebookId", Store.num(p, "ebookId"));
        o.addProperty("hasEbook", Store.num(p, "ebookId") > 0 ? 1 : 0);
        goodBooks(o, p);
        o.addProperty("hasBorrrow", p.has("isbn") ? 1 : 0);
        o.add("shop", r.db.item(r.db.find("shops", "shopId", Store.num(p, "shopId"))));
        List<JsonObject> same = new ArrayList<>();
        for (JsonObject q : r.db.all("products")) {
            if (Store.num(q, "categoryId") == Store.num(p, "categoryId") && q != p && same.size() < 6) same.add(r.db.item(q));
        }
        o.add("products", array(same));
        o.add("tags", r.db.tags(p));
        return o;
    }

    // 老版音频/视频/文章页：resType 2 音频，3 视频
    static Object productById(Req r) throws Fail {
        return bookDetail(r, r.db.product(r.num("productId", 0)));
    }

    // 播放完后的下一个产品：同一分类里排在后面的一个（到末尾回到第一个）
    static Object nextProduct(Req r) throws Fail {
        JsonObject p = r.db.product(r.num("productId", 0));
        int cat = r.num("categoryId", 0) > 0 ? r.num("categoryId", 0) : Store.num(p, "categoryId");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject q : r.db.all("products")) {
            if (Store.num(q, "categoryId") == cat && Store.num(q, "isAudio") == 1) l.add(q);
        }
        if (l.isEmpty()) throw new Fail(500, "没有下一个了");
        return bookDetail(r, l.get((l.indexOf(p) + 1) % l.size()));
    }

    // BookDetail（ShowWz 文章、ShowYp 音频、ShowSp 视频）：resType 3 取视频地址，其余取音频
    private static JsonObject bookDetail(Req r, JsonObject p) {
        JsonObject u = CommentApi.viewer(r), o = r.db.item(p), shop = r.db.find("shops", "shopId", Store.num(p, "shopId"));
        int id = Store.num(p, "productId"), shopId = Store.num(p, "shopId");
        JsonObject res = res(p, firstRes(p));
        boolean video = r.num("resType", Store.num(p, "resType")) == 3;
        o.addProperty("resourceId", firstRes(p));
        o.addProperty("resUrl", video && (res == null || !res.has("videoUrl")) ? str(p, "videoUrl") : str(res, video ? "videoUrl" : "audioUrl"));
        o.addProperty("shopPhoto", str(shop, "picture"));
        o.addProperty("vipDescr", str(shop, "introduction"));
        o.addProperty("information", shop == null || !shop.has("vipFee") ? 0 : shop.get("vipFee").getAsDouble());
        o.addProperty("intro", str(p, "productInstr"));
        o.addProperty("shareUrl", p.has("shareUrl") ? str(p, "shareUrl") : SHARE + "p/" + id);
        o.addProperty("qqUrl", SHARE + "qq/p/" + id);
        o.addProperty("wxUrl", SHARE + "wx/p/" + id);
        o.addProperty("answerAwardUrl", str(p, "answerAwardUrl"));
        o.addProperty("commentNum", commentNum(r.db, id));
        o.addProperty("isColl", LibraryApi.collected(r.db, u, id, 0) ? 1 : 0);
        o.addProperty("isSupport", CommentApi.liked(p, u) ? 1 : 0);
        o.addProperty("isFocusShop", ShopApi.focusRow(r.db, Store.num(u, "userId"), shopId) != null ? 1 : 0);
        o.addProperty("isVIP", Store.num(u, "userId") > 0 && VipApi.isVip(r.db, u, shopId) ? 1 : 0);
        o.add("tags", r.db.tags(p));
        return o;
    }

    // 产品的评论数（音乐专辑的 type 9 除外）
    private static int commentNum(Store db, int id) {
        int n = 0;
        for (JsonObject c : db.all("comments")) if (Store.num(c, "type") != 9 && Store.num(c, "resId") == id) n++;
        return n;
    }

    // 播放列表：type 9 为音乐专辑 categoryId 的曲目，其余为产品 productId 的各集
    static Object audioPlays(Req r) throws Fail {
        JsonObject o = new JsonObject();
        JsonArray plays = new JsonArray();
        if (r.num("type", 2) == 9) {
            JsonObject m = music(r.db, r.num("categoryId", 0));
            for (JsonElement e : m.getAsJsonArray("tracks")) {
                JsonObject t = e.getAsJsonObject(), a = new JsonObject();
                a.addProperty("productId", Store.num(t, "resourceId"));
                a.addProperty("resourceId", 0);
                a.addProperty("type", 9);
                a.addProperty("productTitle", str(m, "specialName"));
                a.addProperty("resourceTitle", str(t, "resourceTitle"));
                a.addProperty("audioUrl", str(t, "audioUrl"));
                a.addProperty("duration", str(t, "duration"));
                a.addProperty("mainPhoto", str(m, "mainPhoto"));
                a.addProperty("sharePhoto", str(m, "mainPhoto"));
                a.addProperty("intro", str(m, "authorName"));
                a.addProperty("wxShareUrl", SHARE + "m/" + Store.num(m, "id"));
                plays.add(a);
            }
            o.addProperty("name", str(m, "specialName"));
            o.addProperty("hasAdvertising", 0);
            goodBooks(o, m);
        } else {
            JsonObject p = r.db.product(r.num("productId", 0));
            // 分类里来的按分类；单集的按它所在分类，多集的只放它自己的各集
            int cat = r.num("categoryId", 0) > 0 ? r.num("categoryId", 0) : p.getAsJsonArray("resources").size() > 1 ? -1 : Store.num(p, "categoryId");
            List<JsonObject> ps = byCategory(r.db, cat);
            if (!ps.contains(p)) ps.add(0, p);
            for (JsonObject q : ps) for (JsonElement e : q.getAsJsonArray("resources")) {
                JsonObject s = e.getAsJsonObject();
                if (!s.has("audioUrl")) continue;
                JsonObject a = new JsonObject();
                for (String k : new String[]{"productId", "type", "productTitle", "mainPhoto", "goodBookType"}) a.add(k, q.get(k));
                a.addProperty("isCombines", 0);
                a.addProperty("resourceId", Store.num(s, "resourceId"));
                a.addProperty("resourceTitle", str(s, "title"));
                a.addProperty("audioUrl", str(s, "audioUrl"));
                a.addProperty("duration", str(s, "duration"));
                a.addProperty("sharePhoto", str(q, "mainPhoto"));
                a.addProperty("intro", str(q, "productInstr"));
                a.addProperty("wxShareUrl", SHARE + "wx/p/" + Store.num(q, "productId"));
                plays.add(a);
            }
            JsonObject shop = r.db.find("shops", "shopId", Store.num(p, "shopId"));
            // 精读系列（type 3）的列表名为系列名，其余为店铺名
            o.addProperty("name", r.num("type", 2) == 3 ? str(p, "productTitle") : shop == null ? "" : str(shop, "shopName"));
            o.addProperty("hasAdvertising", Store.num(p, "hasAdvertising"));
            List<JsonObject> ads = HomeApi.banners(r.db, "player", 0);
            if (Store.num(p, "hasAdvertising") == 1 && !ads.isEmpty()) o.add("advertising", r.db.item(ads.get(0)));
            goodBooks(o, p);
            o.addProperty("shareUrl", SHARE + "p/" + Store.num(p, "productId"));
            o.addProperty("wxShareUrl", SHARE + "wx/p/" + Store.num(p, "productId"));
            o.addProperty("pshareUrl", SHARE + "pp/p/" + Store.num(p, "productId"));
        }
        o.add("audioPlays", plays);
        return o;
    }

    // 音乐播放页的一首：isCombines 1 时 id 为某一集，否则为产品的第一集
    static Object audioPlayInfo(Req r) throws Fail {
        int id = r.num("id", 0);
        JsonObject p = null, s = null;
        for (JsonObject q : r.db.all("products")) {
            if (r.num("isCombines", 0) == 1 ? res(q, id) != null : Store.num(q, "productId") == id) p = q;
        }
        if (p == null) throw new Fail(500, "音频不存在");
        s = res(p, r.num("isCombines", 0) == 1 ? id : firstRes(p));
        JsonObject a = new JsonObject(), o = new JsonObject();
        a.addProperty("productId", Store.num(p, "productId"));
        a.addProperty("productTitle", str(p, "productTitle"));
        a.addProperty("resourceTitle", s == null ? str(p, "productTitle") : str(s, "title"));
        a.addProperty("audioUrl", s == null ? null : str(s, "audioUrl"));
        a.addProperty("duration", s == null ? "" : str(s, "duration"));
        a.addProperty("mainPhoto", str(p, "mainPhoto"));
        a.addProperty("sharePhoto", str(p, "mainPhoto"));
        a.addProperty("intro", str(p, "productInstr"));
        a.addProperty("isCombines", r.num("isCombines", 0));
        o.addProperty("name", str(p, "productTitle"));
        o.addProperty("shareUrl", SHARE + "p/" + Store.num(p, "productId"));
        o.addProperty("wxShareUrl", SHARE + "wx/p/" + Store.num(p, "productId"));
        o.add("audioPlay", a);
        return o;
    }

    // 文稿/歌词：type 1、7、9 时 id 为产品（音乐为曲目），否则为某一集
    static Object audioPlayArticle(Req r) throws Fail {
        int type = r.num("type", 1), id = r.num("id", 0);
        JsonObject o = new JsonObject();
        for (JsonObject m : r.db.all("musics")) {
            for (JsonElement e : m.getAsJsonArray("tracks")) {
                JsonObject t = e.getAsJsonObject();
                if (type == 9 && Store.num(t, "resourceId") == id) {
                    o.addProperty("title", str(t, "resourceTitle"));
                    o.addProperty("content", str(t, "lyrics").isEmpty() ? str(m, "specialMemo") : str(t, "lyrics"));
                    return o;
                }
            }
        }
        for (JsonObject p : r.db.all("products")) {
            if ((type == 1 || type == 7) && Store.num(p, "productId") == id) {
                o.addProperty("title", str(p, "productTitle"));
                o.addProperty("content", str(p, "productDesc"));
                return o;
            }
            JsonObject s = type == 1 || type == 7 || type == 9 ? null : res(p, id);
            if (s != null) {
                o.addProperty("title", str(s, "title"));
                o.addProperty("content", s.has("content") ? str(s, "content") : str(p, "productDesc"));
                return o;
            }
        }
        throw new Fail(500, "文稿不存在");
    }

    // 音乐专辑：封面、简介、前 10 首；每看一次播放数加一
    static Object musicDetail(Req r) throws Fail {
        JsonObject m = music(r.db, r.num("id", 0)), u = CommentApi.viewer(r), o = new JsonObject();
        m.addProperty("visitNum", Store.num(m, "visitNum") + 1);
        int id = Store.num(m, "id"), n = 0;
        JsonObject c = musicItem(r.db, m);
        for (JsonObject x : r.db.all("comments")) if (Store.num(x, "type") == 9 && Store.num(x, "resId") == id) n++;
        c.addProperty("commentNum", n);
        c.addProperty("isBookShelf", LibraryApi.onShelf(r.db, u, 9, id) ? 1 : 0);
        c.addProperty("isColl", LibraryApi.collection(r.db, u, true, id, 0) != null ? 1 : 0);
        c.addProperty("isSupport", CommentApi.liked(m, u) ? 1 : 0);
        o.add("music", c);
        o.add("chapters", Store.page(chapters(m), 1, 10));
        o.addProperty("shareUrl", SHARE + "m/" + id);
        return o;
    }

    static Object moreChapter(Req r) throws Fail {
        JsonObject o = new JsonObject();
        o.add("chapters", Store.page(chapters(music(r.db, r.num("id", 0))), r.num("pageNo", 2), r.num("pageSize", 10)));
        return o;
    }

    private static List<JsonObject> chapters(JsonObject m) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : m.getAsJsonArray("tracks")) {
            JsonObject t = e.getAsJsonObject(), c = new JsonObject();
            c.addProperty("id", Store.num(t, "resourceId"));
            c.addProperty("productTitle", str(t, "resourceTitle"));
            c.addProperty("duration", str(t, "duration"));
            l.add(c);
        }
        return l;
    }

    // 音乐分类：全部 MUSIC 分类
    static Object musicCategories(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject c : r.db.all("categories")) {
            if (str(c, "kind").equals("MUSIC")) {
                JsonObject o = new JsonObject();
                o.add("id", c.get("categoriesId"));
                o.add("categoryName", c.get("categoryName"));
                a.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("categories", a);
        return o;
    }

    static Object musicList(Req r) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : r.db.all("musics")) if (Store.num(m, "categoryId") == r.num("categoryId", 0)) l.add(musicItem(r.db, m));
        JsonObject o = new JsonObject();
        o.add("list", Store.page(l, r.num("pageNo", 1), r.num("pageSize", 20)));
        return o;
    }

    // 热门：按播放数从高到低
    static Object hotProducts(Req r) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : r.db.all("products")) l.add(listItem(r.db, p));
        l.sort((a, b) -> Store.num(b, "visitNum") - Store.num(a, "visitNum"));
        JsonObject o = new JsonObject();
        o.add("list", Store.page(l, r.num("pageNo", 1), r.num("pageSize", 20)));
        return o;
    }

    // 店铺的一级分类（音乐分类除外），每个带 childrens；有子分类时第一个为"全部"（即一级分类本身）
    static Object shopCategories(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject c : r.db.all("categories")) {
            if (Store.num(c, "shopId") != r.num("shopId", 1) || Store.num(c, "parentId") != 0 || str(c, "kind").equals("MUSIC")) continue;
            JsonObject o = c.deepCopy(), all = new JsonObject();
            JsonArray ch = new JsonArray();
            all.add("categoriesId", c.get("categoriesId"));
            all.addProperty("categoryName", "全部");
            ch.add(all);
            for (JsonObject d : r.db.all("categories")) {
                if (Store.num(d, "parentId") == Store.num(c, "categoriesId")) {
                    JsonObject x = new JsonObject();
                    x.add("categoriesId", d.get("categoriesId"));
                    x.add("categoryName", d.get("categoryName"));
                    ch.add(x);
                }
            }
            if (ch.size() == 1) ch.remove(0);
            o.add("childrens", ch);
            a.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("categories", a);
        return o;
    }

    static Object allByCategory(Req r) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : byCategory(r.db, r.num("categoryId", 0))) l.add(listItem(r.db, p));
        JsonObject o = new JsonObject();
        o.add("products", Store.page(l, r.num("pageNo", 1), r.num("pageSize", 20)));
        return o;
    }

    // 分类下的产品（含子分类）
    private static List<JsonObject> byCategory(Store db, int cat) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : db.all("products")) {
            JsonObject c = db.find("categories", "categoriesId", Store.num(p, "categoryId"));
            if (Store.num(p, "categoryId") == cat || c != null && Store.num(c, "parentId") == cat) l.add(p);
        }
        return l;
    }

    static JsonObject listItem(Store db, JsonObject p) {
        JsonObject o = db.item(p);
        o.addProperty("resTotal", p.has("resources") ? p.getAsJsonArray("resources").size() : 0);
        return o;
    }

    // 专辑：collectionNum 为曲目数（"共 N 首"）
    static JsonObject musicItem(Store db, JsonObject m) {
        JsonObject o = db.item(m);
        o.addProperty("collectionNum", m.getAsJsonArray("tracks").size());
        return o;
    }

    private static JsonObject music(Store db, int id) throws Fail {
        JsonObject m = db.find("musics", "id", id);
        if (m == null) throw new Fail(500, "专辑不存在");
        return m;
    }

    private static JsonObject res(JsonObject p, int resourceId) {
        for (JsonElement e : p.getAsJsonArray("resources")) {
            if (Store.num(e.getAsJsonObject(), "resourceId") == resourceId) return e.getAsJsonObject();
        }
        return null;
    }

    private static int firstRes(JsonObject p) {
        JsonArray a = p.getAsJsonArray("resources");
        return a.size() == 0 ? 0 : Store.num(a.get(0).getAsJsonObject(), "resourceId");
    }

    private static void goodBooks(JsonObject o, JsonObject p) {
        o.addProperty("goodBooksInstr", str(p, "goodBooksInstr"));
        o.addProperty("goodBooksInstrTitle", str(p, "goodBooksInstrTitle"));
        o.addProperty("goodBooksSymbol", Store.num(p, "goodBooksSymbol"));
    }

    private static JsonArray array(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(o);
        return a;
    }
}

// Stand-in for the app's backend: 文章、精读、电子书、课程、书库.
package stub.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stub.backend.Routes.Fail;
import stub.backend.Routes.Req;

class ReadApi {

    static void register(Map<String, Routes.Handler> m) {
        m.put("/product/getProductBytag", ReadApi::byTag);
        m.put("/bookList/findById", ReadApi::bookList);
        m.put("/borrow/getBooksCollInfo", ReadApi::booksCollInfo);
        m.put("/borrow/recommendBook", ReadApi::recommendBook);
        m.put("/readCard/getReadCard", ReadApi::readCard);
        m.put("/readCard/unBandReadCard", ReadApi::unbindReadCard);
        m.put("/readCard/checkReadCard", ReadApi::checkReadCard);
        m.put("/tellMe", ReadApi::tellMe);
        // 以下路径属于区域 3、4、10，这里先实现（文章、精读、听书详情、荐书上传图片要用）
        m.put("/product/getProductById", ReadApi::productById);
        m.put("/product/getProductDetail", ReadApi::productDetail);
        m.put("/search/getAudioPlays", ReadApi::audioPlays);
        m.put("/product/getResourceDetailsById", ReadApi::resourceDetails);
    }

    private static JsonObject product(Store db, int id) throws Fail {
        JsonObject p = db.find("products", "productId", id);
        if (p == null) throw new Fail(400, "产品不存在");
        return p;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsString() : "";
    }

    private static JsonArray arr(JsonObject o, String k) {
        return o.has(k) ? o.getAsJsonArray(k) : new JsonArray();
    }

    private static JsonObject user(Req r) {
        return r.db.userOf(r.p.get("token"));
    }

    private static String shareUrl(int productId) {
        return "http://share.example/p/" + productId;
    }

    // 产品的标签 {id, name}
    private static JsonArray tags(Store db, JsonObject p) {
        JsonArray a = new JsonArray();
        for (JsonElement t : arr(p, "tags")) {
            JsonObject tag = db.find("tags", "id", t.getAsInt());
            if (tag != null) a.add(tag.deepCopy());
        }
        return a;
    }

    private static boolean hasTag(JsonObject p, int tag) {
        for (JsonElement t : arr(p, "tags")) if (t.getAsInt() == tag) return true;
        return false;
    }

    // 已登录用户的书架里有没有这个产品
    private static int onShelf(Req r, int productId) {
        JsonObject u = user(r);
        if (u != null) for (JsonElement e : arr(u, "bookShelf")) if (Store.num(e.getAsJsonObject(), "productId") == productId) return 1;
        return 0;
    }

    // 标签下的产品，分页
    static Object byTag(Req r) throws Fail {
        int id = r.num("id", 0);
        if (r.db.find("tags", "id", id) == null) throw new Fail(400, "标签不存在");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : r.db.all("products")) if (hasTag(p, id)) l.add(r.db.item(p));
        JsonObject res = new JsonObject();
        res.add("products", Store.page(l, r.num("pageNo", 1), r.num("pageSize", 20)));
        res.addProperty("shareUrl", "http://share.example/tag/" + id);
        res.addProperty("wxShareUrl", "http://share.example/wx/tag/" + id);
        res.addProperty("url", "http://share.example/tag/" + id + "/h5");
        return res;
    }

    // 书单：书单信息 + 其中的书
    static Object bookList(Req r) throws Fail {
        JsonObject b = r.db.find("bookLists", "bookListId", r.num("id", 0));
        if (b == null) throw new Fail(400, "书单不存在");
        JsonObject info = r.db.item(b), res = new JsonObject();
        JsonArray books = new JsonArray();
        for (JsonElement id : arr(b, "products")) books.add(r.db.item(product(r.db, id.getAsInt())));
        info.addProperty("bookCount", books.size());
        res.add("productBookList", info);
        res.add("products", books);
        res.addProperty("shareUrl", "http://share.example/booklist/" + b.get("bookListId").getAsInt());
        return res;
    }

    // 图书馆馆藏：按 isbn 或书名找；找不到时 status 0
    static Object booksCollInfo(Req r) throws Fail {
        JsonObject shop = r.db.find("shops", "shopId", r.num("shopId", 1));
        if (shop == null) throw new Fail(400, "店铺不存在");
        JsonObject info = null;
        for (JsonObject b : r.db.all("libraryBooks")) {
            if (Store.num(b, "shopId") == Store.num(shop, "shopId")
                    && (str(b, "isbn").equals(r.str("isbn")) || str(b, "bookName").equals(r.str("bookName")))) info = b.deepCopy();
        }
        if (info == null) {
            info = new JsonObject();
            info.addProperty("status", 0);
            info.addProperty("isbn", r.str("isbn"));
        }
        info.addProperty("shopName", str(shop, "shopName"));
        JsonObject res = new JsonObject();
        res.add("booksCollInfo", info);
        return res;
    }

    // 向图书馆荐购
    static Object recommendBook(Req r) throws Fail {
        JsonObject o = new JsonObject();
        o.addProperty("userId", r.user().get("userId").getAsInt());
        o.addProperty("shopId", r.num("shopId", 1));
        o.addProperty("isbn", r.str("isbn"));
        o.addProperty("productId", r.num("productId", 0));
        r.db.root.getAsJsonArray("bookRecommends").add(o);
        return new JsonObject();
    }

    private static JsonObject card(JsonObject u, int shopId) {
        for (JsonElement c : arr(u, "readCards")) if (Store.num(c.getAsJsonObject(), "shopId") == shopId) return c.getAsJsonObject();
        return null;
    }

    static Object readCard(Req r) throws Fail {
        int shopId = r.num("shopId", 1);
        JsonObject c = card(r.user(), shopId);
        if (c == null) throw new Fail(400, "未绑定读者卡");
        JsonObject o = new JsonObject(), res = new JsonObject();
        JsonObject shop = r.db.find("shops", "shopId", shopId);
        o.addProperty("shopName", shop == null ? "" : str(shop, "shopName"));
        o.addProperty("cardNo", str(c, "cardNo"));
        res.add("userReadCard", o);
        return res;
    }

    static Object unbindReadCard(Req r) throws Fail {
        JsonObject u = r.user(), c = card(u, r.num("shopId", 1));
        if (c == null) throw new Fail(400, "未绑定读者卡");
        u.getAsJsonArray("readCards").remove(c);
        return new JsonObject();
    }

    // 这个店铺是否要求读者卡、用户是否已绑定
    static Object checkReadCard(Req r) throws Fail {
        JsonObject u = r.user(), o = new JsonObject();
        JsonObject shop = r.db.find("shops", "shopId", r.num("shopId", 1));
        o.addProperty("needBandReadCard", shop == null ? 0 : Store.num(shop, "needBandReadCard"));
        o.addProperty("isBandReadCard", card(u, r.num("shopId", 1)) == null ? 0 : 1);
        return o;
    }

    // 荐书：内容和上传的图片地址
    static Object tellMe(Req r) throws Fail {
        JsonObject u = r.user();
        if (r.str("content").trim().isEmpty()) throw new Fail(400, "请输入荐书内容");
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.get("userId").getAsInt());
        o.addProperty("shopId", r.num("shopId", 1));
        o.addProperty("content", r.str("content"));
        o.addProperty("imgUrl", r.str("imgUrl"));
        r.db.root.getAsJsonArray("recommends").add(o);
        return new JsonObject();
    }

    // 文章 / 音频 / 视频详情（BookDetail）
    static Object productById(Req r) throws Fail {
        JsonObject p = product(r.db, r.num("productId", 0)), o = r.db.item(p);
        int id = Store.num(p, "productId");
        JsonObject shop = r.db.find("shops", "shopId", Store.num(p, "shopId")), u = user(r);
        o.addProperty("shopPhoto", shop == null ? "" : str(shop, "picture"));
        o.addProperty("intro", str(p, "productInstr"));
        o.addProperty("shareUrl", shareUrl(id));
        JsonArray res = arr(p, "resources");
        if (res.size() > 0) {
            JsonObject first = res.get(0).getAsJsonObject();
            o.addProperty("resourceId", Store.num(first, "resourceId"));
            o.addProperty("resUrl", first.has("videoUrl") ? str(first, "videoUrl") : str(first, "audioUrl"));
        }
        o.addProperty("isFocusShop", u != null && ShopApi.focusRow(r.db, u.get("userId").getAsInt(), Store.num(p, "shopId")) != null ? 1 : 0);
        o.add("tags", tags(r.db, p));
        return o;
    }

    // 听书详情：res、店铺、同类产品、可借阅/电子书标志
    static Object productDetail(Req r) throws Fail {
        JsonObject p = product(r.db, r.num("id", 0)), res = new JsonObject(), d = r.db.item(p);
        int id = Store.num(p, "productId"), shopId = r.num("shopId", 1);
        JsonArray rs = arr(p, "resources");
        if (rs.size() > 0) d.addProperty("resourceId", Store.num(rs.get(0).getAsJsonObject(), "resourceId"));
        res.add("res", d);
        res.addProperty("shareUrl", shareUrl(id));
        res.addProperty("wxshareUrl", shareUrl(id) + "?wx=1");
        res.addProperty("isBookShelf", onShelf(r, id));
        res.addProperty("ebookId", Store.num(p, "ebookId"));
        res.addProperty("hasEbook", Store.num(p, "ebookId") > 0 ? 1 : 0);
        res.addProperty("goodBooksInstr", str(p, "goodBooksInstr"));
        res.addProperty("goodBooksInstrTitle", str(p, "goodBooksInstrTitle"));
        res.addProperty("goodBooksSymbol", str(p, "goodBooksInstr").isEmpty() ? 0 : 1);
        int borrow = 0;
        for (JsonObject b : r.db.all("libraryBooks")) if (Store.num(b, "shopId") == shopId && !str(p, "isbn").isEmpty()) borrow = 1;
        res.addProperty("hasBorrrow", borrow);
        JsonObject shop = r.db.find("shops", "shopId", Store.num(p, "shopId"));
        res.add("shop", shop == null ? new JsonObject() : r.db.item(shop));
        JsonArray same = new JsonArray();
        for (JsonObject q : r.db.all("products")) {
            if (q != p && Store.num(q, "categoryId") == Store.num(p, "categoryId") && same.size() < 6) same.add(r.db.item(q));
        }
        res.add("products", same);
        res.add("tags", tags(r.db, p));
        return res;
    }

    // 播放列表：产品的各集
    static Object audioPlays(Req r) throws Fail {
        JsonObject p = product(r.db, r.num("productId", 0)), res = new JsonObject();
        int id = Store.num(p, "productId");
        JsonArray a = new JsonArray();
        for (JsonElement e : arr(p, "resources")) {
            JsonObject s = e.getAsJsonObject(), o = new JsonObject();
            if (!s.has("audioUrl")) continue;
            o.addProperty("productId", id);
            o.addProperty("productTitle", str(p, "productTitle"));
            o.addProperty("resourceId", Store.num(s, "resourceId"));
            o.addProperty("resourceTitle", str(s, "title"));
            o.addProperty("audioUrl", str(s, "audioUrl"));
            o.addProperty("duration", str(s, "duration"));
            o.addProperty("mainPhoto", str(p, "mainPhoto"));
            o.addProperty("sharePhoto", str(p, "mainPhoto"));
            o.addProperty("intro", str(p, "productInstr"));
            o.addProperty("type", r.num("type", 2));
            o.addProperty("isCombines", 0);
            a.add(o);
        }
        res.add("audioPlays", a);
        res.addProperty("name", str(p, "productTitle"));
        res.addProperty("hasAdvertising", 0);
        res.addProperty("goodBooksInstr", str(p, "goodBooksInstr"));
        res.addProperty("goodBooksInstrTitle", str(p, "goodBooksInstrTitle"));
        res.addProperty("goodBooksSymbol", str(p, "goodBooksInstr").isEmpty() ? 0 : 1);
        res.addProperty("shareUrl", shareUrl(id));
        res.addProperty("wxShareUrl", shareUrl(id) + "?wx=1");
        res.addProperty("pshareUrl", shareUrl(id) + "?p=1");
        return res;
    }

    // 系列中的一集：正文、音频、所属产品
    static Object resourceDetails(Req r) throws Fail {
        int id = r.num("id", 0);
        for (JsonObject p : r.db.all("products")) {
            for (JsonElement e : arr(p, "resources")) {
                if (Store.num(e.getAsJsonObject(), "resourceId") != id) continue;
                JsonObject s = e.getAsJsonObject().deepCopy(), res = new JsonObject();
                s.addProperty("productId", Store.num(p, "productId"));
                if (!s.has("author")) s.addProperty("author", str(p, "anthor"));
                res.add("productResource", s);
                res.add("product", r.db.item(p));
                res.add("tags", tags(r.db, p));
                res.add("thinks", new JsonArray());
                res.addProperty("answerAwardUrl", "");
                res.addProperty("wxShareUrl", shareUrl(Store.num(p, "productId")) + "?wx=1");
                res.addProperty("shareUrl", shareUrl(Store.num(p, "productId")));
                return res;
            }
        }
        throw new Fail(400, "资源不存在");
    }
}

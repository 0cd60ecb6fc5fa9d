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

import static stub.backend.Store.str;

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
        
    }

    private static JsonArray arr(JsonObject o, String k) {
        return o.has(k) ? o.getAsJsonArray(k) : new JsonArray();
    }

    // 标签下的产品，分页
    static Object byTag(Req r) throws Fail {
        int id = r.num("id", 0);
        if (r.db.find("tags", "id", id) == null) throw new Fail(400, "标签不存在");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : r.db.all("products")) if (Store.hasTag(p, String.valueOf(id))) l.add(r.db.item(p));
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
        for (JsonElement id : arr(b, "products")) {
            // resType 按书单列表的含义：1 音频，2 视频，3 文章，4 精读（产品 type 1 听书，2 文章，3 视频，4 精读）；resTotal 集数
            JsonObject p = AudioApi.listItem(r.db, r.db.product(id.getAsInt()));
            int type = Store.num(p, "type");
            p.addProperty("resType", type == 2 || type == 3 ? 5 - type : type);
            books.add(p);
        }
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

    static Object checkReadCard(Req r) throws Fail {
        JsonObject o = new JsonObject();
        cardFlags(r, r.user(), o);
        return o;
    }

    // 这个店铺是否要求读者卡、用户是否已绑定
    static void cardFlags(Req r, JsonObject u, JsonObject o) {
        JsonObject shop = r.db.find("shops", "shopId", r.num("shopId", 1));
        o.addProperty("needBandReadCard", shop == null ? 0 : Store.num(shop, "needBandReadCard"));
        o.addProperty("isBandReadCard", card(u, r.num("shopId", 1)) == null ? 0 : 1);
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

}

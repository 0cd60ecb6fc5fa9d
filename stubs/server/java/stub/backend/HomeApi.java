// Stand-in for the app's backend: start-up and home-page paths.
package stub.backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stub.backend.Routes.Fail;
import stub.backend.Routes.Raw;
import stub.backend.Routes.Req;

import static stub.backend.Store.str;

class HomeApi {

    // 启动广告图：place=start 的第一张，没有时为字符串 "null"
    static Object indexAdvertising(Req r) {
        List<JsonObject> ads = banners(r.db, "start", 0);
        JsonObject o = new JsonObject();
        o.addProperty("indexAdvertising", ads.isEmpty() ? "null" : ads.get(0).get("img").getAsString());
        return o;
    }

    // 最新版本；客户端不比它旧时回客户端自己的版本（已是最新）
    static Object latestVersion(Req r) {
        JsonObject v = r.db.root.getAsJsonObject("version").deepCopy();
        if (!newer(v.get("version").getAsString(), r.str("version"))) v.addProperty("version", r.str("version"));
        return v;
    }

    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = part(x, i) - part(y, i);
            if (d != 0) return d > 0;
        }
        return false;
    }

    private static int part(String[] s, int i) {
        try {
            return Integer.parseInt(s[i].replaceAll("\\D", ""));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // 首页弹窗：place=popup 的第一张；没有时空对象（displayPopupExpand 为 false）
    static Object popup(Req r) {
        List<JsonObject> l = banners(r.db, "popup", 0);
        return l.isEmpty() ? new JsonObject() : r.db.item(l.get(0));
    }

    // 首页：按 store.home 的栏目顺序，每栏的列表从各集合取第一页
    static Object home(Req r) {
        JsonArray index = new JsonArray();
        for (JsonObject s : r.db.all("home")) {
            String code = s.get("code").getAsString(), params = str(s, "params");
            List<JsonObject> items = new ArrayList<>();
            switch (code) {
                case "SLIDESHOW":
                    items = banners(r.db, "home", 0);
                    break;
                case "OPERATIONIMG":
                    items = banners(r.db, "operation", 0);
                    break;
                case "IMGENTER":
                    items = banners(r.db, "imgenter", 0);
                    break;
                case "ICOBUTTON":
                    items = r.db.all("icons");
                    break;
                case "AUDIOBOOKS":
                    for (JsonObject p : r.db.all("products")) if (Store.num(p, "type") == 1) items.add(p);
                    break;
                case "VIDEORECOMMEND":
                    items = r.db.videos(params);
                    break;
                case "MUSIC":
                    items = r.db.all("musics");
                    break;
            }
            JsonObject sec = section(r.db, str(s, "name"), items, s.has("size") ? s.get("size").getAsInt() : 6);
            sec.addProperty("code", code);
            sec.addProperty("params", params);
            sec.addProperty("label", str(s, "label"));
            index.add(sec);
        }
        JsonObject res = new JsonObject();
        res.add("index", index);
        return res;
    }

    // 店铺专栏（听书/音乐首页）：1 轮播，8 分类，6 新书，5 每个音乐分类一栏
    static Object specialColumn(Req r) throws Fail {
        int shopId = r.num("id", 1);
        JsonObject shop = r.db.find("shops", "shopId", shopId);
        if (shop == null) throw new Fail(500, "店铺不存在");
        JsonArray index = new JsonArray();
        index.add(typed(section(r.db, "轮播", banners(r.db, "shop", shopId), 10), 1));
        List<JsonObject> cats = new ArrayList<>(), books = new ArrayList<>();
        for (JsonObject c : r.db.all("categories")) {
            if (Store.num(c, "shopId") == shopId && c.get("kind").getAsString().equals(r.str("type"))) cats.add(c);
        }
        index.add(typed(section(r.db, "分类", cats, 20), 8));
        for (JsonObject p : r.db.all("products")) if (Store.num(p, "shopId") == shopId) books.add(0, p);
        index.add(typed(section(r.db, "新书上架", books, 6), 6));
        for (JsonObject c : cats) {
            List<JsonObject> ms = new ArrayList<>();
            for (JsonObject m : r.db.all("musics")) if (Store.num(m, "categoryId") == c.get("categoriesId").getAsInt()) ms.add(m);
            JsonObject sec = typed(section(r.db, c.get("categoryName").getAsString(), ms, 6), 5);
            sec.addProperty("code", "c" + c.get("categoriesId").getAsInt());
            sec.getAsJsonArray("list").get(0).getAsJsonObject().addProperty("isEnd", ms.size() <= 6 ? 1 : 0);
            index.add(sec);
        }
        JsonObject res = new JsonObject();
        res.add("shop", r.db.item(shop));
        res.add("index", index);
        return res;
    }

    // 换一批（听书）：该分类的听书作品，按页
    static Object categoryLimit(Req r) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : r.db.all("products")) {
            if (Store.num(p, "type") == 1 && Store.num(p, "categoryId") == r.num("categoryId", 0)) l.add(p);
        }
        return batch(r, l, "AUDIOBOOKS");
    }

    // 换一批（音乐）
    static Object musicLimit(Req r) {
        return batch(r, r.db.all("musics"), "MUSIC");
    }

    // 换一批（视频）：params 为标签 id
    static Object videoLimit(Req r) {
        return batch(r, r.db.videos(r.str("params")), "VIDEORECOMMEND");
    }

    // 第 pageNo 页，每页条数同首页该栏；isEnd 1 为最后一页
    private static JsonObject batch(Req r, List<JsonObject> items, String code) {
        int size = 6, page = Math.max(1, r.num("pageNo", 1));
        for (JsonObject s : r.db.all("home")) if (s.get("code").getAsString().equals(code) && s.has("size")) size = s.get("size").getAsInt();
        JsonArray list = new JsonArray();
        for (JsonElement e : Store.page(items, page, size)) list.add(item(r.db, e.getAsJsonObject()));
        JsonObject o = new JsonObject();
        o.addProperty("isEnd", page * size >= items.size() ? 1 : 0);
        o.add("list", list);
        return o;
    }

    // 网页：/h5/aggrement1 服务使用协议，/h5/aggrement2 隐私政策，以及活动页（store.pages）
    static Object page(Req r) throws Fail {
        JsonElement body = r.db.root.getAsJsonObject("pages").get(r.path.substring(r.path.lastIndexOf('/') + 1));
        if (body == null) throw new Fail(404, "no such page");
        String html = "<html><head><meta charset=\"utf-8\"></head><body>" + body.getAsString() + "</body></html>";
        return new Raw("text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static List<JsonObject> banners(Store db, String place, int shopId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject b : db.all("banners")) {
            if (b.get("place").getAsString().equals(place) && Store.num(b, "shopId") == shopId) l.add(b);
        }
        return l;
    }

    // 栏目：{name, list:[{list:[第一页]}]}
    private static JsonObject section(Store db, String name, List<JsonObject> items, int size) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : items) l.add(item(db, o));
        JsonObject inner = new JsonObject();
        inner.add("list", Store.page(l, 1, size));
        JsonArray list = new JsonArray();
        list.add(inner);
        JsonObject sec = new JsonObject();
        sec.addProperty("name", name);
        sec.add("list", list);
        return sec;
    }

    // 列表项；音乐专辑的 collectionNum 为曲目数，同 AudioApi.musicItem
    private static JsonObject item(Store db, JsonObject o) {
        return o.has("tracks") ? AudioApi.musicItem(db, o) : db.item(o);
    }

    private static JsonObject typed(JsonObject sec, int type) {
        sec.addProperty("type", type);
        return sec;
    }
}

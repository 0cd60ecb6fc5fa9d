// Stand-in for the app's backend: 视频：分类、列表、专题、视频详情、精读视频、课程章节；点赞与收藏.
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

class VideoApi {

    static void register(Map<String, Routes.Handler> m) {
        m.put("/product/getVideoRecommendCategory", VideoApi::categories);
        m.put("/product/getVideoProductBytag", VideoApi::videos);
        m.put("/subject/findAll", VideoApi::subjects);
        m.put("/subject/findProductSubjects", VideoApi::subjectVideos);
        m.put("/product/getResourceDetailsById", VideoApi::resourceDetails);
        m.put("/product/getWeekReadBookInfo", VideoApi::weekRead);
        m.put("/bookCourse/chapterDetail", VideoApi::chapter);
        m.put("/user/addCollectionItem", VideoApi::collect);
        m.put("/user/deleteCollectionItem2", VideoApi::collect);
    }

    // 视频分类：有视频（带 params 标签）的分类，按分类顺序
    static Object categories(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject c : r.db.all("categories")) {
            for (JsonObject p : r.db.videos(r.str("params"))) {
                if (Store.num(p, "categoryId") == Store.num(c, "categoriesId")) {
                    a.add(r.db.item(c));
                    break;
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("categorys", a);
        return o;
    }

    // 视频列表：按分类、标签（params）、关键字筛选后分页；label 只是栏目代码，不参与筛选
    static Object videos(Req r) {
        List<JsonObject> l = new ArrayList<>();
        int cat = r.num("categoryId", 0);
        for (JsonObject p : r.db.videos(r.str("params"))) if (cat == 0 || Store.num(p, "categoryId") == cat) l.add(p);
        if (!r.str("keyword").isEmpty()) l = Store.search(l, r.str("keyword"), "productTitle", "productInstr");
        return products(r, l);
    }

    // 纪录片专题（标签页）
    static Object subjects(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject s : r.db.all("subjects")) a.add(r.db.item(s));
        JsonObject o = new JsonObject();
        o.add("productSubjects", a);
        return o;
    }

    // 专题里的视频；没有 subjectId 时按关键字（和 params 标签）搜所有专题
    static Object subjectVideos(Req r) {
        int sid = r.num("subjectId", 0);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject s : r.db.all("subjects")) {
            if (sid != 0 && Store.num(s, "subjectId") != sid) continue;
            for (JsonElement id : s.getAsJsonArray("products")) {
                JsonObject p = r.db.find("products", "productId", id.getAsInt());
                if (p != null && !l.contains(p) && (sid != 0 || Store.hasTag(p, r.str("params")))) l.add(p);
            }
        }
        if (sid == 0) l = Store.search(l, r.str("keyword"), "productTitle", "productInstr");
        return products(r, l);
    }

    // 精读视频的一集（按资源 id）
    static Object resourceDetails(Req r) throws Fail {
        int id = r.num("id", 0);
        for (JsonObject p : r.db.all("products")) {
            for (JsonElement e : p.getAsJsonArray("resources")) {
                if (Store.num(e.getAsJsonObject(), "resourceId") == id) return detail(r, p, e.getAsJsonObject());
            }
        }
        throw new Fail(500, "资源不存在");
    }

    // 精读产品（按产品 id）：第一集的详情（JDSpActivity），另带集数列表等（JdDetailListActivity）
    static Object weekRead(Req r) throws Fail {
        JsonObject p = r.db.product(r.num("productId", 0)), u = r.userOrNull();
        JsonArray rs = p.getAsJsonArray("resources");
        JsonObject o = detail(r, p, rs.get(0).getAsJsonObject()), pro = o.getAsJsonObject("product");
        JsonArray list = new JsonArray();
        for (JsonElement e : rs) {
            JsonObject x = e.getAsJsonObject().deepCopy();
            x.addProperty("id", Store.num(x, "resourceId"));
            x.addProperty("isVideo", x.has("videoUrl") ? 1 : 0);
            x.addProperty("isAudio", x.has("audioUrl") ? 1 : 0);
            list.add(x);
        }
        o.add("productResources", list);
        pro.addProperty("isSupport", u != null && CommentApi.liked(p, u) ? 1 : 0);
        o.addProperty("isBookShelf", u != null && LibraryApi.onShelf(r.db, u, Store.num(p, "type"), Store.num(p, "productId")) ? 1 : 0);
        o.addProperty("goodBooksInstr", str(p, "goodBooksInstr"));
        o.addProperty("goodBooksInstrTitle", str(p, "goodBooksInstrTitle"));
        return o;
    }

    // 课程章节：HTML 内容
    static Object chapter(Req r) throws Fail {
        JsonObject c = r.db.find("chapters", "chapterId", r.num("id", 1));
        if (c == null) throw new Fail(500, "章节不存在");
        JsonObject o = new JsonObject();
        o.add("chapter", c.deepCopy());
        return o;
    }

    // 收藏（addCollectionItem）或取消（deleteCollectionItem2）：记在 collections（LibraryApi 的形状）
    static Object collect(Req r) throws Fail {
        JsonObject me = r.user();
        int type = r.num("type", 0), id = r.num("resId", -1), res = r.num("isCombines", 0) == 1 ? r.num("resourceId", 0) : 0;
        if ((type == 9 ? r.db.find("musics", "id", id) : r.db.find("products", "productId", id)) == null) throw new Fail(400, "内容不存在");
        JsonObject c = LibraryApi.collection(r.db, me, type == 9, id, res);
        if (r.path.startsWith("/user/add") && c == null) {
            c = new JsonObject();
            c.addProperty("collectionId", r.db.nextId("collections", "collectionId"));
            c.add("userId", me.get("userId"));
            c.addProperty("colletionType", type);
            c.addProperty("somethingId", id);
            c.addProperty("resourceId", res);
            c.addProperty("isCombines", r.num("isCombines", 0));
            c.addProperty("collectionTime", Store.now());
            r.db.root.getAsJsonArray("collections").add(c);
        } else if (!r.path.startsWith("/user/add") && c != null) {
            r.db.root.getAsJsonArray("collections").remove(c);
        }
        return new JsonObject();
    }

    // JDSpActivity 的一集：productResource、product、tags、thinks 和分享、答题地址
    private static JsonObject detail(Req r, JsonObject p, JsonObject res) {
        JsonObject u = CommentApi.viewer(r), o = new JsonObject();
        int rid = Store.num(res, "resourceId"), pid = Store.num(p, "productId");
        // 想法（带评论数和前三条评论），最多 20 条
        List<JsonObject> ts = CommentApi.thinksOf(r.db, rid, u);
        JsonArray thinks = new JsonArray();
        for (JsonObject t : ts.subList(0, Math.min(20, ts.size()))) thinks.add(t);
        JsonObject pr = res.deepCopy();
        pr.addProperty("productId", pid);
        pr.addProperty("thinkNum", ts.size());
        if (!pr.has("author")) pr.addProperty("author", str(p, "anthor"));
        JsonObject pro = r.db.item(p);
        pro.addProperty("id", pid);
        pro.addProperty("isAward", Store.num(p, "isAward"));
        // 合集的一集按资源收藏
        pro.addProperty("isColl", LibraryApi.collected(r.db, u, pid, rid) ? 1 : 0);
        o.add("productResource", pr);
        o.add("product", pro);
        o.add("tags", r.db.tags(p));
        o.add("thinks", thinks);
        o.addProperty("answerAwardUrl", str(p, "answerAwardUrl"));
        o.addProperty("shareUrl", share(p) + "?resourceId=" + rid);
        o.addProperty("wxShareUrl", share(p) + "?resourceId=" + rid);
        return o;
    }

    // {products: 第 pageNo 页}，每页默认 20 条
    private static JsonObject products(Req r, List<JsonObject> l) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject p : l) items.add(r.db.item(p));
        JsonObject o = new JsonObject();
        o.add("products", Store.page(items, r.num("pageNo", 1), r.num("pageSize", 20)));
        return o;
    }

    private static String share(JsonObject p) {
        return p.has("shareUrl") ? p.get("shareUrl").getAsString() : "http://share.example/p/" + Store.num(p, "productId");
    }
}

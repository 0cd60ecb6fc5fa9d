// Stand-in for the app's backend: 评论、提问、想法、点赞.
package stub.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stub.backend.Routes.Fail;
import stub.backend.Routes.Req;

import static stub.backend.Store.now;

class CommentApi {

    // 非会员在一个店铺里可提的问题数
    private static final int FREE_QUESTIONS = 3;

    static void register(Map<String, Routes.Handler> m) {
        m.put("/article/getComments", r -> comments(r, false));
        m.put("/article/getWonderfulComments", r -> comments(r, true));
        m.put("/product/createProductComments", CommentApi::addComment);
        m.put("/product/delComment", r -> del(r, "comments", "commentsId"));
        m.put("/product/commentSupport", r -> support(r, "comments", "commentsId", "commentsId"));
        m.put("/article/commentSupport", r -> support(r, "comments", "commentsId", "commentsId"));
        m.put("/user/findQuestionList", CommentApi::questions);
        m.put("/user/myQuestion", CommentApi::questions);
        m.put("/user/addQuestion", CommentApi::addQuestion);
        m.put("/user/questionSupport", r -> support(r, "questions", "questionId", "id"));
        m.put("/user/delQuestion", r -> del(r, "questions", "questionId"));
        m.put("/product/getProductThinkList", CommentApi::thinks);
        m.put("/product/getProductThink", CommentApi::think);
        m.put("/product/addProductThink", CommentApi::addThink);
        m.put("/product/addProductThinkCommon", CommentApi::addThinkComment);
        m.put("/product/productThinkSupport", r -> support(r, "thinks", "id", "id"));
        m.put("/product/productThinkCommentSupport", r -> support(r, "thinkComments", "thinkCommonId", "thinkCommentId"));
        m.put("/productThink/delComment", r -> del(r, "thinkComments", "thinkCommonId"));
        // 区域 4 的路径（产品页），这里的点赞要用
        m.put("/product/productSupport", r -> support(r, "products", "productId", "productId"));
    }

    // 看页面不必登录：未登录时是 userId 0 的访客
    static JsonObject viewer(Req r) {
        JsonObject u = r.userOrNull();
        if (u != null) return u;
        u = new JsonObject();
        u.addProperty("userId", 0);
        return u;
    }

    static boolean liked(JsonObject o, JsonObject me) {
        return o.has("supporters") && o.getAsJsonArray("supporters").contains(me.get("userId"));
    }

    /** 列表项：记录的副本，补上作者的名字、头像，是否本人，是否已赞 */
    private static JsonObject item(Store db, JsonObject rec, JsonObject me) {
        JsonObject o = rec.deepCopy(), a = db.find("users", "userId", Store.num(rec, "userId"));
        o.remove("supporters");
        o.add("userName", a.get("userName"));
        o.add("headPicture", a.get("headPicture"));
        o.addProperty("userLevel", Store.num(a, "userLevel"));
        o.addProperty("isVip", vipAnywhere(db, a) ? 1 : 0);
        o.addProperty("isSelf", Store.num(a, "userId") == Store.num(me, "userId") ? 1 : 0);
        o.addProperty("isSupport", liked(rec, me) ? 1 : 0);
        return o;
    }

    // 作者是否某个店铺的会员（未过期）
    private static boolean vipAnywhere(Store db, JsonObject u) {
        for (JsonObject v : db.all("vips")) if (Store.num(v, "userId") == Store.num(u, "userId") && VipApi.current(v)) return true;
        return false;
    }

    // 回复：带上被回复的人和内容
    private static JsonObject reply(Store db, JsonObject rec, JsonObject me, String coll, String key) {
        JsonObject o = item(db, rec, me);
        if (Store.num(rec, "isreply") == 1) {
            JsonObject p = db.find(coll, key, Store.num(rec, "pCommentId"));
            o.add("pUserName", p == null ? null : db.find("users", "userId", Store.num(p, "userId")).get("userName"));
            o.addProperty("pComment", p == null ? "该评论已删除" : p.get("comment").getAsString());
        }
        return o;
    }

    // 新记录：作者、内容、时间；空内容不收
    private static JsonObject add(Req r, JsonObject me, String coll, String key, String text) throws Fail {
        if (text.trim().isEmpty()) throw new Fail(400, "请输入内容");
        JsonObject o = new JsonObject();
        o.addProperty(key, r.db.nextId(coll, key));
        o.add("userId", me.get("userId"));
        o.addProperty("comment", text);
        o.addProperty("supportNum", 0);
        r.db.root.getAsJsonArray(coll).add(o);
        return o;
    }

    private static JsonObject list(String name, List<JsonObject> l) {
        JsonObject o = new JsonObject();
        JsonArray a = new JsonArray();
        for (JsonObject e : l) a.add(e);
        o.add(name, a);
        return o;
    }

    // 第 pageNo 页，新的在前
    private static List<JsonObject> page(Req r, List<JsonObject> l) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : Store.page(l, r.num("pageNo", 1), r.num("pageSize", 20))) out.add(e.getAsJsonObject());
        return out;
    }

    // 点赞（type 1）或取消（其它值）：记下点赞的人，改点赞数
    static Object support(Req r, String coll, String key, String param) throws Fail {
        JsonObject me = r.user(), o = r.db.find(coll, key, r.num(param, -1));
        if (o == null) throw new Fail(400, "内容不存在");
        boolean like = r.num("type", 0) == 1;
        if (like != liked(o, me)) {
            if (!o.has("supporters")) o.add("supporters", new JsonArray());
            if (like) o.getAsJsonArray("supporters").add(me.get("userId"));
            else o.getAsJsonArray("supporters").remove(me.get("userId"));
            o.addProperty("supportNum", Store.num(o, "supportNum") + (like ? 1 : -1));
        }
        return new JsonObject();
    }

    // 只能删自己的
    private static Object del(Req r, String coll, String key) throws Fail {
        JsonObject me = r.user(), o = r.db.find(coll, key, r.num("id", -1));
        if (o == null) throw new Fail(400, "内容不存在");
        if (Store.num(o, "userId") != Store.num(me, "userId")) throw new Fail(400, "只能删除自己的内容");
        r.db.root.getAsJsonArray(coll).remove(o);
        return new JsonObject();
    }

    // 评论：type 1 文章页、2 产品、9 音乐专辑，resId 为其 id；精彩评论只取 isWonderful
    static Object comments(Req r, boolean wonderful) throws Fail {
        JsonObject me = r.user();
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : r.db.all("comments")) {
            if (Store.num(c, "type") == r.num("type", 1) && Store.num(c, "resId") == r.num("resId", -1)
                    && (!wonderful || Store.num(c, "isWonderful") == 1)) l.add(0, reply(r.db, c, me, "comments", "commentsId"));
        }
        return list("comments", page(r, l));
    }

    // 发评论；isreply 1 时回复 commentId，类型随被回复的评论
    static Object addComment(Req r) throws Fail {
        JsonObject me = r.user(), p = null;
        if (r.num("isreply", 0) == 1 && (p = r.db.find("comments", "commentsId", r.num("commentId", -1))) == null) throw new Fail(400, "评论不存在");
        JsonObject c = add(r, me, "comments", "commentsId", r.str("comment"));
        c.addProperty("type", p == null ? r.num("productType", 1) : Store.num(p, "type"));
        c.addProperty("resId", r.num("productId", -1));
        c.addProperty("createTime", now());
        if (p != null) {
            c.addProperty("isreply", 1);
            c.add("pCommentId", p.get("commentsId"));
        }
        return new JsonObject();
    }

    // 某产品的问答（findQuestionList），或我的提问（myQuestion）；shopId -1 为不限店铺
    static Object questions(Req r) throws Fail {
        JsonObject me = r.user();
        boolean mine = r.path.endsWith("myQuestion");
        int shopId = r.num("shopId", -1);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject q : r.db.all("questions")) {
            if ((shopId < 0 || Store.num(q, "shopId") == shopId)
                    && (mine ? Store.num(q, "userId") == Store.num(me, "userId") : Store.num(q, "productId") == r.num("productId", -1))) {
                JsonObject o = item(r.db, q, me), shop = r.db.find("shops", "shopId", Store.num(q, "shopId"));
                o.add("userPicture", o.get("headPicture"));
                o.add("isOneself", o.get("isSelf"));
                o.add("shopName", shop.get("shopName"));
                o.add("shopPhoto", shop.get("picture"));
                o.add("replayPicture", shop.get("picture"));
                l.add(0, o);
            }
        }
        JsonObject o = list("userQuestions", page(r, l));
        int left = questionsLeft(r.db, me, shopId);
        o.addProperty("flag", left > 0);
        o.addProperty("noVipQuestionNum", left);
        return o;
    }

    private static int questionsLeft(Store db, JsonObject me, int shopId) {
        if (VipApi.isVip(db, me, shopId)) return FREE_QUESTIONS;
        int n = 0;
        for (JsonObject q : db.all("questions")) {
            if (Store.num(q, "userId") == Store.num(me, "userId") && Store.num(q, "shopId") == shopId) n++;
        }
        return Math.max(0, FREE_QUESTIONS - n);
    }

    // 提问：店铺缺省时取产品的店铺
    static Object addQuestion(Req r) throws Fail {
        JsonObject me = r.user(), p = r.db.find("products", "productId", r.num("productId", -1));
        if (p == null) throw new Fail(400, "产品不存在");
        int shopId = r.num("shopId", -1) < 0 ? Store.num(p, "shopId") : r.num("shopId", -1);
        if (questionsLeft(r.db, me, shopId) == 0) throw new Fail(400, "已达到提问上限");
        JsonObject q = add(r, me, "questions", "questionId", r.str("question"));
        q.add("question", q.remove("comment"));
        q.addProperty("shopId", shopId);
        q.add("productId", p.get("productId"));
        q.addProperty("createDate", now());
        return new JsonObject();
    }

    // 想法：评论数和前三条评论
    private static JsonObject think(Store db, JsonObject t, JsonObject me) {
        JsonObject o = item(db, t, me);
        List<JsonObject> cs = thinkComments(db, t, me);
        o.addProperty("commentNum", cs.size());
        JsonArray a = new JsonArray();
        for (JsonObject c : cs.subList(0, Math.min(3, cs.size()))) a.add(c);
        o.add("thinkCommentList", a);
        return o;
    }

    private static List<JsonObject> thinkComments(Store db, JsonObject t, JsonObject me) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : db.all("thinkComments")) {
            if (Store.num(c, "thinkId") == Store.num(t, "id")) l.add(0, reply(db, c, me, "thinkComments", "thinkCommonId"));
        }
        return l;
    }

    static List<JsonObject> thinksOf(Store db, int resourceId, JsonObject me) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject t : db.all("thinks")) {
            if (Store.num(t, "productResourceId") == resourceId) l.add(0, think(db, t, me));
        }
        return l;
    }

    // 一个精读资源的想法
    static Object thinks(Req r) throws Fail {
        return list("thinks", page(r, thinksOf(r.db, r.num("productResourceId", -1), viewer(r))));
    }

    // 一条想法和它的评论
    static Object think(Req r) throws Fail {
        JsonObject me = viewer(r), t = r.db.find("thinks", "id", r.num("id", -1));
        if (t == null) throw new Fail(400, "想法不存在");
        JsonObject o = list("proudctThinkComments", page(r, thinkComments(r.db, t, me)));
        o.add("think", think(r.db, t, me));
        return o;
    }

    static Object addThink(Req r) throws Fail {
        JsonObject me = r.user();
        if (resourceOf(r.db, r.num("productResourceId", -1)) == null) throw new Fail(400, "资源不存在");
        JsonObject t = add(r, me, "thinks", "id", r.str("comment"));
        t.addProperty("productResourceId", r.num("productResourceId", -1));
        t.addProperty("createDate", now());
        return new JsonObject();
    }

    // 评论想法；isReplay 1 时回复 pCommentId
    static Object addThinkComment(Req r) throws Fail {
        JsonObject me = r.user(), p = null;
        if (r.db.find("thinks", "id", r.num("productThinkId", -1)) == null) throw new Fail(400, "想法不存在");
        if (r.num("isReplay", 0) == 1 && (p = r.db.find("thinkComments", "thinkCommonId", r.num("pCommentId", -1))) == null) throw new Fail(400, "评论不存在");
        JsonObject c = add(r, me, "thinkComments", "thinkCommonId", r.str("comment"));
        c.addProperty("thinkId", r.num("productThinkId", -1));
        c.addProperty("createDate", now());
        if (p != null) {
            c.addProperty("isreply", 1);
            c.add("pCommentId", p.get("thinkCommonId"));
        }
        return new JsonObject();
    }

    /** 含这个资源（章节）的产品，没有时 null */
    static JsonObject resourceOf(Store db, int resourceId) {
        for (JsonObject p : db.all("products")) {
            for (JsonElement e : p.getAsJsonArray("resources")) {
                if (Store.num(e.getAsJsonObject(), "resourceId") == resourceId) return p;
            }
        }
        return null;
    }


}

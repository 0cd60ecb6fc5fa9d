// Stand-in for the app's backend: 积分、签到、任务、兑换.
package stub.backend;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import stub.backend.Routes.Fail;
import stub.backend.Routes.Raw;
import stub.backend.Routes.Req;

import static stub.backend.Store.now;

class PointsApi {

    static final int SIGN_CREDIT = 5;   // 每天签到得 5 积分
    private static final String[] ADDRESS = {"linkName", "phone", "area", "address"};

    static void register(Map<String, Routes.Handler> m) {
        m.put("/user/userPurse", PointsApi::userPurse);
        m.put("/getImage", PointsApi::getImage);
        m.put("/getMarket", PointsApi::getMarket);
        m.put("/getMarketInfo", PointsApi::getMarketInfo);
        m.put("/user/getAddress", PointsApi::getAddress);
        m.put("/user/setAddress", r -> saveMine(r, "addresses", ADDRESS, "请填写完整的收货信息"));
        m.put("/user/creditsExchange", PointsApi::creditsExchange);
        m.put("/user/getCreditsExchangelist", PointsApi::exchangeList);
        m.put("/user/getCreditsExchangeInfo", PointsApi::exchangeInfo);
        m.put("/user/getCreditsRecordList", PointsApi::creditsRecords);
        m.put("/user/myTask", PointsApi::myTask);
        m.put("/user/getSignStatus", PointsApi::signStatus);
        m.put("/user/continueSign", PointsApi::continueSign);
        m.put("/user/addSign", PointsApi::addSign);
        m.put("/findMotto", PointsApi::findMotto);
        m.put("/user/awardRecords", PointsApi::awardRecords);
        m.put("/pay/createOrder", PointsApi::createOrder);
        m.put("/pay/payPreWeixin", PointsApi::payPreWeixin);
        m.put("/h5/answer", PointsApi::answerPage);
        m.put("/h5/awardRecord", PointsApi::awardPage);
    }

    // 积分与钱包余额
    static Object userPurse(Req r) throws Fail {
        JsonObject u = r.user(), o = new JsonObject();
        o.addProperty("userPoints", Store.num(u, "userPoints"));
        o.addProperty("userPurse", u.has("userPurse") ? u.get("userPurse").getAsDouble() : 0);
        return o;
    }

    // 商城轮播图（type 1）；point 为当前用户的积分（跳商品详情时带上）
    static Object getImage(Req r) {
        JsonObject u = r.userOrNull(), o = new JsonObject();
        JsonArray a = new JsonArray();
        for (JsonObject b : HomeApi.banners(r.db, r.num("type", 1) == 1 ? "mall" : "", 0)) {
            JsonObject c = b.deepCopy();
            c.addProperty("point", u == null ? 0 : Store.num(u, "userPoints"));
            a.add(c);
        }
        o.add("images", a);
        return o;
    }

    static Object getMarket(Req r) {
        JsonObject o = new JsonObject();
        o.add("market", Store.page(r.db.all("market"), r.num("pageNo", 1), r.num("pageSize", 20)));
        return o;
    }

    static Object getMarketInfo(Req r) throws Fail {
        JsonObject o = new JsonObject();
        o.add("market", market(r.db, r.num("id", 0)));
        return o;
    }

    private static JsonObject market(Store db, int id) throws Fail {
        JsonObject m = db.find("market", "marketId", id);
        if (m == null) throw new Fail(400, "商品不存在");
        return m;
    }

    // 收货地址；没有时空对象（linkName 为空）
    static Object getAddress(Req r) throws Fail {
        JsonObject a = mine(r.db, "addresses", r.user());
        JsonObject o = new JsonObject();
        if (a != null) for (String k : ADDRESS) o.add(k, a.get(k));
        return o;
    }

    // 用户自己的一条记录（收货地址、银行卡）：各项都要填，没有时新建，有时更新
    static Object saveMine(Req r, String name, String[] keys, String missing) throws Fail {
        JsonObject u = r.user(), a = mine(r.db, name, u);
        for (String k : keys) if (r.str(k).trim().isEmpty()) throw new Fail(400, missing);
        if (a == null) {
            a = new JsonObject();
            a.add("userId", u.get("userId"));
            r.db.root.getAsJsonArray(name).add(a);
        }
        for (String k : keys) a.addProperty(k, r.str(k).trim());
        return new JsonObject();
    }

    // 纯积分兑换：扣积分、减库存、记兑换和积分明细
    static Object creditsExchange(Req r) throws Fail {
        JsonObject u = r.user(), m = market(r.db, r.num("marketId", 0));
        int credits = Store.num(m, "credits");
        if (Store.num(m, "quantity") <= 0) throw new Fail(400, "该商品暂无库存");
        if (m.get("price").getAsDouble() > 0) throw new Fail(400, "该商品需另付现金");
        if (Store.num(u, "userPoints") < credits) throw new Fail(400, "积分不足");
        JsonObject a = mine(r.db, "addresses", u);
        if (Store.num(m, "type") != 2 && a == null) throw new Fail(400, "请编辑地址");
        JsonObject e = new JsonObject();
        e.addProperty("exchangeId", r.db.nextId("creditsExchanges", "exchangeId"));
        e.add("userId", u.get("userId"));
        e.add("marketId", m.get("marketId"));
        e.addProperty("credits", credits);
        e.addProperty("cost", 0);
        e.addProperty("payType", "0");
        e.addProperty("createDate", now());
        if (Store.num(m, "type") == 2) e.addProperty("dispatchingDate", now());    // 虚拟商品即时到账
        else for (String k : ADDRESS) e.add(k, a.get(k));
        r.db.root.getAsJsonArray("creditsExchanges").add(e);
        m.addProperty("quantity", Store.num(m, "quantity") - 1);
        addCredits(r.db, u, "兑换" + m.get("name").getAsString(), -credits);
        JsonObject o = new JsonObject();
        o.add("exchangeId", e.get("exchangeId"));
        return o;
    }

    static Object exchangeList(Req r) throws Fail {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject e : newest(r.db, "creditsExchanges", r.user())) l.add(exchange(r.db, e));
        JsonObject o = new JsonObject();
        o.add("userCreditsExchange", Store.page(l, r.num("pageNo", 1), r.num("pageSize", 20)));
        return o;
    }

    static Object exchangeInfo(Req r) throws Fail {
        JsonObject u = r.user(), e = r.db.find("creditsExchanges", "exchangeId", r.num("id", 0));
        if (e == null || !e.get("userId").equals(u.get("userId"))) throw new Fail(400, "兑换记录不存在");
        return exchange(r.db, e);
    }

    // 兑换记录带上商品名、图片和类型
    private static JsonObject exchange(Store db, JsonObject e) {
        JsonObject c = e.deepCopy(), m = db.find("market", "marketId", Store.num(e, "marketId"));
        if (m != null) {
            c.add("marketName", m.get("name"));
            c.add("img", m.get("img"));
            c.add("marketType", m.get("type"));
        }
        return c;
    }

    static Object creditsRecords(Req r) throws Fail {
        JsonObject o = new JsonObject();
        o.add("userCreditsRecords", Store.page(newest(r.db, "creditsRecords", r.user()), r.num("pageNo", 1), r.num("pageSize", 20)));
        return o;
    }

    // type 0 今日任务（每天可做的），1 全部任务；taskProgress 为完成的百分比
    static Object myTask(Req r) throws Fail {
        JsonObject u = r.user(), o = new JsonObject();
        JsonArray l = new JsonArray(), done = u.has("doneTasks") ? u.getAsJsonArray("doneTasks") : new JsonArray();
        int n = 0;
        for (JsonObject t : r.db.all("tasks")) {
            if (r.num("type", 1) == 0 && Store.num(t, "once") == 1) continue;
            JsonObject c = t.deepCopy();
            c.addProperty("isfinish", done.contains(t.get("taskId")));
            if (done.contains(t.get("taskId"))) n++;
            l.add(c);
        }
        o.add("taskTemplate", l);
        o.addProperty("taskProgress", l.size() == 0 ? 0 : n * 100 / l.size());
        return o;
    }

    static Object signStatus(Req r) throws Fail {
        JsonObject o = new JsonObject();
        o.addProperty("isSign", signed(r.db, r.user(), LocalDate.now()) ? 1 : 0);
        return o;
    }

    // 连续签到天数，满 7 天后从 1 重新数
    static Object continueSign(Req r) throws Fail {
        JsonObject u = r.user(), o = new JsonObject();
        LocalDate d = LocalDate.now();
        if (!signed(r.db, u, d)) d = d.minusDays(1);
        int n = 0;
        while (signed(r.db, u, d.minusDays(n))) n++;
        o.addProperty("continueSign", n == 0 ? 0 : (n - 1) % 7 + 1);
        return o;
    }

    // 每天一次：记签到、加积分、记明细、完成签到任务
    static Object addSign(Req r) throws Fail {
        JsonObject u = r.user();
        if (signed(r.db, u, LocalDate.now())) throw new Fail(400, "今天已经签到过了");
        JsonObject s = new JsonObject();
        s.add("userId", u.get("userId"));
        s.addProperty("date", LocalDate.now().toString());
        r.db.root.getAsJsonArray("signs").add(s);
        addCredits(r.db, u, "每日签到", SIGN_CREDIT);
        JsonArray done = u.getAsJsonArray("doneTasks");
        if (done != null && !done.contains(new JsonPrimitive(1))) done.add(1);
        JsonObject o = new JsonObject();
        o.addProperty("signCredit", SIGN_CREDIT);
        return o;
    }

    private static boolean signed(Store db, JsonObject u, LocalDate d) {
        for (JsonObject s : db.all("signs")) {
            if (s.get("userId").equals(u.get("userId")) && s.get("date").getAsString().equals(d.toString())) return true;
        }
        return false;
    }

    static Object findMotto(Req r) {
        JsonObject o = new JsonObject();
        o.add("motto", motto(r.db));
        return o;
    }

    // 每日格言：按日期轮换
    static JsonObject motto(Store db) {
        List<JsonObject> l = db.all("mottos");
        return l.get(LocalDate.now().getDayOfYear() % l.size());
    }

    static Object awardRecords(Req r) throws Fail {
        JsonObject o = new JsonObject();
        o.add("userAwardRecords", Store.page(newest(r.db, "awardRecords", r.user()), r.num("pageNo", 1), r.num("pageSize", 20)));
        o.addProperty("awardRecordUrl", "http://app.service.example/h5/awardRecord");
        return o;
    }

    // 支付宝下单：记一笔未支付的订单
    static Object createOrder(Req r) throws Fail {
        JsonObject od = order(r, "alipay"), o = new JsonObject();
        for (String k : new String[]{"orderId", "orderNumber", "amount"}) o.add(k, od.get(k));
        return o;
    }

    // 微信预支付：同样记一笔未支付的订单
    static Object payPreWeixin(Req r) throws Fail {
        JsonObject od = order(r, "weixin"), o = new JsonObject();
        o.addProperty("prepayId", od.get("orderNumber").getAsString());
        JsonObject pay = r.db.root.getAsJsonObject("payConfig");
        o.addProperty("partnerid", pay.get("wxPartnerId").getAsString());
        o.addProperty("appid", pay.get("wxAppId").getAsString());
        return o;
    }

    // orderType 1 会员（店铺会员费 × 月数），2 积分商品的现金部分（积分要够）
    private static JsonObject order(Req r, String payWay) throws Fail {
        JsonObject u = r.user(), od = new JsonObject();
        int type = r.num("orderType", 0), count = Math.max(1, r.num("orderCount", 1));
        double amount;
        if (type == 2) {
            JsonObject m = market(r.db, r.num("marketId", 0));
            if (Store.num(m, "quantity") <= 0) throw new Fail(400, "该商品暂无库存");
            if (Store.num(u, "userPoints") < Store.num(m, "credits")) throw new Fail(400, "积分不足");
            amount = m.get("price").getAsDouble() * count;
            od.add("marketId", m.get("marketId"));
        } else if (type == 1) {
            // 没选过店铺时客户端送 -1：按默认店铺 1
            JsonObject shop = r.db.find("shops", "shopId", Math.max(1, r.num("shopId", -1)));
            if (shop == null) throw new Fail(400, "店铺不存在");
            amount = shop.get("vipFee").getAsDouble() * count;
            od.add("shopId", shop.get("shopId"));
        } else {
            throw new Fail(400, "订单类型错误");
        }
        od.addProperty("orderId", r.db.nextId("orders", "orderId"));
        od.addProperty("orderNumber", UUID.randomUUID().toString().replace("-", "").substring(0, 20));
        od.add("userId", u.get("userId"));
        od.addProperty("orderType", type);
        od.addProperty("orderCount", count);
        od.addProperty("amount", Math.round(amount * 100) / 100.0);
        od.addProperty("payWay", payWay);
        od.addProperty("status", 0);    // 未支付
        od.addProperty("createDate", now());
        r.db.root.getAsJsonArray("orders").add(od);
        return od;
    }

    // 答题页（DtH5Activity）：按作品和批次出题；按钮调 app 的 JS 接口
    static Object answerPage(Req r) throws Fail {
        JsonObject u = r.user(), p = r.db.find("products", "productId", r.num("productId", 0));
        String title = p == null ? "答题" : p.get("productTitle").getAsString();
        return html("<h3>《" + title + "》答题（第 " + r.num("answerBatchId", 0) + " 期）</h3><p>" + u.get("userName").getAsString()
                + "，当前积分 " + Store.num(u, "userPoints") + "，答对即可获得奖励。</p>"
                + "<button onclick=\"stub.golearn()\">去学习</button> <button onclick=\"stub.viewCredit()\">查看积分</button>"
                + "<script>stub.showShare(location.href,'" + title + "答题','答题赢积分','" + (p == null ? "" : p.get("mainPhoto").getAsString()) + "')</script>");
    }

    // 答题结果页（DtCodeDetailActivity ?id=）
    static Object awardPage(Req r) {
        JsonObject a = r.db.find("awardRecords", "awardRecordId", r.num("id", 0));
        if (a == null) return html("<p>记录不存在</p>");
        return html("<h3>" + a.get("title").getAsString() + "</h3><p>" + a.get("descr").getAsString() + "</p><p>"
                + a.get("createDate").getAsString() + " " + (Store.num(a, "status") == 1 ? "已领奖" : "未领奖") + "</p>");
    }

    private static Raw html(String body) {
        return new Raw("text/html;charset=utf-8", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // 积分变动：改用户积分并记一条明细
    static void addCredits(Store db, JsonObject u, String des, int credits) {
        u.addProperty("userPoints", Store.num(u, "userPoints") + credits);
        JsonObject c = new JsonObject();
        c.addProperty("recordId", db.nextId("creditsRecords", "recordId"));
        c.add("userId", u.get("userId"));
        c.addProperty("des", des);
        c.addProperty("credits", credits);
        c.addProperty("createDate", now());
        db.root.getAsJsonArray("creditsRecords").add(c);
    }

    static JsonObject mine(Store db, String name, JsonObject u) {
        return db.find(name, "userId", u.get("userId").getAsInt());
    }

    // 用户自己的记录，新的在前
    static List<JsonObject> newest(Store db, String name, JsonObject u) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : db.root.getAsJsonArray(name)) {
            if (e.getAsJsonObject().get("userId").equals(u.get("userId"))) l.add(e.getAsJsonObject());
        }
        Collections.reverse(l);
        return l;
    }
}

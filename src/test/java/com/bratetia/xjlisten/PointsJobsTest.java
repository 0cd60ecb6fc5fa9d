/*
 * Drives the app against an in-memory fake server to check the points features end to end: the
 * points mall, item detail, exchange with and without cash, exchange records, points history,
 * tasks, daily sign-in, quiz pages and award records. Each test logs in, opens an activity, acts
 * through the phone helper, then checks on-screen text, the top activity or rows in
 * Phone.server.store. The seed user 1 starts with 120 points, and the expected balances below
 * follow from that figure: 120 − 100 = 20, 120 + 5 = 125, 120 − 50 = 70. Store edits are made
 * before the activity under test is started so it reads the edited data.
 */
package com.bratetia.xjlisten;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bratetia.xjlisten.activity.BookDetailActivity;
import com.bratetia.xjlisten.activity.DtCodeActivity;
import com.bratetia.xjlisten.activity.DtCodeDetailActivity;
import com.bratetia.xjlisten.activity.DtH5Activity;
import com.bratetia.xjlisten.activity.ExBookActivity;
import com.bratetia.xjlisten.activity.ExChangeActivity;
import com.bratetia.xjlisten.activity.ExChangeDetailActivity;
import com.bratetia.xjlisten.activity.IntegrlDetailActivity;
import com.bratetia.xjlisten.activity.LoginActivity;
import com.bratetia.xjlisten.activity.MyIntegralActivity;
import com.bratetia.xjlisten.activity.MyTaskActivity;
import com.bratetia.xjlisten.activity.SignActivity;
import com.bratetia.xjlisten.utils.SPUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Area 11: points, sign-in, tasks, exchange, quiz awards (shared/jobs.md J-PTS). */
public class PointsJobsTest extends AppTestBase {

    /**
     * Passes only if this exact text was among the toasts shown; the text doubles as the failure
     * message.
     */
    private void toast(String text) {
        assertTrue(text, phone.toasts().contains(text));
    }

    /**
     * Reads user 1's row straight from the fake server's store, so later reads see what the server
     * changed rather than what the screen shows.
     */
    private JsonObject user1() {
        return Phone.server.store.find("users", "userId", 1);
    }

    /**
     * The balance as the server holds it, compared in tests against on-screen text so both sides
     * are checked.
     */
    private int points() {
        return user1().get("userPoints").getAsInt();
    }

    /**
     * Looks the view up by id and counts its adapter's rows, which serves both the grid and the
     * list views used here.
     */
    private int count(String list) {
        return ((AdapterView<?>) phone.find(list)).getAdapter().getCount();
    }

    /**
     * The view with this id is a container whose first child is the web view that pages load into.
     */
    private WebView web(String id) {
        return (WebView) ((ViewGroup) phone.find(id)).getChildAt(0);
    }

    @Test
    public void J_PTS_1_mallShowsPointsGridPagesAndOpensItem() {
        phone.login().start(MyIntegralActivity.class);
        assertTrue(texts(), texts().contains("120") && texts().contains("《小王子》绘本") && texts().contains("100积分"));
        // The first page fills the grid with 20 items; after one more call it holds 22, so the
        // second and last page adds just 2.
        assertEquals(20, count("gv"));
        phone.more("scroll");
        assertEquals(22, count("gv"));
        // Position 0 is the first mall item, whose detail page shows the same title and the
        // exchange button.
        phone.item("gv", 0);
        assertEquals(BookDetailActivity.class, phone.top().getClass());
        assertTrue(texts(), texts().contains("《小王子》绘本") && texts().contains("积分兑换"));
    }

    @Test
    public void J_PTS_2_itemDetailLeadsToExchangeOrToTasks() {
        phone.login().start(MyIntegralActivity.class).tap("iv_item");    // 商城轮播图 Pop(21)
        assertEquals(BookDetailActivity.class, phone.top().getClass());
        // The mall passes the user's current balance, 120, on to the detail page as the jf extra.
        assertEquals(120, phone.top().getIntent().getIntExtra("jf", 0));
        assertTrue(texts(), texts().contains("市场价  ￥39.8元") && texts().contains("100"));
        phone.tap("积分兑换");
        assertEquals(ExBookActivity.class, phone.top().getClass());
        assertEquals(11001, phone.top().getIntent().getIntExtra("markId", 0));
        assertTrue(texts(), texts().contains("积分抵消100"));

        // Three backs leave the exchange, detail and mall pages; item 11003 is then opened
        // directly with the same 120-point balance and shows the short-of-points link, which leads
        // to the task list.
        phone.back().back().back();
        phone.start(BookDetailActivity.class, "id", 11003, "jf", 120);
        assertTrue(texts(), texts().contains("+99.0元"));
        phone.tap("积分不足，赚取更多积分>>");
        assertEquals(MyTaskActivity.class, phone.top().getClass());
    }

    @Test
    public void J_PTS_3_exchangeForPointsTakesThemAndRecordsIt() {
        phone.login().start(ExBookActivity.class, "credits", 100, "price", 0.0, "img", "", "name", "《小王子》绘本", "markId", 11001, "type", 1);
        assertTrue(texts(), texts().contains("小明妈妈") && texts().contains("浙江省 杭州市 西湖区 文三路 100 号"));
        // With a 0.0 cash price the exchange is paid in points only: 120 − 100 leaves 20, the
        // item's stock then reads 19, and a new exchange row with id 11022 keeps the item id and
        // the saved address's contact name.
        phone.tap("toEx");
        toast("兑换成功!");
        assertEquals(20, points());
        assertEquals(19, Phone.server.store.find("market", "marketId", 11001).get("quantity").getAsInt());
        JsonObject e = Phone.server.store.find("creditsExchanges", "exchangeId", 11022);
        assertEquals(11001, e.get("marketId").getAsInt());
        assertEquals("小明妈妈", e.get("linkName").getAsString());
    }

    @Test
    public void J_PTS_3_cashPartGoesToPaymentWhichAnswersUnpaid() {
        phone.login().start(ExBookActivity.class, "credits", 60, "price", 19.9, "img", "", "name", "精装《西游记》", "markId", 11004, "type", 1);
        // 60 points plus 19.90 in cash: the cash part creates an order which the fake payment
        // leaves unpaid with status 0, so no points are taken.
        phone.tap("aliPay").tap("toEx").waitSeconds(1);
        toast("支付失败");
        JsonObject order = Phone.server.store.all("orders").get(0);
        assertEquals(19.9, order.get("amount").getAsDouble(), 0.001);
        assertEquals(0, order.get("status").getAsInt());
        // Retrying with the other payment method makes a second order instead of reusing the
        // first, while the balance stays 120 and the page stays open.
        phone.tap("wxPay").tap("toEx");
        assertEquals(2, Phone.server.store.all("orders").size());
        assertEquals(120, points());
        assertEquals(ExBookActivity.class, phone.top().getClass());
    }

    @Test
    public void J_PTS_4_exchangeRecordsPageAndOpenDetail() {
        phone.login().start(ExChangeActivity.class);
        // Records come in pages of 20 and the seed has 21, so one more call adds 1 and a second
        // reports that there are no more.
        assertEquals(20, count("lv"));
        assertTrue(texts(), texts().contains("10元听书券") && texts().contains("10积分"));
        phone.more("lv");
        assertEquals(21, count("lv"));
        phone.more("lv");
        toast("已经是全部了");
        // Index 20 is the 21st and last record, a shipped item with its tracking number.
        phone.item("lv", 20);
        assertEquals(ExChangeDetailActivity.class, phone.top().getClass());
        assertTrue(texts(), texts().contains("书签套装") && texts().contains("已发货") && texts().contains("SF1000000001"));
    }

    @Test
    public void J_PTS_5_pointsHistoryListsEachChange() {
        // Spending 50 on a type-2 item first adds a fresh entry, so the history opens with the new
        // balance 70 and a −50 line.
        phone.login().start(ExBookActivity.class, "credits", 50, "price", 0.0, "img", "", "name", "VIP 7天体验卡", "markId", 11002, "type", 2);
        phone.tap("toEx");
        phone.start(IntegrlDetailActivity.class);
        assertTrue(texts(), texts().contains("70") && texts().contains("兑换VIP 7天体验卡") && texts().contains("-50"));
        // History pages hold 20 rows and the second page is full, giving 40.
        assertEquals(20, count("itegrl_lv"));
        phone.more("itegrl_lv");
        assertEquals(40, count("itegrl_lv"));
    }

    @Test
    public void J_PTS_6_tasksListWithTodayHeaderAndDialog() {
        phone.login().start(MyTaskActivity.class);
        assertTrue(texts(), texts().contains("每日签到") && texts().contains("33%") && texts().contains("20%"));
        // Six rows are counted, the header at position 0 among them, as the next test taps it.
        assertEquals(6, count("taskLv"));
        // Row 4 is a task whose tap opens a dialog with its description and a dismiss button.
        phone.item("taskLv", 4);
        assertTrue(texts(), texts().contains("完善个人资料—") && texts().contains("知道了"));
    }

    @Test
    public void S13_tappingTheTaskHeaderDoesNotCrash() {
        phone.login().start(MyTaskActivity.class);
        // Position 0 is the header row; tapping it must leave the task page in place.
        phone.item("taskLv", 0);
        assertEquals(MyTaskActivity.class, phone.top().getClass());
    }

    @Test
    public void J_PTS_7_signInAddsTheDaysPointsOnce() {
        phone.login().start(SignActivity.class);
        assertTrue(texts(), texts().contains("120积分") && texts().contains("小明"));
        assertTrue(phone.find("signBtn").isEnabled());
        // Signing in adds 5 points, 120 to 125, shown on screen and stored on the server.
        phone.tap("signBtn");
        assertTrue(texts(), texts().contains("签到成功") && texts().contains("5") && texts().contains("125积分"));
        assertEquals(125, points());

        // Reopened the same day, the page disables the button, so the day's points can be taken
        // only once.
        phone.back().back();
        phone.start(SignActivity.class);
        assertFalse(phone.find("signBtn").isEnabled());
    }

    @Test
    public void J_PTS_7_streakCountsConsecutiveDays() {
        JsonObject s = new JsonObject();
        s.addProperty("userId", 1);
        // A sign row dated yesterday, in the yyyy-MM-dd form LocalDate.toString gives, makes a
        // one-day streak before today's sign-in.
        s.addProperty("date", LocalDate.now().minusDays(1).toString());
        Phone.server.store.root.getAsJsonArray("signs").add(s);
        phone.login().start(SignActivity.class);
        // The streak picture is checked by the drawable resource it was created from: ss1 for one
        // day, ss2 once today's sign-in extends it to two.
        assertEquals(R.drawable.ss1, shadowOf(((ImageView) phone.find("signimg")).getDrawable()).getCreatedFromResId());
        phone.tap("signBtn").back();
        phone.start(SignActivity.class);
        assertEquals(R.drawable.ss2, shadowOf(((ImageView) phone.find("signimg")).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void J_PTS_8_quizPageLoadsWithBatchAndCanOpenPoints() throws Exception {
        phone.login().start(DtH5Activity.class, "url", "http://app.service.example/h5/answer", "answerBatchId", 11001, "productId", 6);
        String url = web("x5Webv").getUrl();
        // The quiz URL gets the session token and then the batch and product ids appended as query
        // parameters, those two last and in that order.
        assertTrue(url, url.startsWith("http://app.service.example/h5/answer?") && url.contains("token=seed-token-user1")
                && url.endsWith("&answerBatchId=11001&productId=6"));
        // Calls the page's JavaScript bridge method directly, as the page's script would;
        // setAccessible reaches it even if the bridge class is not public, and settle lets the
        // points history page it starts come to the top.
        Object js = shadowOf(web("x5Webv")).getJavascriptInterface("stub");
        Method viewCredit = js.getClass().getMethod("viewCredit");
        viewCredit.setAccessible(true);
        viewCredit.invoke(js);
        phone.settle(3000);
        assertEquals(IntegrlDetailActivity.class, phone.top().getClass());
    }

    @Test
    public void J_PTS_9_awardRecordsPageAndOpenResult() {
        phone.login().start(DtCodeActivity.class);
        // Award records page like the others: 20 rows, then 21 after more.
        assertEquals(20, count("lv"));
        assertTrue(texts(), texts().contains("《春》阅读答题") && texts().contains("未领奖"));
        phone.more("lv");
        assertEquals(21, count("lv"));
        // Opening the first record loads the award record page for its id, 11021, in the detail
        // web view.
        phone.item("lv", 0);
        assertEquals(DtCodeDetailActivity.class, phone.top().getClass());
        assertEquals("http://app.service.example/h5/awardRecord?id=11021", web("weekWeb").getUrl());
    }

    @Test
    public void exchangeIsRefusedWhenPointsAreShort() {
        // User 1 is cut to 40 points before login, below the 50 needed, so the exchange is refused
        // and neither the balance nor the 21 exchange rows change.
        user1().addProperty("userPoints", 40);
        phone.login().start(ExBookActivity.class, "credits", 50, "price", 0.0, "img", "", "name", "VIP 7天体验卡", "markId", 11002, "type", 2);
        phone.tap("toEx");
        toast("您的积分不足");
        assertEquals(40, points());
        assertEquals(21, Phone.server.store.all("creditsExchanges").size());
    }

    @Test
    public void exchangeWithoutAddressAsksForOneAndSavedAddressShows() {
        // Removing the first seed address leaves user 1 without one, so the page warns on opening
        // and asks for an address on exchange.
        Phone.server.store.root.getAsJsonArray("addresses").remove(0);
        phone.login().start(ExBookActivity.class, "credits", 100, "price", 0.0, "img", "", "name", "《小王子》绘本", "markId", 11001, "type", 1);
        toast("地址为空");
        phone.tap("toEx");
        toast("请编辑地址");
        // Saving the edited address returns to the exchange page, which then shows the new contact
        // and the area joined to the street.
        phone.tap("toChangeAddress").type("edit_name", "王老师").type("edit_phone", "13900000000")
                .type("edit_area", "北京市 海淀区").type("edit_address", "中关村大街 1 号").tap("btn_save");
        assertEquals(ExBookActivity.class, phone.top().getClass());
        assertTrue(texts(), texts().contains("王老师") && texts().contains("北京市 海淀区 中关村大街 1 号"));
    }

    @Test
    public void userWithoutRecordsSeesEmptyStates() {
        // A session for user 2 is added and, after the normal login, the stored token is swapped
        // so later requests act as user 2, who has 30 points and no exchange, award or history
        // records.
        Phone.server.store.root.getAsJsonObject("sessions").addProperty("token-user2", 2);
        phone.login();
        SPUtils.put(RuntimeEnvironment.getApplication(), "sessionToken", "token-user2");
        phone.start(ExChangeActivity.class);
        assertTrue(texts(), texts().contains("暂无兑换记录"));
        phone.start(DtCodeActivity.class);
        assertTrue(texts(), texts().contains("暂无数据"));
        phone.start(IntegrlDetailActivity.class);
        assertTrue(texts(), texts().contains("30") && texts().contains("暂无数据"));
    }

    @Test
    public void expiredSessionSendsToLogin() {
        phone.login();
        // A token with no session is rejected; the app then opens login and writes isLogin false,
        // which the true default proves was stored.
        SPUtils.put(RuntimeEnvironment.getApplication(), "sessionToken", "expired");
        phone.start(MyIntegralActivity.class);
        assertEquals(LoginActivity.class, phone.top().getClass());
        assertEquals(false, SPUtils.get(phone.top(), "isLogin", true));
    }
}

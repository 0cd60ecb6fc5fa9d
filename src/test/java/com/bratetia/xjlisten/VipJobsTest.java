/*
 * Tests the VIP flow: the VIP centre's plans and payment choices, free shops, code redemption and
 * the member-card list and detail. vip() finds a user's row for a shop in the store's vips, card()
 * finds a card by code, and vipCenter() logs in and opens the centre for a shop. Payments that
 * fail still leave unpaid orders, while a redeemed code or card marks the card status 1 and moves
 * the end time one year, 2030-06-30 to 2031-06-30. Refused codes and events other than a paid
 * report must leave the page and the end time as they were.
 */
package com.bratetia.xjlisten;

import com.bratetia.xjlisten.activity.LoginActivity;
import com.bratetia.xjlisten.activity.MyVipCardActivity;
import com.bratetia.xjlisten.activity.PayVipCodeActivity;
import com.bratetia.xjlisten.activity.ShowWzActivity;
import com.bratetia.xjlisten.activity.VipCardDetailActivity;
import com.bratetia.xjlisten.activity.VipCenterActivity;
import com.bratetia.xjlisten.utils.SPUtils;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Area 13: VIP, member cards, payment (shared/jobs.md J-VIP). */
public class VipJobsTest extends AppTestBase {

    /**
     * Returns the first row for that user and shop, or null, so a chained get on a missing row
     * throws NullPointerException.
     */
    private static JsonObject vip(int userId, int shopId) {
        for (JsonObject v : Phone.server.store.all("vips")) {
            if (v.get("userId").getAsInt() == userId && v.get("shopId").getAsInt() == shopId) return v;
        }
        return null;
    }

    private static JsonObject card(String code) {
        return Phone.server.store.find("vipCards", "code", code);
    }

    private Phone vipCenter(int shopId) {
        // Opens the centre with isVip 1 for the given shop.
        return phone.login().start(VipCenterActivity.class, "isVip", 1, "shopId", shopId);
    }

    @Test
    public void J_VIP_1_buyVipFromArticleGoesToPaymentStandInsUnpaid() {
        // shopId 1 in preferences makes the article's buy button open shop 1.
        SPUtils.put(RuntimeEnvironment.getApplication(), "shopId", 1);
        phone.login().start(ShowWzActivity.class, "id", 6).tap("toBuyVip");
        assertEquals(VipCenterActivity.class, phone.top().getClass());
        assertTrue(texts(), texts().contains("2030-06-30|小井听书") && texts().contains("98.0"));
        phone.tap("2年");
        // 2年 doubles the yearly 98.0 to a total of 196.0.
        assertTrue(texts(), texts().contains("合计：|196.0"));
        // The order count before paying; the new order is then found at that index.
        List<JsonObject> orders = Phone.server.store.all("orders");
        phone.tap("支付宝支付").tap("立即支付");
        assertTrue(ShareJobsTest.toast("支付失败"));
        // The failed Alipay attempt still leaves an order with amount 196.0, orderCount 2 and
        // status 0.
        JsonObject order = Phone.server.store.all("orders").get(orders.size());
        assertEquals(196.0, order.get("amount").getAsDouble(), 0.001);
        assertEquals(2, order.get("orderCount").getAsInt());
        assertEquals(0, order.get("status").getAsInt());
        phone.tap("微信支付").tap("立即支付");
        assertTrue(ShareJobsTest.toast("请先安装微信客户端！"));
        // The WeChat attempt adds a second order even though it stops at the install check.
        assertEquals(orders.size() + 2, Phone.server.store.all("orders").size());
        assertEquals(VipCenterActivity.class, phone.top().getClass());
        // Neither failed payment moves the end time.
        assertEquals("2030-06-30 23:59:59", vip(1, 1).get("vipEndTime").getAsString());
    }

    @Test
    public void J_VIP_1_freeShopGrantsVipAndCloses() {
        vipCenter(13001);
        assertTrue(texts(), texts().contains("公益书屋") && texts().contains("免费") && texts().contains("未开通"));
        // Shop 13001 is free: 立即支付 grants VIP and closes the page, with an end date one year from
        // today, compared on its first 10 characters.
        phone.tap("立即支付");
        assertFalse(phone.describe(), phone.describe().contains("VipCenterActivity"));
        String end = vip(1, 13001).get("vipEndTime").getAsString();
        assertEquals(LocalDate.now().plusYears(1).toString(), end.substring(0, 10));
    }

    @Test
    public void J_VIP_2_redeemCodeGrantsVipAndVipCenterShowsNewExpiry() {
        vipCenter(1).tap("折扣码支付");
        assertEquals(PayVipCodeActivity.class, phone.top().getClass());
        // The code is typed with a space, yet card GIFT1325 is the one marked used, so the space
        // is dropped before lookup.
        phone.type("codeEd", "GIFT 1325").tap("payCodeBtn");
        assertTrue(phone.describe(), phone.describe().endsWith("+ dialog"));
        assertEquals(1, card("GIFT1325").get("status").getAsInt());
        assertEquals("小明", card("GIFT1325").get("useName").getAsString());
        assertEquals("2031-06-30 23:59:59", vip(1, 1).get("vipEndTime").getAsString());
        // After 2.5 s the success dialog is gone and the centre shows the new end date.
        phone.waitSeconds(2.5);
        assertEquals(VipCenterActivity.class, phone.top().getClass());
        assertTrue(texts(), texts().contains("2031-06-30"));
    }

    @Test
    public void J_VIP_3_myCardsUseAnUnusedCard() {
        phone.login().start(MyVipCardActivity.class);
        // List items read 兑换码： followed by two spaces and the code, and are tapped by that text.
        assertTrue(texts(), texts().contains("兑换码：  XJ1301A"));
        phone.tap("兑换码：  XJ1301A");
        assertEquals(VipCardDetailActivity.class, phone.top().getClass());
        assertTrue(texts(), texts().contains("小井听书年卡|XJ1301A") && texts().contains("扫描二维码激活会员"));
        phone.tap("使用");
        assertTrue(texts(), texts().contains("会员开通成功"));
        // After 2.5 s the detail screen has closed back to the card list.
        phone.waitSeconds(2.5);
        assertEquals(MyVipCardActivity.class, phone.top().getClass());
        assertEquals(1, card("XJ1301A").get("status").getAsInt());
        assertEquals("2031-06-30 23:59:59", vip(1, 1).get("vipEndTime").getAsString());
        // the unused list reloads without the card
        assertTrue(texts(), texts().contains("兑换码：  XJ1302A") && !texts().contains("兑换码：  XJ1301A"));
        // The 已使用 tab lists the card with its use date.
        phone.tap("已使用").find("使用日期: 2026-10-08 09:30:00");
    }

    // --- rules the jobs rest on ---

    @Test
    public void S1_usedCardOpensAsUsed() {
        phone.login().start(MyVipCardActivity.class).tap("已使用").tap("兑换码：  XJ1323C");
        assertEquals(VipCardDetailActivity.class, phone.top().getClass());
        String t = texts();
        assertTrue(t, t.contains("该会员卡已于2026-10-08 09:30:00 被用户 小红使用"));
        // A used card's detail has no 使用 or 分享 entries.
        assertFalse(t, phone.texts().contains("使用") || phone.texts().contains("分享"));
    }

    @Test
    public void unknownUsedOrEmptyCodeIsRefused() {
        // An empty code, an unknown code and a used code are each refused in turn, the page stays
        // and the end time is untouched.
        phone.login().start(PayVipCodeActivity.class).tap("payCodeBtn");
        assertTrue(ShareJobsTest.toast("兑换码不能为空"));
        phone.type("codeEd", "NOSUCH1").tap("payCodeBtn");
        assertTrue(ShareJobsTest.toast("兑换码不存在"));
        phone.type("codeEd", "XJ1323C").tap("payCodeBtn");
        assertTrue(ShareJobsTest.toast("该兑换码已被使用"));
        assertEquals(PayVipCodeActivity.class, phone.top().getClass());
        assertEquals("2030-06-30 23:59:59", vip(1, 1).get("vipEndTime").getAsString());
    }

    @Test
    public void vipCenterWithExpiredSessionSendsToLogin() {
        // Without login() the centre opens LoginActivity and leaves isLogin false.
        phone.start(VipCenterActivity.class, "isVip", 0, "shopId", 1);
        assertEquals(LoginActivity.class, phone.top().getClass());
        assertEquals(false, SPUtils.get(RuntimeEnvironment.getApplication(), "isLogin", true));
    }

    // only a paid report (here posted by the test as the billing service would) closes the VIP page
    @Test
    public void paidReportClosesVipCenter() {
        vipCenter(1);
        // An unrelated event leaves the page open; only 微信支付成功 closes it.
        EventBus.getDefault().post("ggg");
        assertEquals(VipCenterActivity.class, phone.settle(500).top().getClass());
        EventBus.getDefault().post("微信支付成功");
        assertFalse(phone.settle(500).describe(), phone.describe().contains("VipCenterActivity"));
    }

    @Test
    public void unusedCardsPageToTheEnd() {
        phone.login().start(MyVipCardActivity.class);
        phone.more("lv");
        // The first pull-up loads all 22 unused cards without the end toast; only the second
        // pull-up reports 已经是全部了.
        assertEquals(22, ((android.widget.ListView) phone.find("lv")).getAdapter().getCount());
        assertFalse(ShareJobsTest.toast("已经是全部了"));
        phone.more("lv");
        assertTrue(ShareJobsTest.toast("已经是全部了"));
    }
}

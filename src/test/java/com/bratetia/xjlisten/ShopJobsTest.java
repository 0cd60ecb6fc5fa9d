/*
 * Exercises the shop screens: following and unfollowing teachers, switching the default shop,
 * secret invite codes, scanning a shop's QR code and paged lists. Helpers find a focus row in
 * Phone.server's store by user and shop, and tap a view by id inside the list row showing a given
 * text by climbing parents from that text. After each action the tests check toasts, SPUtils
 * values such as shopId, and whether the focus row exists.
 */
package com.bratetia.xjlisten;

import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratetia.xjlisten.activity.DYTeacherActivity;
import com.bratetia.xjlisten.activity.LoginActivity;
import com.bratetia.xjlisten.activity.MyColumActivity;
import com.bratetia.xjlisten.activity.SearchTeacherActivity;
import com.bratetia.xjlisten.activity.ShowWzActivity;
import com.bratetia.xjlisten.activity.TheacherSubscribeActivity;
import com.bratetia.xjlisten.fragment.sfragment.SecondFragment;
import com.bratetia.xjlisten.utils.SPUtils;
import com.google.gson.JsonObject;
import com.netease.scan.ui.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Area 8: shops, teachers, columns (shared/jobs.md J-SHOP). */
public class ShopJobsTest extends AppTestBase {

    private void assertToast(String t) {
        // Looks through every toast the phone saw, so an earlier toast with the same text also
        // passes.
        assertTrue(t, phone.toasts().contains(t));
    }

    private static JsonObject focus(int userId, int shopId) {
        // Scans the focus table and returns the first row with both ids, or null when the user
        // does not follow the shop.
        for (JsonObject f : Phone.server.store.all("focus")) {
            if (f.get("userId").getAsInt() == userId && f.get("shopId").getAsInt() == shopId) return f;
        }
        return null;
    }

    /** Taps the view named id in the list row that shows text. */
    private void tapInRow(String text, String id) {
        // Turns the id name into a resource id at run time, so tests can pass ids as strings.
        int vid = phone.top().getResources().getIdentifier(id, "id", phone.top().getPackageName());
        View v = phone.find(text);
        while (v.findViewById(vid) == null) v = (View) v.getParent();
        v.findViewById(vid).performClick();
        // Three seconds let the tap's request and its dialog or toast arrive.
        phone.settle(3000);
    }

    private View in(View root, String id) {
        // The same name lookup, but inside a given root, for views in fragments that are not the
        // top activity's content.
        return root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
    }

    @Test
    public void J_SHOP_1_teacherTabShowsDefaultShopAndSwitches() {
        phone.login().start(SecondFragment.class);
        String t = texts();
        assertTrue(t, t.contains("绘本老师") && t.contains("诗词") && t.contains("寓言") && t.contains("寓言1"));
        // After login, shop 8001 is stored as the shopId.
        assertEquals(8001, SPUtils.get(phone.top(), "shopId", 0));
        phone.tap("寓言1");
        assertTrue(texts(), texts().contains("寓言故事第1则"));
        phone.back().tap("showPop");
        // The pop list counts 2 followed shops; picking row 1 makes shop 1 the default and clears
        // the flag on 8001.
        assertTrue(texts().contains("2个"));
        phone.item("tLv", 1);
        assertEquals(1, SPUtils.get(phone.top(), "shopId", 0));
        assertEquals(1, focus(1, 1).get("isDefault").getAsInt());
        assertEquals(0, focus(1, 8001).get("isDefault").getAsInt());
        t = texts();
        assertTrue(t, t.contains("小井听书") && t.contains("有声读本") && t.contains("小王子"));
    }

    @Test
    public void J_SHOP_2_followedShopsUnfollow() {
        phone.login().start(DYTeacherActivity.class);
        assertTrue(texts().contains("绘本老师") && texts().contains("小井听书"));
        // 会员店铺（vips：到 2030 年）显示到期时间，不能取消
        assertTrue(texts(), texts().contains("会员到期时间:2030-06-30"));
        // Unfollowing goes through a dialog; after 确定 the focus row is gone and the shop leaves
        // the list.
        tapInRow("绘本老师", "dyBtn");
        phone.tap("queding");
        assertToast("取消成功");
        assertNull(focus(1, 8001));
        assertFalse(texts().contains("绘本老师"));
        phone.tap("toSelTeacher");
        assertEquals(SearchTeacherActivity.class, phone.top().getClass());
    }

    @Test
    public void J_SHOP_3_findTeacherSubscribeAndPage() {
        phone.login().start(SearchTeacherActivity.class);
        assertTrue(texts(), texts().contains("朗读老师") && texts().contains("绘本"));
        phone.type("serEdit", "老师").tap("serClick");
        RecyclerView rv = (RecyclerView) phone.find("serchRv");
        // The first page holds 20 teachers and one load-more brings 22.
        assertEquals(20, rv.getAdapter().getItemCount());
        tapInRow("朗读老师", "serDy");
        assertToast("订阅成功");
        assertNotNull(focus(1, 8003));
        phone.more(rv);
        assertEquals(22, rv.getAdapter().getItemCount());
        // Scrolls back up and waits so the 绘本老师 row is laid out again before tapInRow searches for
        // it.
        rv.scrollToPosition(0);
        phone.settle(500);
        tapInRow("绘本老师", "tClick");
        assertEquals(MyColumActivity.class, phone.top().getClass());
        assertTrue(texts(), texts().contains("诗词") && texts().contains("寓言1"));
    }

    @Test
    public void J_SHOP_4_columnPageSubscribes() {
        phone.login().start(MyColumActivity.class, "shopId", 8003, "shopName", "朗读老师", "isDy", 0);
        // The column page stores its shop in cloumShopId.
        assertEquals(8003, SPUtils.get(phone.top(), "cloumShopId", 0));
        phone.tap("dybtn");
        assertToast("订阅成功");
        assertNotNull(focus(1, 8003));
        // After subscribing the button is hidden.
        assertFalse(phone.top().findViewById(R.id.dybtn).isShown());
    }

    @Test
    public void J_SHOP_5_teachersToSubscribe() {
        phone.login().start(TheacherSubscribeActivity.class);
        ListView lv = (ListView) phone.find("dyList");
        // Only shops not yet followed are listed, so 绘本老师 is absent.
        assertEquals(20, lv.getAdapter().getCount());
        assertFalse(texts().contains("绘本老师"));
        phone.more(lv);
        // 还没订阅的店铺（各区域的种子数据都有店铺）
        int n = 0;
        // Every shop user 1 does not follow must be in the list after one load-more.
        for (JsonObject s : Phone.server.store.all("shops")) if (focus(1, s.get("shopId").getAsInt()) == null) n++;
        assertEquals(n, lv.getAdapter().getCount());
        lv.setSelection(0);
        phone.settle(500);
        tapInRow("朗读老师", "dyBtn");
        assertNotNull(focus(1, 8003));
        phone.more(lv);
        // After subscribing one shop, another load-more finds no more and shows the end toast.
        assertToast("已经是全部了");
        phone.tap("toFoucs");
        assertEquals(DYTeacherActivity.class, phone.top().getClass());
        assertTrue(texts(), texts().contains("朗读老师"));
    }

    @Test
    public void J_SHOP_6_subscribeFromArticle() {
        phone.login().start(ShowWzActivity.class, "id", 8024);
        assertTrue(texts().contains("朗读老师"));
        phone.tap("dyClick");
        assertToast("订阅成功");
        assertNotNull(focus(1, 8003));
        assertFalse(phone.top().findViewById(R.id.dyLog).isShown());
    }

    @Test
    public void secretShopNeedsItsInviteCode() {
        phone.login().start(SearchTeacherActivity.class);
        tapInRow("书法老师", "serDy");
        ((EditText) phone.find("secretEd")).setText("1234");
        phone.tap("queding");
        assertToast("邀请码错误");
        assertNull(focus(1, 8002));
        ((EditText) phone.find("secretEd")).setText("66 66");
        phone.tap("queding");
        assertToast("订阅成功");
        assertNotNull(focus(1, 8002));
    }

    @Test
    public void qrCodeFindsTheShop() {
        phone.login().start(SearchTeacherActivity.class).tap("searchCode");
        assertEquals(CaptureActivity.class, phone.top().getClass());
        // The second child of the capture page's content root is the text field whose value 确定
        // hands back; a shop URL there returns to SearchTeacherActivity showing that shop as
        // followed.
        ViewGroup root = (ViewGroup) ((ViewGroup) phone.top().findViewById(android.R.id.content)).getChildAt(0);
        ((TextView) root.getChildAt(1)).setText("http://qr.example/shop/8001");
        phone.tap("确定");
        assertEquals(SearchTeacherActivity.class, phone.top().getClass());
        assertTrue(texts().contains("绘本老师") && texts().contains("已订阅"));
    }

    @Test
    public void loggedOutSubscribeAsksToLogIn() {
        // Logged out, subscribing shows a login toast and opens LoginActivity without storing a
        // focus row.
        phone.start(SearchTeacherActivity.class);
        tapInRow("朗读老师", "serDy");
        assertToast("请登录后再进行订阅");
        assertEquals(LoginActivity.class, phone.top().getClass());
        assertNull(focus(1, 8003));
    }

    // S20: after a pop-up choice, load-more on another tab pages that tab's category
    @Test
    public void bookListPagesTheTappedTabAfterPopupChoice() {
        phone.login().start(SecondFragment.class);
        FragmentActivity host = (FragmentActivity) phone.top();
        // The tab page is the first child fragment of the host's first fragment.
        View page = host.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments().get(0).getView();
        // showTwo opens the category pop-up and item 5 of gv picks a category; selecting tab 1
        // must then page that tab's list from 20 to 21 rows without the no-more toast.
        in(page, "showTwo").performClick();
        phone.settle(1000).item("gv", 5);
        ((TabLayout) in(page, "tab")).getTabAt(1).select();
        phone.settle(3000);
        ListView lv = (ListView) in(page, "bookLv");
        assertEquals(20, lv.getAdapter().getCount());
        phone.more(lv);
        assertFalse(ShadowToast.showedToast("没有更多内容了"));
        assertEquals(21, lv.getAdapter().getCount());
    }
}

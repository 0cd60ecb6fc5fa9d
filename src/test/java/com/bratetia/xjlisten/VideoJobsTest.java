/*
 * Exercises the video screens: category lists, inline trial playback, sharing, search,
 * documentaries, the product page with like and collect, close-reading episodes, course chapters
 * and the recommended list. Expected row counts after paging come from videos(), which filters the
 * seeded products the way each screen does, so the tests follow the seed instead of fixed totals.
 * list() and find() pick the list actually on screen among pager pages, count() reads its adapter,
 * tab() forces a pager scroll by drawing, play() runs the clock for media, and collection() and
 * webData() read what the app saved or loaded. Store rows read after a tap show what the app sent.
 */
package com.bratetia.xjlisten;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.bratetia.xjlisten.activity.CommentActivity;
import com.bratetia.xjlisten.activity.DocumentaryActivity;
import com.bratetia.xjlisten.activity.DocumentarySearchActivity;
import com.bratetia.xjlisten.activity.DtH5Activity;
import com.bratetia.xjlisten.activity.JDSpActivity;
import com.bratetia.xjlisten.activity.LoginActivity;
import com.bratetia.xjlisten.activity.ShowSpActivity;
import com.bratetia.xjlisten.activity.VideoRecomLvAvtivity;
import com.bratetia.xjlisten.activity.VideoSearchActivity;
import com.bratetia.xjlisten.activity.VideoShowActivity;
import com.bratetia.xjlisten.activity.VidioListActivity;
import com.bratetia.xjlisten.activity.VipCenterActivity;
import com.bratetia.xjlisten.activity.ac_3.VideoPlayActivity;
import com.bratetia.xjlisten.utils.SPUtils;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Area 4: video (shared/jobs.md J-VID). */
public class VideoJobsTest extends AppTestBase {

    @Test
    public void J_VID_1_videoIconOpensCategoryTabsAndPagedRows() {
        phone.login().launch().tap("动画");
        assertEquals(VidioListActivity.class, phone.top().getClass());
        shows("动画", "纪录片", "熊猫的一天", "跟着镜头看大熊猫");
        // Opening the 動画 icon leaves params "1" in preferences, the same tag 1 that videos()
        // filters on when cat is 0 or more.
        assertEquals("1", SPUtils.get(phone.top(), "params", ""));
        assertEquals(20, count("rv_video"));
        phone.more(list("rv_video"));
        // The first page holds 20 rows; one pull-up must load the rest, the tag-1 videos of
        // category 5.
        assertEquals(videos(5, ""), count("rv_video"));
    }

    @Test
    public void J_VID_2_inlineRowPlaysAndTrialEndOffersVip() {
        phone.login().start(VidioListActivity.class, "title", "动画", "params", "1", "label", "video").tap("播放");
        shows("暂停");
        // Eleven seconds of clock run the trial past its end, so the row shows 重播 and the
        // trial-end link.
        play(11);
        shows("重播");
        phone.tap("试看结束，开通VIP观看全部内容");
        assertEquals(VipCenterActivity.class, phone.top().getClass());
        // The VIP centre is opened with isVip 0 for this user.
        assertEquals(0, phone.top().getIntent().getIntExtra("isVip", -1));
        phone.back();
        // Backing out of the VIP centre closes the list as well, so the top is some other screen.
        assertFalse(phone.top() instanceof VidioListActivity);
    }

    @Test
    public void J_VID_2_rowShareOpensBoardAndDetailOpensTheProductPage() {
        phone.login().start(VidioListActivity.class, "title", "动画", "params", "1", "label", "video").tap("shareVideo");
        shows("分享到", "微信朋友圈", "QQ");
        // detailLl on the first row opens the product page of product 4.
        phone.back().tap("detailLl");
        assertEquals(ShowSpActivity.class, phone.top().getClass());
        assertEquals(4, phone.top().getIntent().getIntExtra("id", 0));
        phone.back();
        tab("纪录片");
        ((RecyclerView) list("rv_video")).scrollToPosition(2);
        phone.settle(500).find("跟我学画画");
        ((RecyclerView) list("rv_video")).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.detailLl).performClick();
        // The three-second settle lets JDSpActivity open, for close-reading item 4090.
        phone.settle(3000);
        assertEquals(JDSpActivity.class, phone.top().getClass());
        assertEquals(4090, phone.top().getIntent().getIntExtra("id", 0));
    }

    @Test
    public void J_VID_3_videoSearchFindsAndPagesByKeyword() {
        phone.login().start(VidioListActivity.class, "title", "动画", "params", "1", "label", "video").tap("toSearch");
        assertEquals(VideoSearchActivity.class, phone.top().getClass());
        phone.type("searchContent", "动物").tap("intSearch");
        shows("走近狮子的生活");
        assertEquals(20, count("rv_video"));
        phone.more(list("rv_video"));
        // videos(0, "动物") counts tag-1 videos of any category whose title or intro contains 动物.
        assertEquals(videos(0, "动物"), count("rv_video"));
    }

    @Test
    public void J_VID_4_documentaryTabsAndSubjectRows() {
        phone.login().start(DocumentaryActivity.class, "title", "纪录片");
        shows("纪录片", "自然纪录", "城市人文", "熊猫的一天");
        phone.more(list("rv_video"));
        // One pull-up on the 自然纪录 tab brings the list to 23 rows.
        assertEquals(23, count("rv_video"));
        tab("城市人文");
        shows("城市的早晨");
        phone.tap("toSearch");
        assertEquals(VideoSearchActivity.class, phone.top().getClass());
    }

    @Test
    public void J_VID_5_documentarySearchFindsSubjectVideos() {
        phone.login().start(DocumentarySearchActivity.class, "params", "", "label", "");
        phone.type("searchContent", "古桥").tap("intSearch");
        shows("一座石桥的八百年");
        // The keyword matches exactly one subject video.
        assertEquals(1, count("rv_video"));
    }

    @Test
    public void J_VID_6_videoPageShowsTheProductAndSavesLikeAndCollect() {
        phone.login().start(ShowSpActivity.class, "id", 4);
        // 14 is the seeded like count of product 4.
        shows("熊猫的一天", "14", "动画推荐", "自然科普");
        assertTrue(webData(R.id.spWeb).contains("跟着镜头看大熊猫"));
        phone.tap("播放");
        shows("暂停");
        boolean had = collection(4, 4, 0) != null; // 资料库的种子里用户 1 已收藏了它：收藏按钮来回切换
        // A like raises supportNum from 14 to 15; ypSc flips the type-4 collection of product 4,
        // so the check compares with the value before the tap.
        phone.tap("xhClick").tap("ypSc");
        JsonObject p = Phone.server.store.find("products", "productId", 4);
        assertEquals(15, p.get("supportNum").getAsInt());
        assertEquals(!had, collection(4, 4, 0) != null);
        // Reopening the page reads 15 back from the server, and a second ypSc restores the seeded
        // collect state.
        phone.back().start(ShowSpActivity.class, "id", 4);
        shows("15");
        phone.tap("ypSc");
        assertEquals(had, collection(4, 4, 0) != null);
        phone.tap("ypCom");
        assertEquals(CommentActivity.class, phone.top().getClass());
        // Backing out of the VIP centre also closes the product page.
        phone.back().tap("开通会员");
        assertEquals(VipCenterActivity.class, phone.top().getClass());
        phone.back();
        assertFalse(phone.top() instanceof ShowSpActivity);
    }

    // S12: 收藏 in the ⋯ popup of a video page
    @Test
    public void J_VID_6_moreMenuCollectSavesTheVideo() {
        // scClick in the ⋯ popup adds a type-4 collection for product 5.
        phone.login().start(ShowSpActivity.class, "id", 5).tap("audio_more").tap("scClick");
        assertTrue(collection(4, 5, 0) != null);
    }

    @Test
    public void J_VID_7_closeReadingVideoShowsTheEpisodeAndCollectsIt() {
        phone.login().start(JDSpActivity.class, "id", 4090);
        shows("第1集 画太阳", "2个想法", "动画推荐");
        phone.tap("jdSc");
        JsonObject c = collection(4, 4090, 1);
        // The collected episode row carries resourceId 40901 and isCombines 1, and is found under
        // item 4090.
        assertEquals(40901, c.get("resourceId").getAsInt());
        assertEquals(1, c.get("isCombines").getAsInt());
        phone.tap("jdfx");
        shows("分享到");
        phone.back().tap("答题");
        assertEquals(DtH5Activity.class, phone.top().getClass());
        // 答题 opens the H5 quiz with answerBatchId 4001.
        assertEquals(4001, phone.top().getIntent().getIntExtra("answerBatchId", 0));
        // Opening with id 40902 and tag true goes straight to episode 2, which has no thoughts
        // yet.
        phone.back().start(JDSpActivity.class, "id", 40902, "tag", true);
        shows("第2集 画小鸟");
        shows("0个想法");
    }

    @Test
    public void J_VID_8_courseChapterPlaysWithItsText() {
        // The chapter is opened with the extras the course list would pass: title, media and cover
        // URLs, productId and categoryId.
        phone.login().start(VideoPlayActivity.class, "title", "第一课 认识颜色", "resUrl", "http://files.example/files/c4001.mp4",
                "photo", "http://files.example/files/m1-300x300.png", "productId", 4001, "categoryId", 1);
        shows("第一课 认识颜色", "暂停");
        assertTrue(webData(R.id.web).contains("红黄蓝"));
        play(11);
        shows("重播");
    }

    @Test
    public void J_VID_9_recommendedListPagesAndOpensRows() {
        phone.login().start(VideoRecomLvAvtivity.class, "title", "推荐视频");
        shows("推荐视频", "熊猫的一天", "00:10");
        phone.more(list("lv"));
        // videos(-1, "") counts every video product with no tag or category filter; one pull-up
        // must load them all, and the next reports 已经是全部了 with the count unchanged.
        int n = videos(-1, "");
        assertEquals(n, count("lv"));
        phone.more(list("lv"));
        toast("已经是全部了");
        assertEquals(n, count("lv"));
        // Row 0 opens the product page; spll then opens VideoShowActivity.
        phone.item("lv", 0);
        assertEquals(ShowSpActivity.class, phone.top().getClass());
        phone.back().tap("spll");
        assertEquals(VideoShowActivity.class, phone.top().getClass());
    }

    // a like from an expired session sends the user to log in
    @Test
    public void likeWithAnExpiredSessionOpensLogin() {
        phone.login();
        // The token is replaced after login, so the like is refused: the app opens LoginActivity,
        // clears isLogin and the store count stays 14.
        SPUtils.put(org.robolectric.RuntimeEnvironment.getApplication(), "sessionToken", "expired");
        phone.start(ShowSpActivity.class, "id", 4).tap("xhClick");
        assertEquals(LoginActivity.class, phone.top().getClass());
        assertEquals(false, SPUtils.get(phone.top(), "isLogin", true));
        assertEquals(14, Phone.server.store.find("products", "productId", 4).get("supportNum").getAsInt());
    }

    // trial end on a product page: logged out -> login and the page closes; a second like undoes the first
    @Test
    public void trialEndLoggedOutOpensLoginAndUnlikeUndoesLike() {
        // Two likes in a row cancel, leaving 14 in the store and on screen.
        phone.login().start(ShowSpActivity.class, "id", 4).tap("xhClick").tap("xhClick");
        assertEquals(14, Phone.server.store.find("products", "productId", 4).get("supportNum").getAsInt());
        shows("14");
        // isLogin is cleared only in preferences, so the trial-end link leads to login instead of
        // the VIP centre, and backing out closes the product page.
        SPUtils.put(phone.top(), "isLogin", false);
        phone.tap("播放");
        play(11);
        phone.tap("试看结束，开通VIP观看全部内容");
        assertEquals(LoginActivity.class, phone.top().getClass());
        phone.back();
        assertFalse(phone.top() instanceof ShowSpActivity);
    }

    // video search: nothing typed is refused; a pull-up before any search loads nothing; a keyword with no hits shows the empty view
    @Test
    public void videoSearchRefusesEmptyTextAndShowsNoHits() {
        phone.login().start(VideoSearchActivity.class, "params", "1", "label", "video").tap("intSearch");
        toast("请输入搜索内容");
        // A pull-up with no search run leaves the list with no adapter at all.
        phone.drag("srl", -600).waitSeconds(2.5);
        assertNull(((RecyclerView) list("rv_video")).getAdapter());
        phone.type("searchContent", "翼龙").tap("intSearch");
        shows("没有找到相关视频");
    }

    private void toast(String text) {
        assertTrue(text, phone.toasts().contains(text));
    }

    // 用户 1 的收藏；comb 1 为精读合集里的一集（种子里已有产品 4 的一集）
    private JsonObject collection(int type, int id, int comb) {
        // Returns the first of user 1's collections matching type, item and isCombines, or null;
        // colletionType is the field name as stored.
        for (JsonObject c : Phone.server.store.all("collections")) {
            if (c.get("userId").getAsInt() == 1 && c.get("colletionType").getAsInt() == type && c.get("somethingId").getAsInt() == id
                    && c.get("isCombines").getAsInt() == comb) return c;
        }
        return null;
    }

    // 种子里的视频数（各区域的种子都有视频）：cat -1 为全部，否则带标签 1（params "1"），cat 0 为不限分类；keyword 在标题或简介里
    private static int videos(int cat, String keyword) {
        int n = 0;
        for (JsonObject p : Phone.server.store.all("products")) {
            // Products without isVideo, or with it other than 1, never count.
            if (!p.has("isVideo") || p.get("isVideo").getAsInt() != 1) continue;
            // With cat 0 or more a product needs tag 1, and for cat above 0 also that categoryId;
            // for example videos(5, "") counts only tag-1 videos of category 5.
            if (cat >= 0 && !(p.getAsJsonArray("tags").contains(new com.google.gson.JsonPrimitive(1)) && (cat == 0 || p.get("categoryId").getAsInt() == cat))) continue;
            // An empty keyword matches every product, since every string contains "".
            if ((p.get("productTitle").getAsString() + p.get("productInstr").getAsString()).contains(keyword)) n++;
        }
        // Keeps the seed within what the paging tests assume: more than the first page of 20 and
        // at most two pages.
        assertTrue(n > 20 && n <= 40);
        return n;
    }

    // taps a tab; the pager's smooth scroll advances only when drawn, and Phone never draws
    private void tab(String text) {
        phone.tap(text);
        View decor = phone.top().getWindow().getDecorView();
        // Each round idles the main looper 300 ms and draws the whole window into an offscreen
        // bitmap, four rounds in all, so the scroll steps get to run.
        android.graphics.Canvas c = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int k = 0; k < 4; k++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            decor.draw(c);
        }
        phone.settle(1000);
    }

    // lets the phone's clock run (media players advance with it)
    private void play(int seconds) {
        // idleFor moves Robolectric's main-looper clock forward and runs every task falling due,
        // including player progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        phone.settle(1000);
    }

    // the list with that id on screen (a pager keeps its other pages "shown" beside it)
    private View list(String id) {
        // The id name is resolved against the app's package; an unknown name gives 0 and then no
        // view.
        int rid = phone.top().getResources().getIdentifier(id, "id", phone.top().getPackageName());
        return find(phone.top().getWindow().getDecorView(), rid);
    }

    private static View find(View v, int id) {
        // A depth-first walk returns the first view with the id that is shown and has a visible
        // rect, which skips pager pages kept off screen.
        if (v.getId() == id && v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View r = find(((android.view.ViewGroup) v).getChildAt(i), id);
                if (r != null) return r;
            }
        }
        return null;
    }

    private int count(String list) {
        View v = list(list);
        // A RecyclerView is read through getItemCount; anything else is cast to ListView, and a
        // missing view or adapter throws.
        return v instanceof RecyclerView ? ((RecyclerView) v).getAdapter().getItemCount() : ((ListView) v).getAdapter().getCount();
    }

    // the HTML last given to an X5 page (its inner android WebView)
    private String webData(int id) {
        View x5 = phone.top().findViewById(id);
        // The X5 view's first child is taken as the android WebView, and its shadow gives the data
        // of the last loadDataWithBaseURL call.
        return shadowOf((android.webkit.WebView) ((android.view.ViewGroup) x5).getChildAt(0)).getLastLoadDataWithBaseURL().data;
    }
}

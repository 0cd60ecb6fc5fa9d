/*
 * Checks the reading features end to end against the fake server: articles and text size,
 * close-reading series and their playlist, tag lists, library holdings and book recommendation,
 * the e-book entry, book lists, web pages for weekly reading, activities, collections and extended
 * learning, reader cards and picture recommendations. Tests start activities with intent extras
 * and check the top activity, on-screen text, web view URLs, the PlayUtils playlist or store rows.
 * Web pages are reached through web(), and js() invokes the page's bridge as script would, then
 * settles so any activity it starts is on top.
 */
package com.bratetia.xjlisten;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;

import com.bratetia.xjlisten.activity.ColimnActivity;
import com.bratetia.xjlisten.activity.CollectionH5Activity;
import com.bratetia.xjlisten.activity.CompilationActivity;
import com.bratetia.xjlisten.activity.CompilationIDActivity;
import com.bratetia.xjlisten.activity.JdDetailListActivity;
import com.bratetia.xjlisten.activity.MoreLearnActivity;
import com.bratetia.xjlisten.activity.RecommendBookActivity;
import com.bratetia.xjlisten.activity.ShowSpActivity;
import com.bratetia.xjlisten.activity.ShowWzActivity;
import com.bratetia.xjlisten.activity.TagListActivity;
import com.bratetia.xjlisten.activity.WeekReadActivity;
import com.bratetia.xjlisten.activity.WeekReadMoreActivity;
import com.bratetia.xjlisten.activity.ac_3.AudioDetailActivity;
import com.bratetia.xjlisten.activity.ac_3.BookListDetailActivity;
import com.bratetia.xjlisten.activity.ac_3.MyReaderCardActivity;
import com.bratetia.xjlisten.mode.PlayMode;
import com.bratetia.xjlisten.utils.PlayUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Area 5: articles, close reading, e-books, courses, library (shared/jobs.md J-READ). */
public class ReadJobsTest extends AppTestBase {

    private void assertToast(String t) {
        assertTrue(t, phone.toasts().contains(t));
    }

    private View view(String id) {
        // Resolves the id name to a resource id in the top activity's package at call time, so it
        // always searches the activity currently on top.
        return phone.top().findViewById(phone.top().getResources().getIdentifier(id, "id", phone.top().getPackageName()));
    }

    /** The system web view the page loads into (an X5 view holds one). */
    private WebView web() {
        // weekWeb is either the WebView itself or a container whose first child is one.
        View v = view("weekWeb");
        return v instanceof WebView ? (WebView) v : (WebView) ((ViewGroup) v).getChildAt(0);
    }

    /** Calls a method of the page's JavaScript bridge, as the page's script would. */
    private void js(String method, Object... args) throws Exception {
        Object bridge = shadowOf(web()).getJavascriptInterface("stub");
        // Every declared method with this name is invoked with the same arguments, so the name
        // must be unique or each overload must accept them; setAccessible reaches non-public ones,
        // and the 3000 settle lets any activity started come to the top.
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        phone.settle(3000);
    }

    @Test
    public void J_READ_1_articleBodyAndTextSize() {
        phone.login().start(ShowWzActivity.class, "id", 6);
        assertTrue(texts(), texts().contains("春") && texts().contains("小井听书") && texts().contains("03-06") && texts().contains("成长故事"));
        WebView wb = (WebView) view("wzWeb");
        // The article body is loaded with loadDataWithBaseURL, so its HTML is checked from the
        // shadow's last such call, not from a URL.
        assertTrue(shadowOf(wb).getLastLoadDataWithBaseURL().data.contains("盼望着"));
        // Choosing size3 in the size panel sets the largest WebSettings text size.
        phone.tap("changeTx").tap("size3");
        assertEquals(WebSettings.TextSize.LARGEST, wb.getSettings().getTextSize());
        phone.tap("toYp");
        // Product 6 has no audio, so the listen button only shows a toast.
        assertToast("此产品没有音频资源");
        phone.tap("成长故事");
        assertEquals(TagListActivity.class, phone.top().getClass());
    }

    @Test
    public void J_READ_2_closeReadingSeries() {
        phone.login().start(JdDetailListActivity.class, "id", 8);
        assertTrue(texts(), texts().contains("唐诗精读") && texts().contains("静夜思") && texts().contains("音频") && texts().contains("已加入书架"));
        phone.tap("xhClick");
        // After tapping xhClick, 19 appears among the texts.
        assertTrue(texts().contains("19"));
        // Row 1 opens item 801 and passes the series id 8 along as categoryId.
        phone.item("jdlist", 1);
        assertEquals(ColimnActivity.class, phone.top().getClass());
        assertEquals(801, phone.top().getIntent().getIntExtra("id", 0));
        assertEquals(8, phone.top().getIntent().getIntExtra("categoryId", 0));
    }

    @Test
    public void J_READ_3_closeReadingItemPlays() {
        phone.login().start(ColimnActivity.class, "id", 801, "categoryId", 8);
        assertTrue(texts(), texts().contains("静夜思"));
        List<PlayMode> list = PlayUtils.findAll();
        // Opening an item builds a two-entry playlist with item 801 marked as playing; entry 1
        // carries the series name.
        assertEquals(2, list.size());
        assertEquals(801, PlayUtils.findIsPlay().getResourceId());
        assertEquals("唐诗精读", list.get(1).getName());
    }

    @Test
    public void J_READ_4_tagListOpensItemsAndPages() {
        phone.login().start(TagListActivity.class, "title", "成长故事", "id", 3);
        assertTrue(texts(), texts().contains("成长故事") && texts().contains("小王子") && texts().contains("春"));
        phone.tap("春");
        assertEquals(ShowWzActivity.class, phone.top().getClass());
        // Tag 8001 has 21 items: 20 on the first page, 1 on the second, and a third call reports
        // the end.
        phone.back().start(TagListActivity.class, "title", "寓言精选", "id", 8001);
        ListView lv = (ListView) view("lv");
        assertEquals(20, lv.getAdapter().getCount());
        phone.more(lv);
        assertEquals(21, lv.getAdapter().getCount());
        phone.more(lv);
        assertToast("已经是全部了");
        // Row 20 is the 21st item, opened as audio detail; playing it marks resource 80211 as
        // playing.
        phone.item("lv", 20);
        assertTrue(texts(), phone.top() instanceof AudioDetailActivity && texts().contains("寓言故事第21则"));
        phone.tap("播放");
        assertEquals(80211, PlayUtils.findIsPlay().getResourceId());
    }

    @Test
    public void J_READ_5_libraryHoldsTheBook() {
        phone.login().start(AudioDetailActivity.class, "id", 1);
        phone.tap("toBorrow");
        String t = texts();
        // Book 1 is held, so the borrow view shows availability, author, call number and shelf
        // place.
        assertTrue(t, t.contains("在馆可借") && t.contains("圣埃克苏佩里") && t.contains("I565.88/21") && t.contains("少儿借阅区 3 排 2 架"));
    }

    @Test
    public void J_READ_5_bookNotHeldIsRecommended() {
        phone.login().start(AudioDetailActivity.class, "id", 2);
        phone.tap("toBorrow");
        // Book 2 is not held, so the page offers a recommendation; sending it stores a row with
        // the book's ISBN and the button text changes.
        assertTrue(texts(), texts().contains("小井听书暂未找到这本书哦~"));
        phone.tap("toTj");
        assertToast("推荐成功~~");
        assertTrue(texts().contains("已推荐"));
        JsonObject rec = Phone.server.store.find("bookRecommends", "productId", 2);
        assertEquals("9787532264010", rec.get("isbn").getAsString());
    }

    @Test
    public void J_READ_6_ebookEntryShownWithoutReader() {
        phone.login().start(AudioDetailActivity.class, "id", 1);
        // The e-book entry is shown for book 1, yet tapping it stays on the same page; for book 2
        // it is hidden.
        assertTrue(view("hasEbook").isShown());
        phone.tap("hasEbook");
        assertEquals(AudioDetailActivity.class, phone.top().getClass());
        phone.start(AudioDetailActivity.class, "id", 2);
        assertFalse(view("hasEbook").isShown());
    }

    @Test
    public void J_READ_7_bookListShowsItsBooks() {
        phone.login().start(BookListDetailActivity.class, "id", 5001);
        String t = texts();
        // The count shown is the number of books in the list.
        assertTrue(t, t.contains("暑期亲子书单") && t.contains("共4本") && t.contains("小王子") && t.contains("春"));
        // rows open by their kind: the audiobook its detail page, the video its video page
        phone.tap("小王子");
        assertEquals(AudioDetailActivity.class, phone.top().getClass());
        phone.back().tap("熊猫的一天");
        assertEquals(ShowSpActivity.class, phone.top().getClass());
        phone.back().tap("more");
        // The more control opens a popup rather than a new activity.
        assertTrue(phone.describe().contains("popup"));
        // a 精读 series counts its parts
        phone.start(BookListDetailActivity.class, "id", 5002);
        assertTrue(texts(), texts().contains("唐诗精读") && texts().contains("共2集"));
    }

    @Test
    public void J_READ_8_weekReadingPage() throws Exception {
        phone.login().start(WeekReadActivity.class, "url", "http://h5.example/weekRead", "wxTitle", "周读", "wxImg", "", "wxIntro", "每周一读",
                "id", 8, "shareUrl", "http://share.example/w", "wxShareUrl", "http://share.example/wx");
        // The URL is the url extra with the token and then the id extra appended as productId.
        assertEquals("http://h5.example/weekRead?token=seed-token-user1&productId=8", web().getUrl());
        assertTrue(texts().contains("周读"));
        // toTag with a tag name and id opens that tag list, as the page's link would; golearn then
        // leaves the weekly page.
        js("toTag", "成长故事", 3);
        assertEquals(TagListActivity.class, phone.top().getClass());
        phone.back();
        js("golearn");
        assertFalse(phone.top() instanceof WeekReadActivity);
    }

    @Test
    public void J_READ_9_activityPage() {
        phone.login().start(WeekReadMoreActivity.class, "url", "http://h5.example/activity", "title", "读书节");
        String url = web().getUrl();
        // Here headSeq comes first and the token after it; the headSeq value is not fixed, so only
        // the prefix and the token are matched.
        assertTrue(url, url.startsWith("http://h5.example/activity?headSeq=") && url.contains("&token=seed-token-user1"));
        assertTrue(texts().contains("读书节"));
    }

    @Test
    public void J_READ_10_collectionPages() throws Exception {
        phone.login().start(CollectionH5Activity.class, "url", "http://h5.example/coll", "id", 7, "title", "合集");
        // The collection page passes its id as id, while both compilation pages pass it as
        // productId; headSeq follows in each.
        assertTrue(web().getUrl().startsWith("http://h5.example/coll?id=7&headSeq="));
        phone.start(CompilationActivity.class, "url", "http://h5.example/comp", "id", 8, "title", "唐诗合集",
                "shareUrl", "http://share.example/c", "wxShareUrl", "http://share.example/wc", "photo", "", "wxIntro", "唐诗");
        assertTrue(web().getUrl().startsWith("http://h5.example/comp?productId=8&headSeq="));
        js("toTag", "成长故事", 3);
        assertEquals(TagListActivity.class, phone.top().getClass());
        phone.back().start(CompilationIDActivity.class, "url", "http://h5.example/compid", "id", 9, "title", "音乐合集",
                "shareUrl", "http://share.example/c", "wxShareUrl", "http://share.example/wc", "photo", "", "wxIntro", "音乐");
        assertTrue(web().getUrl().startsWith("http://h5.example/compid?productId=9&headSeq="));
    }

    @Test
    public void J_READ_11_extendedLearning() {
        phone.login().start(MoreLearnActivity.class, "url", "http://h5.example/learn", "shareUrl", "http://share.example/l",
                "wxShareUrl", "http://share.example/wl", "wxTitle", "延伸学习", "wxImg", "", "wxIntro", "延伸", "id", 8);
        // Built like the weekly page: token first, then productId.
        assertEquals("http://h5.example/learn?token=seed-token-user1&productId=8", web().getUrl());
    }

    @Test
    public void J_READ_12_readerCardUnbind() {
        phone.login().start(MyReaderCardActivity.class);
        assertTrue(texts(), texts().contains("小井听书") && texts().contains("RC20240002"));
        // Unbinding after the confirm step clears user 1's readCards on the server, sets
        // needReadCard to true (default false, so it was written) and closes the page.
        phone.tap("unBind").tap("queding");
        assertToast("解绑成功");
        assertEquals(true, SPUtils.get(RuntimeEnvironment.getApplication(), "needReadCard", false));
        assertEquals(0, Phone.server.store.find("users", "userId", 1).getAsJsonArray("readCards").size());
        assertFalse(phone.top() instanceof MyReaderCardActivity);
    }

    @Test
    public void J_READ_13_recommendBookWithPicture() {
        // The first addImg tap asks for a permission; once it is granted a second tap opens the
        // picker, where IMG_0001.png is chosen and the page returns.
        phone.login().start(RecommendBookActivity.class).type("edRecom", "推荐《草房子》").tap("addImg").permit(true).tap("addImg");
        phone.tap("IMG_0001.png");
        assertEquals(RecommendBookActivity.class, phone.top().getClass());
        phone.tap("submitBtn");
        assertToast("提交成功,等待审核");
        JsonObject rec = Phone.server.store.all("recommends").get(0);
        assertEquals("推荐《草房子》", rec.get("content").getAsString());
        String img = rec.get("imgUrl").getAsString();
        assertTrue(img, img.startsWith("http://oss.example/img/"));
        // The uploaded picture's URL ends with the key it is stored under in the fake image store.
        assertTrue(Phone.server.store.root.getAsJsonObject("images").has(img.substring(img.lastIndexOf('/') + 1)));
    }

    // S16: opened without the series id (shop search, music player), the playlist is still the item's own
    @Test
    public void closeReadingWithoutSeriesIdStillMarksItsTrack() {
        phone.login().start(ColimnActivity.class, "id", 802);
        // Without categoryId the playing entry still carries product 8, the series of item 802.
        PlayMode now = PlayUtils.findIsPlay();
        assertNotNull(now);
        assertEquals(8, now.getProductId());
        assertEquals(802, now.getResourceId());
    }

    @Test
    public void blankRecommendationIsRefused() {
        // Text of only spaces counts as empty: a toast, no stored recommendation and the page
        // stays.
        phone.login().start(RecommendBookActivity.class).type("edRecom", "   ").tap("submitBtn");
        assertToast("请输入荐书内容");
        assertEquals(0, Phone.server.store.all("recommends").size());
        assertEquals(RecommendBookActivity.class, phone.top().getClass());
    }

    @Test
    public void unknownTagShowsNoData() {
        // Tag 999 returns nothing, so the empty view is shown and the data view hidden.
        phone.login().start(TagListActivity.class, "title", "无", "id", 999);
        assertTrue(view("noData").isShown());
        assertFalse(view("isData").isShown());
    }

    @Test
    public void readerCardOfAnotherShopIsNotShown() {
        phone.login();
        // Switching the shop id to 2 after login hides user 1's card, which belongs to another
        // shop; unbinding then changes nothing and the page stays open.
        SPUtils.put(RuntimeEnvironment.getApplication(), "shopId", 2);
        phone.start(MyReaderCardActivity.class);
        assertFalse(view("cardGroup").isShown());
        phone.tap("unBind").tap("queding");
        assertTrue(phone.top() instanceof MyReaderCardActivity);
        assertEquals(1, Phone.server.store.find("users", "userId", 1).getAsJsonArray("readCards").size());
    }
}

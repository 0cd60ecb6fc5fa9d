/*
 * Drives the search screens end to end through the shared phone helper: each test opens a search
 * page with or without a login, types or taps, then checks the texts shown, which activity is on
 * top with which intent extras, and what Phone.server's store or the local history table holds.
 * The history is read and written straight through SearchDBHelper on the ser_table database, so
 * tests can seed rows before the screen opens and count rows after it clears them. Helpers read
 * the search box's hint, the texts of a flexbox's chips, and the history row count.
 */
package com.bratetia.xjlisten;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bratetia.xjlisten.activity.JDSpActivity;
import com.bratetia.xjlisten.activity.LoginActivity;
import com.bratetia.xjlisten.activity.RecommendBookActivity;
import com.bratetia.xjlisten.activity.RrtSearchActivity;
import com.bratetia.xjlisten.activity.SearchActivity;
import com.bratetia.xjlisten.activity.SearchQrcodeResultActivity;
import com.bratetia.xjlisten.activity.ShowSpActivity;
import com.bratetia.xjlisten.activity.ShowWzActivity;
import com.bratetia.xjlisten.activity.ShowYpActivity;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.SearchDBHelper;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Area 6: search (shared/jobs.md J-SRCH). */
public class SearchJobsTest extends AppTestBase {

    /**
     * One search from the home tab: hot words and categories show, the top hot word becomes the
     * box's hint, the search lists videos and is counted on the server, and coming back shows the
     * word as a history chip.
     */
    @Test
    public void J_SRCH_1_searchShowsHotWordsCategoriesResultsAndHistory() {
        phone.login().launch().tap("搜索");
        assertEquals(SearchActivity.class, phone.top().getClass());
        shows("热门搜索", "动物", "小王子", "分类", "有声读本", "纪录片");
        assertEquals("动物", hint());
        phone.type("searchContent", "熊猫").tap("intSearch");
        shows("视频", "熊猫的一天", "动物世界 09 熊猫");
        // The server must hold 81 for this keyword's searchKeys row after this single search, so
        // the search request reached it.
        assertEquals(81, Phone.server.store.find("searchKeys", "keyword", "熊猫").get("times").getAsInt());
        phone.tap("back").tap("搜索");
        shows("搜索历史");
        // A list of exactly one chip shows the word was stored once, though the screen was opened
        // twice.
        assertEquals(List.of("熊猫"), chips(R.id.flexHistory));
    }

    @Test
    public void J_SRCH_2_moreOfOneTypePagesToTheEnd() {
        // 查看更多 opens the paged list for one result type; its tag must read 视频.
        phone.login().start(SearchActivity.class).type("searchContent", "动物").tap("intSearch").tap("查看更多");
        assertEquals("视频", ((TextView) phone.find("tmTag")).getText().toString());
        // The first page of the more-list holds 20 rows.
        assertEquals(20, ((ListView) phone.find("lv")).getAdapter().getCount());
        phone.more("srl").waitSeconds(2);    // the screen asks for the next page 4 s later
        // 店铺 1 里标题、简介或作者带"动物"的视频（首页等区域的种子也在店铺 1）
        int n = 0;
        // Recounts from the store the rows the list should end with. Concatenating the
        // JsonElements adds JSON quotes, or "null" for an absent field, but contains still finds
        // the word.
        for (JsonObject p : Phone.server.store.all("products")) {
            if (p.get("shopId").getAsInt() == 1 && p.has("isVideo") && p.get("isVideo").getAsInt() == 1
                    && (p.get("productTitle") + "" + p.get("productInstr") + p.get("anthor")).contains("动物")) n++;
        }
        // n must fall between 21 and 40 so a single load-more reaches the end and the next one
        // shows the 已经是全部了 toast.
        assertTrue(n > 20 && n <= 40);
        assertEquals(n, ((ListView) phone.find("lv")).getAdapter().getCount());
        phone.more("srl").waitSeconds(2);
        assertTrue(ShadowToast.showedToast("已经是全部了"));
        // a new search hides the list; a second list pages from page 2 again, past the first one's end
        phone.tap("intSearch");
        // Tapping search again hides the more area until 查看更多 is tapped once more.
        assertEquals(View.GONE, phone.top().findViewById(R.id.moreLl).getVisibility());
        phone.tap("查看更多");
        phone.more("srl").waitSeconds(2);
        // The same n after only one load-more on the second list.
        assertEquals(n, ((ListView) phone.find("lv")).getAdapter().getCount());
    }

    @Test
    public void J_SRCH_3_resultsOpenTheirPages() {
        // Each result type opens its own page. The video 熊猫的一天 opens ShowSpActivity with id 4.
        phone.login().start(SearchActivity.class).type("searchContent", "熊猫").tap("intSearch").tap("熊猫的一天");
        assertEquals(ShowSpActivity.class, phone.top().getClass());
        assertEquals(4, phone.top().getIntent().getIntExtra("id", 0));
        // Back returns to the search screen, where a new word is typed; a series result opens
        // JDSpActivity and an article opens ShowWzActivity.
        phone.back().type("searchContent", "画画").tap("intSearch").tap("跟我学画画");
        assertEquals(JDSpActivity.class, phone.top().getClass());
        assertEquals(4090, phone.top().getIntent().getIntExtra("id", 0));
        phone.back().type("searchContent", "朱自清").tap("intSearch").tap("背影");
        assertEquals(ShowWzActivity.class, phone.top().getClass());
    }

    @Test
    public void J_SRCH_4_clearHistoryEmptiesIt() {
        // Searching stores a history row, so reopening the screen shows the heading and the chip.
        phone.login().start(SearchActivity.class).type("searchContent", "熊猫").tap("intSearch").back();
        phone.start(SearchActivity.class);
        shows("搜索历史", "熊猫");
        phone.tap("delHistory");
        // delHistory asks for confirmation first; nothing is cleared until 确定 is tapped.
        shows("是否清除搜索记录");
        phone.tap("确定");
        assertTrue(!phone.texts().contains("搜索历史"));
        // The table itself is checked, not just the screen, so clearing must delete the rows.
        assertEquals(0, historyRows());
    }

    @Test
    public void J_SRCH_5_shopSearchShowsHotWordsAndFindsInTheShop() {
        // Started with isRRt 1 and rrtId 2, the page shows that shop's own hot words and searches
        // only inside it, so a video from elsewhere must not appear.
        phone.login().start(RrtSearchActivity.class, "isRRt", 1, "rrtId", 2);
        shows("热门搜索", "动物", "钢琴曲", "古典音乐");
        assertEquals("动物", hint());
        phone.type("searchContent", "音乐").tap("intSearch");
        shows("音频", "音乐启蒙课");
        assertTrue(!phone.texts().contains("熊猫的一天"));
        // As on the main search page, a new search after 查看更多 hides the more area again.
        phone.tap("查看更多").tap("intSearch");
        assertEquals(View.GONE, phone.top().findViewById(R.id.moreLl).getVisibility());
        phone.tap("音乐启蒙课");
        assertEquals(ShowYpActivity.class, phone.top().getClass());
        assertEquals(9, phone.top().getIntent().getIntExtra("id", 0));
    }

    @Test
    public void J_SRCH_6_tellUsSendsTheWish() {
        // A word with no results shows the empty state and its 告诉我们 button.
        phone.login().start(SearchActivity.class).type("searchContent", "翼龙").tap("intSearch");
        shows("没有找到相关内容", "告诉我们");
        phone.tap("告诉我们");
        assertEquals(RecommendBookActivity.class, phone.top().getClass());
        phone.type("edRecom", "想看翼龙的纪录片").tap("submitBtn");
        // After the submit toast the wish page closes back to SearchActivity.
        assertTrue(ShadowToast.showedToast("提交成功,等待审核"));
        assertEquals(SearchActivity.class, phone.top().getClass());
        // The wish is stored in recommends with the logged-in user's id, 1.
        JsonObject t = Phone.server.store.all("recommends").get(0);
        assertEquals("想看翼龙的纪录片", t.get("content").getAsString());
        assertEquals(1, t.get("userId").getAsInt());
    }

    @Test
    public void J_SRCH_7_scannedCodePageLoadsTheCode() {
        String url = "http://share.example/p/4";
        // No login here; the page loads the URL given in its code extra into its WebView.
        phone.start(SearchQrcodeResultActivity.class, "code", url);
        shows("搜索结果");
        assertEquals(url, ((android.webkit.WebView) phone.find("webview")).getUrl());
    }

    // an empty box searches the hint (the top hot word); a category chip searches that category
    @Test
    public void emptySearchUsesTheHintAndCategoryChipSearchesItsCategory() {
        // With the box empty the search uses the hint 动物, and its result list shows.
        phone.login().start(SearchActivity.class).tap("intSearch");
        shows("动物世界 01 狮子");
        // The empty search is counted under the hint word in searchKeys.
        assertEquals(121, Phone.server.store.find("searchKeys", "keyword", "动物").get("times").getAsInt());
        // A category chip searches that category, so its books show and unrelated results do not.
        phone.back().start(SearchActivity.class).tap("国学经典");
        shows("三字经", "唐诗精读");
        assertTrue(!phone.texts().contains("小王子"));
    }

    // the history shows the ten newest searches, newest first; searching an old word again brings it to the front
    @Test
    public void historyKeepsTheTenNewestNewestFirst() {
        // Seeds eleven rows before the screen opens; the seconds in upTime rise from 10 for 词0 to
        // 20 for 词10, making 词10 the newest and 词0 the one dropped.
        SQLiteDatabase db = new SearchDBHelper(RuntimeEnvironment.getApplication(), "ser_table", null, 1).getWritableDatabase();
        for (int i = 0; i < 11; i++) {
            ContentValues v = new ContentValues();
            v.put("sername", "词" + i);
            v.put("upTime", "2024-01-01 10:00:" + (10 + i));
            db.insert("ser_table", null, v);
        }
        db.close();
        phone.login().start(SearchActivity.class);
        List<String> h = chips(R.id.flexHistory);
        assertEquals(10, h.size());
        assertEquals("词10", h.get(0));
        assertTrue(!h.contains("词0"));
        // Tapping a history chip searches that word again, which moves it to the front when the
        // screen reopens.
        phone.tap("词5");
        phone.back().start(SearchActivity.class);
        assertEquals("词5", chips(R.id.flexHistory).get(0));
    }

    // a series result asks a logged-out user to log in
    @Test
    public void seriesResultLoggedOutOpensLogin() {
        // No login: a series result opens LoginActivity instead of its page, and isLogin stays
        // false.
        phone.start(SearchActivity.class).type("searchContent", "画画").tap("intSearch").tap("跟我学画画");
        assertEquals(LoginActivity.class, phone.top().getClass());
        assertEquals(false, SPUtils.get(phone.top(), "isLogin", false));
    }

    private String hint() {
        return String.valueOf(((TextView) phone.find("searchContent")).getHint());
    }

    private List<String> chips(int id) {
        FlexboxLayout f = phone.top().findViewById(id);
        List<String> out = new ArrayList<>();
        // Each flexbox child is cast to TextView, so a child of another kind ends the test with a
        // cast error.
        for (int i = 0; i < f.getChildCount(); i++) out.add(((TextView) f.getChildAt(i)).getText().toString());
        return out;
    }

    private int historyRows() {
        // Opens the same ser_table database as the test that seeds it and counts its rows with
        // count(*).
        SQLiteDatabase db = new SearchDBHelper(RuntimeEnvironment.getApplication(), "ser_table", null, 1).getReadableDatabase();
        android.database.Cursor c = db.rawQuery("select count(*) from ser_table", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }
}

/*
 * Checks comments, product questions, ideas and likes. Screens are opened with the same extras
 * their callers pass, list rows are driven through their adapters, and each result is checked both
 * on screen and in Phone.server's store. comments(), questions() and ideas() open the three areas
 * for a logged-in user. inRow and tapIn reach a row's child views by id name, and tapIn then lets
 * the main looper run for three seconds so the click's request can answer before the store is
 * read. Row indexes passed to inRow, tapIn and phone.item count list headers; rows() does not.
 */
package com.bratetia.xjlisten;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratetia.xjlisten.activity.ColimnActivity;
import com.bratetia.xjlisten.activity.CommentActivity;
import com.bratetia.xjlisten.activity.JDSpActivity;
import com.bratetia.xjlisten.activity.MoreThinkActivity;
import com.bratetia.xjlisten.activity.ShowSpActivity;
import com.bratetia.xjlisten.activity.ThinkCommentActivity;
import com.bratetia.xjlisten.activity.ThinkSendActivity;
import com.bratetia.xjlisten.activity.ac_3.MusicDetailActivity;
import com.bratetia.xjlisten.activity.MyQuestionActivity;
import com.bratetia.xjlisten.activity.QuestionActivity;
import com.bratetia.xjlisten.view.LoadMoreListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Area 7: comments, questions, ideas, likes (shared/jobs.md J-CMT). */
public class CommentJobsTest extends AppTestBase {

    // the screen once it shows the text: drawing it runs the pagers' smooth scroll, as frames would
    private String shown(String name, String text) {
        // Up to 10 rounds of settle(200) plus a screenshot, at most two seconds in all. It returns
        // the last texts even when the text never appeared, so the caller's assertion message
        // shows what was on screen.
        for (int k = 0; k < 10 && !texts().contains(text); k++) phone.settle(200).screenshot(name);
        return texts();
    }

    // CommentActivity as AudioDetail's ypCom starts it
    private Phone comments(int productId, int productType) {
        // productType is 2 in every call from this class; the name, intro, tag, photo and play
        // count only fill the header.
        return phone.login().start(CommentActivity.class, "productId", productId, "productType", productType, "name", "小王子",
                "proIntro", "给孩子的经典童话", "tag", "有声读本", "photo", "http://files.example/files/p1-300x400.png", "num", 1037);
    }

    private int rows(String list) {
        ListView lv = (ListView) phone.find(list);
        // Header rows are subtracted so the count compares with data rows only. For example, 20
        // comments plus 2 headers gives 20.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount();
    }

    // a view by id inside the n-th row (from 0, headers included) of a list, as its adapter binds it
    private View inRow(String list, int n, String id) {
        ListView lv = (ListView) phone.find(list);
        // Passing a null convertView makes the adapter build a fresh row for position n, headers
        // included, bound to the current data. The row is not the one attached to the list, but
        // its listeners are the ones the adapter sets.
        View row = lv.getAdapter().getView(n, null, lv);
        // The id is resolved by name; an unknown name gives id 0, which finds no view, and the
        // caller then fails with NullPointerException.
        return row.findViewById(row.getResources().getIdentifier(id, "id", row.getContext().getPackageName()));
    }

    private void tapIn(String list, int n, String id) {
        inRow(list, n, id).performClick();
        // Three seconds of settling lets the click's request answer before the test reads the
        // store or rebinds a row.
        phone.settle(3000);
    }

    @Test
    public void J_CMT_1_readCommentsAndTheSecondPage() {
        comments(1, 2);
        String s = texts();
        // The header shows the first comment with its count, and the list title shows the number
        // of latest comments.
        assertTrue(s, s.contains("小王子期待更新（22）") && s.contains("最新评论(20)"));
        // Row 3, headers included, is a reply; a reply's content is shown as 回复@ plus the parent's
        // author, a colon, then the text.
        assertEquals("回复@小红: 同感，小王子值得反复听", ((TextView) inRow("lv", 3, "cContent")).getText().toString());
        phone.more("lv");
        // After the second page is loaded there are 22 data rows.
        assertEquals(22, rows("lv"));
    }

    @Test
    public void J_CMT_2_postAndReply() {
        comments(1, 2).type("comEd", "听了三遍还想听").tap("sendCom");
        assertEquals("提交成功,等待审核", ShadowToast.getTextOfLatestToast());
        // The new comment shows in the list at once, even though the toast says it still awaits
        // review.
        assertTrue(texts().contains("听了三遍还想听"));
        phone.item("lv", 1).tap("回复").type("comEd", "谢谢推荐").tap("replayCom");
        // Row 1 is now the reply, shown with the parent author's name in front.
        assertEquals("回复@小明: 谢谢推荐", ((TextView) inRow("lv", 1, "cContent")).getText().toString());
        JsonObject c = Phone.server.store.find("comments", "comment", "谢谢推荐");
        // The reply's pCommentId must equal the commentsId of the comment it answers, both read
        // from the store.
        assertEquals(Phone.server.store.find("comments", "comment", "听了三遍还想听").get("commentsId"), c.get("pCommentId"));
    }

    @Test
    public void J_CMT_3_copyAndDeleteOwnComment() {
        comments(1, 2).item("lv", 1).tap("复制");
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // 复制 puts the row's comment text on the system clipboard.
        assertEquals("小王子期待更新（22）", cm.getText().toString());
        // row 3 is the user's own reply
        phone.item("lv", 3).tap("删除").tap("确定");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Deleting removes record 7020 from the store.
        assertNull(Phone.server.store.find("comments", "commentsId", 7020));
        // After the delete the next comment moves up into row 3.
        assertEquals("小王子画面感很强（19）", ((TextView) inRow("lv", 3, "cContent")).getText().toString());
    }

    @Test
    public void J_CMT_4_likeACommentAndAWonderfulOne() {
        comments(1, 2);
        tapIn("lv", 1, "cDzClick");
        // The row's like count is read from a freshly bound row, so it reflects the adapter's
        // updated data.
        assertEquals("2", ((TextView) inRow("lv", 1, "cNum")).getText().toString());
        RecyclerView rv = (RecyclerView) phone.find("comRv");
        // The header's wonderful-comments recycler is clicked through its first attached child
        // view, not through an adapter rebind.
        rv.getChildAt(0).findViewById(R.id.cDzClick).performClick();
        phone.settle(3000);
        // Both likes are written to the store: one record reaches 2 likes and the other 1.
        assertEquals(2, Phone.server.store.find("comments", "commentsId", 7022).get("supportNum").getAsInt());
        assertEquals(1, Phone.server.store.find("comments", "commentsId", 7005).get("supportNum").getAsInt());
        comments(1, 2);
        // Opening the screen again shows the count from the server, so the like outlived the first
        // screen.
        assertEquals("2", ((TextView) inRow("lv", 1, "cNum")).getText().toString());
    }

    @Test
    public void S6_musicCommentsKeepTheirTypeInTheHeaderAndOnPageTwo() {
        // Coming from the music detail screen, the comment screen gets the music product's type.
        phone.login().start(MusicDetailActivity.class, "id", 1).tap("ypCom");
        assertEquals(CommentActivity.class, phone.top().getClass());
        RecyclerView rv = (RecyclerView) phone.find("comRv");
        // The header recycler holds a single wonderful comment of the music product.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("儿歌真好听", ((TextView) rv.getChildAt(0).findViewById(R.id.cContent)).getText().toString());
        phone.more("lv");
        // Page two has no more rows: the toast says so and the list keeps its 2 data rows.
        assertEquals("已经是全部了", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows("lv"));
    }

    @Test
    public void S7_wonderfulListShowsItsCountOnTop() {
        comments(1, 2);
        // The wonderful list's title carries its count.
        assertTrue(texts(), texts().contains("精彩评论(2)"));
    }

    // QuestionActivity as ShowWz toTw starts it
    private Phone questions(int shopId, int productId) {
        // Extras as the article screen passes them; shopId and productId decide whose questions
        // and which quota are shown.
        return phone.login().start(QuestionActivity.class, "shopId", shopId, "productId", productId, "name", "小井听书",
                "shopImg", "http://files.example/files/shop1-200x200.png");
    }

    @Test
    public void J_CMT_5_productQuestionsLikeDeleteAndAsk() {
        questions(1, 1);
        String s = texts();
        assertTrue(s, s.contains("第二章什么时候更新？") && s.contains("等待回答"));
        // user 1 is a VIP of shop 1 (vips): the free quota doesn't shrink
        assertEquals("3", ((TextView) phone.find("queNum")).getText().toString());
        // Row 2 (headers counted) is question 7121, whose like count goes from 1 to 2.
        tapIn("queLv", 2, "dzClick");
        assertEquals(2, Phone.server.store.find("questions", "questionId", 7121).get("supportNum").getAsInt());
        // isOneself is only tapped on the user's own question; it opens the delete confirmation.
        tapIn("queLv", 1, "isOneself");
        phone.tap("确定");
        assertEquals("提问删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(Phone.server.store.find("questions", "questionId", 7122));
        phone.type("question_ed", "有没有纸质书？").tap("queBtn");
        assertEquals("提交成功,等待审核", ShadowToast.getTextOfLatestToast());
        assertNotNull(Phone.server.store.find("questions", "question", "有没有纸质书？"));
        // A successful question also closes the screen, so no activity is left on top.
        assertNull(phone.top());
    }

    @Test
    public void J_CMT_6_myQuestionsPagedDeleteAndOpen() {
        phone.login().start(MyQuestionActivity.class);
        // The first page of the user's own questions is shown without any product being given.
        assertTrue(texts(), texts().contains("音乐启蒙课每集多长时间？（21）"));
        phone.more("questionlv");
        // Loading the second page brings the list to 23 data rows.
        assertEquals(23, rows("questionlv"));
        tapIn("questionlv", 0, "deletQ");
        phone.tap("确定");
        assertEquals("提问删除成功", ShadowToast.getTextOfLatestToast());
        // Row 0 was question 7143, and it is gone from the store.
        assertNull(Phone.server.store.find("questions", "questionId", 7143));
        phone.item("questionlv", 0);
        assertEquals(QuestionActivity.class, phone.top().getClass());
        // Tapping the new first row opens that question's product screen with product 9.
        assertEquals(9, phone.top().getIntent().getIntExtra("productId", 0));
    }

    @Test
    public void S2_questionsPageTwoIsAppended() throws Exception {
        questions(1, 1);
        LoadMoreListView lv = (LoadMoreListView) phone.find("queLv");
        // The list is scrolled to its last item and its scroll listener is called by hand with the
        // idle state, which is what triggers the next page.
        lv.setSelection(lv.getCount() - 1);
        phone.settle(300);
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 2.1 seconds cover the page request before the rows are counted.
        phone.waitSeconds(2.1);
        // The appended second page brings the question list to 22 data rows.
        assertEquals(22, rows("queLv"));
    }

    @Test
    public void askingPastTheFreeQuestionsIsRefused() {
        // Shop 2 and product 9 have no free questions left, so the question is refused and the
        // screen stays open.
        questions(2, 9).type("question_ed", "还能再问吗？").tap("queBtn");
        assertEquals("已达到提问上限", ShadowToast.getTextOfLatestToast());
        assertEquals(QuestionActivity.class, phone.top().getClass());
    }

    // close-reading audio item 静夜思 (resource 801 of 唐诗精读), as JdDetailList opens it, on its ideas tab
    private Phone ideas() {
        // Opens the column screen for item 801 of category 8 and switches to its ideas tab with
        // btn2.
        return phone.login().start(ColimnActivity.class, "id", 801, "categoryId", 8).tap("btn2");
    }

    @Test
    public void J_CMT_7_ideasTabLikeCommentsAndMore() {
        ideas();
        // shown() is used here because the tab's pager has to draw before the idea text appears.
        String s = shown("J_CMT_7", "静夜思：想起了家乡（21）");
        // The tab shows the idea count and the first idea with its count.
        assertTrue(s, s.contains("21个想法") && s.contains("静夜思：想起了家乡（21）"));
        tapIn("llv", 0, "dzClick");
        // Liking row 0 raises idea 7221's count in the store from 0 to 1.
        assertEquals(1, Phone.server.store.find("thinks", "id", 7221).get("supportNum").getAsInt());
        tapIn("llv", 0, "toThinkComment");
        assertEquals(ThinkCommentActivity.class, phone.top().getClass());
        // The comment screen receives the idea's id as its id extra.
        assertEquals(7221, phone.top().getIntent().getIntExtra("id", 0));
        phone.back().tap("查看更多想法");
        assertEquals(MoreThinkActivity.class, phone.top().getClass());
        // The more-ideas list shows 20 ideas per page; the second page adds the 21st.
        assertEquals(20, rows("lv"));
        phone.more("lv");
        assertEquals(21, rows("lv"));
    }

    @Test
    public void J_CMT_8_ideaCommentsPagedPostAndReply() {
        phone.login().start(ThinkCommentActivity.class, "id", 7221);
        String s = texts();
        // The idea's text and the number of comments on the first page appear together.
        assertTrue(s, s.contains("静夜思：想起了家乡（21）") && s.contains("共20条评论") && s.contains("说得对（21）"));
        phone.more("comLv");
        // The second page brings the list to 21 data rows.
        assertEquals(21, rows("comLv"));
        phone.type("comEd", "我也喜欢这首诗").tap("sendCom");
        assertEquals("提交成功,等待审核", ShadowToast.getTextOfLatestToast());
        assertTrue(texts().contains("我也喜欢这首诗"));
        // Replying to row 2 targets comment 7321.
        phone.item("comLv", 2).tap("回复").type("comEd", "同意你的看法").tap("replayCom");
        JsonObject c = Phone.server.store.find("thinkComments", "comment", "同意你的看法");
        // The reply's pCommentId is 7321, the id of the comment the reply answers.
        assertEquals(7321, c.get("pCommentId").getAsInt());
        // Row 1's quoted-text view shows the text of comment 7321.
        assertEquals("说得对（21）", ((TextView) inRow("comLv", 1, "reCon")).getText().toString());
    }

    @Test
    public void J_CMT_8_ideaCommentsCopyLikeAndDeleteOwn() {
        phone.login().start(ThinkCommentActivity.class, "id", 7221).item("comLv", 1).tap("复制");
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Row 1's text is copied to the clipboard unchanged.
        assertEquals("说得对（21）", cm.getText().toString());
        tapIn("comLv", 1, "dzClick");
        // Liking row 1 raises comment 7321's count in the store to 1.
        assertEquals(1, Phone.server.store.find("thinkComments", "thinkCommonId", 7321).get("supportNum").getAsInt());
        // row 3 is the user's own comment (19)
        phone.item("comLv", 3).tap("删除").tap("确定");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Deleting the user's own row removes comment 7319 from the store.
        assertNull(Phone.server.store.find("thinkComments", "thinkCommonId", 7319));
    }

    @Test
    public void J_CMT_9_writeAnIdea() {
        // sendThink opens the idea editor from the ideas tab.
        ideas().tap("sendThink");
        assertEquals(ThinkSendActivity.class, phone.top().getClass());
        phone.type("think_ed", "低头思故乡，最打动我").tap("tellBtn");
        assertEquals("提交成功,等待审核", ShadowToast.getTextOfLatestToast());
        // After posting, the editor closes and the column screen is on top again.
        assertEquals(ColimnActivity.class, phone.top().getClass());
        String s = shown("J_CMT_9", "低头思故乡，最打动我");
        // The idea count goes from 21 to 22 and the new idea is listed.
        assertTrue(s, s.contains("22个想法") && s.contains("低头思故乡，最打动我"));
    }

    @Test
    public void J_CMT_10_likeAProduct() {
        phone.login().start(ShowSpActivity.class, "id", 4).tap("xhClick");
        // The first tap raises the product's like count on screen and in the store to 15.
        assertEquals("15", ((TextView) phone.find("ypXh")).getText().toString());
        assertEquals(15, Phone.server.store.find("products", "productId", 4).get("supportNum").getAsInt());
        phone.back().start(ShowSpActivity.class, "id", 4);
        // Reopening the product shows 15, so the count comes from the server.
        assertEquals("15", ((TextView) phone.find("ypXh")).getText().toString());
        phone.tap("xhClick");
        // A second tap removes the like, so the count drops back to 14; the control toggles.
        assertEquals(14, Phone.server.store.find("products", "productId", 4).get("supportNum").getAsInt());
    }

    @Test
    public void S9_collectIconOnThePageAfterTheMorePopup() {
        // both are in the user's collection: 收藏 takes them out
        phone.login().start(ShowSpActivity.class, "id", 4).tap("audio_more").back().tap("ypSc");
        ImageView page = (ImageView) phone.find("scImg");
        // getCreatedFromResId checks which drawable resource the page's collect icon was set from
        // after the popup closed.
        assertEquals(R.drawable.ypsc, shadowOf(page.getDrawable()).getCreatedFromResId());
        phone.start(MusicDetailActivity.class, "id", 1).tap("more").back().tap("ypSc");
        page = (ImageView) phone.find("scImg");
        // The same check on the music detail screen, which uses more instead of audio_more.
        assertEquals(R.drawable.ypsc, shadowOf(page.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void S11_writeAnIdeaFromTheCloseReadingVideo() {
        phone.login().start(JDSpActivity.class, "id", 401, "tag", true).tap("sendThink");
        assertEquals(ThinkSendActivity.class, phone.top().getClass());
        // The idea editor receives the video's id 401.
        assertEquals(401, phone.top().getIntent().getIntExtra("id", 0));
    }
}

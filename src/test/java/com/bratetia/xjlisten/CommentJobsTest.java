package com.bratetia.xjlisten;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bratetia.xjlisten.activity.CommentActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Area 7: comments, questions, ideas, likes (shared/jobs.md J-CMT). */
public class CommentJobsTest extends AppTestBase {

    private String screen() {
        return String.join("|", phone.texts());
    }

    // CommentActivity as AudioDetail's ypCom starts it
    private Phone comments(int productId, int productType) {
        return phone.login().start(CommentActivity.class, "productId", productId, "productType", productType, "name", "小王子",
                "proIntro", "给孩子的经典童话", "tag", "有声读本", "photo", "http://files.example/files/p1-300x400.png", "num", 1037);
    }

    // scrolls a list to its end and pulls up past it; the screens wait 2 s before loading
    private void pullUp(String list, String layout) {
        ListView lv = (ListView) phone.find(list);
        lv.setSelection(lv.getCount() - 1);
        phone.settle(300).drag(layout, -600).waitSeconds(2.5);
    }

    private int rows(String list) {
        ListView lv = (ListView) phone.find(list);
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount();
    }

    // a view by id inside the n-th row (from 0, headers included) of a list, as its adapter binds it
    private View inRow(String list, int n, String id) {
        ListView lv = (ListView) phone.find(list);
        View row = lv.getAdapter().getView(n, null, lv);
        return row.findViewById(row.getResources().getIdentifier(id, "id", row.getContext().getPackageName()));
    }

    private void tapIn(String list, int n, String id) {
        inRow(list, n, id).performClick();
        phone.settle(3000);
    }

    @Test
    public void J_CMT_1_readCommentsAndTheSecondPage() {
        comments(1, 2);
        String s = screen();
        assertTrue(s, s.contains("小王子期待更新（22）") && s.contains("最新评论(20)"));
        assertEquals("回复@小红: 同感，小王子值得反复听", ((TextView) inRow("lv", 3, "cContent")).getText().toString());
        pullUp("lv", "srl");
        assertEquals(22, rows("lv"));
    }

    @Test
    public void J_CMT_2_postAndReply() {
        comments(1, 2).type("comEd", "听了三遍还想听").tap("sendCom");
        assertEquals("提交成功,等待审核", ShadowToast.getTextOfLatestToast());
        assertTrue(screen().contains("听了三遍还想听"));
        phone.item("lv", 1).tap("回复").type("comEd", "谢谢推荐").tap("replayCom");
        assertEquals("回复@小明: 谢谢推荐", ((TextView) inRow("lv", 1, "cContent")).getText().toString());
        JsonObject c = Phone.server.store.find("comments", "comment", "谢谢推荐");
        assertEquals(Phone.server.store.find("comments", "comment", "听了三遍还想听").get("commentsId"), c.get("pCommentId"));
    }

    @Test
    public void J_CMT_3_copyAndDeleteOwnComment() {
        comments(1, 2).item("lv", 1).tap("复制");
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("小王子期待更新（22）", cm.getText().toString());
        // row 3 is the user's own reply
        phone.item("lv", 3).tap("删除").tap("确定");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(Phone.server.store.find("comments", "commentsId", 7020));
        assertEquals("小王子画面感很强（19）", ((TextView) inRow("lv", 3, "cContent")).getText().toString());
    }

    @Test
    public void J_CMT_4_likeACommentAndAWonderfulOne() {
        comments(1, 2);
        tapIn("lv", 1, "cDzClick");
        assertEquals("2", ((TextView) inRow("lv", 1, "cNum")).getText().toString());
        RecyclerView rv = (RecyclerView) phone.find("comRv");
        rv.getChildAt(0).findViewById(R.id.cDzClick).performClick();
        phone.settle(3000);
        assertEquals(2, Phone.server.store.find("comments", "commentsId", 7022).get("supportNum").getAsInt());
        assertEquals(1, Phone.server.store.find("comments", "commentsId", 7005).get("supportNum").getAsInt());
        comments(1, 2);
        assertEquals("2", ((TextView) inRow("lv", 1, "cNum")).getText().toString());
    }

    @Test
    public void S6_musicCommentsKeepTheirTypeInTheHeaderAndOnPageTwo() {
        comments(1, 9);
        RecyclerView rv = (RecyclerView) phone.find("comRv");
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("儿歌真好听", ((TextView) rv.getChildAt(0).findViewById(R.id.cContent)).getText().toString());
        pullUp("lv", "srl");
        assertEquals("已经是全部了", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows("lv"));
    }

    @Test
    public void S7_wonderfulListShowsItsCountOnTop() {
        comments(1, 2);
        assertTrue(screen(), screen().contains("精彩评论(2)"));
    }
}

package com.bratetia.xjlisten;

import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratetia.xjlisten.activity.BrowsingHistoryActivity;
import com.bratetia.xjlisten.activity.CollectionActivity;
import com.bratetia.xjlisten.activity.ColimnActivity;
import com.bratetia.xjlisten.activity.DownLoadActivity;
import com.bratetia.xjlisten.activity.JDSpActivity;
import com.bratetia.xjlisten.activity.JdDetailListActivity;
import com.bratetia.xjlisten.activity.LoginActivity;
import com.bratetia.xjlisten.activity.PlayRecordActivity;
import com.bratetia.xjlisten.activity.ShowSpActivity;
import com.bratetia.xjlisten.activity.ShowWzActivity;
import com.bratetia.xjlisten.activity.ac_3.AudioDetailActivity;
import com.bratetia.xjlisten.activity.ac_3.DelBookShelfActivity;
import com.bratetia.xjlisten.activity.ac_3.MusicDetailActivity;
import com.bratetia.xjlisten.down.DBController;
import com.bratetia.xjlisten.down.MyBusinessInfLocal;
import com.bratetia.xjlisten.mode.PlayRecordMode;
import com.bratetia.xjlisten.utils.PlayRecordUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.woblog.android.downloader.DownloadService;
import cn.woblog.android.downloader.domain.DownloadInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Area 9: collection, bookshelf, history, downloads, play records (shared/jobs.md J-LIB). */
public class LibraryJobsTest extends AppTestBase {

    // the n-th row (from 0, headers included) of a list or grid, as its adapter binds it
    private View row(View list, int n) {
        return ((AdapterView<?>) list).getAdapter().getView(n, null, (AdapterView<?>) list);
    }

    private View inRow(String list, int n, String id) {
        View row = row(phone.find(list), n);
        return row.findViewById(row.getResources().getIdentifier(id, "id", row.getContext().getPackageName()));
    }

    private void tapIn(String list, int n, String id) {
        inRow(list, n, id).performClick();
        phone.settle(3000);
    }

    private String textIn(String list, int n, String id) {
        return ((TextView) inRow(list, n, id)).getText().toString();
    }

    private int rows(String list) {
        AdapterView<?> v = (AdapterView<?>) phone.find(list);
        return v.getAdapter().getCount() - (v instanceof ListView ? ((ListView) v).getHeaderViewsCount() : 0);
    }

    // Home for a returning user, its popup ad closed
    private Phone home() {
        return phone.login().launch().tap("ll_close");
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (hasText(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private Class<?> top() {
        return phone.top().getClass();
    }

    private JsonObject collection(int type, int id, int resourceId) {
        for (JsonObject c : Phone.server.store.all("collections")) {
            if (c.get("userId").getAsInt() == 1 && c.get("colletionType").getAsInt() == type && c.get("somethingId").getAsInt() == id
                    && c.get("resourceId").getAsInt() == resourceId) return c;
        }
        return null;
    }

    @Test
    public void J_LIB_1_myCollectionsPagedOpenAndDelete() {
        home().tap("m4").tap("mine_sc");
        assertEquals(CollectionActivity.class, top());
        String s = texts();
        assertTrue(s, s.contains("认识音高") && s.contains("（音频）") && s.contains("音乐启蒙课"));
        assertEquals(20, rows("lv"));
        phone.more("lv");
        assertEquals(23, rows("lv"));
        phone.item("lv", 21);
        assertEquals(ShowWzActivity.class, top());
        assertEquals(7, phone.top().getIntent().getIntExtra("id", 0));
        phone.back().item("lv", 0);
        assertEquals(ColimnActivity.class, top());
        assertEquals(902, phone.top().getIntent().getIntExtra("id", 0));
        phone.back().item("lv", 2);
        assertEquals(JDSpActivity.class, top());
        assertEquals(501, phone.top().getIntent().getIntExtra("id", 0));
        phone.back();
        tapIn("lv", 1, "deletCol");
        assertTrue(texts().contains("是否取消收藏"));
        phone.tap("确定");
        assertNull(Phone.server.store.find("collections", "collectionId", 9022));
        assertEquals(22, rows("lv"));
    }

    @Test
    public void J_LIB_2_collectFromTheVideoAndMusicPages() {
        phone.login().start(MusicDetailActivity.class, "id", 5).tap("ypSc");
        assertNotNull(collection(9, 5, 0));
        phone.start(ShowSpActivity.class, "id", 5).tap("ypSc");
        assertNotNull(collection(4, 5, 0));
        // dialog_sc, closed after a second
        assertTrue(hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "收藏成功"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        phone.start(CollectionActivity.class);
        assertEquals("海洋世界", textIn("lv", 0, "coTitle"));
        assertEquals("（视频）", textIn("lv", 0, "textTag"));
        phone.start(ShowSpActivity.class, "id", 5).tap("ypSc");
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        assertNull(collection(4, 5, 0));
    }

    @Test
    public void J_LIB_2_uncollectACloseReadingItem() {
        phone.login().start(ColimnActivity.class, "id", 801, "categoryId", 8).tap("audio_more").tap("scClick");
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        assertNull(collection(3, 8, 801));
        phone.tap("audio_more").tap("scClick");
        assertNotNull(collection(3, 8, 801));
    }

    @Test
    public void J_LIB_3_bookshelfGridMoreRefreshAndOpen() {
        home().tap("m3");
        assertEquals(12, rows("bsGrid"));
        assertTrue(texts(), texts().contains("钢琴小品") && texts().contains("已播30%"));
        // 悬浮播放条显示时，第一次上拉就翻页
        phone.tap("三字经").tap("play").waitSeconds(1).back();
        assertTrue(phone.find("audioFloat").isShown());
        phone.more("scroll");
        assertEquals(13, rows("bsGrid"));
        tapIn("bsGrid", 0, "toDetail");
        assertEquals(MusicDetailActivity.class, top());
        assertEquals(4, phone.top().getIntent().getIntExtra("id", 0));
        phone.back();
        tapIn("bsGrid", 11, "toDetail");
        assertEquals(JdDetailListActivity.class, top());
        assertEquals(8, phone.top().getIntent().getIntExtra("id", 0));
        phone.back();
        tapIn("bsGrid", 10, "toDetail");
        assertEquals(AudioDetailActivity.class, top());
        assertEquals(1, phone.top().getIntent().getIntExtra("id", 0));
        phone.back();
        phone.find("scroll").scrollTo(0, 0);
        phone.settle(300).drag("srl", 600).waitSeconds(2.5);
        assertEquals(12, rows("bsGrid"));
    }

    @Test
    public void J_LIB_4_editBookshelfSelectAndDelete() {
        home().tap("m3").tap("toDel");
        assertEquals(DelBookShelfActivity.class, top());
        assertEquals(13, rows("bsGrid"));
        phone.more("bsGrid");
        assertEquals(13, rows("bsGrid"));
        phone.item("bsGrid", 0);
        assertEquals("(1)", ((TextView) phone.find("delNum")).getText().toString());
        phone.tap("selAll");
        assertEquals("(13)", ((TextView) phone.find("delNum")).getText().toString());
        phone.tap("selAll").item("bsGrid", 0).item("bsGrid", 1).tap("delClick").tap("继续");
        assertEquals(11, rows("bsGrid"));
        assertNull(Phone.server.store.find("bookShelfs", "bookShelfId", 9110));
        assertNull(Phone.server.store.find("bookShelfs", "bookShelfId", 9109));
        phone.back();
        assertEquals("睡前轻音乐", textIn("bsGrid", 0, "bookTitle"));
    }

    @Test
    public void S26_deleteCounterReadsZeroInBrackets() {
        phone.login().start(DelBookShelfActivity.class).item("bsGrid", 0).tap("delClick").tap("继续");
        assertEquals("(0)", ((TextView) phone.find("delNum")).getText().toString());
    }

    @Test
    public void J_LIB_5_addAMusicAlbumToTheBookshelf() {
        phone.login().launch().tap("ll_close").tap("m3").start(MusicDetailActivity.class, "id", 5);
        assertEquals("加入书架", ((TextView) phone.find("jionTx")).getText().toString());
        phone.tap("join");
        assertEquals("已加入书架", ((TextView) phone.find("jionTx")).getText().toString());
        phone.back().start(MusicDetailActivity.class, "id", 5);
        assertEquals("已加入书架", ((TextView) phone.find("jionTx")).getText().toString());
        // the bookshelf tab already open reloads on the add
        phone.back();
        assertEquals("古典启蒙", textIn("bsGrid", 0, "bookTitle"));
    }

    @Test
    public void J_LIB_6_browsingHistoryGroupedByDate() {
        home().tap("m4").tap("browsing_history");
        String s = texts();
        assertTrue(s, s.indexOf("2024-04-03") < s.indexOf("小王子") && s.indexOf("熊猫的一天") < s.indexOf("2024-04-02")
                && s.contains("睡前轻音乐") && s.contains("共2首") && s.contains("00:10") && s.contains("已播25%"));
        ListView day = (ListView) row(phone.find("lv"), 0).findViewById(R.id.rlv);
        row(day, 1).findViewById(R.id.toDetail).performClick();
        phone.settle(3000);
        assertEquals(ShowSpActivity.class, top());
        assertEquals(4, phone.top().getIntent().getIntExtra("id", 0));
        phone.back();
        day = (ListView) row(phone.find("lv"), 1).findViewById(R.id.rlv);
        row(day, 1).findViewById(R.id.toDetail).performClick();
        phone.settle(3000);
        assertEquals(JdDetailListActivity.class, top());
    }

    @Test
    public void J_LIB_6_aPausedVideoIsRecordedForToday() {
        phone.login().start(ShowSpActivity.class, "id", 5).tap("播放").waitSeconds(1).tap("暂停");
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        phone.start(BrowsingHistoryActivity.class);
        String s = texts();
        assertTrue(s, s.startsWith("浏览历史|" + today + "|海洋世界"));
    }

    private static void record(int type, int productId, int resourceId, String name) {
        PlayRecordMode m = new PlayRecordMode();
        m.setUserId("seed-token-user1");
        m.setType(type);
        m.setProductId(productId);
        m.setResourceId(resourceId);
        m.setProductName(name);
        m.setPlayDate("2024-04-03");
        m.setDuration("30%");
        PlayRecordUtils.saveData(m);
    }

    @Test
    public void J_LIB_7_localPlayRecordsOpenDeleteAndClear() {
        // as the players save them while playing
        record(1, 1, 101, "小王子");
        record(2, 4, 401, "熊猫的一天");
        record(3, 8, 801, "静夜思");
        phone.login().start(PlayRecordActivity.class);
        assertEquals(3, rows("playList"));
        assertEquals("静夜思", textIn("playList", 0, "cordTitle"));
        phone.item("playList", 1);
        assertEquals(ShowSpActivity.class, top());
        phone.back().item("playList", 0);
        assertEquals(ColimnActivity.class, top());
        assertEquals(801, phone.top().getIntent().getIntExtra("id", 0));
        phone.back();
        tapIn("playList", 2, "deletCol");
        phone.tap("确定");
        assertEquals(2, rows("playList"));
        assertEquals(2, PlayRecordUtils.selectAll().size());
        phone.tap("deleteAll").tap("确定");
        assertTrue(texts().contains("暂无播放记录"));
        assertEquals(0, PlayRecordUtils.selectAll().size());
    }

    @Test
    public void J_LIB_8_downloadManagerListsDownloadedAndDownloading() throws Exception {
        download("http://files.example/files/p1-1.wav", "http://files.example/files/none");
        home().tap("m4").tap("mine_down");
        assertEquals(DownLoadActivity.class, top());
        String s = texts();
        assertTrue(s, s.contains("已下载") && s.contains("小王子") && s.contains("下载成功"));
        phone.tap("downTo");
        assertEquals(AudioDetailActivity.class, top());
        phone.back().tap("删除").tap("确定");
        assertFalse(texts().contains("下载成功"));
        assertTrue(DownloadService.downloadManager.findAllDownloaded().isEmpty());
        // drawing the screen runs the pager's smooth scroll to the tab, as frames would
        phone.tap("下载中").screenshot("J_LIB_8");
        assertTrue(texts(), texts().contains("继续"));
    }

    // an image saved from a page is a download without a record: its row shows no earlier row's name or link
    @Test
    public void downloadWithoutARecordShowsNothingOfAnEarlierRow() throws Exception {
        download("http://files.example/files/p1-1.wav", "http://files.example/files/poster-300x400.png");
        home().tap("m4").tap("mine_down").tap("删除").tap("确定");
        // back from the deleted row's detail, the list is read again and the image takes the first row
        phone.tap("downTo").back();
        assertEquals(DownLoadActivity.class, top());
        assertFalse(texts(), texts().contains("小王子"));
        phone.tap("downTo");
        assertEquals(DownLoadActivity.class, top());
    }

    // as ShowYp's download button stores and starts them; only the first has its record (小王子)
    private static void download(String... urls) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "rrymusic");
        dir.mkdirs();
        DBController.getInstance(RuntimeEnvironment.getApplication()).createOrUpdateMyDownloadInfo(
                new MyBusinessInfLocal(urls[0].hashCode(), "小王子", "http://files.example/files/p1-300x400.png", urls[0], 2, 1));
        for (String url : urls) {
            DownloadService.getDownloadManager(RuntimeEnvironment.getApplication())
                    .download(new DownloadInfo.Builder().setUrl(url).setPath(new File(dir, url.hashCode() + ".mp3").getPath()).build());
        }
    }

    @Test
    public void expiredSessionOnCollectionsGoesToLogin() {
        phone.login();
        SPUtils.put(RuntimeEnvironment.getApplication(), "sessionToken", "expired");
        phone.start(CollectionActivity.class);
        assertEquals(LoginActivity.class, top());
        assertEquals(false, SPUtils.get(RuntimeEnvironment.getApplication(), "isLogin", true));
    }

    @Test
    public void loggedOutBookshelfIsEmptyAndEditAsksToLogIn() {
        SPUtils.put(RuntimeEnvironment.getApplication(), "agreePrivacy", true);
        phone.launch().tap("m3");
        assertTrue(texts().contains("书架空空如也"));
        phone.tap("toDel");
        assertEquals(LoginActivity.class, top());
    }
}

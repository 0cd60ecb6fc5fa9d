/*
 * Robolectric tests that drive the app through its audio jobs on the test phone. Each test signs
 * in or not, opens screens and taps views by id or text. It then checks the top activity, the
 * visible texts, toasts, shared preferences, LitePal rows and the records in the phone's server
 * store. Ear is registered on the default EventBus to capture, with their uptime, the strings and
 * PlayEvents that the player service and screens post, plus any exception a subscriber threw.
 * listen swaps in a fresh Ear right before the step under test, and deaf unregisters it after each
 * test. The phone's clock moves only while the main looper is idled, which seek, untilPlaying and
 * the sleep-timer loop do by hand.
 */
package com.bratetia.xjlisten;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bratetia.xjlisten.activity.LoginActivity;
import com.bratetia.xjlisten.activity.MusicActivity;
import com.bratetia.xjlisten.activity.MusicPlayActivity;
import com.bratetia.xjlisten.activity.NoNetMusicActivity;
import com.bratetia.xjlisten.activity.RrtActivity;
import com.bratetia.xjlisten.activity.SettingActivity;
import com.bratetia.xjlisten.activity.ShowSpActivity;
import com.bratetia.xjlisten.activity.ShowWzActivity;
import com.bratetia.xjlisten.activity.ShowYpActivity;
import com.bratetia.xjlisten.activity.ac_3.AudioDetailActivity;
import com.bratetia.xjlisten.activity.ac_3.AudioPlayActivity;
import com.bratetia.xjlisten.activity.ac_3.LockScreenActivity;
import com.bratetia.xjlisten.activity.ac_3.MusicDetailActivity;
import com.bratetia.xjlisten.activity.ac_3.MusicHotActivity;
import com.bratetia.xjlisten.activity.ac_3.MusicRecommendActivity;
import com.bratetia.xjlisten.activity.ac_3.WgActivity;
import com.bratetia.xjlisten.down.DBController;
import com.bratetia.xjlisten.fragment.sfragment.listenFragment;
import com.bratetia.xjlisten.mode.AudioRecord;
import com.bratetia.xjlisten.mode.PlayListCache;
import com.bratetia.xjlisten.mode.PlayMode;
import com.bratetia.xjlisten.mode.PlayRecordMode;
import com.bratetia.xjlisten.utils.AudioRecordUtils;
import com.bratetia.xjlisten.utils.PlayUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.UmenUtil;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.After;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Area 3: audio detail pages, players and the player service (shared/jobs.md J-AUD). */
public class AudioJobsTest extends AppTestBase {

    /** What the player service and the screens said, in order ("2", "11", "PLAY <path>", "PAUSE", ...), and when. */
    public static class Ear {
        /**
         * heard and at grow together, so at.get(i) is the uptime at which heard.get(i) arrived.
         */
        final List<String> heard = new ArrayList<>();
        final List<Long> at = new ArrayList<>();
        final List<Throwable> thrown = new ArrayList<>();

        @Subscribe
        public void on(String s) {
            heard.add(s);
            at.add(SystemClock.uptimeMillis());
        }

        @Subscribe
        public void on(PlayEvent e) {
            // Recorded as the action, then a space and the path of the queue's first item when a
            // queue is attached, such as PLAY followed by the track's URL.
            heard.add(e.getAction() + (e.getQueue() == null ? "" : " " + e.getQueue().get(0).getPath()));
            at.add(SystemClock.uptimeMillis());
        }

        /**
         * EventBus posts this event when a subscriber method throws, so tests can assert that no
         * screen or service subscriber failed.
         */
        @Subscribe
        public void on(SubscriberExceptionEvent e) {
            thrown.add(e.throwable);
        }

        /**
         * Returns the first entry at index from or later that starts with prefix, or null when
         * none does; with from set to the index of a track end, it finds what played next.
         */
        String after(String prefix, int from) {
            for (int i = from; i < heard.size(); i++) if (heard.get(i).startsWith(prefix)) return heard.get(i);
            return null;
        }
    }

    private Ear ear;

    @After
    public void deaf() {
        // The default bus outlives the test method, so an Ear left registered would keep
        // collecting the next test's events.
        if (ear != null) EventBus.getDefault().unregister(ear);
    }

    private Ear listen() {
        // Events posted before this call are not in the new Ear, so indexes such as indexOf("11")
        // count only from the step under test.
        if (ear != null) EventBus.getDefault().unregister(ear);
        ear = new Ear();
        EventBus.getDefault().register(ear);
        return ear;
    }

    /** Signed in, on the home screen (which starts the player service), its popup ad closed. */
    private void home() {
        phone.login().start(HomeActivity.class).tap("ll_close");
    }

    /** Home, then the audiobook page and 播放: the full player plays the product's list. */
    private void playing(int id, Object... extras) {
        home();
        // Prepends the id pair to the extras: playing(3001, "categoryId", 3001) passes {"id",
        // 3001, "categoryId", 3001}.
        Object[] all = new Object[extras.length + 2];
        all[0] = "id";
        all[1] = id;
        System.arraycopy(extras, 0, all, 2, extras.length);
        phone.start(AudioDetailActivity.class, all).tap("play");
        assertEquals(AudioPlayActivity.class, phone.top().getClass());
    }

    private static boolean toast(String text) {
        return ShadowToast.showedToast(text);
    }

    // drags a seek bar's thumb to the given fraction and lets go
    private void seek(double fraction) {
        SeekBar bar = (SeekBar) phone.find("seekBar");
        // The thumb position is measured across the track without its padding: a width of 300 with
        // 20 padding on each side and a fraction of 0.8 give 20 + 0.8 * 260 = 228.
        float x = (float) (bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()));
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The move out by 30 pixels and back makes the gesture a drag that still lets go at x.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 30, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper runs the callbacks the touch queued, including the seek on
        // release.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the list inside the pager page on screen, scrolled to its end, then pulled up
    private ListView pullUpOnPage(int page) {
        ListView lv = listOnPage(page);
        phone.more(lv);
        return lv;
    }

    // the list inside the pager page on screen
    private ListView listOnPage(int page) {
        ViewPager pager = (ViewPager) phone.find("vPager");
        // Jumps without animation; settle then lets the pager lay out the page.
        pager.setCurrentItem(page, false);
        phone.settle(1000);
        ListView lv = null;
        // The pager keeps neighbouring pages as children, so the child index does not identify a
        // page; the page in view is the one whose left edge equals the pager's scroll offset. If
        // none matches, null is returned.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View c = pager.getChildAt(i);
            if (c.getLeft() == pager.getScrollX()) lv = c.findViewById(R.id.bookLv);
        }
        return lv;
    }

    // lets the player service get from "preparing" to "playing" (a few phone milliseconds)
    private static void untilPlaying() {
        // Allows up to 40 steps of 50 ms, two seconds of phone time, then fails if the service is
        // still not playing.
        for (int k = 0; k < 40 && !new PlayerService().getIsPlaying(); k++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(new PlayerService().getIsPlaying());
    }

    private static File downloaded(int productId) {
        // For product 3001 this is rrymusic/3001.mp3 under external storage.
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "rrymusic/" + productId + ".mp3");
    }

    // ---- one test per job ----

    @Test
    public void J_AUD_1_bookshelfItemOpensAudiobookPage() {
        home();
        phone.tap("m3").tap("小王子");
        assertEquals(AudioDetailActivity.class, phone.top().getClass());
        String t = texts();
        assertTrue(t, t.contains("小王子") && t.contains("给孩子的经典童话") && t.contains("成长故事") && t.contains("已加入书架") && t.contains("11"));
        // Opening the page counts a visit: afterwards the server store is expected to hold 1038
        // for product 1.
        assertEquals(1038, Phone.server.store.find("products", "productId", 1).get("visitNum").getAsInt());
        // 评论数：店里 22 条评论
        assertEquals("22", ((TextView) phone.find("txPl")).getText().toString());
        // ⋯ opens the share / collect / poster popup (S10)
        phone.tap("moreClick");
        assertTrue(phone.describe(), phone.describe().contains("popup") && texts().contains("生成海报"));
        // the popup's own 收藏 icon shows the book collected; 收藏 there takes it out, the page's icon follows
        assertEquals(R.drawable.scmore_c, shadowOf(((ImageView) phone.find("scImg")).getDrawable()).getCreatedFromResId());
        phone.tap("scClick");
        assertEquals(R.drawable.ypsc, shadowOf(((ImageView) phone.find("scImg")).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void J_AUD_2_playStoresTheListAndOpensThePlayer() {
        playing(1);
        List<PlayMode> list = PlayUtils.findAll();
        // Product 1 has two tracks in the stored list, and resource 101 is the one marked as
        // playing.
        assertEquals(2, list.size());
        assertEquals(101, PlayUtils.findIsPlay().getResourceId());
        assertTrue(texts().contains("第一章 小王子的星球"));
        // a second Play of the same book reads the cached list (S15): one cache row
        phone.back().start(AudioDetailActivity.class, "id", 1).tap("play");
        assertEquals(AudioPlayActivity.class, phone.top().getClass());
        // The second Play must not add a cache row, so a single row remains.
        assertEquals(1, DataSupport.findAll(PlayListCache.class).size());
    }

    @Test
    public void J_AUD_3_pauseSavesTheRecordAndPlayResumesFromIt() {
        playing(1);
        assertTrue(new PlayerService().getIsPlaying());
        // drag to 80% and pause at once (the clip is 3 s; the phone's settling would let it end)
        seek(0.8);
        phone.find("playBtn").performClick();
        assertFalse(new PlayerService().getIsPlaying());
        AudioRecord saved = AudioRecordUtils.findRecord(new AudioRecord(1, 101));
        // The clip is 3 s, so 80% is about 2400 ms; requiring 2000 or more allows for the thumb
        // landing a little short.
        assertTrue(saved != null && saved.getSaveTime() >= 2000);
        // Gives the record's upload time to reach the server store before the store is searched.
        phone.settle(1000);
        boolean up = false;
        for (JsonObject r : Phone.server.store.all("playRecords")) {
            up |= r.get("userId").getAsInt() == 1 && r.get("productId").getAsInt() == 1 && r.get("resourceId").getAsInt() == 101 && r.get("position").getAsInt() >= 2000;
        }
        assertTrue(up);
        // open the player again: "2" seeks to the saved position, so the clip ends well before its 3 s
        phone.back();
        Ear e = listen();
        phone.start(AudioDetailActivity.class, "id", 1).tap("play");
        int two = e.heard.indexOf("2"), end = e.heard.indexOf("11");
        assertTrue(e.heard.toString(), two >= 0 && end > two);
        // From about 2.4 s the clip has about 0.6 s left, while playing from the start would put
        // about 3 s between "2" and "11"; the 1500 ms limit separates the two cases.
        assertTrue(e.at.get(end) - e.at.get(two) < 1500);
    }

    @Test
    public void J_AUD_4_playlistTapOrderAndLoopMode() {
        playing(3001, "categoryId", 3001);
        phone.tap("showMusicList");
        assertTrue(texts().contains("(21)"));
        Ear e = listen();
        // Row 2 is the third track, whose URL ends in p3003-1.mp3.
        phone.item("music_listLv", 2);
        assertEquals("PLAY http://files.example/files/p3003-1.mp3", e.after("PLAY", 0));
        phone.find("playBtn").performClick();
        phone.tap("showMusicList").tap("sxclick");
        assertTrue(toast("播放顺序更改成功"));
        // Changing the order stores playSx 2 in place of the default 1.
        assertEquals(2, SPUtils.get(phone.top(), "playSx", 1));
        phone.tap("showMusicList");
        assertTrue(texts().contains("倒序播放"));
        ListView lv = (ListView) phone.find("music_listLv");
        assertEquals("曹冲称象", ((PlayMode) lv.getItemAtPosition(0)).getProductTitle());
        phone.back();
        e = listen();
        phone.tap("nextBtn");
        // In the reversed order, the track after p3003 is p3002.
        assertEquals("PLAY http://files.example/files/p3002-1.mp3", e.after("PLAY", 0));
        // paused before, the next track plays: one tap pauses it
        untilPlaying();
        phone.find("playBtn").performClick();
        assertFalse(new PlayerService().getIsPlaying());
        phone.tap("xhBtn");
        assertTrue(toast("当前为单曲循环"));
        // One tap on xhBtn stores xhMode 2, the mode the single-loop toast announces.
        assertEquals(2, SPUtils.get(phone.top(), "xhMode", 1));
    }

    @Test
    public void J_AUD_5_sleepTimerStopsPlayback() {
        playing(3001);
        phone.tap("dsBtn").item("ds_listLv", 1);
        assertTrue(toast("定时停止开启"));
        assertTrue(texts().contains("10"));
        assertEquals(1, UmenUtil.get(phone.top(), "closeTag", 0));
        // the phone's clock moves in steps, each with its frame
        for (int k = 0; k < 10 * 60 * 20; k++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        phone.settle(500);
        assertFalse(new PlayerService().getIsPlaying());
        // Once the timer fires, closeTag goes back from 1 to 0.
        assertEquals(0, UmenUtil.get(phone.top(), "closeTag", -1));
        // the same timer from the settings page
        phone.back().tap("m4").tap("mine_setting").tap("dsbf").tap("tiem1");
        assertTrue(toast("设置成功，将于10分钟后关闭"));
        assertEquals(SettingActivity.class, phone.top().getClass());
        assertEquals(1, UmenUtil.get(phone.top(), "closeTag", 0));
    }

    @Test
    public void J_AUD_6_downloadWritesTheFileAndItsRecord() throws Exception {
        playing(3001);
        // One second of phone time lets the download finish before the file and the toasts are
        // checked.
        phone.tap("downAudio").waitSeconds(1);
        assertTrue(toast("开始下载") && toast("下载成功"));
        assertTrue(downloaded(3001).length() > 0);
        String url = "http://files.example/files/p3001-1.mp3";
        // The download record is keyed by the hash code of the track's URL.
        assertNotNull(DBController.getInstance(phone.top()).findMyDownloadInfoById(url.hashCode()));
    }

    @Test
    public void J_AUD_7_scriptPageShowsTheArticle() {
        playing(3001);
        phone.tap("music_wg");
        assertEquals(WgActivity.class, phone.top().getClass());
        assertTrue(texts().contains("彼得与狼"));
    }

    @Test
    public void J_AUD_8_playerAdOpensItsTarget() {
        playing(3001);
        assertTrue(texts().contains("听音乐启蒙课"));
        phone.tap("advertising");
        assertEquals(AudioDetailActivity.class, phone.top().getClass());
        assertTrue(texts().contains("音乐启蒙课"));
    }

    @Test
    public void J_AUD_9_screenOffWhilePlayingShowsLockScreen() {
        playing(1);
        Ear e = listen();
        // The broadcast goes out while audio plays, which is expected to bring the lock screen up
        // over the player.
        phone.top().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        phone.settle(1000);
        assertEquals(LockScreenActivity.class, phone.top().getClass());
        assertTrue(texts().contains("第一章 小王子的星球"));
        // Each tap on the lock screen's play button toggles playback; the bus is expected to carry
        // screenPause after the first tap and screenPre after the second.
        phone.tap("playBtn");
        assertFalse(new PlayerService().getIsPlaying());
        assertTrue(e.heard.contains("screenPause"));
        phone.tap("playBtn");
        assertTrue(new PlayerService().getIsPlaying());
        assertTrue(e.heard.contains("screenPre"));
    }

    @Test
    public void J_AUD_10_bookshelfCollectionOpensMusicDetail() {
        home();
        // other areas' books come first on the shelf: the collection is on its second page
        phone.tap("m3");
        View v = phone.find("bsGrid");
        while (!(v instanceof NestedScrollView)) v = (View) v.getParent();
        phone.more(v);
        phone.tap("经典儿歌");
        assertEquals(MusicDetailActivity.class, phone.top().getClass());
        String t = texts();
        assertTrue(t, t.contains("经典儿歌") && t.contains("小星星") && t.contains("两只老虎") && t.contains("542次播放") && t.contains("共2首"));
    }

    @Test
    public void J_AUD_11_collectionTrackPlaysInThePlayer() {
        home();
        phone.start(MusicDetailActivity.class, "id", 1).item("audioList", 1);
        assertEquals(AudioPlayActivity.class, phone.top().getClass());
        String t = texts();
        assertTrue(t, t.contains("两只老虎") && t.contains("经典儿歌") && t.contains("歌词"));
        // no good-book badge for a collection; the collection id is the category (S8)
        assertEquals(View.GONE, phone.top().findViewById(R.id.gbInro).getVisibility());
        assertEquals(1, PlayUtils.findIsPlay().getCategoryId());
    }

    @Test
    public void J_AUD_12_musicCategoriesPageAndOpen() {
        home();
        phone.start(MusicActivity.class, "shopId", 2);
        assertTrue(texts().contains("儿歌") && texts().contains("古典音乐"));
        ListView lv = pullUpOnPage(3);
        // Pulling up on page 3 loads the next page, giving 21 rows in all.
        assertEquals(21, lv.getAdapter().getCount());
        // Scrolls back to the top so that the row tapped by its text is on screen.
        lv.setSelection(0);
        phone.settle(300).tap("古典启蒙");
        assertEquals(MusicDetailActivity.class, phone.top().getClass());
    }

    @Test
    public void hotListOpensVideosAndArticlesOnTheirOwnScreens() {
        home();
        phone.start(MusicHotActivity.class).tap("海洋世界");
        assertEquals(ShowSpActivity.class, phone.top().getClass());
        phone.back().tap("春");
        assertEquals(ShowWzActivity.class, phone.top().getClass());
    }

    @Test
    public void J_AUD_13_hotListPagesAndOpensTheBook() {
        home();
        phone.start(MusicHotActivity.class);
        ListView lv = (ListView) phone.find("blv");
        assertEquals(20, lv.getAdapter().getCount());
        phone.more(lv);
        // the second page of all products ranked by plays
        assertEquals(Math.min(40, Phone.server.store.all("products").size()), lv.getAdapter().getCount());
        lv.setSelection(0);
        phone.settle(300).tap("音乐启蒙课");
        assertEquals(AudioDetailActivity.class, phone.top().getClass());
        phone.start(MusicRecommendActivity.class);
        assertEquals(20, ((ListView) phone.find("blv")).getAdapter().getCount());
    }

    @Test
    public void J_AUD_14_shopCategoryPagesAndOpensTheBook() {
        home();
        phone.start(RrtActivity.class, "shopId", 2);
        assertTrue(texts().contains("音乐故事"));
        // the shop has other areas' categories too: the 音乐故事 tab's page
        phone.tap("音乐故事");
        // The tab tap changes the current page, so the list is looked up on whichever page is now
        // shown.
        ListView lv = listOnPage(((ViewPager) phone.find("vPager")).getCurrentItem());
        assertEquals(20, lv.getAdapter().getCount());
        phone.more(lv);
        // The second page brings one more item, 21 in all.
        assertEquals(21, lv.getAdapter().getCount());
        lv.setSelection(0);
        phone.settle(300).tap("彼得与狼");
        assertEquals(AudioDetailActivity.class, phone.top().getClass());
        assertTrue(texts().contains("彼得与狼的音乐故事"));
    }

    @Test
    public void J_AUD_15_floatingBarShowsWhileAudioPlays() {
        playing(1);
        // home sets the flag while audio plays
        phone.back();
        assertEquals(HomeActivity.class, phone.top().getClass());
        phone.start(RrtActivity.class, "shopId", 1);
        // Each screen checked here is expected to show the floating audio bar while audio plays.
        assertTrue(phone.top().findViewById(R.id.audioFloat).isShown());
        phone.start(MusicActivity.class, "shopId", 1);
        assertTrue(phone.top().findViewById(R.id.audioFloat).isShown());
        phone.start(listenFragment.class);
        assertTrue(phone.top().findViewById(R.id.audioFloat).isShown());
    }

    @Test
    public void J_AUD_16_oldAudioPageLoadsOnMobileDataAndPlaysOn() {
        home();
        Ear e = listen();
        phone.start(ShowYpActivity.class, "id", 3001, "type", 2);
        assertTrue(texts().contains("您当前正在使用数据流量，是否加载音频数据?"));
        phone.tap("继续");
        assertEquals("PLAY http://files.example/files/p3001-1.mp3", e.after("PLAY", 0));
        phone.waitSeconds(3);
        int end = e.heard.indexOf("11");
        assertTrue(e.heard.toString(), end > 0);
        // After the track end "11", the next PLAY is the following product's file, p3002.
        assertEquals("PLAY http://files.example/files/p3002-1.mp3", e.after("PLAY", end));
        phone.tap("cdPlay");
        assertFalse(new PlayerService().getIsPlaying());
        phone.tap("audio_an");
        assertEquals(MusicPlayActivity.class, phone.top().getClass());
    }

    @Test
    public void J_AUD_17_musicPlayerListNextAndScript() {
        home();
        phone.start(ShowYpActivity.class, "id", 3001, "type", 2).tap("继续");
        untilPlaying();
        phone.find("cdPlay").performClick();
        phone.tap("audio_an");
        assertEquals(MusicPlayActivity.class, phone.top().getClass());
        // The player's id extra names the product on screen; Next is expected to play id + 1.
        int id = phone.top().getIntent().getIntExtra("id", 0);
        phone.tap("showMusicList");
        assertTrue(texts(), texts().contains("(21)"));
        phone.back();
        Ear e = listen();
        phone.tap("nextBtn");
        assertEquals("PLAY http://files.example/files/p" + (id + 1) + "-1.mp3", e.after("PLAY", 0));
        // another app takes the sound; Play then plays the track on screen
        untilPlaying();
        AudioManager am = (AudioManager) phone.top().getSystemService(Context.AUDIO_SERVICE);
        // Calls the focus listener the app last registered with AUDIOFOCUS_LOSS, as happens when
        // another app takes the sound.
        shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        e = listen();
        phone.tap("playBtn");
        // After the loss, Play is expected to start the same track afresh and post PLAY with its
        // URL.
        assertEquals("PLAY http://files.example/files/p" + (id + 1) + "-1.mp3", e.after("PLAY", 0));
        phone.tap("music_wg");
        assertEquals(ShowYpActivity.class, phone.top().getClass());
        assertEquals(id + 1, phone.top().getIntent().getIntExtra("id", 0));
    }

    @Test
    public void J_AUD_18_offlinePlayerPlaysTheDownloadedFile() {
        playing(2);
        phone.tap("downAudio").waitSeconds(1);
        assertTrue(downloaded(2).exists());
        // This tap pauses the online player before the offline one starts.
        phone.tap("playBtn");
        Ear e = listen();
        phone.start(NoNetMusicActivity.class, "name", "西游记故事", "id", 2).tap("cdPlay");
        // Offline, the queue carries the downloaded file's absolute path instead of a URL.
        assertEquals("PLAY " + downloaded(2).getAbsolutePath(), e.after("PLAY", 0));
        assertTrue(new PlayerService().getIsPlaying());
        assertTrue(texts().contains("西游记故事"));
    }

    // ---- rules the jobs rest on ----

    @Test
    public void trackEndPlaysNextInListLoopAndSameInSingleLoop() {
        playing(1);
        Ear e = listen();
        phone.waitSeconds(3.5);
        int end = e.heard.indexOf("11");
        // In list loop, the end of the first track leads to the next one in the list, p1-2.wav.
        assertEquals("PLAY http://files.example/files/p1-2.wav", e.after("PLAY", end));
        // One tap switches to single loop, so the next end replays the track marked as playing.
        phone.tap("xhBtn");
        e = listen();
        phone.waitSeconds(3.5);
        end = e.heard.indexOf("11");
        String same = e.after("PLAY", end);
        String before = PlayUtils.findIsPlay().getAudioUrl();
        assertEquals("PLAY " + before, same);
        assertTrue(e.thrown.toString(), e.thrown.isEmpty());
    }

    @Test
    public void singleLoopEndWithTrackNotInLocalListThrowsNothing() {
        // a music screen in the back stack reacts to every track end (S18)
        home();
        Ear e = listen();
        phone.start(MusicActivity.class, "shopId", 1);
        // Single loop is set directly in shared preferences before the track starts.
        SPUtils.put(phone.top(), "xhMode", 2);
        phone.start(MusicDetailActivity.class, "id", 1).item("audioList", 0);
        phone.waitSeconds(3.5);
        assertTrue(e.heard.contains("11"));
        assertTrue(e.thrown.toString(), e.thrown.isEmpty());
        // the music player on a product that is not in its local list (S18)
        phone.start(MusicPlayActivity.class, "id", 3, "type", 2).tap("playBtn").waitSeconds(3.5);
        assertTrue(e.thrown.toString(), e.thrown.isEmpty());
    }

    @Test
    public void goodBookPlayRecordKeepsItsType() {
        // 中国好书 (type 6) is recorded like 2 and 4 (S25)
        home();
        phone.start(MusicPlayActivity.class, "id", 1, "type", 6).tap("playBtn").tap("playBtn");
        List<PlayRecordMode> records = DataSupport.findAll(PlayRecordMode.class);
        // Opening with type 6 and tapping play twice stores exactly one record, and its stored
        // type is expected to be 1.
        assertEquals(1, records.size());
        assertEquals(1, records.get(0).getType());
    }

    @Test
    public void loggedOutHotItemAsksToLogIn() {
        // No login here, so tapping a hot item is expected to lead to the login screen.
        phone.start(MusicHotActivity.class).tap("音乐启蒙课");
        assertEquals(LoginActivity.class, phone.top().getClass());
    }

    @Test
    public void collectionMoreEndsWithAnEmptyPage() {
        home();
        phone.start(MusicDetailActivity.class, "id", 3001);
        ListView lv = (ListView) phone.find("audioList");
        // The collection first shows 10 tracks. The first More adds 2, and the second gets an
        // empty page, which toasts and disables the button.
        assertEquals(10, lv.getAdapter().getCount());
        phone.tap("clickMore");
        assertEquals(12, lv.getAdapter().getCount());
        phone.tap("clickMore");
        assertTrue(toast("已经是全部了"));
        assertFalse(phone.find("clickMore").isEnabled());
    }

    @Test
    public void offlineOldAudioPageOnlyToasts() {
        // Clearing the active network puts the phone offline for this test.
        shadowOf((android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        phone.login().start(ShowYpActivity.class, "id", 1);
        assertTrue(toast("无网络连接，请检查网络"));
        // Offline, the page only toasts and shows none of the product's content.
        assertFalse(texts().contains("小王子"));
    }
}

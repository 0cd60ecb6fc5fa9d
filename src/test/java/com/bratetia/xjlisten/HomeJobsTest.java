/*
 * Checks app start and the home screen: consent, start-up work, update install, popups, tabs, the
 * floating play bar, exit rules, home sections and their links, web pages and the splash ad. Tests
 * reach home through home() for a logged-in user (closing its popup when one shows) or guest() for
 * a consented user who is not logged in. Section helpers find a home section by its title text by
 * climbing to the child of the group layout, then scroll to it, click inside it or page it. Device
 * state is faked through Robolectric shadows (network, permissions, package signatures, web view
 * history), and an Instrumentation monitor records the install intent. Tests that need a second
 * app start close the current phone and build a new Phone.
 */
package com.bratetia.xjlisten;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetia.xjlisten.activity.AdvertisementActivity;
import com.bratetia.xjlisten.activity.ExtensionActivity;
import com.bratetia.xjlisten.activity.GuideActivity;
import com.bratetia.xjlisten.activity.LoginActivity;
import com.bratetia.xjlisten.activity.MusicActivity;
import com.bratetia.xjlisten.activity.PrivacyActivity;
import com.bratetia.xjlisten.activity.PrivacyPolicyActivity;
import com.bratetia.xjlisten.activity.RrtActivity;
import com.bratetia.xjlisten.activity.SearchActivity;
import com.bratetia.xjlisten.activity.ServiceUsageAgreementActivity;
import com.bratetia.xjlisten.activity.ShowSpActivity;
import com.bratetia.xjlisten.activity.ShowWzActivity;
import com.bratetia.xjlisten.activity.TagListActivity;
import com.bratetia.xjlisten.activity.VidioListActivity;
import com.bratetia.xjlisten.activity.WebSaveImgActivity;
import com.bratetia.xjlisten.activity.WelAndermtActivity;
import com.bratetia.xjlisten.activity.WelComeActivity;
import com.bratetia.xjlisten.activity.ac_3.AudioDetailActivity;
import com.bratetia.xjlisten.activity.ac_3.AudioPlayActivity;
import com.bratetia.xjlisten.activity.ac_3.MusicDetailActivity;
import com.bratetia.xjlisten.activity.ac_3.MusicHotActivity;
import com.bratetia.xjlisten.activity.ac_3.MusicRecommendActivity;
import com.bratetia.xjlisten.fragment.sfragment.RrtFragment;
import com.bratetia.xjlisten.mode.PlayMode;
import com.bratetia.xjlisten.mode.ShopMode;
import com.bratetia.xjlisten.mode.Song;
import com.bratetia.xjlisten.mode.StudyTimeMode;
import com.bratetia.xjlisten.utils.PlayUtils;
import com.bratetia.xjlisten.utils.SPUtils;
import com.bratetia.xjlisten.utils.StudyTimeUtils;
import com.bratetia.xjlisten.utils.UmenUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Area 1: start and home tabs (shared/jobs.md J-HOME). */
public class HomeJobsTest extends AppTestBase {

    /**
     * Application context shared by the helpers; preferences written through it are the ones the
     * screens read.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void J_HOME_1_welcomeOpensHome() {
        phone.launch();
        // The welcome screen no longer appears in the stack after launch, and a first-time user
        // sits on the privacy screen.
        assertFalse(phone.describe().contains(WelComeActivity.class.getName()));
        assertEquals(PrivacyActivity.class, phone.top().getClass());
    }

    @Test
    public void J_HOME_2_agreeToPrivacyShowsHomeSections() {
        phone.launch().tap("同意");
        assertEquals(HomeActivity.class, phone.top().getClass());
        // Agreeing stores agreePrivacy as true, the flag that AuthJobsTest's agreed() sets
        // directly.
        assertEquals(true, SPUtils.get(phone.top(), "agreePrivacy", false));
        String texts = texts();
        // The home sections have loaded: a section title and the hot entry both show.
        assertTrue(texts, texts.contains("有声读本") && texts.contains("热门"));
    }

    @Test
    public void J_HOME_2_agreementLinksAndDisagreeClosesHome() {
        phone.launch();
        // Back on the privacy screen does not leave it.
        phone.back();
        assertEquals(PrivacyActivity.class, phone.top().getClass());
        phone.tap("《服务使用协议》");
        assertEquals(ServiceUsageAgreementActivity.class, phone.top().getClass());
        // Each link opens its own agreement page in the weekWeb view; the URL is checked, not the
        // content.
        assertEquals("http://app.service.example/h5/aggrement1", ((WebView) phone.find("weekWeb")).getUrl());
        phone.tap("back");
        phone.tap("《隐私政策》");
        assertEquals(PrivacyPolicyActivity.class, phone.top().getClass());
        assertEquals("http://policy.example/h5/aggrement2", ((WebView) phone.find("weekWeb")).getUrl());
        phone.tap("back").tap("不同意");
        // 不同意 closes the app: nothing is left on top.
        assertNull(phone.top());
        // The flag is not stored, so the next start asks again.
        assertEquals(false, SPUtils.get(app, "agreePrivacy", false));
    }

    @Test
    public void J_HOME_3_startWorkAfterConsent() {
        phone.launch().tap("同意");
        Activity home = phone.top();
        // Consent starts the player service and registers a screen-off receiver of class
        // ScreenReceiver plus a connectivity receiver.
        assertTrue(running(PlayerService.class));
        assertTrue(receiverFor(Intent.ACTION_SCREEN_OFF) instanceof ScreenReceiver);
        assertNotNull(receiverFor(ConnectivityManager.CONNECTIVITY_ACTION));
        // The three permissions are requested in this exact order in one request.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));
        // The store counts exactly one app start after consent.
        assertEquals(1, Phone.server.store.root.get("appStarts").getAsInt());
        // 断网提示；重新连上网时通知刷新店铺（ShopMode(true)）
        ShopModes got = new ShopModes();
        EventBus.getDefault().register(got);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after going offline.
        android.net.NetworkInfo net = cm.getActiveNetworkInfo();
        offline();
        // The broadcast is sent by hand because the shadow does not raise one when the network
        // changes.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        phone.settle(500);
        // The offline warning comes from the connectivity receiver.
        assertTrue(phone.toasts().contains("无网络连接，请检查网络"));
        shadowOf(cm).setActiveNetworkInfo(net);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        phone.settle(500);
        EventBus.getDefault().unregister(got);
        // Coming back online posts a ShopMode whose isFirst is true.
        assertTrue(got.first);
    }

    public static class ShopModes {
        boolean first;

        @Subscribe
        public void on(ShopMode m) {
            // OR-ing keeps first true once any event had isFirst set; a later event with false
            // cannot reset it.
            first |= m.isFirst();
        }
    }

    @Test
    public void J_HOME_3_returningUserGetsSplashImageAndUploadsStudyTime() {
        // 用户早先允许的存储权限
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A study record entered 185 seconds ago, closed by saveExit, is what the logged-in start
        // has to upload.
        StudyTimeMode m = new StudyTimeMode();
        m.setEnterTime(System.currentTimeMillis() - 185_000);
        m.save();
        StudyTimeUtils.saveExit();
        phone.login().start(HomeActivity.class);
        JsonObject u = Phone.server.store.find("users", "userId", 1);
        // studyTotal and startCount in the user record show that the upload and the start count
        // reached the server.
        assertEquals(323, u.get("studyTotal").getAsInt());
        assertEquals(1, u.get("startCount").getAsInt());
        // Closed records are removed locally after they are uploaded.
        assertEquals(0, DataSupport.where("exitTime > ?", "0").find(StudyTimeMode.class).size());
        // 启动广告图由 Aria 下到 rryPic，地址记在 saveImg
        String url = "http://files.example/files/banner1-720x1280.png";
        // Polls up to 40 times 500 ms, 20 seconds in all, for the download to record the image
        // address.
        for (int i = 0; i < 40 && !url.equals(SPUtils.get(app, "saveImg", "")); i++) phone.settle(500);
        assertEquals(url, SPUtils.get(app, "saveImg", ""));
        // The image file must exist under rryPic with the URL's last path segment as its name, and
        // must not be empty.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "rryPic/banner1-720x1280.png").length() > 0);
    }

    @Test
    public void J_HOME_4_updateDownloadsAndHandsApkToInstaller() {
        // Publishes version 1.1.0 with a package signed by the same key as the installed app.
        Starts starts = newRelease(true);
        guest();
        String texts = texts();
        // The update dialog shows the version and the release notes with their line breaks.
        assertTrue(texts, texts.contains("V1.1.0 版本") && texts.contains("1. 首页改版\n2. 修复已知问题"));
        phone.tap("立即更新");
        assertTrue(phone.toasts().contains("App更新中···"));
        // Polls up to five seconds for the download to finish and the install intent to be
        // started.
        for (int i = 0; i < 10 && starts.installs().isEmpty(); i++) phone.settle(500);
        Intent install = starts.installs().get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is handed over through the app's FileProvider authority, with read
        // permission granted to the installer.
        assertEquals("com.bratetia.xjlisten.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download notification with id 100 reports completion.
        assertEquals("下载完成", shadowOf(shadowOf(nm).getNotification(100)).getContentText());
    }

    @Test
    public void J_HOME_4_foreignApkOrSameVersionIsNotInstalled() {
        // 签名不同的包：下载了也不交给安装
        Starts starts = newRelease(false);
        // A package signed by another key is downloaded, but after two seconds no install intent
        // has been started.
        guest().tap("立即更新").waitSeconds(2);
        assertTrue(starts.installs().isEmpty());
        phone.close();
        // 已是最新：不弹窗
        phone = new Phone();
        guest();
        // On a fresh Phone the guest start shows no update dialog.
        assertFalse(texts().contains("立即更新"));
    }

    @Test
    public void J_HOME_5_popupShowsForLoggedInUserAndOpensItsTarget() {
        phone.login().start(HomeActivity.class);
        // A logged-in start shows a dialog over home, which describe() marks with a trailing +
        // dialog.
        assertTrue(phone.describe(), phone.describe().endsWith("+ dialog"));
        ImageView img = (ImageView) phone.find("iv_img");
        // The popup image keeps a 600:800 width-to-height ratio, within 2 px; for example, a width
        // of 600 gives a height of 800.
        assertEquals(img.getLayoutParams().width * 800 / 600, img.getLayoutParams().height, 2);
        phone.tap("iv_img");
        assertEquals(ExtensionActivity.class, phone.top().getClass());
        // Tapping the image opens its target and counts one click on banner 6.
        assertEquals(1, Phone.server.store.find("banners", "id", 6).get("clickNum").getAsInt());
        phone.back();
        // Back from the target leaves home without the popup.
        assertEquals(HomeActivity.class.getName(), phone.describe());
    }

    @Test
    public void J_HOME_5_popupClosesAndNeedsLogin() {
        // ll_close dismisses the popup; describe() then names home alone.
        phone.login().start(HomeActivity.class).tap("ll_close");
        assertEquals(HomeActivity.class.getName(), phone.describe());
        // 退出登录后不再请求弹窗
        phone.close();
        phone = new Phone();
        SPUtils.put(app, "isLogin", false);
        guest();
        // With isLogin false the popup is not requested, so home shows without a dialog.
        assertEquals(HomeActivity.class.getName(), phone.describe());
    }

    @Test
    public void J_HOME_6_tabsSwitchPagesAndWarnOffline() {
        home();
        // The result is discarded; the later toasts() checks in this test expect only toasts
        // raised after this point.
        phone.toasts();
        phone.tap("m4");
        ViewPager pager = (ViewPager) phone.find("mainPager");
        // Tab m4 selects page 3 of the main pager, counting from 0.
        assertEquals(3, pager.getCurrentItem());
        // The selected tab's label takes the selected colour and the others the normal colour.
        assertEquals(app.getResources().getColor(R.color.home_bottom_txt_sel_color), ((TextView) phone.find("t4")).getCurrentTextColor());
        assertEquals(app.getResources().getColor(R.color.home_bottom_txt_nor_color), ((TextView) phone.find("t1")).getCurrentTextColor());
        phone.tap("m3");
        assertEquals(2, pager.getCurrentItem());
        // Switching tabs while online raises no toast.
        assertTrue(phone.toasts().isEmpty());
        offline();
        phone.tap("m1");
        assertEquals(0, pager.getCurrentItem());
        // Switching tabs while offline warns, and the page still changes.
        assertTrue(phone.toasts().contains("无网络连接，请检查网络"));
    }

    @Test
    public void J_HOME_7_floatingBarFollowsPlaybackAndAdvances() {
        playlist();
        home();
        // The floating bar stays hidden until something plays.
        assertEquals(View.GONE, phone.top().findViewById(R.id.audioFloat).getVisibility());
        play("http://files.example/files/p1-1.wav");
        List<String> texts = phone.texts();
        // The bar shows the current episode title and the shop name from the saved playlist.
        assertTrue(texts.toString(), texts.contains("第一章 小王子的星球") && texts.contains("小井听书"));
        // 播完一集（"11"）：顺序模式接着播下一集
        until(() -> PlayUtils.findIsPlay().getResourceId() == 102);
        assertTrue(phone.texts().contains("第二章 玫瑰花"));
        // The next episode has to actually start playing before the bar is closed.
        until(() -> new PlayerService().getIsPlaying());
        phone.tap("floatQx");
        // floatQx stops playback and hides the bar.
        assertFalse(new PlayerService().getIsPlaying());
        assertEquals(View.GONE, phone.top().findViewById(R.id.audioFloat).getVisibility());
        // Closing the bar stores floatSwitch as false.
        assertEquals(false, UmenUtil.get(app, "floatSwitch", true));
    }

    @Test
    public void J_HOME_7_floatButtonPausesResumesAndBarOpensPlayer() {
        playlist();
        home();
        play("http://files.example/files/p1-1.wav");
        phone.tap("floatBtn");
        // Each floatBtn tap toggles playback: pause, resume, pause in turn.
        assertTrue(new PlayerService().getIsPlaying());
        phone.tap("floatBtn");
        assertFalse(new PlayerService().getIsPlaying());
        phone.tap("floatBtn");
        assertTrue(new PlayerService().getIsPlaying());
        phone.tap("floatTitle");
        // Tapping the title opens the full player.
        assertEquals(AudioPlayActivity.class, phone.top().getClass());
    }

    @Test
    public void J_HOME_8_secondBackWithinTwoSecondsExits() {
        home();
        // Opens a study record that the exit must close; the final check counts one record with an
        // exit time.
        StudyTimeUtils.saveEnter();
        phone.toasts();
        // Two back presses in a row must reach System.exit, which exits() turns into an exception.
        assertTrue(exits(() -> {
            phone.back();
            phone.back();
        }));
        // Only the first press warns; the second exits without a toast.
        assertEquals(Arrays.asList("再按一次退出程序"), phone.toasts());
        phone.settle(1000);
        assertNull(phone.top());
        // Exiting also stops the player service.
        assertFalse(running(PlayerService.class));
        assertEquals(1, DataSupport.where("exitTime > ?", "0").find(StudyTimeMode.class).size());
    }

    @Test
    public void J_HOME_8_backAfterTwoSecondsOnlyWarnsAgain() {
        home();
        phone.toasts();
        phone.back();
        // Waiting 2.5 seconds, past the two-second window, makes the next back warn again instead
        // of exiting.
        phone.waitSeconds(2.5);
        assertFalse(exits(phone::back));
        assertEquals(Arrays.asList("再按一次退出程序", "再按一次退出程序"), phone.toasts());
        assertEquals(HomeActivity.class, phone.top().getClass());
    }

    @Test
    public void J_HOME_8_exitDialogWhilePlaying() {
        playlist();
        home();
        play("http://files.example/files/p1-1.wav");
        phone.back();
        List<String> texts = phone.texts();
        // While audio plays, back shows a confirmation dialog offering background play instead of
        // the double-back rule.
        assertTrue(texts.toString(), texts.contains("请确认是否退出") && texts.contains("后台播放"));
        phone.tap("取消");
        // 取消 closes the dialog and leaves home alone on top.
        assertEquals(HomeActivity.class.getName(), phone.describe());
        phone.back();
        phone.tap("后台播放");
        assertNull(phone.top());
        // 后台播放 closes every screen but keeps the player service running.
        assertTrue(running(PlayerService.class));
    }

    @Test
    public void J_HOME_9_homeSectionsShowStoreDataAndRefresh() {
        home();
        String top = texts();
        // The top of home shows the hot entry, the audiobook section and a product with its play
        // count.
        assertTrue(top, top.contains("热门") && top.contains("有声读本") && top.contains("小王子") && top.contains("1037次播放"));
        // Lower sections are checked after seen() scrolls them into view.
        assertTrue(seen("春日美文").contains("朱自清《春》配乐朗读"));
        String video = seen("动画推荐");
        assertTrue(video, video.contains("熊猫的一天") && video.contains("恐龙时代"));
        String music = seen("音乐推荐");
        assertTrue(music, music.contains("童声合唱团") && music.contains("小井乐团") && music.contains("共2首"));
        // 下拉刷新：重新请求，显示存储的改动
        Phone.server.store.find("products", "productId", 1).addProperty("productTitle", "小王子（朗读版）");
        ((NestedScrollView) phone.find("homeScroll")).scrollTo(0, 0);
        // Pulling 600 px from the top refreshes; 2.5 seconds cover the reload before the changed
        // title is looked for.
        phone.drag("homeScroll", 600).waitSeconds(2.5);
        assertTrue(phone.texts().contains("小王子（朗读版）"));
    }

    @Test
    public void J_HOME_9_bannerAndImagesOpenTheirTargets() {
        home();
        // slide(0) taps the first banner without swiping.
        slide(0);
        assertEquals(AudioDetailActivity.class, phone.top().getClass());
        assertEquals(1, phone.top().getIntent().getIntExtra("id", 0));
        // A banner tap is counted on the banner's store record.
        assertEquals(1, Phone.server.store.find("banners", "id", 2).get("clickNum").getAsInt());
        phone.back();
        // The section image is clicked directly, and settle lets the target start.
        section("春日美文").findViewById(R.id.operaImg).performClick();
        phone.settle(3000);
        assertEquals(ShowWzActivity.class, phone.top().getClass());
        assertEquals(6, phone.top().getIntent().getIntExtra("id", 0));
        phone.back();
        // The last section's image opens a tag list titled by its tag.
        lastSection().findViewById(R.id.operaImg).performClick();
        phone.settle(3000);
        assertEquals(TagListActivity.class, phone.top().getClass());
        assertEquals("成长故事", phone.top().getIntent().getStringExtra("title"));
    }

    @Test
    public void J_HOME_10_entryIconsOpenTheirLists() {
        home();
        // Each entry icon opens its own list; shop lists receive shopId 1.
        icon("热门");
        assertEquals(MusicHotActivity.class, phone.top().getClass());
        phone.back();
        icon("音乐");
        assertEquals(MusicActivity.class, phone.top().getClass());
        assertEquals(1, phone.top().getIntent().getIntExtra("shopId", 0));
        phone.back();
        icon("听书");
        assertEquals(RrtActivity.class, phone.top().getClass());
        assertEquals(1, phone.top().getIntent().getIntExtra("shopId", 0));
        phone.back();
        icon("动画");
        Intent i = phone.top().getIntent();
        assertEquals(VidioListActivity.class, phone.top().getClass());
        // The animation list receives title, params and label as three string extras.
        assertEquals(Arrays.asList("动画", "1", "video"), Arrays.asList(i.getStringExtra("title"), i.getStringExtra("params"), i.getStringExtra("label")));
    }

    @Test
    public void J_HOME_11_changeBatchPagesEachSection() {
        home();
        // 听书：第 2 页是该分类的最后一页，换一换随之隐藏
        tapIn("有声读本", R.id.changeEbook);
        String books = seen("有声读本");
        assertTrue(books, books.contains("绿野仙踪") && !books.contains("小王子"));
        // On the last page the next-batch button is hidden.
        assertEquals(View.GONE, section("有声读本").findViewById(R.id.changeEbook).getVisibility());
        // 视频：第 2 页，翻完各页后回到第 1 页
        tapIn("动画推荐", R.id.changeVideo);
        String video = seen("动画推荐");
        assertTrue(video, video.contains("星空探秘") && !video.contains("熊猫的一天"));
        int videos = 0;
        for (JsonObject p : Phone.server.store.all("products")) {
            // Counts the store's video products tagged 1, which is the number of items the video
            // section pages through.
            if (p.has("isVideo") && p.get("isVideo").getAsInt() == 1 && p.has("tags") && p.getAsJsonArray("tags").contains(new JsonPrimitive(1))) videos++;
        }
        // Video pages hold 4 items; toFirstPage clicks until the section wraps to page 1.
        toFirstPage("动画推荐", videos, 4);
        assertTrue(seen("动画推荐").contains("熊猫的一天"));
        // 音乐
        tapIn("音乐推荐", R.id.changeVideo);
        String music = seen("音乐推荐");
        // The music section's second page holds other bands and not the first page's.
        assertTrue(music, music.contains("雨滴乐队") && music.contains("海风乐队") && !music.contains("童声合唱团"));
        // Music pages hold 6 items, counted over every entry in the store's musics list.
        toFirstPage("音乐推荐", Phone.server.store.all("musics").size(), 6);
        assertTrue(seen("音乐推荐").contains("童声合唱团"));
    }

    @Test
    public void J_HOME_12_moreLinksAndGridItemsOpenDetails() {
        home();
        tapIn("有声读本", R.id.moreEbook);
        assertEquals(RrtActivity.class, phone.top().getClass());
        // The audiobook more link opens the book list for shop 1 and category 1.
        assertEquals(Arrays.asList(1, 1), Arrays.asList(phone.top().getIntent().getIntExtra("shopId", 0), phone.top().getIntent().getIntExtra("categoryId", 0)));
        phone.back();
        tapIn("音乐推荐", R.id.moreVideo);
        assertEquals(MusicActivity.class, phone.top().getClass());
        assertEquals(1, phone.top().getIntent().getIntExtra("shopId", 0));
        phone.back();
        tapIn("动画推荐", R.id.moreVideo);
        assertEquals(VidioListActivity.class, phone.top().getClass());
        // The animation section's more link passes the section title.
        assertEquals("动画推荐", phone.top().getIntent().getStringExtra("title"));
        phone.back();
        // Grid item 1 of the audiobook section opens book 2.
        gridItem("有声读本", 1);
        assertEquals(AudioDetailActivity.class, phone.top().getClass());
        assertEquals(2, phone.top().getIntent().getIntExtra("id", 0));
        phone.back();
        gridItem("动画推荐", 0);
        // Video item 0 opens the video product screen with id 4.
        assertEquals(ShowSpActivity.class, phone.top().getClass());
        assertEquals(4, phone.top().getIntent().getIntExtra("id", 0));
        phone.back();
        gridItem("音乐推荐", 1);
        assertEquals(MusicDetailActivity.class, phone.top().getClass());
        assertEquals(2, phone.top().getIntent().getIntExtra("id", 0));
    }

    @Test
    public void J_HOME_13_musicTabShowsShopColumn() {
        home().tap("m2");
        String texts = texts();
        // The music tab shows the hot and recommended blocks.
        assertTrue(texts, texts.contains("热门榜单") && texts.contains("编辑推荐"));
        NestedScrollView scroll = (NestedScrollView) phone.find("dzsScroll");
        View songs = phone.find("儿歌");
        while (((View) songs.getParent()).getId() != R.id.group) songs = (View) songs.getParent();
        // The section is scrolled to its top so its contents are drawn before texts() reads them.
        scroll.scrollTo(0, songs.getTop());
        phone.settle(500);
        texts = texts();
        // 新书上架：该店最后上架的作品
        JsonObject newest = null;
        // newest ends as the last product of shop 1 in the store's order.
        for (JsonObject p : Phone.server.store.all("products")) if (p.get("shopId").getAsInt() == 1) newest = p;
        assertTrue(texts, texts.contains(newest.get("productTitle").getAsString()) && texts.contains("儿歌") && texts.contains("童声合唱团") && texts.contains("共2首"));
        // the newest is the video series 跟我学画画: it opens as search and the lists open it
        phone.tap("lol2");
        assertEquals(com.bratetia.xjlisten.activity.JDSpActivity.class, phone.top().getClass());
        // The newest product is 4090, and the new-book entry opens it with that id.
        assertEquals(4090, newest.get("productId").getAsInt());
        assertEquals(4090, phone.top().getIntent().getIntExtra("id", 0));
        phone.back();
        phone.tap("rlHot");
        assertEquals(MusicHotActivity.class, phone.top().getClass());
        phone.back();
        phone.tap("rlRecommend");
        assertEquals(MusicRecommendActivity.class, phone.top().getClass());
        phone.back();
        View v = phone.find("dzsScroll");
        while (v.findViewById(R.id.toSearch) == null) v = (View) v.getParent();
        v.findViewById(R.id.toSearch).performClick();
        phone.settle(3000);
        assertEquals(SearchActivity.class, phone.top().getClass());
    }

    @Test
    public void J_HOME_13_shopColumnOfAnotherShop() {
        // S21：newInstance(shopId) 的参数决定请求哪个店铺
        home();
        // A column fragment for shop 2 is added over the home content; its own view is read, not
        // the whole screen.
        RrtFragment f = RrtFragment.newInstance(2);
        ((FragmentActivity) phone.top()).getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        phone.settle(3000);
        List<String> texts = Phone.textsOf(f.getView());
        // Shop 2's column shows its own categories, and shop 1's 儿歌 category is absent.
        assertTrue(texts.toString(), texts.contains("钢琴曲") || texts.contains("音乐启蒙课"));
        assertFalse(texts.toString(), texts.contains("儿歌"));
    }

    @Test
    public void J_HOME_14_h5PageFromBannerSavesLongPressedImage() {
        home();
        // The third banner, reached with two swipes, opens the H5 page screen.
        slide(2);
        assertEquals(WebSaveImgActivity.class, phone.top().getClass());
        assertEquals("世界读书日", ((TextView) phone.find("topTitle")).getText().toString());
        // The page's WebView is the first child of the x5Webv container.
        WebView web = (WebView) ((ViewGroup) phone.find("x5Webv")).getChildAt(0);
        assertEquals("http://h5.example/h5/readingDay", web.getUrl());
        String img = "http://files.example/files/poster1001-600x900.png";
        // A hit test of image type on the poster URL makes the long press act as a long press on
        // that image.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, img));
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        phone.settle(1000);
        // The long press offers to save the image.
        assertTrue(phone.texts().contains("保存图片到本地"));
        phone.tap("确认");
        String saved = null;
        for (int i = 0; i < 10 && saved == null; i++) {
            phone.settle(500);
            // substring(5) drops the five-character prefix 保存成功: and keeps the saved file path.
            for (String t : phone.toasts()) if (t.startsWith("保存成功:")) saved = t.substring(5);
        }
        assertNotNull(saved);
        // The saved file must exist and not be empty.
        assertTrue(new File(saved).length() > 0);
        // S23：存进相册的是这张图片的文件
        boolean inGallery = false;
        for (org.robolectric.shadows.ShadowContentResolver.InsertStatement s : shadowOf(app.getContentResolver()).getInsertStatements()) {
            // An insert into the external images table shows that the picture was added to the
            // gallery.
            if (s.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) inGallery = true;
        }
        assertTrue(inGallery);
        boolean scanned = false;
        for (Intent b : shadowOf((android.app.Application) app).getBroadcastIntents()) {
            // A media-scan broadcast has to name the same path that the toast reported.
            scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(b.getAction()) && b.getData().getPath().equals(saved);
        }
        assertTrue(scanned);
    }

    @Test
    public void J_HOME_14_pageScriptHidesBarAndCloses() throws Exception {
        phone.login().start(WebSaveImgActivity.class, "url", "http://h5.example/h5/readingDay", "title", "世界读书日");
        WebView web = (WebView) ((ViewGroup) phone.find("x5Webv")).getChildAt(0);
        // The page's JavaScript interface is registered under the name stub.
        Object js = shadowOf(web).getJavascriptInterface("stub");
        // The methods are found by their exact name and three int parameters; a changed signature
        // fails here with NoSuchMethodException.
        java.lang.reflect.Method hide = js.getClass().getMethod("hidenBar", int.class, int.class, int.class);
        hide.setAccessible(true);
        hide.invoke(js, 0, 0, 0);
        phone.settle(500);
        // hidenBar hides the top bar.
        assertEquals(View.GONE, phone.top().findViewById(R.id.topBar).getVisibility());
        java.lang.reflect.Method close = js.getClass().getMethod("close", int.class, int.class, int.class);
        close.setAccessible(true);
        close.invoke(js, 0, 0, 0);
        phone.settle(1000);
        // close finishes the page with nothing left on top.
        assertNull(phone.top());
    }

    @Test
    public void J_HOME_15_splashAdShowsImageAndSkips() throws Exception {
        SPUtils.put(app, "agreePrivacy", true);
        phone.start(WelAndermtActivity.class, "ins", "http://files.example/files/banner1-720x1280.png", "type", 1);
        // Type 1 shows the image given in the ins extra.
        assertNotNull(((ImageView) phone.find("weiImg")).getDrawable());
        phone.back();
        // Back does not leave the ad; only 跳过 leads home.
        assertEquals(WelAndermtActivity.class, phone.top().getClass());
        phone.tap("跳过");
        assertEquals(HomeActivity.class, phone.top().getClass());
        phone.close();
        // type 2：显示已下载的广告图；没有文件时直接进首页
        phone = new Phone();
        // Type 2 reads its image from saveImg and the file of the same name under rryPic.
        SPUtils.put(app, "saveImg", "http://files.example/files/banner1-720x1280.png");
        File dir = new File(Environment.getExternalStorageDirectory(), "rryPic");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "banner1-720x1280.png"))) {
            // A small non-empty file is enough for the screen to find the image.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        phone.start(WelAndermtActivity.class, "type", 2);
        // With the file on disk the ad screen stays.
        assertEquals(WelAndermtActivity.class, phone.top().getClass());
        phone.close();
        phone = new Phone();
        SPUtils.put(app, "saveImg", "http://files.example/files/banner9-720x1280.png");
        SPUtils.put(app, "agreePrivacy", true);
        phone.start(WelAndermtActivity.class, "type", 2);
        // saveImg names a file that is not on disk, so the ad screen passes straight on.
        assertFalse(phone.describe().contains("WelAndermtActivity"));
    }

    @Test
    public void J_HOME_16_guideLastPageOpensAdOrHome() {
        phone.start(GuideActivity.class, "aImg", "http://files.example/files/banner1-720x1280.png");
        lastGuidePage();
        assertEquals(WelAndermtActivity.class, phone.top().getClass());
        // With an ad image given, the guide's last page opens the ad as type 1 with that image.
        assertEquals("http://files.example/files/banner1-720x1280.png", phone.top().getIntent().getStringExtra("ins"));
        assertEquals(1, phone.top().getIntent().getIntExtra("type", 0));
        phone.close();
        phone = new Phone();
        phone.start(GuideActivity.class);
        lastGuidePage();
        // Without one it goes to home, or to the privacy screen when consent is missing.
        assertTrue(phone.describe().startsWith(HomeActivity.class.getName()) || phone.top() instanceof PrivacyActivity);
    }

    @Test
    public void J_HOME_17_adPageLoadsUrlAndBackWalksHistory() {
        phone.login().start(AdvertisementActivity.class, "title", "阅读活动", "url", "http://h5.example/h5/readingDay");
        assertTrue(phone.texts().contains("阅读活动"));
        WebView web = (WebView) phone.find("gWeb");
        String url = web.getUrl();
        // The page URL gets a headSeq parameter and the logged-in token as query parameters.
        assertTrue(url, url.startsWith("http://h5.example/h5/readingDay?headSeq=") && url.contains("&token=seed-token-user1"));
        // 页内点了一个链接：返回先回到上一页
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory("http://h5.example/h5/aggrement1");
        phone.back();
        assertEquals(AdvertisementActivity.class, phone.top().getClass());
        // With two history entries, back goes back one page in the web view instead of closing.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        phone.back();
        // With no history left, back closes the page.
        assertNull(phone.top());
    }

    // ---- rules the jobs rest on ----

    @Test
    public void expiredSessionIsLoggedOutAtLaunch() {
        phone.login();
        // login() then overwrites the token with one the server does not know.
        SPUtils.put(app, "sessionToken", "expired-token");
        phone.launch();
        // The default of true means this passes only if launch wrote false.
        assertEquals(false, SPUtils.get(app, "isLogin", true));
        phone.close();
        phone = new Phone();
        phone.login().launch();
        // With the seeded token the launch keeps the login.
        assertEquals(true, SPUtils.get(app, "isLogin", false));
    }

    @Test
    public void loggedOutHomeTapsAskForLogin() {
        guest();
        icon("热门");
        // Guest taps on icons, more links and banners lead to the login screen.
        assertEquals(LoginActivity.class, phone.top().getClass());
        phone.back();
        tapIn("动画推荐", R.id.moreVideo);
        assertEquals(LoginActivity.class, phone.top().getClass());
        phone.back();
        slide(0);
        assertEquals(LoginActivity.class, phone.top().getClass());
        // A guest's banner tap is not counted: the banner record gets no clickNum at all.
        assertFalse(Phone.server.store.find("banners", "id", 2).has("clickNum"));
    }

    @Test
    public void offlineHomeUsesCacheAndTapsOnlyWarn() {
        // The first online start fills the cache that the offline start shows.
        home();
        phone.close();
        phone = new Phone();
        offline();
        home();
        assertTrue(phone.toasts().contains("无网络连接，请检查网络"));
        assertTrue(phone.texts().contains("小王子"));
        icon("热门");
        tapIn("动画推荐", R.id.changeVideo);
        assertEquals(HomeActivity.class, phone.top().getClass());
        // The next-batch tap while offline leaves the cached first page in place.
        assertTrue(seen("动画推荐").contains("熊猫的一天"));
        // Two toasts are expected after the offline-warning read, one for each tap.
        assertEquals(2, phone.toasts().size());
    }

    // ---- helpers ----

    // 老用户进首页，关掉首页弹窗
    private Phone home() {
        phone.login().start(HomeActivity.class);
        // The popup only shows for some starts, so it is closed only when describe() reports a
        // dialog.
        return phone.describe().endsWith("+ dialog") ? phone.tap("ll_close") : phone;
    }

    // 同意过隐私协议、未登录的用户进首页
    private Phone guest() {
        // Sets consent without logging in, so home opens for a guest.
        SPUtils.put(app, "agreePrivacy", true);
        return phone.start(HomeActivity.class);
    }

    // System.exit 被拦下时为 true
    private static boolean exits(Runnable r) {
        // An array, because the anonymous class can only change a captured value through a final
        // reference.
        final boolean[] exited = {false};
        // Allowing every permission check keeps the rest of the test running; only exit is
        // intercepted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission p) {
            }

            @Override
            public void checkExit(int status) {
                exited[0] = true;
                // Throwing stops the exit call, so the JVM running the tests survives.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            r.run();
        } catch (SecurityException e) {
            // 进程本该在这里结束
        } finally {
            // The manager is always removed, even when r throws something else.
            System.setSecurityManager(null);
        }
        return exited[0];
    }

    private void offline() {
        // A null active network is what the app's connectivity checks see as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    // 首页中标题为 title 的一栏
    private View section(String title) {
        // Climbs until the parent is the group layout. A title outside that layout climbs to the
        // root and fails with a cast or null error.
        View v = phone.find(title);
        while (((View) v.getParent()).getId() != R.id.group) v = (View) v.getParent();
        return v;
    }

    private View lastSection() {
        // The last child of the group layout is the last home section.
        ViewGroup g = (ViewGroup) phone.find("group");
        return g.getChildAt(g.getChildCount() - 1);
    }

    // 滚到这一栏，返回屏幕上的文字
    private String seen(String title) {
        ((NestedScrollView) phone.find("homeScroll")).scrollTo(0, section(title).getTop());
        // 300 ms lets the scroll settle before the texts are read.
        phone.settle(300);
        return texts();
    }

    private void tapIn(String title, int id) {
        section(title).findViewById(id).performClick();
        // One second covers a local change; tests whose clicks start screens settle longer
        // elsewhere.
        phone.waitSeconds(1);
    }

    // 在第 2 页时翻完其余各页，回到第 1 页（页数由存储里该栏的条数算出）
    private void toFirstPage(String title, int items, int size) {
        // Pages are the item count divided by the page size, rounded up. Starting on page 2, the
        // loop clicks pages-1 times: with 9 items and size 4 there are 3 pages, so two clicks go 2
        // to 3 and then back to 1.
        for (int p = 2; p <= (items + size - 1) / size; p++) {
            section(title).findViewById(R.id.changeVideo).performClick();
            phone.settle(3000);
        }
    }

    private void gridItem(String title, int n) {
        android.widget.GridView grid = (android.widget.GridView) ((ViewGroup) section(title)).findViewById(
                title.equals("有声读本") ? R.id.eBookGrid : R.id.videoGrid);
        View item = grid.getChildAt(n);
        View d = item.findViewById(R.id.toDetail);
        // Items that have a clickable toDetail view are opened through it; the others through the
        // grid's item click.
        if (d != null && d.hasOnClickListeners()) d.performClick();
        else grid.performItemClick(item, n, n);
        phone.settle(3000);
    }

    private void icon(String name) {
        ViewGroup g = (ViewGroup) phone.find("icoGroup");
        for (int i = 0; i < g.getChildCount(); i++) {
            // Every child whose label matches is clicked, so two icons with the same label would
            // both fire.
            if (((TextView) g.getChildAt(i).findViewById(R.id.homeTx)).getText().toString().equals(name)) g.getChildAt(i).performClick();
        }
        phone.settle(3000);
    }

    // 首页轮播：手指翻过 n 张，点当前这张
    private void slide(int n) {
        // Each swipe moves the banner pager one page; the tap then hits the page showing.
        for (int k = 0; k < n; k++) phone.swipe("id_viewpager");
        phone.tap("iv_item");
    }

    private void lastGuidePage() {
        // Two swipes reach the guide's last page, and a tap on it finishes the guide.
        phone.swipe("pager").swipe("pager").tap("pager");
    }

    private void playlist() {
        List<PlayMode> list = new ArrayList<>();
        // Builds two episodes of product 1, resources 101 and 102, each with its own audio file.
        for (int r = 1; r <= 2; r++) {
            PlayMode m = new PlayMode();
            m.setProductId(1);
            m.setResourceId(100 + r);
            m.setType(1);
            m.setProductTitle("小王子");
            m.setResourceTitle(r == 1 ? "第一章 小王子的星球" : "第二章 玫瑰花");
            m.setAudioUrl("http://files.example/files/p1-" + r + ".wav");
            m.setMainPhoto("http://files.example/files/p1-300x400.png");
            list.add(m);
        }
        // The list is saved the way the player reads it, so the floating bar and the advance to
        // 102 use these entries.
        PlayUtils.saveAudioList(list, 1, 101, "小井听书", 0, "", "", 0);
    }

    // 播放从别的界面开始（如听书详情），播放服务收到 PLAY
    private void play(String url) {
        PlayEvent e = new PlayEvent();
        // A PLAY event with a one-song queue, posted on the EventBus, starts playback the same way
        // another screen would.
        e.setAction(PlayEvent.Action.PLAY);
        Song s = new Song();
        s.setPath(url);
        e.setQueue(new ArrayList<>(Arrays.asList(s)));
        EventBus.getDefault().post(e);
        // Two seconds let the service start the song before the bar is checked.
        phone.settle(2000);
    }

    // 主线程按 50ms 走，直到条件成立（至多 10 秒）
    private static void until(java.util.function.BooleanSupplier done) {
        // At most 200 steps of 50 ms, 10 seconds in all. On timeout it returns quietly, and the
        // caller's next assertion reports the failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    private boolean running(Class<?> service) {
        // Scans up to 99 running services for the class name.
        for (android.app.ActivityManager.RunningServiceInfo i : ((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(99)) {
            if (i.service.getClassName().equals(service.getName())) return true;
        }
        return false;
    }

    private Object receiverFor(String action) {
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf((android.app.Application) app).getRegisteredReceivers()) {
            // Returns the first registered receiver whose filter has the action, or null when none
            // does.
            if (w.intentFilter.hasAction(action)) return w.broadcastReceiver;
        }
        return null;
    }

    // 后台发布 1.1.0；本机已装的包签名为 A，下载的包解析出来签名为 A（sameKey）或 B
    private Starts newRelease(boolean sameKey) {
        // Editing the store's version record is what makes the app see a newer release.
        JsonObject v = Phone.server.store.root.getAsJsonObject("version");
        v.addProperty("version", "1.1.0");
        v.addProperty("url", "http://files.example/files/xjlisten-1.1.0.apk");
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Signature a = new Signature("a1a1"), b = new Signature("b2b2");
        // The installed package is given signature a, so sameKey decides whether the download
        // matches.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{a};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{sameKey ? a : b};
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "xjlisten-1.1.0.apk");
        // Archive info is keyed by this path in the external downloads folder.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        Starts s = new Starts();
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().addMonitor(s);
        return s;
    }

    // 记下每次启动界面的 Intent（含应用外的安装界面）
    static class Starts extends Instrumentation.ActivityMonitor {
        final List<Intent> intents = new ArrayList<>();

        @Override
        public Instrumentation.ActivityResult onStartActivity(Intent intent) {
            intents.add(intent);
            // Returning null lets the start go on as usual; the monitor only records the intent.
            return null;
        }

        List<Intent> installs() {
            List<Intent> l = new ArrayList<>();
            // Install intents are the ACTION_VIEW starts, kept in the order they were made.
            for (Intent i : intents) if (Intent.ACTION_VIEW.equals(i.getAction())) l.add(i);
            return l;
        }
    }
}

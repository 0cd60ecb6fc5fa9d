/*
 * Checks sharing, posters, QR pages and referral screens by reading what the app handed to
 * Android. chooser() finds a chooser intent Robolectric recorded among the intents started for a
 * result, shared() pulls the text out of the send intent inside it, and pick() plays back the
 * user's choice by firing the chooser's IntentSender extras and delivering a result to the top
 * activity. galleryNames() lists the display names the app inserted into MediaStore images. Tests
 * then check the shares row Phone.server stored, the toasts shown, and which activity opened with
 * which extras; a pick that backs out leaves shares empty.
 */
package com.bratetia.xjlisten;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.bratetia.xjlisten.activity.DtH5Activity;
import com.bratetia.xjlisten.activity.ExCodeActivity;
import com.bratetia.xjlisten.activity.ExQrCodeActivity;
import com.bratetia.xjlisten.activity.ExtensionActivity;
import com.bratetia.xjlisten.activity.JdDetailListActivity;
import com.bratetia.xjlisten.activity.LoginActivity;
import com.bratetia.xjlisten.activity.MyQrCodeActivity;
import com.bratetia.xjlisten.activity.PosterActivity;
import com.bratetia.xjlisten.activity.RankingActivity;
import com.bratetia.xjlisten.activity.ShowWzActivity;
import com.bratetia.xjlisten.activity.ShowYpActivity;
import com.bratetia.xjlisten.activity.VideoSearchActivity;
import com.bratetia.xjlisten.activity.ac_3.AudioDetailActivity;
import com.bratetia.xjlisten.utils.SPUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Area 14: sharing, posters, QR codes, referral (shared/jobs.md J-SHARE). */
public class ShareJobsTest extends AppTestBase {

    // the share sheet the app opened last (the Umeng stand-in hands shares to Android's chooser)
    static Intent chooser() throws Exception {
        // ShadowInstrumentation keeps the intents started for a result in the private field
        // intentRequestCodeMap, keyed by Intent.FilterComparison, so reflection reads its keys and
        // returns the first one with the chooser action.
        Object si = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        Field f = ShadowInstrumentation.class.getDeclaredField("intentRequestCodeMap");
        f.setAccessible(true);
        for (Object k : ((Map<?, ?>) f.get(si)).keySet()) {
            Intent i = ((Intent.FilterComparison) k).getIntent();
            if (Intent.ACTION_CHOOSER.equals(i.getAction())) return i;
        }
        // Reaching here means the app never started a chooser, which fails the test.
        throw new AssertionError("no share sheet opened");
    }

    static String shared() throws Exception {
        // The chooser wraps the real send intent in EXTRA_INTENT; its EXTRA_TEXT is the text or
        // image URL the tests compare.
        return ((Intent) chooser().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    // the user picks an app in the share sheet (or backs out of it); the page gets the sheet's result
    static void pick(Phone phone, boolean app) throws Exception {
        Intent c = chooser();
        if (app) {
            // the sheet reports the chosen app through the IntentSender the app gave it
            for (String k : c.getExtras().keySet()) {
                // Fires every IntentSender extra with an empty intent and code 0, the way the
                // sheet reports a chosen target; other extras are skipped.
                if (c.getExtras().get(k) instanceof IntentSender) ((IntentSender) c.getExtras().get(k)).sendIntent(RuntimeEnvironment.getApplication(), 0, new Intent(), null, null);
            }
            // Lets the app handle that callback before the sheet's result arrives.
            phone.settle(500);
        }
        // Delivers RESULT_OK or RESULT_CANCELED for the chooser intent to the top activity, as if
        // the sheet had closed.
        shadowOf(phone.top()).receiveResult(c, app ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        // Two seconds let a resulting request reach the server and its toast show.
        phone.settle(2000);
    }

    private static List<JsonObject> shares() {
        return Phone.server.store.all("shares");
    }

    private static List<String> galleryNames() {
        List<String> l = new ArrayList<>();
        // Keeps only inserts into external images, so the first entry is the first picture the app
        // saved.
        for (ShadowContentResolver.InsertStatement s : shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements()) {
            if (s.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) l.add(s.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        }
        return l;
    }

    // a toast the app showed in this test
    static boolean toast(String text) {
        return ShadowToast.showedToast(text);
    }

    private Phone article() {
        // Stores shopId 1 before opening article 6, and the recorded share is expected to carry
        // that shop.
        SPUtils.put(RuntimeEnvironment.getApplication(), "shopId", 1);
        return phone.login().start(ShowWzActivity.class, "id", 6);
    }

    @Test
    public void J_SHARE_1_shareProductGoesToShareSheetAndIsRecorded() throws Exception {
        article().tap("wzFx").tap("微信");
        String text = shared();
        // The text must carry the title, the opening line and the share link for product 6.
        assertTrue(text, text.contains("春") && text.contains("盼望着，盼望着，东风来了") && text.contains("http://share.example/p/6"));
        pick(phone, true);
        // After an app is picked the first shares row holds platform WEIXIN, product 6, shop 1 and
        // user 1.
        JsonObject s = shares().get(0);
        assertEquals("WEIXIN", s.get("platform").getAsString());
        assertEquals(6, s.get("productId").getAsInt());
        assertEquals(1, s.get("shopId").getAsInt());
        assertEquals(1, s.get("userId").getAsInt());
    }

    @Test
    public void J_SHARE_1_topBarShareOfOldAudioPageOpensItsShareMenu() throws Exception {
        // 继续 is tapped before the top-bar share button, then wx1 opens the chooser.
        phone.login().start(ShowYpActivity.class, "id", 3001, "type", 2).tap("继续").tap("shareYp").tap("wx1");
        assertTrue(shared(), shared().contains("http://share.example/"));
    }

    @Test
    public void J_SHARE_1_topBarShareOfCloseReadingSeries() throws Exception {
        phone.login().start(JdDetailListActivity.class, "id", 8).tap("fxClick").tap("微信");
        assertTrue(shared(), shared().contains("http://share.example/"));
    }

    @Test
    public void J_SHARE_2_shareVideoRowFromVideoSearch() throws Exception {
        // The row's share button is only reachable once the search has listed 熊猫的一天.
        phone.login().start(VideoSearchActivity.class).type("searchContent", "熊猫").tap("intSearch");
        assertTrue(texts(), texts().contains("熊猫的一天"));
        phone.tap("shareVideo").tap("QQ");
        String text = shared();
        assertTrue(text, text.contains("熊猫的一天") && text.contains("http://share.example/p/4"));
    }

    @Test
    public void J_SHARE_3_posterFromProductPageIsShownAndSaved() throws Exception {
        article().tap("audio_more").tap("生成海报");
        assertEquals(PosterActivity.class, phone.top().getClass());
        // The poster page receives its image URL in the img extra, and the QQ share then sends
        // that same URL.
        String img = phone.top().getIntent().getStringExtra("img");
        assertEquals("http://files.example/files/poster-p6-u1-600x804.png", img);
        phone.tap("p_qq");
        assertEquals(img, shared());
        phone.longTap("posterImg");
        // The save toast holds 保存成功: followed by the file path; removing the prefix leaves the
        // path, whose file must not be empty.
        String saved = ShadowToast.getTextOfLatestToast().replace("保存成功:", "");
        assertTrue(saved, new File(saved).length() > 0);
        // the saved file goes into the gallery under its own name (slip S23)
        assertEquals(new File(saved).getName(), galleryNames().get(0));
    }

    @Test
    public void J_SHARE_4_referralHubFromHomePopup() {
        // iv_img on the home screen opens the referral hub.
        phone.login().launch().tap("iv_img");
        assertEquals(ExtensionActivity.class, phone.top().getClass());
        String t = texts();
        assertTrue(t, t.contains("推广用户总数|22"));
        assertTrue(t, t.contains("(2026-12-15)|3") && t.contains("(2026-12-14)|2") && t.contains("(2026-12-12)|4"));
        // 推广码 passes the hub's points, 220, and money, 30.0, on to ExCodeActivity.
        phone.tap("推广码");
        assertEquals(ExCodeActivity.class, phone.top().getClass());
        assertEquals(220, phone.top().getIntent().getIntExtra("points", 0));
        assertEquals(30.0, phone.top().getIntent().getDoubleExtra("money", 0), 0.001);
    }

    @Test
    public void J_SHARE_5_referralRecordsPageToTheEnd() {
        // The records page shows 20 rows first; one load-more adds the last 2 for 22, and only the
        // next load-more shows the end toast.
        phone.login().start(ExCodeActivity.class, "tag", "user", "points", 220, "money", 30.0, "count", 22);
        String t = texts();
        assertTrue(t, t.contains("推广注册用户记录"));
        assertTrue(t, t.contains("22") && t.contains("李小花|2026-12-15 09:00:00|+10积分"));
        assertEquals(20, ((android.widget.ListView) phone.find("lv")).getAdapter().getCount());
        phone.more("lv");
        assertEquals(22, ((android.widget.ListView) phone.find("lv")).getAdapter().getCount());
        // The end toast must not appear while the second page still brought rows.
        assertFalse(toast("已经是全部了"));
        phone.more("lv");
        assertTrue(toast("已经是全部了"));
    }

    @Test
    public void J_SHARE_6_myQrPostersAreSharedToWeChat() throws Exception {
        phone.login().start(ExtensionActivity.class).tap("我的二维码");
        assertEquals(ExQrCodeActivity.class, phone.top().getClass());
        // The QR page shares a poster image URL to WeChat.
        phone.tap("fx").tap("微信");
        assertEquals("http://files.example/files/exqr-wx1-600x900-u1.png", shared());
        pick(phone, true);
        assertTrue(toast(" 分享成功啦"));
        JsonObject s = shares().get(0);
        assertEquals("WEIXIN", s.get("platform").getAsString());
        // This kind of share is stored with type 6.
        assertEquals(6, s.get("type").getAsInt());
    }

    @Test
    public void J_SHARE_7_rankingPageLoadsAndShares() throws Exception {
        phone.login().start(ExtensionActivity.class).tap("排行榜");
        assertEquals(RankingActivity.class, phone.top().getClass());
        // The ranking page loads its H5 address with shopId=-1 into the X5 WebView.
        assertEquals("http://h5.example/h5/expandRanking?shopId=-1", ((com.tencent.smtt.sdk.WebView) phone.find("x5Web")).getUrl());
        phone.tap("fxClick").tap("新浪微博");
        String text = shared();
        assertTrue(text, text.contains("推广达人排行榜") && text.contains("看看谁邀请的好友最多") && text.contains("expandRanking"));
        pick(phone, true);
        assertTrue(toast("分享成功啦"));
    }

    @Test
    public void J_SHARE_8_invitePageSharesItsImageToWeChat() throws Exception {
        // as ShowYpActivity's dialog starts it: the product's wxUrl and qqUrl
        phone.login().start(MyQrCodeActivity.class, "codeUrl", "http://share.example/wx/p/1", "qqUrl", "http://share.example/qq/p/1");
        // The invite page shows qqUrl in its WebView and stores isShowFx as false; the WeChat
        // share then sends codeUrl.
        assertEquals("http://share.example/qq/p/1", ((WebView) phone.find("web")).getUrl());
        assertEquals(false, SPUtils.get(RuntimeEnvironment.getApplication(), "isShowFx", true));
        phone.tap("fx").tap("微信");
        assertEquals("http://share.example/wx/p/1", shared());
        pick(phone, true);
        assertTrue(toast(" 分享成功啦"));
        assertEquals("WEIXIN", shares().get(0).get("platform").getAsString());
    }

    @Test
    public void J_SHARE_9_quizPageSharesWhatThePageGives() throws Exception {
        phone.login().start(DtH5Activity.class, "url", "http://app.service.example/h5/answer", "answerBatchId", 11001, "productId", 6);
        // the page hands its share content to the app (JS showShare), which shows the share button
        WebView web = (WebView) ((android.view.ViewGroup) phone.find("x5Webv")).getChildAt(0);
        // Fetches the object the page registered as its JS bridge under "stub" and calls showShare
        // by reflection with link, title, text and image, as the page's script would; only after
        // that does fxClick have content to share.
        Object js = shadowOf(web).getJavascriptInterface("stub");
        Method showShare = js.getClass().getMethod("showShare", String.class, String.class, String.class, String.class);
        showShare.setAccessible(true);
        showShare.invoke(js, "http://share.example/answer/11001", "《春》阅读答题", "答对有积分", "http://files.example/files/p6-300x400.png");
        phone.settle(1000).tap("fxClick").tap("QQ");
        String text = shared();
        assertTrue(text, text.contains("《春》阅读答题") && text.contains("http://share.example/answer/11001"));
        pick(phone, true);
        assertTrue(toast("分享成功"));
    }

    // --- rules the jobs rest on ---

    @Test
    public void shareBackedOutOfIsNotRecorded() throws Exception {
        // Backing out of the sheet must leave the shares table empty.
        article().tap("wzFx").tap("QQ");
        pick(phone, false);
        assertTrue(shares().isEmpty());
    }

    @Test
    public void posterNeedsLogin() {
        // Without a login, 生成海报 opens LoginActivity instead of the poster.
        phone.start(ShowWzActivity.class, "id", 6).tap("audio_more").tap("生成海报");
        assertEquals(LoginActivity.class, phone.top().getClass());
    }

    @Test
    public void referralHubWithExpiredSessionSendsToLogin() {
        // A stored sessionToken of gone with no login sends the hub to LoginActivity and leaves
        // isLogin false.
        SPUtils.put(RuntimeEnvironment.getApplication(), "sessionToken", "gone");
        phone.start(ExtensionActivity.class);
        assertEquals(LoginActivity.class, phone.top().getClass());
        assertEquals(false, SPUtils.get(RuntimeEnvironment.getApplication(), "isLogin", true));
    }

    @Test
    public void vipRecordsListOnlyVipReferrals() {
        // The vip tag lists VIP referrals only, so 李小花 shows with +5.00元 and 王小虎 does not.
        phone.login().start(ExCodeActivity.class, "tag", "vip");
        String t = texts();
        assertTrue(t, t.contains("推广VIP用户记录") && t.contains("李小花") && t.contains("+5.00元"));
        assertFalse(t, t.contains("王小虎"));
    }

    @Test
    public void S10_audioDetailMoreOpensPopupWithPoster() {
        // moreClick shows a popup over the page, then 生成海报 opens the poster for product 1.
        phone.login().start(AudioDetailActivity.class, "id", 1).tap("moreClick");
        assertTrue(phone.describe(), phone.describe().endsWith("+ popup"));
        phone.tap("生成海报");
        assertEquals(PosterActivity.class, phone.top().getClass());
        assertEquals("http://files.example/files/poster-p1-u1-600x804.png", phone.top().getIntent().getStringExtra("img"));
    }

    @Test
    public void S23_qrPosterLongPressSavesIntoGallery() {
        // A long press on the QR poster saves a file and adds it to the gallery under the same
        // name.
        phone.login().start(ExQrCodeActivity.class).longTap("img");
        String saved = ShadowToast.getTextOfLatestToast().replace("保存成功:", "");
        assertTrue(saved, new File(saved).length() > 0);
        assertEquals(new File(saved).getName(), galleryNames().get(0));
    }
}

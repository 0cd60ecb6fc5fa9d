/*
 * Drives the user-centre screens through the shared `phone` helper and checks each outcome in two
 * places: on screen (texts, top activity, toasts) and in the rows of `Phone.server.store` or in
 * SPUtils preferences. Most tests start from `phone.login()`, move by tapping visible texts or
 * view ids, then read back the store row for user 1, so they depend on seeded values such as 小明,
 * 15分 and 320分. Where a test edits a store row (studyToday, version), it does so between two
 * visits to a screen, and the second visit must show the change. The last two tests cover the
 * storage permission request and the logged-out mine tab.
 */
package com.bratetia.xjlisten;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bratetia.xjlisten.activity.AboutUsActivity;
import com.bratetia.xjlisten.activity.ChangeNameActivity;
import com.bratetia.xjlisten.activity.ChangeTextSizeActivity;
import com.bratetia.xjlisten.activity.FeedBackActivity;
import com.bratetia.xjlisten.activity.MyExperienceActivity;
import com.bratetia.xjlisten.activity.PersonDataActivity;
import com.bratetia.xjlisten.activity.PrivacyPolicyActivity;
import com.bratetia.xjlisten.activity.ServiceUsageAgreementActivity;
import com.bratetia.xjlisten.activity.SettingActivity;
import com.bratetia.xjlisten.utils.SPUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Area 10: user centre, profile, settings, feedback, about (shared/jobs.md J-USER). */
public class UserJobsTest extends AppTestBase {

    /**
     * Robolectric's application, used as the Context for SPUtils writes made before any activity
     * exists.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the live store row for userId 1, the account the feedback test also finds in its
     * record; J_USER_1 adds a property to this object and the app then shows it, so edits here
     * change what the screens load next.
     */
    private static JsonObject user1() {
        return Phone.server.store.find("users", "userId", 1);
    }

    /**
     * Casts whatever view has that id to TextView, so an id of another view type throws
     * ClassCastException.
     */
    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    @Test
    public void J_USER_1_mineTabShowsStudyStats() {
        phone.login().launch().tap("我的");
        List<String> t = phone.texts();
        assertTrue(t.toString(), t.contains("小明"));
        // each value over the label that names it
        int i = t.indexOf("15分");
        // The six entries after 15分 pin the layout order: each value is followed by its label, for
        // today, total minutes and total days. If 15分 is missing, indexOf gives -1 and subList
        // throws.
        assertEquals(List.of("15分", "今日学习(分钟)", "320分", "累计学习(分钟)", "6天", "累计学习(天)"), t.subList(i, i + 6));
        user1().addProperty("studyToday", 40);
        // Leaving the tab and coming back makes the mine page load again, so the raised studyToday
        // of 40 appears as 40分.
        phone.tap("首页").tap("我的");
        assertTrue(phone.texts().contains("40分"));
    }

    @Test
    public void J_USER_2_editProfile() {
        // Sex 1 and a job are put in preferences before launch, so the profile opens showing 男;
        // choosing 女 later is saved as sex 0.
        SPUtils.put(app, "userSex", 1);
        SPUtils.put(app, "userJob", "学生");
        phone.login().launch().tap("我的").tap("mine_user");
        assertEquals(PersonDataActivity.class, phone.top().getClass());
        assertEquals("男", text("data_sex"));
        phone.tap("toChangename");
        assertEquals(ChangeNameActivity.class, phone.top().getClass());
        phone.type("edit_name", "大明").tap("确定");
        assertEquals("大明", text("userName"));
        // The half-second wait lets the choice dialog close before data_sex is read.
        phone.tap("toChangeSex").tap("女").waitSeconds(0.5);
        assertEquals("女", text("data_sex"));
        // The three pickers are set by value rather than by gestures; tv_finish then writes the
        // date zero-padded, so year 2010, month 3 and day 9 read 2010-03-09.
        phone.tap("toChangeBir");
        ((NumberPicker) phone.find("year")).setValue(2010);
        ((NumberPicker) phone.find("month")).setValue(3);
        ((NumberPicker) phone.find("day")).setValue(9);
        phone.tap("tv_finish");
        assertEquals("2010-03-09", text("data_bir"));
        phone.tap("toChangeJob").tap("医药/护理/制药").waitSeconds(0.5);
        // One save sends all four edits; the store row is then checked field by field, with 女
        // stored as sex 0.
        phone.tap("saveData");
        assertTrue(ShadowToast.showedToast("保存成功"));
        JsonObject u = user1();
        assertEquals("大明", u.get("userName").getAsString());
        assertEquals(0, u.get("sex").getAsInt());
        assertEquals("2010-03-09", u.get("userBirth").getAsString());
        assertEquals("医药/护理/制药", u.get("userWork").getAsString());
        assertEquals("大明", sp("userName", ""));
        // Going back after a successful save still shows the confirm prompt; queding returns to
        // HomeActivity, where the new name shows.
        phone.back();
        assertTrue(phone.texts().contains("请确认是否保存后退出"));
        phone.tap("queding");
        assertEquals(HomeActivity.class, phone.top().getClass());
        assertTrue(phone.texts().contains("大明"));
    }

    @Test
    public void J_USER_3_changeAvatar() {
        // The first tap on image_head asks for storage, permit(true) grants it, the second tap
        // opens the picker and IMG_0001.png is chosen.
        phone.login().start(PersonDataActivity.class).tap("image_head").permit(true).tap("image_head").tap("IMG_0001.png");
        assertEquals(PersonDataActivity.class, phone.top().getClass());
        String head = user1().get("headPicture").getAsString();
        assertTrue(head, head.startsWith("http://oss.example/img/"));
        assertEquals(head, sp("headPicture", ""));
        // The file name after the last slash of the saved URL must be a key of the store's images
        // object, so the upload and the saved URL match.
        String name = head.substring(head.lastIndexOf('/') + 1);
        assertTrue(Phone.server.store.root.getAsJsonObject("images").has(name));
    }

    @Test
    public void J_USER_4_settings() {
        phone.login().launch().tap("我的").tap("mine_setting");
        assertEquals(SettingActivity.class, phone.top().getClass());
        // The new-version marker stays hidden while the store's version matches the app's, and
        // vClick reports 已是最新版本.
        assertEquals(View.INVISIBLE, phone.top().findViewById(R.id.hasNewVison).getVisibility());
        phone.tap("vClick");
        assertTrue(ShadowToast.showedToast("已是最新版本"));
        phone.tap("toChangeTextSize");
        assertEquals(ChangeTextSizeActivity.class, phone.top().getClass());
        phone.tap("大");
        // Choosing 大 stores textSize 2; the 1 passed is only the default read when the key is
        // absent.
        assertEquals(2, sp("textSize", 1));
        // an article opens at the chosen size
        phone.start(com.bratetia.xjlisten.activity.ShowWzActivity.class, "id", 6);
        assertEquals(android.webkit.WebSettings.TextSize.LARGER, ((android.webkit.WebView) phone.find("wzWeb")).getSettings().getTextSize());
        // Two backs close the article and the text-size screen, leaving SettingActivity for the
        // feedback entry.
        phone.back();
        phone.back();
        phone.tap("yjClick");
        assertEquals(FeedBackActivity.class, phone.top().getClass());
        phone.back();
        phone.back();
        // Raising the store version after settings were closed means the next visit shows the
        // new-version marker and the dialog text V1.1.0 版本.
        Phone.server.store.root.getAsJsonObject("version").addProperty("version", "1.1.0");
        phone.tap("mine_setting");
        assertEquals(View.VISIBLE, phone.find("hasNewVison").getVisibility());
        phone.tap("vClick");
        assertTrue(phone.texts().contains("V1.1.0 版本"));
    }

    @Test
    public void J_USER_5_aboutAndAgreements() {
        phone.login().launch().tap("我的").tap("mine_setting").tap("toAboutUs");
        assertEquals(AboutUsActivity.class, phone.top().getClass());
        assertEquals("1.0.0", text("version"));
        phone.tap("《服务使用协议》");
        assertEquals(ServiceUsageAgreementActivity.class, phone.top().getClass());
        phone.back();
        phone.tap("《隐私政策》");
        assertEquals(PrivacyPolicyActivity.class, phone.top().getClass());
    }

    @Test
    public void J_USER_6_feedbackWithImage() {
        phone.login().launch().tap("我的").tap("mine_feedup");
        // nothing typed: 提交 sends nothing
        phone.tap("tellBtn");
        assertEquals(FeedBackActivity.class, phone.top().getClass());
        phone.type("question_ed", "希望增加更多儿歌");
        // ed_size counts the characters typed: 希望增加更多儿歌 has 8.
        assertEquals("8", text("ed_size"));
        // refused once, the dialog shows again on the next tap
        phone.tap("addImg").permit(false).tap("addImg").permit(true).tap("addImg").tap("IMG_0001.png");
        assertEquals(View.VISIBLE, phone.find("imgDelete").getVisibility());
        phone.tap("tellBtn");
        assertTrue(ShadowToast.showedToast("提交成功,等待审核"));
        // The screen closes back to HomeActivity on success before the store has the row.
        assertEquals(HomeActivity.class, phone.top().getClass());
        // the request goes out as the screen closes (https: the handshake comes first)
        for (int i = 0; i < 50 && Phone.server.store.all("feedbacks").isEmpty(); i++) phone.settle(100);
        JsonObject f = Phone.server.store.all("feedbacks").get(0);
        assertEquals("希望增加更多儿歌", f.get("content").getAsString());
        assertEquals(1, f.get("userId").getAsInt());
        assertTrue(f.get("img").getAsString().startsWith("http://oss.example/img/"));
    }

    @Test
    public void J_USER_7_myExperience() {
        phone.login().launch().tap("我的").tap("mine_ex");
        assertEquals(MyExperienceActivity.class, phone.top().getClass());
        List<String> t = phone.texts();
        // These values come from the seeded experience data; the joined text list is the failure
        // message.
        assertTrue(t.toString(), t.contains("小明") && t.contains("68%") && t.contains("12个") && t.contains("(2026-12-16)"));
        phone.tap("shareBtn");
        assertTrue(phone.texts().contains("分享到"));
    }

    // --- rules the jobs rest on

    @Test
    public void S14_avatarAsksForStorageWhenNotGranted() {
        phone.login().start(PersonDataActivity.class).tap("image_head");
        assertEquals(PersonDataActivity.class, phone.top().getClass());
        // No permit() was called here, so the first tap leaves a pending request, read from
        // Robolectric's shadow activity.
        String[] asked = shadowOf(phone.top()).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.toString(asked), Arrays.asList(asked).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
    }

    @Test
    public void loggedOutMineTabAsksToLogIn() {
        // The app is launched without login(), and 同意 is tapped before the tabs; the mine tab then
        // shows 请登录 and zero stats, and mine_ex leads to LoginActivity.
        phone.launch().tap("同意").tap("我的");
        assertTrue(phone.texts().containsAll(Arrays.asList("请登录", "0分", "0天")));
        phone.tap("mine_ex");
        assertEquals(com.bratetia.xjlisten.activity.LoginActivity.class, phone.top().getClass());
    }
}

/*
 * Drives the login, registration, password, phone-binding and account-security screens through the
 * shared phone helper. Each test checks up to four things: the activity on top, the toasts shown,
 * the preferences read through sp, and the JSON store held by Phone.server. Every code() call
 * comes after a getYzm tap for the same number, because the code only exists in the store's
 * smsCodes object once it has been requested. Tests start either from phone.launch(), from a
 * screen opened directly after agreed(), or from phone.login() for a seeded account whose session
 * token is seed-token-user1.
 */
package com.bratetia.xjlisten;

import android.widget.TextView;

import com.bratetia.xjlisten.activity.BiandPhone;
import com.bratetia.xjlisten.activity.ChangePhoneActivity;
import com.bratetia.xjlisten.activity.ChangePwdActivity;
import com.bratetia.xjlisten.activity.FindPwdActivity;
import com.bratetia.xjlisten.activity.LoginActivity;
import com.bratetia.xjlisten.activity.ac_3.AudioDetailActivity;
import com.bratetia.xjlisten.activity.LoginByPwdActivity;
import com.bratetia.xjlisten.activity.MyExperienceActivity;
import com.bratetia.xjlisten.activity.RegistActivity;
import com.bratetia.xjlisten.activity.SafeManagerActivity;
import com.bratetia.xjlisten.activity.SetNewPwdActivity;
import com.bratetia.xjlisten.utils.SPUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Area 2: login, registration, password, phone binding, account security (shared/jobs.md J-AUTH). */
public class AuthJobsTest extends AppTestBase {

    // the code the stand-in "sent" to a phone (it prints it on its log)
    private static String code(String mobile) {
        // Walks smsCodes, then the number's entry, then its code field. If no code was requested
        // for that number, Gson's getAsJsonObject returns null and the chained call throws
        // NullPointerException, so the test fails here rather than at the assertion.
        return Phone.server.store.root.getAsJsonObject("smsCodes").getAsJsonObject(mobile).get("code").getAsString();
    }

    private static JsonObject user(String mobile) {
        // Returns null when no user has that mobile; wrongOrExpiredSmsCodeIsRefused relies on this
        // to prove that no account was created.
        return Phone.server.store.find("users", "userMobile", mobile);
    }

    // a user who has agreed to the privacy terms before reaching the login screens
    private static void agreed() {
        // Writes the same agreePrivacy flag that tapping 同意 on the privacy screen stores, which
        // HomeJobsTest checks.
        SPUtils.put(RuntimeEnvironment.getApplication(), "agreePrivacy", true);
    }

    private String text(String id) {
        // Looks the view up by its id name and casts it, so a name that resolves to something
        // other than a TextView throws ClassCastException.
        return ((TextView) phone.find(id)).getText().toString();
    }

    @Test
    public void J_AUTH_1_smsLoginRegistersNewPhone() {
        // Fresh launch with no login: consent, the 我的 tab, then mine_sc, which has to land on
        // LoginActivity.
        phone.launch().tap("同意").tap("我的").tap("mine_sc");
        assertEquals(LoginActivity.class, phone.top().getClass());
        phone.type("edit_phone", "13900000009").tap("getYzm");
        // The toast confirms that the request reached the server before code() reads the stored
        // code.
        assertTrue(ShadowToast.showedToast("验证码已发送，请注意查收"));
        phone.type("edit_verify", code("13900000009")).tap("btn_login");
        assertEquals(HomeActivity.class, phone.top().getClass());
        assertEquals(true, sp("isLogin", false));
        // A new account's name is 用户 plus the last four digits of the number: 13900000009 gives
        // 用户0009.
        assertEquals("用户0009", sp("userName", ""));
        assertEquals("13900000009", sp("userMobile", ""));
        JsonObject u = user("13900000009");
        assertNotNull(u);
        // The token saved in preferences must be a key of the store's sessions object whose value
        // is the new user's id, so the login opened a server session for exactly this account.
        assertEquals(u.get("userId").getAsInt(), Phone.server.store.root.getAsJsonObject("sessions").get((String) sp("sessionToken", "")).getAsInt());
        phone.tap("我的");
        assertTrue(phone.texts().contains("用户0009"));
        // one home (singleTask): while a book plays, 后台播放 on the exit dialog leaves no older home showing 请登录
        phone.start(AudioDetailActivity.class, "id", 1).tap("play").back().back().tap("后台播放");
        // describe() is the failure message, so a surviving activity shows up in the report; after
        // 后台播放 nothing may remain on top.
        assertNull(phone.describe(), phone.top());
    }

    @Test
    public void J_AUTH_2_passwordLogin() {
        agreed();
        // The 密码登录 link switches from the SMS screen to the password screen.
        phone.start(LoginActivity.class).tap("密码登录");
        assertEquals(LoginByPwdActivity.class, phone.top().getClass());
        // 13800000002 with 654321 is a seeded account; registeringAKnownPhoneIsRefused relies on
        // the same password.
        phone.type("edit_phone", "13800000002").type("edit_pwd", "654321").tap("btn_login");
        assertEquals(HomeActivity.class, phone.top().getClass());
        // Name and job in preferences come from the server's record for this account, not from
        // anything typed.
        assertEquals("小红", sp("userName", ""));
        assertEquals("老师", sp("userJob", ""));
        assertEquals(true, sp("isLogin", false));
    }

    @Test
    public void J_AUTH_3_thirdPartyLoginWithoutClientFailsAuthorisation() {
        // the Umeng stand-in has no WeChat/QQ/Weibo client: authorisation fails before /user/thirdLogin
        phone.start(LoginActivity.class).tap("wxLogin");
        // Authorisation fails before any request is made, so the login screen stays on top.
        assertTrue(ShadowToast.showedToast("授权失败"));
        assertEquals(LoginActivity.class, phone.top().getClass());
        // The same failure from the password screen with the second platform; isLogin is still
        // unset, hence the default false.
        phone.tap("密码登录").tap("qqLogin");
        assertTrue(ShadowToast.showedToast("授权失败"));
        assertEquals(false, sp("isLogin", false));
    }

    @Test
    public void J_AUTH_4_bindPhoneAfterThirdPartyLogin() {
        agreed();
        // as LoginActivity starts it when /user/thirdLogin answers isNeedBanding
        phone.start(BiandPhone.class, "openid", "wx-open-9", "unionid", "wx-uid-9", "userName", "微信用户",
                "iconUrl", "http://files.example/files/wx9-100x100.png", "actionType", 1);
        // This screen's success toast differs in wording from LoginActivity's, so each screen is
        // checked with its own text.
        phone.type("edit_phone", "13900000010").tap("getYzm");
        assertTrue(ShadowToast.showedToast("验证码发送到手机，请查收"));
        phone.type("edit_verify", code("13900000010")).tap("btn_login");
        assertEquals(HomeActivity.class, phone.top().getClass());
        assertEquals("微信用户", sp("userName", ""));
        assertEquals("13900000010", sp("userMobile", ""));
        // The binding row is keyed by the unionid extra stored as uid. It must point at the
        // account created for the typed number and carry type 1, the same value passed as
        // actionType.
        JsonObject b = Phone.server.store.find("bindings", "uid", "wx-uid-9");
        assertEquals(user("13900000010").get("userId").getAsInt(), b.get("userId").getAsInt());
        assertEquals(1, b.get("type").getAsInt());
    }

    @Test
    public void J_AUTH_5_registerWithPassword() {
        agreed();
        phone.start(LoginActivity.class).tap("注册");
        assertEquals(RegistActivity.class, phone.top().getClass());
        phone.type("edit_phone", "13900000011").tap("getYzm");
        // The code has to be requested before edit_verify is filled; btn_regist sends the number,
        // the code and the password together.
        phone.type("edit_verify", code("13900000011")).type("edit_pwd", "abc123").tap("btn_regist");
        assertTrue(ShadowToast.showedToast("注册成功"));
        assertEquals(HomeActivity.class, phone.top().getClass());
        // The store keeps the password field exactly as typed.
        assertEquals("abc123", user("13900000011").get("password").getAsString());
        assertEquals(true, sp("isLogin", false));
    }

    @Test
    public void J_AUTH_6_forgotPassword() {
        agreed();
        // Forgotten-password path: request a code, verify it on 下一步, then set the new password on
        // SetNewPwdActivity, which returns to the password login screen.
        phone.start(LoginByPwdActivity.class).tap("忘记密码");
        assertEquals(FindPwdActivity.class, phone.top().getClass());
        phone.type("edit_phone", "13800000001").tap("getYzm");
        assertTrue(ShadowToast.showedToast("验证码已发送到手机，请查收"));
        phone.type("edit_verify", code("13800000001")).tap("下一步");
        assertEquals(SetNewPwdActivity.class, phone.top().getClass());
        phone.type("edit_pwd", "newpass1").tap("确定");
        assertTrue(ShadowToast.showedToast("密码修改成功，请用新密码登录"));
        assertEquals(LoginByPwdActivity.class, phone.top().getClass());
        assertEquals("newpass1", user("13800000001").get("password").getAsString());
        // Logging in with the new password proves the change took effect, not only that the record
        // changed.
        phone.type("edit_phone", "13800000001").type("edit_pwd", "newpass1").tap("btn_login");
        assertEquals(HomeActivity.class, phone.top().getClass());
    }

    @Test
    public void J_AUTH_7_expiredSessionSendsToLogin() {
        // Removing the seeded session first makes the token that login() puts in preferences
        // unknown to the server.
        Phone.server.store.root.getAsJsonObject("sessions").remove("seed-token-user1");
        phone.login().start(MyExperienceActivity.class);
        assertEquals(LoginActivity.class, phone.top().getClass());
        // The default of true means this passes only if false was actually written, that is, the
        // app logged the user out on the refused session.
        assertEquals(false, sp("isLogin", true));
    }

    @Test
    public void J_AUTH_8_accountSecurityShowsAndUnbinds() {
        phone.login().start(SafeManagerActivity.class);
        // The masked number keeps the first three and last four digits of 13800000001.
        assertEquals("138****0001", text("phone"));
        // The seeded account has a binding for one platform and none for the other, so both labels
        // are checked before anything is tapped.
        assertEquals("已绑定", text("wxBind"));
        assertEquals("绑定", text("qqBind"));
        phone.tap("wxBind");
        assertTrue(ShadowToast.showedToast("解绑成功"));
        assertEquals("绑定", text("wxBind"));
        // Unbinding deletes the binding row from the store, not just the label.
        assertNull(Phone.server.store.find("bindings", "uid", "wx-uid-2001"));
        // binding needs the platform's client, which the Umeng stand-in does not have
        phone.tap("qqBind");
        assertTrue(ShadowToast.showedToast("授权失败"));
    }

    @Test
    public void J_AUTH_9_changePassword() {
        phone.login().start(SafeManagerActivity.class).tap("toChangePwd");
        assertEquals(ChangePwdActivity.class, phone.top().getClass());
        // The password screen shows the account's number unmasked.
        assertEquals("当前手机号：13800000001", text("phone"));
        // No number is typed here: getYzm sends a code to the logged-in account's own number,
        // which is why code() reads 13800000001.
        phone.tap("getYzm").type("edit_verify", code("13800000001")).type("edit_pwd", "secret99").tap("确定");
        assertEquals(SafeManagerActivity.class, phone.top().getClass());
        // The success text is looked for among the screen texts rather than through ShadowToast.
        assertTrue(phone.texts().contains("密码修改成功"));
        assertEquals("secret99", user("13800000001").get("password").getAsString());
    }

    @Test
    public void J_AUTH_9_changePhone() {
        phone.login().start(SafeManagerActivity.class).tap("toChangePhone");
        assertEquals(ChangePhoneActivity.class, phone.top().getClass());
        phone.type("edit_phone", "13900000012").tap("getYzm");
        phone.type("edit_verify", code("13900000012")).tap("确定");
        assertTrue(ShadowToast.showedToast("手机号修改成功"));
        assertEquals(SafeManagerActivity.class, phone.top().getClass());
        assertEquals("13900000012", sp("userMobile", ""));
        // The new number still belongs to user id 1, so the phone was changed on the same account
        // rather than creating a new one.
        assertEquals(1, user("13900000012").get("userId").getAsInt());
    }

    @Test
    public void J_AUTH_10_logout() {
        // Logout path: the 我的 tab, the settings icon, 退出登录, then the confirmation dialog.
        phone.login().launch().tap("我的").tap("mine_setting").tap("退出登录");
        assertTrue(phone.texts().contains("是否退出当前账号"));
        phone.tap("queding");
        assertEquals(HomeActivity.class, phone.top().getClass());
        assertTrue(phone.texts().contains("请登录"));
        assertEquals(false, sp("isLogin", false));
        // The seeded session is deleted from the store as well, so the old token cannot be reused.
        assertFalse(Phone.server.store.root.getAsJsonObject("sessions").has("seed-token-user1"));
    }

    // --- rules the jobs rest on

    @Test
    public void wrongOrExpiredSmsCodeIsRefused() {
        // A code typed without requesting one is treated as expired, not as wrong.
        phone.start(LoginActivity.class).type("edit_phone", "13900000013").type("edit_verify", "1234").tap("btn_login");
        assertTrue(ShadowToast.showedToast("验证码已过期，请重新获取"));
        phone.tap("getYzm");
        String right = code("13900000013");
        // The wrong code is chosen to differ from the real one: if the real code happens to be
        // 1234, 4321 is typed instead.
        phone.type("edit_verify", right.equals("1234") ? "4321" : "1234").tap("btn_login");
        // getTextOfLatestToast is used from here on because showedToast would also match toasts
        // raised earlier in the test.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // Setting until to 0 makes the stored code expire, so the next attempt with the correct
        // code must still be refused as expired.
        Phone.server.store.root.getAsJsonObject("smsCodes").getAsJsonObject("13900000013").addProperty("until", 0);
        phone.type("edit_verify", right).tap("btn_login");
        assertEquals("验证码已过期，请重新获取", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class, phone.top().getClass());
        // None of the refused attempts may have created an account for the number.
        assertNull(user("13900000013"));
    }

    @Test
    public void wrongPasswordAndUnknownPhoneAreRefused() {
        phone.start(LoginByPwdActivity.class);
        // A known number paired with another account's password is refused, and the screen stays
        // put.
        phone.type("edit_phone", "13800000001").type("edit_pwd", "654321").tap("btn_login");
        assertTrue(ShadowToast.showedToast("手机号或密码错误"));
        assertEquals(LoginByPwdActivity.class, phone.top().getClass());
        // On the forgotten-password screen an unknown number is refused at the code request,
        // before any code exists.
        phone.tap("忘记密码").type("edit_phone", "13900000014").tap("getYzm");
        assertTrue(ShadowToast.showedToast("该手机号未注册"));
    }

    @Test
    public void registeringAKnownPhoneIsRefused() {
        phone.start(RegistActivity.class).type("edit_phone", "13800000002").tap("getYzm");
        phone.type("edit_verify", code("13800000002")).type("edit_pwd", "abc123").tap("btn_regist");
        assertTrue(ShadowToast.showedToast("该手机号已注册，请直接登录"));
        // The refused registration leaves the existing account's password unchanged.
        assertEquals("654321", user("13800000002").get("password").getAsString());
    }

    @Test
    public void leavingPhoneBindingClearsTheSession() {
        // A token left in preferences from an earlier flow; leaving the binding screen has to
        // remove it.
        SPUtils.put(RuntimeEnvironment.getApplication(), "sessionToken", "leftover");
        phone.start(BiandPhone.class, "openid", "qq-open-9", "unionid", "qq-uid-9", "actionType", 2);
        phone.back();
        // With a default of "1" this passes when the sessionToken key is gone.
        assertEquals("1", sp("sessionToken", "1"));
    }

    @Test
    public void aPhoneOfAnotherUserCannotBeTaken() {
        // The logged-in user 1 tries to take user 2's number on the change-phone screen.
        phone.login().start(ChangePhoneActivity.class).type("edit_phone", "13800000002").tap("getYzm");
        phone.type("edit_verify", code("13800000002")).tap("确定");
        assertTrue(ShadowToast.showedToast("该手机号已被使用"));
        // The number still belongs to user 2 after the refusal.
        assertEquals(2, user("13800000002").get("userId").getAsInt());
    }
}

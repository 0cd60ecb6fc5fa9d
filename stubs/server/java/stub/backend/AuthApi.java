// Stand-in for the app's backend: 登录、注册、密码、绑定手机、账号安全.
package stub.backend;

import java.util.Map;
import java.util.Random;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stub.backend.Routes.Fail;
import stub.backend.Routes.Req;

class AuthApi {

    // 登录回复里带的用户字段（UserBean）
    private static final String[] USER_KEYS = {"userName", "userMobile", "headPicture", "userLevel", "userPurse",
            "userPoints", "userWork", "userBirth", "sex"};
    // 验证码有效期
    static final long CODE_MS = 5 * 60 * 1000;

    static void register(Map<String, Routes.Handler> m) {
        m.put("/sms/getSMSCode", AuthApi::smsCode);
        m.put("/sms/bandGetSMSCode2", AuthApi::smsCode);
        m.put("/sms/forgetPwdGetSMSCode", AuthApi::smsCode);
        m.put("/user/login", AuthApi::login);
        m.put("/user/mobileRegister", AuthApi::mobileRegister);
        m.put("/user/forgetPasswordValidateSms", AuthApi::validateSms);
        m.put("/user/chanagePwd", AuthApi::changePwd);
        m.put("/user/thirdLogin", AuthApi::thirdLogin);
        m.put("/user/thirdLoginBandMobile", AuthApi::thirdLoginBandMobile);
        m.put("/user/bindingInfo", AuthApi::bindingInfo);
        m.put("/user/userBinding", AuthApi::userBinding);
        m.put("/user/unbound", AuthApi::unbound);
        m.put("/user/Logout", AuthApi::logout);
        m.put("/user/changeMobile", AuthApi::changeMobile);
        m.put("/user/changeUmengToken", AuthApi::changeUmengToken);
    }

    // 验证码：4 位，按手机号保存并带到期时间，写进日志（用户从日志读）；找回密码只发给已注册的手机
    static Object smsCode(Req r) throws Fail {
        String mobile = r.str("mobile");
        if (!mobile.matches("1\\d{10}")) throw new Fail(400, "手机号格式不正确");
        if (r.path.contains("forgetPwd") && r.db.find("users", "userMobile", mobile) == null) throw new Fail(400, "该手机号未注册");
        JsonObject c = new JsonObject();
        c.addProperty("code", String.valueOf(1000 + new Random().nextInt(9000)));
        c.addProperty("until", System.currentTimeMillis() + CODE_MS);
        r.db.root.getAsJsonObject("smsCodes").add(mobile, c);
        r.db.lastSmsCode = c.get("code").getAsString();
        System.out.println("[stub] SMS code for " + mobile + ": " + c.get("code").getAsString());
        JsonObject o = new JsonObject();
        // 登录用：临时 sessionToken，随后的验证码登录带上
        if (r.path.endsWith("/getSMSCode")) o.addProperty("sessionToken", Long.toHexString(new Random().nextLong()));
        return o;
    }

    // 核对验证码；use 时用掉
    static void checkCode(Req r, String mobile, boolean use) throws Fail {
        JsonObject codes = r.db.root.getAsJsonObject("smsCodes");
        JsonObject c = codes.has(mobile) ? codes.getAsJsonObject(mobile) : null;
        if (c == null || !c.get("code").getAsString().equals(r.str("verifyCode"))) throw new Fail(400, "验证码错误");
        boolean expired = c.get("until").getAsLong() < System.currentTimeMillis();
        if (expired || use) codes.remove(mobile);
        if (expired) throw new Fail(400, "验证码已过期，请重新获取");
    }

    // 手机号 + 密码
    static Object login(Req r) throws Fail {
        JsonObject u = r.db.find("users", "userMobile", r.str("mobile"));
        String pwd = u == null ? "" : u.get("password").getAsString();
        if (pwd.isEmpty() || !pwd.equals(r.str("sessionPwd"))) throw new Fail(400, "手机号或密码错误");
        return loginResult(r.db, u);
    }

    // 验证码登录，新手机号注册为新用户；注册页另带 sessionPwd
    static Object mobileRegister(Req r) throws Fail {
        String mobile = r.str("mobile"), pwd = r.str("sessionPwd");
        checkCode(r, mobile, true);
        JsonObject u = r.db.find("users", "userMobile", mobile);
        if (u != null && !pwd.isEmpty()) throw new Fail(400, "该手机号已注册，请直接登录");
        if (u == null) u = newUser(r.db, mobile, "用户" + mobile.substring(7), "http://files.example/files/head-100x100.png", pwd);
        return loginResult(r.db, u);
    }

    private static JsonObject newUser(Store db, String mobile, String name, String head, String pwd) {
        JsonObject u = new JsonObject();
        u.addProperty("userId", db.nextId("users", "userId"));
        u.addProperty("userMobile", mobile);
        u.addProperty("password", pwd);
        u.addProperty("userName", name);
        u.addProperty("headPicture", head);
        u.addProperty("userLevel", 0);
        u.addProperty("userPoints", 0);
        u.addProperty("userWork", "");
        u.addProperty("userBirth", "");
        u.addProperty("sex", 3);
        u.add("bookShelf", new JsonArray());
        db.root.getAsJsonArray("users").add(u);
        return u;
    }

    static JsonObject loginResult(Store db, JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("openId", db.newSession(u));
        for (String k : USER_KEYS) if (u.has(k)) o.add(k, u.get(k));
        return o;
    }

    // 找回密码：先核对验证码（不用掉，设新密码时再带上）
    static Object validateSms(Req r) throws Fail {
        if (r.db.find("users", "userMobile", r.str("mobile")) == null) throw new Fail(400, "该手机号未注册");
        checkCode(r, r.str("mobile"), false);
        return new JsonObject();
    }

    // 设新密码（找回密码、修改密码）
    static Object changePwd(Req r) throws Fail {
        JsonObject u = r.db.find("users", "userMobile", r.str("mobile"));
        if (u == null) throw new Fail(400, "该手机号未注册");
        String pwd = r.str("sessionPwd");
        if (pwd.length() < 6 || pwd.length() > 20) throw new Fail(400, "密码为6-20位");
        checkCode(r, r.str("mobile"), true);
        u.addProperty("password", pwd);
        return new JsonObject();
    }

    // 第三方登录：平台账号（actionType 1 微信 2 QQ 3 微博，uid）已绑定用户时直接登录，否则要绑定手机
    static Object thirdLogin(Req r) {
        JsonObject b = binding(r.db, r.num("actionType", 1), r.str("unionid")), o = new JsonObject();
        o.addProperty("isNeedBanding", b == null);
        if (b != null) o.add("user", loginResult(r.db, r.db.find("users", "userId", b.get("userId").getAsInt())));
        return o;
    }

    // 绑定手机后登录：手机号没有用户时新建（昵称、头像取第三方的）
    static Object thirdLoginBandMobile(Req r) throws Fail {
        String mobile = r.str("mobile");
        checkCode(r, mobile, true);
        JsonObject u = r.db.find("users", "userMobile", mobile);
        if (u == null) u = newUser(r.db, mobile, r.str("userName"), r.str("iconUrl"), "");
        bind(r.db, u, r.num("actionType", 1), r.str("unionid"));
        JsonObject o = new JsonObject();
        o.add("user", loginResult(r.db, u));
        return o;
    }

    static JsonObject binding(Store db, int type, String uid) {
        for (JsonObject b : db.all("bindings")) {
            if (Store.num(b, "type") == type && b.get("uid").getAsString().equals(uid)) return b;
        }
        return null;
    }

    private static JsonObject bindingOf(Store db, JsonObject u, int type) {
        for (JsonObject b : db.all("bindings")) {
            if (Store.num(b, "type") == type && Store.num(b, "userId") == Store.num(u, "userId")) return b;
        }
        return null;
    }

    private static void bind(Store db, JsonObject u, int type, String uid) throws Fail {
        if (uid.isEmpty()) throw new Fail(400, "授权信息有误");
        JsonObject b = binding(db, type, uid);
        if (b != null && Store.num(b, "userId") != Store.num(u, "userId")) throw new Fail(400, "该账号已绑定其他用户");
        if (b != null) return;
        if ((b = bindingOf(db, u, type)) == null) {
            b = new JsonObject();
            b.addProperty("bindingId", db.nextId("bindings", "bindingId"));
            b.addProperty("userId", Store.num(u, "userId"));
            b.addProperty("type", type);
            db.root.getAsJsonArray("bindings").add(b);
        }
        b.addProperty("uid", uid);
    }

    // 账号与安全：手机号和各平台是否绑定
    static Object bindingInfo(Req r) throws Fail {
        JsonObject u = r.user(), bd = new JsonObject(), o = new JsonObject();
        bd.addProperty("wx", bindingOf(r.db, u, 1) == null ? 0 : 1);
        bd.addProperty("qq", bindingOf(r.db, u, 2) == null ? 0 : 1);
        bd.addProperty("xl", bindingOf(r.db, u, 3) == null ? 0 : 1);
        o.add("bingding", bd);
        o.addProperty("userMobile", u.get("userMobile").getAsString());
        return o;
    }

    // type 1 微信 2 QQ 其他 微博
    private static int type(Req r) {
        int t = r.num("type", 3);
        return t == 1 || t == 2 ? t : 3;
    }

    static Object userBinding(Req r) throws Fail {
        bind(r.db, r.user(), type(r), r.str("bingingToken"));
        return new JsonObject();
    }

    static Object unbound(Req r) throws Fail {
        JsonObject b = bindingOf(r.db, r.user(), type(r));
        if (b == null) throw new Fail(400, "未绑定该账号");
        r.db.root.getAsJsonArray("bindings").remove(b);
        return new JsonObject();
    }

    // 退出登录：会话作废
    static Object logout(Req r) {
        r.db.root.getAsJsonObject("sessions").remove(r.str("token"));
        return new JsonObject();
    }

    // 更换绑定手机：验证码发到新手机
    static Object changeMobile(Req r) throws Fail {
        JsonObject u = r.user();
        String mobile = r.str("mobile");
        JsonObject other = r.db.find("users", "userMobile", mobile);
        if (other != null && other != u) throw new Fail(400, "该手机号已被使用");
        checkCode(r, mobile, true);
        u.addProperty("userMobile", mobile);
        return new JsonObject();
    }

    static Object changeUmengToken(Req r) throws Fail {
        r.user().addProperty("umengToken", r.str("umengToken"));
        return new JsonObject();
    }
}

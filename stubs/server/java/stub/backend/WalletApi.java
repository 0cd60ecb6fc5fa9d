// Stand-in for the app's backend: 钱包、提现、银行卡.
package stub.backend;

import java.util.Map;

import com.google.gson.JsonObject;

import stub.backend.Routes.Fail;
import stub.backend.Routes.Req;

class WalletApi {

    private static final String[] BANK = {"realName", "bankName", "bankInfo", "bankCode"};

    static void register(Map<String, Routes.Handler> m) {
        m.put("/user/userPurseInfo", WalletApi::purseInfo);
        m.put("/user/findUserBank", WalletApi::findBank);
        m.put("/user/addUserBank", r -> PointsApi.saveMine(r, "userBanks", BANK, "请填写完整信息"));    // 添加或更换银行卡
        m.put("/user/useWithdrawDeposit", WalletApi::withdraw);
    }

    // 收支明细，新的在前
    static Object purseInfo(Req r) throws Fail {
        JsonObject o = new JsonObject();
        o.add("userPurses", Store.page(PointsApi.newest(r.db, "purseRecords", r.user()), r.num("pageNo", 1), r.num("pageSize", 20)));
        return o;
    }

    // 银行卡；没有时为字符串 "null"
    static Object findBank(Req r) throws Fail {
        JsonObject b = PointsApi.mine(r.db, "userBanks", r.user()), o = new JsonObject();
        if (b == null) {
            o.addProperty("useBank", "null");
        } else {
            JsonObject c = new JsonObject();
            for (String k : BANK) c.add(k, b.get(k));
            o.add("useBank", c);
        }
        return o;
    }

    // 提现：要有银行卡，不低于 100 元，不超过余额；扣余额并记一笔明细
    static Object withdraw(Req r) throws Fail {
        JsonObject u = r.user(), b = PointsApi.mine(r.db, "userBanks", u);
        double money, purse = u.has("userPurse") ? u.get("userPurse").getAsDouble() : 0;
        try {
            money = Double.parseDouble(r.str("money"));
        } catch (NumberFormatException e) {
            throw new Fail(400, "提现金额未填写");
        }
        if (b == null) throw new Fail(400, "请添加银行卡");
        if (money < 100) throw new Fail(400, "提现金额不能低于100元");
        if (money > purse) throw new Fail(400, "可提现金额不足");
        u.addProperty("userPurse", Math.round((purse - money) * 100) / 100.0);
        String code = b.get("bankCode").getAsString();
        JsonObject p = new JsonObject();
        p.addProperty("purseId", r.db.nextId("purseRecords", "purseId"));
        p.add("userId", u.get("userId"));
        p.addProperty("des", "提现到" + b.get("bankName").getAsString() + "(尾号" + code.substring(code.length() - 4) + ")");
        p.addProperty("money", -money);
        p.addProperty("createDate", Store.now());
        r.db.root.getAsJsonArray("purseRecords").add(p);
        JsonObject o = new JsonObject();
        o.add("userPurse", u.get("userPurse"));
        return o;
    }
}

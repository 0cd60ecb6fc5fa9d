/*
 * Drives the wallet, transaction list, withdrawal and bank-card screens through the `phone`
 * helper, which types and taps views by id name. Each test checks the result on screen (top
 * activity, visible text, toasts) and in the records of `Phone.server.store`. The checked records
 * are the user's `userPurse`, the `purseRecords` list and the `userBanks` card. Several tests rely
 * on the logged-in user 1 starting with a balance of 312.5. The store is reached through the
 * static `Phone.server`, so tests read it and write it directly, and do so in between app actions.
 */
package com.bratetia.xjlisten;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.AdapterView;

import com.bratetia.xjlisten.activity.AmountActivity;
import com.bratetia.xjlisten.activity.BankInfoActivity;
import com.bratetia.xjlisten.activity.LoginActivity;
import com.bratetia.xjlisten.activity.MyWalletActivity;
import com.bratetia.xjlisten.activity.TixianActivity;
import com.bratetia.xjlisten.activity.TixianSuceessActivity;
import com.bratetia.xjlisten.utils.SPUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Area 12: wallet, withdrawal, bank card (shared/jobs.md J-WAL). */
public class WalletJobsTest extends AppTestBase {

    /**
     * Gives the server's user record for the given userId, which tests both read (balance checks)
     * and change (S3) to alter what the server reports.
     */
    private JsonObject user(int id) {
        return Phone.server.store.find("users", "userId", id);
    }

    /**
     * Fills all four card fields and saves, so it needs a BankInfoActivity on top; the card number
     * 6222021202000098765 is what later assertions look for, in full or masked.
     */
    private void addCard() {
        phone.type("nameY", "小明").type("bkCode", "6222021202000098765").type("bankName", "中国银行").type("bankName1", "杭州分行")
                .tap("addBank");
    }

    @Test
    public void J_WAL_1_walletShowsBalanceAndOpensDetails() {
        phone.login().start(MyWalletActivity.class);
        // 312.5 is user 1's starting balance; J_WAL_3 and the refused withdrawals depend on the
        // same figure.
        assertTrue(texts(), texts().contains("312.5"));
        phone.tap("toAmount");
        assertEquals(AmountActivity.class, phone.top().getClass());
    }

    @Test
    public void J_WAL_2_transactionsListAndLoadMore() {
        phone.login().start(AmountActivity.class);
        assertTrue(texts(), texts().contains("推广收益") && texts().contains("15.0"));
        AdapterView<?> lv = (AdapterView<?>) phone.find("amountLv");
        // The first page holds 20 rows, and loading more adds exactly one, giving 21.
        assertEquals(20, lv.getAdapter().getCount());
        phone.more("amountLv");
        assertEquals(21, lv.getAdapter().getCount());
    }

    @Test
    public void J_WAL_3_withdrawTakesAmountFromBalance() {
        phone.login().start(MyWalletActivity.class).tap("toTixian");
        assertEquals(TixianActivity.class, phone.top().getClass());
        // No card is saved yet, so addBank leads to BankInfoActivity, and saving there returns to
        // TixianActivity.
        phone.tap("addBank");
        assertEquals(BankInfoActivity.class, phone.top().getClass());
        addCard();
        assertEquals(TixianActivity.class, phone.top().getClass());
        // The masked number keeps the first 11 and last 4 of the 19 digits: 62220212020 + **** +
        // 8765.
        assertTrue(texts(), texts().contains("中国银行") && texts().contains("62220212020****8765"));
        phone.type("txMoney", "100").tap("tixianBtn");
        assertEquals(TixianSuceessActivity.class, phone.top().getClass());
        // The success screen shows the card number unmasked.
        assertTrue(texts(), texts().contains("100") && texts().contains("6222021202000098765"));
        // 312.5 − 100 = 212.5; the withdrawal is also stored as the newest purse record with a
        // negative amount.
        assertEquals(212.5, user(1).get("userPurse").getAsDouble(), 0.001);
        List<JsonObject> purse = Phone.server.store.all("purseRecords");
        assertEquals(-100, purse.get(purse.size() - 1).get("money").getAsDouble(), 0.001);
    }

    @Test
    public void J_WAL_4_bankCardIsSavedAndShownAgain() {
        phone.login().start(BankInfoActivity.class);
        addCard();
        // Saving from a freshly started BankInfoActivity finishes it, and with nothing beneath it
        // the top may be null.
        assertTrue(phone.top() == null || phone.top().isFinishing());
        JsonObject card = Phone.server.store.find("userBanks", "userId", 1);
        // The bkCode field is stored as bankCode and bankName1 as bankInfo.
        assertEquals("6222021202000098765", card.get("bankCode").getAsString());
        assertEquals("杭州分行", card.get("bankInfo").getAsString());
        // Starting the screen again must fill the form from the saved card.
        phone.start(BankInfoActivity.class);
        assertTrue(texts(), texts().contains("小明") && texts().contains("中国银行") && texts().contains("6222021202000098765"));
    }

    @Test
    public void S3_leavingWithdrawalReturnsToWalletWithBalanceReloaded() {
        phone.login().start(MyWalletActivity.class).tap("toTixian");
        // The balance is changed on the server while the withdrawal screen is open, so 88.0 can
        // only appear if going back makes the wallet load the balance again.
        user(1).addProperty("userPurse", 88.0);
        phone.back();
        assertEquals(MyWalletActivity.class, phone.top().getClass());
        assertTrue(texts(), texts().contains("88.0"));
    }

    @Test
    public void withdrawalChecksCardAmountBalanceAndMinimum() {
        // The card check fires first, even with a valid amount of 100.
        phone.login().start(TixianActivity.class).type("txMoney", "100").tap("tixianBtn");
        assertTrue(phone.toasts().contains("请添加银行卡"));
        phone.tap("addBank");
        addCard();
        // A lone "." is refused with the same message as an empty field.
        phone.type("txMoney", ".").tap("tixianBtn");
        assertTrue(phone.toasts().contains("提现金额未填写"));
        phone.type("txMoney", "").tap("tixianBtn");
        assertTrue(phone.toasts().contains("提现金额未填写"));
        // 500 exceeds the 312.5 balance.
        phone.type("txMoney", "500").tap("tixianBtn");
        assertTrue(phone.toasts().contains("可提现金额不足"));
        // 99 is within the balance but below the 100 minimum.
        phone.type("txMoney", "99").tap("tixianBtn");
        assertTrue(phone.toasts().contains("提现金额不能低于100元"));
        // None of the refused attempts changed the balance or left the screen.
        assertEquals(312.5, user(1).get("userPurse").getAsDouble(), 0.001);
        assertEquals(TixianActivity.class, phone.top().getClass());
    }

    @Test
    public void incompleteCardIsRefused() {
        // Only the name is filled, so saving is refused and no card record is written.
        phone.login().start(BankInfoActivity.class).type("nameY", "小明").tap("addBank");
        assertTrue(phone.toasts().contains("请填写完整信息"));
        assertEquals(null, Phone.server.store.find("userBanks", "userId", 1));
    }

    @Test
    public void emptyWalletAndOfflineWarning() {
        // Maps a second token to user 2 in the server's sessions, so requests carrying it are
        // answered as that user.
        Phone.server.store.root.getAsJsonObject("sessions").addProperty("token-user2", 2);
        phone.login();
        // Set after login() so that the stored token is user 2's when AmountActivity loads; user 2
        // has no transactions, so the empty-list text appears.
        SPUtils.put(RuntimeEnvironment.getApplication(), "sessionToken", "token-user2");
        phone.start(AmountActivity.class);
        assertTrue(texts(), texts().contains("暂无数据"));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, opening the wallet must only show the offline toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        phone.start(MyWalletActivity.class);
        assertTrue(phone.toasts().contains("无网络连接，请检查网络"));
    }

    @Test
    public void expiredSessionSendsToLogin() {
        phone.login();
        // A token the server does not know sends the app to LoginActivity.
        SPUtils.put(RuntimeEnvironment.getApplication(), "sessionToken", "expired");
        phone.start(MyWalletActivity.class);
        assertEquals(LoginActivity.class, phone.top().getClass());
        // The default of true makes this fail unless isLogin was actually written as false.
        assertEquals(false, SPUtils.get(phone.top(), "isLogin", true));
    }
}

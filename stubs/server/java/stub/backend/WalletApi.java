// Stand-in for the app's backend: 钱包、提现、银行卡.
package stub.backend;

import java.util.Map;

class WalletApi {

    static void register(Map<String, Routes.Handler> m) {
    }
}

// Stand-in for the app's backend: 会员、会员卡、支付.
package stub.backend;

import java.util.Map;

class VipApi {

    static void register(Map<String, Routes.Handler> m) {
    }
}

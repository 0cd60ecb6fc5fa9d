// Stand-in for the app's backend: 店铺、老师、专栏.
package stub.backend;

import java.util.Map;

class ShopApi {

    static void register(Map<String, Routes.Handler> m) {
    }
}

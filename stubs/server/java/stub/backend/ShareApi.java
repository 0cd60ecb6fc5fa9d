// Stand-in for the app's backend: 分享、海报、二维码、推广.
package stub.backend;

import java.util.Map;

class ShareApi {

    static void register(Map<String, Routes.Handler> m) {
    }
}

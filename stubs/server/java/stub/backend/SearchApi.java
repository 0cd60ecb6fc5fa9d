// Stand-in for the app's backend: 搜索.
package stub.backend;

import java.util.Map;

class SearchApi {

    static void register(Map<String, Routes.Handler> m) {
    }
}

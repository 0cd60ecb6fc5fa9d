// Stand-in for the app's backend: 我的：资料、设置、反馈.
package stub.backend;

import java.util.Map;

class MineApi {

    static void register(Map<String, Routes.Handler> m) {
    }
}

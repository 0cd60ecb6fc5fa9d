// Stand-in for the app's backend: 收藏、书架、浏览记录、下载、播放记录.
package stub.backend;

import java.util.Map;

class LibraryApi {

    static void register(Map<String, Routes.Handler> m) {
    }
}

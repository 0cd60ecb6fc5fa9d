// Stand-in for the app's backend: 文章、精读、电子书、课程、书库.
package stub.backend;

import java.util.Map;

class ReadApi {

    static void register(Map<String, Routes.Handler> m) {
    }
}

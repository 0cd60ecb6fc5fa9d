// Stand-in for the app's backend: 视频.
package stub.backend;

import java.util.Map;

class VideoApi {

    static void register(Map<String, Routes.Handler> m) {
    }
}

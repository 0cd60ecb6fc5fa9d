// Stand-in for the app's backend: 音频：详情、播放.
package stub.backend;

import java.util.Map;

class AudioApi {

    static void register(Map<String, Routes.Handler> m) {
    }
}

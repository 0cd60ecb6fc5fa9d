// Stand-in for the app's backend: 积分、签到、任务、兑换.
package stub.backend;

import java.util.Map;

class PointsApi {

    static void register(Map<String, Routes.Handler> m) {
    }
}

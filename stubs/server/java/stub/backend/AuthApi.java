// Stand-in for the app's backend: 登录、注册、密码、绑定手机、账号安全.
package stub.backend;

import java.util.Map;

class AuthApi {

    static void register(Map<String, Routes.Handler> m) {
    }
}

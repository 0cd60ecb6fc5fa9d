// Stand-in for the app's backend: the path table, the request and the reply envelope.
package stub.backend;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Routes {

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    // 路径 → 处理方法（按路径，不看主机；"/x/*" 匹配 /x/ 下所有路径）
    static final Map<String, Handler> MAP = new HashMap<>();

    static {
        // 启动与首页
        MAP.put("/user/getUserConfig", UserApi::getUserConfig);
        MAP.put("/indexAdvertising", HomeApi::indexAdvertising);
        MAP.put("/api/getLatestVersion", HomeApi::latestVersion);
        MAP.put("/popup", HomeApi::popup);
        MAP.put("/home", HomeApi::home);
        MAP.put("/specialColumn/Index", HomeApi::specialColumn);
        MAP.put("/product/getAllByCategoryLimit", HomeApi::categoryLimit);
        MAP.put("/music/getAllByCategoryLimit", HomeApi::musicLimit);
        MAP.put("/product/changeVideoRecommend", HomeApi::videoLimit);
        MAP.put("/h5/*", HomeApi::page);
        MAP.put("/user/startApp", UserApi::startApp);
        MAP.put("/user/upStudyTime", UserApi::upStudyTime);
        MAP.put("/user/clickRecord", UserApi::clickRecord);
        // 用户
        MAP.put("/user/userCenter", UserApi::userCenter);
        // 图片、音频、视频、安装包
        MAP.put("/files/*", Files::serve);
        // 各区域的路径
        AuthApi.register(MAP);
        AudioApi.register(MAP);
        VideoApi.register(MAP);
        ReadApi.register(MAP);
        SearchApi.register(MAP);
        CommentApi.register(MAP);
        ShopApi.register(MAP);
        LibraryApi.register(MAP);
        MineApi.register(MAP);
        PointsApi.register(MAP);
        WalletApi.register(MAP);
        VipApi.register(MAP);
        ShareApi.register(MAP);
    }

    static final class Req {
        final String path, range;
        final Map<String, String> p;
        final Store db;
        byte[] body; // 非表单的请求体（PUT 上传）

        Req(String path, Map<String, String> p, String range, Store db) {
            this.path = path;
            this.p = p;
            this.range = range;
            this.db = db;
        }

        String str(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        int num(String k, int def) {
            try {
                return Integer.parseInt(p.get(k).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        /** 当前登录的用户；未登录时 null */
        JsonObject userOrNull() {
            return db.userOf(p.get("token"));
        }

        /** 当前登录的用户；token 未知或已退出（"1"）时 code 300 */
        JsonObject user() throws Fail {
            JsonObject u = userOrNull();
            if (u == null) throw new Fail(300, "登录已过期，请重新登录");
            return u;
        }
    }

    /** 失败回复：status 0，带 code 和提示 */
    static final class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** 非 JSON 的回复（文件、网页） */
    static final class Raw {
        final String type;
        final byte[] body;

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    static final class Reply {
        int code = 200;
        String type = "application/json;charset=utf-8";
        byte[] body;
        Integer status;
        String range;
    }

    static Reply dispatch(Req r) {
        Reply rep = new Reply();
        Handler h = MAP.get(r.path);
        if (h == null) h = MAP.get(r.path.substring(0, r.path.lastIndexOf('/') + 1) + "*");
        JsonObject env = new JsonObject();
        try {
            if (h == null) throw new Fail(404, "no such path: " + r.path);
            Object o;
            synchronized (r.db) {
                o = h.handle(r);
                if (!(o instanceof Raw)) o = new Gson().toJsonTree(o);
            }
            if (o instanceof Raw) {
                Raw raw = (Raw) o;
                rep.type = raw.type;
                rep.body = raw.body;
                if (r.range != null && r.range.startsWith("bytes=")) range(rep, r.range.substring(6));
                return rep;
            }
            env.addProperty("status", 1);
            env.addProperty("code", 200);
            env.addProperty("message", "成功");
            env.add("result", (JsonElement) o);
        } catch (Fail f) {
            if (f.code == 404) rep.code = 404;
            env.addProperty("status", 0);
            env.addProperty("code", f.code);
            env.addProperty("message", f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            env.addProperty("status", 0);
            env.addProperty("code", 500);
            env.addProperty("message", String.valueOf(e));
        }
        rep.status = env.get("status").getAsInt();
        rep.body = env.toString().getBytes(StandardCharsets.UTF_8);
        return rep;
    }

    // Range: bytes=a-b / a- / -n
    private static void range(Reply rep, String spec) {
        int len = rep.body.length;
        String[] se = spec.split("-", -1);
        int from = se[0].isEmpty() ? len - Integer.parseInt(se[1]) : Integer.parseInt(se[0]);
        int to = se[0].isEmpty() || se[1].isEmpty() ? len - 1 : Math.min(len - 1, Integer.parseInt(se[1]));
        rep.code = 206;
        rep.range = "bytes " + from + "-" + to + "/" + len;
        rep.body = Arrays.copyOfRange(rep.body, from, to + 1);
    }
}

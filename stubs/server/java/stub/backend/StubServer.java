// Stand-in for the app's backend: a small HTTP/1.1 server that the app reaches as its proxy.
package stub.backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class StubServer {

    // 文件都在 stubs/server 下（从工程根目录运行）
    static final String DIR = "stubs/server/";
    // 自签证书，CN/SAN = app.service.example
    public static final String KEYSTORE = DIR + "stub.p12";
    public static final String KEYSTORE_PASSWORD = "stubpass";

    public Store store;
    private final ServerSocket server;
    private final SSLContext ssl;

    private StubServer() throws Exception {
        store = Store.load(DIR + "store.json");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    /** 启动：新的存储（从 store.json 读入），回环地址上的空闲端口 */
    public static StubServer start() throws Exception {
        final StubServer s = new StubServer();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                s.acceptLoop();
            }
        }, "stub-accept");
        t.setDaemon(true);
        t.start();
        return s;
    }

    private final java.util.concurrent.atomic.AtomicInteger inFlight = new java.util.concurrent.atomic.AtomicInteger();
    private volatile long lastReply;

    /** 有请求在处理，或刚答完（客户端回调尚未到） */
    public boolean busy() {
        return inFlight.get() > 0 || System.currentTimeMillis() - lastReply < 150;
    }

    /** 本服务所发媒体文件的时长（毫秒），不是本服务的文件则为 0 */
    public int mediaDuration(String url) {
        int i = url.indexOf("/files/");
        return i < 0 ? 0 : Files.duration(url.substring(i + 7));
    }

    /** 重新从 store.json 读入存储 */
    public void reset() throws IOException {
        store = Store.load(DIR + "store.json");
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    /** 让本 JVM 的 http/https 请求都经过这个代理，并信任它的证书 */
    public void useAsProxy() {
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        String port = String.valueOf(port());
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", port);
        System.clearProperty("http.nonProxyHosts");
        System.setProperty("javax.net.ssl.trustStore", new File(KEYSTORE).getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", KEYSTORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start();
        System.out.println("stub backend on port " + s.port());
        Thread.currentThread().join();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket c = server.accept();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(c);
                    }
                }, "stub-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // 关闭时退出
            }
        }
    }

    // 一个连接：keep-alive，可被 CONNECT 升级为 TLS
    private void serve(Socket c) {
        try {
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            while (true) {
                String line = readLine(in);
                if (line == null) break;
                if (line.isEmpty()) continue;
                String[] rl = line.split(" ");
                Map<String, String> headers = new LinkedHashMap<>();
                for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                    int i = h.indexOf(':');
                    if (i > 0) headers.put(h.substring(0, i).trim().toLowerCase(Locale.ROOT), h.substring(i + 1).trim());
                }
                if (rl[0].equals("CONNECT")) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    String[] hp = rl[1].split(":");
                    SSLSocket tls = (SSLSocket) ssl.getSocketFactory().createSocket(c, hp[0], c.getPort(), true);
                    tls.setUseClientMode(false);
                    c = tls;
                    in = new BufferedInputStream(tls.getInputStream());
                    out = tls.getOutputStream();
                    continue;
                }
                byte[] body = new byte[0];
                if (headers.containsKey("content-length")) {
                    body = readN(in, Integer.parseInt(headers.get("content-length")));
                }
                inFlight.incrementAndGet();
                try {
                    handle(rl[0], rl[1], headers, body, out);
                } finally {
                    lastReply = System.currentTimeMillis();
                    inFlight.decrementAndGet();
                }
                if ("close".equalsIgnoreCase(headers.get("connection"))) break;
            }
        } catch (IOException e) {
            // 客户端断开
        } finally {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void handle(String method, String target, Map<String, String> headers, byte[] body, OutputStream out) throws IOException {
        // 绝对地址 http://host/path?q 或 /path?q
        if (target.startsWith("http://") || target.startsWith("https://")) {
            int s = target.indexOf('/', target.indexOf("//") + 2);
            target = s < 0 ? "/" : target.substring(s);
        }
        int q = target.indexOf('?');
        String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/{2,}", "/");
        Map<String, String> params = new LinkedHashMap<>();
        if (q >= 0) parseForm(target.substring(q + 1), params);
        String type = headers.get("content-type");
        if (body.length > 0 && type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        // data 字段是一段 JSON 文本，拆开并入参数
        if (params.containsKey("data")) {
            try {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(params.get("data")).getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } catch (RuntimeException ignored) {
            }
        }
        Routes.Req req = new Routes.Req(path, params, headers.get("range"), store);
        req.body = body;
        Routes.Reply r = Routes.dispatch(req);
        StringBuilder h = new StringBuilder("HTTP/1.1 ").append(r.code).append(r.code == 206 ? " Partial Content" : r.code == 404 ? " Not Found" : " OK")
                .append("\r\nContent-Type: ").append(r.type)
                .append("\r\nContent-Length: ").append(r.body.length);
        if (r.range != null) h.append("\r\nContent-Range: ").append(r.range);
        h.append("\r\nAccept-Ranges: bytes\r\n\r\n");
        out.write(h.toString().getBytes(StandardCharsets.UTF_8));
        if (!method.equals("HEAD")) out.write(r.body);
        out.flush();
        System.out.println("[stub] " + method + " " + path + " " + shortParams(params) + " -> " + r.code + (r.status != null ? " status " + r.status : ""));
    }

    // 公共查询串里与日志无关的字段
    private static final List<String> NOISE = Arrays.asList("headSeq", "requestTime", "sign", "appId", "appKey", "deviceId", "device", "version", "data");

    private static String shortParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (NOISE.contains(e.getKey())) continue;
            sb.append(sb.length() == 0 ? "" : ",").append(e.getKey()).append('=').append(e.getValue());
        }
        return "{" + (sb.length() > 120 ? sb.substring(0, 120) + "…" : sb) + "}";
    }

    private static void parseForm(String s, Map<String, String> into) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            into.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int ch;
        while ((ch = in.read()) != -1 && ch != '\n') {
            if (ch != '\r') b.write(ch);
        }
        return ch == -1 && b.size() == 0 ? null : b.toString("UTF-8");
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        for (int off = 0, r; off < n; off += r) {
            if ((r = in.read(b, off, n - off)) < 0) throw new IOException("short body");
        }
        return b;
    }
}

// Stand-in for the app's backend: its data store, seeded from store.json; writes change it in memory.
package stub.backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stub.backend.Routes.Fail;

public class Store {

    public final JsonObject root;
    // 本次运行最后发出的短信验证码（手机收到的短信）
    public String lastSmsCode;

    private Store(JsonObject root) {
        this.root = root;
    }

    /** store.json, then each store/*.json of an area merged in: lists appended, objects merged */
    static Store load(String file) throws IOException {
        JsonObject root = read(new File(file));
        File[] parts = new File(new File(file).getParentFile(), "store").listFiles((d, n) -> n.endsWith(".json"));
        if (parts != null) {
            Arrays.sort(parts);
            for (File f : parts) merge(root, read(f));
        }
        return new Store(root);
    }

    private static JsonObject read(File f) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    private static void merge(JsonObject into, JsonObject from) {
        for (java.util.Map.Entry<String, JsonElement> e : from.entrySet()) {
            JsonElement old = into.get(e.getKey());
            if (old != null && old.isJsonArray() && e.getValue().isJsonArray()) old.getAsJsonArray().addAll(e.getValue().getAsJsonArray());
            else if (old != null && old.isJsonObject() && e.getValue().isJsonObject()) merge(old.getAsJsonObject(), e.getValue().getAsJsonObject());
            else into.add(e.getKey(), e.getValue());
        }
    }

    /** 一个集合的全部记录 */
    public List<JsonObject> all(String name) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : root.getAsJsonArray(name)) l.add(e.getAsJsonObject());
        return l;
    }

    /** 按字段值找一条记录，没有时 null */
    public JsonObject find(String name, String key, Object value) {
        for (JsonObject o : all(name)) {
            if (o.has(key) && o.get(key).getAsString().equals(String.valueOf(value))) return o;
        }
        return null;
    }

    int nextId(String name, String key) {
        int max = 0;
        for (JsonObject o : all(name)) max = Math.max(max, o.get(key).getAsInt());
        return max + 1;
    }

    // 会话：token → userId
    JsonObject userOf(String token) {
        JsonObject s = root.getAsJsonObject("sessions");
        return token == null || !s.has(token) ? null : find("users", "userId", s.get(token).getAsInt());
    }

    String newSession(JsonObject user) {
        String t = UUID.randomUUID().toString().replace("-", "");
        root.getAsJsonObject("sessions").addProperty(t, user.get("userId").getAsInt());
        return t;
    }

    /** 第 pageNo 页（从 1 起） */
    static JsonArray page(List<JsonObject> items, int pageNo, int pageSize) {
        JsonArray a = new JsonArray();
        for (int i = Math.max(0, (pageNo - 1) * pageSize); i < Math.min(items.size(), pageNo * pageSize); i++) {
            a.add(items.get(i));
        }
        return a;
    }

    /** 关键字搜索：任一给出的字段含关键字（不分大小写） */
    static List<JsonObject> search(List<JsonObject> items, String keyword, String... fields) {
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : items) {
            for (String f : fields) {
                if (o.has(f) && o.get(f).getAsString().toLowerCase(Locale.ROOT).contains(k)) {
                    l.add(o);
                    break;
                }
            }
        }
        return l;
    }

    static int num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    JsonObject product(int id) throws Fail {
        JsonObject p = find("products", "productId", id);
        if (p == null) throw new Fail(500, "产品不存在");
        return p;
    }

    JsonObject shop(int shopId) throws Fail {
        JsonObject s = find("shops", "shopId", shopId);
        if (s == null) throw new Fail(400, "店铺不存在");
        return s;
    }

    /** 产品的标签记录 */
    JsonArray tags(JsonObject p) {
        JsonArray a = new JsonArray();
        if (p.has("tags")) for (JsonElement t : p.getAsJsonArray("tags")) a.add(find("tags", "id", t.getAsInt()));
        return a;
    }

    /** 标签为空时都算 */
    static boolean hasTag(JsonObject p, String tag) {
        if (tag.isEmpty()) return true;
        if (p.has("tags")) for (JsonElement t : p.getAsJsonArray("tags")) if (t.getAsString().equals(tag)) return true;
        return false;
    }

    /** 带这个标签的视频 */
    List<JsonObject> videos(String tag) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : all("products")) if (num(p, "isVideo") == 1 && hasTag(p, tag)) l.add(p);
        return l;
    }

    /** 列表项：记录的副本，不带子列表，补上店铺名和分类名 */
    JsonObject item(JsonObject o) {
        JsonObject c = new JsonObject();
        for (String k : o.keySet()) {
            if (!o.get(k).isJsonArray()) c.add(k, o.get(k).deepCopy());
        }
        JsonObject shop = find("shops", "shopId", num(o, "shopId"));
        if (shop != null && !c.has("shopName")) c.addProperty("shopName", shop.get("shopName").getAsString());
        JsonObject cat = find("categories", "categoriesId", num(o, "categoryId"));
        if (cat != null && !c.has("categoryName")) c.addProperty("categoryName", cat.get("categoryName").getAsString());
        return c;
    }
}

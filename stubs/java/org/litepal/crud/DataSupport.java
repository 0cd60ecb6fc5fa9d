// Stand-in for LitePal (org.litepal, old DataSupport API), not served: model classes as SQLite tables.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 表名是类名小写，列是各字段名小写（String、整数、小数、布尔），另有主键 id。
 * 模型里若自己声明了 id 字段，则由主键填入。
 */
public class DataSupport {
    private static final Set<Class<?>> created = new HashSet<>();
    private static SQLiteDatabase createdIn;
    private static final List<Class<?>> TYPES = Arrays.asList(String.class, int.class, Integer.class, long.class,
            Long.class, short.class, Short.class, boolean.class, Boolean.class, float.class, Float.class,
            double.class, Double.class);

    private long baseObjId;

    /** 新对象插入一行；已保存过的对象更新其行（行已不在时重新插入） */
    public boolean save() {
        SQLiteDatabase db = db(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(getClass())) {
                put(values, f.getName().toLowerCase(), f.get(this));
            }
            // An SQLite error thrown by update escapes save as an exception here, while LitePal's
            // save catches exceptions and returns false.
            if (baseObjId > 0 && db.update(table(getClass()), values, "id=?", new String[]{"" + baseObjId}) > 0) {
                return true;
            }
            long id = db.insert(table(getClass()), null, values);
            if (id == -1) return false;
            setId(this, id);
            return true;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static ClusterQuery where(String... conditions) {
        ClusterQuery q = new ClusterQuery();
        q.conditions = conditions;
        return q;
    }

    public static ClusterQuery order(String column) {
        ClusterQuery q = new ClusterQuery();
        q.order = column;
        return q;
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, new String[0], "id", null);
    }

    public static <T> T findFirst(Class<T> modelClass) {
        List<T> list = query(modelClass, new String[0], "id", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> T findLast(Class<T> modelClass) {
        List<T> list = query(modelClass, new String[0], "id desc", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** sql[0] 是语句，其余是 ? 的参数 */
    public static Cursor findBySQL(String... sql) {
        return LitePal.getDatabase().rawQuery(sql[0], Arrays.copyOfRange(sql, 1, sql.length));
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return db(modelClass).delete(table(modelClass), clause(conditions), args(conditions));
    }

    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return db(modelClass).update(table(modelClass), values, clause(conditions), args(conditions));
    }

    static <T> List<T> query(Class<T> modelClass, String[] conditions, String order, String limit) {
        List<T> list = new ArrayList<>();
        List<Field> fields = columns(modelClass);
        try (Cursor c = db(modelClass).query(table(modelClass), null, clause(conditions), args(conditions),
                null, null, order, limit)) {
            while (c.moveToNext()) {
                T t = newInstance(modelClass);
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName().toLowerCase());
                    if (i >= 0 && !c.isNull(i)) f.set(t, read(c, i, f.getType()));
                }
                setId(t, c.getLong(c.getColumnIndex("id")));
                list.add(t);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return list;
    }

    private static String clause(String[] conditions) {
        return conditions.length > 0 ? conditions[0] : null;
    }

    private static String[] args(String[] conditions) {
        return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }

    private static String table(Class<?> c) {
        return c.getSimpleName().toLowerCase();
    }

    /** 取数据库，并在第一次用到该类时建表 */
    private static SQLiteDatabase db(Class<?> c) {
        SQLiteDatabase db = LitePal.getDatabase();
        synchronized (created) {
            if (db != createdIn) {
                created.clear();
                createdIn = db;
            }
            if (created.add(c)) {
                // create table if not exists leaves an existing table untouched. A field added to
                // a model later therefore gets no column: insert then returns -1, so save gives
                // false. LitePal adds the column when the schema version is raised.
                StringBuilder sql = new StringBuilder("create table if not exists ").append(table(c))
                        .append(" (id integer primary key autoincrement");
                for (Field f : columns(c)) {
                    Class<?> t = f.getType();
                    sql.append(", ").append(f.getName().toLowerCase()).append(t == String.class ? " text"
                            : t == float.class || t == double.class || t == Float.class || t == Double.class ? " real" : " integer");
                }
                db.execSQL(sql.append(")").toString());
            }
        }
        return db;
    }

    /** 模型类（到 DataSupport 为止）的非静态、非 transient、简单类型字段，id 除外 */
    private static List<Field> columns(Class<?> c) {
        List<Field> list = new ArrayList<>();
        for (; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Fields of any type outside TYPES, such as Date or another model class, get no
                // column here. LitePal maps dates to columns and stores associations between
                // models.
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.getName().equalsIgnoreCase("id")
                        || !TYPES.contains(f.getType())) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static void put(ContentValues values, String key, Object v) {
        if (v == null) values.putNull(key);
        else if (v instanceof Boolean) values.put(key, (Boolean) v ? 1 : 0);
        else if (v instanceof Float || v instanceof Double) values.put(key, ((Number) v).doubleValue());
        else if (v instanceof Number) values.put(key, ((Number) v).longValue());
        else values.put(key, v.toString());
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == String.class) return c.getString(i);
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == float.class || t == Float.class) return c.getFloat(i);
        return c.getDouble(i);
    }

    /** 用无参构造；没有时用参数最少的构造，参数给默认值 */
    private static <T> T newInstance(Class<T> c) throws ReflectiveOperationException {
        Constructor<?> best = null;
        for (Constructor<?> k : c.getDeclaredConstructors()) {
            if (best == null || k.getParameterCount() < best.getParameterCount()) best = k;
        }
        Class<?>[] types = best.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i].isPrimitive()) args[i] = Array.get(Array.newInstance(types[i], 1), 0);
        }
        best.setAccessible(true);
        return c.cast(best.newInstance(args));
    }

    /** 主键写回对象，模型自己的 id 字段（int 或 long）也一并写 */
    private static void setId(Object o, long id) {
        ((DataSupport) o).baseObjId = id;
        for (Class<?> c = o.getClass(); c != DataSupport.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField("id");
                f.setAccessible(true);
                if (f.getType() == int.class || f.getType() == Integer.class) f.set(o, (int) id);
                else if (f.getType() == long.class || f.getType() == Long.class) f.set(o, id);
                return;
            } catch (ReflectiveOperationException ignored) {
            }
        }
    }
}

/*
 * Each table is created once per LiteOrm instance with CREATE TABLE IF NOT EXISTS and is never
 * altered, so a field added to a class whose table already exists gets no column, unlike LiteOrm,
 * which adds new columns to existing tables.
 */
package com.litesuits.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for LiteOrm: a small ORM over the platform's SQLiteDatabase. Each @Table class is one
 * table, created when first used; every non-static field is a column, named by its @Column or
 * else by the field; the @PrimaryKey field is numbered by the database. Values are bound as
 * parameters.
 */
public class LiteOrm {

    private final DataBaseConfig config;
    private final SQLiteOpenHelper helper;
    private final Set<Class<?>> tables = new HashSet<>();

    private LiteOrm(final DataBaseConfig config) {
        this.config = config;
        helper = new SQLiteOpenHelper(config.context, config.dbName, null, config.dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (config.onUpdateListener != null) {
                    config.onUpdateListener.onUpdate(db, oldVersion, newVersion);
                }
            }
        };
    }

    public static LiteOrm newSingleInstance(DataBaseConfig config) {
        return new LiteOrm(config);
    }

    private static String table(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null ? table.value() : type.getSimpleName();
    }

    private static ArrayList<Field> fields(Class<?> type) {
        ArrayList<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String column(Field field) {
        Column column = field.getAnnotation(Column.class);
        return column != null ? column.value() : field.getName();
    }

    private static Field key(Class<?> type) {
        for (Field field : fields(type)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        throw new IllegalArgumentException(type + " has no @PrimaryKey");
    }

    private static boolean isInteger(Class<?> c) {
        return c == int.class || c == long.class || c == short.class || c == byte.class || c == boolean.class
                || c == Integer.class || c == Long.class || c == Short.class || c == Byte.class || c == Boolean.class;
    }

    private SQLiteDatabase db(Class<?> type) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (tables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(type) + " (");
            Field key = key(type);
            for (Field field : fields(type)) {
                Class<?> c = field.getType();
                sql.append(column(field)).append(isInteger(c) ? " INTEGER" : c == double.class || c == float.class ? " REAL" : " TEXT");
                if (field.equals(key)) {
                    sql.append(" PRIMARY KEY AUTOINCREMENT");
                }
                sql.append(',');
            }
            sql.setCharAt(sql.length() - 1, ')');
            db.execSQL(sql.toString());
        }
        return db;
    }

    private static ContentValues values(Object o, boolean withKey) {
        ContentValues values = new ContentValues();
        Field key = key(o.getClass());
        try {
            for (Field field : fields(o.getClass())) {
                if (field.equals(key) && !withKey) {
                    continue;
                }
                Object v = field.get(o);
                if (v == null) {
                    values.putNull(column(field));
                } else if (v instanceof Boolean) {
                    values.put(column(field), (Boolean) v ? 1 : 0);
                } else if (v instanceof Double || v instanceof Float) {
                    values.put(column(field), ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    values.put(column(field), ((Number) v).longValue());
                } else {
                    values.put(column(field), v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * Always inserts and leaves out the key so that the database numbers a new row, which means
     * saving the same object twice adds two rows; LiteOrm's save replaces the row that has the
     * same key instead.
     */
    public long save(Object o) {
        long id = db(o.getClass()).insert(table(o.getClass()), null, values(o, false));
        try {
            Field key = key(o.getClass());
            if (key.getType() == long.class) {
                key.setLong(o, id);
            } else if (key.getType() == int.class) {
                key.setInt(o, (int) id);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return id;
    }

    public int save(Collection<?> collection) {
        int n = 0;
        for (Object o : collection) {
            if (save(o) != -1) {
                n++;
            }
        }
        return n;
    }

    private static String keyValue(Object o) {
        try {
            return String.valueOf(key(o.getClass()).get(o));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public int update(Object o) {
        return db(o.getClass()).update(table(o.getClass()), values(o, false),
                column(key(o.getClass())) + "=?", new String[]{keyValue(o)});
    }

    public <T> ArrayList<T> query(Class<T> type) {
        return query(new QueryBuilder<>(type));
    }

    public <T> ArrayList<T> query(QueryBuilder<T> builder) {
        Class<T> type = builder.getQueryClass();
        ArrayList<T> result = new ArrayList<>();
        Cursor cursor = db(type).query(table(type), null, builder.getWhere(), builder.getWhere() == null ? null : builder.getWhereArgs(),
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                T o = type.newInstance();
                for (Field field : fields(type)) {
                    int i = cursor.getColumnIndex(column(field));
                    if (i < 0 || cursor.isNull(i)) {
                        continue;
                    }
                    Class<?> c = field.getType();
                    if (c == int.class || c == Integer.class) {
                        field.set(o, cursor.getInt(i));
                    } else if (c == long.class || c == Long.class) {
                        field.set(o, cursor.getLong(i));
                    } else if (c == boolean.class || c == Boolean.class) {
                        field.set(o, cursor.getInt(i) != 0);
                    } else if (c == double.class || c == Double.class) {
                        field.set(o, cursor.getDouble(i));
                    } else if (c == float.class || c == Float.class) {
                        field.set(o, cursor.getFloat(i));
                    } else {
                        field.set(o, cursor.getString(i));
                    }
                }
                result.add(o);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    public long queryCount(Class<?> type) {
        Cursor cursor = db(type).rawQuery("SELECT COUNT(*) FROM " + table(type), null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public int delete(Object o) {
        return db(o.getClass()).delete(table(o.getClass()), column(key(o.getClass())) + "=?", new String[]{keyValue(o)});
    }

    public int delete(Class<?> type) {
        return db(type).delete(table(type), null, null);
    }

    public int delete(Collection<?> collection) {
        int n = 0;
        for (Object o : collection) {
            n += delete(o);
        }
        return n;
    }

    public boolean deleteDatabase() {
        helper.close();
        tables.clear();
        return config.context.deleteDatabase(config.dbName);
    }
}

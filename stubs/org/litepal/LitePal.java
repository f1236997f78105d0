// Small working replacement for LitePal, which is not served here: each model class is a SQLite
// table with a column per String field, made on first use.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LitePal {
    private static final String DATABASE = "litepal.db";
    private static Context context;
    private static SQLiteDatabase database;
    private static final Set<Class<?>> created = new HashSet<>();

    public static void initialize(Context context) {
        LitePal.context = context.getApplicationContext();
        database = null;
        created.clear();
    }

    /** The model's own String fields, which are its columns. */
    public static List<Field> columns(Class<?> model) {
        List<Field> fields = new ArrayList<>();
        for (Field field : model.getDeclaredFields()) {
            // Only non-static String fields become columns here, whereas real LitePal also maps
            // primitive, boxed number, boolean and Date fields.
            if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    public static synchronized SQLiteDatabase table(Class<?> model) {
        if (database == null) {
            database = context.openOrCreateDatabase(DATABASE, Context.MODE_PRIVATE, null);
        }
        // Each table is created on first use with CREATE TABLE IF NOT EXISTS, whereas real LitePal
        // builds its tables from the models listed in litepal.xml and upgrades them by version.
        if (created.add(model)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + model.getSimpleName() + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(model)) {
                sql.append(", ").append(field.getName()).append(" TEXT");
            }
            database.execSQL(sql.append(")").toString());
        }
        return database;
    }

    public static Query where(String... conditions) {
        return new Query(conditions);
    }

    public static int deleteAll(Class<?> model, String... conditions) {
        return table(model).delete(model.getSimpleName(), selection(conditions), arguments(conditions));
    }

    /** The WHERE clause of LitePal's conditions (the first), and below its arguments (the rest). */
    public static String selection(String... conditions) {
        return conditions.length == 0 ? null : conditions[0];
    }

    public static String[] arguments(String... conditions) {
        return conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    public static ContentValues values(Object row, boolean setOnly) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(row.getClass())) {
                Object value = field.get(row);
                if (value != null || !setOnly) {
                    values.put(field.getName(), (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    public static class Query {
        private final String[] conditions;

        Query(String[] conditions) {
            this.conditions = conditions;
        }

        public <T> List<T> find(Class<T> model) {
            List<T> rows = new ArrayList<>();
            try (Cursor cursor = table(model).query(model.getSimpleName(), null,
                    selection(conditions), arguments(conditions), null, null, "id")) {
                while (cursor.moveToNext()) {
                    T row = model.getDeclaredConstructor().newInstance();
                    for (Field field : columns(model)) {
                        field.set(row, cursor.getString(cursor.getColumnIndexOrThrow(field.getName())));
                    }
                    rows.add(row);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return rows;
        }
    }
}

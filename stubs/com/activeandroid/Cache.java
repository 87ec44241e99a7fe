// Stand-in for ActiveAndroid's Cache (the ORM library is not served): holds the application
// context and the SQLite database, and maps a model class to its table (named after the class)
// and columns (its public instance fields of plain types).
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public final class Cache {
    private static Context context;
    private static SQLiteOpenHelper databaseHelper;

    private Cache() {
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Unlike ActiveAndroid, whose initialize returns early when it was already initialized, this
     * stub closes the old helper and starts over on every call.
     */
    static synchronized void initialize(final Configuration configuration) {
        // A new application (each Robolectric test makes one) gets a fresh database helper.
        dispose();
        context = configuration.context;
        databaseHelper = new SQLiteOpenHelper(configuration.context, configuration.databaseName, null, configuration.databaseVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<? extends Model> type : configuration.modelClasses) {
                    db.execSQL(createTableSql(type));
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Unlike ActiveAndroid, whose upgrade runs the migration scripts, this stub only
                // creates the tables that are missing, so columns are never added to an existing
                // table.
                onCreate(db);
            }
        };
    }

    static synchronized void dispose() {
        if (databaseHelper != null) {
            databaseHelper.close();
        }
        databaseHelper = null;
        context = null;
    }

    public static synchronized SQLiteDatabase openDatabase() {
        if (databaseHelper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize was not called");
        }
        return databaseHelper.getWritableDatabase();
    }

    public static String getTableName(Class<?> type) {
        return type.getSimpleName();
    }

    static List<Field> getColumnFields(Class<?> type) {
        List<Field> columns = new ArrayList<>();
        for (Field field : type.getFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) continue;
            if (sqlType(field.getType()) != null) columns.add(field);
        }
        return columns;
    }

    static String sqlType(Class<?> type) {
        if (type == String.class) return "TEXT";
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) return "REAL";
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) return "INTEGER";
        return null;
    }

    private static String createTableSql(Class<?> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName(type))
                .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : getColumnFields(type)) {
            sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
        }
        return sql.append(')').toString();
    }
}

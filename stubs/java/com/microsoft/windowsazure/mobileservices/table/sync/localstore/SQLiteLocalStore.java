/*
 * Stand-in for the Azure Mobile Apps Android client's SQLiteLocalStore, written for this project:
 * the offline store in an Android SQLite database. Each defined table keeps its items as rows, one
 * column per defined field, "id" the primary key. The table __operations keeps the local inserts,
 * updates and deletes waiting for a push, one row per write, in order.
 */
package com.microsoft.windowsazure.mobileservices.table.sync.localstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.TableOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SQLiteLocalStore extends SQLiteOpenHelper {

    private static final String OPERATIONS_TABLE = "__operations";

    // Every DB object opens its own store, several of them on the same file, and push and pull
    // write from background threads; one lock keeps all of them to one statement at a time.
    private static final Object LOCK = new Object();

    private final Map<String, Map<String, ColumnDataType>> mTables = new HashMap<>();

    public SQLiteLocalStore(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + OPERATIONS_TABLE + " (seq INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " table_name TEXT NOT NULL, item_id TEXT NOT NULL, kind TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // defineTable adds the columns a newer version defines.
    }

    /** Creates the table, or adds the columns it lacks. */
    public void defineTable(String name, Map<String, ColumnDataType> columns) {
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("CREATE TABLE IF NOT EXISTS " + quote(name) + " (id TEXT PRIMARY KEY)");
            Set<String> existing = new HashSet<>();
            try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(name) + ")", null)) {
                while (cursor.moveToNext()) {
                    existing.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                }
            }
            for (Map.Entry<String, ColumnDataType> column : columns.entrySet()) {
                if (!existing.contains(column.getKey())) {
                    db.execSQL("ALTER TABLE " + quote(name) + " ADD COLUMN " + quote(column.getKey())
                            + (column.getValue() == ColumnDataType.Integer ? " INTEGER" : " TEXT"));
                }
            }
            Map<String, ColumnDataType> defined = new HashMap<>(columns);
            defined.put("id", ColumnDataType.String);
            mTables.put(name, defined);
        }
    }

    /** The rows matching the query's filter, in its order, at most its top. */
    public List<JsonObject> read(String table, Query query) {
        String sql = "SELECT * FROM " + quote(table) + where(query);
        if (query.getSqlOrderBy() != null) {
            sql += " ORDER BY " + query.getSqlOrderBy();
        }
        if (query.getTop() != null) {
            sql += " LIMIT " + query.getTop();
        }
        List<JsonObject> rows = new ArrayList<>();
        synchronized (LOCK) {
            try (Cursor cursor = getReadableDatabase().rawQuery(sql, query.getSqlArgs())) {
                while (cursor.moveToNext()) {
                    rows.add(toJson(table, cursor));
                }
            }
        }
        return rows;
    }

    /** How many rows match the query's filter, whatever its top. */
    public int count(String table, Query query) {
        synchronized (LOCK) {
            try (Cursor cursor = getReadableDatabase().rawQuery(
                    "SELECT COUNT(*) FROM " + quote(table) + where(query), query.getSqlArgs())) {
                cursor.moveToFirst();
                return cursor.getInt(0);
            }
        }
    }

    /** The row with this id, or null. */
    public JsonObject lookup(String table, String id) {
        synchronized (LOCK) {
            try (Cursor cursor = getReadableDatabase().rawQuery(
                    "SELECT * FROM " + quote(table) + " WHERE id = ?", new String[]{id})) {
                return cursor.moveToFirst() ? toJson(table, cursor) : null;
            }
        }
    }

    /** A local insert: fails if the id is already there; queued for push. */
    public void insert(String table, JsonObject item) {
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                db.insertOrThrow(quote(table), null, toValues(table, item));
                queue(db, table, item.get("id").getAsString(), TableOperation.Kind.Insert);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /** A local update: the item's fields replace the row's; queued for push. */
    public void update(String table, JsonObject item) {
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                write(db, table, item);
                queue(db, table, item.get("id").getAsString(), TableOperation.Kind.Update);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /** A local delete; queued for push, unless the item's insert is still queued. */
    public void delete(String table, String id) {
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                db.delete(quote(table), "id = ?", new String[]{id});
                if (db.delete(OPERATIONS_TABLE, "table_name = ? AND item_id = ? AND kind = ?",
                        new String[]{table, id, TableOperation.Kind.Insert.name()}) > 0) {
                    // Never pushed: the insert and its later changes cancel out with the delete.
                    db.delete(OPERATIONS_TABLE, "table_name = ? AND item_id = ?", new String[]{table, id});
                } else {
                    queue(db, table, id, TableOperation.Kind.Delete);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Stores an item the server sent, unless a local change of that item is still waiting for a
     * push: the local change is newer. Only the fields present are written.
     */
    public void merge(String table, JsonObject item) {
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            if (!hasOperations(db, table, item.get("id").getAsString())) {
                write(db, table, item);
            }
        }
    }

    /** The operations waiting for a push, oldest first. */
    public List<TableOperation> readOperations() {
        List<TableOperation> operations = new ArrayList<>();
        synchronized (LOCK) {
            try (Cursor cursor = getReadableDatabase().rawQuery(
                    "SELECT seq, kind, table_name, item_id FROM " + OPERATIONS_TABLE + " ORDER BY seq", null)) {
                while (cursor.moveToNext()) {
                    operations.add(new TableOperation(cursor.getLong(0), TableOperation.Kind.valueOf(cursor.getString(1)),
                            cursor.getString(2), cursor.getString(3)));
                }
            }
        }
        return operations;
    }

    /** Whether any change of this table waits for a push. */
    public boolean hasOperations(String table) {
        synchronized (LOCK) {
            try (Cursor cursor = getReadableDatabase().rawQuery(
                    "SELECT 1 FROM " + OPERATIONS_TABLE + " WHERE table_name = ? LIMIT 1", new String[]{table})) {
                return cursor.moveToFirst();
            }
        }
    }

    /**
     * Drops a pushed operation and stores the item the server answered with (null for none),
     * unless a later local change of the item waits for its own push.
     */
    public void completeOperation(TableOperation operation, JsonObject result) {
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                db.delete(OPERATIONS_TABLE, "seq = ?", new String[]{String.valueOf(operation.getId())});
                if (result != null && operation.getKind() != TableOperation.Kind.Delete
                        && !hasOperations(db, operation.getTableName(), operation.getItemId())) {
                    write(db, operation.getTableName(), result);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    private static void queue(SQLiteDatabase db, String table, String id, TableOperation.Kind kind) {
        ContentValues values = new ContentValues();
        values.put("table_name", table);
        values.put("item_id", id);
        values.put("kind", kind.name());
        db.insertOrThrow(OPERATIONS_TABLE, null, values);
    }

    private static boolean hasOperations(SQLiteDatabase db, String table, String id) {
        try (Cursor cursor = db.rawQuery("SELECT 1 FROM " + OPERATIONS_TABLE
                + " WHERE table_name = ? AND item_id = ? LIMIT 1", new String[]{table, id})) {
            return cursor.moveToFirst();
        }
    }

    /** Updates the row with the item's id, or inserts it when there is none. */
    private void write(SQLiteDatabase db, String table, JsonObject item) {
        ContentValues values = toValues(table, item);
        if (db.update(quote(table), values, "id = ?", new String[]{item.get("id").getAsString()}) == 0) {
            db.insertOrThrow(quote(table), null, values);
        }
    }

    private Map<String, ColumnDataType> columns(String table) {
        Map<String, ColumnDataType> columns = mTables.get(table);
        if (columns == null) {
            throw new IllegalStateException("Table " + table + " is not defined in this store");
        }
        return columns;
    }

    /** The item's fields that are defined columns; other fields are left out. */
    private ContentValues toValues(String table, JsonObject item) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, ColumnDataType> column : columns(table).entrySet()) {
            String name = column.getKey();
            if (!item.has(name)) {
                continue;
            }
            JsonElement value = item.get(name);
            if (value.isJsonNull()) {
                values.putNull(name);
            } else if (column.getValue() == ColumnDataType.Integer) {
                values.put(name, value.getAsLong());
            } else {
                values.put(name, value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        return values;
    }

    private JsonObject toJson(String table, Cursor cursor) {
        Map<String, ColumnDataType> columns = columns(table);
        JsonObject item = new JsonObject();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String name = cursor.getColumnName(i);
            if (cursor.isNull(i)) {
                item.add(name, JsonNull.INSTANCE);
            } else if (columns.get(name) == ColumnDataType.Integer) {
                item.add(name, new JsonPrimitive(cursor.getLong(i)));
            } else {
                item.add(name, new JsonPrimitive(cursor.getString(i)));
            }
        }
        return item;
    }

    private static String where(Query query) {
        return query.getSqlFilter() == null ? "" : " WHERE " + query.getSqlFilter();
    }

    private static String quote(String name) {
        return "`" + name.replace("`", "``") + "`";
    }
}

/*
 * A base for typed access to one table. A subclass supplies the table's creation, the mapping to
 * and from rows, and each row's id. The base turns these into queries, counts, updates and deletes
 * matched on the id column. Every operation goes through open, so the table exists before the
 * first statement, and each operation closes its cursor and connection in a finally block, so
 * nothing stays open between calls. Exceptions are not caught here and reach the caller.
 */
package media.video.music.slideshow.effect.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one table of the app's database, read and written as objects of T, by their id
 * column. Each call opens its own connection, makes the table when it is missing, and closes the
 * connection before returning.
 */
public abstract class TableStore<T> extends VideoShowDbHelper {

    /**
     * The table name is joined into the SQL as text, not bound as an argument.
     */
    protected final String table;
    /**
     * The column that updateRow and deleteRows compare against getId's value.
     */
    private final String idColumn;

    protected TableStore(Context context, String table, String idColumn) {
        super(context);
        this.table = table;
        this.idColumn = idColumn;
    }

    /**
     * Called on every open, so it has to leave an existing table and its rows in place.
     */
    protected abstract void createTable(SQLiteDatabase db);

    protected abstract ContentValues toValues(T row);

    protected abstract T fromCursor(Cursor c);

    protected abstract int getId(T row);

    /**
     * Each call hands out a connection that the caller has to close.
     */
    protected SQLiteDatabase open() {
        SQLiteDatabase db = getDatabase();
        createTable(db);
        return db;
    }

    /**
     * The sql is run as written, so its column list has to match what fromCursor reads. An
     * exception still closes the cursor and the connection before it propagates.
     */
    protected List<T> query(String sql, String[] args) {
        List<T> rows = new ArrayList<T>();
        SQLiteDatabase db = open();
        Cursor c = null;
        try {
            c = db.rawQuery(sql, args);
            while (c.moveToNext()) {
                rows.add(fromCursor(c));
            }
        } finally {
            if (c != null) {
                c.close();
            }
            db.close();
        }
        return rows;
    }

    /**
     * The query's first row, null when it finds none.
     */
    protected T queryFirst(String sql, String[] args) {
        List<T> rows = query(sql, args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * The first column of the query's first row, 0 when it finds none.
     */
    protected int queryInt(String sql, String[] args) {
        SQLiteDatabase db = open();
        Cursor c = null;
        try {
            c = db.rawQuery(sql, args);
            // count(*) always returns one row. The 0 fallback only applies to queries that can
            // return none.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            if (c != null) {
                c.close();
            }
            db.close();
        }
    }

    protected int countRows() {
        // For example, a table with 7 rows gives 7, and an empty table gives 0, not the fallback.
        return queryInt("select count(*) from " + table, null);
    }

    protected void updateRow(T row) {
        SQLiteDatabase db = open();
        try {
            // This is an update only: when no row has the id, nothing is written and no row is
            // added.
            db.update(table, toValues(row), idColumn + " = ?", new String[]{String.valueOf(getId(row))});
        } finally {
            db.close();
        }
    }

    protected void deleteRow(int id) {
        SQLiteDatabase db = open();
        try {
            db.delete(table, idColumn + " = ?", new String[]{String.valueOf(id)});
        } finally {
            db.close();
        }
    }

    /**
     * Deletes the rows in one transaction.
     */
    protected void deleteRows(List<T> rows) {
        SQLiteDatabase db = open();
        try {
            // All the deletes commit together or not at all. An empty list commits an empty
            // transaction.
            db.beginTransaction();
            for (T row : rows) {
                db.delete(table, idColumn + " = ?", new String[]{String.valueOf(getId(row))});
            }
            // This line is only reached when every delete succeeded. If any delete throws,
            // endTransaction in the finally block rolls all of them back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }
}

/*
 * Subclasses pass a table name and get openTable plus a small store of versions keyed by _id.
 * openTable takes a connection from getDatabase and runs the table's create statement first, so
 * the table exists before any read or write. Callers own the returned connection and must close
 * it, as saveVersion and findVersion do in finally.
 */
package media.video.music.slideshow.effect.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import media.video.music.slideshow.effect.tool.SettingsUtil;

/**
 * One table of the app's database, made from SettingsUtil's schema of that name when it is
 * missing. Each call opens its own connection and closes it before returning.
 */
public abstract class SettingsTable extends VideoShowDbHelper {

    /**
     * The table every query here uses, fixed at construction.
     */
    protected final String table;

    protected SettingsTable(Context context, String table) {
        super(context);
        this.table = table;
    }

    protected SQLiteDatabase openTable() {
        SQLiteDatabase db = getDatabase();
        try {
            // Runs on every open; ignoring the SQLiteException lets the open go on when the
            // statement fails on a table that already exists.
            db.execSQL(SettingsUtil.getCreateSql(table));
        } catch (SQLiteException e) {
            // already there
        }
        return db;
    }

    /** Records the version of the item with this id (_id, ver_code) as seen. */
    protected void saveVersion(int id, int verCode) {
        SQLiteDatabase db = openTable();
        try {
            ContentValues values = new ContentValues();
            values.put("_id", id);
            values.put("ver_code", verCode);
            // replace rather than insert, so saving an id again does not fail on a conflict.
            db.replace(table, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /** The version recorded for the id, or null when it was never recorded. */
    protected Integer findVersion(int id) {
        SQLiteDatabase db = openTable();
        Cursor cr = null;
        Integer code = null;
        try {
            // The id is bound as a string because the selection arguments are a String array.
            cr = db.query(table, new String[]{"ver_code"}, "_id = ?", new String[]{"" + id}, null, null, null);
            if (cr.moveToFirst()) {
                // Only the first matching row is read.
                code = cr.getInt(0);
            }
        } catch (Exception e) {
            // A failed query leaves code null, the same result as not found.
            e.printStackTrace();
        } finally {
            closeResources(db, cr);
        }
        return code;
    }
}

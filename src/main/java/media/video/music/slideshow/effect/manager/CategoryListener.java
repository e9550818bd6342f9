package media.video.music.slideshow.effect.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import media.video.music.slideshow.effect.gsonentity.MaterialCategory;
import media.video.music.slideshow.effect.tool.SettingsUtil;

/**
 * The version of each store category when the user last opened it, so a category the server has
 * changed since is marked: sound_category for sounds; its subclasses keep the other kinds.
 */
public class CategoryListener extends VideoShowDbHelper {

    private final String table;

    public CategoryListener(Context context) {
        this(context, "sound_category");
    }

    protected CategoryListener(Context context, String table) {
        super(context);
        this.table = table;
    }

    /** Records the category's current version as seen. */
    public void saveCategory(MaterialCategory category) {
        SQLiteDatabase db = openTable();
        try {
            ContentValues values = new ContentValues();
            values.put("_id", category.getId());
            values.put("ver_code", category.getVer_code());
            db.replace(table, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /** The version recorded for the category, or 0 when it was never opened. */
    public int getOldCode(int id) {
        SQLiteDatabase db = openTable();
        Cursor cr = null;
        int code = 0;
        try {
            cr = db.query(table, new String[]{"ver_code"}, "_id = ?", new String[]{"" + id}, null, null, null);
            if (cr.moveToFirst()) {
                code = cr.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResources(db, cr);
        }
        return code;
    }

    private SQLiteDatabase openTable() {
        SQLiteDatabase db = getDatabase();
        try {
            db.execSQL(SettingsUtil.getCreateSql(table));
        } catch (SQLiteException e) {
            // already there
        }
        return db;
    }
}

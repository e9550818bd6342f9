package media.video.music.slideshow.effect.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.tool.SettingsUtil;

/**
 * The store materials the user has opened, by id, so the store stops flagging them as new:
 * fx_history for effects; its subclasses keep the other kinds in their own tables. Each call
 * opens its own connection and closes it before returning.
 */
public class MaterialRecordStore extends VideoShowDbHelper {

    private final String table;

    public MaterialRecordStore(Context context) {
        this(context, "fx_history");
    }

    protected MaterialRecordStore(Context context, String table) {
        super(context);
        this.table = table;
    }

    /** Records the material as seen, with its version. */
    public void saveMaterial(Material material) {
        SQLiteDatabase db = openTable();
        try {
            ContentValues values = new ContentValues();
            values.put("_id", material.getId());
            values.put("ver_code", material.getVer_code());
            db.replace(table, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /** The recorded material (its id and version), or null when it was never opened. */
    public Material getMaterialById(int id) {
        SQLiteDatabase db = openTable();
        Cursor cr = null;
        Material material = null;
        try {
            cr = db.query(table, new String[]{"_id", "ver_code"}, "_id = ?", new String[]{"" + id}, null, null, null);
            if (cr.moveToFirst()) {
                material = new Material();
                material.setId(cr.getInt(0));
                material.setVer_code(cr.getInt(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResources(db, cr);
        }
        return material;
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

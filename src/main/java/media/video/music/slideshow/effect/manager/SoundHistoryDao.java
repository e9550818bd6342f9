/*
 * Records sound history entries in the sounds_history table as a material id plus a ver_code, and
 * reads them back as Material objects. saveMaterial looks up the id, creating the table and
 * querying again if the first query throws, then inserts a new row or updates the existing one.
 * Each public method opens its own database handle through the inherited helper and passes the
 * handle and cursor to closeResources in its finally block.
 */
package media.video.music.slideshow.effect.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.tool.SettingsUtil;

public class SoundHistoryDao extends VideoShowDbHelper {
	public SoundHistoryDao(Context context) {
		super(context);
	}
	
	public int saveMaterial(Material material) {
		int versionCode = 0;
		SQLiteDatabase db = getDatabase();
		Cursor cr = null;
		String query = String.format("select * from %s where _id='%s'", "sounds_history", material.getId());
		try {
			try {
				cr = db.rawQuery(query, null);
			} catch (SQLiteException e) {
				// the table may not exist yet: create it and query again
				db.execSQL(SettingsUtil.getCreateSql("sounds_history"));
				cr = db.rawQuery(query, null);
			}
			
			ContentValues values = buildContentValues(material);
			// No row exists for this id, so a new row is inserted and the method returns 0.
			if (cr.getCount() <= 0) {
				db.insert("sounds_history", null, values);
			} else {
				cr.moveToFirst();
				// The old row is read before the update so that its ver_code can be returned; a
				// stored ver_code of 3 is returned even though the row now holds 0.
				Material oldMaterial = cursorToMaterial(cr);
				db.update("sounds_history", values, " _id = ? ",
						new String[] { "" + material.getId() });
				versionCode = oldMaterial.getVer_code();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeResources(db, cr);
		}
		return versionCode;
	}
	
	public Material loadMaterial(int id) {
		SQLiteDatabase db = null;
		Cursor cr = null;
		Material material = null;
		try {
			db = getWritableDatabase();
			String query = String.format("select * from %s where _id='%s'", "sounds_history", id);
			cr = db.rawQuery(query, null);
			// Returns null when no row matches or when any step throws.
			if (cr.getCount() > 0) {
				cr.moveToFirst();
				material = cursorToMaterial(cr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeResources(db, cr);
		}
		return material;
	}
	
	private ContentValues buildContentValues(Material material) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("_id", material.getId());
		initialValues.put("ver_code", 0);
		return initialValues;
	}
	
	private Material cursorToMaterial(Cursor cursor) {
		// Only _id and ver_code are filled in; every other Material field keeps its default.
		Material material = new Material();
		int columnIndex = cursor.getColumnIndex("_id");
		material.setId(cursor.getInt(columnIndex));
		columnIndex = cursor.getColumnIndex("ver_code");
		material.setVer_code(cursor.getInt(columnIndex));
		return material;
	}
	
}

package media.video.music.slideshow.effect.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's private database; it keeps the installation id beside the id file on storage.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "app_private.db";
    private static final String TABLE = "installation";

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, install_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The stored id, or null when none is stored. */
    public String loadInstallationId() {
        Cursor c = getReadableDatabase().query(TABLE, new String[]{"install_id"}, "_id = ?", new String[]{"1"},
                null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public void saveInstallationId(String id) {
        ContentValues values = new ContentValues();
        values.put("_id", 1);
        values.put("install_id", id);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}

/*
 * SQLite helper for the uniplayer database at schema version 2, holding a video info cache, a
 * private list, a likes table and an installation table. Callers use saveInstallationId and
 * loadInstallationId. Each opens the shared database field, does its work and closes it again in
 * finally, so the field is null between calls.
 */
package media.video.music.slideshow.effect.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UniplayerDatabaseHelper extends SQLiteOpenHelper {
	Context context = null;
	/**
	 * Set by openDatabase and reset to null by closeDatabase; both installation methods rely on
	 * that pair.
	 */
	public SQLiteDatabase database = null;
	public final String likesTableName = "table_likes";
	public final String installationTableName = "installation";

	public UniplayerDatabaseHelper(Context context) {
		super(context, "uniplayer", null, 2);
		this.context = context;
	}

	public void openDatabase() {
		// Opens only when no handle is held; a second call before closeDatabase reuses the same
		// one.
		if (database == null) {
			database = this.getWritableDatabase();
		}
	}

	public void closeDatabase() {
		if (database != null) {
			database.close();
			database = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		db.execSQL("CREATE TABLE  IF NOT EXISTS videoInfoCache"
				+ "(_id INTEGER PRIMARY KEY autoincrement,"
				+ "video_name INTEGER," + "video_size INTEGER,"
				+ "video_duration TEXT," + "video_scale TEXT,"
				+ "thumbnail_url TEXT," + "video_framerate TEXT,"
				+ "video_bitrate TEXT)");
		db.execSQL("CREATE TABLE  IF NOT EXISTS privateList"
				+ "(_id INTEGER PRIMARY KEY autoincrement,"
				+ "video_name INTEGER," + "video_size INTEGER,"
				+ "video_namereal TEXT," + "video_path TEXT,"
				+ "thumbnail_url TEXT," + "mime_type TEXT)");
		
		db.execSQL(getCreateLikesTableSql());
		db.execSQL(getCreateInstallationTableSql());
	}

	/**
	 * 获取删除 likes表的sql语句
	 * 
	 * @return 彻底删除表sql语句
	 */
	private String getDropLikesTableSql() {
		return "drop table if exists " + likesTableName;
	}

	/**
	 * 获取创建 likes表的sql语句
	 * 
	 * @return 新建表的sql语句
	 */
	private String getCreateLikesTableSql() {
		// This create has no IF NOT EXISTS, so it relies on onUpgrade dropping the table first;
		// onCreate itself runs only on a fresh database.
		return "create table " + likesTableName
				+ "(id integer primary key autoincrement,"
				+ "videourl text,likestate integer,userid text,videoowner text)";
	}

	/**
	 * Upgrade drops the cache, private and likes tables, losing their rows, then recreates all
	 * four. The installation table is not dropped and its create uses IF NOT EXISTS, so the saved
	 * id survives.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists videoInfoCache");
		db.execSQL("drop table if exists privateList");
		db.execSQL(getDropLikesTableSql());
		
		onCreate(db);
	}

	/**
	 * 获取删除 Installation表的sql语句
	 * 
	 * @return 彻底删除表sql语句
	 */
	private String getDropInstallationTableSql() {
		return "drop table if exists " + installationTableName;
	}

	/**
	 * 获取创建 Installation表的sql语句
	 * 
	 * @return 新建表的sql语句
	 */
	private String getCreateInstallationTableSql() {
		return "create table if not exists " + installationTableName
				+ "(id integer primary key autoincrement,"
				+ "installation text)";
	}

	/**
	 * 重建installation表并保存id
	 * @param id 要保存进入数据库的id
	 */
	public void saveInstallationId(String id) {
		if (id == null) {
			return;
		}
		
		openDatabase();
		try {
			// Dropping and recreating the table before the insert leaves at most one row, so
			// loadInstallationId sees only the latest id.
			database.execSQL(getDropInstallationTableSql());
			database.execSQL(getCreateInstallationTableSql());
			ContentValues cv = new ContentValues();
			cv.put("installation", id);
			database.insert(installationTableName, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
		
	}

	public String loadInstallationId() {
		openDatabase();
		Cursor cursor = null;
		try {
			// Returns the first row's installation value. An empty table, a missing table or any
			// other exception gives null. The finally block closes the cursor and database before
			// the value is returned.
			cursor = database.query(installationTableName, null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("installation"));
				return id;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		return null;
	}
}

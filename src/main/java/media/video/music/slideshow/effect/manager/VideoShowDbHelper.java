/*
 * Opens the user SQLite database file under StoragePaths.getPath() and builds or migrates its
 * schema. Each call to openDatabase opens a new handle and stores it in a field, and getDatabase
 * and getWritableDatabase both delegate to it. createTables builds the whole schema and records
 * version 15 through FileUtil.saveVersion in the separate userDbFile. upgradeTables runs, in
 * ascending order, every step whose threshold is above oldVersion and then records newVersion.
 * Both methods close the database passed to them. Subclasses call closeResources after each
 * operation to end any transaction and close the handle and cursor.
 */
package media.video.music.slideshow.effect.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.util.FileUtil;

public class VideoShowDbHelper {

	private Context context;

	/**
	 * File name appended to StoragePaths.getPath() to form the SQLite file path used by
	 * openDatabase.
	 */
	private static final String databaseFile = "VideoShowUserDB.db";

	/**
	 * Separate file, next to the database, that receives the schema version number through
	 * FileUtil.saveVersion.
	 */
	public static final String userDbFile = StoragePaths.getPath() + "VideoShowUserDB.dat";

	/**
	 * Holds the most recently opened handle and is overwritten on every openDatabase call.
	 */
	private SQLiteDatabase database;

	public SQLiteDatabase openDatabase() {
		// Stays null and is returned as null if openOrCreateDatabase throws.
		SQLiteDatabase db = null;
		try {
			database = SQLiteDatabase.openOrCreateDatabase(StoragePaths.getPath() + databaseFile, null);
			db = database;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return db;
	}

	/**
	 * Both accessors open a fresh handle on every call, so callers are responsible for closing
	 * what they get.
	 */
	public SQLiteDatabase getDatabase() {
		return openDatabase();
	}

	public SQLiteDatabase getWritableDatabase() {
		return openDatabase();
	}

	public VideoShowDbHelper(Context context) {
		this.context = context;
	}
	
	/**
	 * Checks whether the schema of the given table mentions the given column.
	 * 
	 * @param database
	 * @param tablename
	 * @param columnname
	 * @return true if a matching table definition was found
	 */
	public boolean checkColumnExists(SQLiteDatabase database, String tablename, String columnname) {
		boolean result = false;
		Cursor cursor = null;
		try {
			// The column is matched as a substring of the stored CREATE statement, so columnname
			// "log" is reported as present in a table that defines log_id.
			cursor = database.rawQuery("select * from sqlite_master where name = ? and sql like ?", new String[] {
					tablename, "%" + columnname + "%" });

			if (cursor != null && cursor.moveToFirst()) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any query failure is reported as the column being absent.
			result = false;
			LogUtil.error("VideoShowDBOpenHelper", "checkColumnExists..." + e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		return result;
	}


	public void createTables(SQLiteDatabase database) {
		// A null database makes the call a no-op, and no version is saved.
		if (database != null) {
			createFileDownLogTable(database);
			createDrafboxPrjTable(database);
			database.execSQL(SettingsUtil.getCreateSql("music_history"));
			database.execSQL(SettingsUtil.getCreateSql("music_category"));
			database.execSQL(SettingsUtil.getCreateSql("sound_category"));
			database.execSQL(SettingsUtil.getCreateSql("sounds_history"));
			database.execSQL(SettingsUtil.getCreateSql("material_music_history"));
			
			database.execSQL(SettingsUtil.getCreateSql("fx_category"));
			database.execSQL(SettingsUtil.getCreateSql("fx_history"));
			
			database.execSQL(SettingsUtil.getCreateSql("material_theme_history"));
			database.execSQL(SettingsUtil.getCreateSql("material_text_style_history"));
			
			createUserLikeTable(database);
			createMyVideoPrjTable(database);
			// The handle is closed here, so the caller must not use it after this call.
			database.close();
			// Records 15 because this schema already includes everything added by upgrade steps up
			// to and including the oldVersion < 15 step.
			FileUtil.saveVersion(userDbFile, 15);
		}
	}
	
	/**
	 * Applies every schema step between oldVersion and newVersion, then records newVersion.
	 * 
	 * @param database
	 * @param oldVersion
	 * @param newVersion
	 */
	public void upgradeTables(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Nothing runs unless newVersion is greater than oldVersion. For example, with oldVersion
		// 12 the steps for < 13, < 14 and < 15 run, adding the theme and text style tables, the
		// ordinal columns and the material_giphy column.
		if (database != null && oldVersion < newVersion) {
			// Each step is wrapped so that a failure is printed and the later steps still run.
			if (oldVersion <= 0) {
				try {
					createFileDownLogTable(database);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (oldVersion < 1) {
				try {
					createDrafboxPrjTable(database);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (oldVersion < 2) {
				try {
					database.execSQL(SettingsUtil.getCreateSql("music_history"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (oldVersion < 3) {
				// When filedownlog was just created by createFileDownLogTable, it already defines
				// log_id, so this ALTER throws and the error is swallowed inside addLogIdColumn.
				addLogIdColumn(database);
			}
			
			if (oldVersion < 4) {
				try {
					database.execSQL(SettingsUtil.getCreateSql("music_category"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (oldVersion < 5) {
				addMusicIdColumn(database);
			}
			
			if (oldVersion < 6) {
				try {
					createUserLikeTable(database);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (oldVersion < 7) {
				try {
					database.execSQL(SettingsUtil.getCreateSql("sound_category"));
					database.execSQL(SettingsUtil.getCreateSql("sounds_history"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (oldVersion < 8) {
				addDrafNameColumn(database);
			}
			
			if (oldVersion < 9) {
				try {
					database.execSQL(SettingsUtil.getCreateSql("material_music_history"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (oldVersion < 10) {
				try {
					// addShowDurationColumns catches its own errors, so createMyVideoPrjTable
					// still runs if either column already exists.
					addShowDurationColumns(database);
					createMyVideoPrjTable(database);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (oldVersion < 11) {
				try {
					database.execSQL(SettingsUtil.getCreateSql("fx_category"));
					database.execSQL(SettingsUtil.getCreateSql("fx_history"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (oldVersion < 12) {
				addVideoNameColumns(database);
			}
			
			if (oldVersion < 13) {
				try {
					database.execSQL(SettingsUtil.getCreateSql("material_theme_history"));
					database.execSQL(SettingsUtil.getCreateSql("material_text_style_history"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (oldVersion < 14) {
				addOrdinalColumns(database);
			}
			
			if (oldVersion < 15) {
				addMaterialGiphyColumn(database);
			}
			
			// Closes the handle, then records newVersion even if individual steps failed.
			database.close();
			FileUtil.saveVersion(userDbFile, newVersion);
		}
	}
	
	public void addLogIdColumn(SQLiteDatabase database) {
		try {
			// The default fills the new column for rows that already exist.
			final String addColumn = "alter table filedownlog add log_id varchar(50) default ''";
			database.execSQL(addColumn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void addMusicIdColumn(SQLiteDatabase database) {
		try {
			final String addColumn = "alter table filedownlog add music_id integer default '0'";
			database.execSQL(addColumn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void addMaterialGiphyColumn(SQLiteDatabase database) {
		try {
			final String addColumn = "alter table filedownlog add material_giphy VARCHAR(256) default ''";
			database.execSQL(addColumn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void addDrafNameColumn(SQLiteDatabase database) {
		try {
			final String addColumn = "alter table drafbox_prj add draf_name VARCHAR(256) default ''";
			database.execSQL(addColumn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void addShowDurationColumns(SQLiteDatabase database) {
		try {
			// If the first ALTER throws, for example because show_duration already exists, the
			// second is not attempted.
			database.execSQL("alter table drafbox_prj add show_duration INTEGER default '0'");
			database.execSQL("alter table drafbox_prj add is_show_name INTEGER default '0'");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void addOrdinalColumns(SQLiteDatabase database) {
		try {
			// As in addShowDurationColumns, a failure on ordinal skips the ordinal_name statement.
			database.execSQL("alter table drafbox_prj add ordinal INTEGER default '0'");
			database.execSQL("alter table drafbox_prj add ordinal_name VARCHAR(256) default ''");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates the filedownlog table.
	 * 
	 * @param database
	 */
	public void createFileDownLogTable(SQLiteDatabase database) {
		if (database != null) {
			// One row per material_id. The definition already contains log_id, music_id and
			// material_giphy, which the upgrade steps otherwise add by ALTER.
			final String downLog = "CREATE TABLE IF NOT EXISTS filedownlog ("
					+ "material_id INTEGER PRIMARY KEY not null, "
					+ "music_id INTEGER,"
					+ "downpath VARCHAR(256), "
					+ "savepath VARCHAR(256), "
					+ "log_id VARCHAR(50), "
					+ "icon VARCHAR(256),"
					+ "savename VARCHAR(256), "
					+ "material_name VARCHAR(256), "
					+ "material_type INTEGER,"
					+ "material_vercode INTEGER,"
					+ "material_price DOUBLE,"
					+ "material_paper VARCHAR(256),"
					+ "material_detail VARCHAR(2000),"
					+ "material_pub_time VARCHAR(100),"
					+ "material_is_new INTEGER,"
					+ "material_pic VARCHAR(256),"
					+ "material_sort INTEGER,"
					+ "item_list VARCHAR(3000),"
					+ "is_first_url INTEGER,"
					+ "filesize INTEGER, "
					+ "downlength INTEGER, "
					+ "material_giphy VARCHAR(256) default '', "
					+ "downstate INTEGER,"
					+ "downstateheader INTEGER" + ")";
			database.execSQL(downLog);
		}
	}

	
	/**
	 * Creates the draft box project table and its show_time index.
	 * 
	 * @param database
	 */
	public void createDrafboxPrjTable(SQLiteDatabase database) {
		if (database != null) {
			// Create drafbox table Sql
			final String draf = "CREATE TABLE IF NOT EXISTS drafbox_prj (draf_id INTEGER primary key autoincrement, "
					+ "file_path VARCHAR(256), "
					+ "draf_name VARCHAR(256), "
					+ "editor_time BIGINT(30),"
					+ "show_pic_path VARCHAR(256), "
					+ "show_time BIGINT(30), "
					+ "show_duration INTEGER, "
					+ "is_show_name INTEGER, "
					+ "ordinal INTEGER,"
					+ "ordinal_name VARCHAR(256))";

			database.execSQL(draf);
			// Indexes show_time, presumably for queries that sort or filter drafts by that column;
			// IF NOT EXISTS lets the call repeat without error.
			database.execSQL("CREATE INDEX IF NOT EXISTS index_drafboxprj_showtime on drafbox_prj (show_time)");
		}
	}
	
	public void createMyVideoPrjTable(SQLiteDatabase database) {
		if (database != null) {
			// Already includes video_new_name and video_ordinal, so addVideoNameColumns fails
			// harmlessly on a table created here.
			final String myvideo = "CREATE TABLE IF NOT EXISTS myvideo_prj (video_id INTEGER primary key autoincrement, "
					+ "file_path VARCHAR(256), "
					+ "file_size VARCHAR(256), "
					+ "video_name VARCHAR(256), "
					+ "show_time BIGINT(30),"
					+ "video_duration VARCHAR(256), "
					+ "is_show_name INTEGER, "
					+ "video_new_name VARCHAR(50), "
					+ "video_ordinal INTEGER) ";
			database.execSQL(myvideo);
			database.execSQL("CREATE INDEX IF NOT EXISTS index_myvideo_prj_showtime on myvideo_prj (show_time)");
		}
	}
	
	public void addVideoNameColumns(SQLiteDatabase database) {
		try {
			// A failure on video_new_name skips the video_ordinal statement.
			database.execSQL("alter table myvideo_prj add video_new_name VARCHAR(20) default ''");
			database.execSQL("alter table myvideo_prj add video_ordinal INTEGER default '0'");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void createUserLikeTable(SQLiteDatabase database) {
		if (database != null) {
			// One row per video_id, which is declared NOT NULL and as the primary key.
			final String userlike = "CREATE TABLE IF NOT EXISTS userlike ("
					+ "video_id INTEGER primary key not null, "
					+ "youtube_video_id VARCHAR(100),"
					+ "user_id INTEGER,"
					+ "like_time BIGINT(30))";
			database.execSQL(userlike);
		}
	}
	
	/**
	 * Synchronized on this helper instance, so concurrent callers on the same DAO close resources
	 * one at a time.
	 */
	protected synchronized void closeResources(SQLiteDatabase db, Cursor cursor) {
		if (db != null) {
			try {
				// Called whether or not a transaction was begun; any exception, such as when no
				// transaction is active, is ignored.
				db.endTransaction();
			} catch (Exception e) {
			}
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
				// If closing the database throws, the method returns here and the cursor is left
				// open.
				return;
			}
		}
		
		try {
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Order comes only from last_time: saveMusic writes the caller's value, and getHistoryList sorts
 * on it descending and pages with an offset,count limit. Every method opens the table, does its
 * work and closes the connection in finally. Failures are printed instead of being thrown.
 */
package media.video.music.slideshow.effect.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.model.MusicInfo;

/**
 * The music the user has added to projects (music_history), one row a file path, newest first.
 */
public class MusicDataManager extends SettingsTable {

    public MusicDataManager(Context context) {
        super(context, "music_history");
    }

    /** Adds the music, or moves it to the top when its path is there already. */
    public void saveMusic(MusicInfo info) {
        // openTable also creates the table the first time it is used.
        SQLiteDatabase db = openTable();
        try {
            ContentValues values = new ContentValues();
            values.put("path", info.path);
            values.put("name", info.name);
            values.put("artist", info.artist);
            values.put("duration", info.duration);
            // The caller's last_time decides the entry's place in the history; a newer value puts
            // it first.
            values.put("last_time", info.last_time);
            // replace rather than insert, so a row that conflicts is swapped out instead of
            // failing.
            db.replace(table, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /** count entries from position start, most recently added first. */
    public ArrayList<MusicInfo> getHistoryList(int start, int count) {
        ArrayList<MusicInfo> list = new ArrayList<MusicInfo>();
        SQLiteDatabase db = openTable();
        Cursor cr = null;
        try {
            // The limit string is "offset,count": start 20 with count 10 gives rows 21 to 30 of
            // the newest-first order.
            cr = db.query(table, new String[]{"path", "name", "artist", "duration", "last_time"}, null, null,
                    null, null, "last_time desc", start + "," + count);
            while (cr.moveToNext()) {
                MusicInfo info = new MusicInfo();
                info.path = cr.getString(0);
                info.name = cr.getString(1);
                // musicName mirrors name, since only name is stored.
                info.musicName = info.name;
                info.artist = cr.getString(2);
                info.duration = cr.getInt(3);
                info.last_time = cr.getLong(4);
                list.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResources(db, cr);
        }
        // Empty rather than null when nothing matches or the query fails.
        return list;
    }

    public void deleteMusic(String path) {
        SQLiteDatabase db = openTable();
        try {
            // Removes by exact path match; an unknown path deletes nothing.
            db.delete(table, "path = ?", new String[]{path});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }
}

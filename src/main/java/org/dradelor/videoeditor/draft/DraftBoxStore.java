package org.dradelor.videoeditor.draft;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.manager.VideoShowDbHelper;

/**
 * The drafts' rows in the drafbox_prj table of the app's database, newest first.
 */
public class DraftBoxStore extends VideoShowDbHelper {

    private static final String TABLE = "drafbox_prj";

    public DraftBoxStore(Context context) {
        super(context);
    }

    private SQLiteDatabase open() {
        SQLiteDatabase db = getDatabase();
        createDrafboxPrjTable(db);
        return db;
    }

    private static ContentValues toValues(DraftBoxEntity draft) {
        ContentValues values = new ContentValues();
        values.put("file_path", draft.filePath);
        values.put("draf_name", draft.drafName);
        values.put("editor_time", draft.editorTime);
        values.put("show_pic_path", draft.showPicPath);
        values.put("show_time", draft.showTime);
        values.put("show_duration", draft.drafDuration);
        values.put("is_show_name", draft.isShowName);
        values.put("ordinal", draft.ordinal);
        values.put("ordinal_name", draft.ordinalName);
        return values;
    }

    private static DraftBoxEntity fromCursor(Cursor c) {
        DraftBoxEntity draft = new DraftBoxEntity();
        draft.draftId = c.getInt(c.getColumnIndex("draf_id"));
        draft.filePath = c.getString(c.getColumnIndex("file_path"));
        draft.drafName = c.getString(c.getColumnIndex("draf_name"));
        draft.editorTime = c.getLong(c.getColumnIndex("editor_time"));
        draft.showPicPath = c.getString(c.getColumnIndex("show_pic_path"));
        draft.showTime = c.getLong(c.getColumnIndex("show_time"));
        draft.drafDuration = c.getInt(c.getColumnIndex("show_duration"));
        draft.isShowName = c.getInt(c.getColumnIndex("is_show_name"));
        draft.ordinal = c.getInt(c.getColumnIndex("ordinal"));
        draft.ordinalName = c.getString(c.getColumnIndex("ordinal_name"));
        return draft;
    }

    private List<DraftBoxEntity> query(String sql, String[] args) {
        List<DraftBoxEntity> drafts = new ArrayList<DraftBoxEntity>();
        SQLiteDatabase db = open();
        Cursor c = null;
        try {
            c = db.rawQuery(sql, args);
            while (c.moveToNext()) {
                drafts.add(fromCursor(c));
            }
        } finally {
            if (c != null) {
                c.close();
            }
            db.close();
        }
        return drafts;
    }

    /**
     * Adds the draft's row; the draft's draftId becomes the new row's. Throws when the row
     * cannot be written.
     */
    public void insertDraft(DraftBoxEntity draft) {
        SQLiteDatabase db = open();
        try {
            draft.draftId = (int) db.insertOrThrow(TABLE, null, toValues(draft));
        } finally {
            db.close();
        }
    }

    public void updateDraft(DraftBoxEntity draft) {
        SQLiteDatabase db = open();
        try {
            db.update(TABLE, toValues(draft), "draf_id = ?", new String[]{String.valueOf(draft.draftId)});
        } finally {
            db.close();
        }
    }

    public void deleteDraftById(int draftId) {
        SQLiteDatabase db = open();
        try {
            db.delete(TABLE, "draf_id = ?", new String[]{String.valueOf(draftId)});
        } finally {
            db.close();
        }
    }

    public void deleteDrafts(List<DraftBoxEntity> drafts) {
        SQLiteDatabase db = open();
        try {
            db.beginTransaction();
            for (DraftBoxEntity draft : drafts) {
                db.delete(TABLE, "draf_id = ?", new String[]{String.valueOf(draft.draftId)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * The id the table gave last, 0 when it never gave one; the next row gets this plus one.
     */
    public int getLastDraftId() {
        SQLiteDatabase db = open();
        Cursor c = null;
        try {
            c = db.rawQuery("select seq from sqlite_sequence where name = ?", new String[]{TABLE});
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            if (c != null) {
                c.close();
            }
            db.close();
        }
    }

    public int getDraftCount() {
        SQLiteDatabase db = open();
        Cursor c = null;
        try {
            c = db.rawQuery("select count(*) from " + TABLE, null);
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            if (c != null) {
                c.close();
            }
            db.close();
        }
    }

    /**
     * A page of the drafts, the last shown first.
     */
    public List<DraftBoxEntity> queryDrafts(int offset, int limit) {
        return query("select * from " + TABLE + " order by show_time desc limit ? offset ?",
                new String[]{String.valueOf(limit), String.valueOf(offset)});
    }

    public DraftBoxEntity findDraftByName(String draftName) {
        List<DraftBoxEntity> drafts = query("select * from " + TABLE + " where draf_name = ? limit 1",
                new String[]{draftName});
        return drafts.isEmpty() ? null : drafts.get(0);
    }

    /**
     * The latest copy made from the draft of this base name (ordinal_name), the one with the
     * highest ordinal; a copy of it is numbered one higher. Null when there is none.
     */
    public DraftBoxEntity findDraftByPath(String ordinalName) {
        List<DraftBoxEntity> drafts = query("select * from " + TABLE
                + " where ordinal_name = ? order by ordinal desc limit 1", new String[]{ordinalName});
        return drafts.isEmpty() ? null : drafts.get(0);
    }
}

/*
 * Maps DraftBoxEntity to and from rows of drafbox_prj, building on TableStore's helpers for
 * opening the database, querying, counting, updating and deleting. This class supplies the table
 * and key names, the column mapping both ways and the draft-specific queries. Only the list fields
 * go into a row: draf_id is left for SQLite to assign, and versionCode and the project database
 * are neither written nor read here, so a draft read back has them at their defaults.
 */
package org.dradelor.videoeditor.draft;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import media.video.music.slideshow.effect.manager.TableStore;

/**
 * The drafts' rows in the drafbox_prj table of the app's database, newest first.
 */
public class DraftBoxStore extends TableStore<DraftBoxEntity> {

    public DraftBoxStore(Context context) {
        // The id column named here is the one fromCursor reads into draftId.
        super(context, "drafbox_prj", "draf_id");
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        createDrafboxPrjTable(db);
    }

    @Override
    protected ContentValues toValues(DraftBoxEntity draft) {
        // draf_id is not put, so SQLite assigns it on insert.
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

    @Override
    protected DraftBoxEntity fromCursor(Cursor c) {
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

    @Override
    protected int getId(DraftBoxEntity draft) {
        // The draft's draf_id value; it is 0 on a new entity until insertDraft or fromCursor sets
        // it.
        return draft.draftId;
    }

    /**
     * Adds the draft's row; the draft's draftId becomes the new row's. Throws when the row
     * cannot be written.
     */
    public void insertDraft(DraftBoxEntity draft) {
        SQLiteDatabase db = open();
        try {
            // insertOrThrow returns the new rowid as a long; the int cast stores it as draftId,
            // which later updates and deletes of this draft go by.
            draft.draftId = (int) db.insertOrThrow(table, null, toValues(draft));
        } finally {
            // The finally closes the connection from open() whether or not the insert threw.
            db.close();
        }
    }

    public void updateDraft(DraftBoxEntity draft) {
        updateRow(draft);
    }

    public void deleteDraftById(int draftId) {
        deleteRow(draftId);
    }

    public void deleteDrafts(List<DraftBoxEntity> drafts) {
        deleteRows(drafts);
    }

    /**
     * The id the table gave last, 0 when it never gave one; the next row gets this plus one.
     */
    public int getLastDraftId() {
        // sqlite_sequence keeps the highest id handed out even after that row is deleted, so this
        // value does not drop when the newest draft is removed.
        return queryInt("select seq from sqlite_sequence where name = ?", new String[]{table});
    }

    public int getDraftCount() {
        return countRows();
    }

    /**
     * A page of the drafts, the last shown first.
     */
    public List<DraftBoxEntity> queryDrafts(int offset, int limit) {
        // The table name is joined into the SQL because placeholders bind only values; limit is
        // passed before offset to match their order. With offset 20 and limit 10, the drafts shown
        // 21st to 30th come back.
        return query("select * from " + table + " order by show_time desc limit ? offset ?",
                new String[]{String.valueOf(limit), String.valueOf(offset)});
    }

    public DraftBoxEntity findDraftByName(String draftName) {
        return queryFirst("select * from " + table + " where draf_name = ? limit 1", new String[]{draftName});
    }

    /**
     * The latest copy made from the draft of this base name (ordinal_name), the one with the
     * highest ordinal; a copy of it is numbered one higher. Null when there is none.
     */
    public DraftBoxEntity findDraftByPath(String ordinalName) {
        // If copies with ordinals 1 and 2 exist under ordinal_name Trip, the ordinal 2 row comes
        // back, and the next copy takes 3.
        return queryFirst("select * from " + table
                + " where ordinal_name = ? order by ordinal desc limit 1", new String[]{ordinalName});
    }
}

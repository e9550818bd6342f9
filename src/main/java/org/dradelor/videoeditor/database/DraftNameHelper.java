/*
 * Gives TableStore the table, its key column and the mapping between VideoItem fields and columns,
 * and adds video calls over its open, update, delete, count and query helpers. toValues leaves
 * video_id out, so the database assigns it on insert. insertVideo copies it back into the item,
 * and fromCursor reads it so later updates and deletes name the right row.
 */
package org.dradelor.videoeditor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import media.video.music.slideshow.effect.manager.TableStore;

/**
 * My Studio's videos in the myvideo_prj table of the app's database, newest first.
 */
public class DraftNameHelper extends TableStore<VideoItem> {

    public DraftNameHelper(Context context) {
        super(context, "myvideo_prj", "video_id");
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        createMyVideoPrjTable(db);
    }

    @Override
    protected ContentValues toValues(VideoItem video) {
        ContentValues values = new ContentValues();
        values.put("file_path", video.filePath);
        values.put("file_size", video.fileSize);
        values.put("video_name", video.videoName);
        values.put("show_time", video.showTime);
        values.put("video_duration", video.videoDuration);
        values.put("is_show_name", video.isShowName);
        values.put("video_new_name", video.newName);
        values.put("video_ordinal", video.ordinal);
        return values;
    }

    @Override
    protected VideoItem fromCursor(Cursor c) {
        VideoItem video = new VideoItem();
        // Columns are found by name, so the mapping does not depend on the column order of select
        // *.
        video.videoId = c.getInt(c.getColumnIndex("video_id"));
        video.filePath = c.getString(c.getColumnIndex("file_path"));
        video.fileSize = c.getString(c.getColumnIndex("file_size"));
        video.videoName = c.getString(c.getColumnIndex("video_name"));
        video.showTime = c.getLong(c.getColumnIndex("show_time"));
        video.videoDuration = c.getString(c.getColumnIndex("video_duration"));
        video.isShowName = c.getInt(c.getColumnIndex("is_show_name"));
        video.newName = c.getString(c.getColumnIndex("video_new_name"));
        video.ordinal = c.getInt(c.getColumnIndex("video_ordinal"));
        return video;
    }

    @Override
    protected int getId(VideoItem video) {
        return video.videoId;
    }

    /**
     * Records the video; its videoId is the new row's.
     */
    public void insertVideo(VideoItem video) {
        SQLiteDatabase db = open();
        try {
            // insert returns the new row id, or -1 when the insert fails, and that becomes
            // videoId.
            video.videoId = (int) db.insert(table, null, toValues(video));
        } finally {
            // Closed in finally, so an exception from insert still closes it.
            db.close();
        }
    }

    public void updateVideo(VideoItem video) {
        updateRow(video);
    }

    public void deleteVideo(VideoItem video) {
        deleteRow(video.videoId);
    }

    public void deleteVideos(List<VideoItem> videos) {
        deleteRows(videos);
    }

    /**
     * A page of the videos, newest first.
     */
    public List<VideoItem> getVideos(int offset, int limit) {
        // Placeholders bind limit then offset: offset 20 and limit 10 give rows 21 to 30 of the
        // newest-first list.
        return query("select * from " + table + " order by show_time desc limit ? offset ?",
                new String[]{String.valueOf(limit), String.valueOf(offset)});
    }

    public int getVideoCount() {
        return countRows();
    }

    /**
     * The latest video given this name, the one with the highest ordinal; null when none has it.
     */
    public VideoItem findByName(String name) {
        // Matches either the new or the original name; of two matches with ordinals 3 and 5, the
        // one with 5 comes back.
        return queryFirst("select * from " + table
                + " where video_new_name = ? or video_name = ? order by video_ordinal desc limit 1",
                new String[]{name, name});
    }
}

/*
 * Lists photos and videos for the picker. It queries the media store once per kind and groups the
 * rows by bucket. query uses filterType to pick which kinds to read, passes one shared
 * LinkedHashMap to queryAlbums for each, and returns the albums in the order their first file was
 * seen. isVideo stands apart and judges only a path's ending.
 */
package media.video.music.slideshow.effect.control;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import media.video.music.slideshow.effect.tool.DetailInfoHolder;
import media.video.music.slideshow.effect.tool.ImageDetailComparator;
import media.video.music.slideshow.effect.tool.ImageDetailInfo;

/**
 * Tells the device's media files apart, and lists them by album from the media store.
 */
public class MediaQuery {

    /** filterType of {@link #query}: photos and videos. */
    public static final int FILTER_ALL = 0;
    /** filterType of {@link #query}: videos only. */
    public static final int FILTER_VIDEO = 1;
    /** filterType of {@link #query}: photos only. */
    public static final int FILTER_IMAGE = 2;

    /**
     * Each entry keeps its dot because endsWith compares the whole suffix. For example, "clip.MP4"
     * matches once lowered, but a bare "mp4" does not.
     */
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".3gp", ".mkv", ".mov", ".avi", ".webm", ".m4v",
            ".flv", ".wmv", ".ts", ".mpg", ".mpeg"};

    /** By the file name's extension (case ignored): the video files the app can load. */
    public static boolean isVideo(String path) {
        if (path == null) {
            return false;
        }
        // Locale.US keeps lowering fixed across device languages. For example, ".AVI" could
        // otherwise lose its dotted i under a Turkish locale.
        String lower = path.toLowerCase(Locale.US);
        for (String ext : VIDEO_EXTENSIONS) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The photos and/or videos (by filterType) that the media store knows and that are on disk,
     * one holder per album (bucket), each album's files newest first. In each file, displayName is
     * its day ("yyyy-MM-dd", the grid's section) and dateAdded is a video's length in ms (0 for a
     * photo), as GridViewDetailAdapter shows them.
     */
    public static List<DetailInfoHolder> query(Context context, int filterType) {
        // Insertion order decides album order. Photos are read first when both kinds are asked
        // for, so an album holding only videos comes after every album seen among the photos.
        Map<String, DetailInfoHolder> albums = new LinkedHashMap<String, DetailInfoHolder>();
        if (filterType != FILTER_VIDEO) {
            queryAlbums(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, albums);
        }
        if (filterType != FILTER_IMAGE) {
            queryAlbums(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, albums);
        }
        // Each query is already newest-first, but photos and then videos appended to one album are
        // not in order together, so mixed albums are sorted again.
        if (filterType == FILTER_ALL) {
            for (DetailInfoHolder album : albums.values()) {
                Collections.sort(album.images, new ImageDetailComparator());
            }
        }
        return new ArrayList<DetailInfoHolder>(albums.values());
    }

    private static void queryAlbums(Context context, Uri uri, boolean video, Map<String, DetailInfoHolder> albums) {
        String[] projection = video
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.Video.VideoColumns.BUCKET_ID,
                MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.Video.VideoColumns.DURATION}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.MediaColumns.MIME_TYPE};
        // Newest-first order keeps each album's list ordered within one kind. A null cursor adds
        // nothing for that kind.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return;
        }
        // The formatter is made per call and used on one thread. It uses the device's default time
        // zone, so a file saved near midnight can fall on a different day elsewhere.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection order. Rows whose file is missing or is not
                // a regular file are skipped, so albums can hold fewer files than the media store
                // lists.
                String path = cursor.getString(0);
                if (path == null || !new File(path).isFile()) {
                    continue;
                }
                String bucketId = cursor.getString(1);
                // The bucket id string is the album key. Rows with a null bucket id all share the
                // null key, which LinkedHashMap accepts.
                DetailInfoHolder album = albums.get(bucketId);
                if (album == null) {
                    album = new DetailInfoHolder();
                    album.name = cursor.getString(2);
                    // The album keeps the path of the first file added to it, which is the newest
                    // file of the first kind read.
                    album.path = path;
                    // groupId is the id string's hashCode(), or 0 when the id is null.
                    album.groupId = bucketId == null ? 0 : bucketId.hashCode();
                    album.images = new ArrayList<ImageDetailInfo>();
                    albums.put(bucketId, album);
                }
                ImageDetailInfo info = new ImageDetailInfo();
                info.path = path;
                info.dateModified = cursor.getLong(3);
                // DATE_MODIFIED is in seconds and Date wants milliseconds. For example, 86400
                // becomes 1970-01-02 in a UTC zone.
                info.displayName = day.format(new Date(info.dateModified * 1000L));
                info.mimeType = cursor.getString(4);
                if (video) {
                    // DURATION is read in milliseconds. Photos leave duration and dateAdded at
                    // their defaults.
                    info.duration = cursor.getInt(5);
                    info.dateAdded = info.duration;
                }
                album.images.add(info);
            }
        } finally {
            // The cursor is closed in finally, so a failure on any row still releases it.
            cursor.close();
        }
    }
}

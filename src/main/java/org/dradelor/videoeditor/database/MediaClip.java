/*
 * Describes one clip of the timeline. MediaDatabase fills it from the file, numbers it through
 * index, and sums getClipDuration over all clips to get the video's length. A new clip starts as a
 * 2-second picture with index -1, an empty filter and an empty transition, so a fresh clip never
 * has a null filter or transition. Shown sizes swap width and height for quarter turns, and the
 * cache picture's size is read from its file header on every call.
 */
package org.dradelor.videoeditor.database;

import android.graphics.BitmapFactory;

import java.io.Serializable;

import media.video.music.slideshow.effect.model.FilterEffect;

/**
 * One clip of the project: a picture or a video. Times are ms. For a video, duration is the
 * whole file and startTime/endTime the trimmed part (endTime 0 means untrimmed); for a picture,
 * duration is how long it shows. video_w_real and video_h_real are the source size, video_rotate
 * the rotation to show it with. An append clip is a theme's opening or closing clip.
 */
public class MediaClip implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Shown length of a new picture clip.
     */
    public static final int IMAGE_DEFAULT_DURATION = 2000;

    public int index;
    public String path;
    public int mediaType;
    public int clipType;
    public long fileSize;
    public String cacheImagePath;

    public int duration;
    public int durationTmp;
    public int startTime;
    public int endTime;

    public int video_w_real;
    public int video_h_real;
    public int video_rotate;
    public int lastRotation;
    public boolean rotate_changed;
    public boolean isFFRotation;

    public boolean isAppendClip;
    public int addMadiaClip;
    public boolean isCameraClip;
    public SoundEntity videoSound;
    public int ffVideoRate;
    public boolean isVideoReverse;
    public int filterMode;

    public FilterEffect fxFilterEntity;
    public FxTransEntityNew fxTransEntityNew;

    public MediaClip() {
        index = -1;
        mediaType = VideoEditData.IMAGE_TYPE;
        duration = IMAGE_DEFAULT_DURATION;
        fxFilterEntity = new FilterEffect();
        fxTransEntityNew = new FxTransEntityNew();
    }

    public MediaClip(String path, String cacheImagePath) {
        this();
        this.path = path;
        this.cacheImagePath = cacheImagePath;
    }

    /**
     * The time this clip takes on the timeline: a video's trimmed span when it lies strictly
     * between 0 and the whole file, else its whole duration.
     */
    public int getClipDuration() {
        if (mediaType == VideoEditData.VIDEO_TYPE) {
            int span = endTime - startTime;
            // For example, duration 10000, startTime 2000 and endTime 6000 give 4000. An untrimmed
            // clip (endTime 0) gives a span of 0 or less, so the whole 10000 is used.
            if (span > 0 && span < duration) {
                return span;
            }
        }
        return duration;
    }

    public int getTrimStartTime() {
        return startTime;
    }

    public int getTrimEndTime() {
        return endTime;
    }

    public int getVideoRotation() {
        return video_rotate;
    }

    /**
     * Width as shown, after the rotation.
     */
    public int getWidthReal() {
        // Any rotation that is not a multiple of 180 swaps the sides: a 1920x1080 source with
        // video_rotate 90 shows 1080 wide.
        return video_rotate % 180 != 0 ? video_h_real : video_w_real;
    }

    public int getHeightReal() {
        return video_rotate % 180 != 0 ? video_w_real : video_h_real;
    }

    public int getCachePictrueRealWidth() {
        return decodeCacheSize()[0];
    }

    public int getCachePictrueRealHeight() {
        return decodeCacheSize()[1];
    }

    private int[] decodeCacheSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixels are decoded; outWidth and outHeight are -1 when
        // the file cannot be decoded.
        options.inJustDecodeBounds = true;
        if (cacheImagePath != null) {
            BitmapFactory.decodeFile(cacheImagePath, options);
        }
        // Clamping to 0 means a null path or an unreadable file gives 0 by 0 instead of -1.
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    public void setFilterMode(int filterMode) {
        this.filterMode = filterMode;
    }

    public void setFxFilter(FilterEffect filter) {
        this.fxFilterEntity = filter;
    }
}

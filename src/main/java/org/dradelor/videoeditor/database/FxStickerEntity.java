/*
 * Holds one overlay item as plain public fields that MediaDatabase's sticker methods fill and then
 * change in place. The init width, height and rotation keep the values the item was added with,
 * matrix_value holds nine matrix values, and moveDragList holds the item's recorded moves.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A sticker, GIF sticker, doodle or watermark on the video: an image file (path) or a drawable
 * (resId, resName), its box, rotation and the span it shows in (startTime and endTime in
 * seconds, gVideoStartTime and gVideoEndTime in ms).
 */
public class FxStickerEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;
    public int sort;
    public String path;
    public int resId;
    public String resName;

    public float startTime;
    public float endTime;
    /**
     * This is the same span in ms, which buildSticker truncates from seconds: a startTime of 1.5
     * becomes 1500.
     */
    public int gVideoStartTime;
    public int gVideoEndTime;

    public float stickerPosX;
    public float stickerPosY;
    public float stickerWidth;
    public float stickerHeight;
    public float stickerInitWidth;
    public float stickerInitHeight;
    public float stickerRotation;
    public float stickerInitRotation;
    public float stickerModifyViewWidth;
    public float stickerModifyViewHeight;
    public float configStickerPosX;
    public float configStickerPosY;
    public float configStickerWidth;
    public float configStickerHeight;
    public float change_x;
    public float change_y;
    public float rotate_init;
    public int[] border;
    public float[] matrix_value = new float[9];

    public List<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();
}

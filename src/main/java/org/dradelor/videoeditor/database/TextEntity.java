/*
 * Extends the model's TextEntity with the editor's layout and subtitle fields: placement offsets,
 * the text box size, a transform in matrix_value and separate x and y scales. The scales start at
 * 1 so an untouched text keeps its own size, while every other number declared here starts at 0.
 */
package org.dradelor.videoeditor.database;

/**
 * A text on the timeline: the editor's fields on top of the model's TextEntity. startTime and
 * endTime are seconds, gVideoStartTime and gVideoEndTime the same span in ms. effectMode 1 is a
 * subtitle style drawn from subtitleU3dPath.
 */
public class TextEntity extends media.video.music.slideshow.effect.model.TextEntity {

    private static final long serialVersionUID = 1L;

    public int TextId;
    public String id;
    public int sort;
    public String title;
    public int color;
    public String font_type;
    public float size;
    public float freeTextSize;
    public int hightLines;
    public int[] border;

    public int gVideoStartTime;
    public int gVideoEndTime;

    public float offset_x;
    public float offset_y;
    public float config_offset_x;
    public float config_offset_y;
    public float config_size;
    public float cellWidth;
    public float cellHeight;
    public int text_width;
    public int text_height;
    public float textModifyViewWidth;
    public float textModifyViewHeight;
    /**
     * Nine floats, the values of one 3×3 matrix.
     */
    public float[] matrix_value = new float[9];
    public float rotate_init;
    public float rotate_rest;
    public float scale_sx = 1.0f;
    public float scale_sy = 1.0f;

    public int subtitleU3dId;
    public float subtitleDuration;
    public float subtitleScale = 1.0f;
    public float subtitleInitScale;
    public int subtitleInitGravity;
    public int subtitleInitIsGravity;
    public int subtitleTextAlign;
    public int subtitleTextAlignInit;
    public float subtitleTextWidth;
    public float subtitleTextHeight;

    public void setBorder(int[] border) {
        // Keeps the caller's array itself, not a copy, so later writes to that array show in this
        // text.
        this.border = border;
    }
}

/*
 * Serializable state of one placed effect: identity and ordering fields, the effect's asset path,
 * its span both within its own material and within the whole video, the sound entities it carries,
 * and its on-screen placement (offset, scale, rotation, a nine-value matrix and an edit-view box),
 * plus a list of drag entries. Each instance gets its own sound and drag lists in the constructor.
 * Copies made by TimelineProject.shallowCopy therefore still share these lists through the shared
 * fxList, while deepCopy rebuilds them.
 */
package media.video.music.slideshow.effect.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.FxMoveDragEntity;

import media.video.music.slideshow.effect.util.FileUtil;

public class FxEntity implements Serializable {

    private static final long serialVersionUID = 1L;


    public int index;
    public int id;
    public int sort;
    public int fxId;
    public String name;
    public float fxHeight;
    public float fxWidth;

    public float cellHeight;
    public float cellWidth;

    public String u3dFxPath;


    public float startTime; // 素材开始时间
    public float endTime; // 素材结束时间
    public int duration; // 持续时间
    public int gVideoStartTime; // 整个视频中的起始时间
    public int gVideoEndTime;   // 整个视频中的结束时间
    /**
     * Starts as an empty list in the constructor, so it is non-null unless a caller assigns null.
     */
    public List<FxSoundEntity> u3dFxSoundArr; // 特效相关的音效


    public int fxInitGravity;
    public float fxInitScale;
    public int fxInitIsGravity;

    public float[] matrix_value;

    public float offset_x;     // 特效坐标x
    public float offset_y;     // 特效坐标y

    public float fxScale;      // 缩放比例

    public float rotate;       // 旋转角度
    public float rotate_rest;
    public float rotate_init;
    public int fx_width;
    public int fx_height;

    public int fxType;

    public float fxEditorTime;
    public float fxModifyViewPosX;
    public float fxModifyViewPosY;
    public float fxModifyViewWidth;
    public float fxModifyViewHeight;
    public int fxIsFadeShow;

    /**
     * 滑动拖拽
     */
    public List<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();



    /**
     * An index of -1 means none has been assigned yet; fxType starts at 1, and the offsets, scale,
     * rotations and edit-view box start at 0.0.
     */
    public FxEntity() {
        index = -1;
        id = 0;
        sort = 0;
        fxId = 0;
        name = "";
        u3dFxPath = null;
        startTime = 0.0f;
        endTime = 0.0f;
        duration = 0;
        u3dFxSoundArr = new ArrayList<FxSoundEntity>();

        fxType = 1;

        fxScale = 0.0f;
        offset_x = 0.0f;
        offset_y = 0.0f;

        // Nine floats, all zero at construction.
        matrix_value = new float[9];

        rotate = 0.0f;
        rotate_rest = 0.0f;
        rotate_init = 0.0f;

        fxModifyViewPosX = 0.0f;
        fxModifyViewPosY = 0.0f;
        fxModifyViewWidth = 0.0f;
        fxModifyViewHeight = 0.0f;

        // The field initializer runs before this body, so this replaces that list; each instance
        // still ends up with one fresh empty list of its own.
        moveDragList = new ArrayList<FxMoveDragEntity>();
    }

    @Override
    public String toString() {
        // The serialVersionUID line prints the literal 1. inputFileSize comes from
        // FileUtil.getFileSize on u3dFxPath, which is null until it is set.
        String dumpStr = "SoundEntity Object Info:" + "\n";
        dumpStr += ("serialVersionUID:" + 1 + "\n");
        dumpStr += ("name:" + name + "\n");
        dumpStr += ("path:" + u3dFxPath + "\n");
        dumpStr += ("inputFileSize:" + FileUtil.getFileSize(u3dFxPath) + "\n");
        dumpStr += ("start_time:" + startTime + "\n");
        dumpStr += ("end_time:" + endTime + "\n");
        dumpStr += ("duration:" + duration + "\n");
        dumpStr += ("gVideoStartTime:" + gVideoStartTime + "\n");
        dumpStr += ("gVideoEndTime:" + gVideoEndTime + "\n");
        return dumpStr;
    }

}

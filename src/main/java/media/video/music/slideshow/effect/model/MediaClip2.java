package media.video.music.slideshow.effect.model;

import java.io.Serializable;

import org.dradelor.videoeditor.database.AnimationFormat;

import hl.productor.fxlib.MediaType;

/**
 * @Description 媒体bean 声明两个Static的变量
 */
public class MediaClip2 implements Serializable, Cloneable {

    public static final long serialVersionUID = 1L;

    /**
     * A new clip gets this duration until the user or other code changes it.
     */
    public static final float IMAGE_DEFAULT_DURATION = 2.0f;//媒体 默认时间 2.0

    public MediaType type; // 媒体类型

    /**
     * Media source path
     */
    public String path; // 文件路径或时间路径

    /**
     * the duration of media clip will be displayed on the editor time axis.
     */
    public float duration; // 显示的时间长短

    public int rotation; // 视频原始的旋转角度

    /**
     * the effect which this clip is member of. e.g. transition effect: fade in/out
     */
    public boolean hasEffect; // 是否有特效
    public int effectID; // 特效类型,默认无特效(-1）
    public String effectPath; // 特效路径
    public float effectDuration; // 特效时间,默认时间1秒
    /**
     * this flag is for the user to change the rotation of the media file to display.
     */
    public boolean userChangeRotation;

    public float trimStartTime;
    public float trimEndTime;
    /**
     * user manual change rotation.
     */
    public int userRotation;

    public int width; // 宽
    public int height; // 高

    public float gVideoEffectStartTime;

    public float gVideoEffectEndTime;

    public float gVideoClipStartTime;

    public float gVideoClipEndTime;

    public int topleftXLoc; //缩放以后左上坐标x，相对于显示时屏幕左上角的原点
    public int topleftYLoc; //缩放以后左上坐标y，原点位置同上
    public int adjustWidth; //显示区域的宽度
    public int adjustHeight;//显示区域的高度
    /**
     * 媒体的原始宽度(去除录制时的旋转角度)
     */
    public int picWidth;
    /**
     * 媒体的原始高度(去除录制时的旋转角度)
     */
    public int picHeight;

    public int rotationNew;

    public String cacheImagePath;
    public int video_rotation;

    public boolean isAppendClip;
    public TextConfig u3dEffectEntityPinP;

    /**
     * Defaults are duration 2.0, no effect (-1), effect time 1.0 and no filter (-1). Width,
     * height, rotation and the gVideo times are left at 0.
     */
    public MediaClip2() {
        duration = IMAGE_DEFAULT_DURATION;

        hasEffect = false;
        effectID = -1;
        effectPath = null;
        effectDuration = 1.0f;

        userChangeRotation = false;
        userRotation = 0;
        trimStartTime = 0;
        trimEndTime = 0;

        hasFiterEffect = false;
        fiterEffectID = -1;

        animationFormat = AnimationFormat.ANIMATION_NONE;

        topleftXLoc = 0;
        topleftYLoc = 0;
        adjustWidth = 0;
        adjustHeight = 0;
        picWidth = 0;
        picHeight = 0;
        rotationNew = 0;
        video_rotation = 0;
        isAppendClip = false;
        u3dEffectEntityPinP = null;
    }

    /**
     * @Description 浅复制  调用Objct的clone方法
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {

        // Shallow copy: path, type, animationFormat and u3dEffectEntityPinP are shared, so
        // changing that TextConfig through one clip shows in both. Because it is protected, only
        // this package and subclasses can call it.
        return super.clone();
    }

    @Override
    public String toString() {
        // Filter, placement and picture-size fields are not printed.
        String dumpStr = "MediaClipEntity Object Info:" + "\n";
        dumpStr += ("path:" + path + "\n");
        dumpStr += ("type:" + type + "\n");
        dumpStr += ("duration:" + duration + "\n");
        dumpStr += ("hasEffect:" + hasEffect + "\n");
        dumpStr += ("effectID:" + effectID + "\n");
        dumpStr += ("effectDuration:" + effectDuration + "\n");
        dumpStr += ("rotation:" + rotation + "\n");
        dumpStr += ("width:" + width + "\n");
        dumpStr += ("height:" + height + "\n");

        dumpStr += ("gVideoEffectStartTime:" + gVideoEffectStartTime + "\n");
        dumpStr += ("gVideoEffectEndTime:" + gVideoEffectEndTime + "\n");

        dumpStr += ("gVideoClipStartTime:" + gVideoClipStartTime + "\n");
        dumpStr += ("gVideoClipEndTime:" + gVideoClipEndTime + "\n");

        dumpStr += ("userChangeRotation:" + userChangeRotation + "\n");
        dumpStr += ("userRotation:" + userRotation + "\n");
        dumpStr += ("trimStartTime:" + trimStartTime + "\n");
        dumpStr += ("trimEndTime:" + trimEndTime + "\n");


        return dumpStr;
    }

    /**
     * Declared after the methods but still set by the constructor; field order does not affect
     * initialization here.
     */
    public boolean hasFiterEffect;
    public int fiterEffectID; // 滤镜类型,默认无特效(-1)

    public int effectMode;

    public AnimationFormat animationFormat; // 运镜


}

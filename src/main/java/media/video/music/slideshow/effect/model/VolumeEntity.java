/*
 * Serializable volume setting for one audio source: a level, a time span in milliseconds, and
 * fade-in and fade-out lengths. Two checks classify the span against the default fade length.
 */
package media.video.music.slideshow.effect.model;

import java.io.Serializable;

import hl.productor.fxlib.FxConfig;

public class VolumeEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 默认渐变时长：2s
     */
    public static final int DEFAULT_START_GRADUAL_CHANGE_TIME = 2 * 1000;
    public static final int DEFAULT_END_GRADUAL_CHANGE_TIME = 2 * 1000;

    public String path = null;    // 视频原声音(eg:/mnt/sdcard/xx/xx.mp4)
    public int volume = 50;       // 音量大小（eg:50）
    public int startTime = 0;     // 起始时间（eg:0）
    public int endTime = 2 * 1000;       // 结束时间（eg:2000）
    public int startGradualChangeTime = 2 * 1000;  // 开始渐变时长（用作淡入效果，eg:2000）
    public int endGradualChangeTime = 2 * 1000;    // 结束渐变时长（用作淡出效果, eg:2000）

    /**
     * long duration
     */
    public boolean isLongDuration() {
        // True only when FxConfig.snapToGrid is set and the span covers both default fades, 4000
        // ms. Example: startTime 0 and endTime 5000 give 5000 >= 4000, so the result is true.
        // endTime 3000 gives false here but true in isMediumDuration, whose threshold is 2000 ms.
        return FxConfig.snapToGrid && (endTime - startTime) >= (2 * DEFAULT_START_GRADUAL_CHANGE_TIME);
    }

    /**
     * medium duration
     */
    public boolean isMediumDuration() {
        return FxConfig.snapToGrid && (endTime - startTime) >= (DEFAULT_START_GRADUAL_CHANGE_TIME);
    }

    @Override
    public String toString() {
        String notification = "";
        notification += "FxVolumeEntity Object Info:" + "\n";
        notification += "volume:" + volume + "\n";
        notification += "startTime:" + startTime + "\n";
        notification += "endTime:" + endTime + "\n";
        notification += "startGradualChangeTime:" + startGradualChangeTime + "\n";
        notification += "endGradualChangeTime:" + endGradualChangeTime + "\n";
        return notification;
    }
}

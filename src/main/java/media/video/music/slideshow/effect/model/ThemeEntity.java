/*
 * Serializable theme settings: a theme id and path, a music config string, a filter id, the
 * theme's text segments as TextConfig entries, per-clip durations, start and end clip flags,
 * transition and move codes, a background code and supported sizes. TimelineProject holds one
 * through setTheme, and ExportCrashInfo holds one directly.
 */
package media.video.music.slideshow.effect.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @Description 主题bean
 */
public class ThemeEntity implements Serializable {

    public static final long serialVersionUID = 1L;

    public int fxThemeId;

    public String u3dThemePath; //主题路径
    public String musicConfig;

    public int filterId;

    public ArrayList<TextConfig> u3dThemeEffectArr;  //文本配置实体类数组

    public float[] clipDuration;    //素材时间数组

    public boolean clipStartFlag;
    public boolean clipEndFlag;

    public int isTransRand;
    public int moveType;

    public int backgroundColor;

    public int[] supportSize;

    /**
     * The constructor sets filterId to -1 and both clip flags to true, and starts the segment list
     * empty instead of null.
     */
    public ThemeEntity() {
        backgroundColor = 3;
        moveType = 0;
        filterId = -1;
        u3dThemeEffectArr = new ArrayList<TextConfig>();
        clipStartFlag = true;
        clipEndFlag = true;
    }

    @Override
    public String toString() {
        String dumpStr = "FxThemeU3DEntity Object Info:" + "\n";
        dumpStr += ("musicConfig:" + musicConfig + "\n");
        dumpStr += ("u3dThemePath:" + u3dThemePath + "\n");

        // This relies on u3dThemeEffectArr being non-null, which the constructor ensures; with an
        // empty list the dump is just the three header lines.
        for (TextConfig entity : u3dThemeEffectArr) {
            dumpStr += entity.toString();
        }
        return dumpStr;
    }
}

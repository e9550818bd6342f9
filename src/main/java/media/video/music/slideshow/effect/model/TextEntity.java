/*
 * Serializable state of one on-screen text: its time span, content and font settings, position,
 * scale, rotation, alignment and alpha, shadow, bold and skew flags, paths to a subtitle config
 * and a subtitle effect, and a list of drag entries. TimelineProject keeps these in textList and
 * secondTextList, and its deepCopy rebuilds each one, including its drag list.
 */
package media.video.music.slideshow.effect.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.FxMoveDragEntity;

/**
 * @Description 文本bean模板
 */
public class TextEntity implements Serializable {

    public static final long serialVersionUID = 1L;

    /**
     * Where the text shows.
     */
    public float startTime;

    public float endTime;

    public float scale;             //字体放大倍数
    public float textPosX;
    public float textPosY;
    public float textSize;          //字体大小
    public int textColor;           //文本颜色
    public String text;             //文本内容
    public String textFontType;     //字体名
    public int effectMode;

    public int textAlign;
    public int textAlpha;
    public int textRotation;
    public float textFontSize;

    public boolean isShadow;
    public boolean isBold;
    public boolean isSkew;

    public String subtitleTextPath;  //文本配置文件路径
    public String subtitleU3dPath;   //文本特效路径
    public int subtitleIsFadeShow;
    public float subtitleWidth;
    public float subtitleHeight;
    public float subtitleEditorTime;

    public String content;

    public List<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>(); // 默认初始一个集合




    /**
     * The field initializer runs before this body, so this assignment replaces that list and each
     * instance still ends up with its own empty list. Times, sizes and positions stay 0, and text,
     * content and paths stay null.
     */
    public TextEntity() {
        this.moveDragList = new ArrayList<FxMoveDragEntity>();
        this.effectMode = 0;
    }

    @Override
    public String toString() {
        // Dumps content rather than text, along with the times, size, color, position, rotation
        // and font name; style flags and subtitle fields are not included.
        String dumpStr = "TextEntity Object Info:" + "\n";
        dumpStr += ("content:" + content + "\n");
        dumpStr += ("startTime:" + startTime + "\n");
        dumpStr += ("endTime:" + endTime + "\n");
        dumpStr += ("textSize:" + textSize + "\n");
        dumpStr += ("textColor:" + textColor + "\n");
        dumpStr += ("textPosX:" + textPosX + "\n");
        dumpStr += ("textPosY:" + textPosY + "\n");
        dumpStr += ("textRotation:" + textRotation + "\n");
        dumpStr += ("textFontType:" + textFontType + "\n");

        return dumpStr;
    }
}

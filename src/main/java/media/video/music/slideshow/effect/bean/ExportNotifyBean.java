/*
 * A mutable holder with public fields and no checks. progress takes any int, and unset text fields
 * are null.
 */
package media.video.music.slideshow.effect.bean;

/**
 * What the export notification shows: title, progress, speed and tip lines, and the screen a tap
 * opens (clsName).
 */
public class ExportNotifyBean {

    public String title;
    public int progress;
    public String speedStr;
    public String exportInfo;
    public String tip;
    public String clsName;
}

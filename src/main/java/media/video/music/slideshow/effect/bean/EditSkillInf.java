/*
 * A plain holder of a tip's title and text. Only the title has a getter, so content can be set but
 * not read back here.
 */
package media.video.music.slideshow.effect.bean;

/**
 * One editing tip of the settings' tips list.
 */
public class EditSkillInf {

    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

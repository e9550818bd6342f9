/*
 * Plain holder of a skill item's name, description, GIF file name and selected flag. Each setter
 * only stores its argument and each getter returns the stored value unchanged, with no checks, so
 * a null is kept and handed back as is. Unlike the effect models, it is not Serializable.
 */
package media.video.music.slideshow.effect.model;

public class GifSkillItem
{
    private String m_name;
    private boolean m_selected;
    private String m_description;
    private String m_gifFileName;

    public String getName() {
        return this.m_name;
    }

    public void setName(String name) {
        this.m_name = name;
    }

    public void setSelected(boolean m_selected) {
        this.m_selected = m_selected;
    }

    public String getDescription() {
        return this.m_description;
    }

    public void setDescription(String description) {
        this.m_description = description;
    }

    /** The skill's GIF, a file name below the editing-skill GIF address. */
    public String getGifFileName() {
        return this.m_gifFileName;
    }

    public void setGifFileName(String gifFileName) {
        this.m_gifFileName = gifFileName;
    }
}

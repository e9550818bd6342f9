/*
 * Plain holder of a task's id, name, enabled flag and icon resource id. The setters store their
 * arguments as given, and only the name has a getter.
 */
package media.video.music.slideshow.effect.model;

public class TaskItem
{
    private int m_taskId;
    private String m_name;
    private boolean m_enabled;
    private int m_iconResId;

    public void setTaskId(int m_taskId) {

        this.m_taskId = m_taskId;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        this.m_name = name;
    }

    public void setEnabled(boolean enabled) {
        this.m_enabled = enabled;
    }

    public void setIconResId(int iconResId) {
        this.m_iconResId = iconResId;
    }
}

/*
 * Serializable record placing one filter on a time span, with an order index and a flag marking it
 * as coming from a theme.
 */
package media.video.music.slideshow.effect.model;

import java.io.Serializable;

/**
 * 滤镜实体类
 */
public class FilterEffect implements Serializable {

    private static final long serialVersionUID = 1L;

    public int index; // 顺序
    public int filterId; // 滤镜Id
    public float startTime; // 添加此特效的起始时间点
    public float endTime; // 添加此特效的结束时间点
    public boolean isTheme; // 是否为主题滤镜


    /**
     * The -1 in index and filterId marks an entity with no filter or position yet, so a fresh one
     * dumps filterId:-1 with both times at 0.0.
     */
    public FilterEffect() {
        this.index = -1;
        this.filterId = -1;
        this.isTheme = false;
    }

    @Override
    public String toString() {
        String dumpStr = "FxFilterEntity Object Info:" + "\n";
        dumpStr += ("filterId:" + filterId + "\n");
        dumpStr += ("startTime:" + startTime + "\n");
        dumpStr += ("endTime:" + endTime + "\n");
        return dumpStr;
    }

}

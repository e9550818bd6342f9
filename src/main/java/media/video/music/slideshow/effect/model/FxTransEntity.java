/*
 * Serializable transition record: an order index, a transition id and how long the transition
 * plays.
 */
package media.video.music.slideshow.effect.model;

import java.io.Serializable;

/**
 * 转场特效实体类
 */
public class FxTransEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final float DEFAULT_TRANS_TIME = 1.0f;

    public int index; // 转场顺序
    public int transId; // 转场Id
    public float duration; // 转场效果播放的时间


    /**
     * A fresh entity dumps transId:-1 and duration:1.0 (the value of DEFAULT_TRANS_TIME); the -1
     * in index and transId marks it unassigned.
     */
    public FxTransEntity() {
        index = -1;
        transId = -1;
        duration = DEFAULT_TRANS_TIME; // 默认转场时间
    }

    @Override
    public String toString() {
        String dumpStr = "FxTransEntity Object Info:" + "\n";
        dumpStr += ("transId:" + transId + "\n");
        dumpStr += ("duration:" + duration + "\n");
        return dumpStr;
    }

}

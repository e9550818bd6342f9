/*
 * Plain Serializable value with public mutable fields. The empty constructor leaves all four at 0,
 * and the other takes them in the order start, end, x, y.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

/**
 * One step of a dragged path: from startTime to endTime (seconds) the item stands at posX, posY.
 */
public class FxMoveDragEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public float startTime;
    public float endTime;
    public float posX;
    public float posY;

    public FxMoveDragEntity() {
    }

    public FxMoveDragEntity(float startTime, float endTime, float posX, float posY) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.posX = posX;
        this.posY = posY;
    }
}

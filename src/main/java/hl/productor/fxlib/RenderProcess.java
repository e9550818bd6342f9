/*
 * The owner implements all three. onSurfaceCreated takes no time; the two frame callbacks receive
 * the frame's time.
 */
package hl.productor.fxlib;

/**
 * What FxRenderer calls around each frame: the owner sets the timeline up for the time before the
 * track renders, and hears afterwards that the frame was drawn.
 */
public interface RenderProcess {
    void onSurfaceCreated();

    void onRender(float time);

    void onRendered(float time);
}

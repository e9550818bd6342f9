/*
 * The lifecycle of a GL object as FrameManager drives it. The defaults describe an object that
 * needs no creation step and is never dropped.
 */
package hl.productor.fxlib;

/**
 * An object that owns GL resources. It registers with FrameManager when it is made, and
 * FrameManager.refresh creates its resources on the GL thread until isInitialized reports them.
 */
public interface Renderable {
    default void onCreate() {
    }

    default boolean isInitialized() {
        return true;
    }

    default void markFinished() {
    }

    /**
     * A finished object is dropped by the next FrameManager.refresh.
     */
    default boolean isFinished() {
        return false;
    }
}

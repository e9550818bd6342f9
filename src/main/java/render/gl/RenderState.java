/*
 * A one-value enum that GlHelper compares by identity to decide whether to clear.
 */
package render.gl;

/**
 * What a GL10 overlay frame shows; EMPTY is nothing, a clear transparent frame.
 */
public enum RenderState {
    EMPTY
}

/*
 * Wraps one GL10 and, for the EMPTY state, clears the colour buffer to transparent black; any
 * other state draws nothing.
 */
package render.gl;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws an overlay state with the GL10 it was made for.
 */
public class GlHelper {
    GL10 gl;

    public GlHelper(GL10 gl) {
        this.gl = gl;
    }

    public void render(RenderState state) {
        if (state == RenderState.EMPTY) {
            gl.glClearColor(0f, 0f, 0f, 0f);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        }
    }
}

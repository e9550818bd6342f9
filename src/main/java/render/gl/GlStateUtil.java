/*
 * Three static steps for one frame, in order: clearFrame wipes colour and depth, prepareFrame
 * turns on blending and 2D textures, and finishFrame turns both off again and flushes.
 */
package render.gl;

import javax.microedition.khronos.opengles.GL10;

/**
 * The GL10 state around one overlay frame: cleared to transparent, blended while drawing,
 * flushed at the end.
 */
public class GlStateUtil {
    public static void clearFrame(GL10 gl) {
        gl.glClearColor(0f, 0f, 0f, 0f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    }

    public static void prepareFrame(GL10 gl) {
        gl.glEnable(GL10.GL_BLEND);
        // Source-over blending: a pixel of alpha 0.25 adds a quarter of its colour and keeps 75%
        // of what is under it.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);
    }

    public static void finishFrame(GL10 gl) {
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
        gl.glFlush();
    }
}

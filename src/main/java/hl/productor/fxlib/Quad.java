/*
 * Builds the corner positions and texture coordinates once, into buffers. On each draw it points
 * attributes 1 and 2 at them, draws the four-vertex strip, then disables both arrays again.
 */
package hl.productor.fxlib;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A w x h rectangle centred on the origin, drawn as a triangle strip through attribute 1
 * (position) and 2 (texcoord), the locations ShaderProgram binds. The flipped quad turns v over,
 * for output that is read back bottom row first.
 */
public class Quad {
    FloatBuffer positions;
    FloatBuffer texcoords;

    public Quad(float w, float h) {
        this(w, h, false);
    }

    public Quad(float w, float h, boolean flipped) {
        float x = w / 2f;
        float y = h / 2f;
        // Corners are in strip order: bottom-left, bottom-right, top-left, top-right. The two
        // triangles share the diagonal, and z is always 0.
        positions = buffer(new float[]{-x, -y, 0, x, -y, 0, -x, y, 0, x, y, 0});
        if (flipped) {
            texcoords = buffer(new float[]{0, 1, 1, 1, 0, 0, 1, 0});
        } else {
            texcoords = buffer(new float[]{0, 0, 1, 0, 0, 1, 1, 1});
        }
    }

    static FloatBuffer buffer(float[] values) {
        // A direct buffer in native byte order, which client-side vertex arrays need.
        FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(values);
        // Rewinds after the put; otherwise GL would start reading past the data.
        fb.position(0);
        return fb;
    }

    public void draw() {
        GLES20.glEnableVertexAttribArray(1);
        GLES20.glVertexAttribPointer(1, 3, GLES20.GL_FLOAT, false, 0, positions);
        GLES20.glEnableVertexAttribArray(2);
        GLES20.glVertexAttribPointer(2, 2, GLES20.GL_FLOAT, false, 0, texcoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(1);
        GLES20.glDisableVertexAttribArray(2);
    }
}

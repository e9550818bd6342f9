/*
 * Draws one textured quad with its own shader program. The setters only store placement, size,
 * rotation, timing and textures, and render reads them all to fill the uniforms, bind texture 0
 * and draw. Blending is on only around that draw. Nothing appears until slot 0 holds a frame.
 * Subclasses such as EffectTexture change width, height, duration and textures directly.
 */
package hl.productor.theme;

import android.opengl.GLES20;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

/**
 * Draws texture 0 as a box over the bound target: width x height view pixels times scale, centred
 * on the position (y down from the top), turned by rotation degrees. With fade shown, it fades in
 * over the first fadeTime seconds and out over the last.
 */
public class FxTheme {
    protected int fxType = 0;
    /**
     * View size in pixels: the default box size, and the scale from pixel positions to clip space.
     */
    protected int viewWidth = 1;
    protected int viewHeight = 1;
    protected float duration = 1.0f;
    protected float rotation = 0.0f;
    protected float posX = 0.0f;
    protected float posY = 0.0f;
    protected float scale = 1.0f;
    /**
     * 0 means unset; render then uses the view size for that side.
     */
    protected float width = 0.0f;
    protected float height = 0.0f;
    protected float fadeTime = 0.5f;
    protected boolean fadeShow = false;
    /**
     * render reads only slot 0; setTexture with an index outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    protected FxFrame[] textures = new FxFrame[4];

    ShaderProgram shader = null;
    Quad quad = null;

    public FxTheme() {
        // The vertex shader scales the quad by half the box size, rotates it and moves its centre
        // to the position with y flipped. It then maps pixels to -1..1 and flips the texture
        // vertically. With view 1080x1920, position (540, 960) lands at clip (0, 0), the screen
        // centre.
        shader = new ShaderProgram("uniform vec2 move;\nuniform vec2 size;\nuniform vec2 view_size;\nuniform float rotation;\n"
                + "void main(){\n"
                + "vec4 pos=vec4(hlv_position.xyz,1);\n"
                + "pos.z*=0.001;\n"
                + "pos.xy*=size*0.5;\n"
                + "float cs=cos(rotation);\n"
                + "float si=sin(rotation);\n"
                + "pos.xy=vec2(pos.x*cs-pos.y*si,pos.x*si+pos.y*cs);\n"
                + "pos.xy+=vec2(move.x,view_size.y-move.y);\n"
                + "pos.xy=(pos.xy/view_size-0.5)*2.0;\n"
                + "gl_Position=pos;\n"
                + "hlf_texcoord=vec2(hlv_texcoord.x,1.0-hlv_texcoord.y);\n"
                + "}\n",
                "uniform float alpha;\n"
                + "void main(){\n"
                + "vec4 c=texture2D(hl_images[0],hlf_texcoord);\n"
                + "c.a*=alpha;\n"
                + "gl_FragColor=c;\n"
                + "}\n");
        // The quad's extent of 2, times size*0.5 in the shader, becomes the full box width and
        // height.
        quad = new Quad(2.0f, 2.0f);
    }

    public void setFxType(int fxType) {
        this.fxType = fxType;
    }

    public void setViewSize(int width, int height) {
        // Kept at least 1 because the shader divides by view_size.
        viewWidth = Math.max(1, width);
        viewHeight = Math.max(1, height);
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setPosition(float x, float y) {
        posX = x;
        posY = y;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setTexture(int index, FxFrame frame) {
        textures[index] = frame;
    }

    public void setFadeShow(boolean fadeShow) {
        this.fadeShow = fadeShow;
    }

    /**
     * The alpha at a time: 1, or with fade shown the ramp up from 0 and back down at the end.
     */
    protected float alphaAt(float time) {
        // With fading off, or fadeTime 0 or less, alpha is 1 throughout.
        if (!fadeShow || fadeTime <= 0) {
            return 1.0f;
        }
        // The nearer end of the clip sets the ramp: with duration 4 and fadeTime 0.5, time 0.25
        // gives 0.5, time 2 gives 4 clamped to 1, time 3.9 gives 0.2, and times outside 0 to
        // duration give 0.
        float a = Math.min(time, duration - time) / fadeTime;
        return Math.max(0.0f, Math.min(1.0f, a));
    }

    public void render(float time) {
        // Without a frame in slot 0 nothing is drawn and GL state is left untouched.
        if (textures[0] == null) {
            return;
        }
        // Width 0 on a 1080-wide view with scale 0.5 gives a 540-pixel box.
        float w = (width > 0 ? width : viewWidth) * scale;
        float h = (height > 0 ? height : viewHeight) * scale;
        // Blending is switched on for this draw and off afterwards, so later drawing starts with
        // it disabled.
        GLES20.glEnable(GLES20.GL_BLEND);
        shader.use();
        shader.setVec2Uniform("move", posX, posY);
        shader.setVec2Uniform("size", w, h);
        shader.setVec2Uniform("view_size", viewWidth, viewHeight);
        // rotation is kept in degrees; the shader's cos and sin need radians.
        shader.setFloatUniform("rotation", (float) Math.toRadians(rotation));
        shader.setFloatUniform("alpha", alphaAt(time));
        shader.setTime(time);
        shader.setDuration(duration);
        shader.bindTexture(0, textures[0]);
        quad.draw();
        shader.unuse();
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}

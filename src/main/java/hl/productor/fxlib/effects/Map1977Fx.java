/*
 * Remaps each colour channel of a single input frame through its own row of one lookup image,
 * keeping alpha. The constructor builds the full-screen quad and the shader. onRender uploads the
 * lookup image once an upload succeeds, binds it at unit 1 with the frame at unit 0, and draws.
 */
package hl.productor.fxlib.effects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;

public class Map1977Fx extends BaseEffect
{
    ShaderProgram shader = null;
    Quad quad = null;

    FxFrame mapTable = null;

    Bitmap  mapBitmap = null;
    boolean needsLoad = true;

    public Map1977Fx() {
        super();
        fxType = 0;
        quad = new Quad(2.0f, 2.0f);
        // Red, green and blue are read from rows at y 0.16666, 0.5 and 0.83333, with the channel
        // value as x. For example, an input red of 0.4 becomes the red component of the map at
        // (0.4, 0.16666).
        String fragStr = "uniform sampler2D hltex1;\n"
                + "uniform sampler2D hltex2;\n"
                + "void main(){\n"
                + "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
                +  "vec4 textureColor = vec4(1, 1, 1, 1);\n"
                +  "textureColor = texture2D(hl_images[0], uv);\n"
                + "float rValue = texture2D(hl_images[1], vec2(textureColor.r, 0.16666)).r;\n"
                + "float gValue = texture2D(hl_images[1], vec2(textureColor.g, 0.5)).g;\n"
                + "float bValue = texture2D(hl_images[1], vec2(textureColor.b, 0.83333)).b;\n"
                + "gl_FragColor = vec4(rValue, gValue, bValue, textureColor.a);\n" + "}\n";
        shader = new ShaderProgram("", fragStr);

        mapTable = new FxFrame();
        needsLoad = true;
    }

    @Override
    protected void onRender(float time) {
        shader.use();

        // The decoded bitmap survives a failed upload and is retried on the next render. After
        // success it is recycled, and this block is skipped from then on.
        if ( needsLoad )
        {
            if ( mapBitmap == null ) {
                mapBitmap = BitmapFactory.decodeResource(
                        VideoEditorApplication.getInstance().getResources(),
                        R.drawable.map_1977);
            }

            if ( mapTable.updateFromBitmap(mapBitmap, false) ) {
                needsLoad = false;
                if ( !mapBitmap.isRecycled()) {
                    mapBitmap.recycle();
                    mapBitmap = null;
                }
            }
        }

        shader.setDuration(duration);
        shader.setTime(time);

        shader.bindTexture(1, mapTable);
        shader.bindTexture(0, this.inputFrames[0]);

        quad.draw();

        shader.unuse();
    }

    /**
     * Ignores every parameter.
     */
    @Override
    public void setParameter(String name, String value) {

    }
}

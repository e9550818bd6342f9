package hl.productor.fxlib.effects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;

/**
 * Transition from inputFrames[0] to inputFrames[1], driven by the mask at unit 2. t = time / duration,
 * so duration must be nonzero. A pixel shows the second frame once its mask red value is below t.
 * With duration 2 and time 1, t is 0.5. The mask is sampled with y flipped.
 */
public class MosaicTransitionFx extends BaseEffect {
    Quad quad = null;
    ShaderProgram shader = null;
    FxFrame maskMap = null;
    Bitmap mapBitmap = null;
    boolean needsLoad = true;

    public MosaicTransitionFx() {
        quad = new Quad(2.0f, 2.0f);
        String fragStr = "void main(){\n"
                + "float t=time;\n"
                + "t=t/duration;\n"
                + "vec2 uv1=hlf_texcoord;\n"
                + "vec2 muv=vec2(uv1.x,1.0-uv1.y);\n"
                + "vec4 color1=texture2D(hl_images[0],uv1);\n"
                + "vec4 color2=texture2D(hl_images[1],uv1);\n"
                + "float d=texture2D(hl_images[2],muv).x;\n"
                + "vec4 color=vec4(0,0,0,1);\n"
                + "if(d<t)\n"
                + "color=color2;\n"
                + "else\n"
                + "color=color1;\n" + "gl_FragColor=color;\n" + "}\n";
        shader = new ShaderProgram("", fragStr);
        maskMap = new FxFrame();
    }

    @Override
    protected void onRender(float time) {
        shader.use();

        if (needsLoad) {
            if (mapBitmap == null) {
                mapBitmap = BitmapFactory.decodeResource(VideoEditorApplication
                        .getInstance().getResources(), R.drawable.mosaics_baiyechuang);
            }

            // The bitmap is recycled only after a successful upload; until then it is kept for the
            // retry.
            if (maskMap.updateFromBitmap(mapBitmap, false)) {
                needsLoad = false;
                if (!mapBitmap.isRecycled()) {
                    mapBitmap.recycle();
                    mapBitmap = null;
                }
            }
        }

        shader.use();
        shader.setDuration(duration);
        shader.setTime(time);

        // Bind the two input frames and the mask
        shader.bindTexture(0, this.inputFrames[0]);
        shader.bindTexture(1, this.inputFrames[1]);

        shader.bindTexture(2, maskMap);

        quad.draw();

        shader.unuse();
    }

    @Override
    public void setParameter(String name, String value) {

    }
}

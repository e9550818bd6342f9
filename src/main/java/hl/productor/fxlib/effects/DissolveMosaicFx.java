/*
 * Switches between two input frames pixel by pixel, using a mask image to decide when each pixel
 * changes over. The fragment shader turns time into progress t = time / duration and shows the
 * second frame wherever the mask value is below t. onRender uploads the mask once, binds both
 * frames and the mask, and draws a full-screen quad.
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
import media.video.music.slideshow.effect.tool.LogUtil;

public class DissolveMosaicFx extends BaseEffect {
    Quad quad = null;
    ShaderProgram shader = null;
    FxFrame maskMap = null;
    Bitmap mapBitmap = null;
    boolean needsLoad = true;

    public DissolveMosaicFx() {
        super();

        quad = new Quad(2.0f, 2.0f);
        // The mask is read with y flipped, and its coordinates are scaled about the centre by the
        // target's aspect ratio. For a 1920 by 1080 target the ratio is about 1.778, so muv.y =
        // (muv.y - 0.5) / 1.778 + 0.5, and a texcoord y of 1.0 (muv.y 0) reads the mask at about
        // 0.219. With duration 2 and time 0.5, t is 0.25, and a pixel whose mask red is 0.2
        // already shows the second frame.
        String fragStr = "varying vec2 screenPosition;\n"
                + "void main(){\n"
                + "float t=time;\n"
                + "t=t/duration;\n"
                + "vec2 uv1=hlf_texcoord;\n"
                + "vec2 muv=vec2(uv1.x,1.0-uv1.y);\n"
                + "float width_divide_height = hl_target_size.x / hl_target_size.y;\n"
                + "if(width_divide_height < 1.0){"
                + "muv.x = (muv.x - 0.5) * width_divide_height + 0.5; \n"
                + "}else if(width_divide_height > 1.0){ \n"
                + "muv.y = (muv.y - 0.5) / width_divide_height + 0.5; \n"
                + "}"
                + "vec4 color1=texture2D(hl_images[0],uv1);\n"
                + "vec4 color2=texture2D(hl_images[1],uv1);\n"
                + "float d=texture2D(hl_images[2],muv).x;\n"
                + "vec4 color=vec4(0,0,0,1);\n"
                + "if(d<t)\n"
                + "color=color2;\n" + "else\n"
                + "color=color1;\n" + "gl_FragColor=color;\n" + "}\n";
        shader = new ShaderProgram("", fragStr);
        maskMap = new FxFrame();
    }

    @Override
    protected void onRender(float time) {
        shader.use();

        LogUtil.info("DissolveMosaic", "DissolveMosaicsEffect OnRender begin!");

        // The mask bitmap is decoded once and kept until updateFromBitmap succeeds. Only then is
        // it recycled and needsLoad cleared, so a failed upload is retried on the next render.
        if (needsLoad)
        {
            if (mapBitmap == null) {
                LogUtil.info("DissolveMosaic", "DissolveMosaicsEffect load datamap begin!");
                mapBitmap = BitmapFactory.decodeResource(VideoEditorApplication
                                .getInstance().getResources(),
                        R.drawable.dissolve_mosaics_pic);
            }
            if (maskMap.updateFromBitmap(mapBitmap, false)) {
                LogUtil.info("DissolveMosaic", "DissolveMosaicsEffect updateFromBitmap success!");
                needsLoad = false;
                if (!mapBitmap.isRecycled()) {
                    mapBitmap.recycle();
                    mapBitmap = null;
                }
            }
        }

        shader.use();
        shader.setDuration(this.duration);
        shader.setTime(time);

        // Bind the two input frames and the mask
        shader.bindTexture(0, this.inputFrames[0]);
        shader.bindTexture(1, this.inputFrames[1]);

        // Unit 2 holds the mask that the shader reads as hl_images[2]. Until the first upload
        // succeeds, it is the FxFrame created in the constructor, still unfilled.
        shader.bindTexture(2, maskMap);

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

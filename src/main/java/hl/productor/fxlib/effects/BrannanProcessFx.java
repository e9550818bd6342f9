/*
 * Applies a fixed colour grade to a single input frame on the GPU. The constructor builds a
 * full-screen quad and a fragment shader that passes each pixel through several fixed rows of one
 * lookup image, a saturation matrix and a radial blend. onRender uploads that image, binds it with
 * the input frame and draws the quad. The needsLoad flag and mapBitmap carry a pending upload from
 * one frame to the next, so the upload is retried on each render until it succeeds.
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

public class BrannanProcessFx extends BaseEffect {
    ShaderProgram shader = null;
    Quad quad = null;
    /**
     * Lookup image bound at unit 1. It holds nothing useful until the first upload in onRender
     * succeeds.
     */
    FxFrame lookupMap = null;
    Bitmap mapBitmap = null;
    /**
     * Stays true until updateFromBitmap succeeds. While it is true, every render tries the upload
     * again.
     */
    boolean needsLoad = true;

    public BrannanProcessFx() {
        super();
        fxType = 0;
        quad = new Quad(2.0f, 2.0f);
        // Every colour step samples hl_images[1] with the channel value as x and a fixed y (0.1,
        // 0.3, 0.5, 0.7, 0.9). In the radial step, d = dot(tc, tc) with tc = 2*uv - 1. At the
        // centre uv (0.5, 0.5), d is 0, smoothstep gives 0 and the pixel takes its row-0.3 colour.
        // At a corner d is 2, smoothstep clamps to 1 and the pixel keeps its saturated colour. The
        // 0.7 step averages the current colour with the lookup of its weighted sum (0.3, 0.59,
        // 0.11). Alpha passes through unchanged.
        String fragStr = "uniform sampler2D hltex1;\n"
                + "uniform sampler2D hltex2;\n"
                + "mat3 saturateMatrix = mat3(\n"
                + "1.105150,\n"
                + "-0.044850,\n"
                + "-0.046000,\n"
                + "-0.088050,\n"
                + "1.061950,\n"
                + "-0.089200,\n"
                + "-0.017100,\n"
                + "-0.017100,\n"
                + "1.132900);\n"
                + " \n"
                + "vec3 luma = vec3(0.3, 0.59, 0.11);\n"
                + "\n"
                + "void main(){\n"
                + "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
                + "vec4 textureColor = vec4(1, 1, 1, 1);\n"
                + "textureColor = texture2D(hl_images[0], uv);\n"
                + "vec3 texel = textureColor.rgb;\n"
                + "vec2 lookup;\n"
                + "lookup.y = 0.1;\n"
                + "lookup.x = texel.r;\n"
                + "texel.r = texture2D(hl_images[1], lookup).r;\n"
                + "lookup.x = texel.g;\n"
                + "texel.g = texture2D(hl_images[1], lookup).g;\n"
                + "lookup.x = texel.b;\n"
                + "texel.b = texture2D(hl_images[1], lookup).b;\n"
                + "texel = saturateMatrix * texel;\n"
                + "\n"
                + "vec2 tc = (2.0 * uv) - 1.0;\n"
                + "float d = dot(tc, tc);\n"
                + "vec3 sampled= vec3(1.0, 1.0, 1.0);\n"
                + "lookup.y = 0.3;\n"
                + "lookup.x = texel.r;\n"
                + "sampled.r = texture2D(hl_images[1], lookup).r;\n"
                + "lookup.x = texel.g;\n"
                + "sampled.g = texture2D(hl_images[1], lookup).g;\n"
                + "lookup.x = texel.b;\n"
                + "sampled.b = texture2D(hl_images[1], lookup).b;\n"
                + "float value = smoothstep(0.0, 1.0, d);\n"
                + "texel = mix(sampled, texel, value);\n"
                + "\n"
                + "lookup.x = texel.r;\n"
                + "lookup.y = 0.5;\n"
                + "texel.r = texture2D(hl_images[1], lookup).r;\n"
                + "lookup.x = texel.g;\n"
                + "texel.g = texture2D(hl_images[1], lookup).g;\n"
                + "lookup.x = texel.b;\n"
                + "texel.b = texture2D(hl_images[1], lookup).b;\n"
                + "\n"
                + "lookup.x = dot(texel, luma);\n"
                + "lookup.y = 0.7;\n"
                + "texel.r = mix(texture2D(hl_images[1], lookup).r, texel.r, 0.5);\n"
                + "texel.g = mix(texture2D(hl_images[1], lookup).g, texel.g, 0.5);\n"
                + "texel.b = mix(texture2D(hl_images[1], lookup).b, texel.b, 0.5);\n"
                + "\n"
                + "lookup.x = texel.r;\n"
                + "lookup.y = 0.9;\n"
                + "texel.r = texture2D(hl_images[1], lookup).r;\n"
                + "lookup.x = texel.g;\n"
                + "texel.g = texture2D(hl_images[1], lookup).g;\n"
                + "lookup.x = texel.b;\n"
                + "texel.b = texture2D(hl_images[1], lookup).b;\n"
                + "gl_FragColor = vec4(texel, textureColor.a);\n" + "}\n";
        shader = new ShaderProgram("", fragStr);

        lookupMap = new FxFrame();
        needsLoad = true;
    }

    @Override
    protected void onRender(float time) {
        shader.use();

        if (needsLoad) {
            if (mapBitmap == null) {
                // Decoded only when no bitmap is held. If the upload below fails, the decoded
                // bitmap is kept and reused on the next frame.
                mapBitmap = BitmapFactory.decodeResource(VideoEditorApplication
                        .getInstance().getResources(),
                        R.drawable.brannan_process_brannan_blowout_contrast_luma_screen);
            }

            // After a successful upload the bitmap is recycled and dropped, and needsLoad is
            // cleared so later renders skip this block and use lookupMap alone.
            if (lookupMap.updateFromBitmap(mapBitmap, false)) {
                needsLoad = false;
                if (!mapBitmap.isRecycled()) {
                    mapBitmap.recycle();
                    mapBitmap = null;
                }
            }
        }

        shader.setDuration(duration);
        shader.setTime(time);

        // Unit numbers match the hl_images indices the shader reads: the lookup map at 1 and the
        // frame being graded at 0.
        shader.bindTexture(1, lookupMap);
        shader.bindTexture(0, this.inputFrames[0]);

        quad.draw();

        shader.unuse();
    }

    /**
     * Takes no parameters; every name and value is ignored.
     */
    @Override
    public void setParameter(String name, String value) {

    }
}

/*
 * Grades a single input frame with two lookup images: a curves map at unit 1 and a vignette map at
 * unit 2. The shader remaps each channel through rows of the curves map, blends in a remapped
 * greyscale and applies a saturation matrix. It then reshapes the colour by distance from the
 * centre through the vignette map and finishes with two more curves rows. onRender uploads both
 * maps lazily, binds them with the frame and draws a full-screen quad, while needsCurves and
 * needsVignette track the two uploads separately.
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

public class EarlyBirdFx extends BaseEffect {
    ShaderProgram shader = null;
    Quad quad = null;
    FxFrame curvesMap = null;
    FxFrame vignetteMap = null;
    Bitmap curvesBitmap = null;
    Bitmap vignetteBitmap = null;
    /**
     * Each flag stays true until its own upload succeeds. While either one is true, the whole load
     * block runs on every render.
     */
    boolean needsCurves = true;
    boolean needsVignette = true;

    public EarlyBirdFx() {
        super();
        fxType = 0;
        quad = new Quad(2.0f, 2.0f);
        // Rows of the curves map are read at y 0.125, 0.375, 0.625 and 0.875, with the channel
        // value as x. The greyscale value is the weighted sum (0.3, 0.59, 0.11) of the remapped
        // colour. Its row-0.375 lookup is averaged 50/50 with that colour before the saturation
        // matrix is applied. The vignette map is read with x = d, the squared distance from the
        // centre in -1..1 space, and y = the channel value.
        String fragStr = "uniform sampler2D hltex1;\n"
                + "uniform sampler2D hltex2;\n"
                + "mat3 saturate = mat3(\n"
                + "1.210300,\n"
                + "-0.089700,\n"
                + "-0.091000,\n"
                + "-0.176100,\n"
                + "1.123900,\n"
                + "-0.177400,\n"
                + "-0.034200,\n"
                + "-0.034200,\n"
                + "1.265800);\n"
                + "vec3 rgbPrime = vec3(0.25098, 0.14640522, 0.0); \n"
                + "vec3 desaturate = vec3(0.3, 0.59, 0.11);\n"
                + " \n"
                + "void main(){\n"
                + "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
                + "vec4 textureColor = vec4(1, 1, 1, 1);\n"
                + "textureColor = texture2D(hl_images[0], uv);\n"
                + "vec3 texel = textureColor.rgb;\n"
                + "vec2 lookup;\n"
                + "lookup.y = 0.125;\n"
                + "lookup.x = texel.r;\n"
                + "texel.r = texture2D(hl_images[1], lookup).r;\n"
                + "lookup.x = texel.g;\n"
                + "texel.g = texture2D(hl_images[1], lookup).g;\n"
                + "lookup.x = texel.b;\n"
                + "texel.b = texture2D(hl_images[1], lookup).b;\n"
                + "float desaturatedColor;\n"
                + "vec3 result = vec3(1.0,1.0,1.0);\n"
                + "desaturatedColor = dot(desaturate, texel);\n"
                + "\n"
                + "lookup.x = desaturatedColor;\n"
                + "lookup.y = 0.375;\n"
                + "result.r = texture2D(hl_images[1], lookup).r;\n"
                + "lookup.x = desaturatedColor;\n"
                + "result.g = texture2D(hl_images[1], lookup).g;\n"
                + "lookup.x = desaturatedColor;\n"
                + "result.b = texture2D(hl_images[1], lookup).b;\n"
                + "texel = saturate * mix(texel, result, 0.5);\n"
                + "vec2 tc = (2.0 * uv) - 1.0;\n"
                + "float d = dot(tc, tc);\n"
                + "vec3 sampled= vec3(1.0, 1.0, 1.0);\n"
                + "lookup.y = 0.5;\n"
                + "lookup = vec2(d, texel.r);\n"
                + "texel.r = texture2D(hl_images[2], lookup).r;\n"
                + "lookup.y = texel.g;\n"
                + "texel.g = texture2D(hl_images[2], lookup).g;\n"
                + "lookup.y = texel.b;\n"
                + "texel.b  = texture2D(hl_images[2], lookup).b;\n"
                + "float value = smoothstep(0.0, 1.25, pow(d, 1.35)/1.65);\n"
                + "lookup.x = texel.r;\n"
                + "lookup.y = 0.625;\n"
                + "sampled.r = texture2D(hl_images[1], lookup).r;\n"
                + "lookup.x = texel.g;\n"
                + "sampled.g = texture2D(hl_images[1], lookup).g;\n"
                + "lookup.x = texel.b;\n"
                + "sampled.b = texture2D(hl_images[1], lookup).b;\n"
                + "texel = mix(sampled, texel, value);\n"
                + "lookup.x = texel.r;\n"
                + "lookup.y = 0.875;\n"
                + "texel.r = texture2D(hl_images[1], lookup).r;\n"
                + "lookup.x = texel.g;\n"
                + "texel.g = texture2D(hl_images[1], lookup).g;\n"
                + "lookup.x = texel.b;\n"
                + "texel.b = texture2D(hl_images[1], lookup).b;\n"
                + "gl_FragColor = vec4(texel, textureColor.a);\n" + "}\n";
        // The final blend weight is smoothstep(0, 1.25, pow(d, 1.35) / 1.65). At the centre d is
        // 0, the weight is 0 and the pixel takes its row-0.625 colour. At a corner d is 2, pow
        // gives about 2.55 and dividing by 1.65 gives about 1.55, so the weight clamps to 1 and
        // the vignetted colour is kept.
        shader = new ShaderProgram("", fragStr);

        curvesMap = new FxFrame();
        vignetteMap = new FxFrame();
        needsCurves = true;
        needsVignette = true;
    }

    @Override
    protected void onRender(float time) {
        shader.use();

        // If the curves upload has succeeded but the vignette upload has not, curvesBitmap is null
        // on the next pass. The curves image is then decoded and uploaded again alongside the
        // vignette retry.
        if (this.needsCurves || this.needsVignette) {
            // Load the curves image
            if (curvesBitmap == null) {
                curvesBitmap = BitmapFactory.decodeResource(VideoEditorApplication
                        .getInstance().getResources(),
                        R.drawable.early_bird_curves_overlay_map_blowout_earlybird_map);
            }

            // A failed upload leaves the decoded bitmap in place for the next attempt. A
            // successful one recycles it and clears needsCurves.
            if (curvesMap.updateFromBitmap(curvesBitmap, false)) {
                this.needsCurves = false;
                if (!curvesBitmap.isRecycled()) {
                    curvesBitmap.recycle();
                    curvesBitmap = null;
                }
            }

            // Load the vignette bitmap
            if (vignetteBitmap == null) {
                vignetteBitmap = BitmapFactory.decodeResource(VideoEditorApplication
                        .getInstance().getResources(), R.drawable.vignette_map);
            }

            if (vignetteMap.updateFromBitmap(this.vignetteBitmap, false)) {
                this.needsVignette = false;
                if (!vignetteBitmap.isRecycled()) {
                    vignetteBitmap.recycle();
                    vignetteBitmap = null;
                }
            }
        }

        shader.setDuration(duration);
        shader.setTime(time);

        // Bind the vignette and curves maps
        shader.bindTexture(2, vignetteMap);
        shader.bindTexture(1, curvesMap);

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

/*
 * Grades a single input frame with three images: an edge image at unit 1, a gradient lookup at
 * unit 2 and a metal texture at unit 3. The shader darkens the frame by the edge image and remaps
 * each channel, and the weighted grey of the result, through rows of the gradient map. It then
 * blends twice through 2D lookups in the lower half of the edge image, the second time keyed by
 * the metal texture. onRender uploads the three images lazily, binds them and draws a full-screen
 * quad.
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

public class HefeFx extends BaseEffect
{
    ShaderProgram shader = null;
    Quad quad = null;

    FxFrame edgeMap = null;
    FxFrame gradientMap = null;
    FxFrame metalMap = null;

    Bitmap  edgeBitmap = null;
    Bitmap  gradientBitmap = null;
    Bitmap  metalBitmap = null;
    /**
     * There is one flag per image. Each one clears only when its own image uploads successfully,
     * and the load block runs while any flag is set.
     */
    boolean needsEdge = true;
    boolean needsGradient = true;
    boolean needsMetal = true;

    public HefeFx() {
        super();
        fxType = 0;
        quad = new Quad(2.0f, 2.0f);
        // The edge image is read with y scaled by 0.4961, so the multiply uses only its upper
        // half. The later lookups use y = 0.5 + 0.5 * channel, which covers its lower half; for a
        // channel value of 0.6 that row is 0.8. The gradient map supplies per-channel rows at y
        // 0.08333, 0.25 and 0.41666, plus a row at 0.75 indexed by the grey value with weights
        // (0.30, 0.59, 0.11). Alpha comes from the input frame unchanged.
        String fragStr = "uniform sampler2D hltex1;\n"
                + "uniform sampler2D hltex2;\n"
                + "void main(){\n"
                + "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
                +  "vec4 textureColor = vec4(1, 1, 1, 1);\n"
                +  "textureColor = texture2D(hl_images[0], uv);\n"
                + "vec3 texel = textureColor.rgb;\n"
                + "vec3 edge = texture2D(hl_images[1], vec2(uv.x,0.4961*uv.y)).rgb;\n"
                + "texel = texel * edge;\n"
                + "texel.r = texture2D(hl_images[2], vec2(texel.r, 0.08333)).r;\n"
                + "texel.g = texture2D(hl_images[2], vec2(texel.g, 0.25)).g;\n"
                + "texel.b = texture2D(hl_images[2], vec2(texel.b, 0.41666)).b;\n"
                + "vec3 luma = vec3(0.30, 0.59, 0.11);\n"
                + "vec3 gradSample = texture2D(hl_images[2], vec2(dot(luma, texel), 0.75)).rgb;\n"
                + "vec3 final = vec3(1.0,1.0,1.0);\n"
                + "final.r = texture2D(hl_images[1], vec2(gradSample.r, 0.5+0.5*texel.r)).r;\n"
                + "final.g = texture2D(hl_images[1], vec2(gradSample.g, 0.5+0.5*texel.g)).g;\n"
                + "final.b = texture2D(hl_images[1], vec2(gradSample.b, 0.5+0.5*texel.b)).b;\n"
                + "vec3 metal = texture2D(hl_images[3], uv).rgb;\n"
                + "vec3 metaled = vec3(1.0,1.0,1.0);\n"
                + "metaled.r = texture2D(hl_images[1], vec2(metal.r, 0.5+0.5*final.r)).r;\n"
                + "metaled.g = texture2D(hl_images[1], vec2(metal.g, 0.5+0.5*final.g)).g;\n"
                + "metaled.b = texture2D(hl_images[1], vec2(metal.b, 0.5+0.5*final.b)).b;\n"
                + "gl_FragColor = vec4(metaled, textureColor.a);\n" + "}\n";
        shader = new ShaderProgram("", fragStr);

        edgeMap = new FxFrame();
        gradientMap = new FxFrame();
        metalMap = new FxFrame();

        needsEdge = true;
        needsGradient = true;
        needsMetal = true;
    }

    @Override
    protected void onRender(float time) {
        shader.use();

        // A failed upload keeps its bitmap for the next render. While any flag is set, though,
        // images that already uploaded have null bitmaps, so they are decoded and uploaded again.
        if ( needsEdge || needsGradient || needsMetal )
        {
            if ( edgeBitmap == null ) {
                edgeBitmap = BitmapFactory.decodeResource(
                        VideoEditorApplication.getInstance().getResources(),
                        R.drawable.edge_burn_hefe_soft_light);
            }

            if ( edgeMap.updateFromBitmap(edgeBitmap, false) ) {
                needsEdge = false;
                if ( !edgeBitmap.isRecycled()) {
                    edgeBitmap.recycle();
                    edgeBitmap = null;
                }
            }

            if ( gradientBitmap == null ) {
                gradientBitmap = BitmapFactory.decodeResource(
                        VideoEditorApplication.getInstance().getResources(),
                        R.drawable.hefe_map_hefe_gradient_map);
            }

            if ( gradientMap.updateFromBitmap(gradientBitmap, false)) {
                needsGradient = false;
                if ( !gradientBitmap.isRecycled()) {
                    gradientBitmap.recycle();
                    gradientBitmap = null;
                }
            }

            if ( metalBitmap == null ) {
                metalBitmap = BitmapFactory.decodeResource(
                        VideoEditorApplication.getInstance().getResources(),
                        R.drawable.hefe_metal);
            }

            if ( metalMap.updateFromBitmap(metalBitmap, false) ) {
                needsMetal = false;
                if ( !metalBitmap.isRecycled()) {
                    metalBitmap.recycle();
                    metalBitmap = null;
                }
            }
        }

        shader.setDuration(duration);
        shader.setTime(time);

        // Unit numbers match the shader's hl_images indices: 3 is the metal texture, 2 the
        // gradient map, 1 the edge image and 0 the input frame.
        shader.bindTexture(3, metalMap);
        shader.bindTexture(2, gradientMap);
        shader.bindTexture(1, edgeMap);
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

/*
 * Color-grading effect that runs the input frame through a vignette image, an overlay lookup and a
 * final color map, and draws the result on a full quad. Each render, until all three uploads have
 * succeeded, it decodes any missing drawable, uploads it to its FxFrame and recycles the bitmap
 * after a successful upload. It binds the input to unit 0 and the vignette, overlay and map to
 * units 1, 2 and 3; input alpha is kept while red, green and blue are replaced.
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

public class SierraFilter extends BaseEffect {
   ShaderProgram shader = null;
   Quad quad = null;
   FxFrame vignetteTexture = null;
   FxFrame overlayTexture = null;
   FxFrame mapTexture = null;
   Bitmap vignetteBitmap = null;
   Bitmap overlayBitmap = null;
   Bitmap mapBitmap = null;
   /**
    * Stays true until the matching texture upload succeeds; while any of the three flags is true,
    * the load block runs again on the next render.
    */
   boolean needsVignette = true;
   boolean needsOverlay = true;
   boolean needsMap = true;

   public SierraFilter() {
      this.fxType = 0;
      this.quad = new Quad(2.0f, 2.0f);
      // The vignette texel at the same uv and the input channel select a point in the overlay, and
      // that value selects x in the map on rows near 1/6, 1/2 and 5/6 for red, green and blue.
      // Example: a blue of 0.8 after the overlay step reads the map at (0.8, 0.83333).
      this.shader = new ShaderProgram("",
              "uniform sampler2D hltex1;\nuniform sampler2D hltex2;\nvoid main(){\nvec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\nvec4 textureColor = vec4(1, 1, 1, 1);\ntextureColor = texture2D(hl_images[0], uv);\nvec3 bbTexel = texture2D(hl_images[1], uv).rgb;\ntextureColor.r = texture2D(hl_images[2], vec2(bbTexel.r, textureColor.r)).r;\ntextureColor.g = texture2D(hl_images[2], vec2(bbTexel.g, textureColor.g)).g;\ntextureColor.b = texture2D(hl_images[2], vec2(bbTexel.b, textureColor.b)).b;\ntextureColor.r = texture2D(hl_images[3], vec2(textureColor.r, 0.16666)).r;\ntextureColor.g = texture2D(hl_images[3], vec2(textureColor.g, 0.5)).g;\ntextureColor.b = texture2D(hl_images[3], vec2(textureColor.b, 0.83333)).b;\ngl_FragColor = textureColor;\n}\n");

      this.vignetteTexture = new FxFrame();
      this.overlayTexture = new FxFrame();
      this.mapTexture = new FxFrame();
      this.needsVignette = true;
      this.needsOverlay = true;
      this.needsMap = true;
   }

   @Override
   protected void onRender(float progress) {
      this.shader.use();
      if (this.needsVignette || this.needsOverlay || this.needsMap) {
         if (this.vignetteBitmap == null) {
            this.vignetteBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.sierra_vignette);
         }
         // The bitmap is freed only after a successful upload; otherwise it stays decoded for the
         // next attempt.
         if (this.vignetteTexture.updateFromBitmap(this.vignetteBitmap, false)) {
            this.needsVignette = false;
            if (!this.vignetteBitmap.isRecycled()) {
               this.vignetteBitmap.recycle();
               this.vignetteBitmap = null;
            }
         }
         if (this.overlayBitmap == null) {
            this.overlayBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.overlay_map);
         }
         if (this.overlayTexture.updateFromBitmap(this.overlayBitmap, false)) {
            this.needsOverlay = false;
            if (!this.overlayBitmap.isRecycled()) {
               this.overlayBitmap.recycle();
               this.overlayBitmap = null;
            }
         }
         if (this.mapBitmap == null) {
            this.mapBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.sierra_map);
         }
         if (this.mapTexture.updateFromBitmap(this.mapBitmap, false)) {
            this.needsMap = false;
            if (!this.mapBitmap.isRecycled()) {
               this.mapBitmap.recycle();
               this.mapBitmap = null;
            }
         }
      }
      this.shader.setDuration(this.duration);
      this.shader.setTime(progress);
      // These bindings follow hl_images: 0 input, 1 vignette, 2 overlay, 3 map.
      this.shader.bindTexture(3, this.mapTexture);
      this.shader.bindTexture(2, this.overlayTexture);
      this.shader.bindTexture(1, this.vignetteTexture);
      this.shader.bindTexture(0, this.inputFrames[0]);
      this.quad.draw();
      this.shader.unuse();
   }

   /**
    * Parameters are not supported; every call is ignored.
    */
   @Override
   public void setParameter(String uniformName, String uniformValue) {
   }
}

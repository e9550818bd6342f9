/*
 * Color-grading effect that passes the input frame through three lookup images, with the rise map
 * as the last stage, and draws the result on a full quad. Until every upload has succeeded, each
 * render decodes the drawables it lacks, uploads them to FxFrame textures and recycles each bitmap
 * once its upload works. The input then goes to unit 0, blackboard to 1, overlay to 2 and rise to
 * 3, and the shader rewrites only red, green and blue, so input alpha passes through.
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

public class RiseFilter extends BaseEffect {
   Bitmap blackboardBitmap = null;
   FxFrame blackboardTexture = null;
   Bitmap overlayBitmap = null;
   FxFrame overlayTexture = null;
   Bitmap riseBitmap = null;
   FxFrame riseTexture = null;
   Quad quad = null;
   ShaderProgram shader = null;
   /**
    * True until the matching texture upload succeeds; the combined block below runs on each render
    * while any of the three is still true.
    */
   boolean needsBlackboard = true;
   boolean needsOverlay = true;
   boolean needsRise = true;

   public RiseFilter() {
      this.fxType = 0;
      this.quad = new Quad(2.0f, 2.0f);
      // Each channel first samples unit 2 at (unit 1 channel, input channel), then samples unit 3
      // at (that result, fixed row); the rows sit near 1/6, 1/2 and 5/6 of the height for red,
      // green and blue. Example: a green of 0.25 reads unit 3 at (0.25, 0.5).
      this.shader = new ShaderProgram("", "uniform sampler2D hltex1;\nuniform sampler2D hltex2;\nvoid main(){\nvec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\nvec4 textureColor = vec4(1, 1, 1, 1);\ntextureColor = texture2D(hl_images[0], uv);\nvec3 bbTexel = texture2D(hl_images[1], uv).rgb;\ntextureColor.r = texture2D(hl_images[2], vec2(bbTexel.r, textureColor.r)).r;\ntextureColor.g = texture2D(hl_images[2], vec2(bbTexel.g, textureColor.g)).g;\ntextureColor.b = texture2D(hl_images[2], vec2(bbTexel.b, textureColor.b)).b;\ntextureColor.r = texture2D(hl_images[3], vec2(textureColor.r, 0.16666)).r;\ntextureColor.g = texture2D(hl_images[3], vec2(textureColor.g, 0.5)).g;\ntextureColor.b = texture2D(hl_images[3], vec2(textureColor.b, 0.83333)).b;\ngl_FragColor = textureColor;\n}\n");

      this.blackboardTexture = new FxFrame();
      this.overlayTexture = new FxFrame();
      this.riseTexture = new FxFrame();
      this.needsBlackboard = true;
      this.needsOverlay = true;
      this.needsRise = true;
   }

   @Override
   protected void onRender(float progress) {
      this.shader.use();
      if (this.needsBlackboard || this.needsOverlay || this.needsRise) {
         if (this.blackboardBitmap == null) {
            this.blackboardBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.blackboard_1024);
         }
         // Recycling waits for a successful upload, so a failed upload leaves the bitmap in place
         // to be reused rather than decoded again.
         if (this.blackboardTexture.updateFromBitmap(this.blackboardBitmap, false)) {
            this.needsBlackboard = false;
            if (!this.blackboardBitmap.isRecycled()) {
               this.blackboardBitmap.recycle();
               this.blackboardBitmap = null;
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
         if (this.riseBitmap == null) {
            this.riseBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.rise_map);
         }
         if (this.riseTexture.updateFromBitmap(this.riseBitmap, false)) {
            this.needsRise = false;
            if (!this.riseBitmap.isRecycled()) {
               this.riseBitmap.recycle();
               this.riseBitmap = null;
            }
         }
      }

      this.shader.setDuration(this.duration);
      this.shader.setTime(progress);
      // The unit order must match hl_images in the shader: 0 input, 1 blackboard, 2 overlay, 3
      // rise.
      this.shader.bindTexture(3, this.riseTexture);
      this.shader.bindTexture(2, this.overlayTexture);
      this.shader.bindTexture(1, this.blackboardTexture);
      this.shader.bindTexture(0, this.inputFrames[0]);
      this.quad.draw();
      this.shader.unuse();
   }

   /**
    * No parameters are used; every name and value passed in is ignored.
    */
   @Override
   public void setParameter(String uniformName, String uniformValue) {
   }
}

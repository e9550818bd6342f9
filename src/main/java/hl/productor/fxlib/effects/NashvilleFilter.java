/*
 * Color-grading effect that remaps each input channel through one lookup image drawn over a full
 * quad. The lookup drawable is decoded and uploaded on the first render and retried on each render
 * until the upload succeeds, after which the bitmap is recycled. Red, green and blue each sample
 * the lookup at their own value along x and at fixed heights near 1/6, 1/2 and 5/6, while alpha is
 * copied from the input.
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

public class NashvilleFilter extends BaseEffect {
   ShaderProgram shader = null;
   Quad quad = null;
   FxFrame mapTexture = null;
   Bitmap mapBitmap = null;
   boolean needsMap = true;

   public NashvilleFilter() {
      this.fxType = 0;
      this.quad = new Quad(2.0f, 2.0f);
      this.shader = new ShaderProgram("", "uniform sampler2D hltex1;\nuniform sampler2D hltex2;\nvoid main(){\nvec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\nvec4 textureColor = vec4(1.0, 1.0, 1.0, 1.0);\ntextureColor = texture2D(hl_images[0], uv);\nfloat rValue = texture2D(hl_images[1], vec2(textureColor.r, 0.16666)).r;\nfloat gValue = texture2D(hl_images[1], vec2(textureColor.g, 0.5)).g;\nfloat bValue = texture2D(hl_images[1], vec2(textureColor.b, 0.83333)).b;\ngl_FragColor = vec4(rValue, gValue, bValue, textureColor.a);\n}\n");

      this.mapTexture = new FxFrame();
      this.needsMap = true;
   }

   @Override
   protected void onRender(float progress) {
      this.shader.use();
      if (this.needsMap) {
         if (this.mapBitmap == null) {
            this.mapBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.nashville_map);
         }
         // Only a successful upload clears needsMap and frees the bitmap; on failure the decoded
         // bitmap is kept for the next try.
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
      // Unit 1 holds the lookup and unit 0 the input frame, matching the shader's hl_images
      // indexes.
      this.shader.bindTexture(1, this.mapTexture);
      this.shader.bindTexture(0, this.inputFrames[0]);
      this.quad.draw();
      this.shader.unuse();
   }

   /**
    * Takes no parameters; calls are ignored.
    */
   @Override
   public void setParameter(String uniformName, String uniformValue) {
   }
}

/*
 * Offscreen render target that owns a framebuffer with a texture color attachment and tracks two
 * sizes: the requested size content is drawn at and the texture size actually allocated, with
 * scaleX and scaleY as their ratio. resize or setSize picks a new texture size and sets
 * sizeChanged, and onCreate builds the GL objects. applyViewport then sets the viewport, publishes
 * the scale through GlEnvState and calls allocateTexture, which rebinds the framebuffer and
 * reallocates texture storage once per size change.
 */
package hl.productor.fxlib;

import android.opengl.GLES20;

import media.video.music.slideshow.effect.tool.LogUtil;

public class RenderTarget implements Renderable {
   /**
    * Set by resize and setSize, and cleared by allocateTexture once it has reallocated the texture
    * storage.
    */
   boolean sizeChanged = false;
   int requestedWidth = 0;
   int requestedHeight = 0;
   int textureWidth = 0;
   int textureHeight = 0;
   int framebuffer = -1;
   int renderbuffer = -1;
   int textureId = -1;
   float scaleX = 1.0f;
   float scaleY = 1.0f;
   FxFrame texture = null;
   int frameCount = 0;
   /**
    * Filled by allocateTexture with the viewport as it stood before this framebuffer was bound.
    */
   int[] savedViewport = new int[4];

   /**
    * Starts at 128 by 128 so onCreate has a size to allocate before any resize; the target is
    * registered with FrameManager as soon as it is constructed.
    */
   public RenderTarget() {
      this.textureWidth = 128;
      this.textureHeight = 128;
      FrameManager.register(this);
   }

   /**
    * Both handles start at -1 and become non-negative only after createFramebuffer has generated
    * them.
    */
   @Override // hl.productor.fxlib.Renderable
   public boolean isInitialized() {
      return this.textureId >= 0 && this.framebuffer >= 0;
   }

   public int getTextureWidth() {
      return this.textureWidth;
   }

   public int getTextureHeight() {
      return this.textureHeight;
   }

   /**
    * Does nothing when the requested size is unchanged; requested sizes start at 0, so a first
    * call with 0 by 0 keeps the 128 default.
    */
   public void resize(int newWidth, int newHeight) {
        if(this.requestedWidth != newWidth || this.requestedHeight != newHeight) {
            if (FxConfig.loopPlayback) {
                this.requestedWidth = newWidth;
                this.requestedHeight = newHeight;
                LogUtil.info("RenderTarget", "resize:" + this.requestedWidth + "x" + this.requestedHeight);

                this.textureWidth = 1;
                this.scaleY = 1.0f;
                this.scaleX = 1.0f;
                // walk powers of two and step back to the one closest to the requested size
                float d = 10000;
                // The loop exits once the signed gap grows past the previous absolute gap, and
                // halving steps back to the last power tried. Example for 720: the gap is 208 at
                // 512 and 304 at 1024, so the loop leaves at 1024 and the width becomes 512; for
                // 200 it settles on 256.
                while (((float) (this.textureWidth - this.requestedWidth)) < d) {
                    d = Math.abs(this.textureWidth - this.requestedWidth);
                    this.textureWidth *= 2;
                }
                this.textureWidth /= 2;
                this.textureHeight = 1;
                float d2 = 10000;
                while (((float) (this.textureHeight - this.requestedHeight)) < d2) {
                    d2 = Math.abs(this.textureHeight - this.requestedHeight);
                    this.textureHeight *= 2;
                }
                this.textureHeight /= 2;

                // A request above 256 gets at least 512 on that axis. Example: 300 rounds to 256,
                // is raised to 512, and gives a scale of 300/512 = 0.5859375.
                this.textureHeight = (this.requestedHeight > 256 && this.textureHeight < 512) ? 512 : this.textureHeight;
                this.textureWidth = (this.requestedWidth > 256 && this.textureWidth < 512) ? 512 : this.textureWidth;

                LogUtil.info("JNIMsg", "setSize2  adjust resize: frame_height = " + this.textureHeight + "frame_width =" + this.textureWidth);
                // The scale can exceed 1 when the rounding went down: 720 over 512 gives 1.40625.
                this.scaleX = (float) this.requestedWidth / this.textureWidth;
                this.scaleY = (float) this.requestedHeight / this.textureHeight;
                this.sizeChanged = true;
            } else {
                // Without looping playback the texture matches the request exactly, so both scales
                // come out 1, or NaN for a zero size.
                this.requestedWidth = newWidth;
                this.requestedHeight = newHeight;
                this.textureWidth = this.requestedWidth;
                this.textureHeight = this.requestedHeight;
                LogUtil.info("JNIMsg", "setSize2  adjust resize: frame_height = " + this.textureHeight + "frame_width =" + this.textureWidth);

                this.scaleX = (float) this.requestedWidth / this.textureWidth;
                this.scaleY = (float) this.requestedHeight / this.textureHeight;
                this.sizeChanged = true;
            }
        }
   }

   /**
    * Rounds each axis up to the smallest power of two no smaller than the request, so 720 by 1280
    * allocates 1024 by 2048 with scales 0.703125 and 0.625; a zero size gives a 1-pixel axis and
    * scale 0. Unlike resize, it ignores FxConfig.loopPlayback.
    */
   public void setSize(int newWidth, int newHeight) {
      if (this.requestedWidth != newWidth || this.requestedHeight != newHeight) {
         this.requestedWidth = newWidth;
         this.requestedHeight = newHeight;
         this.textureWidth = 1;
         while (this.textureWidth < newWidth) {
            this.textureWidth *= 2;
         }

         this.textureHeight = 1;
         while (this.textureHeight < newHeight) {
            this.textureHeight *= 2;
         }

         this.sizeChanged = true;
         this.scaleX = (float) this.requestedWidth / this.textureWidth;
         this.scaleY = (float) this.requestedHeight / this.textureHeight;
      }
   }

   public int getTextureId() {
      return this.textureId;
   }

   /**
    * Created on the first call only; setTextureInfo runs just then, so the frame keeps the id and
    * size current at that moment, which is -1 if onCreate has not yet run.
    */
   public FxFrame getTexture() {
      if (this.texture == null) {
         this.texture = new FxFrame();
         this.texture.setTextureInfo(this.textureId, this.textureWidth, this.textureHeight);
      }

      return this.texture;
   }

   public void unbindFramebuffer() {
      GLES20.glBindFramebuffer(36160, 0);
   }

   /**
    * Scaled mode draws into the requested corner of a larger texture and publishes the ratio,
    * while unscaled mode covers the whole texture with scale 1. GlEnvState.saveViewport follows
    * glViewport so the global width and height match what was just set.
    */
   public void applyViewport(boolean scaled) {
      if (scaled) {
         GLES20.glViewport(0, 0, this.requestedWidth, this.requestedHeight);
         GlEnvState.saveViewport();
         GlEnvState.scaleX = this.scaleX;
         GlEnvState.scaleY = this.scaleY;
      } else {
         GLES20.glViewport(0, 0, this.textureWidth, this.textureHeight);
         GlEnvState.saveViewport();
         GlEnvState.scaleX = 1.0f;
         GlEnvState.scaleY = 1.0f;
      }

      // Comes after the viewport is set because allocateTexture records the current viewport into
      // savedViewport before binding.
      allocateTexture(this.textureId);
   }

   /**
    * Binds this framebuffer and the given texture and leaves both bound for the caller's drawing;
    * storage is reallocated only while sizeChanged is set.
    */
   public void allocateTexture(int texId) {
      GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, this.savedViewport, 0);
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffer);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
      if (this.sizeChanged) {
         // The debug-logging path allocates plain RGB bytes; otherwise the read format and type
         // from FxFrame are used for both the internal and external format.
         if (!FxConfig.debugLogging) {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, FxFrame.readFormat, this.textureWidth, this.textureHeight, 0, FxFrame.readFormat, FxFrame.readType, null);
         } else {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, this.textureWidth, this.textureHeight, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, null);
         }

         this.sizeChanged = false;
      }
   }

   /**
    * Needs a current GL context on the calling thread, and leaves the new framebuffer and texture
    * bound, which is why onCreate unbinds afterwards.
    */
   protected void createFramebuffer(int width, int height) {
      int[] handles = new int[1];
      handles[0] = -1;
      GLES20.glGenFramebuffers(1, handles, 0);
      this.framebuffer = handles[0];
      GLES20.glBindFramebuffer(36160, this.framebuffer);
      handles[0] = -1;
      GLES20.glGenRenderbuffers(1, handles, 0);
      this.renderbuffer = handles[0];
      GLES20.glBindRenderbuffer(36161, this.renderbuffer);
      GLES20.glBindRenderbuffer(36161, this.renderbuffer);
      int[] frameBuffer = new int[1];
      GLES20.glGenTextures(frameBuffer.length, frameBuffer, 0);
      this.textureId = frameBuffer[0];
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
      // The first storage uses the sizes passed in; sizeChanged is not cleared here, so the next
      // allocateTexture reallocates at the current size and format.
      GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, width, height, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, null);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, 9729.0f);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, 9729.0f);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, 33071.0f);
      GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, 33071.0f);
      // Attaches level 0 of the texture as color attachment 0 of the framebuffer bound above.
      GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.textureId, 0);
   }

   @Override // hl.productor.fxlib.Renderable
   public void onCreate() {
      createFramebuffer(this.textureWidth, this.textureHeight);
      unbindFramebuffer();
   }
}

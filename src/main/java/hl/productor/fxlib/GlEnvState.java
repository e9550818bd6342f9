/*
 * Holds process-wide static GL and EGL state shared by the renderers. It keeps the viewport scale
 * that RenderTarget.applyViewport writes, the last viewport size read back from GL, and a snapshot
 * of the current EGL display, surfaces and context. saveEglState must run before restoreEglState,
 * which makes that snapshot current again.
 */
package hl.productor.fxlib;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import java.nio.IntBuffer;

import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.DeviceUtil;

public class GlEnvState {
   public static float scaleX = 1.0f;
   public static float scaleY = 1.0f;
   public static int alignment = 1;
   public static int viewportX = 0;
   public static int viewportY = 0;
   public static int viewportWidth = 1;
   public static int viewportHeight = 1;
   public static int scissorX = 0;
   public static int scissorY = 0;
   public static int defaultType = 5121;
   public static int defaultFormat = 6408;
   public static String glVendor = null;
   public static String glVersion = null;
   public static String logTag = "GLENV";
   public static EGLDisplay eglDisplay = null;
   public static EGLSurface drawSurface = null;
   public static EGLSurface readSurface = null;
   public static EGLContext eglContext = null;

   public static void reset() {
   }

   /**
    * Reads the current viewport into a scratch buffer that GL fills as x, y, width, height, and
    * copies only indexes 2 and 3, so viewportX and viewportY keep whatever values they already
    * had.
    */
   public static void saveViewport() {
      IntBuffer viewportValues = IntBuffer.allocate(16);
      GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewportValues);
      viewportWidth = viewportValues.get(2);
      viewportHeight = viewportValues.get(3);
   }

   /**
    * Snapshots the calling thread's current EGL display, draw and read surfaces and context; on
    * SDK levels below 18 nothing is recorded and the fields keep their prior values.
    */
   public static void saveEglState() {
      if (DeviceUtil.getSdkInt() >= 18) {
         eglDisplay = EGL14.eglGetCurrentDisplay();
         drawSurface = EGL14.eglGetCurrentSurface(12377);
         readSurface = EGL14.eglGetCurrentSurface(12378);
         eglContext = EGL14.eglGetCurrentContext();
      }
   }

   /**
    * Rebinds the snapshot taken by saveEglState; a failed eglMakeCurrent is only logged, never
    * thrown, and below SDK 18 the call does nothing.
    */
   public static void restoreEglState() {
      if (DeviceUtil.getSdkInt() >= 18 && !EGL14.eglMakeCurrent(eglDisplay, drawSurface, readSurface, eglContext)) {
         LogUtil.error(null, "OpenGLEnvVariables.restoreRenderState eglMakeCurrent failed");
      }
   }
}

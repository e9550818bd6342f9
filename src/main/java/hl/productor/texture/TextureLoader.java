/*
 * Decodes an image file into a bitmap sized by load mode, screen size and device memory, then
 * uploads it once as a GLES 2.0 texture. Callers set path (and optionally wrapMode), call load()
 * off or on any thread, then upload() on a thread with a current GL context. upload() recycles the
 * bitmap after copying it to the GPU. release() only queues the handle in a static list shared by
 * all instances, and the static deleteAll() frees every queued texture in one GL call, so it too
 * must run with the context current.
 */
package hl.productor.texture;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.Vector;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.videoinfo.BitmapFilter;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.DeviceUtil;
import media.video.music.slideshow.effect.util.SystemRuntimeInfo;
import hl.productor.fxlib.MediaPin;

public class TextureLoader {
    /**
     * Raw Vector shared by every loader; it holds boxed handle values queued by release() until
     * deleteAll() drains it.
     */
    static Vector textureIds = new Vector<>();
    /**
     * Counts loads in modes 2 and 3; load() increments it and release() decrements it for mode 2.
     */
    static int activeLargeCount = 0;
    static String logTag = "FxTexture";

    public int textureId = -1;
    public String path = "";
    public int wrapMode = GLES20.GL_CLAMP_TO_EDGE;

    public Bitmap bitmap = null;
    int glHandle = -1;
    int loadMode = 0;
    public int getGlHandle(){
        return glHandle;
    }

    /**
     * Modes 2 and 3 return early after their own decode; any other mode, or an exception thrown
     * from their outer try, falls through to the sample-size path at the end.
     */
    public void load(int mode) {
        loadMode = mode;
        int w = 0;
        int h = 0;
        // modes 2 and 3 decode with a reduced pixel format
        if (loadMode == 2 || loadMode == 3) {
        	try {
        		activeLargeCount++;
            	BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = false;

                int minResolution = Math.min(VideoEditorApplication.screenWidth,
                        VideoEditorApplication.screenHeight);
                // Mode 2 switches to ARGB_4444 when the smaller screen side is below 720,
                // getTotalMemory is below 1024, or getMaxHeapMb is below 256; otherwise the
                // default decode config is kept.
                if (loadMode == 2
                        && (minResolution < 720
                        || DeviceUtil.getTotalMemory(VideoEditorApplication.appContext) < 1024
                        || SystemRuntimeInfo.getMaxHeapMb() < 256)) {
                    opt.inPreferredConfig = Config.ARGB_4444;
                }

                int[] data = new int[]{1};
                // data[0] starts at 1, so if getImageSize throws in mode 3 the file is still
                // decoded at full size in ARGB_4444.
                if (loadMode == 3) {
                    opt.inPreferredConfig = Config.ARGB_4444;

                    try {
                        int[] argbSize = BitmapFilter
                                .getImageSize(path);
                        int imageWidth = argbSize[0];
                        int imageHeight = argbSize[1];
                        LogUtil.debug(
                                logTag,
                                "imageWidth:" + imageWidth + " | "
                                        + imageHeight + " * " + path);
                        // On screens whose smaller side exceeds 720, the sample size is the image
                        // width divided by that side, rounded: a 4000-wide image on a 1080 screen
                        // gives round(3.70) = 4.
                        if (minResolution > 720) {
                            data[0] = Math.round((float) imageWidth / minResolution);
                            opt.inSampleSize = data[0];
                            bitmap = BitmapFactory.decodeFile(path, opt);
                            LogUtil.debug(logTag, "bitmap Width="
                                    + bitmap.getWidth() + " | "
                                    + bitmap.getHeight() + " | opt.inSampleSize= "
                                    + opt.inSampleSize + " | bitmap.getByteCount= "
                                    + bitmap.getByteCount());
                            Bitmap btmp = null;
                            if (bitmap != null && data.length > 2 && bitmap.getWidth() != data[1]) {
                                btmp = Bitmap.createScaledBitmap(bitmap,
                                        data[1], data[2], true);
                                if (!bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                                bitmap = btmp;
                            }
                            return;
                        }
                        // sample against twice the screen size, capped at 1024
                        int maxBitmapWidth = 2 * minResolution;
                        maxBitmapWidth = maxBitmapWidth > 1024 ? 1024
                                : maxBitmapWidth;
                        // Integer division truncates: a 3000-wide image on a 720 screen gives 3000
                        // / 1024 = 2, while any image narrower than 1024 gives 0, which the next
                        // check turns into 1.
                        data[0] = imageWidth / maxBitmapWidth;
                        if (data[0] == 0) {
                            data[0] = 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                opt.inSampleSize = data[0];
                bitmap = BitmapFactory.decodeFile(path, opt);
                LogUtil.debug(logTag,
                        "decodeFile bitmap Width=" + bitmap.getWidth() + " | "
                                + bitmap.getHeight() + " | opt.inSampleSize= "
                                + opt.inSampleSize + " | bitmap.getByteCount= "
                                + bitmap.getByteCount() + " | opt.inPreferredConfig: "
                                + opt.inPreferredConfig + " | " + activeLargeCount
                );
                // Skips the default path below, so a successful mode 2 or 3 decode is never
                // rescaled.
                return;
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }

        // If reading the size fails, w and h stay 0 and are still passed to computeSampleSize.
        try {
            int[] argbSize = BitmapFilter
                    .getImageSize(path);
            w = argbSize[0];
            h = argbSize[1];
            LogUtil.debug(logTag, "imageWidth:" + w + " | " + h + " * " + path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = false;
            // The returned array carries the sample size in slot 0 and a target width and height
            // in slots 1 and 2.
            int[] data = MediaPin.computeSampleSize(w, h);
            opt.inSampleSize = data[0];
            bitmap = BitmapFactory.decodeFile(path, opt);
            LogUtil.debug(logTag, "bitmap Width=" + bitmap.getWidth() + " | "
                    + bitmap.getHeight() + " | opt.inSampleSize= "
                    + opt.inSampleSize + " | bitmap.getByteCount= "
                    + bitmap.getByteCount());
            Bitmap btmp = null;
            // When the sampled width differs from the target width, a filtered scaled copy
            // replaces the decoded bitmap and the larger one is recycled at once.
            if (bitmap != null && bitmap.getWidth() != data[1]) {
                btmp = Bitmap.createScaledBitmap(bitmap, data[1], data[2], true);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = btmp;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // fall back to a plain decode
            try {
                bitmap = BitmapFactory.decodeFile(path);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Runs only while a bitmap is held and no texture exists yet, so repeated calls upload once;
     * it needs a current GL context on the calling thread.
     */
    public void upload() {
        if (bitmap != null && glHandle < 0) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            glHandle = textures[0];

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glHandle);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_S, wrapMode);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_T, wrapMode);

            if (bitmap != null) {
                // Uploads the bitmap as mip level 0 with linear min and mag filtering and wrapMode
                // on both axes.
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            } else {
                LogUtil.error(logTag, "The bitmap is null!!!");
            }

            // The bitmap is recycled and cleared after the copy to the GPU, so load() must run
            // again before any further use of the pixels.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();

                bitmap = null;
            }
        }
    }

    public void release() {
        // the texture is queued and deleted later by deleteAll()
        if (glHandle >= 0) {
            // glHandle is not reset here, so upload() on this instance stays a no-op afterwards.
            textureIds.add(glHandle);
        }
        if (loadMode == 2) {
        	activeLargeCount--;
        }
    }

    /**
     * Deletes every queued texture in one glDeleteTextures call and empties the queue; it must run
     * on the thread that owns the GL context, and with an empty queue it does nothing.
     */
    public static void deleteAll() {
        int size = textureIds.size();
        if (size > 0) {
            int[] textures = new int[size];
            Object[] oj = textureIds.toArray();
            for (int i = 0; i < size; i++) {
                // Entries are converted back to int through their string form because the raw
                // Vector hands them out as Object.
                String str = oj[i].toString();
                textures[i] = Integer.parseInt(str);
            }
            GLES20.glDeleteTextures(size, textures, 0);
            textureIds.clear();
        }
    }
}

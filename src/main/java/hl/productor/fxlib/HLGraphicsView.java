/*
 * A SurfaceView that hands its surface to one render thread, shared by all instances through
 * static fields. The first surfaceCreated starts the thread; later ones pass the new surface and
 * this view to the existing runnable. The view itself draws nothing; it only stores the renderer,
 * pause flag, FPS and buffer for the thread to read. exitRenderThread quits the runnable and
 * clears both statics, so the next surfaceCreated starts a new thread.
 */
package hl.productor.fxlib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;

import media.video.music.slideshow.effect.tool.LogUtil;

public class HLGraphicsView extends SurfaceView implements SurfaceHolder.Callback2 {
    String logTag = "HLGraphicsView";
    GLSurfaceView.Renderer renderer = null;
    Surface surface = null;
    boolean paused = false;
    boolean toBack = false;
    /**
     * Default rate, only stored here and returned by getFPS.
     */
    float fps = 120.f;
    ByteBuffer buffer = null;

    public HLGraphicsView(Context context) {
        super(context);
        LogUtil.info(logTag, "onCreate");
        getHolder().addCallback(this);
    }


    public void release()
    {
        if (render_runable != null) {
            LogUtil.info(logTag,"render_runable offline");
            render_runable.stopOffline();
        }

        FrameManager.release();
        LogUtil.info(logTag,"Graphic View release");
    }

    public static void exitRenderThread(){
        if (render_runable != null) {
            LogUtil.info("HLGraphicView","render_runable.exitAndWait");
            render_runable.quit();
            render_runable = null;
            render_thread = null;
        }
    }

    static Thread render_thread = null;
    static HLRenderThread render_runable = null;

    public void setRenderer(GLSurfaceView.Renderer r) {
        this.renderer = r;
    }

    public GLSurfaceView.Renderer getRenderer() {
        return renderer;
    }

    public Surface getSurface() {
        return surface;
    }


    public void setToBack(boolean b) {
        this.toBack = b;
    }

    public boolean isToBack() {
        return this.toBack;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public float getFPS() {
        return fps;
    }

    public int getPixelSize() {
        // Integer division by 8, so a query result of 32 gives 4.
        return HLRenderThread.queryValue(3) / 8;
    }

    public void setFPS(float fps) {
        this.fps = fps;
    }

    public void setBuffer(ByteBuffer buf) {
        this.buffer = buf;
    }

    public ByteBuffer getBuffer() {
        return this.buffer;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int f, int w, int h) {
        LogUtil.info(logTag, "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        LogUtil.info(logTag, "surfaceCreated");
        surface = surfaceHolder.getSurface();
        // The thread is started once; priority 2 is below Thread.NORM_PRIORITY (5). The surface is
        // set before start, so the thread has it from its first run.
        if (render_thread == null) {
            render_runable = new HLRenderThread(this);//调用HLRenderThread
            render_thread = new Thread(render_runable);
            render_thread.setPriority(2);
            render_runable.setSurface(surface);
            LogUtil.info(logTag, "render_runable.setSurface");
            render_thread.start();
            LogUtil.info(logTag, "created render thread.");
        } else if (render_runable != null) {
            render_runable.setSurface(surface);
            LogUtil.info(logTag, "render_runable.setSurface");
            render_runable.setView(this);
            LogUtil.info(logTag, "render_runable.setView");
        }
    }

    /**
     * Does nothing: the surface field keeps the old reference until the next surfaceCreated
     * replaces it.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {

    }
}

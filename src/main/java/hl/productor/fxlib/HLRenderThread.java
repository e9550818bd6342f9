/*
 * Runs a native OpenGL ES 2 render loop, backed by the MobileFXV2 library loaded with the class,
 * for the FxRenderer of an HLGraphicsView. run() creates the native graphics device in the pixel
 * format chosen by FxFrame.pixelFormat, then loops: it idles while there is no surface or the view
 * is paused, switches to a new surface when one is flagged, and renders either to the screen paced
 * by the view's FPS or, in Output mode, into the view's buffer at the renderer's output size.
 * Other threads steer it through shared fields: setSurface hands over a surface, and stopOffline
 * and quit spin until run() clears quitPending or sets exited. activeSurface and
 * surfaceChangePending are static, so all instances share them.
 */
package hl.productor.fxlib;

import android.opengl.GLES20;
import android.view.Surface;

import java.nio.ByteBuffer;

import media.video.music.slideshow.effect.tool.LogUtil;

public class HLRenderThread implements Runnable {

    /**
     * Milliseconds slept per idle pass while there is no surface or the view is paused.
     */
    static int idleSleepMillis = 20;
    String logTag = "HLRenderThread";
    HLGraphicsView view = null;
    Surface surface = null;
    /**
     * Surface last passed to changeSurface; a pending change is skipped when the new surface is
     * this same object.
     */
    static Surface activeSurface = null;
    static boolean surfaceChangePending = false;

    /**
     * Size last reported through onSurfaceChanged; whenever the wanted size differs, the renderer
     * is told again, so zeroing these forces a new call.
     */
    int renderWidth = 1;
    int renderHeight = 1;
    boolean renderPaused = false;

    public native void changeSurface(Surface sur);

    public native int createGraphicsRGBA8888();

    public native void makeCurrent();

    static {
        LogUtil.info("HLRenderThread", "Load OpenGLES2 lib");
        System.loadLibrary("MobileFXV2");
    }

    public HLRenderThread(HLGraphicsView view1) {
        view = view1;
    }

    public void setView(HLGraphicsView view1) {
        LogUtil.info(logTag, "setView = " + view1);
        view = view1;
    }

    /**
     * running ends the loop; quitPending is set by stopOffline or quit and cleared by run();
     * frameDone turns true after each drawn frame; exited marks that run() has returned.
     */
    boolean running = true;
    boolean ready = false;
    boolean quitPending = false;
    boolean frameDone = false;
    boolean exited = false;

    private void resetSize() {
        renderWidth = 0;
        renderHeight = 0;
    }

    /**
     * Blocks the caller until the loop has parked in its idle branch with no surface, or run() has
     * ended. Skips the frame wait when there is no surface or the view is null or paused.
     */
    public void stopOffline() {
        // wait until the current frame has been rendered
        while (!frameDone && !exited && surface != null && view != null && !view.isPaused()) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Without a surface the loop drops into its idle branch, which clears quitPending while
        // running is still true and so ends the wait below.
        surface = null;
        quitPending = true;
        LogUtil.info(logTag, "Beging offline.");
        while (quitPending && !exited) {
            // surface is cleared again on each pass, so a setSurface made meanwhile is overwritten
            // until the idle branch answers.
            setMode(999);
            surface = null;
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Zeroed here as well, so after a later setSurface the first frame calls onSurfaceChanged
        // even if the size is unchanged.
        resetSize();
        LogUtil.info(logTag, "offline quit.");
    }

    /**
     * With running false the idle branch no longer clears quitPending; the wait ends only after
     * run() leaves its loop, frees the graphics and clears the flag, or once exited is set.
     */
    public void quit() {
        running = false;
        quitPending = true;
        LogUtil.info(logTag, "Beging quit.");
        while (quitPending && !exited) {
            setMode(999);
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        LogUtil.info(logTag, "End quit.");
    }

    /**
     * The pending flag is static, but the loop switches only when this surface differs from
     * activeSurface.
     */
    public void setSurface(Surface sur) {
        surface = sur;
        surfaceChangePending = true;
    }

    /**
     * Forgetting the active surface lets the next pending change be applied even to the same
     * Surface object.
     */
    public static void clearSurface() {
        activeSurface = null;
    }

    public static void markSurfaceChanged() {
        surfaceChangePending = true;
    }

    @Override
    public void run() {
        LogUtil.info(logTag, "start render---------------------------------------");
        exited = false;

        // Each early return sets exited so threads spinning in stopOffline or quit stop waiting.
        if (view == null) {
            LogUtil.error(logTag, "view is null!!!");
            exited = true;
            return;
        }

        if (surface == null) {
            LogUtil.error(logTag, "surface is null!!!");
            exited = true;
            return;
        }

        FxRenderer renderImpl = (FxRenderer) view.getRenderer();

        if (renderImpl == null) {
            LogUtil.error(logTag, "renderer of view is null!!!");
            exited = true;
            return;
        }

        int cf = 0;

        // 1 selects RGB565 and 2 selects RGBA8888; any other value leaves cf at 0, which the check
        // below treats as success.
        switch (FxFrame.pixelFormat) {
            case 1:
                cf = createGraphicsRGB565();
                break;
            case 2:
                cf = createGraphicsRGBA8888();
                break;
        }

        // A non-zero native result means the device could not be created; the loop never starts.
        if (cf != 0) {
            LogUtil.error(logTag, "to create graphics device is failed!");
            exited = true;
            return;
        }

        // Cleared so a pending change is applied even when it carries a surface an earlier run
        // already used.
        activeSurface = null;
        renderImpl.onSurfaceCreated(null, null);

        renderWidth = 0;
        renderHeight = 0;

        // needResize stops resize() from repeating within one Output session; surfaceCleared
        // counts the clear-and-swap passes made at its start. A display-mode frame resets both.
        boolean needResize = false;
        int surfaceCleared = 0;

        while (running) { // render loop

            frameDone = false;

            // The idle branch also completes the stop handshake (a quit is completed after the
            // loop) and zeroes the size, so resuming re-sends onSurfaceChanged.
            if (surface == null || (view != null && view.isPaused())) {
                try {
                    Thread.sleep(idleSleepMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (running) {
                    quitPending = false;
                }

                resetSize();
                continue;
            }
            if (surfaceChangePending && surface != null && surface != activeSurface) {
                LogUtil.info(logTag, "change surface begin");
                changeSurface(surface);
                activeSurface = surface;

                // The renderer is fetched again, since the view may hold a different one, and is
                // told about the new surface.
                renderImpl = (FxRenderer) view.getRenderer();
                renderImpl.onSurfaceCreated(null, null);
                surfaceChangePending = false;
                LogUtil.info(logTag, "create new surface!");

            }
            boolean outputMode = (renderImpl.getRenderMode() == RenderMode.Output);

            // The test allows counts 0 to 3, so four cleared frames are swapped out at the start
            // of each Output session.
            if (outputMode && surfaceCleared <= 3) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                swapBuffers();
                surfaceCleared++;
            }

            if (outputMode) {
                setOutputBuffer(view.getBuffer());
                setMode(1);

                int rw = renderImpl.getOutWidth();
                int rh = renderImpl.getOutHeight();
                LogUtil.info(logTag, "resize:" + rw + "x" + rh);
                // resize() runs once per session and only after the renderer reports a non-zero
                // output size; a frame reporting 0x0 leaves it to a later pass.
                if (!needResize && rw != 0 && rh != 0) {
                    resize(rw, rh);
                    needResize = true;
                }

            } else {
                // Display mode uses native mode 1 when the view is sent to back, 0 otherwise.
                if (view.isToBack()) {
                    setMode(1);
                } else {
                    setMode(0);
                }
                surfaceCleared = 0;
                needResize = false;
            }
            // Frame budget in milliseconds, for example 40 at 25 FPS; only display mode sleeps on
            // it.
            long mDuration = (long) (1000.0f / view.getFPS());
            long start = System.currentTimeMillis();

            makeCurrent();
            if (outputMode) {
                beginOutput();
            }
            if (outputMode) {
                int renderWidth = renderImpl.getOutWidth();
                int renderHeight = renderImpl.getOutHeight();
                if (renderWidth != this.renderWidth
                        || renderHeight != this.renderHeight) {
                    this.renderWidth = renderWidth;
                    this.renderHeight = renderHeight;
                    renderImpl.onSurfaceChanged(null, this.renderWidth,
                            this.renderHeight);
                }
            } else {
                int renderWidth = view.getWidth();
                int renderHeight = view.getHeight();
                if (renderWidth != this.renderWidth
                        || renderHeight != this.renderHeight) {
                    this.renderWidth = renderWidth;
                    this.renderHeight = renderHeight;
                    renderImpl
                            .onSurfaceChanged(null, this.renderWidth, this.renderHeight);
                }
            }
            renderImpl.onDrawFrame(null);
            if (outputMode) {
                LogUtil.info(logTag, ".");
                endOutput();
            }

            if (!outputMode) {
                swapBuffers();
                long finish = System.currentTimeMillis();
                // The sleep is the budget minus the time spent, clamped to 1..500 ms: a 40 ms
                // budget with 15 ms of work sleeps 25, and with 50 ms of work it sleeps 1.
                long delta = mDuration - (finish - start);
                LogUtil.info(logTag, "delta is caculated to be " + delta);
                delta = Math.min(500, delta);
                mDuration = Math.max(1, delta);
            }

            // Set before the sleep so the frame wait in stopOffline can end during it.
            frameDone = true;
            if (!outputMode) {
                try {
                    Thread.sleep(mDuration);
                    LogUtil.info(logTag, "delta:" + mDuration);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            LogUtil.info(logTag, "run");
        }

        // quit waits for the two assignments below, which come only after the native device is
        // freed.
        freeGraphics();

        quitPending = false;
        exited = true;
    }

    public native void beginOutput();

    public native void endOutput();

    public native void setMode(int type);

    public native void resize(int width, int height);

    public native void setOutputBuffer(ByteBuffer buf);

    public native void swapBuffers();

    public native int createGraphicsRGB565();

    public native void freeGraphics();

    public static native int detectGraphicsPerformance();
    public static native int queryValue(int what);
}

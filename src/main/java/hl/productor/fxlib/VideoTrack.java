/*
 * Keeps one track's effect nodes and, on the GL thread, composites one frame of them per call.
 * addNode puts nodes in pendingNodes and widens the minStart..maxEnd time range, addCanvasNode
 * fills canvasNodes, and in this class fxNodes is only pruned or cleared. renderFrame clears three
 * input and three output render targets, lets the first pending node active at the given time
 * render a transition into them and report which input target holds the result, draws the active
 * canvas nodes over that target, and for an active type 9 node copies it into scaledFrame and
 * renders the node there. getCurrentFrame then exposes the texture of whichever target ended up
 * current. Most mutators and renderFrame lock on the instance.
 */
package hl.productor.fxlib;

import android.content.Context;
import android.opengl.GLES20;

import hl.productor.fxlib.effects.TransitionEffect;
import media.video.music.slideshow.effect.fx.FxManager;
import media.video.music.slideshow.effect.tool.LogUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class VideoTrack implements Renderable {

    public static String logTag = "VideoTrack";
    Vector<FxNode> fxNodes = new Vector<FxNode>();

    /**
     * Overlay nodes drawn on top of the transition result each frame in list order; type 9 nodes
     * are held back for the scaled pass.
     */
    Vector<FxNode> canvasNodes = new Vector<FxNode>();

    /**
     * Main nodes of the track; renderFrame lets only the first one active at the current time
     * render the transition.
     */
    Vector<FxNode> pendingNodes = new Vector<FxNode>();
    RenderTarget currentFrame = null;
    /**
     * Three input and three output targets handed to renderTransition, which returns the index of
     * the input target holding the finished frame; setSize keeps all six at the view size.
     */
    RenderTarget[] inputFrames = new RenderTarget[3];
    RenderTarget[] outputFrames = new RenderTarget[3];
    /**
     * Targets sized on each use: scaledFrame for the type 9 pass, transformFrame for the
     * transition pass.
     */
    RenderTarget scaledFrame = new RenderTarget();
    RenderTarget transformFrame = new RenderTarget();
    RenderTarget lastFrame = null;
    Vector<RenderTarget> frameList = new Vector<RenderTarget>();
    FxFrame frameContext = new FxFrame();
    Quad unitQuad = new Quad(2.0f, 2.0f);
    int viewWidth = 0;
    int viewHeight = 0;

    /**
     * Start values chosen so the first addNode replaces both; clearAll restores them, clearPending
     * does not.
     */
    float minStart = 10000.0f;
    float maxEnd = 0.0f;

    boolean finished = false;
    ShaderProgram shader = new ShaderProgram();
    Quad screenQuad = new Quad(2.0f, 2.0f);
    FrameOrderComparator layerComparator = new FrameOrderComparator();

    /**
     * Orders render targets by ascending frameCount, computed by subtraction.
     */
    class FrameOrderComparator implements Comparator {
        @Override
        public int compare(Object r1, Object r2) {
            return compareFrames((RenderTarget) r1, (RenderTarget) r2);
        }

        public int compareFrames(RenderTarget y1, RenderTarget y2) {
            return y1.frameCount - y2.frameCount;
        }
    }

    public VideoTrack() {
        inputFrames[0] = new RenderTarget();
        inputFrames[1] = new RenderTarget();
        inputFrames[2] = new RenderTarget();

        outputFrames[0] = new RenderTarget();
        outputFrames[1] = new RenderTarget();
        outputFrames[2] = new RenderTarget();
    }

    @Override
    public boolean equals(Object arg0) {
        return super.equals(arg0);
    }

    public void clearPending() {
        synchronized (this) {
            if (pendingNodes != null) {
                pendingNodes.clear();
            }
        }
    }

    /**
     * The given type goes through FxManager.mapFxIndex before it is compared with node fields;
     * walking backward lets removals happen without skipping the element that shifts into a freed
     * index.
     */
    public void removeByType(int fxType) {
        synchronized (this) {
            if (fxNodes != null) {
                int size_tmp = fxNodes.size();
                fxType = FxManager.mapFxIndex(fxType);
                for (int i_tmp = size_tmp - 1; i_tmp >= 0; i_tmp--) {
                    FxNode cur_tmp = fxNodes.get(i_tmp);
                    if (cur_tmp.fxType == fxType) {
                        fxNodes.remove(i_tmp);
                    }
                }
            }
        }
    }

    /**
     * Walks from the end, so only the last node in list order matching both type and layer is
     * removed, or none.
     */
    public void removeFirstByType(int fxType, int layerNum) {
        synchronized (this) {
            if (fxNodes != null) {
                int size_tmp = fxNodes.size();
                fxType = FxManager.mapFxIndex(fxType);
                for (int i_tmp = size_tmp - 1; i_tmp >= 0; i_tmp--) {
                    FxNode cur_tmp = fxNodes.get(i_tmp);
                    if (cur_tmp.fxType == fxType && cur_tmp.layer == layerNum) {
                        fxNodes.remove(i_tmp);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same as removeByType but for canvasNodes, comparing through getFxType().
     */
    public void removeCanvasByType(int fxType) {
        synchronized (this) {
            if (canvasNodes != null) {
                int size_tmp = canvasNodes.size();
                fxType = FxManager.mapFxIndex(fxType);
                FxNode cur_tmp = null;

                for (int i_tmp = size_tmp - 1; i_tmp >= 0; i_tmp--) {
                    cur_tmp = canvasNodes.get(i_tmp);
                    if (cur_tmp.getFxType() == fxType) {
                        canvasNodes.remove(i_tmp);
                    }
                }
            }
        }

    }

    /**
     * Canvas counterpart of removeFirstByType: removes the last matching node in list order, or
     * nothing.
     */
    public void removeFirstCanvasByType(int fxType, int layerNum) {
        synchronized (this) {
            if (canvasNodes != null) {
                int size_tmp = canvasNodes.size();
                fxType = FxManager.mapFxIndex(fxType);
                FxNode cur_tmp = null;
                for (int i_tmp = size_tmp - 1; i_tmp >= 0; i_tmp--) {
                    cur_tmp = canvasNodes.get(i_tmp);
                    if (cur_tmp.getFxType() == fxType && cur_tmp.layer == layerNum) {
                        canvasNodes.remove(i_tmp);
                        break;
                    }
                }
            }
        }

    }

    /**
     * Resets the time range too, so getMaxEnd returns 0 until a node is added again.
     */
    public void clearAll() {
        synchronized (this) {
            fxNodes.clear();
            pendingNodes.clear();
            canvasNodes.clear();
            minStart = 10000.0f;
            maxEnd = 0.0f;
        }
    }

    /**
     * Largest end time among nodes added since the last clearAll; clearPending does not lower it.
     */
    public float getMaxEnd() {
        return maxEnd;
    }

    /**
     * Only type 8 nodes are checked for duplicates: one whose originX, originY and originZ match
     * any existing canvas node is not added. Either way the current size is returned, so a caller
     * cannot tell a skip from an add; with two canvas nodes and a duplicate the result is 2, not
     * 3. Nodes of other types are always appended.
     */
    public int addCanvasNode(FxNode fn) {
        boolean hasNode = false;
        for (int i = 0; i < canvasNodes.size(); ++i) {
            FxNode fn1 = canvasNodes.get(i);
            if (fn.type == 8) {
                if (fn1.originX == fn.originX && fn1.originY == fn.originY && fn1.originZ == fn.originZ) {
                    hasNode = true;
                }
            }
            if (hasNode) {
                LogUtil.debug(logTag, "AddCanvas FxNodeBase has existed~");
                return canvasNodes.size();
            }
        }
        canvasNodes.add(fn);
        return canvasNodes.size();
    }

    /**
     * Returns the pending count after the add and widens the track's time range by the node's
     * start and end.
     */
    public int addNode(FxNode fn) {
        synchronized (this) {
            pendingNodes.add(fn);
            int result = pendingNodes.size();
            minStart = Math.min(fn.getStart(), minStart);
            maxEnd = Math.max(fn.getEnd(), maxEnd);
            return result;
        }
    }

    /**
     * Any cfg other than -1 gives every pending node the config FxManager.getFx(context, 0); -1
     * passes each node its own config back. In both cases cfg then goes to setZone.
     */
    public void applyTrackConfig(Context context, int cfg) {
        synchronized (this) {

            int len = pendingNodes.size();
            for (int i = 0; i < len; i++) {
                FxNode fn = pendingNodes.get(i);
                if (cfg != -1) {
                    fn.setConfig(FxManager.getFx(context, 0));
                } else {
                    fn.setConfig(fn.getConfig());
                }
                fn.setZone(cfg);
            }

        }
    }

    public int getNodeCount() {
        synchronized (this) {
            return pendingNodes.size();
        }
    }

    /**
     * Neither locked nor range-checked: an index outside pendingNodes makes Vector.get throw.
     */
    public FxNode getNode(int ix) {
        return pendingNodes.get(ix);
    }

    /**
     * Orders nodes by ascending type; since Collections.sort is stable, nodes of equal type keep
     * their insertion order, which is also their draw order in renderFrame.
     */
    private Comparator<FxNode> nodeComparator = new Comparator<FxNode>() {
        @Override
        public int compare(FxNode arg0, FxNode arg1) {
            return compareByStart(arg0, arg1);
        }

        public int compareByStart(FxNode n0, FxNode n1) {
            return n0.type < n1.type ? -1 : n0.type == n1.type ? 0 : 1;
        }

    };

    /**
     * Lists of 0 or 1 nodes are left as they are; an exception during sorting is printed and
     * swallowed.
     */
    public void sortCanvasNodes() {
        if (canvasNodes != null && canvasNodes.size() > 1) {
            try {
                Collections.sort(canvasNodes, nodeComparator);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * scaledFrame and transformFrame are not touched here; they are sized where they are used.
     */
    public void setSize(int mViewWidth, int mViewHeight) {
        viewWidth = mViewWidth;
        viewHeight = mViewHeight;
        for (int i = 0; i < inputFrames.length; i++) {
            inputFrames[i].resize(mViewWidth, mViewHeight);
        }
        for (int i = 0; i < outputFrames.length; i++) {
            outputFrames[i].resize(mViewWidth, mViewHeight);
        }
    }

    /**
     * Every pending node lands in exactly one of the two vectors, appended after whatever they
     * already hold; an exception is logged and leaves a partial split.
     */
    public void splitByTime(float curTime, Vector<FxNode> active, Vector<FxNode> other) {
        try {
            FxNode fn;
            for (int i = 0; i < pendingNodes.size(); i++) {
                fn = pendingNodes.get(i);
                if (fn.isActiveAt(curTime)) {
                    active.add(fn);
                } else {
                    other.add(fn);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.info("xxw3", "java.lang.ArrayIndexOutOfBoundsException: 挂掉了");
        }

    }

    public void renderFrame(float curTime) {
        synchronized (this) {
            // Each target is bound as framebuffer only to clear it, so no content from the
            // previous frame carries into this one.
            inputFrames[0].applyViewport(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            inputFrames[0].unbindFramebuffer();
            inputFrames[1].applyViewport(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            inputFrames[1].unbindFramebuffer();
            inputFrames[2].applyViewport(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            inputFrames[2].unbindFramebuffer();

            outputFrames[0].applyViewport(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            outputFrames[0].unbindFramebuffer();
            outputFrames[1].applyViewport(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            outputFrames[1].unbindFramebuffer();
            outputFrames[2].applyViewport(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            outputFrames[2].unbindFramebuffer();
            // Stays -1 when no pending node is active at curTime; then nothing else is drawn and
            // currentFrame keeps the previous call's target.
            int resultIndex = -1;

            FxNode fn;
            for (int i = 0; i < pendingNodes.size(); i++) {
                fn = pendingNodes.get(i);
                if (fn.isActiveAt(curTime)) {
                    if (i == 1) {
                        LogUtil.info("", "TRANSITION--IN VIDEOTRACK");
                    }
                    // Only the first active node renders; the break ignores any later overlapping
                    // ones.
                    resultIndex = fn.renderTransition(curTime, inputFrames[0],
                            inputFrames[1], inputFrames[2], outputFrames[0],
                            outputFrames[1], outputFrames[2]);
                    if (fn.isImageTransition()) {
                        LogUtil.info("", "Image--trans+++++++++++++++++++++++++++");

                    }
                    break;
                }
            }

            if (resultIndex >= 0) {
                // Canvas nodes draw into the chosen input target while it is bound, in list order,
                // which sortCanvasNodes arranges by type.
                inputFrames[resultIndex].applyViewport(false);
                FxNode inNode = null;
                FxNode transitionNode = null;
                for (int i = 0; i < canvasNodes.size(); i++) {
                    fn = canvasNodes.get(i);
                    if (fn.isActiveAt(curTime)) {
                        // Type 9 nodes are not drawn here; the last active one is kept for the
                        // scaled pass below.
                        if (fn.type != 9) {
                            // Compatibility mode skips types 3, 4, 5, 7 and 11 and draws every
                            // other type.
                            if (FxConfig.compatMode) {
                                //兼容模式下跳过这些类型的特效
                                if (fn.type == 7 || fn.type == 4 || fn.type == 5 || fn.type == 3) {
                                    continue;
                                } else if (fn.type == 11) {
                                    continue;
                                } else {
                                    fn.renderAt(curTime);
                                }

                            } else {
                                fn.renderAt(curTime);
                            }

                        } else {
                            if (fn.type == 9) {
                                inNode = fn;
                                continue;
                            }
                        }
                    } else {
                        continue;
                    }
                }
                currentFrame = inputFrames[resultIndex];

                if (transitionNode != null && transitionNode.getConfig() instanceof TransitionEffect) {
                    int mWidth = GlEnvState.viewportWidth;
                    int mHeight = GlEnvState.viewportHeight;
                    TransitionEffect cTrans = (TransitionEffect) (transitionNode.getConfig());
                    cTrans.setStage(0);
                    //将转场的inframe imageshow 到FBO上
                    GLES20.glViewport(0, 0, mWidth / 2, mHeight / 2);
                    GlEnvState.saveViewport();
                    transformFrame.resize(mWidth / 2, mHeight / 2);
                    transformFrame.applyViewport(false);
                    shader.use();
                    shader.bindTexture(0, currentFrame.getTexture());
                    unitQuad.draw();
                    shader.unuse();

                    transitionNode.renderAt(curTime);//将视频端的inframe effect到FBO2上

                    transformFrame.unbindFramebuffer();

                    //将FBO2上的数据通过 输出到currentFrame上
                    currentFrame = transformFrame;

                    currentFrame = inputFrames[resultIndex];
                    //将currentFrame数据绑定到fbo上
                    GLES20.glViewport(0, 0, mWidth, mHeight);
                    GlEnvState.saveViewport();
                    currentFrame.applyViewport(false);

                    shader.use();
                    shader.bindTexture(0, transformFrame.getTexture());
                    unitQuad.draw();
                    shader.unuse();

                    cTrans.setStage(1);
                    transitionNode.renderAt(curTime);

                    currentFrame.unbindFramebuffer();

                }
                inputFrames[resultIndex].unbindFramebuffer();

                // When the shorter viewport side is under 512, the longer side becomes 512 and the
                // shorter is scaled to keep the ratio: 640x360 becomes 512x288, 360x640 becomes
                // 288x512, while 1920x1080 stays as it is.
                if (inNode != null) {
                    int outWidth = GlEnvState.viewportWidth;
                    int outHeight = GlEnvState.viewportHeight;
                    int maxBitmapCount = 512;
                    if (outWidth >= outHeight) {
                        if (outHeight < maxBitmapCount) {
                            outHeight = (int) (maxBitmapCount * (float) outHeight / outWidth);
                            outWidth = maxBitmapCount;
                        }
                    } else {
                        //输入图片或视频的宽高有一个小于maxBitmapCount
                        if (outWidth < maxBitmapCount) {
                            outWidth = (int) (maxBitmapCount * (float) outWidth / outHeight);
                            outHeight = maxBitmapCount;
                        }
                    }
                    
                    scaledFrame.resize(outWidth, outHeight);
                    scaledFrame.applyViewport(false);

                    // The current frame is copied into scaledFrame first, so the type 9 node
                    // renders over it; scaledFrame then becomes the frame getCurrentFrame returns.
                    shader.use();
                    shader.bindTexture(0, currentFrame.getTexture());
                    unitQuad.draw();
                    shader.unuse();
                    inNode.renderAt(curTime);
                    scaledFrame.unbindFramebuffer();
                    currentFrame = scaledFrame;
                }
            }
        }
    }

    /**
     * Until renderFrame has set a target, falls back to inputFrames[0].
     */
    public FxFrame getCurrentFrame() {
        if (currentFrame == null) {
            currentFrame = inputFrames[0];
        }
        return currentFrame.getTexture();
    }

    /**
     * The flag is only set here; nothing in this class resets it.
     */
    @Override
    public void markFinished() {
        finished = true;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }
}

/*
 * A timeline node that draws one clip, or two, into offscreen targets and runs its effect over
 * them. renderTransition fills in0, and at a transition in1, from the pins. It then renders the
 * effect into the next free target and returns that target's index. renderAt only draws the effect
 * into whatever target is bound. The copy shader and quad are static and shared by all nodes. They
 * are made on the first drawClip, so drawing must happen on the GL thread.
 */
package hl.productor.fxlib;

import android.opengl.GLES20;

import media.video.music.slideshow.effect.model.MediaClip2;

/**
 * One item on a VideoTrack between start and end seconds of the timeline. A pending node draws
 * the base frame: its clip, through its effect when it has one, or at a transition both clips
 * with the transition effect mixing them. A canvas node draws only its effect over the frame.
 * type is the node's kind (pending: 0 clip, 1 transition; canvas: the effect's slot), fxType the
 * slot of its effect id that removeByType matches, layer its place among nodes of one slot.
 */
public class FxNode {
    public int type = 0;
    public int fxType = 0;
    public int layer = 0;
    public float originX = 0;
    public float originY = 0;
    public float originZ = 0;

    float start = 0;
    float end = 0;
    int zone = -1;
    BaseEffect effect = null;

    MediaPin pin = null;
    MediaClip2 clip = null;
    MediaPin nextPin = null;
    MediaClip2 nextClip = null;

    static ShaderProgram copyShader = null;
    static Quad copyQuad = null;

    public FxNode(int type, int fxType, float start, float end) {
        this.type = type;
        this.fxType = fxType;
        this.start = start;
        this.end = end;
    }

    public void setClips(MediaPin pin, MediaClip2 clip, MediaPin nextPin, MediaClip2 nextClip) {
        this.pin = pin;
        this.clip = clip;
        this.nextPin = nextPin;
        this.nextClip = nextClip;
    }

    public MediaClip2 getClip() {
        return clip;
    }

    public MediaClip2 getNextClip() {
        return nextClip;
    }

    public int getFxType() {
        return fxType;
    }

    public float getStart() {
        return start;
    }

    public float getEnd() {
        return end;
    }

    public void setConfig(BaseEffect effect) {
        this.effect = effect;
    }

    public BaseEffect getConfig() {
        return effect;
    }

    public void setZone(int zone) {
        this.zone = zone;
    }

    public boolean isActiveAt(float time) {
        // The range is half-open. A node covering 2..5 is active at 2.0 but not at 5.0, so
        // back-to-back nodes never both match at their shared boundary.
        return time >= start && time < end;
    }

    public boolean isImageTransition() {
        return nextClip != null && clip != null && clip.type == MediaType.Image && nextClip.type == MediaType.Image;
    }

    /**
     * Draws the clip's frame into frame 0 (and at a transition the next clip's into frame 1), then
     * the effect into the next free input frame. Returns the index of the input frame that holds
     * the result.
     */
    public int renderTransition(float time, RenderTarget in0, RenderTarget in1, RenderTarget in2,
                                RenderTarget out0, RenderTarget out1, RenderTarget out2) {
        drawClip(pin, clip, nextPin, time, in0);
        // Without an effect the result stays 0: in0 holds the plain clip frame, and at a
        // transition in1 holds the next clip unmixed.
        int result = 0;
        if (nextPin != null) {
            drawClip(nextPin, nextClip, pin, time, in1);
        }
        if (effect != null) {
            // The effect goes into the first target that holds no clip frame. That is in2 (result
            // 2) when two clips were drawn, otherwise in1 (result 1).
            RenderTarget target = nextPin != null ? in2 : in1;
            result = nextPin != null ? 2 : 1;
            effect.setInput(0, in0.getTexture());
            effect.setInput(1, nextPin != null ? in1.getTexture() : null);
            // The duration is the node's length and the time is made local. A node from 4 to 6
            // rendered at 5.5 gets duration 2 and time 1.5.
            effect.setDuration(end - start);
            target.applyViewport(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            effect.render(time - start);
            target.unbindFramebuffer();
        }
        return result;
    }

    /**
     * Draws the effect over whatever target is bound, at the time within the node.
     */
    public void renderAt(float time) {
        if (effect != null) {
            effect.setDuration(end - start);
            effect.render(time - start);
        }
    }

    void drawClip(MediaPin p, MediaClip2 c, MediaPin other, float time, RenderTarget target) {
        // With no pin or no clip, the target is neither bound nor cleared.
        if (p == null || c == null) {
            return;
        }
        target.applyViewport(false);
        // The pin receives the time inside the clip (timeline time minus gVideoClipStartTime) and
        // the other side's pin. If it reports false, nothing is copied and the target is not
        // cleared here.
        if (p.prepareFromMode(FxRenderer.renderMode, time - c.gVideoClipStartTime, other, c)) {
            if (copyShader == null) {
                copyShader = new ShaderProgram();
                copyQuad = new Quad(2.0f, 2.0f);
            }
            copyShader.use();
            copyShader.bindTexture(0, p.getRenderer());
            copyQuad.draw();
            copyShader.unuse();
        }
        target.unbindFramebuffer();
    }
}

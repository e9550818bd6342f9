/*
 * Base class for GL effects. A subclass either overrides onRender, or passes fragment code so that
 * the default onRender uses that program to draw a 2 x 2 quad. Callers set the inputs and the
 * duration, then call render with the local time.
 */
package hl.productor.fxlib;

/**
 * An effect drawn into the bound target at a time within its node. inputFrames holds its input
 * frames: 0 is the clip's frame, and a transition reads the next clip's frame from 1. fxType 0
 * marks an effect over one frame. The one-shader constructor makes an effect whose fragment code
 * alone does its work, reading the inputs, time and duration the shader header declares.
 */
public abstract class BaseEffect {
    public int fxType = 0;
    protected float duration = 1.0f;
    /**
     * Four slots, but the default onRender binds only slots 0 and 1. An index outside 0..3 passed
     * to setInput throws ArrayIndexOutOfBoundsException.
     */
    public FxFrame[] inputFrames = new FxFrame[4];

    protected ShaderProgram program = null;
    protected Quad screenQuad = null;

    public BaseEffect() {
    }

    protected BaseEffect(String fragmentCode) {
        program = new ShaderProgram("", fragmentCode);
        screenQuad = new Quad(2.0f, 2.0f);
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public float getDuration() {
        return duration;
    }

    public void setInput(int index, FxFrame frame) {
        inputFrames[index] = frame;
    }

    /**
     * time is local to the effect, from 0 to its duration.
     */
    public void render(float time) {
        onRender(time);
    }

    protected void onRender(float time) {
        program.use();
        program.setDuration(duration);
        program.setTime(time);
        program.bindTexture(1, inputFrames[1]);
        program.bindTexture(0, inputFrames[0]);
        screenQuad.draw();
        program.unuse();
    }

    public void setParameter(String name, String value) {
    }

    public void release() {
    }
}

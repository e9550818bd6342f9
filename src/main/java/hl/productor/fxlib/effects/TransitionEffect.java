/*
 * Base for two-input transitions: it keeps a stage number and replaces BaseEffect's drawing so it
 * can set the stage uniform alongside time, duration and both input frames before drawing the
 * screen quad.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * A transition drawn in two stages: stage 0 draws the outgoing frame into a half-size target and
 * stage 1 draws the result back over the full frame. The stage is a uniform of the shader.
 */
public class TransitionEffect extends BaseEffect {
    int stage = 0;

    public TransitionEffect(String fragmentCode) {
        super(fragmentCode);
        // Set after the base constructor, so every transition carries fxType 1 whatever the base
        // assigned.
        fxType = 1;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    @Override
    protected void onRender(float time) {
        // Uniforms and textures apply only to the program in use, so use comes first and unuse
        // follows the draw; inputFrames must hold both frames here.
        program.use();
        program.setIntUniform("stage", stage);
        program.setDuration(duration);
        program.setTime(time);
        program.bindTexture(1, inputFrames[1]);
        program.bindTexture(0, inputFrames[0]);
        screenQuad.draw();
        program.unuse();
    }
}

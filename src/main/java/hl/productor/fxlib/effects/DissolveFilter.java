/*
 * Mixes the inputs per pixel by time over duration, clamped to 0..1. A quarter of the way through,
 * the result is 75% input 0 and 25% input 1.
 */
package hl.productor.fxlib.effects;

/**
 * Dissolve: the frame from input 0 cross-fades into input 1 over the effect.
 */
public class DissolveFilter extends TransitionEffect {
    public DissolveFilter() {
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "float t=clamp(time/duration,0.0,1.0);\n"
                + "gl_FragColor=mix(texture2D(hl_images[0],uv),texture2D(hl_images[1],uv),t);\n"
                + "}\n");
    }
}

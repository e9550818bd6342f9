/*
 * Gradient wipe transition: the shader mixes input 0 and input 1 by a soft mask that moves with
 * time.
 */
package hl.productor.fxlib.effects;

/**
 * Gradient wipe: a soft edge sweeps from left to right, showing input 1 behind it.
 */
public class GradientFilter extends TransitionEffect {
    public GradientFilter() {
        // At t=0.5 the edge sits at t*1.2=0.6: columns up to x=0.6 show input 1, from 0.8 on input
        // 0, blended between; the 1.2 factor lets the soft edge clear x=1 by t=1.
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "float t=clamp(time/duration,0.0,1.0);\n"
                + "float x=uv.x/target_fix.x;\n"
                + "float m=smoothstep(x-0.2,x,t*1.2);\n"
                + "gl_FragColor=mix(texture2D(hl_images[0],uv),texture2D(hl_images[1],uv),m);\n"
                + "}\n");
    }
}

/*
 * Fade filter: one fragment shader that samples input image 0 and multiplies its colour by a ramp
 * computed from the time and duration uniforms, keeping alpha.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * Fade: the frame fades up from black over the first quarter and down to black over the last.
 */
public class FadeFilter extends BaseEffect {
    public FadeFilter() {
        // Example with duration 4 s: at time 0.5, t=0.125 and smoothstep(0,0.25,t)=0.5, so colour
        // is halved; between t=0.25 and 0.75 both ramps give 1.
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "vec4 c=texture2D(hl_images[0],uv);\n"
                + "float t=clamp(time/duration,0.0,1.0);\n"
                + "c.rgb*=min(smoothstep(0.0,0.25,t),1.0-smoothstep(0.75,1.0,t));\n"
                + "gl_FragColor=c;\n"
                + "}\n");
    }
}

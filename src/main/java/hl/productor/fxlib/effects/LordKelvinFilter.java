/*
 * Warm filter: a separate gamma per channel followed by a gain that boosts red and cuts blue.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * Lord Kelvin (shown as "lordkevin"): strong warm orange highlights.
 */
public class LordKelvinFilter extends BaseEffect {
    public LordKelvinFilter() {
        // Mid-grey 0.5 becomes about 0.63 red, 0.48 green and 0.30 blue.
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "vec4 c=texture2D(hl_images[0],uv);\n"
                + "c.rgb=vec3(pow(c.r,0.8),pow(c.g,1.05),pow(c.b,1.4))*vec3(1.1,1.0,0.8);\n"
                + "gl_FragColor=c;\n"
                + "}\n");
    }
}

/*
 * Bright, yellowish filter: a gain of 0.85 plus a per-channel lift.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * Walden (shown as "walden"): brightened with a pale yellow cast.
 */
public class WaldenFilter extends BaseEffect {
    public WaldenFilter() {
        // Black becomes 0.15, 0.14, 0.05 and white 1.0, 0.99, 0.9.
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "vec4 c=texture2D(hl_images[0],uv);\n"
                + "c.rgb=c.rgb*0.85+vec3(0.15,0.14,0.05);\n"
                + "gl_FragColor=c;\n"
                + "}\n");
    }
}

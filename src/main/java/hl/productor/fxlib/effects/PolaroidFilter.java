/*
 * Faded print filter: a gain with warm offsets, then a slight contrast cut around mid-grey.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * Polaroid (shown as "polaroid"): faded blacks, soft contrast and a warm cast.
 */
public class PolaroidFilter extends BaseEffect {
    public PolaroidFilter() {
        // Black becomes 0.12, 0.1, 0.06, then about 0.158, 0.14, 0.104 after the contrast step.
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "vec4 c=texture2D(hl_images[0],uv);\n"
                + "c.rgb=c.rgb*0.85+vec3(0.12,0.1,0.06);\n"
                + "c.rgb=(c.rgb-0.5)*0.9+0.5;\n"
                + "gl_FragColor=c;\n"
                + "}\n");
    }
}

/*
 * Tint filter: every pixel is blended a quarter of the way toward a fixed pink.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * Pink (shown as "pink"): a soft pink tint.
 */
public class PinkFilter extends BaseEffect {
    public PinkFilter() {
        // White becomes 1.0, 0.9, 0.9375 and black 0.25, 0.15, 0.1875.
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "vec4 c=texture2D(hl_images[0],uv);\n"
                + "c.rgb=mix(c.rgb,vec3(1.0,0.6,0.75),0.25);\n"
                + "gl_FragColor=c;\n"
                + "}\n");
    }
}

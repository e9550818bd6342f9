/*
 * Pass-through effect: its shader copies input image 0, alpha included, with no colour change.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * Draws the frame unchanged.
 */
public class NoneFilter extends BaseEffect {
    public NoneFilter() {
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "vec4 c=texture2D(hl_images[0],uv);\n"
                + "gl_FragColor=c;\n"
                + "}\n");
    }
}

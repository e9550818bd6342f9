/*
 * Colour curve filter: a gamma on red and on blue, then a small lift of every channel.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * Georgia curve: a warm curve that lifts the reds and shadows.
 */
public class GeorgiaCurveFilter extends BaseEffect {
    public GeorgiaCurveFilter() {
        // Red 0.5 becomes about 0.555 and blue 0.5 about 0.466; the final 0.95 gain plus 0.05
        // turns black into 0.05 grey.
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "vec4 c=texture2D(hl_images[0],uv);\n"
                + "c.r=pow(c.r,0.85);\n"
                + "c.b=pow(c.b,1.1);\n"
                + "c.rgb=c.rgb*0.95+0.05;\n"
                + "gl_FragColor=c;\n"
                + "}\n");
    }
}

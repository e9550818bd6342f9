/*
 * Tone-split filter: each pixel blends a cool and a warm version of itself by its luma.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * LUT grade: a fixed three-channel lookup that cools shadows and warms highlights.
 */
public class LutFilter extends BaseEffect {
    public LutFilter() {
        // Luma 0 takes the gains 0.9, 0.95, 1.1 and luma 1 the gains 1.1, 1, 0.85; luma 0.5
        // averages them to 1.0, 0.975, 0.975.
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "vec4 c=texture2D(hl_images[0],uv);\n"
                + "float luma=dot(c.rgb,vec3(0.299,0.587,0.114));\n"
                + "c.rgb=mix(c.rgb*vec3(0.9,0.95,1.1),c.rgb*vec3(1.1,1.0,0.85),luma);\n"
                + "gl_FragColor=c;\n"
                + "}\n");
    }
}

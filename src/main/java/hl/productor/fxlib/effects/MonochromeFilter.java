/*
 * Greyscale filter: every channel is set to the pixel's luma, with alpha kept.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * Monochrome (shown as "monochrome"): the frame in grey.
 */
public class MonochromeFilter extends BaseEffect {
    public MonochromeFilter() {
        // The weights 0.299, 0.587, 0.114 are the Rec. 601 luma coefficients; they sum to 1, so
        // white stays white.
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "vec4 c=texture2D(hl_images[0],uv);\n"
                + "float luma=dot(c.rgb,vec3(0.299,0.587,0.114));\n"
                + "c.rgb=vec3(luma);\n"
                + "gl_FragColor=c;\n"
                + "}\n");
    }
}

/*
 * Sepia filter: each channel is a fixed multiple of the pixel's luma.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * Sepia (shown as "sepia" in the filter list): brown-toned monochrome.
 */
public class SepiaFilter extends BaseEffect {
    public SepiaFilter() {
        // Luma 0.5 gives 0.535, 0.37, 0.215, and bright pixels can give red above 1 since its
        // weight is 1.07.
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "vec4 c=texture2D(hl_images[0],uv);\n"
                + "float luma=dot(c.rgb,vec3(0.299,0.587,0.114));\n"
                + "c.rgb=vec3(luma*1.07,luma*0.74,luma*0.43);\n"
                + "gl_FragColor=c;\n"
                + "}\n");
    }
}

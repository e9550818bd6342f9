/*
 * Saturation filter that extrapolates each colour away from its grey and clamps.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * Vivid colour: saturation raised by half.
 */
public class SimpleColorFilter extends BaseEffect {
    public SimpleColorFilter() {
        // A channel at 0.6 with luma 0.5 becomes 0.65; the clamp keeps strong colours within 0 to
        // 1.
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "vec4 c=texture2D(hl_images[0],uv);\n"
                + "float luma=dot(c.rgb,vec3(0.299,0.587,0.114));\n"
                + "c.rgb=clamp(mix(vec3(luma),c.rgb,1.5),0.0,1.0);\n"
                + "gl_FragColor=c;\n"
                + "}\n");
    }
}

/*
 * Cross-process filter: separate curves per channel, then a vignette.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * X-Pro II (shown as "xproii"): cross-processed colour with a dark vignette.
 */
public class XProIIFilter extends BaseEffect {
    public XProIIFilter() {
        // Red gets a full S curve, green a gentler one over -0.1 to 1.1, and blue is squeezed into
        // 0.12 to 0.87; the vignette halves brightness at distance 0.8.
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "vec4 c=texture2D(hl_images[0],uv);\n"
                + "float d=distance(uv,vec2(0.5*target_fix.x,0.5*target_fix.y));\n"
                + "c.rgb=vec3(smoothstep(0.0,1.0,c.r),smoothstep(-0.1,1.1,c.g),c.b*0.75+0.12);\n"
                + "c.rgb*=1.0-smoothstep(0.4,0.8,d)*0.5;\n"
                + "gl_FragColor=c;\n"
                + "}\n");
    }
}

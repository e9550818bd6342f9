/*
 * High-contrast filter: saturation boost, contrast stretch and a vignette that reaches black, with
 * a final clamp.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * Lomo (shown as "lomo"): saturated, high contrast and a strong vignette.
 */
public class LomoFilter extends BaseEffect {
    public LomoFilter() {
        // A mix factor above 1 pushes colour away from its grey: channel 0.6 with luma 0.5 becomes
        // 0.64, then 0.668 after the contrast step; the vignette reaches zero at distance 0.7.
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "vec4 c=texture2D(hl_images[0],uv);\n"
                + "float luma=dot(c.rgb,vec3(0.299,0.587,0.114));\n"
                + "float d=distance(uv,vec2(0.5*target_fix.x,0.5*target_fix.y));\n"
                + "c.rgb=mix(vec3(luma),c.rgb,1.4);\n"
                + "c.rgb=(c.rgb-0.5)*1.2+0.5;\n"
                + "c.rgb*=1.0-smoothstep(0.25,0.7,d);\n"
                + "c.rgb=clamp(c.rgb,0.0,1.0);\n"
                + "gl_FragColor=c;\n"
                + "}\n");
    }
}

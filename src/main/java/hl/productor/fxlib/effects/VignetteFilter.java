/*
 * Vignette filter darkening by distance from the frame centre.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * Vignette (shown as "vignette"): the frame darkens towards the corners.
 */
public class VignetteFilter extends BaseEffect {
    public VignetteFilter() {
        // Brightness is full within 0.3 of the centre, zero at 0.75 and beyond, and half at about
        // 0.525.
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "vec4 c=texture2D(hl_images[0],uv);\n"
                + "float d=distance(uv,vec2(0.5*target_fix.x,0.5*target_fix.y));\n"
                + "c.rgb*=1.0-smoothstep(0.3,0.75,d);\n"
                + "gl_FragColor=c;\n"
                + "}\n");
    }
}

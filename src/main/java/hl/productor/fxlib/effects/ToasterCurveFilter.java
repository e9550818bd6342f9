/*
 * Warm filter: a per-channel gain with a red offset, then a vignette.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * Toaster (shown as "toaster"): burnt orange centre and dark edges.
 */
public class ToasterCurveFilter extends BaseEffect {
    public ToasterCurveFilter() {
        // White becomes 1.2, 0.95, 0.75 before the vignette, which scales brightness down to 0.4
        // at distance 0.8 or more.
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "vec4 c=texture2D(hl_images[0],uv);\n"
                + "float d=distance(uv,vec2(0.5*target_fix.x,0.5*target_fix.y));\n"
                + "c.rgb=c.rgb*vec3(1.15,0.95,0.75)+vec3(0.05,0.0,0.0);\n"
                + "c.rgb*=1.0-smoothstep(0.3,0.8,d)*0.6;\n"
                + "gl_FragColor=c;\n"
                + "}\n");
    }
}

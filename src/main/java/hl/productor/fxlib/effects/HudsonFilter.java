/*
 * Cool-toned filter: a per-channel gain and lift, then partial darkening by distance from the
 * frame centre.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * Hudson (shown as "hudson"): cool, bright and vignetted.
 */
public class HudsonFilter extends BaseEffect {
    public HudsonFilter() {
        // Pixels within 0.4 of the centre keep full brightness; at 0.8 or beyond they are scaled
        // by 0.6.
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "vec4 c=texture2D(hl_images[0],uv);\n"
                + "float d=distance(uv,vec2(0.5*target_fix.x,0.5*target_fix.y));\n"
                + "c.rgb=c.rgb*vec3(0.92,1.0,1.12)+0.04;\n"
                + "c.rgb*=1.0-smoothstep(0.4,0.8,d)*0.4;\n"
                + "gl_FragColor=c;\n"
                + "}\n");
    }
}

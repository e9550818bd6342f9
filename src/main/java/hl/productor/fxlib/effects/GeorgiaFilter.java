/*
 * Warm tint filter: a per-channel gain and offset, clamped to the 0-to-1 range.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * Georgia (shown as "georgia"): warm golden tones with lifted shadows.
 */
public class GeorgiaFilter extends BaseEffect {
    public GeorgiaFilter() {
        // White becomes 1.12, 1.03, 0.86 before the clamp, so red and green cap at 1; black
        // becomes 0.04, 0.03, 0.
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "vec4 c=texture2D(hl_images[0],uv);\n"
                + "c.rgb=c.rgb*vec3(1.08,1.0,0.82)+vec3(0.04,0.03,0.0);\n"
                + "c.rgb=clamp(c.rgb,0.0,1.0);\n"
                + "gl_FragColor=c;\n"
                + "}\n");
    }
}

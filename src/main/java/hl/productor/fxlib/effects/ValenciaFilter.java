/*
 * Faded warm filter: a per-channel gain and offset.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * Valencia (shown as "valencia"): faded warm tones.
 */
public class ValenciaFilter extends BaseEffect {
    public ValenciaFilter() {
        // Black becomes 0.08, 0.05, 0.03 and white about 1.05, 0.94, 0.84.
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "vec4 c=texture2D(hl_images[0],uv);\n"
                + "c.rgb=c.rgb*vec3(1.08,0.99,0.9)*0.9+vec3(0.08,0.05,0.03);\n"
                + "gl_FragColor=c;\n"
                + "}\n");
    }
}

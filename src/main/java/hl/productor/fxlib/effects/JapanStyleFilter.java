/*
 * Low-contrast, cool filter: a contrast squeeze around mid-grey, a brightness lift and a
 * blue-leaning gain.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * Japanese style (shown as "japanstyle"): bright, airy and slightly cool with low contrast.
 */
public class JapanStyleFilter extends BaseEffect {
    public JapanStyleFilter() {
        // Contrast drops to 0.8 and is recentred on 0.58, so black becomes 0.18 and white 0.98
        // before the tint.
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "vec4 c=texture2D(hl_images[0],uv);\n"
                + "c.rgb=(c.rgb-0.5)*0.8+0.58;\n"
                + "c.rgb*=vec3(0.96,1.0,1.04);\n"
                + "gl_FragColor=c;\n"
                + "}\n");
    }
}

/*
 * Contrast filter applying the smoothstep polynomial to each channel.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * Tone curve (shown as "tonecurve"): an S curve that deepens shadows and brightens highlights.
 */
public class SCurveFilter extends BaseEffect {
    public SCurveFilter() {
        // 3c²-2c³ keeps 0, 0.5 and 1 fixed and moves 0.25 to about 0.156 and 0.75 to about 0.844.
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "vec4 c=texture2D(hl_images[0],uv);\n"
                + "c.rgb=c.rgb*c.rgb*(3.0-2.0*c.rgb);\n"
                + "gl_FragColor=c;\n"
                + "}\n");
    }
}

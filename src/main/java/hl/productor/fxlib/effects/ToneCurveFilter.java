/*
 * Gamma filter applied to every colour channel.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * Tone curve: brightens the midtones with a gamma curve.
 * It works in texture space, so the preview size it is made with changes nothing.
 */
public class ToneCurveFilter extends BaseEffect {
    public ToneCurveFilter(int width, int height) {
        // A gamma of 0.8 lifts 0.5 to about 0.574 while 0 and 1 stay fixed.
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "vec4 c=texture2D(hl_images[0],uv);\n"
                + "c.rgb=pow(c.rgb,vec3(0.8));\n"
                + "gl_FragColor=c;\n"
                + "}\n");
    }
}

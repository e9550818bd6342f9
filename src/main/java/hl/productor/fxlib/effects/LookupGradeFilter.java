/*
 * Cross-process filter: red, green and blue each pass through a different curve, with alpha kept.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * Lookup grade (shown as "lookup"): each channel goes through its own cross-processed curve.
 */
public class LookupGradeFilter extends BaseEffect {
    public LookupGradeFilter() {
        // Red below 0.05 becomes 0 and above 0.95 becomes 1; green 0.5 rises to about 0.536; blue
        // is squeezed into 0.1 to 0.9.
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "vec4 c=texture2D(hl_images[0],uv);\n"
                + "c.r=smoothstep(0.05,0.95,c.r);\n"
                + "c.g=pow(c.g,0.9);\n"
                + "c.b=c.b*0.8+0.1;\n"
                + "gl_FragColor=c;\n"
                + "}\n");
    }
}

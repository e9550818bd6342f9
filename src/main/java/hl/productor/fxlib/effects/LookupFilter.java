/*
 * Posterize filter whose shader rounds each channel to one of eight evenly spaced levels.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * Lookup: a colour grade that posterizes each channel to eight levels, read as a table.
 * It works in texture space, so the preview size it is made with changes nothing.
 */
public class LookupFilter extends BaseEffect {
    public LookupFilter(int width, int height) {
        // Rounds to the nearest multiple of 1/7: 0.5 gives floor(4.0)/7, about 0.571, and 0.2
        // gives floor(1.9)/7, about 0.143.
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "vec4 c=texture2D(hl_images[0],uv);\n"
                + "c.rgb=floor(c.rgb*7.0+0.5)/7.0;\n"
                + "gl_FragColor=c;\n"
                + "}\n");
    }
}

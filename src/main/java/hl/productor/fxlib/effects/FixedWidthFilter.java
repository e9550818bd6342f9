/*
 * Letterbox filter whose shader blacks out rows outside a horizontal band sized from the target's
 * width.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * Fixed width: the frame between black bars of a 2.35:1 band across the full width.
 */
public class FixedWidthFilter extends BaseEffect {
    public FixedWidthFilter() {
        // band is the band's height as a fraction of the target height: for a 1080x1920 target,
        // 1080/2.35/1920 is about 0.239, so rows more than 0.12 from the middle turn opaque black.
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "vec4 c=texture2D(hl_images[0],uv);\n"
                + "float band=(hl_target_size.x/2.35)/hl_target_size.y;\n"
                + "float y=uv.y/target_fix.y;\n"
                + "if(abs(y-0.5)>band*0.5)c=vec4(0.0,0.0,0.0,1.0);\n"
                + "gl_FragColor=c;\n"
                + "}\n");
    }
}

/*
 * Halves the colour, adds twice the difference between the neighbours one pixel on either side
 * diagonally, then adds 0.25. Flat areas therefore come out as half their colour plus 0.25.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * Emboss: the colour frame with relief lit from the top left.
 */
public class EmbossFilter extends BaseEffect {
    public EmbossFilter() {
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "vec2 px=1.0/hl_target_size;\n"
                + "vec4 c=texture2D(hl_images[0],uv);\n"
                + "vec3 e=texture2D(hl_images[0],uv+px).rgb-texture2D(hl_images[0],uv-px).rgb;\n"
                + "c.rgb=clamp(c.rgb*0.5+e*2.0+0.25,0.0,1.0);\n"
                + "gl_FragColor=c;\n"
                + "}\n");
    }
}

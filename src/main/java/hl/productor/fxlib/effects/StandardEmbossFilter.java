/*
 * Emboss filter comparing two diagonal neighbours of each pixel.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * Standard emboss (shown as "standardemboss"): grey relief from the difference of diagonal neighbours.
 */
public class StandardEmbossFilter extends BaseEffect {
    public StandardEmbossFilter() {
        // e is the luma at uv+px minus the luma at uv-px plus 0.5: flat areas give mid-grey and a
        // rise of 0.2 gives 0.7; alpha is forced to 1.
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "vec2 px=1.0/hl_target_size;\n"
                + "vec4 a=texture2D(hl_images[0],uv-px);\n"
                + "vec4 b=texture2D(hl_images[0],uv+px);\n"
                + "float e=dot(b.rgb-a.rgb,vec3(0.299,0.587,0.114))+0.5;\n"
                + "gl_FragColor=vec4(e,e,e,1.0);\n"
                + "}\n");
    }
}

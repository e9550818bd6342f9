/*
 * Faded filter that pulls dark pixels toward cyan, then compresses the range upward.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * Retro echo (shown as "recho"): faded highlights with cyan shadows.
 */
public class RetroEchoFilter extends BaseEffect {
    public RetroEchoFilter() {
        // The pull is (1-luma)*0.25, so black moves a quarter of the way and white not at all;
        // black ends at about 0.06, 0.139, 0.15.
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "vec4 c=texture2D(hl_images[0],uv);\n"
                + "float luma=dot(c.rgb,vec3(0.299,0.587,0.114));\n"
                + "c.rgb=mix(c.rgb,vec3(0.0,0.35,0.4),(1.0-luma)*0.25);\n"
                + "c.rgb=c.rgb*0.9+0.06;\n"
                + "gl_FragColor=c;\n"
                + "}\n");
    }
}

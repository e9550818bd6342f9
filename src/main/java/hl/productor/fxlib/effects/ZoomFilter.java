/*
 * Zoom filter that samples a region shrinking about the frame centre as time passes.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * Zoom: the frame slowly zooms in towards its centre over the effect.
 */
public class ZoomFilter extends BaseEffect {
    public ZoomFilter() {
        // The sampled area goes from the full frame to 0.8 of it, so at the end the image appears
        // 1.25 times larger.
        super("void main(){\n"
                + "vec2 ctr=0.5*target_fix;\n"
                + "float s=1.0-0.2*clamp(time/duration,0.0,1.0);\n"
                + "vec2 uv=ctr+(hlf_texcoord-ctr)*s;\n"
                + "gl_FragColor=texture2D(hl_images[0],uv);\n"
                + "}\n");
    }
}

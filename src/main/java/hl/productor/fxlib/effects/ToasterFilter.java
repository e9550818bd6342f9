/*
 * Glow filter: an orange blend that weakens with distance from the centre, then a vignette.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * Toaster: an orange glow over the middle and burnt corners.
 */
public class ToasterFilter extends BaseEffect {
    public ToasterFilter() {
        // The orange weight is 0.2*(1-d): 0.2 at the centre, 0.1 at distance 0.5; the vignette
        // halves brightness at distance 0.8 or more.
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "vec4 c=texture2D(hl_images[0],uv);\n"
                + "float d=distance(uv,vec2(0.5*target_fix.x,0.5*target_fix.y));\n"
                + "c.rgb=mix(c.rgb,vec3(1.0,0.6,0.3),0.2*(1.0-d));\n"
                + "c.rgb*=1.0-smoothstep(0.35,0.8,d)*0.5;\n"
                + "gl_FragColor=c;\n"
                + "}\n");
    }
}

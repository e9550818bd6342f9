/*
 * Muted filter: half saturation, a purple-brown tint and a strong vignette.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * Sutro (shown as "sutro"): desaturated purple-brown tones with dark edges.
 */
public class SutroFilter extends BaseEffect {
    public SutroFilter() {
        // Brightness holds within 0.3 of the centre and falls to 0.3 at distance 0.75 or more.
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "vec4 c=texture2D(hl_images[0],uv);\n"
                + "float luma=dot(c.rgb,vec3(0.299,0.587,0.114));\n"
                + "float d=distance(uv,vec2(0.5*target_fix.x,0.5*target_fix.y));\n"
                + "c.rgb=mix(vec3(luma),c.rgb,0.5)*vec3(1.0,0.9,1.02);\n"
                + "c.rgb*=1.0-smoothstep(0.3,0.75,d)*0.7;\n"
                + "gl_FragColor=c;\n"
                + "}\n");
    }
}

/*
 * Aged-photo filter: sepia from luma, a fade that lifts blacks, and a vignette.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * Old photo (shown as "oldphoto"): sepia, faded and darkened at the edges.
 */
public class OldPhotoFilter extends BaseEffect {
    public OldPhotoFilter() {
        // Black becomes 0.1 grey and white about 1.01, 0.73, 0.47; brightness is untouched within
        // 0.35 of the centre and falls to 0.4 at distance 0.8.
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "vec4 c=texture2D(hl_images[0],uv);\n"
                + "float luma=dot(c.rgb,vec3(0.299,0.587,0.114));\n"
                + "float d=distance(uv,vec2(0.5*target_fix.x,0.5*target_fix.y));\n"
                + "c.rgb=vec3(luma*1.07,luma*0.74,luma*0.43)*0.85+0.1;\n"
                + "c.rgb*=1.0-smoothstep(0.35,0.8,d)*0.6;\n"
                + "gl_FragColor=c;\n"
                + "}\n");
    }
}

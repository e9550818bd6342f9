/*
 * Sandy filter: partial desaturation, a warm tint and a lift of the blacks.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * Sahara (shown as "sahara"): faded sandy tones with low saturation.
 */
public class SaharaFilter extends BaseEffect {
    public SaharaFilter() {
        // Saturation is kept at 60 percent; after the tint and the 0.9 gain plus 0.1, black
        // becomes 0.1 grey and white about 1.05, 0.98, 0.87.
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "vec4 c=texture2D(hl_images[0],uv);\n"
                + "float luma=dot(c.rgb,vec3(0.299,0.587,0.114));\n"
                + "c.rgb=mix(vec3(luma),c.rgb,0.6);\n"
                + "c.rgb=c.rgb*vec3(1.06,0.98,0.85)*0.9+0.1;\n"
                + "gl_FragColor=c;\n"
                + "}\n");
    }
}

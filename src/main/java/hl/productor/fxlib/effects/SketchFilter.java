/*
 * Pencil sketch filter: each pixel's grey is divided by the mean grey of its neighbourhood.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * Pencil sketch (shown as "sketch"): the grey image is colour-dodged with its blurred negative, so only edges stay dark.
 */
public class SketchFilter extends BaseEffect {
    public SketchFilter() {
        // b becomes one minus the mean luma of a 5x5 grid spaced 2/hl_target_size apart, so
        // g/(1-b) is pixel over surroundings: g=0.4 in a 0.5 neighbourhood gives 0.8 and flat
        // areas reach 1; the 0.01 floor stops division by zero in black regions.
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "vec4 c=texture2D(hl_images[0],uv);\n"
                + "vec3 w=vec3(0.299,0.587,0.114);\n"
                + "float g=dot(c.rgb,w);\n"
                + "vec2 px=2.0/hl_target_size;\n"
                + "float b=0.0;\n"
                + "for(int i=-2;i<=2;i++){\n"
                + "for(int j=-2;j<=2;j++){\n"
                + "b+=dot(texture2D(hl_images[0],uv+vec2(float(i),float(j))*px).rgb,w);\n"
                + "}\n"
                + "}\n"
                + "b=1.0-b/25.0;\n"
                + "float s=min(g/max(1.0-b,0.01),1.0);\n"
                + "gl_FragColor=vec4(s,s,s,c.a);\n"
                + "}\n");
    }
}

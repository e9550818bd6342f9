/*
 * Local contrast filter: the shader compares each pixel with the mean of four neighbours and
 * pushes it away from that mean.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * HDR (shown as "hdr"): local contrast is raised against the blurred surroundings.
 */
public class HdrToneFilter extends BaseEffect {
    public HdrToneFilter() {
        // The neighbours sit 4/hl_target_size away across and down; a channel at 0.6 with mean 0.5
        // becomes 0.6+0.1*1.5 = 0.75, and the clamp keeps results within 0 to 1.
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "vec4 c=texture2D(hl_images[0],uv);\n"
                + "vec2 px=4.0/hl_target_size;\n"
                + "vec3 s=(texture2D(hl_images[0],uv+vec2(px.x,0.0)).rgb+texture2D(hl_images[0],uv-vec2(px.x,0.0)).rgb+texture2D(hl_images[0],uv+vec2(0.0,px.y)).rgb+texture2D(hl_images[0],uv-vec2(0.0,px.y)).rgb)*0.25;\n"
                + "c.rgb=clamp(c.rgb+(c.rgb-s)*1.5,0.0,1.0);\n"
                + "gl_FragColor=c;\n"
                + "}\n");
    }
}

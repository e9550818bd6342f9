/*
 * Mirror transition: the shader shows input 1 inside a centred vertical band that widens with time
 * and input 0 outside it.
 */
package hl.productor.fxlib.effects;

/**
 * Mirror transition: input 1 opens from the centre line outwards, mirrored in each half.
 */
public class MirrorAltFilter extends TransitionEffect {
    public MirrorAltFilter() {
        // m folds both halves onto the right half of input 1, so x=0.3 and x=0.7 both sample
        // 0.7*target_fix.x; the band is |x-0.5| < t/2, spanning 0.25 to 0.75 at t=0.5.
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "float t=clamp(time/duration,0.0,1.0);\n"
                + "float x=uv.x/target_fix.x;\n"
                + "vec2 m=vec2(abs(x-0.5)*target_fix.x+0.5*target_fix.x,uv.y);\n"
                + "if(abs(x-0.5)<t*0.5)gl_FragColor=texture2D(hl_images[1],m);\n"
                + "else gl_FragColor=texture2D(hl_images[0],uv);\n"
                + "}\n");
    }
}

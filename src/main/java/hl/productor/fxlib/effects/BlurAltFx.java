/*
 * Averages five diagonal samples of each input, spread up to r pixels where r is 8 times the sine
 * of t times pi. The blur is zero at t 0 and 1 and largest halfway, while the mix slides from
 * input 0 to input 1.
 */
package hl.productor.fxlib.effects;

/**
 * Blur transition: input 0 blurs out while input 1 blurs in, sharpest at either end.
 */
public class BlurAltFx extends TransitionEffect {
    public BlurAltFx() {
        super("void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "float t=clamp(time/duration,0.0,1.0);\n"
                + "float r=sin(t*3.14159)*8.0;\n"
                + "vec2 px=r/hl_target_size;\n"
                + "vec4 a=vec4(0.0);\n"
                + "vec4 b=vec4(0.0);\n"
                + "for(int i=-2;i<=2;i++){\n"
                + "vec2 o=vec2(float(i),float(i))*px*0.5;\n"
                + "a+=texture2D(hl_images[0],uv+o);\n"
                + "b+=texture2D(hl_images[1],uv+o);\n"
                + "}\n"
                + "gl_FragColor=mix(a,b,t)/5.0;\n"
                + "}\n");
    }
}

/*
 * Spinning zoom-out transition. The shader rotates and shrinks input 0 about the centre. onRender
 * feeds it the width-to-height ratio from two static fields before TransitionEffect draws.
 */
package hl.productor.fxlib.effects;

/**
 * Rotate transition: input 0 turns away about the centre while input 1 shows behind it.
 */
public class RotateFilter extends TransitionEffect {
    /**
     * Static, so shared by all instances: the latest constructor or setScreenSize call sets the
     * aspect every RotateFilter draws with.
     */
    static int screenWidth;
    static int screenHeight;

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public RotateFilter(int width, int height) {
        // The angle runs through half a turn while coordinates are divided by 1-t*0.999: at t=0.5
        // input 0 appears about half size, and near t=1 almost every sample falls outside it and
        // shows input 1.
        super("uniform float aspect;\n"
                + "void main(){\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "float t=clamp(time/duration,0.0,1.0);\n"
                + "float a=t*3.14159;\n"
                + "vec2 ctr=0.5*target_fix;\n"
                + "vec2 p=(uv-ctr)/target_fix;\n"
                + "p.x*=aspect;\n"
                + "vec2 r=vec2(p.x*cos(a)-p.y*sin(a),p.x*sin(a)+p.y*cos(a))/(1.0-t*0.999);\n"
                + "r.x/=aspect;\n"
                + "vec2 ruv=r*target_fix+ctr;\n"
                + "if(ruv.x<0.0||ruv.y<0.0||ruv.x>target_fix.x||ruv.y>target_fix.y)gl_FragColor=texture2D(hl_images[1],uv);\n"
                + "else gl_FragColor=texture2D(hl_images[0],ruv);\n"
                + "}\n");
        setScreenSize(width, height);
    }

    @Override
    protected void onRender(float time) {
        program.use();
        // A zero height falls back to 1; a 1920x1080 screen gives about 1.78, which the shader
        // multiplies in before rotating and divides out after, so the turn is round in pixels.
        program.setFloatUniform("aspect", screenHeight > 0 ? (float) screenWidth / screenHeight : 1.0f);
        program.unuse();
        // The uniform value stays on the program after unuse, so TransitionEffect.onRender draws
        // with it.
        super.onRender(time);
    }
}

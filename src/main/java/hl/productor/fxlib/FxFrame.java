/*
 * Wraps one GL texture for an image or video frame, fills it from a Bitmap, a raw pixel buffer or
 * another frame's external texture, and composes it into a pair of off-screen render targets sized
 * to the current viewport. The draw paths use setClipSize to decide whether the displayed image is
 * narrower than the viewport; when it is and FxConfig allows, an enlarged copy goes into target 0,
 * is blurred by ping-ponging between both targets, and the fitted foreground is drawn on top in
 * target 0. The frame, video, scale and texture shaders, the probed glReadPixels format and the
 * pool of spare targets are static and shared by all instances, while the blur and matrix shaders
 * belong to each instance. A texture must exist (onCreate, updateFromBitmap or the id constructor)
 * before uploads, and releaseTargets hands the targets back to the pool so getTexture falls back
 * to the raw texture.
 */
package hl.productor.fxlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Stack;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.SystemRuntimeInfo;

/* FxFrame manages one frame texture and the render targets used to normalize and blur it. */
public class FxFrame implements Renderable {
    /**
     * glReadPixels format and type used by readPixelsFormat; they start as 16-bit RGB565 and are
     * replaced by loadFormat or checkFormat.
     */
    static public int readFormat = GLES20.GL_RGB;
    static public int readType = GLES20.GL_UNSIGNED_SHORT_5_6_5;
    /**
     * Pixel layout code shared by checkFormat, saveFormat and reallocBuffer: 1 is RGB565 (2 bytes
     * per pixel), 2 is RGBA8888 (4 bytes), 3 is RGB888 (3 bytes), and any other value is sized
     * like 1.
     */
    static public int pixelFormat = 1;
    static public int formatVersion = 0;
    /**
     * Shared programs built lazily by the constructors and kept for every later instance until
     * resetShaders clears them; only the no-argument constructor builds videoShader, scaleShader
     * and textureShader, so while only id-constructed frames exist those stay null.
     */
    static ShaderProgram frameShader = null;
    static ShaderProgram frameShaderAlt = null;
    static ShaderProgram videoShader = null;
    static ShaderProgram scaleShader = null;
    static ShaderProgram textureShader = null;
    final private float initialScale = 3f;
    /**
     * Spare render targets: releaseTargets pushes an instance's pair here and initTargets pops
     * from it before creating new ones, so a target outlives the frame that made it and is reused,
     * resized, by the next one.
     */
    static public Stack<RenderTarget> targetPool = new Stack<>();
    /**
     * Clear colour applied by checkFormat before it times glReadPixels.
     */
    static float clearR = 0.f;
    static float clearG = 0.f;
    static float clearB = 0.f;
    /**
     * Counts target pairs allocated by initTargets across all instances; it is only incremented
     * and logged.
     */
    public static int targetCount = 0;
    /**
     * GL texture name; -1 means none has been assigned, which isTextureValid, updateFromBuffer,
     * drawSubBitmap and drawFromBuffer treat as no texture.
     */
    int textureId = -1;
    Bitmap bitmap = null;
    boolean enabled = true;
    boolean ownsTexture = false;
    boolean initialized = false;
    int width = 0;
    int height = 0;
    float rotation = 0.f;
    /**
     * When false, normalizeImage and renderWithMatrix skip the viewport fitting and draw at the
     * image's own pixel size.
     */
    boolean fullFrame = true;
    /**
     * Guards normalizeImage, which only draws while this is false and then sets it; the upload
     * paths reset it so fresh pixels are composed again, and renderWithMatrix sets it so a
     * following normalizeImage does not draw over its result.
     */
    boolean dirty = false;
    /**
     * Passed to the shaders as flipH: the frame shader negates the output x position after
     * rotation, while the video shader mirrors the texture u coordinate instead.
     */
    boolean flipHorizontal = false;
    /**
     * Direct, native-order buffer that readPixelsFormat and readPixelsRgb565 fill from position 0;
     * it is set by setBuffer or reallocBuffer and must be non-null before a read.
     */
    ByteBuffer buffer = null;
    /**
     * Reassigned in the blur branches (to the smaller viewport side, or to the viewport width in
     * renderWithMatrix, where the viewport size is divided by it).
     */
    int maxSize = FxConfig.bufferSize;
    Quad quad = new Quad(2f, 2f);
    FxFrame sourceFrame = null;
    float scaleFactor = 1.0f;
    /**
     * Viewport height over width, set in renderWithMatrix's background pass; setClipSize declares
     * a local of the same name holding width over height, which leaves this field untouched.
     */
    float viewportRatio = 1.0f;
    /**
     * Set by setClipSize: true when the displayed, rotated image is narrower than the viewport,
     * which switches on the blurred background pass in the draw methods.
     */
    boolean cropToFit = false;
    /**
     * Vertex stage of the shared frame shader: the quad position goes through matrix, is stretched
     * to the fitted pixel size (aspect_width, aspect_height), rotated by rot radians, divided by
     * hl_target_size and multiplied by bound_scale; flipH then negates x after rotation, so the
     * mirroring happens in output space rather than in image space.
     */
    String vertexSource = ""
            + "uniform int flipH;\n"
            + "uniform float aspect_width;\n"
            + "uniform float aspect_height;\n"
            + "uniform float rot;\n"
            + "uniform float bound_scale;\n"
            + "uniform vec2 positionOffset;\n"
            + "uniform vec2 picScale;\n"
            + "uniform mat4 matrix;\n"
            + "vec2 rotate(vec2 pos,float r){\n"
            + "vec2 tuv=vec2(0,0);\n"
            + "float cs=cos(r);\n"
            + "float si=sin(r);\n"
            + "\ttuv.x=pos.x*cs-pos.y*si;\n"
            + "\ttuv.y=pos.x*si+pos.y*cs;\n"
            + "return tuv;\n"
            + "}\n"
            + "void main(){\n"
            + "vec4 pos=vec4(hlv_position.xyz,1);\n"
            + "pos = matrix * pos;\n"
            + "pos.x*=aspect_width;\n"
            + "pos.y*=aspect_height;\n"
            + "vec2 rxy=rotate(pos.xy,rot);\n"
            + "rxy.x/=hl_target_size.x;\n"
            + "rxy.y/=hl_target_size.y;\n"
            + "rxy*=bound_scale;\n"
            + "gl_Position=vec4(rxy.x,rxy.y,pos.z,1);\n"
            + "hlf_texcoord=hlv_texcoord;\n"
            + "if(flipH==1)gl_Position=vec4(-rxy.x,rxy.y,pos.z,1);\n"
            + "}\n";

    /**
     * Samples with v flipped (1 - y) and multiplies rgb, not alpha, by brightness, and only when
     * brightness is not exactly 1.0.
     */
    String fragmentSource = "" + "uniform float brightness;\n"
            + "void main() {\n"
            + "vec2 uv=hlf_texcoord;\n"
            + "uv.y=1.0-uv.y;"
            + "vec4 texColor = vec4(0.0, 0.0, 0.0, 0.0);\n"
            + "texColor = texture2D(hl_images[0], uv);\n"
            + "if(brightness != 1.0){\n"
            + "texColor.rgb = texColor.rgb*brightness;\n"
            + "}\n"
            + "gl_FragColor = texColor;\n"
            + "}\n";
    /**
     * Foreground program for normalizeImage: frameShader for the no-argument constructor,
     * frameShaderAlt for the id constructor.
     */
    ShaderProgram currentShader = null;
    /**
     * Viewport size captured at the start of normalizeImage and renderWithMatrix; renderWithMatrix
     * feeds its height over width to the background pass as bound_scale.
     */
    int sourceWidth = 0;
    int sourceHeight = 0;
    /**
     * Two ping-pong render targets, null until initTargets; while present, getTexture returns the
     * texture of targets[currentTarget] instead of textureId.
     */
    RenderTarget[] targets = null;
    /**
     * Index of the target last drawn into; blurTargets toggles it and, with its even number of
     * passes, leaves it at the value it started from.
     */
    int currentTarget = 0;
    FxFrame parent = null;
    /**
     * Scratch matrices and vectors reused by every draw so no arrays are allocated per frame;
     * their contents are only meaningful inside the method that just filled them.
     */
    float[] mvpMatrix = new float[16];
    float[] projMatrix = new float[16];
    float[] modelMatrix = new float[16];
    float[] texMatrix = new float[16];
    /**
     * Holds (width, height, 0, 0); rotating it by rotation and taking absolute values gives the
     * size used for the projection, e.g. 1920 by 1080 at 90 degrees becomes (-1080, 1920) and then
     * 1080 by 1920.
     */
    float[] corners = new float[4];
    float[] transformedSize = new float[4];
    float[] resultVector = new float[4];
    /**
     * Copy stage that samples hl_images[0] with v flipped and no brightness change.
     */
    String copyFragmentSource = ""
            + "void main(){\n"
            + "vec2 uv=hlf_texcoord;\n"
            + "uv.y=1.0-uv.y;gl_FragColor=texture2D(hl_images[0],uv);\n"
            + "}\n";
    int reservedId = -1;
    /**
     * Beside the centre, the blur samples four diagonal neighbours: the (+f,+f) and (-f,+f) ones
     * at 1.407333 times interval, the other two at 3.294215 times. On the last pass (isLast == 1)
     * positions are scaled by 1.1, so the quad overfills the target by 10% and the result comes
     * out slightly enlarged.
     */
    String blurVertexSource = ""
            + "varying vec2 blurCoordinates[5];\n"
            + "uniform int isLast;\n"
            + "uniform float interval;\n"
            + "void main()\n"
            + "{\n"
            + "if(isLast==1)\n"
            + "gl_Position = vec4(hlv_position.xyz*1.1,1.0);\n"
            + "else\n"
            + "gl_Position = vec4(hlv_position.xyz,1.0);\n"
            + "hlf_texcoord=hlv_texcoord;\n"
            + "vec2 inputTextureCoordinate=hlv_texcoord;\n"
            + "float f=interval;\n"
            + "blurCoordinates[0] = inputTextureCoordinate.xy;\n"
            + "blurCoordinates[1] = inputTextureCoordinate.xy + vec2(f,f) * 1.407333;\n"
            + "blurCoordinates[2] = inputTextureCoordinate.xy + vec2(-f,f) * 1.407333;\n"
            + "blurCoordinates[3] = inputTextureCoordinate.xy + vec2(-f,-f) * 3.294215;\n"
            + "blurCoordinates[4] = inputTextureCoordinate.xy + vec2(f,-f) * 3.294215;\n"
            + "}\n";
    /**
     * The weights 0.204164 + 2 × 0.304005 + 2 × 0.093913 sum to 1.0, so a flat area keeps its
     * colour; brightness dims rgb only, and alpha is the plain weighted sum.
     */
    String blurFragmentSource = ""
            + "varying vec2 blurCoordinates[5];\n"
            + "uniform float brightness;\n"
            + "void main()\n"
            + "{\n"
            + " vec4 sum = vec4(0.0,0.0,0.0,0.0);\n"
            + "sum += texture2D(hl_images[0], blurCoordinates[0]) * 0.204164;\n"
            + "sum += texture2D(hl_images[0], blurCoordinates[1]) * 0.304005;\n"
            + "sum += texture2D(hl_images[0], blurCoordinates[2]) * 0.304005;\n"
            + "sum += texture2D(hl_images[0], blurCoordinates[3]) * 0.093913;\n"
            + "sum += texture2D(hl_images[0], blurCoordinates[4]) * 0.093913;\n"
            + "gl_FragColor.rgb = brightness*sum.rgb;\n"
            + "gl_FragColor.a = sum.a;\n"
            + "}\n";
    /**
     * Per-instance program, unlike the static shaders, driven only by blurTargets.
     */
    ShaderProgram blurShader = new ShaderProgram(blurVertexSource, blurFragmentSource);
    String matrixVertexSource = ""
            + "uniform mat4 matrix;\n"
            + "void main()\n"
            + "{\n"
            + "vec4 pos=vec4(hlv_position.xyz,1.0);\n"
            + "pos=matrix*pos;\n"
            + "gl_Position = pos;\n"
            + "hlf_texcoord=vec2(hlv_texcoord.x,hlv_texcoord.y);\n"
            + "}\n";
    /**
     * Per-instance program that only applies matrix to the position and passes texture coordinates
     * through unchanged; normalizeImage uses it for the background copy.
     */
    ShaderProgram matrixShader = new ShaderProgram(matrixVertexSource, "");

    /**
     * With FxConfig.exportLocked set, the frame starts at 128 by 128 with a readback buffer of 128
     * × 128 × bytes-per-pixel + 128 bytes and an RGB565 bitmap of that size. It then registers
     * with FrameManager and builds any missing shared shaders, while the fragment stages of the
     * video and texture shaders are re-set on every construction.
     */
    public FxFrame() {
        if (FxConfig.exportLocked) {
            width = 128;
            height = 128;
            reallocBuffer();
            if ((bitmap != null) && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        }
        FrameManager.register(this);
        if (frameShader == null) {
            frameShader = new ShaderProgram(vertexSource, fragmentSource);
        }
        currentShader = frameShader;

        if (videoShader == null) {
            // Unlike the frame shader, flipH here mirrors the texture u coordinate, which is then
            // transformed by video_matrix. With isBackgnd set, the computed position is discarded:
            // the raw quad is rotated and its y divided by (aspect_width / aspect_height) ×
            // bound_scale, which is how renderWithMatrix draws its background.
            videoShader = new ShaderProgram(
                    ""
                            + "uniform mat4 matrix_4_scale;\n"
                            + "uniform int flipH;\n"
                            + "uniform mat4 video_matrix; uniform int isBackgnd;\n"
                            + "uniform float aspect_width;\n"
                            + "uniform float aspect_height;\n"
                            + "uniform float rot;\n"
                            + "uniform float bound_scale;\n"
                            + "vec2 rotate(vec2 pos,float r){\n"
                            + "vec2 tuv=vec2(0,0);\n"
                            + "float cs=cos(r);\n"
                            + "float si=sin(r);\n"
                            + "tuv.x=pos.x*cs-pos.y*si;\n"
                            + "tuv.y=pos.x*si+pos.y*cs;\n"
                            + "return tuv;\n"
                            + "}\n" +
                            "void main(){\n" +
                            "float uvx=hlv_texcoord.x;\n" +
                            "float uvy=hlv_texcoord.y;\n" +
                            "if(flipH==1)uvx=1.0-uvx;\n" +
                            "vec4 uv=vec4(uvx,uvy,0,1);\n" +
                            "uv=video_matrix*uv;" +
                            "hlf_texcoord=uv.xy;\n"
                            + "vec4 pos=vec4(hlv_position.xyz,1);\n"
                            + "pos = matrix_4_scale * pos;\n"
                            + "pos.x*=aspect_width;\n"
                            + "pos.y*=aspect_height;\n"
                            + "vec2 rxy=rotate(pos.xy,rot);\n"
                            + "rxy.x/=hl_target_size.x;\n"
                            + "rxy.y/=hl_target_size.y;\n"
                            + "rxy*=bound_scale;\n"
                            + "if(isBackgnd!=0){\n" +
                            "pos=vec4(hlv_position.xyz,1);\n" +
                            "rxy=rotate(pos.xy,rot);\n" +
                            "float tmpF=aspect_width/aspect_height;\n" +
                            "rxy.y/=(tmpF*bound_scale);\n" +
                            "}\n" +
                            "gl_Position=vec4(rxy.x,rxy.y,pos.z,1);\n}\n"
                    ,
                    ""
            );
        }
        // The fragment stage reads a samplerExternalOES, the GLES extension type for external
        // images such as SurfaceTexture frames; renderWithMatrix binds base frames to it, and
        // brightness scales rgb only when it is not 1.0.
        videoShader.setFragmentSource(
                "#version 100\n" +
                        "#extension GL_OES_EGL_image_external : require\n" +
                        "precision mediump float;\n" +
                        "varying vec2 hlf_texcoord;\n" +
                        "uniform samplerExternalOES sTexture1;\n" +
                        "uniform mat4 texture_matrix;\n" +
                        "uniform float brightness;\n" +
                        "void main() {\n" +
                        "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
                        "vec4 texColor = vec4(0.0, 0.0, 0.0, 1.0);\n" +
                        "texColor=texture2D(sTexture1, uv);\n" +
                        "if(brightness != 1.0){\n" +
                        "texColor.rgb=texColor.rgb*brightness;\n" +
                        "}\n" +
                        "gl_FragColor=texColor;\n" +
                        "}\n"
        );

        initScaleShader();
        initTextureShader();
    }

    /**
     * Wraps an existing texture name: marks it initialized and owned and uses frameShaderAlt, but
     * does not register with FrameManager and builds none of the video, scale or texture shaders.
     */
    public FxFrame(int id) {
        ownsTexture = true;
        textureId = id;
        initialized = true;

        if (frameShaderAlt == null) {
            frameShaderAlt = new ShaderProgram(vertexSource, "");
        }
        currentShader = frameShaderAlt;
    }

    /**
     * Reads the saved read format from the openglcheck preferences; the three statics are
     * overwritten only when check_flag is set, and the return value tells checkFormat whether
     * probing can be skipped.
     */
    public static boolean loadFormat(Context context) {
        SharedPreferences sp = context.getSharedPreferences("openglcheck", 0);
        boolean ret = sp.getBoolean("check_flag", false);
        if (ret) {
            readFormat = sp.getInt("check_read_format", GLES20.GL_RGB);
            readType = sp.getInt("check_read_type", GLES20.GL_UNSIGNED_SHORT_5_6_5);
            pixelFormat = sp.getInt("check_pixel_format", 1);
        }
        return ret;
    }

    /**
     * Builds the shared scale shader once: xy is multiplied by the scale uniform, z is shrunk by a
     * factor of 1000, then matrix is applied; unlike the frame shader it samples without flipping
     * v.
     */
    private void initScaleShader() {
        String vertex_code = ""
                + "uniform float scale;\n"
                + "uniform mat4 matrix;\n"
                + "void main(){\n"
                + "vec4 pos=vec4(hlv_position.xyz,1);\n"
                + "pos.xy = scale * pos.xy;\n"
                + "pos.z*=0.001;\n"
                + "vec4 p=matrix*pos;\n"
                + "gl_Position=p;\n"
                + "hlf_texcoord=hlv_texcoord;\n"
                + "}\n";

        String fragment_code = ""
                + "uniform float brightness;\n"
                + "void main() {\n"
                + "vec2 uv=hlf_texcoord;\n"
                + "vec4 texColor = vec4(0.0, 0.0, 0.0, 0.0);\n"
                + "texColor = texture2D(hl_images[0], uv);\n"
                + "if(brightness != 1.0){\n"
                + "texColor.rgb = texColor.rgb*brightness;\n"
                + "}\n"
                + "gl_FragColor = texColor;\n"
                + "}\n";

        if (scaleShader == null) {
            scaleShader = new ShaderProgram(vertex_code, fragment_code);
        }
    }

    /**
     * Stores the probe result and sets check_flag, so later loadFormat calls return true and
     * checkFormat does not probe again while these preferences exist; commit writes synchronously.
     */
    public static void saveFormat(Context context, int read_format, int read_type, int pixel_format) {
        SharedPreferences.Editor editor = context.getSharedPreferences("openglcheck", 0).edit();
        editor.putBoolean("check_flag", true);
        editor.putInt("check_read_format", read_format);
        editor.putInt("check_read_type", read_type);
        editor.putInt("check_pixel_format", pixel_format);
        editor.commit();
    }

    /**
     * Texture shader for drawFrame: v is flipped before video_matrix transforms the texture
     * coordinate, and positions are scaled by scale and then transformed by matrix; like the video
     * shader, its fragment stage samples an external OES texture.
     */
    private void initTextureShader() {
        String vertex_code = ""
                + "uniform float scale;\n"
                + "uniform mat4 matrix;\n"
                + "uniform mat4 video_matrix; void main(){\n"
                + "vec4  uv=vec4(hlv_texcoord.x,1.0-hlv_texcoord.y,0.0,1.0);\n"
                + "uv=video_matrix*uv;vec4 pos=vec4(hlv_position.xyz,1.0);\n"
                + "pos.xy = scale * pos.xy;\n"
                + "vec4 tpos=matrix*pos;gl_Position=tpos;\n"
                + "hlf_texcoord=uv.xy;\n"
                + "}\n";

        String fragment_code = "";

        if (textureShader == null) {
            textureShader = new ShaderProgram(vertex_code, fragment_code);
        }

        fragment_code = "#version 100\n" +
                "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "varying vec2 hlf_texcoord;\n" +
                "uniform samplerExternalOES sTexture1;\n" +
                "uniform mat4 texture_matrix;\n" +
                "uniform float brightness;\n" +
                "void main() {\n" +
                "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
                "vec4 texColor = vec4(0.0, 0.0, 0.0, 0.0);\n" +
                "texColor = texture2D(sTexture1, uv);\n" +
                "if(brightness != 1.0){\n" +
                "texColor.rgb=texColor.rgb*brightness;\n" +
                "}\n" +
                "gl_FragColor = texColor;\n" +
                "}\n";
        textureShader.setFragmentSource(fragment_code);
    }

    /**
     * Takes two targets from targetPool, creating and onCreate-ing new ones when the pool is
     * empty, but only while targets is null. Every call resizes both to w by h, resets
     * currentTarget to 0 and applies target 0's viewport, leaving it as the destination for the
     * draw that follows.
     */
    void initTargets(int w, int h) {
        if (targets == null) {
            LogUtil.info("FxFrame", "target==null, target create index:" + (++targetCount));
            targets = new RenderTarget[2];
            if (targetPool.size() > 0)
                targets[0] = targetPool.pop();
            else {
                targets[0] = new RenderTarget();
                targets[0].onCreate();
            }
            if (targetPool.size() > 0)
                targets[1] = targetPool.pop();
            else {
                targets[1] = new RenderTarget();
                targets[1].onCreate();
            }
        }
        LogUtil.info("FxFrame", "RenderTargetInit setSize2 w = " + w + "h = " + h);
        targets[0].resize(w, h);
        targets[1].resize(w, h);
        currentTarget = 0;
        targets[currentTarget].applyViewport(false);
    }

    // Ping-pongs between the two targets, applying the blur shader four times.
    void blurTargets(int w, int h) {
        // The two factors cancel: interval is 3/(w+h) × (w+h)/1024 = 3/1024 ≈ 0.00293 texture
        // units for any non-zero size, e.g. 1080 + 1920 gives 0.001 × 2.93.
        float interval = 3f / (w + h);
        float baseInterval = (w + h) / 1024.f;
        interval *= baseInterval;
        // Starting from target 0, the passes write to targets 1, 0, 1, 0, each reading the other
        // one, so the final blur lands back in target 0, which the caller filled with the enlarged
        // image before calling this.
        for (int i = 0; i < 4; i++) {
            currentTarget = (currentTarget + 1) % 2;
            int index = (currentTarget + 1) % 2;
            targets[currentTarget].applyViewport(false);
            blurShader.use();
            blurShader.bindTextureId(0, targets[index].getTextureId());
            // Only the last pass enlarges the quad and dims it to 40% brightness, giving a darker,
            // slightly zoomed backdrop.
            if (i < 3) {
                blurShader.setIntUniform("isLast", 0);
                blurShader.setFloatUniform("brightness", 1.0f);
                blurShader.setFloatUniform("interval", interval);
            } else {
                blurShader.setIntUniform("isLast", 1);
                blurShader.setFloatUniform("brightness", 0.4f);
                blurShader.setFloatUniform("interval", interval);
            }
            quad.draw();
            blurShader.unuse();
            // The last target stays bound, so the caller's foreground draw goes into target 0 on
            // top of the blurred background before the caller unbinds it.
            if (i < 3)
                targets[currentTarget].unbindFramebuffer();
        }
    }

    /**
     * Times 16 uploads of a zero-filled 256 by 256 image into textureId, first as 8-bit RGB and
     * then as RGB565, treating a GL error as 1,000,000 ms. It returns 1 when RGB888 is under 3
     * times slower or took under 10 ms, else 0. For example, 40 ms against 20 ms gives a ratio of
     * 2 and returns 1; 90 against 20 gives 4.5 and returns 0.
     */
    public int chooseTexFormat() {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        ByteBuffer buffer = ByteBuffer.allocateDirect(256 * 256 * 4).order(ByteOrder.nativeOrder());

        int screenWidth = VideoEditorApplication.screenWidth;
        int screenHeight = VideoEditorApplication.screenHeight;
        LogUtil.info("", "screenWidth = " + screenWidth + "screenHeight = " + screenHeight);
        // Screens below 640 × 1440 = 921,600 pixels return 0 without timing; 720 × 1280 equals
        // that bound and is still timed, while 540 × 960 is not.
        if (screenWidth * screenHeight < 640 * 1440) {
            return 0;
        }

        //glTexImage2D RGB888 mode
        buffer.position(0);
        long startTime888 = System.currentTimeMillis();
        for (int i = 0; i < 16; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, 256, 256, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, buffer);
        }
        long endTime888 = System.currentTimeMillis();
        long finTime888 = endTime888 - startTime888;
        LogUtil.info("FxFrame", "RGB888_MODE glTexImage2D time = " + finTime888);

        // glGetError returns a single recorded flag, so an error from any of the 16 uploads, or
        // one still pending from earlier GL calls, marks the mode as failed.
        if (GLES20.glGetError() == GLES20.GL_NO_ERROR) {
            LogUtil.info("FxFrame", "glTexImage2D Modify to:RGB888 okay");
        } else {
            finTime888 = 1000000;
        }

        //glTexImage2D RGB565 mode
        buffer.position(0);
        long startTime565 = System.currentTimeMillis();
        for (int i = 0; i < 16; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, 256, 256, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, buffer);
        }
        long endTime565 = System.currentTimeMillis();
        long finTime565 = endTime565 - startTime565;
        LogUtil.info("FxFrame", "RGB565_MODE glTexImage2D time = " + finTime565);

        if (GLES20.glGetError() == GLES20.GL_NO_ERROR) {
            LogUtil.info("FxFrame", "glTexImage2D Modify to:RGB565 okay");
        } else {
            finTime565 = 1000000;
        }

        // The 0.0001 keeps the division finite when the RGB565 uploads measure 0 ms.
        float finDiv = (finTime888 + 0f) / (finTime565 + 0.0001f);
        LogUtil.info("FxFrame", "glTexImage2D start888:start565 ratio = " + finDiv);

        String val = "rgb888:rgb565 ratio = " + String.valueOf(finDiv);

        if (finDiv < 3 || finTime888 < 10)
            return 1;
        else
            return 0;
    }

    /**
     * Runs only when no saved result exists: it times ten 256 by 256 glReadPixels calls as RGB565
     * and then as RGBA8888, keeps the faster one that raised no GL error and took under 10,000 ms,
     * and saves it. For example, 120 ms for RGB565 and 80 ms for RGBA8888 picks RGBA8888; if both
     * fail, the previous statics are saved unchanged. It needs a current GL context.
     */
    public static void checkFormat() {
        SystemRuntimeInfo.logMemory("FxFrame CheckFormat before:");
        if (!loadFormat(VideoEditorApplication.getInstance().getApplicationContext())) {
            GLES20.glClearColor(clearR, clearG, clearB, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            ByteBuffer buffer = ByteBuffer.allocateDirect(256 * 256 * 4).order(ByteOrder.nativeOrder());

            //Test RGB565
            buffer.position(0);
            long s1 = System.currentTimeMillis();
            int counter = 0;
            while (counter++ < 10) {
                GLES20.glReadPixels(0, 0, 256, 256, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, buffer);
            }
            long s2 = System.currentTimeMillis();
            long last = s2 - s1;
            int glError = GLES20.glGetError();
            // min starts at 10 seconds so a slower or failing read never wins; once RGB565
            // qualifies, min holds its time for the RGBA8888 comparison.
            long min = 10000L;
            if (last < min && glError == GLES20.GL_NO_ERROR) {
                readFormat = GLES20.GL_RGB;
                readType = GLES20.GL_UNSIGNED_SHORT_5_6_5;
                pixelFormat = 1;//5+6+5 rgb565
                min = last;
                LogUtil.info("FxFrame", "Modify to:RGB565");
            }

            //TEST RGBA8888
            buffer.position(0);
            s1 = System.currentTimeMillis();
            counter = 0;
            while (counter++ < 10) {
                GLES20.glReadPixels(0, 0, 256, 256, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            }
            s2 = System.currentTimeMillis();
            last = s2 - s1;
            glError = GLES20.glGetError();
            if (last < min && glError == GLES20.GL_NO_ERROR) {
                readFormat = GLES20.GL_RGBA;
                readType = GLES20.GL_UNSIGNED_BYTE;
                pixelFormat = 2;//RGBA8888
                LogUtil.info("FxFrame", "Modify to:RGBA8888");
            }

            saveFormat(VideoEditorApplication.getInstance().getApplicationContext(), readFormat, readType, pixelFormat);
        }
        SystemRuntimeInfo.logMemory("FxFrame CheckFormat after:");
    }

    /**
     * Java's % keeps the sign, so 450 becomes 90 and -90 stays -90; the sizing code only tests
     * rotation % 180 against 0, so any angle that is not a multiple of 180 swaps width and height
     * there.
     */
    public void setRotation(float angle) {
        LogUtil.info("FxFrame", "FxFrame setRotation:" + angle);
        rotation = angle % 360f;
    }

    public void setParent(FxFrame frame) {
        parent = frame;
    }

    /**
     * After normalization or a target-based draw, the composed picture lives in the current render
     * target, so that texture is what callers receive; once releaseTargets clears targets, this
     * falls back to the raw textureId.
     */
    public int getTexture() {
        if (targets != null)
            return targets[currentTarget].getTextureId();
        return textureId;
    }

    /**
     * Only checks that a non-negative name was assigned; it does not ask GL whether that name is
     * still a texture.
     */
    public boolean isTextureValid() {
        boolean ret = true;
        if (textureId < 0) {
            ret = false;
            LogUtil.info("FxFrame", "isInitId id:" + textureId);
        }
        return ret;
    }

    /**
     * A missing or deleted texture (glIsTexture false, including the initial -1) is created first.
     * The bitmap is stored before uploadBitmap because that call reads the field, and dirty is
     * cleared so a requested normalizeImage recomposes. False is returned for a null bitmap or a
     * still negative textureId.
     */
    public boolean updateFromBitmap(Bitmap bmp, boolean normalize) {
        LogUtil.info("FxFrame", "updateFromBitmap id:" + textureId);
        boolean ret = false;
        if (!GLES20.glIsTexture(textureId)) {
            onCreate();
        }
        if (textureId >= 0 && bmp != null) {
            GLES20.glEnable(GLES20.GL_BLEND);
            dirty = false;
            bitmap = bmp;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            uploadBitmap();
            width = bmp.getWidth();
            height = bmp.getHeight();
            setClipSize(width, height, rotation);
            if (normalize) {
                normalizeImage();
            }
            GLES20.glDisable(GLES20.GL_BLEND);
            ret = true;
        }

        return ret;
    }

    /**
     * Clears the framebuffer and copies the viewport into this frame's texture through
     * copyToTexture, which records width and height as 4 while storing the full viewport size. It
     * then clears both render targets and restores the viewport that was current before.
     */
    public void renderTargets() {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        copyToTexture(4, 4);
        if (targets != null) {
            int prevW = GlEnvState.viewportWidth;
            int prevH = GlEnvState.viewportHeight;
            if (targets[0] != null) {
                targets[0].applyViewport(false);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                targets[0].unbindFramebuffer();
            }
            if (targets[1] != null) {
                targets[1].applyViewport(false);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                targets[1].unbindFramebuffer();
            }
            // Restores the viewport the targets changed and records it in GlEnvState, so later
            // code reads the right size.
            GLES20.glViewport(0, 0, prevW, prevH);
            GlEnvState.saveViewport();
        }
    }

    /**
     * GlEnvState.alignment 0 means the buffer is uploaded as 16-bit RGB565 pixels, otherwise as
     * 8-bit RGB, so its layout must match. width and height are recorded even when no texture
     * exists, and a successful upload always runs normalizeImage because dirty was just cleared.
     */
    public boolean updateFromBuffer(int w, int h, ByteBuffer buffer) {
        boolean ret = false;
        LogUtil.info("FxFrame", "updateFromBuffer id: " + textureId + "width = " + w + "height = " + h);
        width = w;
        height = h;
        if (textureId >= 0) {
            dirty = false;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            if (GlEnvState.alignment == 0) {
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, w, h, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, buffer);
            } else {
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, w, h, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, buffer);
            }
            setClipSize(w, h, rotation);
            scaleFactor = 0.5f;
            normalizeImage();
            ret = true;
        }
        return ret;
    }

    /**
     * The width and height parameters are the destination rectangle and hide the fields of the
     * same name, which updateFromBitmap still sets from the bitmap. A frame without a texture
     * returns false here, because the creation inside updateFromBitmap is never reached.
     */
    public boolean drawSubBitmap(Bitmap bmp, int x, int y, int width, int height) {
        boolean ret = false;
        if (textureId < 0) {
            ret = false;
        } else {
            int prevW = GlEnvState.viewportWidth;
            int prevH = GlEnvState.viewportHeight;
            float fullW = bmp.getWidth();
            float fullH = bmp.getHeight();
            GLES20.glEnable(GLES20.GL_BLEND);
            corners[0] = fullW;
            corners[1] = fullH;
            corners[2] = 0.f;
            corners[3] = 0.f;
            setClipSize((int) fullW, (int) fullH, rotation);
            // Targets are sized to the viewport; the background, the blur result and the
            // foreground all end up in target 0.
            initTargets(prevW, prevH);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // The nested ifs require both FxConfig.isVisible and cropToFit for the blurred
            // background.
            if (FxConfig.isVisible)
            if (cropToFit) {
                maxSize = Math.min(GlEnvState.viewportWidth, GlEnvState.viewportHeight);
                Matrix.setIdentityM(modelMatrix, 0);
                Matrix.rotateM(modelMatrix, 0, rotation, 0f, 0f, 1f);
                Matrix.multiplyMV(transformedSize, 0, modelMatrix, 0, corners, 0);
                fullW = Math.abs(transformedSize[0]);
                fullH = Math.abs(transformedSize[1]);
                Matrix.setIdentityM(projMatrix, 0);
                Matrix.setIdentityM(modelMatrix, 0);

                // Snaps the projection to the rotated size when it is within 4 pixels of the
                // destination, and adds a 2% zoom when either axis differs by under 2%; e.g. a
                // 1080-wide image in a 1080-wide rectangle differs by 0 and is drawn 1101.6 wide.
                float projectionWidth = width;
                float projectionHeight = height;
                if (Math.abs(fullW - width) < 4)
                    projectionWidth = fullW;
                if (Math.abs(fullH - height) < 4)
                    projectionHeight = fullH;

                float top = Math.abs(fullW - width) / width;
                float left = Math.abs(fullH - height) / height;
                if ((top < 0.02) || (left < 0.02))
                    Matrix.scaleM(modelMatrix, 0, 1.02f, 1.02f, 1f);

                // The ortho box is inset 4 pixels on each side and has top and bottom swapped, so
                // y grows downward. The model moves the quad centre to (fullW/2, fullH/2), scales
                // it by half the size and rotates it by -rotation, so a quad spanning -1 to 1
                // covers 0 to fullW and overfills the inset box.
                Matrix.orthoM(projMatrix, 0, 4 + x, projectionWidth + x - 4, projectionHeight + y - 4, 4 + y, -1000, 1000f);
                Matrix.translateM(modelMatrix, 0, 0.5f * fullW, 0.5f * fullH, 0f);
                Matrix.scaleM(modelMatrix, 0, 0.5f * fullW, 0.5f * fullH, 1f);
                Matrix.rotateM(modelMatrix, 0, -rotation, 0f, 0f, 1f);
                // Uploads the bitmap here; updateFromBitmap disables blending on return, hence the
                // glEnable right after.
                updateFromBitmap(bmp, false);
                GLES20.glEnable(GLES20.GL_BLEND);
                Matrix.multiplyMM(mvpMatrix, 0, projMatrix, 0, modelMatrix, 0);
                scaleShader.use();
                Matrix.setIdentityM(texMatrix, 0);

                // Background cover scale: the larger of destination size over image size, plus
                // 10%. A 1080 by 1080 image into 1080 by 1920 gives max(1, 1.78) × 1.1 ≈ 1.96.
                float aspect_width = width * 1.f / fullW;
                float aspect_height = height * 1.f / fullH;
                float scale_full = Math.max(aspect_width, aspect_height);
                scaleShader.setFloatUniform("scale", scale_full * 1.1f);
                scaleShader.bindTextureId(0, textureId);
                scaleShader.setMatrixUniform("matrix", mvpMatrix);
                LogUtil.info("FxFrame", "updateFromSubBitmap rotation = " + rotation);
                scaleShader.setFloatUniform("brightness", 1f);
                quad.draw();
                scaleShader.unuse();

                targets[0].unbindFramebuffer();
                blurTargets(prevW, prevH);
            }
            // Foreground pass: the same projection is rebuilt and the image is drawn at scale 1
            // into target 0, which blurTargets or initTargets left bound.
            Matrix.setIdentityM(modelMatrix, 0);

            Matrix.rotateM(modelMatrix, 0, rotation, 0f, 0f, 1f);

            Matrix.multiplyMV(transformedSize, 0, modelMatrix, 0, corners, 0);
            fullW = Math.abs(transformedSize[0]);
            fullH = Math.abs(transformedSize[1]);
            Matrix.setIdentityM(projMatrix, 0);
            Matrix.setIdentityM(modelMatrix, 0);

            float projectionWidth = width;
            float projectionHeight = height;
            if (Math.abs(fullW - width) < 4)
                projectionWidth = fullW;
            if (Math.abs(fullH - height) < 4)
                projectionHeight = fullH;

            float top = Math.abs(fullW - width) / width;
            float left = Math.abs(fullH - height) / height;
            if ((top < 0.02) || (left < 0.02))
                Matrix.scaleM(modelMatrix, 0, 1.02f, 1.02f, 1f);


            Matrix.orthoM(projMatrix, 0, 4 + x, projectionWidth + x - 4, projectionHeight + y - 4, 4 + y, -1000, 1000f);
            Matrix.translateM(modelMatrix, 0, 0.5f * fullW, 0.5f * fullH, 0f);
            Matrix.scaleM(modelMatrix, 0, 0.5f * fullW, 0.5f * fullH, 1f);
            Matrix.rotateM(modelMatrix, 0, -rotation, 0f, 0f, 1f);
            updateFromBitmap(bmp, false);
            GLES20.glEnable(GLES20.GL_BLEND);
            Matrix.multiplyMM(mvpMatrix, 0, projMatrix, 0, modelMatrix, 0);
            scaleShader.use();
            Matrix.setIdentityM(texMatrix, 0);
            scaleShader.setFloatUniform("scale", 1f);
            scaleShader.setFloatUniform("brightness", 1.0f);
            scaleShader.bindTextureId(0, textureId);
            scaleShader.setMatrixUniform("matrix", mvpMatrix);
            quad.draw();
            scaleShader.unuse();

            GLES20.glDisable(GLES20.GL_BLEND);
            // Unbinding target 0 and restoring the caller's viewport leaves the composed result
            // for getTexture.
            targets[0].unbindFramebuffer();
            GLES20.glViewport(0, 0, prevW, prevH);
            GlEnvState.saveViewport();

            if (FxRenderer.isOutputRotated() && FxConfig.soundEnabled) {
            }
            ret = true;
        }

        return ret;
    }

    /**
     * Draws another frame's external texture, transformed by mat as video_matrix, into the dw by
     * dh region at tX, tY; width and height are the destination size and hide the fields. Render
     * targets are used only with FxConfig.vibrateOnTap; otherwise the draw goes to the current
     * framebuffer and is then copied into this texture.
     */
    public void drawFrame(FxFrame base, float[] mat, int dw, int dh, int tX, int tY, int width, int height) {
        int prevW = GlEnvState.viewportWidth;
        int prevH = GlEnvState.viewportHeight;

        float fullW, fullH;
        fullW = dw;
        fullH = dh;
        // The crop decision here uses rotation 0, while the model matrices below still rotate by
        // -rotation.
        setClipSize(dw, dh, 0);

        // A zero-sized source returns before any drawing, keeping the divisions below away from
        // zero denominators.
        if (fullW == 0 || fullH == 0)
            return;


        computeFillScale(fullW, fullH, prevW, prevH);

        if (FxConfig.vibrateOnTap) {
            initTargets(prevW, prevH);
        }

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // The background pass also needs vibrateOnTap, because it writes into the render targets
        // that only exist in that mode.
        if (FxConfig.isVisible && FxConfig.vibrateOnTap)
        if (cropToFit) {
            maxSize = Math.min(GlEnvState.viewportWidth, GlEnvState.viewportHeight);
            Matrix.setIdentityM(modelMatrix, 0);
            Matrix.setIdentityM(projMatrix, 0);
            float projectionWidth = width;
            float projectionHeight = height;
            if (Math.abs(fullW - width) < 4)
                projectionWidth = fullW;
            if (Math.abs(fullH - height) < 4)
                projectionHeight = fullH;

            float top = Math.abs(fullW - width) / width;
            float left = Math.abs(fullH - height) / height;
            if ((top < 0.02) || (left < 0.02))
                Matrix.scaleM(modelMatrix, 0, 1.02f, 1.02f, 1f);

            Matrix.orthoM(projMatrix, 0, 4 + tX, projectionWidth + tX - 4, projectionHeight + tY - 4, 4 + tY, -1000, 1000f);
            Matrix.translateM(modelMatrix, 0, 0.5f * fullW, 0.5f * fullH, 0f);
            Matrix.scaleM(modelMatrix, 0, 0.5f * fullW, 0.5f * fullH, 1f);
            Matrix.rotateM(modelMatrix, 0, -rotation, 0f, 0f, 1f);
            Matrix.multiplyMM(mvpMatrix, 0, projMatrix, 0, modelMatrix, 0);

            textureShader.use();
            textureShader.setMatrixUniform("matrix", mvpMatrix);
            textureShader.setMatrixUniform("video_matrix", mat);
            textureShader.setFloatUniform("brightness", 1.0f);

            float aspect_width1 = width * 1.f / fullW;
            float aspect_height1 = height * 1.f / fullH;
            float scale_full = Math.max(aspect_width1, aspect_height1);
            // This path enlarges the background by 40% rather than the 10% used for bitmaps and
            // buffers.
            textureShader.setFloatUniform("scale", scale_full * 1.4f);
            textureShader.bindTexture(0, base);
            quad.draw();
            textureShader.unuse();
            targets[0].unbindFramebuffer();
            blurTargets(prevW, prevH);
        }
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.setIdentityM(projMatrix, 0);

        float projectionWidth = width;
        float projectionHeight = height;
        if (Math.abs(fullW - width) < 4)
            projectionWidth = fullW;
        if (Math.abs(fullH - height) < 4)
            projectionHeight = fullH;

        float top = Math.abs(fullW - width) / width;
        float left = Math.abs(fullH - height) / height;
        if ((top < 0.02) || (left < 0.02))
            Matrix.scaleM(modelMatrix, 0, 1.02f, 1.02f, 1f);

        Matrix.orthoM(projMatrix, 0, 4 + tX, projectionWidth + tX - 4, projectionHeight + tY - 4, 4 + tY, -1000, 1000f);
        Matrix.translateM(modelMatrix, 0, 0.5f * fullW, 0.5f * fullH, 0f);
        Matrix.scaleM(modelMatrix, 0, 0.5f * fullW, 0.5f * fullH, 1f);
        Matrix.rotateM(modelMatrix, 0, -rotation, 0f, 0f, 1f);
        Matrix.multiplyMM(mvpMatrix, 0, projMatrix, 0, modelMatrix, 0);

        textureShader.use();
        textureShader.setMatrixUniform("matrix", mvpMatrix);
        textureShader.setMatrixUniform("video_matrix", mat);
        textureShader.setFloatUniform("brightness", 1.0f);
        Matrix.setIdentityM(texMatrix, 0);
        textureShader.setFloatUniform("scale", 1f);
        textureShader.bindTexture(0, base);
        quad.draw();
        textureShader.unuse();

        // Without targets, the frame is captured from the current framebuffer with copyToTexture
        // at the caller's viewport size.
        if (FxConfig.vibrateOnTap) {
            targets[0].unbindFramebuffer();
            GLES20.glViewport(0, 0, prevW, prevH);
            GlEnvState.saveViewport();
        } else {
            copyToTexture(prevW, prevH);
        }
    }

    /**
     * Uploads dw by dh pixels (RGB565 when GlEnvState.alignment is 0, else 8-bit RGB) and composes
     * them into the tW by tH rectangle at tX, tY, with the same optional blurred background as
     * drawSubBitmap. The upload happens before the zero-size check, and dirty is cleared at the
     * end, so a later normalizeImage recomposes.
     */
    public boolean drawFromBuffer(ByteBuffer buf, int dw, int dh, int tX, int tY, int tW, int tH) {
        boolean ret = false;
        if (textureId < 0)
            ret = false;
        else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            if (GlEnvState.alignment == 0) {
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, dw, dh, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, buf);
            } else {
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, dw, dh, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, buf);
            }
            float fullW, fullH;
            int prevW = GlEnvState.viewportWidth;
            int prevH = GlEnvState.viewportHeight;
            fullW = dw;
            fullH = dh;
            if (fullW == 0 || fullH == 0)
                return false;

            // The rotated extents are computed once here and shared by both passes, e.g. 1280 by
            // 720 at rotation 90 gives fullW 720 and fullH 1280.
            setClipSize(dw, dh, rotation);
            corners[0] = dw;
            corners[1] = dh;
            corners[2] = 0f;
            corners[3] = 0f;

            Matrix.setIdentityM(modelMatrix, 0);

            Matrix.rotateM(modelMatrix, 0, rotation, 0f, 0f, 1f);
            Matrix.multiplyMV(transformedSize, 0, modelMatrix, 0, corners, 0);
            fullW = Math.abs(transformedSize[0]);
            fullH = Math.abs(transformedSize[1]);



            initTargets(prevW, prevH);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            if (FxConfig.isVisible)
            if (cropToFit) {
                maxSize = Math.min(GlEnvState.viewportWidth, GlEnvState.viewportHeight);
                Matrix.setIdentityM(modelMatrix, 0);
                Matrix.setIdentityM(projMatrix, 0);
                float projectionWidth = tW;
                float projectionHeight = tH;
                if (Math.abs(fullW - tW) < 4)
                    projectionWidth = fullW;
                if (Math.abs(fullH - tH) < 4)
                    projectionHeight = fullH;

                float top = Math.abs(fullW - tW) / tW;
                float left = Math.abs(fullH - tH) / tH;
                if ((top < 0.02) || (left < 0.02))
                    Matrix.scaleM(modelMatrix, 0, 1.02f, 1.02f, 1f);

                Matrix.orthoM(projMatrix, 0, 4 + tX, projectionWidth + tX - 4, projectionHeight + tY - 4, 4 + tY, -1000, 1000f);
                Matrix.translateM(modelMatrix, 0, 0.5f * fullW, 0.5f * fullH, 0f);
                Matrix.scaleM(modelMatrix, 0, 0.5f * fullW, 0.5f * fullH, 1f);
                Matrix.rotateM(modelMatrix, 0, -rotation, 0f, 0f, 1f);
                Matrix.multiplyMM(mvpMatrix, 0, projMatrix, 0, modelMatrix, 0);

                // Background cover scale, e.g. 720 by 1280 into 1080 by 1920 gives max(1.5, 1.5) ×
                // 1.1 = 1.65.
                float aspect_width = tW * 1.f / fullW;
                float aspect_height = tH * 1.f / fullH;
                float scale_full = Math.max(aspect_width, aspect_height);

                scaleShader.use();
                scaleShader.setFloatUniform("scale", scale_full * 1.1f);
                scaleShader.setMatrixUniform("matrix", mvpMatrix);
                scaleShader.setFloatUniform("brightness", 1.0f);
                scaleShader.bindTextureId(0, textureId);
                quad.draw();
                scaleShader.unuse();
                targets[0].unbindFramebuffer();

                blurTargets(prevW, prevH);
            }

            // Foreground pass at scale 1 over the blur in target 0, followed by unbinding and
            // restoring the viewport.
            Matrix.setIdentityM(modelMatrix, 0);
            Matrix.setIdentityM(projMatrix, 0);
            float projectionWidth = tW;
            float projectionHeight = tH;
            if (Math.abs(fullW - tW) < 4)
                projectionWidth = fullW;
            if (Math.abs(fullH - tH) < 4)
                projectionHeight = fullH;

            float top = Math.abs(fullW - tW) / tW;
            float left = Math.abs(fullH - tH) / tH;
            if ((top < 0.02) || (left < 0.02))
                Matrix.scaleM(modelMatrix, 0, 1.02f, 1.02f, 1f);

            Matrix.orthoM(projMatrix, 0, 4 + tX, projectionWidth + tX - 4, projectionHeight + tY - 4, 4 + tY, -1000, 1000f);
            Matrix.translateM(modelMatrix, 0, 0.5f * fullW, 0.5f * fullH, 0f);
            Matrix.scaleM(modelMatrix, 0, 0.5f * fullW, 0.5f * fullH, 1f);
            Matrix.rotateM(modelMatrix, 0, -rotation, 0f, 0f, 1f);
            Matrix.multiplyMM(mvpMatrix, 0, projMatrix, 0, modelMatrix, 0);
            scaleShader.use();
            scaleShader.setFloatUniform("brightness", 1.0f);
            scaleShader.setFloatUniform("scale", 1f);
            scaleShader.setMatrixUniform("matrix", mvpMatrix);
            scaleShader.bindTextureId(0, textureId);
            quad.draw();
            scaleShader.unuse();
            targets[0].unbindFramebuffer();
            GLES20.glViewport(0, 0, prevW, prevH);
            GlEnvState.saveViewport();
            dirty = false;
            ret = true;
        }
        return ret;
    }

    /**
     * Adopts an existing texture name and its size without any GL call; later uploads and draws
     * then work on that name.
     */
    public void setTextureInfo(int id, int w, int h) {
        textureId = id;
        width = w;
        height = h;
        initialized = true;
    }

    /**
     * Reallocates the texture as RGB at the GlEnvState viewport size and copies that region of the
     * bound framebuffer, starting at its lower-left corner. width and height take the passed
     * values, which can differ from the stored size: renderTargets passes 4 by 4.
     */
    public void copyToTexture(int prevW, int prevH) {
        width = prevW;
        height = prevH;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, GlEnvState.viewportWidth, GlEnvState.viewportHeight, 0,
                GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glCopyTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, 0, 0, GlEnvState.viewportWidth, GlEnvState.viewportHeight, 0);
    }

    /**
     * Composes another frame's external texture, transformed by flipMat as video_matrix, fitted to
     * the viewport like normalizeImage but through the static video shader, with targets only
     * under FxConfig.vibrateOnTap. dirty is set so a following normalizeImage does not redraw over
     * it.
     */
    public void renderWithMatrix(FxFrame base, float[] flipMat, int dw, int dh) {
        width = dw;
        height = dh;
        dirty = true;
        setClipSize(width, height, rotation);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        float apw, aph;
        apw = aph = 1.f;
        int prevW = GlEnvState.viewportWidth;
        int prevH = GlEnvState.viewportHeight;
        sourceWidth = prevW;
        sourceHeight = prevH;
        float dstAspect = prevW * 1f / prevH;
        float aspect0 = 0;
        int imgWidth = width;
        int imgHeight = height;
        if ((rotation % 180f) != 0) {
            imgWidth = height;
            imgHeight = width;
        }
        aspect0 = imgWidth * 1f / imgHeight;
        float aspect = aspect0;
        // An image aspect within 3% of the viewport's is treated as equal. E.g. 1080 by 1900 in
        // 1080 by 1920: 0.568 against 0.5625 snaps, and the height branch gives 1091.4 by 1920.
        // That is within 3% of the width, so fit becomes 1 and the result is stretched to exactly
        // 1080 by 1920.
        if (Math.abs(dstAspect - aspect) <= 0.03 * dstAspect)
            aspect = dstAspect;
        // Without that snap, the image is scaled to touch the viewport on one axis; e.g. 1920 by
        // 1080 in a 1080 by 1920 viewport takes the width branch and gives 1080 by 607.5.
        int fit = 0;
        if (prevW >= prevH) {
            if (dstAspect >= aspect) {//h
                aph = prevH;
                apw = aph * (imgWidth + 0.f) / imgHeight;

                if (Math.abs(apw - prevW) <= prevW * 0.03) {
                    fit = 1;
                }
                if (apw > prevW) {
                    apw = prevW;
                    aph = apw * (imgHeight + 0.f) / imgWidth;
                }
            } else {
                apw = prevW;
                aph = apw * (imgHeight + 0.f) / imgWidth;

                if (Math.abs(aph - prevH) <= prevH * 0.03) {
                    fit = 1;
                }
                if (aph > prevH) {
                    aph = prevH;
                    apw = aph * (imgWidth + 0.f) / imgHeight;
                }
            }
        } else {
            if (dstAspect >= aspect) {//h
                aph = prevH;
                apw = aph * (imgWidth + 0.f) / imgHeight;

                if (Math.abs(apw - prevW) <= prevW * 0.03) {
                    fit = 1;
                }
                if (apw > prevW) {
                    apw = prevW;
                    aph = apw * (imgHeight + 0.f) / imgWidth;
                }
            } else {
                apw = prevW;
                aph = apw * (imgHeight + 0.f) / imgWidth;

                if (Math.abs(aph - prevH) <= prevH * 0.03) {
                    fit = 1;
                }
                if (aph > prevH) {
                    float heightScale = (float) prevH / height;
                    aph = prevH;
                    apw = heightScale * imgWidth;
                }
            }
        }
        if (fit == 1) {
            apw = prevW;
            aph = prevH;
        }
        if (!fullFrame) {
            apw = imgWidth;
            aph = height;
        }
        // For quarter turns the fitted size is swapped back into unrotated image axes, because the
        // shader scales before it rotates.
        if ((rotation % 180f) != 0) {
            float t = apw;
            apw = aph;
            aph = t;
        }
        // computeScale returns 1 for a fit that touches the viewport edge, e.g. 1080 by 607.5 in
        // 1080 by 1920; computeFillScale, here only logged, would give 1920 / 607.5 ≈ 3.16.
        float scale = computeScale(apw, aph, prevW, prevH);
        LogUtil.info("FxFrame", "s=" + scale + "s_full =" + computeFillScale(apw, aph, prevW, prevH));
        if (FxConfig.vibrateOnTap) {
            initTargets(prevW, prevH);
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (FxConfig.isVisible && FxConfig.vibrateOnTap)
        if (cropToFit) {
            // Background pass: with GlEnvState still at prevW by prevH, left and top are both 1,
            // so the ortho matrix leaves x and y unchanged and the isBackgnd branch of the video
            // shader sizes the quad.
            maxSize = GlEnvState.viewportWidth;
            viewportRatio = GlEnvState.viewportHeight * 1.f / GlEnvState.viewportWidth;
            LogUtil.info("FxFrame", "apw = " + apw + "aph =" + aph);
            LogUtil.info("FxFrame", "w = " + prevW + "h =" + prevH);
            LogUtil.info("FxFrame", "after OpenGLEnvVariables.viewport_width = " + GlEnvState.viewportWidth + "OpenGLEnvVariables.viewport_height = " + GlEnvState.viewportHeight);
            videoShader.use();
            videoShader.setFloatUniform("aspect_width", apw);
            videoShader.setFloatUniform("aspect_height", aph);
            videoShader.setFloatUniform("rot", degToRad(rotation));
            videoShader.setFloatUniform("bound_scale", (sourceHeight + 0.f) / (sourceWidth + 0.f));
            videoShader.setMatrixUniform("video_matrix", flipMat);
            videoShader.setIntUniform("isBackgnd", 1);
            videoShader.setFloatUniform("brightness", 1.0f);

            float left = prevW * 1.f / maxSize;
            float top = prevH * 1.f / (maxSize * viewportRatio);

            Matrix.setIdentityM(modelMatrix, 0);
            Matrix.orthoM(modelMatrix, 0, -left, left, -top, top, -1f, 1f);
            videoShader.setMatrixUniform("matrix_4_scale", modelMatrix);
            videoShader.bindTexture(0, base);
            if (flipHorizontal)
                videoShader.setIntUniform("flipH", 1);
            else
                videoShader.setIntUniform("flipH", 0);
            quad.draw();
            videoShader.unuse();
            targets[0].unbindFramebuffer();
            blurTargets(prevW, prevH);
        }
        videoShader.use();
        if (FxConfig.vibrateOnTap) {
            // With targets, the fitted size is rescaled by target texture size over viewport size,
            // swapping the target axes for quarter turns; when the target matches the viewport,
            // this is just apw and aph.
            float targetWidth = targets[0].getTextureWidth();
            float targetHeight = targets[0].getTextureHeight();
            if ((rotation % 180f) != 0) {
                videoShader.setFloatUniform("aspect_width", targetHeight * apw / prevH);
                videoShader.setFloatUniform("aspect_height", targetWidth * aph / prevW);
            } else {
                videoShader.setFloatUniform("aspect_width", targetWidth * apw / prevW);
                videoShader.setFloatUniform("aspect_height", targetHeight * aph / prevH);
            }

        } else {
            videoShader.setFloatUniform("aspect_width", apw);
            videoShader.setFloatUniform("aspect_height", aph);
        }
        videoShader.setFloatUniform("rot", degToRad(rotation));
        videoShader.setFloatUniform("bound_scale", scale);
        videoShader.setMatrixUniform("video_matrix", flipMat);
        videoShader.setIntUniform("isBackgnd", 0);
        videoShader.setFloatUniform("brightness", 1.0f);
        videoShader.setIntUniform("gaussBlur", 0);

        Matrix.setIdentityM(modelMatrix, 0);
        videoShader.setMatrixUniform("matrix_4_scale", modelMatrix);
        videoShader.bindTexture(0, base);
        if (flipHorizontal)
            videoShader.setIntUniform("flipH", 1);
        else
            videoShader.setIntUniform("flipH", 0);
        quad.draw();
        videoShader.unuse();
        if (FxConfig.vibrateOnTap) {
            targets[0].unbindFramebuffer();
            GLES20.glViewport(0, 0, prevW, prevH);
            GlEnvState.saveViewport();
        } else
            copyToTexture(prevW, prevH);
    }

    /**
     * 90 degrees gives π/2 ≈ 1.5708.
     */
    float degToRad(float angle) {
        return (float) Math.PI * angle / 180f;
    }

    /**
     * Keeps the caller's buffer rather than copying it; clear only resets position and limit, and
     * the bytes stay.
     */
    public void setBuffer(ByteBuffer buf) {
        buffer = buf;
        buffer.clear();
    }

    /**
     * Reads w by h pixels from the lower-left of the bound framebuffer in the probed format;
     * buffer needs at least w × h × 2 bytes for RGB565 or × 4 for RGBA8888, plus any row padding.
     */
    public void readPixelsFormat(int w, int h) {
        buffer.position(0);
        GLES20.glReadPixels(0, 0, w, h, readFormat, readType, buffer);
    }

    public void readPixelsRgb565(int w, int h) {
        buffer.position(0);
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, buffer);
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    /**
     * Sizes a new direct buffer from width, height and pixelFormat plus 128 spare bytes, e.g. 128
     * × 128 RGB565 is 32,768 + 128 = 32,896 bytes; the old buffer is dropped, so width and height
     * must be set first.
     */
    protected void reallocBuffer() {
        int size = width * height;
        int byteLen = 0;
        LogUtil.info("FxFrame", "ReallocBuffer size:" + size + " width:" + width + " height:" + height + " pixel_format:" + pixelFormat);
        SystemRuntimeInfo.logMemory("FxFrame ReallocBuffer before:");
        switch (pixelFormat) {
            case 1://rgb565
                byteLen = size * 2;
                break;
            case 2://rgba8888
                byteLen = size * 4;
                break;
            case 3://rgb888
                byteLen = size * 3;
                break;
            default:
                byteLen = size * 2;
                break;
        }
        byteLen += 128;
        buffer = null;
        buffer = ByteBuffer.allocateDirect(byteLen).order(ByteOrder.nativeOrder());
        buffer.clear();
        buffer.position(0);
        SystemRuntimeInfo.logMemory("FxFrame ReallocBuffer after:");
    }

    /**
     * Generates two texture names and keeps the second, retrying while glGetError reports an
     * error, with at most four attempts since counter counts down from 4. Only when the final
     * error check is clean are the wrap and filter parameters set and initialized raised.
     */
    protected void createTexture() {
        int hr = GLES20.GL_NO_ERROR;
        int counter = 0;
        int[] textures = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        counter = 4;
        do {
            GLES20.glGenTextures(2, textures, 0);
            textureId = textures[1];
            if (counter < 4)
                LogUtil.info("FxFrame", "bad texture!!!!!!, counter = " + counter);
            hr = GLES20.glGetError();
        } while (hr != GLES20.GL_NO_ERROR && --counter > 0);
        hr = GLES20.glGetError();
        if (hr != GLES20.GL_NO_ERROR)
            LogUtil.info("FxFrame", "MakeTextureNew error , counter = " + counter);
        else {
            setTextureParams();
            initialized = true;
        }
    }

    /**
     * Uploads the bitmap field to level 0 of whatever texture is bound to GL_TEXTURE_2D, so the
     * caller must bind textureId first; GLUtils derives format and type from the bitmap.
     */
    protected void uploadBitmap() {
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    /**
     * Clamp-to-edge wrapping and non-mipmap linear filtering are what OpenGL ES 2.0 requires for a
     * non-power-of-two texture to be complete, and bitmaps of any size are uploaded here.
     */
    protected void setTextureParams() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    }

    /**
     * Works on the displayed size: for rotations that are multiples of 180, w and h are swapped so
     * that aspect0 is the original width over height; otherwise the swap is skipped, which gives
     * the quarter-turned ratio. E.g. a 1080 by 1920 image on a 1920 by 1080 viewport gives 0.5625
     * < 1.78 and sets cropToFit; the same image on a 1080 by 1920 viewport gives 0.5625, not less,
     * and clears it.
     */
    public void setClipSize(int w, int h, float rot) {
        int temp = 0;
        if (rot % 180f == 0) {
            temp = h;
            h = w;
            w = temp;
        }
        LogUtil.info("FxFrame", "clipWidth1 = " + h + "clipHeight1 = " + w + "rotation =" + rot);
        float aspect0 = (h + 0.f) / w;
        float viewportRatio = GlEnvState.viewportWidth * 1f / GlEnvState.viewportHeight;
        LogUtil.info("FxFrame", " " + aspect0 + "viewAspect = " + viewportRatio);
        if (aspect0 < viewportRatio) {
            cropToFit = true;
        } else {
            cropToFit = false;
        }
    }

    /**
     * Composes the uploaded texture into the render targets fitted to the viewport, with the
     * blurred cover background when cropToFit is set. It returns at once while dirty is true, so
     * it draws once per upload, and it uses currentShader for the foreground.
     */
    public void normalizeImage() {
        if (!dirty) {
            dirty = true;
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            float apw, aph;
            apw = aph = 1.f;
            int prevW = GlEnvState.viewportWidth;
            int prevH = GlEnvState.viewportHeight;
            LogUtil.info("FxFrame", "NormalizeImage init rotation = " + rotation + "viewport_width  =" + GlEnvState.viewportWidth + "viewport_height =" + GlEnvState.viewportHeight);
            sourceWidth = prevW;
            sourceHeight = prevH;
            float dstAspect = prevW * 1f / prevH;
            float aspect0 = 0;

            int imgWidth = width;
            int imgHeight = height;
            if ((rotation % 180f) != 0) {
                imgWidth = height;
                imgHeight = width;
            }
            LogUtil.info("FxFrame", "after rotation " + rotation + "clipWidth =" + imgWidth + "clipHeight=" + imgHeight);
            aspect0 = imgWidth * 1f / imgHeight;
            float aspect = aspect0;
            if (Math.abs(dstAspect - aspect) <= 0.03 * dstAspect)
                aspect = dstAspect;
            int fit = 0;
            if (prevW >= prevH) {
                if (dstAspect >= aspect) {//h
                    aph = prevH;
                    apw = aph * (imgWidth + 0.f) / imgHeight;

                    if (Math.abs(apw - prevW) <= prevW * 0.03) {
                        fit = 1;
                    }
                    if (apw > prevW) {
                        apw = prevW;
                        aph = apw * (imgHeight + 0.f) / imgWidth;
                    }
                } else {
                    apw = prevW;
                    aph = apw * (imgHeight + 0.f) / imgWidth;

                    if (Math.abs(aph - prevH) <= prevH * 0.03) {
                        fit = 1;
                    }
                    if (aph > prevH) {
                        aph = prevH;
                        apw = aph * (imgWidth + 0.f) / imgHeight;
                    }
                }
            } else {
                if (dstAspect >= aspect) {//h
                    aph = prevH;
                    apw = aph * (imgWidth + 0.f) / imgHeight;

                    if (Math.abs(apw - prevW) <= prevW * 0.03) {
                        fit = 1;
                    }
                    if (apw > prevW) {
                        apw = prevW;
                        aph = apw * (imgHeight + 0.f) / imgWidth;
                    }
                } else {
                    apw = prevW;
                    aph = apw * (imgHeight + 0.f) / imgWidth;

                    if (Math.abs(aph - prevH) <= prevH * 0.03) {
                        fit = 1;
                    }
                    if (aph > prevH) {
                        float heightScale = (float) prevH / height;
                        aph = prevH;
                        apw = heightScale * imgWidth;
                    }
                }
            }
            if (fit == 1) {
                apw = prevW;
                aph = prevH;
            }
            if (!fullFrame) {
                apw = imgWidth;
                aph = height;
            }
            if ((rotation % 180f) != 0) {
                float t = apw;
                apw = aph;
                aph = t;
            }

            float scale = computeScale(apw, aph, prevW, prevH);
            initTargets(prevW, prevH);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            if (FxConfig.isVisible)
            if (cropToFit) {
                // Background cover scale in pixels: the shorter image side is scaled to fill the
                // matching viewport side, switching to the other side if that leaves a gap. E.g.
                // 1080 by 1920 on a 1920 by 1080 viewport gives 1920 / 1080 ≈ 1.78 and
                // half-extents of 960 by about 1707 in a centred pixel ortho box.
                matrixShader.use();
                float w1 = width;
                float h1 = height;
                if ((rotation % 180f) != 0) {
                    w1 = height;
                    h1 = width;
                }

                LogUtil.info("FxFrame", "imgWidth =" + w1 + "imgHeight = " + h1);
                float scale_full = 1.f;
                if (w1 > h1) {
                    scale_full = (prevH + 0.f) / h1;
                    if (w1 * scale_full < prevW) {
                        scale_full = prevW / w1;
                    }
                } else {
                    scale_full = (prevW + 0.f) / w1;
                    if (h1 * scale_full < prevH) {
                        scale_full = prevH / h1;
                    }
                }
                float projRight = prevW * 0.5f;
                float projLeft = -prevW * 0.5f;
                float projTop = prevH * 0.5f;
                float projBtm = -prevH * 0.5f;

                float radius = w1 * 0.5f * scale_full;
                float radius2 = h1 * 0.5f * scale_full;
                Matrix.orthoM(projMatrix, 0, projLeft, projRight, projBtm, projTop, -10f, 10f);
                Matrix.setIdentityM(texMatrix, 0);
                Matrix.scaleM(texMatrix, 0, radius, radius2, 1.f);
                Matrix.rotateM(texMatrix, 0, rotation, 0f, 0f, 1f);
                // Matrices apply right to left: the quad is first mirrored vertically, then
                // rotated, then scaled to the half-extents; the matrix shader itself does not flip
                // v.
                Matrix.scaleM(texMatrix, 0, 1, -1, 1.f);
                Matrix.multiplyMM(mvpMatrix, 0, projMatrix, 0, texMatrix, 0);
                matrixShader.setMatrixUniform("matrix", mvpMatrix);
                matrixShader.bindTextureId(0, textureId);
                quad.draw();
                matrixShader.unuse();
                targets[0].unbindFramebuffer();

                blurTargets(prevW, prevH);
            }

            currentShader.use();

            // Foreground: the fitted size is converted to target texture units as in
            // renderWithMatrix, with target axes swapped for quarter turns, and the identity
            // matrix adds no further transform.
            float targetWidth = targets[0].getTextureWidth();
            float targetHeight = targets[0].getTextureHeight();
            LogUtil.info("FxFrame", "targetWidth = " + targetWidth + "targetHeight = " + targetHeight
                    + "apw =" + apw + "aph= " + aph + "w=" + prevW + "h=" + prevH + "rotation=" + rotation);
            if ((rotation % 180f) != 0) {
                currentShader.setFloatUniform("aspect_width", targetHeight * apw / prevH);
                currentShader.setFloatUniform("aspect_height", targetWidth * aph / prevW);
            } else {
                currentShader.setFloatUniform("aspect_width", targetWidth * apw / prevW);
                currentShader.setFloatUniform("aspect_height", targetHeight * aph / prevH);
            }
            currentShader.setFloatUniform("rot", degToRad(rotation));
            currentShader.setFloatUniform("bound_scale", scale);
            currentShader.setFloatUniform("brightness", 1.0f);
            Matrix.setIdentityM(modelMatrix, 0);
            currentShader.setMatrixUniform("matrix", modelMatrix);
            currentShader.bindTextureId(0, textureId);
            if (flipHorizontal)
                currentShader.setIntUniform("flipH", 1);
            else
                currentShader.setIntUniform("flipH", 0);
            quad.draw();
            currentShader.unuse();
            targets[0].unbindFramebuffer();

            GLES20.glViewport(0, 0, prevW, prevH);
            GlEnvState.saveViewport();
        }
    }

    /**
     * Shrinks this frame's texture storage to 2 by 2 and returns both targets to the shared pool;
     * afterwards getTexture reports textureId again, and the next initTargets takes targets from
     * the pool.
     */
    void releaseTargets() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, 2, 2, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, null);
        if (targets != null) {
            if (targets[0] != null)
                targetPool.push(targets[0]);
            if (targets[1] != null)
                targetPool.push(targets[1]);
            targets = null;
        }
    }

    /**
     * Rotates the corners (±w, ±h) by rotation and keeps the largest x and y, named top and left,
     * as the extents. If both are inside the bounds, the axis with more room left decides: 1000 by
     * 500 in 1080 by 1920 leaves 80 and 1420, so it returns 1920 / 500 = 3.84. Otherwise the axis
     * that overshoots more decides: 1080 by 607.5 in the same box overshoots by 0 against -1312.5
     * and returns 1.
     */
    float computeScale(float w, float h, float maxWidth, float maxHeight) {
        Point[] p = {new Point(-1.f, -1.f), new Point(1.f, -1.f), new Point(1.f, 1.f), new Point(-1.f, 1.f)};
        float cs = (float) Math.cos(degToRad(rotation));
        float si = (float) Math.sin(degToRad(rotation));
        float top = 0.f;
        float left = 0.f;
        for (int i = 0; i < 4; i++) {
            p[i].x = p[i].x * w;
            p[i].y = p[i].y * h;
            float x1 = (p[i].x * cs - p[i].y * si);
            float y1 = (p[i].x * si + p[i].y * cs);
            top = Math.max(x1, top);
            left = Math.max(y1, left);
        }
        float scale = 1.f;
        if (top < maxWidth && left < maxHeight) {
            if (maxWidth - top < maxHeight - left)
                scale = maxHeight / left;
            else
                scale = maxWidth / top;
        } else {
            if (top - maxWidth > left - maxHeight)
                scale = maxWidth / top;
            else
                scale = maxHeight / left;
        }
        return scale;
    }

    /**
     * Uses the same extents as computeScale, but returns the largest factor that brings an axis
     * below its bound up to it, the scale that covers the box; axes already at or past their bound
     * leave 1. E.g. 1080 by 607.5 in 1080 by 1920 gives 1920 / 607.5 ≈ 3.16.
     */
    float computeFillScale(float w, float h, float maxWidth, float maxHeight) {
        Point[] p = {new Point(-1.f, -1.f), new Point(1.f, -1.f), new Point(1.f, 1.f), new Point(-1.f, 1.f)};
        float cs = (float) Math.cos(degToRad(rotation));
        float si = (float) Math.sin(degToRad(rotation));
        float top = 0.f;
        float left = 0.f;
        for (int i = 0; i < 4; i++) {
            p[i].x = p[i].x * w;
            p[i].y = p[i].y * h;
            float x1 = (p[i].x * cs - p[i].y * si);
            float y1 = (p[i].x * si + p[i].y * cs);
            top = Math.max(x1, top);
            left = Math.max(y1, left);
        }
        float scale = 1.f;
        if (top < maxWidth)
            scale = maxWidth / top;
        if (left < maxHeight && maxHeight / left > scale)
            scale = maxHeight / left;
        return scale;
    }

    /**
     * Creates the GL texture through createTexture, so a GL context must be current.
     */
    @Override
    public void onCreate() {
        createTexture();
        LogUtil.info("FxFrame", "OnCreateObject id:" + textureId);
    }

    /**
     * isReady and isInitialized both report whether a texture was set up by createTexture, the id
     * constructor or setTextureInfo.
     */
    public boolean isReady() {
        return initialized;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Only drops the static references, so the next constructor builds fresh programs; no GL
     * delete call is made here.
     */
    public static void resetShaders() {
        frameShader = null;
        frameShaderAlt = null;
        videoShader = null;
        scaleShader = null;
        textureShader = null;
    }
}

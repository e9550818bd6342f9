/*
 * Draws a text overlay through OpenGL ES 1.0 and picks which text entity to show from a playback
 * time. onSurfaceCreated sets fixed GL state. onSurfaceChanged then builds a pixel projection with
 * a top-left origin, creates the GlHelper and arms a one-time reset. onDrawFrame runs once per
 * frame and does one of three things: it draws an empty state for the reset, skips the frame in
 * update mode 3, or looks up the current text in mode 0 and adds logged checks in mode 1. The
 * drawing field is set to 1 on entry to onDrawFrame and back to 0 on each normal exit.
 */
package media.video.music.slideshow.effect.activity;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import media.video.music.slideshow.effect.tool.LogUtil;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;

import render.gl.GlHelper;
import render.gl.GlStateUtil;
import render.gl.RenderState;

public class TextOverlayRenderer implements GLSurfaceView.Renderer {
    private int viewWidth;
    private int viewHeight;
    GlHelper glHelper;
    private int frameCount;
    /**
     * Set to 1 once onSurfaceChanged has built the projection and the helper.
     */
    private int ready;
    private int playTime;
    private int boundLeft;
    private int boundTop;
    private int boundRight;
    private int boundBottom;
    private int posX;
    private int posY;
    private boolean needsReset;
    /**
     * Mode read by onDrawFrame: 0 looks up text by time, 1 adds logged position checks, and 3
     * skips one frame. Modes 1 and 3 both fall back to 0 after they are used.
     */
    private int updateMode;
    int texWidth;
    int texHeight;
    private TextEntity currentText;
    private MediaDatabase clip;
    public int drawing;

    public static int[] colorPalette = {
            -1, -1206377, -1546393, -2014654, -1835008, -6351338, -9306112, -1347,
            -1055115, -1910962, -3687639, -5726956, -8752629, -9253539, -11152328, -15354862,
            -15431889, -13515134, -14440310, -16614047, -7087635, -10762524, -15357486, -13929274,
            -16102243, -15261761, -16249471, -4422931, -6073114, -8116524, -8844377, -1289595,
            -1299105, -3405508, -16777216, -2631721, -5658199, -8750470};

    @Override
    public void onDrawFrame(GL10 gl) {
        drawing = 1;

        GlStateUtil.clearFrame(gl);
        GlStateUtil.prepareFrame(gl);

        // Only the first frame after a surface change takes this branch. It draws the empty state
        // and skips the text lookup.
        if (needsReset) {
            needsReset = false;
            glHelper.render(RenderState.EMPTY);

        }
        else {
            if (updateMode == 3) {
                updateMode = 0;

                GlStateUtil.finishFrame(gl);
                drawing = 0;
                return;
            }

            LogUtil.info("VIDEOEDIT", "mUpdateMode " + updateMode);

            if (updateMode == 0) {

                // Negative times are clamped, so the lookup never receives a time below zero.
                if (playTime < 0) {
                    playTime = 0;
                }


                if (clip != null) {
                    // playTime is divided by 1000 before the lookup, so 2500 becomes 2.5f. The
                    // result stays in currentText, and mode 1 frames reuse it because they skip
                    // this lookup.
                    currentText = clip.findTextByTime(playTime / 1000f);

                    if (currentText != null) {


                    }
                }

            }
            if (currentText != null) {


                LogUtil.info("onDrawFrame",
                        "title:" + currentText.title + "Size:" + currentText.size + ","
                                + currentText.gVideoStartTime + "," + currentText.gVideoEndTime);

                int color = currentText.color;

                // Writes a default size of 50 by 30 onto the entity itself when a stored dimension
                // is zero or negative, so the change outlives this frame.
                if (currentText.text_width <= 0) {
                    currentText.text_width = 50;
                }
                if (currentText.text_height <= 0) {
                    currentText.text_height = 30;
                }

                if (updateMode == 1) {
                    LogUtil.info("VIDEOEDIT", "forceUpdate0 text title:" +
                            currentText.title + "time:" + currentText.gVideoStartTime + "-" + currentText.gVideoEndTime);
                    // The position counts as valid only when both coordinates and both bound
                    // extents are positive. Either result only produces a log line.
                    if (posX > 0 && posY > 0 &&
                            ((boundRight - boundLeft) > 0 && (boundBottom - boundTop) > 0)
                            ) {

                        LogUtil.info("VIDEOEDIT", "forceUpdate text title:" +
                                currentText.title + "time:" + currentText.gVideoStartTime + "-" + currentText.gVideoEndTime);
                    }
                    else {
                        LogUtil.info("VIDEOEDIT", "abnormal position " + posX + ":" + posY + ":"
                                + (boundRight - boundLeft) + ":" + (boundBottom - boundTop));
                    }

                    LogUtil.info("VIDEOEDIT", "forceUpdate final size:"
                            + currentText.size + "title:"
                            + currentText.title + " pngpath:");

                }

            }
            else {
                glHelper.render(RenderState.EMPTY);
            }

            if (updateMode == 1) {
                updateMode = 0;
            }
        }

        GlStateUtil.finishFrame(gl);
        drawing = 0;

    }


    /**
     * Rounds up to a power of two using a base-2 logarithm. For 300 the exponent is 8, and 256 is
     * below 300, so the result is 512. An exact power such as 256 returns itself, and if the
     * logarithm rounds low the else branch still reaches it.
     */
    private int nextPowerOfTwo(int v) {
        int exponent = (int) (Math.log(v) / Math.log(2));
        if (1 << exponent >= v)
            return 1 << exponent;
        else {
            ++exponent;
            return 1 << exponent;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Maps one unit to one pixel with y growing downward, because gluOrtho2D gets the height
        // as bottom and 0 as top.
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluOrtho2D(gl, 0, width, height, 0);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        this.glHelper = new GlHelper(gl);

        this.frameCount = 0;

        this.viewWidth = width;
        this.viewHeight = height;

        this.texWidth = this.nextPowerOfTwo(this.viewWidth);
        this.texHeight = this.nextPowerOfTwo(this.viewHeight);

        this.ready = 1;
        // Makes the next onDrawFrame draw the empty state once on the new surface.
        this.needsReset = true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0f, 0f, 0f, 1);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        gl.glShadeModel(GL10.GL_SMOOTH);

        gl.glClearDepthf(1.0f);            //设置深度缓存
        gl.glEnable(GL10.GL_DEPTH_TEST);    //启用深度测试
        gl.glDepthFunc(GL10.GL_LEQUAL);

    }
}

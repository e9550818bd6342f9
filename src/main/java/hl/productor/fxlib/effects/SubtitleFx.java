/*
 * Draws a subtitle through a theme object chosen by its path, feeding it the text bitmap,
 * position, rotation, scale and timing on each render. setParameter records changes as strings
 * arrive and marks the effect dirty. onRender then re-uploads subtitleBitmap into textureInput
 * before the theme renders. The view size is static, so all instances share it and the last
 * constructor or setViewSize call wins.
 */
package hl.productor.fxlib.effects;

import android.graphics.Bitmap;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FxFrame;
import hl.productor.theme.FxTheme;
import media.video.music.slideshow.effect.activity.ConfigFxActivity;
import media.video.music.slideshow.effect.fx.FxManager;
import media.video.music.slideshow.effect.tool.LogUtil;

public class SubtitleFx extends BaseEffect
{
    public String u3dPath;
    /**
     * Time used for rendering in place of the playback time when the fade branch in onRender is
     * taken.
     */
    public float editorTime;

    static int viewWidth;
    static int viewHeight;

    public static void setViewSize(int width, int height)
    {
        SubtitleFx.viewWidth = width;
        SubtitleFx.viewHeight = height;
    }

    public Bitmap subtitleBitmap = null;
    /**
     * Texture the theme reads at slot 0. It is refilled from subtitleBitmap whenever dirty is set.
     */
    FxFrame textureInput = null;

    /**
     * Set by any parameter change and cleared after the next render re-uploads the bitmap. Nothing
     * is uploaded while theme is null.
     */
    boolean dirty = false;

    float  textPosX = 0.0f;
    float  textPosY = 0.0f;

    float  rotation = 0.0f;
    float  scale = 0.0f;

    int    isFadeShow = 0;

    float  startTime = 0.0f;

    private FxTheme theme = null;

    public SubtitleFx(int width, int height) {
        super();

        setViewSize(width, height);

        textureInput = new FxFrame();
    }

    void resetDirty()
    {
        dirty = false;
    }

    @Override
    protected void onRender(float time) {
        // Without a theme nothing is drawn; the call only logs.
        if(theme == null){
            LogUtil.info("SubtitleByStyle", "getSubtitleFxFromU3dPath() theme==null");
        }else {
            theme.setFxType(3);
            theme.setViewSize(viewWidth, viewHeight);
            theme.setDuration(duration);
            theme.setRotation(rotation);
            theme.setPosition(textPosX, textPosY);
            theme.setScale(scale);
            // This same textureInput object is refreshed below, after it is passed to the theme
            // and before the theme renders.
            theme.setTexture(0, textureInput);
            if (dirty) {
                textureInput.updateFromBitmap(subtitleBitmap, false);
                resetDirty();
            }
            // While fading in the editor, render at the editor's time instead of the playback time
            if (ConfigFxActivity.fxTokenVisible && isFadeShow == 1) {
                theme.setFadeShow(true);
                theme.render(editorTime);
            } else {
                theme.setFadeShow(false);
                theme.render(time);
            }
        }
    }

    @Override
    public void setParameter(String name, String value) {

        // Only a changed path replaces the theme, fetched from FxManager with type 3. The new
        // theme receives all the other state on the next render.
        if (name == "u3dPath") {
            if (u3dPath != value) {
                u3dPath = value;
                dirty = true;
                theme = FxManager.getSubtitleFxFromU3dPath(u3dPath, 3);
            }
        } else if (name == "editorTime") {
            // Each numeric branch parses the value, throwing NumberFormatException if it is not a
            // number, and sets dirty only when the value differs. For example, rotation 0 followed
            // by "90" marks the effect dirty, but a second "90" does not.
            if (editorTime != Float.parseFloat(value)) {
                editorTime = Float.parseFloat(value);
                dirty = true;
            }
        } else if (name == "rotation") {
            if (rotation != Float.parseFloat(value)) {
                rotation = Float.parseFloat(value);
                dirty = true;
            }
        } else if (name == "textPosX") {
            float posX = Float.parseFloat(value);
            if (textPosX != posX) {
                textPosX = posX;
                dirty = true;
            }
        } else if (name == "textPosY") {
            float posY = Float.parseFloat(value);
            if (textPosY != posY) {
                textPosY = posY;
                dirty = true;
            }
        } else if (name == "scale") {
            if (scale != Float.parseFloat(value)) {
                scale = Float.parseFloat(value);
                dirty = true;
            }
        } else if (name == "isFadeShow") {
            if (isFadeShow != Integer.parseInt(value)) {
                isFadeShow = Integer.parseInt(value);
                dirty = true;
            }
        } else if (name == "startTime") {
            if (startTime != Float.parseFloat(value)) {
                startTime = Float.parseFloat(value);
                dirty = true;
            }
        }
    }
}

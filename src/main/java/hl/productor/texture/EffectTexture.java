/*
 * Image sequence drawn through FxTheme. create stores path, aspect and loop mode and calls
 * readConfig once, which takes size and duration from config.json and lists the folder's images.
 * render picks an image by time and decodes it into one reused FxFrame only when the index
 * changes. It then lends that frame to FxTheme.render as texture 0.
 */
package hl.productor.texture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

import hl.productor.fxlib.FxFrame;
import hl.productor.theme.FxTheme;

/**
 * An effect material folder drawn as a theme: config.json gives its box (width, height) and,
 * when it names none, its images are the folder's .png/.jpg files in name order, one after another
 * over frameTime seconds each. loopMode 0 holds the last image at the end; any other value
 * starts the sequence again. The aspect is the screen shape the material is drawn for.
 */
public class EffectTexture extends FxTheme {
    String path;
    float aspect = 1.0f;
    int loopMode = 0;
    float frameTime = 0.1f;
    File[] images = new File[0];
    FxFrame imageFrame = null;
    /**
     * Index of the image now held in imageFrame; -1 means none, so the next render decodes.
     */
    int loadedIndex = -1;

    public static EffectTexture create(String path, int loopMode) {
        return create(path, 1.0f, loopMode);
    }

    public static EffectTexture create(String path, float aspect, int loopMode) {
        EffectTexture tex = new EffectTexture();
        tex.path = path.endsWith(File.separator) ? path : path + File.separator;
        tex.aspect = aspect;
        tex.loopMode = loopMode;
        tex.readConfig();
        return tex;
    }

    void readConfig() {
        File dir = new File(path);
        File config = new File(dir, "config.json");
        if (config.exists()) {
            try (InputStream in = new FileInputStream(config)) {
                // The buffer is sized by the file length; the loop stops early if the stream ends,
                // and only the n bytes read are decoded.
                byte[] data = new byte[(int) config.length()];
                int n = 0;
                while (n < data.length) {
                    int r = in.read(data, n, data.length - n);
                    if (r < 0) {
                        break;
                    }
                    n += r;
                }
                JSONObject json = new JSONObject(new String(data, 0, n, "UTF-8"));
                // A missing width or height stays 0, which makes FxTheme.render use the view size;
                // duration is in milliseconds, so 2500 becomes 2.5 s.
                width = (float) json.optDouble("width", 0);
                height = (float) json.optDouble("height", 0);
                if (json.has("duration")) {
                    duration = json.getInt("duration") / 1000.0f;
                }
            } catch (Exception e) {
                // Bad JSON or a read error is printed and ignored, leaving the defaults, and the
                // image listing below still runs.
                e.printStackTrace();
            }
        }
        File[] files = dir.listFiles((d, name) -> {
            String n = name.toLowerCase();
            return n.endsWith(".png") || n.endsWith(".jpg");
        });
        // listFiles gives null when the folder cannot be listed; images then stays empty and
        // render only defers to FxTheme.
        if (files != null) {
            // File sorts by path name as text, so frame10.png comes before frame2.png.
            Arrays.sort(files);
            images = files;
        }
    }

    public float getAspect() {
        return aspect;
    }

    public void setAspect(float aspect) {
        this.aspect = aspect;
    }

    int imageIndexAt(float time) {
        // With frameTime 0.1 and five images, time 0.35 gives 3 and time 1.2 gives 12, held at 4
        // when loopMode is 0 or wrapped to 2 otherwise; negative time counts as 0, and images must
        // not be empty.
        int index = (int) (Math.max(0, time) / frameTime);
        if (loopMode == 0) {
            return Math.min(index, images.length - 1);
        }
        return index % images.length;
    }

    @Override
    public void render(float time) {
        // A texture set by the caller takes priority; the sequence is drawn only while slot 0 is
        // empty.
        if (textures[0] == null && images.length > 0) {
            int index = imageIndexAt(time);
            if (imageFrame == null) {
                imageFrame = new FxFrame();
            }
            if (index != loadedIndex) {
                Bitmap bmp = BitmapFactory.decodeFile(images[index].getPath());
                // If decoding fails, loadedIndex is unchanged, so the next render tries again
                // while imageFrame keeps the previous image.
                if (bmp != null && imageFrame.updateFromBitmap(bmp, false)) {
                    loadedIndex = index;
                }
            }
            textures[0] = imageFrame;
            super.render(time);
            // Slot 0 is emptied again so the next call still chooses its image by time.
            textures[0] = null;
        } else {
            super.render(time);
        }
    }

    public void release() {
        imageFrame = null;
        // With the index reset, the next render decodes the current image into a new FxFrame.
        loadedIndex = -1;
    }
}

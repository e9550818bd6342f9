/*
 * Reads a raw resource fully into memory and wraps its UTF-8 text in a RawFilter. Any failure,
 * from opening to decoding, is logged and returns null, so callers must check the result.
 */
package hl.productor.fxlib;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import hl.productor.fxlib.effects.RawFilter;
import media.video.music.slideshow.effect.tool.LogUtil;

/**
 * Loads a filter from a raw resource. The resource is the plain text of a GLSL fragment shader
 * body, written against the header ShaderProgram puts before it: the inputs hl_images[0] (the
 * clip) and hl_images[1] (the next clip, at a transition), hlf_texcoord, time, duration,
 * hl_target_size and target_fix.
 */
public class FxLoader {
    public RawFilter loadFilter(Context context, int resId) {
        try (InputStream in = context.getResources().openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // With a 4096-byte buffer, read returns at least one byte or -1, so the loop ends
            // exactly at the end of the stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new RawFilter(out.toString("UTF-8"));
        } catch (Exception e) {
            LogUtil.error("FxLoader", "loadFilter failed: " + e);
            return null;
        }
    }
}

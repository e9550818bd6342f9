/*
 * Computes the pixel box a text takes when StaticLayout lays it out at the editor's size, so
 * callers can size a text frame before drawing it.
 */
package common.text.util;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.File;

/**
 * Measures a text as the editor draws it: 36 px (the editor's text size), in the font file named
 * by fontType when there is one, else the default face, wrapped at maxWidth. Returns {width,
 * height}: the widest line and the height of all lines.
 */
public class TextBoundsMeasurer {
    static final float TEXT_SIZE = 36f;

    public static int[] measureText(String text, int maxWidth, String fontType) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TEXT_SIZE);
        // Checking isFile first skips createFromFile for missing paths. A file that cannot be read
        // as a font falls back to the default face instead of failing the measure.
        if (fontType != null && new File(fontType).isFile()) {
            try {
                paint.setTypeface(Typeface.createFromFile(fontType));
            } catch (RuntimeException e) {
                paint.setTypeface(Typeface.DEFAULT);
            }
        }
        String s = text == null ? "" : text;
        // A zero or negative maxWidth becomes 1, which keeps StaticLayout's width positive but
        // wraps nearly every character onto its own line.
        StaticLayout layout = new StaticLayout(s, paint, Math.max(1, maxWidth), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);
        float width = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            width = Math.max(width, layout.getLineWidth(i));
        }
        // Line widths are fractional, so the widest one is rounded up: 120.2 px gives 121.
        // getHeight already counts every line.
        return new int[]{(int) Math.ceil(width), layout.getHeight()};
    }
}

/*
 * Pairs a loaded Typeface with the name it was loaded under, both public and set by the
 * constructor.
 */
package org.dradelor.videoeditor.database;

import android.graphics.Typeface;

/**
 * A loaded font: its typeface and its name.
 */
public class MyFontEntity {

    public Typeface typeface;
    public String fontName;

    public MyFontEntity(Typeface typeface, String fontName) {
        this.typeface = typeface;
        this.fontName = fontName;
    }
}

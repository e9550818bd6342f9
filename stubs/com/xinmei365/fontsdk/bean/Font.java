// Stand-in for the xinmei365 font SDK (com.xinmei365.fontsdk.bean): one font, a .ttf file in the
// font folder (see FontCenter); its name is the file name and its typeface is made from the file.
package com.xinmei365.fontsdk.bean;

import android.graphics.Typeface;

import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;

import java.io.File;

public class Font {
    private final File file;

    public Font(File file) {
        this.file = file;
    }

    public String getFontIdNo() {
        return file.getAbsolutePath();
    }

    public String getFontName() {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public String getFontLocalPath() {
        return file.getAbsolutePath();
    }

    public boolean isLocalFont() {
        return file.isFile();
    }

    public FontStatus getFontState() {
        return isLocalFont() ? FontStatus.LOCAL : FontStatus.NORMAL;
    }

    public void getTypeface(FontTypefaceCallBack callBack) {
        if (!isLocalFont()) {
            callBack.onFailure(new FailureInfo("font file missing: " + file));
            return;
        }
        Typeface typeface;
        try {
            typeface = Typeface.createFromFile(file);
        } catch (RuntimeException e) {
            callBack.onFailure(new FailureInfo(file + ": " + e.getMessage()));
            return;
        }
        callBack.onSuccess(getFontIdNo(), typeface);
    }

    /** The preview is drawn in the font itself. */
    public void getPreviewTypeface(FontTypefaceCallBack callBack) {
        getTypeface(callBack);
    }

    public boolean delete() {
        return file.delete();
    }
}

// Stand-in for the xinmei365 font SDK (com.xinmei365.fontsdk.bean): one font, a .ttf file on the
// font server or in the local font folder (see FontCenter); its name is the file name, its preview
// is drawn from that file and its typeface from its downloaded copy in the local font folder.
package com.xinmei365.fontsdk.bean;

import android.graphics.Typeface;

import com.xinmei365.fontsdk.FontCenter;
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
        return new File(FontCenter.getLocalFontFolder(), file.getName()).getAbsolutePath();
    }

    public boolean isLocalFont() {
        return new File(getFontLocalPath()).isFile();
    }

    public FontStatus getFontState() {
        return isLocalFont() ? FontStatus.LOCAL : FontStatus.NORMAL;
    }

    public void getTypeface(FontTypefaceCallBack callBack) {
        if (!isLocalFont()) {
            callBack.onFailure(new FailureInfo("font not downloaded: " + file));
            return;
        }
        load(new File(getFontLocalPath()), callBack);
    }

    /** The preview is drawn in the font itself, from its file on the server or here. */
    public void getPreviewTypeface(FontTypefaceCallBack callBack) {
        load(file, callBack);
    }

    private void load(File file, FontTypefaceCallBack callBack) {
        Typeface typeface;
        try {
            typeface = Typeface.createFromFile(file);
        } catch (RuntimeException e) {
            callBack.onFailure(new FailureInfo(file + ": " + e.getMessage()));
            return;
        }
        callBack.onSuccess(getFontIdNo(), typeface);
    }

    public boolean delete() {
        return new File(getFontLocalPath()).delete();
    }
}

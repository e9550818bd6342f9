// Stand-in for the xinmei365 font SDK (com.xinmei365.fontsdk): the fonts are the .ttf files in one
// folder on this machine, the system property "fontsdk.dir" or else /usr/share/fonts (searched with
// its subfolders). There is no font server here: the online list and downloads of fonts that are
// not in the folder answer with an error. Answers are posted on the main looper, as the SDK does.
package com.xinmei365.fontsdk;

import android.os.Handler;
import android.os.Looper;

import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.FontScanCallBack;
import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;
import com.xinmei365.fontsdk.callback.IHttpCallBack;
import com.xinmei365.fontsdk.download.DownloadInfo;
import com.xinmei365.fontsdk.download.DownloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FontCenter {
    private static final int ERROR_NO_SERVER = -1;
    private static FontCenter instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Set<DownloadListener>> downloadListeners = new HashMap<String, Set<DownloadListener>>();

    private FontCenter() {
    }

    public static synchronized FontCenter getInstance() {
        if (instance == null) {
            instance = new FontCenter();
        }
        return instance;
    }

    private static File fontFolder() {
        return new File(System.getProperty("fontsdk.dir", "/usr/share/fonts"));
    }

    private static void collect(File dir, List<Font> fonts) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, fonts);
            } else if (file.getName().toLowerCase().endsWith(".ttf")) {
                fonts.add(new Font(file));
            }
        }
    }

    public void getLocalFontList(final FontScanCallBack callBack) {
        final File folder = fontFolder();
        final List<Font> fonts = new ArrayList<Font>();
        collect(folder, fonts);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (folder.isDirectory()) {
                    callBack.onSuccess(fonts);
                } else {
                    callBack.onFailure("no font folder: " + folder);
                }
            }
        });
    }

    public void getFontListByTag(String[] tags, int page, int pageSize, final IHttpCallBack callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onErr(ERROR_NO_SERVER, "font server unreachable");
            }
        });
    }

    public void getPreviewTypeface(Font font, final FontTypefaceCallBack callBack) {
        if (font.isLocalFont()) {
            font.getPreviewTypeface(callBack);
        } else {
            callBack.onFailure(new FailureInfo("font server unreachable"));
        }
    }

    public void addDownloadFontListener(Font font, DownloadListener listener) {
        Set<DownloadListener> set = downloadListeners.get(font.getFontIdNo());
        if (set == null) {
            set = new LinkedHashSet<DownloadListener>();
            downloadListeners.put(font.getFontIdNo(), set);
        }
        set.add(listener);
    }

    public void removeDownloadFontListener(Font font, DownloadListener listener) {
        Set<DownloadListener> set = downloadListeners.get(font.getFontIdNo());
        if (set != null) {
            set.remove(listener);
        }
    }

    /** A font already in the folder is done at once; any other cannot be fetched here. */
    public void downloadFont(final Font font, DownloadListener listener) {
        final Set<DownloadListener> targets = new LinkedHashSet<DownloadListener>();
        if (listener != null) {
            targets.add(listener);
        }
        Set<DownloadListener> registered = downloadListeners.get(font.getFontIdNo());
        if (registered != null) {
            targets.addAll(registered);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener target : targets) {
                    if (font.isLocalFont()) {
                        target.successed(new DownloadInfo(font, 100));
                    } else {
                        target.failed(new DownloadInfo(font, 0), ERROR_NO_SERVER);
                    }
                }
            }
        });
    }

    /** No download ever runs here, so there is nothing to pause. */
    public void pauseDownloadFont(Font font) {
    }
}

// Stand-in for the xinmei365 font SDK (com.xinmei365.fontsdk): its font server is a folder of .ttf
// files on this machine, the system property "fontsdk.dir" or else /usr/share/fonts (searched with
// its subfolders). The online list pages that folder's fonts; a download copies a font's file into
// the SDK's local font folder (fontsdk/fonts on external storage), reporting its progress to the
// download listeners; the local list is the fonts downloaded there. Answers are posted on the main
// looper, as the SDK does.
package com.xinmei365.fontsdk;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.bean.FontStatus;
import com.xinmei365.fontsdk.callback.FontScanCallBack;
import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;
import com.xinmei365.fontsdk.callback.IHttpCallBack;
import com.xinmei365.fontsdk.download.DownloadInfo;
import com.xinmei365.fontsdk.download.DownloadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FontCenter {
    private static final int ERROR_NO_SERVER = -1;
    private static FontCenter instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Set<DownloadListener>> downloadListeners = new HashMap<String, Set<DownloadListener>>();
    private final Set<String> pausing = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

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

    /** Where downloaded fonts are kept. */
    public static File getLocalFontFolder() {
        return new File(Environment.getExternalStorageDirectory(), "fontsdk/fonts");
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
        final List<Font> fonts = new ArrayList<Font>();
        collect(getLocalFontFolder(), fonts);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(fonts);
            }
        });
    }

    /** The server's fonts (of every tag), page by page from page 1. */
    public void getFontListByTag(String[] tags, int page, int pageSize, final IHttpCallBack callBack) {
        final File folder = fontFolder();
        List<Font> all = new ArrayList<Font>();
        collect(folder, all);
        final ArrayList<Font> fonts = new ArrayList<Font>(all.subList(Math.min((page - 1) * pageSize, all.size()),
                Math.min(page * pageSize, all.size())));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (folder.isDirectory()) {
                    callBack.onSuccess(fonts);
                } else {
                    callBack.onErr(ERROR_NO_SERVER, "no font folder: " + folder);
                }
            }
        });
    }

    public void getPreviewTypeface(Font font, final FontTypefaceCallBack callBack) {
        font.getPreviewTypeface(callBack);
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

    /**
     * Copies the font's file from the server folder into the local font folder on a thread of its
     * own, telling the listener given and those added for the font its progress and its end.
     */
    public void downloadFont(final Font font, final DownloadListener listener) {
        pausing.remove(font.getFontIdNo());
        new Thread(new Runnable() {
            @Override
            public void run() {
                File source = new File(font.getFontIdNo());
                File target = new File(font.getFontLocalPath());
                File part = new File(target.getPath() + ".part");
                FontStatus end = FontStatus.LOCAL;
                target.getParentFile().mkdirs();
                try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[16384];
                    long done = 0;
                    for (int n; end == FontStatus.LOCAL && (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        report(font, listener, FontStatus.PROCESS, (int) (done * 100 / source.length()));
                        if (pausing.remove(font.getFontIdNo())) {
                            end = FontStatus.PAUSE;
                        }
                    }
                } catch (IOException e) {
                    end = FontStatus.NORMAL;
                }
                if (end != FontStatus.LOCAL || !part.renameTo(target)) {
                    part.delete();
                }
                report(font, listener, end, end == FontStatus.LOCAL ? 100 : 0);
            }
        }).start();
    }

    /** Tells the download's listeners (on the main looper) that it is at this stage. */
    private void report(final Font font, final DownloadListener listener, final FontStatus stage, final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<DownloadListener> targets = new LinkedHashSet<DownloadListener>();
                if (listener != null) {
                    targets.add(listener);
                }
                Set<DownloadListener> registered = downloadListeners.get(font.getFontIdNo());
                if (registered != null) {
                    targets.addAll(registered);
                }
                DownloadInfo info = new DownloadInfo(font, percent);
                for (DownloadListener target : targets) {
                    if (stage == FontStatus.PROCESS) {
                        target.processing(info);
                    } else if (stage == FontStatus.PAUSE) {
                        target.paused(info);
                    } else if (stage == FontStatus.LOCAL) {
                        target.successed(info);
                    } else {
                        target.failed(info, ERROR_NO_SERVER);
                    }
                }
            }
        });
    }

    /** Stops the font's running download before its next piece; downloadFont starts it again. */
    public void pauseDownloadFont(Font font) {
        pausing.add(font.getFontIdNo());
    }
}

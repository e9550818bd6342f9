/*
 * Gathers the export debug-log helpers: the log folder and zip path under the work directory,
 * header text with time, device and version, and one logcat capture shared across the process.
 * getLogcatHelper starts the capture on its first call and returns the same one after that.
 * release stops it and then clears the shared field through reset, so the next getLogcatHelper
 * starts a new process. The upload entry point only reports back to its handler.
 */
package com.videomaker.editor.paths;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.util.FileUtil;

/**
 * Where export debug logs go, the logcat capture that fills them, and the premium check of the
 * export settings.
 */
public class ExportPaths {
    /**
     * Guarded by the class lock through the two synchronized methods; it is null until the first
     * getLogcatHelper and again after reset.
     */
    private static LogcatHelper logcatHelper;

    /** Export debug logging is a setting, off unless turned on. */
    public static boolean isDebugLogEnabled(Context context) {
        return SettingsUtil.isDebugLogEnabled(context);
    }

    /** Debug output is on when the settings turn export debug logging on. */
    public static boolean hasDebugFlag(Context context) {
        return isDebugLogEnabled(context);
    }

    /** Premium export needs the purchase that the app has recorded. */
    public static boolean isPremium(Context context) {
        return VideoEditorApplication.isPro();
    }

    public static String getDebugLogDir() {
        return StoragePaths.getWorkDir() + "DebugLog/";
    }

    public static String getLogDir(Context context) {
        return getDebugLogDir();
    }

    public static String getZipLogPath(Context context) {
        return StoragePaths.getWorkDir() + "DebugLog.zip";
    }

    public static boolean hasLogFiles(String dir) {
        // listFiles gives null for a path that does not exist or is not a directory, so those
        // cases report no files, as a null dir does. An empty folder also reports none.
        File[] files = dir == null ? null : new File(dir).listFiles();
        return files != null && files.length > 0;
    }

    /** The first lines of a log file: time, device and app version. */
    public static String getLogHeader(String title) {
        // A null title adds no first line. The time uses the device's default time zone, and
        // Locale.US keeps the digits ASCII.
        return (title == null ? "" : title + "\n")
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + "\n"
                + "model=" + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT + "\n"
                + "version=" + VideoEditorApplication.versionName + "(" + VideoEditorApplication.versionCode + ")\n";
    }

    public static String getDeviceInfo(Context context) {
        return getLogHeader(null) + "brand=" + Build.BRAND + " cpu=" + media.video.music.slideshow.effect.util.DeviceUtil.getCpuName() + "\n";
    }

    public static String getPathInfo(Context context) {
        return "\nroot=" + StoragePaths.getRootPath(1) + "\noutput=" + StoragePaths.getVideoDir(3)
                + "\nwork=" + StoragePaths.getWorkDir();
    }

    /** The running capture into the log folder, started on first use. */
    public static synchronized LogcatHelper getLogcatHelper(Context context) {
        // Only the first call after start-up or after reset creates and starts a capture. Later
        // callers share it even if its logcat process failed to start.
        if (logcatHelper == null) {
            logcatHelper = new LogcatHelper(getDebugLogDir());
            logcatHelper.start();
        }
        return logcatHelper;
    }

    /** Forgets the capture, so the next getLogcatHelper starts a new one. */
    public static synchronized void reset() {
        // Only drops the reference, so the logcat process keeps running unless stop ran first, as
        // it does in release.
        logcatHelper = null;
    }

    /**
     * There is no log server to send to: the handler is told that the upload did not happen
     * (message 3), and the zip stays where it is.
     */
    public static void uploadLog(Handler handler, String zipPath, String progress) {
        if (handler != null) {
            handler.sendEmptyMessage(3);
        }
    }

    /** Runs logcat into a file in the log folder. */
    public static class LogcatHelper {
        private final String dir;
        private Process process;

        LogcatHelper(String dir) {
            this.dir = dir;
        }

        void start() {
            FileUtil.makeDirs(dir);
            try {
                // The array form passes each argument to exec without shell parsing. -f sends
                // logcat's output to logcat.txt in the folder, and -v time prefixes each line with
                // its time.
                process = Runtime.getRuntime().exec(new String[]{"logcat", "-f", dir + "logcat.txt", "-v", "time"});
            } catch (IOException e) {
                // On failure process stays null, so a later stop does nothing.
                process = null;
            }
        }

        public void stop() {
            if (process != null) {
                process.destroy();
                process = null;
            }
        }

        public void release() {
            stop();
            // stop runs before reset so the process is destroyed while this object still holds it.
            reset();
        }
    }
}

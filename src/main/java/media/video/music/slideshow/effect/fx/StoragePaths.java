/*
 * Builds absolute folder and file paths for the app from one volume root. storageBase resolves a
 * storage type to a volume, getRootPath adds rootDirName, and the other methods append fixed
 * subfolders to that root or to its workspace folder. Paths are recomputed on every call, so a
 * change to the settings storage shows on the next call to a type-3 method. Many methods are
 * further names for the same path and only delegate. Besides initDirs, only getFileName's
 * existence check and the two bitmap loaders touch files.
 */
package media.video.music.slideshow.effect.fx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.util.Md5Util;

/**
 * The app's folders on external storage. Every directory path ends with a separator.
 * Methods taking a storage type read 1 as the primary storage, 2 as the second storage (the SD
 * card when there is one, else the primary) and 3 as the storage chosen in the settings.
 */
public class StoragePaths {
    /** The app's folder below the root of external storage, with leading and trailing separators. */
    public static String rootDirName = "/SlideshowMaker/";
    /** The mp3 output folder below the root of external storage, as MediaStore paths contain it. */
    public static String mp3Dir = "SlideshowMaker/Mp3";
    /** Folder for rendered title pictures, below a theme's folder. */
    public static String textFolder = "TextCache/";

    /**
     * Type 3 is resolved first, so it then takes the same path as type 1 or 2. For type 2,
     * getExternalFilesDirs(null) lists the app's folder on each mounted volume, with index 1 the
     * second volume; the part before /Android/data/ is that volume's root, so
     * /storage/X/Android/data/app/files gives /storage/X. With no second entry, a null one, or any
     * type other than 2, the primary storage is used.
     */
    private static File storageBase(int type) {
        if (type == 3) {
            type = VideoEditorApplication.isSecondStorage() ? 2 : 1;
        }
        File primary = Environment.getExternalStorageDirectory();
        if (type == 2) {
            // The second storage is the removable volume next to the primary one, when mounted.
            File[] dirs = VideoEditorApplication.getInstance().getExternalFilesDirs(null);
            if (dirs.length > 1 && dirs[1] != null) {
                String path = dirs[1].getAbsolutePath();
                int app = path.indexOf("/Android/data/");
                // A path that lacks that part, or starts with it, is used whole.
                return app > 0 ? new File(path.substring(0, app)) : dirs[1];
            }
        }
        return primary;
    }

    public static String getRootPath(int type) {
        return storageBase(type).getAbsolutePath() + rootDirName;
    }

    /**
     * The folders built on this root always sit on the primary storage, whatever storage the
     * settings choose.
     */
    private static String root() {
        return getRootPath(1);
    }

    /**
     * workspace/ holds the working files; the overload without arguments uses the primary storage.
     */
    public static String getWorkDir(int type) {
        return getRootPath(type) + "workspace/";
    }

    public static String getWorkDir() {
        return getWorkDir(1);
    }

    /**
     * This method and the next three only give getWorkDir under other names.
     */
    public static String getAppDirPath() {
        return getWorkDir();
    }

    public static String getPath() {
        return getWorkDir();
    }

    public static String getDataPath(int type) {
        return getWorkDir(type);
    }

    public static String getDirectory(int type) {
        return getWorkDir(type);
    }

    public static String getTempDir(int type) {
        return getWorkDir(type) + "Temp/";
    }

    public static String getTempDir() {
        return getTempDir(1);
    }

    public static String getTempPath() {
        return getTempDir();
    }

    /** Exported videos. */
    public static String getVideoDir(int type) {
        return getRootPath(type) + "Output/";
    }

    public static String getOutputDir(int type) {
        return getVideoDir(type);
    }

    public static String getOutputPath(int type) {
        return getVideoDir(type);
    }

    public static String getExportDir(int type) {
        return getVideoDir(type);
    }

    public static String getDirPath(int type) {
        return getVideoDir(type);
    }

    public static String getVideoFolder(int type) {
        return getVideoDir(type);
    }

    /**
     * Unlike getPath(), which gives the workspace, this overload gives the output folder.
     */
    public static String getPath(int type) {
        return getVideoDir(type);
    }

    /** Exported mp3 files. */
    public static String getMusicDir(int type) {
        // mp3Dir has no leading or trailing separator, so both are added here, giving
        // <volume>/SlideshowMaker/Mp3/, under the same parent folder as getRootPath.
        return storageBase(type).getAbsolutePath() + File.separator + mp3Dir + File.separator;
    }

    /** The built-in music copied from the assets. */
    public static String getMusicDir() {
        // This differs from getMusicDir(int): this folder is inside workspace on the primary
        // storage, not in the mp3 folder.
        return getWorkDir() + "Music/";
    }

    public static String getMusicDirPath() {
        return getMusicDir();
    }

    public static String getCameraDir() {
        return root() + "Camera/";
    }

    public static String getGiphyDir() {
        return root() + "Giphy/";
    }

    /** Downloaded materials: stickers, music, sounds, text styles, fonts. */
    public static String getMaterialDir() {
        return root() + "Material/";
    }

    public static String getMaterialDownloadDir() {
        return getMaterialDir();
    }

    public static String getMaterialStoragePath() {
        return getMaterialDir();
    }

    public static String getSavePath() {
        return getMaterialDir();
    }

    public static String getStickerMaterialPath() {
        return getMaterialDir();
    }

    public static String getTextStyleMaterialPath() {
        return getMaterialDir();
    }

    /** Where materials of every type were kept before themes and effects got folders of their own. */
    public static String getLegacyMaterialDir() {
        return getMaterialDir();
    }

    /** Downloaded themes; a theme's files are in {id}material/ below it. */
    public static String getThemeDir() {
        return root() + "Theme/";
    }

    public static String getThemeDownloadDir() {
        return getThemeDir();
    }

    public static String getThemeType5DownloadDir() {
        return getThemeDir();
    }

    public static String getMaterialRootPath() {
        return getThemeDir();
    }

    /** The built-in themes copied from the assets. */
    public static String getThemeBasePath() {
        return getWorkDir() + "theme/";
    }

    public static String getFxDir() {
        return root() + "Fx/";
    }

    public static String getFxDownloadDir() {
        return getFxDir();
    }

    public static String getSubtitleDownloadDir() {
        return root() + "Subtitle/";
    }

    /** Rendered subtitle pictures. */
    public static String getSubtitleFolder() {
        return getWorkDir() + "Text/";
    }

    public static String getSubtitleTextDir() {
        return getSubtitleFolder();
    }

    /** Fonts the user keeps for subtitles. */
    public static String getFontDirectory() {
        return root() + "Font/";
    }

    public static String getShareFileDir() {
        return getWorkDir() + "Share/";
    }

    public static String getCaptureVideoSaveFilePath() {
        return getWorkDir() + "capture_frame.png";
    }

    /** Cached thumbnails of a media file; the name keeps the file's extension. */
    public static String getCachePath(String filePath) {
        // Hashing the full path gives one fixed cache name per source path, so repeated calls find
        // the same file; the source's extension is appended after a dot.
        return getWorkDir() + "Cache/" + Md5Util.md5(filePath) + "." + FileUtil.getExtension(filePath);
    }

    public static String getCacheImagePath(String filePath) {
        return getCachePath(filePath);
    }

    /** The downloaded ffmpeg library: 1 for armv6, 2 for armv7. */
    public static String getSoPath(int type) {
        Context context = VideoEditorApplication.getInstance();
        // The library is kept in the app's private files folder, not on external storage; any type
        // other than 1 selects the v7 library.
        return context.getFilesDir().getAbsolutePath() + "/so/" + (type == 1 ? "libffmpeg_v6.so" : "libffmpeg_v7.so");
    }

    /** A name for an output file: the given name's base, then a number when that file already exists. */
    public static String getFileName(Context context, String extension, String name, int index) {
        // The method tries base plus extension, then base_1, base_2 and so on, recursing once per
        // taken name in the output folder of the settings storage (type 3); with base B and
        // extension .mp4, if B.mp4 and B_1.mp4 exist, B_2.mp4 is returned.
        String base = FileUtil.getFileBaseName(name);
        String fileName = base + (index > 0 ? "_" + index : "") + extension;
        if (new File(getVideoDir(3) + fileName).exists()) {
            return getFileName(context, extension, name, index + 1);
        }
        return fileName;
    }

    /** A name for an output file from the prefix and the current time. */
    public static String getDefaultFileName(Context context, String extension, String prefix) {
        // Locale.US keeps the digits ASCII in any device language. A null or empty prefix becomes
        // Video, giving Video_ followed by yyyyMMdd_HHmmss and the extension. Two calls within the
        // same second give the same name.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return (prefix == null || prefix.length() == 0 ? "Video" : prefix) + "_" + time + extension;
    }

    public static String getOutputFileName(Context context, String extension, String name, int index) {
        return getFileName(context, extension, name, index);
    }

    public static String getOutputFileName(Context context, String extension, String prefix) {
        return getDefaultFileName(context, extension, prefix);
    }

    public static Bitmap loadFile(String path, BitmapFactory.Options options) {
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap loadResource(int resId) {
        return BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), resId);
    }

    /** Creates the app's folders. */
    public static void initDirs() {
        // Only the type-1 (primary) output and mp3 folders are made here. Both music folders are
        // listed because the typed and untyped getMusicDir give different paths.
        String[] dirs = {getWorkDir(), getTempDir(), getVideoDir(1), getMusicDir(1), getMusicDir(), getCameraDir(),
                getGiphyDir(), getMaterialDir(), getThemeDir(), getThemeBasePath(), getFxDir(), getSubtitleDownloadDir(),
                getSubtitleFolder(), getFontDirectory(), getShareFileDir(), getWorkDir() + "Cache/", getWorkDir() + "DebugLog/"};
        for (String dir : dirs) {
            FileUtil.makeDirs(dir);
        }
    }
}

package media.video.music.slideshow.effect;

import android.content.Context;

import java.io.File;

/**
 * The process-wide state of the running export. The export type (the screens also call it state,
 * status and mode) is one value: 0 a clip export, 2 a share export, 4 an export running in the
 * background, and so on as the screens set it. The engine counts the video clips it has started
 * (clipCount) and the decoding session of each (exporting, exportedClips). The file being written
 * is kept in three separate fields, outputPath (the full-screen export screens), exportPath (the
 * editor) and currentPath (the background export service): the engine and startClipExport set all
 * three, the editor's copy export sets exportPath alone, and each screen reads and clears its
 * own. isGif, gifWidth and gifHeight are the one GIF export flag and size that both export screens
 * set and the engine reads. current and exportData are two separate fields for the export in hand.
 */
public class ExportState {
    public static int clipCount = 0;
    public static int exportedClips = 0;
    public static boolean exporting = false;

    public static String outputPath = null;
    public static String exportPath = null;
    public static String currentPath = null;
    public static boolean isGif = false;
    public static int gifWidth = 0;
    public static int gifHeight = 0;
    public static boolean muxerAborted = false;
    public static boolean transcodeAborted = false;
    public static Object current = null;
    public static Object exportData = null;

    private static int exportType = 0;

    public static void setExportType(int type) {
        exportType = type;
    }

    public static void setExportMode(int type) {
        exportType = type;
    }

    public static void setExportStatus(int type) {
        exportType = type;
    }

    public static void setState(int type) {
        exportType = type;
    }

    public static int getExportType() {
        return exportType;
    }

    public static int getState() {
        return exportType;
    }

    /**
     * A clip of the export starts decoding.
     */
    public static void startExport() {
        exporting = true;
    }

    /**
     * The clip before ends: it is counted and the next one starts from a clean state.
     */
    public static void resetExport() {
        if (exporting) {
            exportedClips++;
        }
        exporting = false;
    }

    /**
     * Back to no export: counters, flags and paths cleared.
     */
    public static void reset() {
        clipCount = 0;
        exportedClips = 0;
        exporting = false;
        exportType = 0;
        outputPath = null;
        exportPath = null;
        currentPath = null;
        isGif = false;
        muxerAborted = false;
        transcodeAborted = false;
        current = null;
        exportData = null;
    }

    /**
     * Starts a clip export of the project named name into exportDir, through cacheDir, at the
     * given quality (percent): the file it will write is exportDir/name.mp4, kept in exportPath.
     */
    public static void startClipExport(Context context, String exportDir, String cacheDir, int quality, String name) {
        reset();
        exportType = 0;
        new File(exportDir).mkdirs();
        exportPath = new File(exportDir, name + ".mp4").getPath();
        outputPath = exportPath;
        currentPath = exportPath;
    }
}

// Stand-in for the maker's native media tool library: probing, key frames, trim, reverse and
// audio checks run Debian's ffprobe/ffmpeg as processes on the given files; storage, screen and
// build-flag helpers answer from this machine.
package com.xvideostudio.videoeditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;

import media.video.music.slideshow.effect.VideoEditorApplication;

import org.dradelor.videoeditor.database.AppInfo;
import org.dradelor.videoeditor.database.MediaClipTrim;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SerializeEditData;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Tools {

    private static final String TAG = "Tools";

    public enum SeekMode {
        mode_closer
    }

    public enum AdjustMode {
        mode_closer
    }

    /** False while an ffmpeg transcode started here is running. */
    public static volatile boolean transcodeIdle = true;

    private static Process transcodeProcess;
    private static volatile boolean transcodeAborted;

    public interface OnExportListener {
        void onExportFinished(String filePath, MediaDatabase mediaDatabase);
    }

    /** False when the edit data names no input, range or output, or a transcode is running. */
    public boolean canExport;
    /** The export's progress, shown while it runs. */
    public Dialog progressDialog;

    private final MediaDatabase mediaDatabase;
    private final SerializeEditData data;
    private OnExportListener listener;

    /**
     * An export of the edit data (see createTrimEditData); the project, when one is given, goes
     * back to the listener with the file. The share screen's export type and editor name do not
     * change the work.
     */
    public Tools(Context context, int exportType, MediaDatabase mediaDatabase, SerializeEditData data,
                 String editorType) {
        this.mediaDatabase = mediaDatabase;
        this.data = data;
        canExport = data != null && !data.inputFilePath.isEmpty() && data.trimStartTime != null
                && data.trimDuration != null && data.outputFilePath != null && transcodeIdle;
    }

    public void setOnExportListener(OnExportListener listener) {
        this.listener = listener;
    }

    /**
     * Runs ffmpeg in the background under a progress dialog; the listener gets the file on the
     * main thread when ffmpeg has written it.
     */
    public void startExport(Activity activity) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.show();
        progressDialog = dialog;
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                dialog.setProgress(msg.arg1);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = transcode(exportArgs(data), exportLength(data), handler);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (!ok) {
                            Log.e(TAG, "export failed: " + data.outputFilePath);
                        } else if (listener != null) {
                            listener.onExportFinished(data.outputFilePath, mediaDatabase);
                        }
                    }
                });
            }
        }, "Tools-export").start();
    }

    public void stopExport() {
        nativeAbortTranscoding();
    }

    /** No preview is held by this stand-in. */
    public void releasePreview() {
    }

    /** Nothing but the ffmpeg process is held, and that ends with the export. */
    public void releaseResources() {
    }

    /** Nothing to load: every call starts ffprobe/ffmpeg itself. */
    public static void init() {
    }

    public static void initTools() {
        init();
    }

    public static void reloadLibrary() {
        init();
    }

    /** The ARM architecture version from /proc/cpuinfo, 0 on other processors. */
    public static int getArmVersion() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("CPU architecture")) {
                        String value = line.substring(line.indexOf(':') + 1).trim().replaceAll("[^0-9].*", "");
                        return value.isEmpty() ? 0 : Integer.parseInt(value);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "getArmVersion: " + e);
        }
        return 0;
    }

    // ---------------------------------------------------------------- probing

    /**
     * {width, height, rotation, duration ms, video codec id, audio codec id}. Width and height are
     * as shown (swapped for a 90 or 270 degree rotation); codec ids are FFmpeg's AVCodecID values
     * (86017 mp3, 86018 aac), 0 when absent or unknown. All 0 when the file cannot be read.
     */
    public static int[] getVideoRealWidthHeight(String path) {
        int[] info = new int[6];
        JSONObject probe = probe(path);
        if (probe == null) {
            return info;
        }
        JSONObject video = stream(probe, "video");
        JSONObject audio = stream(probe, "audio");
        if (video != null) {
            int rotation = rotation(video);
            boolean turned = rotation == 90 || rotation == 270;
            info[0] = video.optInt(turned ? "height" : "width");
            info[1] = video.optInt(turned ? "width" : "height");
            info[2] = rotation;
            info[4] = codecId(video.optString("codec_name"));
        }
        info[3] = durationMs(probe, null);
        if (audio != null) {
            info[5] = codecId(audio.optString("codec_name"));
        }
        return info;
    }

    /** Duration in ms of the file's audio stream (of the file when the stream has none), 0 if unreadable. */
    public static int getAudioRealDuration(String path) {
        JSONObject probe = probe(path);
        return probe == null ? 0 : durationMs(probe, stream(probe, "audio"));
    }

    /** True when ffprobe cannot read the file or finds neither a video nor an audio stream. */
    public static boolean isUnsupportedFormat(String path) {
        return getMediaType(path) < 0;
    }

    /** 0 for a video, 1 for a file with audio only, -1 when neither is found. */
    public static int getMediaType(String path) {
        JSONObject probe = probe(path);
        if (probe == null) {
            return -1;
        }
        if (stream(probe, "video") != null) {
            return 0;
        }
        return stream(probe, "audio") != null ? 1 : -1;
    }

    public static int getFileType(String path) {
        return getMediaType(path);
    }

    /** 1 when ffmpeg decodes the file's audio without error, else 0. */
    public static int AudioIsValidOrNot(String path, String tempDir) {
        if (path == null || !new File(path).isFile()) {
            return 0;
        }
        return exec(Arrays.asList("ffmpeg", "-nostdin", "-v", "error", "-i", path, "-map", "0:a:0",
                "-f", "null", "-")) == 0 ? 1 : 0;
    }

    /** The key frame time (ms) nearest to timeMs; timeMs itself when the file shows none. */
    public static int getKeyFrameTime(String path, int timeMs, SeekMode mode) {
        String out = output(Arrays.asList("ffprobe", "-v", "error", "-select_streams", "v:0",
                "-show_entries", "packet=pts_time,flags", "-of", "csv=p=0", path));
        if (out == null) {
            return timeMs;
        }
        int best = timeMs;
        long bestDistance = Long.MAX_VALUE;
        for (String line : out.split("\n")) {
            String[] fields = line.trim().split(",");
            if (fields.length < 2 || !fields[1].contains("K") || fields[0].equals("N/A")) {
                continue;
            }
            int keyMs = (int) Math.round(Double.parseDouble(fields[0]) * 1000);
            long distance = Math.abs((long) keyMs - timeMs);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = Math.max(keyMs, 0);
            }
        }
        return best;
    }

    /** A trim start moved to the nearest key frame, as getKeyFrameTime. */
    public static int adjustTrimTime(String path, int timeMs, AdjustMode mode) {
        return getKeyFrameTime(path, timeMs, SeekMode.mode_closer);
    }

    // ---------------------------------------------------------------- transcoding

    /**
     * The edit data of a trim-screen export: the inputs, the edit (0 keep the range, 3 delete it,
     * 5 join the spans of the multi-trim screens' clip list),
     * the output (an .mp3 takes the sound only) and the compressed size (0, 0 keeps the size). An
     * end of 0 means the end of the file; the range length is then lengthMs when given, else read
     * from the file.
     */
    public static SerializeEditData createTrimEditData(Context context, int editType, ArrayList<String> inputPaths,
                                                       String outputPath, String outputPath2, int startMs, int endMs,
                                                       int width, int height, int lengthMs) {
        SerializeEditData data = new SerializeEditData();
        data.inputFilePath = new ArrayList<String>(inputPaths);
        data.editType = editType;
        data.outputFilePath = outputPath;
        data.compressWidth = width;
        data.compressHeight = height;
        List clips = VideoEditorApplication.trimClipList;
        if (editType == 5 && clips != null && !clips.isEmpty()) {
            // the multi-trim screens hand their spans over in the application's clip list
            data.trimStartTime = new int[clips.size()];
            data.trimDuration = new int[clips.size()];
            for (int i = 0; i < clips.size(); i++) {
                MediaClipTrim clip = (MediaClipTrim) clips.get(i);
                data.trimStartTime[i] = clip.startTime;
                data.trimDuration[i] = clip.endTime - clip.startTime;
            }
            return data;
        }
        int length = endMs > startMs ? endMs - startMs
                : lengthMs > 0 ? lengthMs : rangeLength(inputPaths.get(0), startMs, 0);
        data.trimStartTime = new int[]{startMs};
        data.trimDuration = new int[]{length};
        return data;
    }

    /**
     * Starts a trim-screen export as the trim screen does: the app's share screen, handed the edit
     * data under "date", runs it through a Tools instance.
     */
    public static void startExport(Activity activity, int editType, ArrayList<String> inputPaths, String outputPath,
                                   String outputPath2, int startMs, int endMs, int width, int height, int lengthMs,
                                   String editorType) {
        Intent intent = new Intent();
        intent.setClassName(activity, "media.video.music.slideshow.effect.activity.ShareActivity");
        intent.putExtra("exporttype", String.valueOf(editType));
        intent.putExtra("editor_type", editorType);
        intent.putExtra("date", createTrimEditData(activity, editType, inputPaths, outputPath, outputPath2,
                startMs, endMs, width, height, lengthMs));
        activity.startActivity(intent);
    }

    /**
     * ffmpeg arguments that write the edit data's output: the kept ranges joined in order, scaled
     * to the compressed size, as H.264/AAC, or as MP3 sound for an .mp3 output.
     */
    static List<String> exportArgs(SerializeEditData data) {
        String first = data.inputFilePath.get(0);
        List<String> files = new ArrayList<String>();
        List<int[]> ranges = new ArrayList<int[]>();
        if (data.editType == 3) {
            int start = data.trimStartTime[0];
            int end = start + data.trimDuration[0];
            int total = getVideoRealWidthHeight(first)[3];
            if (start > 0) {
                files.add(first);
                ranges.add(new int[]{0, start});
            }
            if (total > end) {
                files.add(first);
                ranges.add(new int[]{end, total});
            }
        } else {
            for (int i = 0; i < data.trimStartTime.length; i++) {
                files.add(data.inputFilePath.get(Math.min(i, data.inputFilePath.size() - 1)));
                ranges.add(new int[]{data.trimStartTime[i], data.trimStartTime[i] + data.trimDuration[i]});
            }
        }
        boolean audioOnly = data.outputFilePath.toLowerCase(Locale.US).endsWith(".mp3");
        JSONObject probe = probe(first);
        boolean hasAudio = probe != null && stream(probe, "audio") != null;
        String scale = scale(data.compressWidth, data.compressHeight);

        List<String> args = new ArrayList<String>();
        for (int i = 0; i < files.size(); i++) {
            args.addAll(inputArgs(files.get(i), ranges.get(i)[0], ranges.get(i)[1]));
        }
        if (files.size() > 1) {
            StringBuilder filter = new StringBuilder();
            for (int i = 0; i < files.size(); i++) {
                filter.append(audioOnly ? "" : "[" + i + ":v:0]").append(hasAudio ? "[" + i + ":a:0]" : "");
            }
            filter.append("concat=n=").append(files.size()).append(":v=").append(audioOnly ? 0 : 1)
                    .append(":a=").append(hasAudio ? 1 : 0).append(audioOnly ? "" : "[v]").append(hasAudio ? "[a]" : "");
            if (!audioOnly && !scale.isEmpty()) {
                filter.append(";[v]").append(scale.substring(1)).append("[vs]");
            }
            args.addAll(Arrays.asList("-filter_complex", filter.toString()));
            if (!audioOnly) {
                args.addAll(Arrays.asList("-map", scale.isEmpty() ? "[v]" : "[vs]"));
            }
            if (hasAudio) {
                args.addAll(Arrays.asList("-map", "[a]"));
            }
        } else if (!audioOnly && !scale.isEmpty()) {
            args.addAll(Arrays.asList("-vf", scale.substring(1)));
        }
        if (audioOnly) {
            args.addAll(Arrays.asList("-vn", "-c:a", "libmp3lame", "-q:a", "2"));
        } else {
            args.addAll(videoCodecArgs());
        }
        args.add(data.outputFilePath);
        return args;
    }

    /** Length in ms of what exportArgs writes. */
    static int exportLength(SerializeEditData data) {
        if (data.editType == 3) {
            return Math.max(getVideoRealWidthHeight(data.inputFilePath.get(0))[3] - data.trimDuration[0], 0);
        }
        int length = 0;
        for (int d : data.trimDuration) {
            length += d;
        }
        return length;
    }

    /**
     * Reverses the range startMs..endMs (0, 0: the whole file) of the first input into outputPath,
     * scaled to width x height when both are above 0, the sound reversed too when reverseAudio is
     * 1. Posts message 5 to the handler as it goes (arg1 percent done, arg2 100, obj finished), and
     * message 9 when ffmpeg fails. The temp dir and last flag of the native call are not needed.
     */
    public static void startVideoReverse(Activity activity, final Handler handler, ArrayList<String> inputPaths,
                                         final String outputPath, int startMs, int endMs, int reverseAudio,
                                         int width, int height, String tempDir, boolean keepTemp) {
        final String input = inputPaths.get(0);
        final List<String> args = inputArgs(input, startMs, endMs);
        String video = "reverse" + scale(width, height);
        args.addAll(Arrays.asList("-vf", video));
        if (reverseAudio == 1) {
            args.addAll(Arrays.asList("-af", "areverse"));
        }
        args.addAll(videoCodecArgs());
        args.add(outputPath);
        final int length = rangeLength(input, startMs, endMs);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = transcode(args, length, handler);
                if (transcodeAborted) {
                    return;
                }
                Message msg = Message.obtain(handler, ok ? 5 : 9);
                msg.arg1 = 100;
                msg.arg2 = 100;
                msg.obj = ok ? Boolean.TRUE : outputPath;
                handler.sendMessage(msg);
            }
        }, "Tools-reverse").start();
    }

    /** Stops the running transcode; transcodeIdle turns true once ffmpeg has ended. */
    public static void nativeAbortTranscoding() {
        synchronized (Tools.class) {
            if (transcodeProcess != null) {
                transcodeAborted = true;
                transcodeProcess.destroy();
            }
        }
    }

    /**
     * Runs ffmpeg with the given arguments (after "ffmpeg"), reporting progress to the handler as
     * message 5 when one is given. True when ffmpeg ends with status 0.
     */
    static boolean transcode(List<String> args, int lengthMs, Handler handler) {
        List<String> cmd = new ArrayList<String>(Arrays.asList("ffmpeg", "-nostdin", "-y", "-v", "error",
                "-progress", "pipe:1"));
        cmd.addAll(args);
        Process process;
        synchronized (Tools.class) {
            transcodeIdle = false;
            transcodeAborted = false;
            try {
                process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            } catch (Exception e) {
                Log.e(TAG, "ffmpeg did not start: " + e);
                transcodeIdle = true;
                return false;
            }
            transcodeProcess = process;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("out_time_us=") && handler != null && lengthMs > 0) {
                    try {
                        long doneMs = Long.parseLong(line.substring(12).trim()) / 1000;
                        Message msg = Message.obtain(handler, 5);
                        msg.arg1 = (int) Math.min(99, doneMs * 100 / lengthMs);
                        msg.arg2 = 100;
                        msg.obj = Boolean.FALSE;
                        handler.sendMessage(msg);
                    } catch (NumberFormatException e) {
                        // "N/A" before the first frame
                    }
                } else if (!line.contains("=")) {
                    Log.w(TAG, "ffmpeg: " + line);
                }
            }
            return process.waitFor() == 0 && !transcodeAborted;
        } catch (Exception e) {
            Log.e(TAG, "ffmpeg: " + e);
            return false;
        } finally {
            synchronized (Tools.class) {
                transcodeProcess = null;
                transcodeIdle = true;
            }
        }
    }

    /** "-ss start -t length -i input", the range left out where it is the whole file. */
    static List<String> inputArgs(String input, int startMs, int endMs) {
        List<String> args = new ArrayList<String>();
        if (startMs > 0) {
            args.addAll(Arrays.asList("-ss", seconds(startMs)));
        }
        if (endMs > startMs) {
            args.addAll(Arrays.asList("-t", seconds(endMs - startMs)));
        }
        args.addAll(Arrays.asList("-i", input));
        return args;
    }

    static List<String> videoCodecArgs() {
        return Arrays.asList("-c:v", "libx264", "-preset", "veryfast", "-pix_fmt", "yuv420p", "-c:a", "aac",
                "-movflags", "+faststart");
    }

    /** ",scale=w:h" when both sides are above 0, else "". */
    static String scale(int width, int height) {
        return width > 0 && height > 0 ? ",scale=" + (width / 2 * 2) + ":" + (height / 2 * 2) : "";
    }

    static int rangeLength(String input, int startMs, int endMs) {
        if (endMs > startMs) {
            return endMs - startMs;
        }
        return Math.max(getVideoRealWidthHeight(input)[3] - startMs, 0);
    }

    private static String seconds(int ms) {
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }

    // ---------------------------------------------------------------- ffprobe

    private static JSONObject probe(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        String out = output(Arrays.asList("ffprobe", "-v", "error", "-print_format", "json", "-show_format",
                "-show_streams", path));
        if (out == null) {
            return null;
        }
        try {
            JSONObject probe = new JSONObject(out);
            return probe.has("format") ? probe : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The first stream of the type; a cover picture does not count as video. */
    private static JSONObject stream(JSONObject probe, String type) {
        JSONArray streams = probe.optJSONArray("streams");
        for (int i = 0; streams != null && i < streams.length(); i++) {
            JSONObject s = streams.optJSONObject(i);
            JSONObject disposition = s.optJSONObject("disposition");
            if (type.equals(s.optString("codec_type"))
                    && (disposition == null || disposition.optInt("attached_pic") == 0)) {
                return s;
            }
        }
        return null;
    }

    private static int durationMs(JSONObject probe, JSONObject stream) {
        double seconds = stream == null ? Double.NaN : stream.optDouble("duration");
        if (Double.isNaN(seconds)) {
            seconds = probe.optJSONObject("format").optDouble("duration");
        }
        return Double.isNaN(seconds) ? 0 : (int) Math.round(seconds * 1000);
    }

    /** Clockwise display rotation in degrees: 0, 90, 180 or 270. */
    private static int rotation(JSONObject video) {
        double degrees = 0;
        JSONObject tags = video.optJSONObject("tags");
        if (tags != null && tags.has("rotate")) {
            degrees = tags.optDouble("rotate", 0);
        }
        JSONArray sideData = video.optJSONArray("side_data_list");
        for (int i = 0; sideData != null && i < sideData.length(); i++) {
            if (sideData.optJSONObject(i).has("rotation")) {
                // the display matrix turns counter-clockwise
                degrees = -sideData.optJSONObject(i).optDouble("rotation", 0);
            }
        }
        return (((int) Math.round(degrees)) % 360 + 360) % 360;
    }

    private static int codecId(String name) {
        String[] names = {"h263", "mjpeg", "mpeg4", "h264", "vp8", "vp9", "hevc", "mp2", "mp3", "aac", "ac3",
                "vorbis", "pcm_s16le", "amr_nb", "amr_wb"};
        int[] ids = {4, 7, 12, 27, 139, 167, 173, 86016, 86017, 86018, 86019, 86021, 65536, 73728, 73729};
        int index = Arrays.asList(names).indexOf(name);
        return index < 0 ? 0 : ids[index];
    }

    // ---------------------------------------------------------------- processes

    /** Exit status of the command, -1 when it does not start. */
    private static int exec(List<String> cmd) {
        try {
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while (reader.readLine() != null) {
                // drained so the process never blocks on a full pipe
            }
            return process.waitFor();
        } catch (Exception e) {
            Log.e(TAG, cmd.get(0) + ": " + e);
            return -1;
        }
    }

    /** Standard output of the command, null when it fails. */
    private static String output(List<String> cmd) {
        try {
            Process process = new ProcessBuilder(cmd)
                    .redirectError(ProcessBuilder.Redirect.to(new File("/dev/null"))).start();
            StringBuilder out = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
            return process.waitFor() == 0 ? out.toString() : null;
        } catch (Exception e) {
            Log.e(TAG, cmd.get(0) + ": " + e);
            return null;
        }
    }

    // ---------------------------------------------------------------- storage (1: the phone's
    // storage, 2: a second one; this machine has one, so both measure the same place)

    private static File storage(int type) {
        File dir = Environment.getExternalStorageDirectory();
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        return dir == null ? new File("/") : dir;
    }

    /** Free KB. */
    public static long getFreeSpace(int type) {
        return storage(type).getUsableSpace() / 1024;
    }

    public static long getFreeSpaceKb(int type) {
        return getFreeSpace(type);
    }

    public static long getAvailableSize(int type) {
        return getFreeSpace(type);
    }

    public static long getAvailableSpace(int type) {
        return getFreeSpace(type);
    }

    /** Free bytes. */
    public static long getAvailableStorage(int type) {
        return storage(type).getUsableSpace();
    }

    /** Total bytes. */
    public static long getTotalSpace(int type) {
        return storage(type).getTotalSpace();
    }

    public static void logSpaceInfo(long freeKb, long needKb, int width, int height, long inputKb) {
        Log.i(TAG, "space free:" + freeKb + "KB need:" + needKb + "KB size:" + width + "x" + height + " input:" + inputKb + "KB");
    }

    public static void logExportSpace(long freeKb, long needKb, int width, int height, long inputKb) {
        logSpaceInfo(freeKb, needKb, width, height, inputKb);
    }

    public static void recordSpaceInfo(long freeKb, long needKb, int width, int height, long inputKb) {
        logSpaceInfo(freeKb, needKb, width, height, inputKb);
    }

    public static void checkExportSize(long freeKb, long needKb, int width, int height, long inputKb) {
        logSpaceInfo(freeKb, needKb, width, height, inputKb);
    }

    public static void onExportStart() {
        Log.i(TAG, "export start, free " + getFreeSpace(1) + "KB");
    }

    // ---------------------------------------------------------------- changelog: a JSON array of
    // {"title", "info"} in the app's assets, one file per language and a default one

    /** "changelog/changelog_<language>.json", or "changelog/changelog.json" as the default. */
    public static String getChangelogFilePath(Context context, boolean useDefault) {
        if (useDefault) {
            return "changelog/changelog.json";
        }
        return "changelog/changelog_" + context.getResources().getConfiguration().locale.getLanguage() + ".json";
    }

    /** The asset's text, "" when there is none. */
    public static String readFileContent(Context context, String assetPath) {
        try {
            InputStream in = context.getAssets().open(assetPath);
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                StringBuilder text = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    text.append(line).append('\n');
                }
                return text.toString();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return "";
        }
    }

    /** The entries of a changelog, none when the text is not a JSON array. */
    public static ArrayList<AppInfo> parseChangelog(String json) {
        ArrayList<AppInfo> entries = new ArrayList<AppInfo>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                AppInfo entry = new AppInfo();
                entry.title = item.optString("title");
                entry.info = item.optString("info");
                entries.add(entry);
            }
        } catch (Exception e) {
            Log.w(TAG, "changelog: " + e);
        }
        return entries;
    }

    // ---------------------------------------------------------------- screen and flags

    /** {width, height} of the screen in pixels. */
    public static float[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new float[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static float scaleSize(float size, float scale) {
        return size * scale;
    }

    public static boolean isProVersion(Context context) {
        return false;
    }

    /** The debug, developer and test modes are those of a debuggable build. */
    public static boolean isDebugMode(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebug(Context context) {
        return isDebugMode(context);
    }

    public static boolean isDebugEnabled(Context context) {
        return isDebugMode(context);
    }

    public static boolean isDeveloperMode(Context context) {
        return isDebugMode(context);
    }

    public static boolean isTestMode(Context context) {
        return isDebugMode(context);
    }

    public static boolean isAutoUpload(Context context) {
        return isDebugMode(context);
    }

    public static boolean isAppendLogEnabled(Context context) {
        return isDebugMode(context);
    }

    public static boolean isSupportExportInfo(Context context) {
        return isDebugMode(context);
    }
}

/*
 * Runs ffmpeg as one child process at a time, held in the static process field. An export calls
 * allocEncodingBuffer and StartEncode, then EncodeFrame once per frame, then EndEncode, which
 * closes ffmpeg's input and waits for its exit code. MixSound and EncodeGif each run their own
 * ffmpeg over a finished file. Every launch and wait goes through start and finish, which lock the
 * class, so AbortEncode can destroy whichever process is live. The aborted flag makes every later
 * start refuse until allocEncodingBuffer clears it.
 */
package hl.productor.fxlib;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import media.video.music.slideshow.effect.model.FxSoundClip;
import media.video.music.slideshow.effect.model.MusicClip;
import media.video.music.slideshow.effect.model.MusicEntity;
import media.video.music.slideshow.effect.model.TimelineProject;
import media.video.music.slideshow.effect.tool.LogUtil;

/**
 * The export encoder: the buffer each Output frame is read back into (4 bytes a pixel, RGBA, rows
 * bottom up as GL reads them), and the encoding of those frames into an H.264 mp4, which is handed
 * to Debian's ffmpeg (frames on its standard input). The project's music, voice-over and sound
 * effects are then mixed into the file (MixSound). An abort stops the export at its next frame, or
 * ends the mix that is running.
 */
public class VideoEncoder {
    static final String TAG = "VideoEncoder";

    static ByteBuffer encodingBuffer = null;
    /**
     * Volatile, because AbortEncode can set it from another thread while the export loop reads it.
     */
    static volatile boolean aborted = false;

    static Process process = null;
    static OutputStream frameInput = null;
    static byte[] frameBytes = null;

    public static ByteBuffer allocEncodingBuffer(int width, int height) {
        int size = width * height * 4;
        // Reallocated only when too small, so the buffer can be larger than the current frame. A
        // 1280x720 frame needs 3,686,400 bytes.
        if (encodingBuffer == null || encodingBuffer.capacity() < size) {
            encodingBuffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
        }
        // Starting a new export clears an earlier abort; no other code clears it.
        aborted = false;
        return encodingBuffer;
    }

    public static boolean isAborted() {
        return aborted;
    }

    public static void AbortEncode() {
        // The flag is set before taking the lock. A start already waiting on the lock then
        // refuses, and EncodeFrame stops at once.
        aborted = true;
        synchronized (VideoEncoder.class) {
            if (process != null) {
                // Destroying the process makes waitFor in finish return, and ends the stdout read
                // loop in MixSound.
                process.destroy();
            }
        }
    }

    public static void ReleaseEncodingBuffer() {
        encodingBuffer = null;
    }

    /**
     * Starts writing width x height frames at fps frames a second into the mp4 at path. False
     * when ffmpeg cannot start.
     */
    public static boolean StartEncode(String path, int width, int height, int fps) {
        // Raw RGBA frames of this size and rate arrive on stdin ("-i -"). vflip turns the
        // bottom-up GL rows upright, and +faststart puts the index at the front of the file.
        List<String> cmd = new ArrayList<String>(Arrays.asList("ffmpeg", "-nostdin", "-y", "-v", "error",
                "-f", "rawvideo", "-pix_fmt", "rgba", "-s", width + "x" + height, "-r", "" + fps, "-i", "-",
                "-vf", "vflip", "-c:v", "libx264", "-preset", "veryfast", "-pix_fmt", "yuv420p",
                "-movflags", "+faststart", path));
        frameBytes = new byte[width * height * 4];
        // ffmpeg's own output and errors go to this process's streams; only stdin is used.
        if (!start(cmd, ProcessBuilder.Redirect.INHERIT)) {
            return false;
        }
        frameInput = process.getOutputStream();
        return true;
    }

    /**
     * Encodes the frame in the encoding buffer. False when the encoder has ended (an abort or a
     * failure).
     */
    public static boolean EncodeFrame() {
        // frameInput is null before StartEncode and after EndEncode, so a frame outside a run is
        // refused.
        if (aborted || frameInput == null) {
            return false;
        }
        // The duplicate has its own position and limit, so this read leaves the shared buffer's
        // position and limit untouched.
        ByteBuffer buf = encodingBuffer.duplicate();
        buf.position(0);
        // Copies at most one frame's bytes; extra capacity left over from a larger earlier size is
        // ignored.
        buf.get(frameBytes, 0, Math.min(frameBytes.length, buf.remaining()));
        try {
            // Blocks while ffmpeg's input pipe is full, so frames are produced no faster than
            // ffmpeg reads them.
            frameInput.write(frameBytes);
            return true;
        } catch (IOException e) {
            LogUtil.error(TAG, "encode: " + e);
            return false;
        }
    }

    /**
     * Ends the frames and waits for the file. True when ffmpeg wrote it.
     */
    public static boolean EndEncode() {
        try {
            if (frameInput != null) {
                // Closing stdin tells ffmpeg the input has ended; until then finish would keep
                // waiting.
                frameInput.close();
            }
        } catch (IOException e) {
            LogUtil.error(TAG, "end: " + e);
        }
        frameInput = null;
        return finish();
    }

    /**
     * Writes outputPath: the video of videoPath with the project's music, voice-over and sound
     * effects mixed in, each at its place on the timeline (looped where it loops), cut to duration
     * seconds. With no sound the video is copied as it is. Progress (0..100) goes to the listener.
     * True when ffmpeg wrote the file.
     */
    public static boolean MixSound(String videoPath, TimelineProject project, float duration, String outputPath,
                                   ProgressListener listener) {
        List<String> cmd = new ArrayList<String>(Arrays.asList("ffmpeg", "-nostdin", "-y", "-v", "error",
                "-progress", "pipe:1", "-i", videoPath));
        StringBuilder filter = new StringBuilder();
        // Counts only the sounds actually added. Because the video is input 0, the nth sound added
        // is ffmpeg input n.
        int inputs = 0;
        if (project != null && project.getMusicList() != null) {
            for (MusicClip m : project.getMusicList()) {
                inputs = addSound(cmd, filter, inputs, m.srcPath, m.trimStartTime, m.trimEndTime,
                        m.gVideoStartTime, m.gVideoEndTime, m.loop, m.musicVolume);
            }
        }
        if (project != null && project.getVoiceList() != null) {
            for (MusicEntity v : project.getVoiceList()) {
                inputs = addSound(cmd, filter, inputs, v.srcPath, v.trimStartTime, v.trimEndTime,
                        v.gVideoStartTime, v.gVideoEndTime, false, v.voiceVolume);
            }
        }
        if (project != null && project.getFxSoundList() != null) {
            for (FxSoundClip s : project.getFxSoundList()) {
                inputs = addSound(cmd, filter, inputs, s.srcPath, s.trimStartTime, s.trimEndTime,
                        s.gVideoStartTime, s.gVideoEndTime, s.loop, s.soundVolume);
            }
        }
        String total = seconds(duration);
        if (inputs == 0) {
            // When no sound was added, only the video stream is copied and the output has no audio
            // track.
            cmd.addAll(Arrays.asList("-map", "0:v", "-c:v", "copy"));
        } else {
            for (int i = 1; i <= inputs; i++) {
                filter.append("[a").append(i).append("]");
            }
            // normalize=0 keeps each input at its own volume. apad pads the mix with silence, and
            // atrim cuts it to total, so the audio always spans the whole video.
            filter.append("amix=inputs=").append(inputs).append(":duration=longest:normalize=0,apad,atrim=0:")
                    .append(total).append("[aout]");
            cmd.addAll(Arrays.asList("-filter_complex", filter.toString(), "-map", "0:v", "-map", "[aout]",
                    "-c:v", "copy", "-c:a", "aac"));
        }
        cmd.addAll(Arrays.asList("-t", total, "-movflags", "+faststart", outputPath));
        // stdout is piped for the -progress lines, which the loop below reads; errors are still
        // inherited.
        if (!start(cmd, ProcessBuilder.Redirect.PIPE)) {
            return false;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("out_time_us=") && listener != null && duration > 0) {
                    try {
                        long doneUs = Long.parseLong(line.substring(12).trim());
                        // out_time_us divided by duration*10000 gives a percentage. For 6,000,000
                        // us of a 12 s video: 6000000/10000/12 = 50. It is capped at 99, so 100
                        // comes only after a successful exit.
                        listener.onProgress((int) Math.min(99, doneUs / 10000 / duration));
                    } catch (NumberFormatException e) {
                        // "N/A" before the first packet
                    }
                }
            }
        } catch (IOException e) {
            LogUtil.error(TAG, "mix: " + e);
        }
        // Reaps the process even after a read error.
        boolean ok = finish();
        if (ok && listener != null) {
            listener.onProgress(100);
        }
        return ok;
    }

    /**
     * Writes the GIF at gifPath from the video at videoPath, at 10 frames a second. True when
     * ffmpeg wrote it.
     */
    public static boolean EncodeGif(String videoPath, String gifPath) {
        List<String> cmd = Arrays.asList("ffmpeg", "-nostdin", "-y", "-v", "error", "-i", videoPath,
                "-vf", "fps=10", gifPath);
        // The && skips finish when the launch failed or was refused.
        return start(cmd, ProcessBuilder.Redirect.INHERIT) && finish();
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }

    /**
     * One sound as an ffmpeg input and its filter chain [aN]: the part trimStart..trimEnd of the
     * file (seconds; trimEnd 0 for the whole file), repeated when it loops, cut to the time it plays
     * on the timeline, at volume (50 keeps the file's level) and delayed to its start.
     */
    static int addSound(List<String> cmd, StringBuilder filter, int inputs, String path, float trimStart,
                        float trimEnd, float start, float end, boolean loop, int volume) {
        // A missing file, or an empty or reversed timeline span, adds nothing and returns inputs
        // unchanged, so the numbering stays dense.
        if (path == null || !new File(path).isFile() || end <= start) {
            return inputs;
        }
        // An untrimmed loop repeats the whole file with the input option -stream_loop, which must
        // come before -i. A trimmed loop is repeated later by aloop instead.
        if (loop && trimEnd <= trimStart) {
            cmd.addAll(Arrays.asList("-stream_loop", "-1"));
        }
        cmd.addAll(Arrays.asList("-i", path));
        int n = inputs + 1;
        filter.append("[").append(n).append(":a]");
        // A range of 2.5..7.0 gives atrim=2.500:7.000. With no range, only a positive start is
        // cut.
        if (trimEnd > trimStart) {
            filter.append("atrim=").append(seconds(trimStart)).append(":").append(seconds(trimEnd)).append(",");
        } else if (trimStart > 0) {
            filter.append("atrim=start=").append(seconds(trimStart)).append(",");
        }
        // Timestamps restart at 0 after the cut. The fixed 44100 Hz rate keeps the aloop size
        // below in step.
        filter.append("asetpts=PTS-STARTPTS,aresample=44100,");
        if (loop && trimEnd > trimStart) {
            // aloop counts samples: a 4.5 s trim is 198450 samples, repeated without end until the
            // next atrim.
            filter.append("aloop=loop=-1:size=").append((long) ((trimEnd - trimStart) * 44100)).append(",");
        }
        long delayMs = (long) (start * 1000);
        // The cut is the playing span, end minus start. Volume 25 gives 0.50 and 100 gives 2.00. A
        // start of 3.25 s gives adelay=3250.
        filter.append("atrim=0:").append(seconds(end - start)).append(",volume=")
                .append(String.format(Locale.US, "%.2f", volume / 50f))
                .append(",adelay=").append(delayMs).append(":all=1[a").append(n).append("];");
        return n;
    }

    static boolean start(List<String> cmd, ProcessBuilder.Redirect output) {
        synchronized (VideoEncoder.class) {
            // After an abort, every launch is refused until allocEncodingBuffer clears the flag.
            if (aborted) {
                return false;
            }
            try {
                process = new ProcessBuilder(cmd).redirectOutput(output)
                        .redirectError(ProcessBuilder.Redirect.INHERIT).start();
                return true;
            } catch (IOException e) {
                LogUtil.error(TAG, "ffmpeg did not start: " + e);
                process = null;
                return false;
            }
        }
    }

    static boolean finish() {
        Process p;
        synchronized (VideoEncoder.class) {
            // Read under the lock but waited on outside it, so AbortEncode can take the lock
            // during the wait.
            p = process;
        }
        if (p == null) {
            return false;
        }
        try {
            // Success needs exit code 0 and no abort.
            return p.waitFor() == 0 && !aborted;
        } catch (InterruptedException e) {
            return false;
        } finally {
            synchronized (VideoEncoder.class) {
                // Cleared whatever the outcome, so no finished process stays in the field.
                process = null;
            }
        }
    }

    static String seconds(float s) {
        // Always uses a dot as the decimal point, whatever the locale; 1.5f gives "1.500".
        return String.format(Locale.US, "%.3f", s);
    }
}

/*
 * Records microphone audio as AAC in an MPEG-4 file under the app's external Voice folder, holding
 * one MediaRecorder and its output path in static fields that both methods share. startRecord must
 * run before stopRecord has anything to end. Both methods are synchronized on the class, so a
 * start and a stop racing on two threads see the two fields set or cleared together.
 */
package media.video.music.slideshow.effect.tool;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;

/**
 * Records a voice-over from the microphone into an AAC (.m4a) file in the app's Voice folder.
 * startRecord answers 0 when storage is missing, 1 when a take is already running, 2 when
 * recording is not allowed, 3 when the recorder fails, and 4 once it records.
 */
public final class RecordHelper {

    public static final int NO_STORAGE = 0;
    public static final int BUSY = 1;
    public static final int NOT_ALLOWED = 2;
    public static final int FAILED = 3;
    public static final int STARTED = 4;

    private static MediaRecorder recorder;
    private static String recordPath;

    private RecordHelper() {
    }

    public static synchronized int startRecord(Context context) {
        // This is checked before storage or permission, so a second start during a take returns
        // BUSY with no side effects.
        if (recorder != null) {
            return BUSY;
        }
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return NO_STORAGE;
        }
        File dir = context.getExternalFilesDir("Voice");
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return NO_STORAGE;
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            return NOT_ALLOWED;
        }
        // The millisecond timestamp gives each take its own name, such as voice_<millis>.m4a, so a
        // new take never overwrites an older one.
        String path = new File(dir, "voice_" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
        MediaRecorder r = new MediaRecorder();
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            r.setOutputFile(path);
            // prepare must come after the source, format, encoder and file setters, and a failure
            // in any of them lands in the catch.
            r.prepare();
            r.start();
        } catch (Exception e) {
            // The recorder is released and not stored, so recorder stays null and a later start
            // can try again.
            r.release();
            return FAILED;
        }
        // The fields are set only after start succeeds, so a non-null recorder means a take is
        // running.
        recorder = r;
        recordPath = path;
        return STARTED;
    }

    /** Ends the take and returns its file, or null when nothing was recording. */
    public static synchronized String stopRecord(Context context) {
        if (recorder == null) {
            return null;
        }
        String path = recordPath;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // A take stopped right after it started holds no audio.
            new File(path).delete();
            path = null;
        } finally {
            // This runs whether stop succeeded or threw, so the recorder is always freed and the
            // next start is not answered with BUSY.
            recorder.release();
            recorder = null;
            recordPath = null;
        }
        return path;
    }
}

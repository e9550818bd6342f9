/*
 * Plays one segment of an audio file in a started service, from a start time to an end time in
 * milliseconds, and can loop that segment. The first start command reads path, starttime, endtime
 * and isLoop from the intent extras and prepares a MediaPlayer positioned at the start; later
 * commands reuse that player. Each time playback starts, a daemon Timer runs ProgressTask every 50
 * ms to pause or seek back once the position nears the end time. When the file itself finishes,
 * the service stops, and onDestroy cancels the timer and releases the player.
 */
package media.video.music.slideshow.effect.activity;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

import media.video.music.slideshow.effect.tool.LogUtil;

public class AudioService extends Service implements MediaPlayer.OnCompletionListener {

    /**
     * Null until the first start command that carries extras; the range and loop fields below are
     * filled in that same step.
     */
    MediaPlayer mediaPlayer;
    private int startTime;
    private int endTime;
    private boolean loop = false;
    private Timer timer = null;
    private ProgressTask progressTask = null;

    /**
     * Serves both as the timer period and as the look-ahead when comparing the position with
     * endTime.
     */
    private final int progressIntervalMs = 50;

    private final IBinder binder = new LocalBinder();

    /**
     * Has no methods, so a bound client gets only a handle; playback is controlled through start
     * commands.
     */
    class LocalBinder extends Binder {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is only logged, and START_STICKY_COMPATIBILITY is returned without
        // touching any player.
        if (null == intent) {
            LogUtil.info("VIDEOEDIT", "AudioService onStartCommand intent is NULL");
            return START_STICKY_COMPATIBILITY;
        }
        // Extras are read only while no player exists, so a later start command with another path
        // or range is ignored until the service is destroyed.
        if (mediaPlayer == null) {
            Bundle bundle = intent.getExtras();
            if (null == bundle) {
                LogUtil.warn("VIDEOEDIT", "AudioService onStartCommand Bundle is NULL");
                return START_STICKY_COMPATIBILITY;
            }
            String path = bundle.getString("path");
            startTime = bundle.getInt("starttime");
            endTime = bundle.getInt("endtime");
            loop = bundle.getBoolean("isLoop");
            mediaPlayer = new MediaPlayer();
            if (null == mediaPlayer) {
                return START_STICKY_COMPATIBILITY;
            }
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);
                // prepare() loads synchronously on the thread that delivers start commands; the
                // seek that follows places the first start at startTime.
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.seekTo(startTime);
            } catch (Exception e) {
                e.printStackTrace();
                return START_STICKY_COMPATIBILITY;
            }
            if (null == timer) {
                // Created as a daemon so the timer thread by itself does not keep the process
                // alive.
                timer = new Timer(true);
            }
        }

        // Runs on the first start and whenever the player is not playing, for example after a
        // non-looping segment paused; a command that arrives while audio is playing changes
        // nothing.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.setLooping(loop);
            if (null != timer) {
                // purge only drops cancelled tasks from the queue; the old task is cancelled just
                // below before a new one is scheduled, so one task polls at a time.
                timer.purge();
            } else {
                timer = new Timer(true);
            }
            if (null != progressTask) {
                try {
                    progressTask.cancel();
                    progressTask = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            progressTask = new ProgressTask();
            // Delay 0 and a 50 ms period, so the first check runs as soon as playback starts.
            timer.schedule(progressTask, 0, progressIntervalMs);
            mediaPlayer.start();

        }
        return START_STICKY;
    }

    private class ProgressTask extends TimerTask {
        @Override
        public void run() {
            LogUtil.info("AUDIOSERVICE", "AudioService continue");
            try {
                if (null != mediaPlayer && mediaPlayer.isPlaying()) {
                    LogUtil.info("AUDIOSERVICE", "AudioService getDuration");
                    int time = mediaPlayer.getCurrentPosition();
                    LogUtil.info("AudioService", "time:" + time + "  duration:" + mediaPlayer.getDuration());
                    // Example: with endTime 10000, a position of 9960 gives 10010 >= 10000, so the
                    // segment is treated as ended up to one period early instead of overshooting.
                    if (time + progressIntervalMs >= endTime) {

                        LogUtil.info("AUDIOSERVICE", "reach end_time" + endTime + "seekto start_time" + startTime + " isLoop:" + loop);
                        // When looping, the player seeks back to startTime and keeps playing;
                        // otherwise it pauses and stays paused until another start command.
                        if (loop) {
                            mediaPlayer.seekTo(startTime);
                        } else {
                            mediaPlayer.pause();
                        }
                    }
                }
            } catch (Exception e) {
                // ignored
            }
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.info("AUDIOSERVICE", "AudioService onDestroy entry");
        // The timer and task are cancelled before the player is stopped and released, so polling
        // ends first; with no player, nothing is cleaned up.
        if (null != mediaPlayer) {
            if (null != timer) {
                timer.purge();
                timer.cancel();
                timer = null;
                if (null != progressTask) {
                    progressTask.cancel();
                }
            }
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}

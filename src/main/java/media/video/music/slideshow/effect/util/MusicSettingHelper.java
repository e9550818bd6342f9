/*
 * Shows a full-screen overlay for trimming a chosen music track. The caller sets a MusicInfo and
 * calls show(), which adds the inflated view through WindowManager and wires it in initViews. The
 * range seek bar and the duration dialog both write the shared startTime and endTime fields, in
 * milliseconds of the shared MediaPlayer's track. Each committed change is reported to
 * ResultListener with code 3 and the times as "music_start" and "music_end" extras. OK builds a
 * SoundEntity and reports code 2, and cancel stops playback and reports code 0. updateProgress
 * moves the playback marker inside the chosen range.
 */
package media.video.music.slideshow.effect.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.manager.MusicDataManager;
import media.video.music.slideshow.effect.model.MusicInfo;
import media.video.music.slideshow.effect.tool.MusicRangeSeekBar;
import media.video.music.slideshow.effect.tool.TimedToast;

import org.json.JSONException;
import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.SoundEntity;

public class MusicSettingHelper
{
    private final String TAG = "MusicSetHelper";
    private LayoutInflater inflater;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    private View dialogView;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView nameText;
    private TextView tipText;
    private MusicInfo selectedMusic;
    private MusicRangeSeekBar rangeSeekBar;
    private Button playButton;
    private Button okButton;
    private LinearLayout cancelButton;
    private Context context;
    /**
     * Start and end of the chosen range in milliseconds within the track; initViews resets them to
     * 0 and the player's full duration.
     */
    private int startTime;
    private int endTime;
    private ResultListener resultListener;
    private MediaPlayer mediaPlayer;
    private MusicDataManager musicManager;
    /**
     * Copied into SoundEntity.musicset_video when the music is added; initViews sets it back to 50
     * each time the dialog opens.
     */
    private int musicSetVideo = 50;
    private int defaultVolume = 50;
    /**
     * Copied into SoundEntity.isLoop on OK; the loop click case flips it.
     */
    private boolean isLoop = true;
    private ImageView loopButton;
    /**
     * Play state captured when a thumb is pressed, so playback resumes after release only if it
     * was running before.
     */
    private boolean wasPlaying;
    private boolean isShowing = false;
    private Button durationButton;

    public MusicSettingHelper(Context context, MediaPlayer mediaPlayer, ResultListener resultListener, MusicDataManager musicManager)
    {
        this.context = context;
        this.mediaPlayer = mediaPlayer;
        this.resultListener = resultListener;
        this.musicManager = musicManager;

    }

    public void setMusic(MusicInfo info)
    {
        selectedMusic = info;

    }

    /**
     * Only fills a missing player; a player that is already set is never replaced by this call.
     */
    public void setMediaPlayer(MediaPlayer mediaPlayer)
    {
        if (this.mediaPlayer == null && mediaPlayer != null)
        {
            this.mediaPlayer = mediaPlayer;
        }
    }

    /**
     * Does nothing unless a track with a path was set via setMusic.
     */
    public void show()
    {
        if (selectedMusic != null && selectedMusic.path != null)
        {

            isShowing = true;
            showDialog();
        }

    }

    private void showDialog()
    {
        // context is cast to Activity, so it must be one. The overlay opens only while that
        // activity is neither finishing nor destroyed; otherwise an error toast is shown.
        if ((context != null && mediaPlayer != null) && (!((Activity) context).isFinishing() && !VideoEditorApplication.isActivityDestroyed((Activity) context)))
        {

            // The inflater and dialogView are created together once and reused on later shows, so
            // dialogView is non-null whenever inflater is.
            if (inflater == null)
            {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                dialogView = inflater.inflate(R.layout.dialog_bottom_music_setting, null);
            }

            if (windowManager == null)
            {
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            }

            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            // FLAG_NOT_FOCUSABLE keeps key input going to the window underneath while the overlay
            // covers the whole screen.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.gravity = Gravity.CENTER;

            layoutParams.x = 0;
            layoutParams.y = 0;

            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            // A non-null parent means the view is still attached from an earlier show; adding it
            // again would throw, so only the views are re-initialised.
            if (dialogView.getParent() == null)
            {
                try
                {
                    windowManager.addView(dialogView, layoutParams);
                }
                catch (Exception e)
                {

                    e.printStackTrace();
                    TimedToast.show("Open Error!", Toast.LENGTH_SHORT);
                    return;
                }

            }

            // Runs on every show, rebinding the listeners and resetting the range to the full
            // track.
            initViews(dialogView);
        }
        else
        {
            TimedToast.show("Open Error!", Toast.LENGTH_SHORT);
        }

    }

    /**
     * Looks up the dialog's widgets, attaches the click and range listeners, and sets the range to
     * the whole track with its time labels.
     */
    private void initViews(View dialogView)
    {
        nameText = (TextView) dialogView.findViewById(media.video.music.slideshow.effect.R.id.tv_musicsetting_name);
        startTimeText = (TextView) dialogView.findViewById(media.video.music.slideshow.effect.R.id.tx_music_starttime);
        endTimeText = (TextView) dialogView.findViewById(media.video.music.slideshow.effect.R.id.tx_music_endtime);
        tipText = (TextView) dialogView.findViewById(media.video.music.slideshow.effect.R.id.tv_touch_tip);

        playButton = (Button) dialogView.findViewById(media.video.music.slideshow.effect.R.id.bt_musicsetting_item_play);
        okButton = (Button) dialogView.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_ok);
        cancelButton = (LinearLayout) dialogView.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_cancel);
        rangeSeekBar = (MusicRangeSeekBar) dialogView.findViewById(media.video.music.slideshow.effect.R.id.music_rangeseekbar);

        ClickHandler clickHandler = new ClickHandler();
        cancelButton.setOnClickListener(clickHandler);
        okButton.setOnClickListener(clickHandler);
        playButton.setOnClickListener(clickHandler);
        // The play button starts in the selected state.
        playButton.setSelected(true);
        if (selectedMusic != null)
        {
            nameText.setText(selectedMusic.name);
            try
            {
                endTime = mediaPlayer.getDuration();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            musicSetVideo = 50;


        }

        rangeSeekBar.setOnRangeSeekBarChangeListener(new MusicRangeSeekBar.OnRangeSeekBarChangeListener<Number>()
        {
            @Override
            public void onRangeSeekBarValuesChanged(MusicRangeSeekBar<Number> bar, int which, Number minValue, Number maxValue, int action)
            {
                // Callbacks with which == -1 are ignored; 0 is handled as the left thumb and any
                // other value as the right one.
                if (which != -1)
                {
                    // On press, remember whether playback was running, pause it and move the
                    // progress marker back to the range start.
                    if (action == MotionEvent.ACTION_DOWN)
                    {
                        wasPlaying = mediaPlayer.isPlaying();
                        mediaPlayer.pause();
                        rangeSeekBar.setProgress(0);
                    }
                    else
                    {
                        int duration = mediaPlayer.getDuration();
                        // Thumb values are percentages of the track. For example, duration 200000
                        // ms with min 25 and max 80 gives start 50000 and end 160000.
                        startTime = (int) (duration * (Float.valueOf(minValue.floatValue()) / 100));
                        endTime = (int) (duration * (Float.valueOf(maxValue.floatValue()) / 100));

                        Float aFloat = Float.valueOf(maxValue.floatValue());

                        // Keeps the range at least 1000 ms long by moving the thumb that was not
                        // dragged. Left drag, duration 60000: start 59500 and end 60000 push end
                        // to 61000, which is past the track, so end becomes 60000 and start 59000.
                        // Right drag: start 200 and end 700 push start to -800, so start becomes 0
                        // and end 1000.
                        if ((endTime - startTime) < 1000)
                        {
                            if (which == 0)
                            {//左边游标移动
                                endTime = endTime + 1000;
                                if (endTime > duration)
                                {
                                    endTime = duration;
                                    startTime = duration - 1000;
                                    rangeSeekBar.setNormalizedMinValue((float) startTime / duration);
                                }
                                rangeSeekBar.setNormalizedMaxValue((float) endTime / duration);
                            }
                            else
                            {
                                startTime = startTime - 1000;
                                if (startTime < 0)
                                {
                                    startTime = 0;
                                    endTime = 1000;
                                    rangeSeekBar.setNormalizedMaxValue((float) endTime / duration);
                                }
                                rangeSeekBar.setNormalizedMinValue((float) startTime / duration);
                            }
                        }
                        startTimeText.setText(SystemUtility.getTimeMinSecFormt(startTime));
                        endTimeText.setText(SystemUtility.getTimeMinSecFormt(endTime));
                        tipText.setText(SystemUtility.getTimeMinSecFormt((endTime - startTime)));
                        // Only release or cancel commits the range: listener code 3, a seek to the
                        // new start, and a resume if it was playing. Moves in between only refresh
                        // the labels.
                        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                        {
                            if (resultListener != null)
                            {
                                Intent intent = new Intent();
                                intent.putExtra("music_start", startTime);
                                intent.putExtra("music_end", endTime);
                                resultListener.onResult(0, 3, intent);
                                mediaPlayer.seekTo(startTime);
                                if (wasPlaying)
                                {
                                    // On resume the tip shows the position playback restarts from
                                    // instead of the range length.
                                    tipText.setText(SystemUtility.getTimeMinSecFormt(startTime));
                                    mediaPlayer.start();
                                }
                            }
                        }
                    }
                }
            }
        });

        // 设置默认起始播放时间以及结束播放时间
        rangeSeekBar.setNormalizedMinValue(0d);
        rangeSeekBar.setNormalizedMaxValue(1d);
        startTime = 0;
        // The end is read from the player again here, so the range always opens as the whole
        // track.
        endTime = mediaPlayer.getDuration();
        startTimeText.setText(SystemUtility.getTimeMinSecFormt(startTime));
        endTimeText.setText(SystemUtility.getTimeMinSecFormt(endTime));

        // The duration button opens the numeric time dialog from showFastSetting.
        durationButton = (Button) dialogView.findViewById(media.video.music.slideshow.effect.R.id.bt_duration_selection);
        durationButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showFastSetting();
            }
        });
    }

    /**
     * Opens a duration input dialog. Its click listener copies the chosen start and end into the
     * shared fields, the seek bar and the labels.
     */
    private void showFastSetting()
    {
        if (mediaPlayer != null)
        {
            View.OnClickListener startListener = new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    int op = 0;
                    // The clicked view's tag must hold an int array of the start and end in
                    // milliseconds.
                    int[] timeArray = (int[]) v.getTag();
                    if (timeArray[0] != startTime)
                    {
                        op = 1;
                        startTime = timeArray[0];
                        startTimeText.setText(SystemUtility.getTimeMinSecFormt(startTime));
                        rangeSeekBar.setNormalizedMinValue((float) startTime / mediaPlayer.getDuration());
                    }
                    if (timeArray[1] != endTime)
                    {
                        op = 1;
                        endTime = timeArray[1];
                        rangeSeekBar.setNormalizedMaxValue((float) endTime / mediaPlayer.getDuration());
                        endTimeText.setText(SystemUtility.getTimeMinSecFormt(endTime));
                    }
                    // op marks a real change. If both values equal the current ones, there is no
                    // seek, no report and no event.
                    if (op == 1)
                    {
                        StatisticsUtil.onEventObject("\u4f7f\u7528FastSetting", new JSONObject());
                        mediaPlayer.seekTo(startTime);

                        rangeSeekBar.setProgress(0);
                        if (resultListener != null)
                        {
                            Intent intent = new Intent();
                            intent.putExtra("music_start", startTime);
                            intent.putExtra("music_end", endTime);
                            resultListener.onResult(0, 3, intent);
                        }


                        // When paused, the tip shows the new range length, as the seek bar does
                        // after a drag.
                        if (!mediaPlayer.isPlaying())
                        {
                            tipText.setText(SystemUtility.getTimeMinSecFormt(endTime - startTime));
                        }
                    }


                }
            };

            // Maps the seek bar's 0 to 1 fraction back to milliseconds. For example, start 10000,
            // end 30000 and progress 0.25 give 15000.
            int progress = (int) (rangeSeekBar.getProgress() * (endTime - startTime)) + startTime;
            // The dialog receives the current position, bounds of 0 to the track duration, and the
            // current start and end.
            DialogUtils.showDurationInputFull(context,
                    startListener,
                    null,
                    progress,
                    0,
                    mediaPlayer.getDuration(),
                    startTime,
                    endTime,
                    false,
                    0, 7);
        }
    }

    /**
     * Dispatches the overlay's button clicks by view id.
     */
    public class ClickHandler implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case media.video.music.slideshow.effect.R.id.bt_dialog_cancel:

                    dismiss();

                    break;

                case media.video.music.slideshow.effect.R.id.bt_dialog_ok:
                    // OK saves and reports the track, then removes the overlay. Unlike dismiss, it
                    // does not stop the player.
                    addMusic(selectedMusic, false);
                    windowManager.removeViewImmediate(dialogView);
                    isShowing = false;
                    break;

                case media.video.music.slideshow.effect.R.id.bt_musicsetting_item_play:
                    if (mediaPlayer.isPlaying())
                    {
                        mediaPlayer.pause();
                        playButton.setSelected(false);

                    }
                    else
                    {
                        // Play always restarts from the range start rather than resuming from the
                        // paused position.
                        mediaPlayer.seekTo(startTime);
                        mediaPlayer.start();
                        playButton.setSelected(true);

                    }
                    break;

                case media.video.music.slideshow.effect.R.id.bt_musicopen_loop:
                    isLoop = isLoop ? false : true;
                    if (isLoop)
                    {
                        loopButton.setBackgroundResource(R.drawable.music_setting_loop_open);
                    }
                    else
                    {
                        loopButton.setBackgroundResource(R.drawable.music_setting_loop_close);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stops the player if it is playing, detaches the overlay if it is attached, and reports code
     * 0 with a null intent. resultListener must be non-null, since it is called without a check.
     */
    public void dismiss()
    {
        if (mediaPlayer != null)
        {
            if (mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
            }

        }
        if (windowManager != null && dialogView != null && dialogView.getParent() != null)
        {
            windowManager.removeViewImmediate(dialogView);
        }
        isShowing = false;
        resultListener.onResult(0, 0, null);
    }

    /**
     * Adds the track only if it passes both the extension check and the media probe in
     * AudioFormatChecker. Otherwise it stops the player and shows an unsupported-format toast
     * without calling the listener.
     */
    private void addMusic(MusicInfo info, boolean isExtended)
    {
        if (AudioFormatChecker.isAudioFile(info.path) && AudioFormatChecker.isSupportedVideo(info.path))
        {

            SoundEntity item = new SoundEntity();
            item.gVideoStartTime = 0;
            item.name = info.name;
            item.path = info.path;
            item.local_path = info.path;
            item.start_time = startTime;
            // An empty or inverted range falls back to the full track. For example, start 5000 and
            // end 5000 store the player's duration as end_time.
            if (endTime <= startTime)
            {
                item.end_time = mediaPlayer.getDuration();
            }
            else
            {
                item.end_time = endTime;
            }

            item.duration = mediaPlayer.getDuration();
            item.isLoop = isLoop;
            item.musicset_video = musicSetVideo;
            Intent intent = new Intent();
            intent.putExtra("item", item);

            info.last_time = System.currentTimeMillis();
            // For entries with songId 0, the duration and its formatted text are filled from the
            // player before saving.
            if (info.songId == 0)
            {
                info.duration = item.duration;
                info.time = SystemUtility.getTimeMinSecFormt(item.duration);
            }

            // The MusicInfo is saved first, then the SoundEntity is handed over under the "item"
            // extra with code 2.
            musicManager.saveMusic(info);
            resultListener.onResult(0, 2, intent);
            JSONObject params = new JSONObject();
            try
            {
                params.put("\u97f3\u4e50\u540d\u79f0", info.name);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            StatisticsUtil.onEventObject("\u6dfb\u52a0\u97f3\u4e50", params);
        }
        else
        {
            mediaPlayer.stop();
            TimedToast.show(context.getResources().getString(R.string.unsupport_audio_format), -1, 1);
        }


    }

    /**
     * type is 0 at every call in this class. code is 0 for dismiss, 2 for an added track and 3 for
     * a changed range.
     */
    public interface ResultListener
    {
        public void onResult(int type, int code, Intent intent);
    }

    public boolean isShowing()
    {
        return isShowing;
    }

    /**
     * progress is a playback position in milliseconds. It is shown only when it lies strictly
     * after the start and at or before the end of a non-empty range. For example, start 10000, end
     * 30000 and progress 20000 put the marker at 0.5.
     */
    public void updateProgress(int progress)
    {
        if ((progress - startTime > 0) && (endTime - startTime > 0) && progress <= endTime)
        {
            tipText.setText(SystemUtility.getTimeMinSecFormt(progress));
            rangeSeekBar.setProgress((float) (progress - startTime) / (endTime - startTime));

        }
    }

}

/*
 * Shows a full-screen overlay window that previews one music material and lets the user trim a
 * start/end range, split volume between music and voice, and toggle looping before adding the
 * track. The constructor registers this object as the AudioPlayer's listener. start() loads the
 * material's path, then showDialog attaches the layout through WindowManager and bindViews wires
 * every widget. The selection lives in startMs and endMs, which are shared by the range bar, the
 * quick duration menu, the play button, the progress callback and addMusic. On OK, addMusic builds
 * a SoundEntity, records it through MusicDataManager and hands it to the SoundAddListener inside
 * an Intent.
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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.manager.MusicDataManager;
import media.video.music.slideshow.effect.model.MusicInfo;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.MusicRangeSeekBar;
import media.video.music.slideshow.effect.tool.TimedToast;

import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.SoundEntity;

public class MusicSettingDialog implements AudioPlayer.MusicPlayerListener {

    /**
     * Material being previewed; its path and name feed the player, the title text and the
     * resulting SoundEntity.
     */
    private Material material;
    private Context context;
    /**
     * Reused across showDialog calls and rewritten each time, so the window is always full-screen,
     * centered and not focusable.
     */
    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    private LayoutInflater inflater;
    private WindowManager windowManager;
    private View dialogView;
    private TextView nameText;
    private TextView playTimeText, startTimeText, endTimeText, tipText, musicVolumeText, voiceVolumeText;
    private LinearLayout cancelButton;
    private Button okButton, playButton, durationButton;
    private ImageView loopButton;
    private MusicRangeSeekBar rangeSeekBar;
    private SeekBar volumeSeekBar;
    private AudioPlayer player;
    /**
     * Selected range in milliseconds; the range bar, the duration menu and direct playback all
     * read and write these two fields.
     */
    private int startMs;
    private int endMs;
    /**
     * musicVolume is the seek bar progress (0 to 100); voiceVolume is its complement, so they
     * always sum to 100.
     */
    private int musicVolume = 50, voiceVolume = 50;
    private float volumeRatio, progressRatio;
    /**
     * wasPlaying records whether audio was running when a range thumb was pressed, so playback can
     * resume after release.
     */
    private boolean loopEnabled = true, wasPlaying;
    private boolean playing = false;
    private SoundAddListener listener;
    private MusicDataManager trackHelper;

    public MusicSettingDialog(Context context, Material mat, SoundAddListener l) {
        this.context = context;
        material = mat;
        listener = l;
        // The player calls back into onPlaybackProgress and the other listener methods on this
        // instance.
        player = AudioPlayer.create(this);
        trackHelper = new MusicDataManager(context);
    }

    public void start() {
        playing = true;
        String urlPath = material.getMusicPath();
        LogUtil.info("MusicDialogHelper", "本地路径--->" + urlPath);
        // The audio is loaded before the window is built, so bindViews can read
        // player.getDuration() for the initial end time.
        player.load(urlPath, false);
        showDialog();
    }

    private void showDialog() {
        // The context must be an Activity because of these casts; a finishing or destroyed
        // activity gets an error toast and no window.
        if (context == null || player == null || ((Activity) context).isFinishing() || VideoEditorApplication.isActivityDestroyed((Activity) context)) {
            TimedToast.show("Open Error!", Toast.LENGTH_SHORT);
            return;
        }
        // The layout is inflated only once; later calls reuse the same dialogView.
        if (inflater == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialogView = inflater.inflate(R.layout.dialog_music_setting, null);
        }
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The view is added only when it is not already attached, so a second call does not add it
        // twice. A failed add returns before any views are bound.
        if (dialogView.getParent() == null) {
            try {
                windowManager.addView(dialogView, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
                TimedToast.show("Open Error!", Toast.LENGTH_SHORT);
                return;
            }
        }
        bindViews(dialogView);
    }

    /**
     * Looks up every widget, attaches the click and change listeners, and resets the selection to
     * the whole track at 50% music volume.
     */
    private void bindViews(View view) {
        nameText = (TextView) view.findViewById(media.video.music.slideshow.effect.R.id.tv_musicsetting_name);
        playTimeText = (TextView) view.findViewById(media.video.music.slideshow.effect.R.id.tv_music_playtime);
        startTimeText = (TextView) view.findViewById(media.video.music.slideshow.effect.R.id.tx_music_starttime);
        endTimeText = (TextView) view.findViewById(media.video.music.slideshow.effect.R.id.tx_music_endtime);
        tipText = (TextView) view.findViewById(media.video.music.slideshow.effect.R.id.tv_touch_tip);
        musicVolumeText = (TextView) view.findViewById(media.video.music.slideshow.effect.R.id.tx_voice_musicset1);
        voiceVolumeText = (TextView) view.findViewById(media.video.music.slideshow.effect.R.id.tx_voice_musicset2);
        playButton = (Button) view.findViewById(media.video.music.slideshow.effect.R.id.bt_musicsetting_item_play);
        loopButton = (ImageView) view.findViewById(media.video.music.slideshow.effect.R.id.bt_musicopen_loop);
        okButton = (Button) view.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_ok);
        cancelButton = (LinearLayout) view.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_cancel);
        rangeSeekBar = (MusicRangeSeekBar) view.findViewById(media.video.music.slideshow.effect.R.id.music_rangeseekbar);
        volumeSeekBar = (SeekBar) view.findViewById(media.video.music.slideshow.effect.R.id.voice_seekbar);

        DialogClickListener listener = new DialogClickListener();
        cancelButton.setOnClickListener(listener);
        okButton.setOnClickListener(listener);
        playButton.setOnClickListener(listener);
        loopButton.setOnClickListener(listener);

        // The play button starts in the selected state, which the play/pause toggle flips.
        playButton.setSelected(true);
        if (material != null) {
            nameText.setText(material.getMaterial_name());
            playTimeText.setText("--/--");
            endMs = player.getDuration();
            musicVolume = 50;
        }
        if (loopEnabled) {
            loopButton.setBackgroundResource(R.drawable.music_setting_loop_open);
        } else {
            loopButton.setBackgroundResource(R.drawable.music_setting_loop_close);
        }

        rangeSeekBar.setOnRangeSeekBarChangeListener(new MusicRangeSeekBar.OnRangeSeekBarChangeListener<Number>() {
            @Override
            public void onRangeSeekBarValuesChanged(MusicRangeSeekBar<Number> bar, int index, Number minValue, Number maxValue, int action) {
                // Index -1 means no thumb is being dragged, so there is nothing to update.
                if (index == -1) {
                    return;
                }
                // Pressing a thumb pauses playback and clears the progress marker; release is
                // handled further down.
                if (action == MotionEvent.ACTION_DOWN) {
                    wasPlaying = player.isPlaying();
                    player.pause();
                    rangeSeekBar.setProgress(0f);
                } else {
                    int musicDuration = player.getDuration();
                    // minValue and maxValue are percentages. For example, with a 200000 ms track
                    // and min 10.0, startMs is 20000.
                    startMs = (int) (musicDuration * (minValue.floatValue() / 100));
                    endMs = (int) (musicDuration * (maxValue.floatValue() / 100));

                    // Enforces a minimum selection of one second. Dragging the min thumb (index 0)
                    // pushes the end forward, and dragging the max thumb pushes the start back.
                    // Example: on a 200000 ms track with start 199600, end 200000 and index 0, the
                    // end would become 201000, so it is clamped to 200000 and the start becomes
                    // 199000.
                    if (endMs - startMs < 1000) {
                        if (index == 0) {
                            endMs = endMs + 1000;
                            if (endMs > musicDuration) {
                                endMs = musicDuration;
                                startMs = musicDuration - 1000;
                                rangeSeekBar.setNormalizedMinValue((float) startMs / musicDuration);
                            }
                            rangeSeekBar.setNormalizedMaxValue((float) endMs / musicDuration);
                        } else {
                            startMs = startMs - 1000;
                            // Near the start of the track the window is pinned to 0 to 1000 ms,
                            // and both thumbs are moved to match.
                            if (startMs < 0) {
                                startMs = 0;
                                endMs = 1000;
                                rangeSeekBar.setNormalizedMaxValue((float) endMs / musicDuration);
                            }
                            rangeSeekBar.setNormalizedMinValue((float) startMs / musicDuration);
                        }
                    }
                    // 更新开始时间、结束时间和选取时长
                    startTimeText.setText(SystemUtility.getTimeMinSecFormt(startMs));
                    endTimeText.setText(SystemUtility.getTimeMinSecFormt(endMs));
                    tipText.setText(SystemUtility.getTimeMinSecFormt((endMs - startMs)));

                    // Only on release or cancel does the player seek to the new start; it resumes
                    // only if it was playing when the drag began.
                    if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                        if (MusicSettingDialog.this.listener != null) {
                            player.seekTo(startMs);
                            if (wasPlaying) {
                                tipText.setText(SystemUtility.getTimeMinSecFormt(startMs));
                                player.play();
                            }
                        }
                    }
                }
            }
        });

        // Resets both thumbs and the times to cover the full track each time the views are bound.
        rangeSeekBar.setNormalizedMinValue(0d);
        rangeSeekBar.setNormalizedMaxValue(1d);
        startMs = 0;
        endMs = player.getDuration();
        startTimeText.setText(SystemUtility.getTimeMinSecFormt(startMs));
        endTimeText.setText(SystemUtility.getTimeMinSecFormt(endMs));

        // The two labels show the music share and its complement, for example 50% and 50%.
        musicVolumeText.setText(String.valueOf(musicVolume) + "%");
        voiceVolumeText.setText(String.valueOf((100 - musicVolume)) + "%");
        volumeSeekBar.setMax(100);
        volumeSeekBar.setProgress(musicVolume);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (player != null) {
                    float v = 100 - seekBar.getProgress();
                    // At progress 100 the computed volume would be 0, so the bar, both labels and
                    // the volume are reset to 50% and a toast is shown.
                    if (v <= 0) {
                        TimedToast.show(context.getResources().getString(R.string.invalid_volume_setting1), -1, Toast.LENGTH_LONG);
                        seekBar.setProgress(50);
                        musicVolumeText.setText(String.valueOf(50) + "%");
                        voiceVolumeText.setText(String.valueOf(50) + "%");
                        v = 50;
                    }
                    volumeRatio = v;
                    volumeRatio = volumeRatio / 100;
                    player.setVolume(volumeRatio, volumeRatio);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Labels are updated only for user drags, but the stored volumes and ratios follow
                // every progress change, including programmatic ones.
                if (fromUser) {
                    musicVolumeText.setText(String.valueOf(progress) + "%");
                    voiceVolumeText.setText(String.valueOf((100 - progress)) + "%");
                }
                musicVolume = seekBar.getProgress();
                voiceVolume = 100 - seekBar.getProgress();
                volumeRatio = (100 - seekBar.getProgress());
                volumeRatio = volumeRatio / 100;
                progressRatio = seekBar.getProgress();
                progressRatio = progressRatio / 100;
            }
        });

        durationButton = (Button) view.findViewById(media.video.music.slideshow.effect.R.id.bt_duration_selection);
        durationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDurationMenu();
            }
        });
    }

    /**
     * Opens the quick duration input for typing exact start and end times; its click listener
     * applies the chosen range.
     */
    private void showDurationMenu() {
        if (player != null) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean notify = false;
                    // The tag holds {start, end} in milliseconds. Only values that differ from the
                    // current selection are applied, with the matching thumb repositioned as a
                    // fraction of the track length.
                    int cur_duration[] = (int[]) view.getTag();
                    if (cur_duration[0] != startMs) {
                        startMs = cur_duration[0];
                        startTimeText.setText(SystemUtility.getTimeMinSecFormt(startMs));
                        rangeSeekBar.setNormalizedMinValue((float) startMs / player.getDuration());
                        notify = true;
                    }
                    if (cur_duration[1] != endMs) {
                        endMs = cur_duration[1];
                        rangeSeekBar.setNormalizedMaxValue((float) endMs / player.getDuration());
                        endTimeText.setText(SystemUtility.getTimeMinSecFormt(endMs));
                        notify = true;
                    }
                    // After any change, playback is moved to the new start and the progress marker
                    // is reset. The tip shows the new length only when nothing is playing.
                    if (notify) {
                        StatisticsUtil.onEventObject("使用FastSetting", new JSONObject());
                        player.seekTo(startMs);
                        rangeSeekBar.setProgress(0f);
                        if (!player.isPlaying()) {
                            tipText.setText(SystemUtility.getTimeMinSecFormt((endMs - startMs)));
                        }
                   }
                }
            };

            // Converts the bar's fractional progress into an absolute position. For example,
            // progress 0.5 with start 10000 and end 30000 gives 20000.
            int currentDuration = (int) (rangeSeekBar.getProgress() * (endMs - startMs)) + startMs;
            DialogUtils.showDurationInputFull(context, listener, null, currentDuration, 0, player.getDuration(), startMs, endMs, false, 0, 12);
        }
    }

    private void addMusic(Material material, boolean is_same_one) {
        // The duration is read before stop(), while the player still holds the loaded track.
        int duration = player.getDuration();
        player.stop();
        // Only files that pass both format checks produce an entry; any other file gets an
        // unsupported-format toast and the listener is not called.
        if (AudioFormatChecker.isAudioFile(material.getMusicPath()) && AudioFormatChecker.isSupportedVideo(material.getMusicPath())) {
            SoundEntity item = new SoundEntity();
            item.gVideoStartTime = 0;
            item.name = material.getMaterial_name();
            item.path = material.getMusicPath();
            item.local_path = material.getMusicPath();
            item.start_time = startMs;
            // An empty or inverted range falls back to ending at the full track length.
            if (endMs <= startMs) {
                item.end_time = duration;
            } else {
                item.end_time = endMs;
            }
            item.duration = duration;
            item.isLoop = loopEnabled;
            item.musicset_video = musicVolume;

            // The same entry is also converted to a MusicInfo and saved through MusicDataManager
            // before the listener is notified.
            MusicInfo mi = toSoundItem(item);
            trackHelper.saveMusic(mi);

            Intent intent = new Intent();
            intent.putExtra("item", item);
            listener.onSoundAdded(intent);
        } else {
            TimedToast.show(context.getResources().getString(R.string.unsupport_audio_format), -1, Toast.LENGTH_LONG);
        }
    }

    /**
     * Copies name, path and duration from the entity, formats the duration as min:sec, fixes the
     * artist fields to the literal "artist", and stamps last_time with the current epoch
     * milliseconds.
     */
    private MusicInfo toSoundItem(SoundEntity entity){
        MusicInfo item = new MusicInfo();
        item.name = entity.name;
        item.artist = "artist";
        item.time = SystemUtility.getTimeMinSecFormt(entity.duration);
        item.duration = entity.duration;
        item.albumArtist = "artist";
        item.express = "";
        item.musicName = entity.name;
        item.musicUser = "artist";
        item.songId = 0L;
        item.albumId = 0L;
        item.path = entity.path;
        item.last_time = new Date().getTime();
        item.type = false;
        item.isplay = false;
        return item;
    }

    /**
     * Handles the four buttons by view id: cancel, OK, play/pause and loop.
     */
    public class DialogClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Cancel stops playback if it is running, detaches the overlay and clears the
                // playing flag.
                case media.video.music.slideshow.effect.R.id.bt_dialog_cancel: {
                    if (player != null && player.isPlaying()) {
                        player.stop();
                    }
                    if (windowManager != null && dialogView != null) {
                        windowManager.removeViewImmediate(dialogView);
                    }
                    playing = false;
                    break;
                }
                case media.video.music.slideshow.effect.R.id.bt_dialog_ok: {
                    // OK removes the window immediately whether or not addMusic accepted the file.
                    addMusic(material, false);
                    windowManager.removeViewImmediate(dialogView);
                    break;
                }
                case media.video.music.slideshow.effect.R.id.bt_musicsetting_item_play: {
                    if (player.isPlaying()) {
                        player.pause();
                        playButton.setSelected(false);
                    } else {
                        // Playback always restarts from the selection start rather than from where
                        // it was paused.
                        player.seekTo(startMs);
                        player.play();
                        playButton.setSelected(true);
                    }
                    break;
                }
                case media.video.music.slideshow.effect.R.id.bt_musicopen_loop: {
                    // The loop flag is read when the entry is built in addMusic and when the icon
                    // is chosen in bindViews.
                    loopEnabled = !loopEnabled;
                    if (loopEnabled) {
                        loopButton.setBackgroundResource(R.drawable.music_setting_loop_open);
                    } else {
                        loopButton.setBackgroundResource(R.drawable.music_setting_loop_close);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Receives an Intent whose "item" extra carries the configured SoundEntity.
     */
    public interface SoundAddListener {
        void onSoundAdded(Intent intent);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {

    }

    /**
     * Keeps preview playback inside the selection. While the position is after the start and at or
     * before the end, the tip shows it and the progress marker shows its fraction of the range;
     * for example, start 10000, end 30000 and position 20000 gives 0.5.
     */
    @Override
    public void onPlaybackProgress(MediaPlayer player, float percent) {
        int p = player.getCurrentPosition();
        if ((p - startMs > 0 && endMs - startMs > 0) && (p <= endMs)) {
            tipText.setText(SystemUtility.getTimeMinSecFormt(p));
            rangeSeekBar.setProgress((float) (p - startMs) / (float) (endMs - startMs));
        }
        // Past the selected end or stopped: jump back to the selection start
        if (p >= endMs || !player.isPlaying()) {
            // Seeking uses the field player, which is the same AudioPlayer that owns the
            // MediaPlayer passed in.
            this.player.seekTo(startMs);
        }
    }

    @Override
    public void onPlaybackCompletion(MediaPlayer player) {

    }

    @Override
    public void onPlaybackPrepared(MediaPlayer player) {

    }

}

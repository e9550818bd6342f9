package media.video.music.slideshow.effect.activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.PreviewPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import media.video.music.slideshow.effect.PreviewController;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.ThemeFilterAdapter;
import media.video.music.slideshow.effect.fx.FxManager;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.playback.BusMessage;
import media.video.music.slideshow.effect.playback.MessageListener;
import media.video.music.slideshow.effect.materialdownload.DownloadListener2;
import media.video.music.slideshow.effect.model.EffectItem;
import media.video.music.slideshow.effect.model.ThemeEntity;
import media.video.music.slideshow.effect.service.AudioClipService;
import media.video.music.slideshow.effect.service.FxSoundService;
import media.video.music.slideshow.effect.tool.LoadingDialog;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.util.LocaleUtil;
import media.video.music.slideshow.effect.util.StatisticsUtil;
import org.json.JSONException;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

public class EditorActivity extends BaseActivity implements
		View.OnTouchListener, SeekBar.OnSeekBarChangeListener, DownloadListener2 {

    public static int currentTab;
    public static int currentMode;
    public static Context appContext;

    public static int[] labelResIds = {media.video.music.slideshow.effect.R.string.music_preload_loacal,
            media.video.music.slideshow.effect.R.string.effectnone};
    public static String[] emptyNames = {"", ""};

    public static Intent pendingIntent = null;

    public static int videoWidth = 0;
    public static int videoHeight = 0;

    public static boolean autoPlay = true;

    private int editorMode;
    private String loadType;
    private boolean exported;

    private ThemeFilterAdapter themeAdapter;
    private Button applyButton;
    private ThemeFilterAdapter musicAdapter;

    private LinearLayout musicSettingLayout;
    private TextView textStartLabel;
    private TextView musicVolumeText;
    private SeekBar textSeekBar;

    private LoadingDialog loadingDialog;

    int selectedIndex;
    private final String logTag;
    private AudioClipService audioClipService;
    private FxSoundService fxSoundService;
    private PreviewPlayer player;
    private int musicSetValue;
    private boolean firstLoad;
    private String[] musicClickEvents;
    private PreviewController previewController;
    private MediaDatabase mediaDatabase;
    private boolean fullscreenMode;
    private int dragStartX;
    private int clickCount;
    float touchDownX;
    float touchDownY;
    private boolean forceRebuild;
    final Handler uiHandler2;
    private boolean playRequested;
    int lastProgress;
    int lastStartTime;
    int lastEndTime;
    boolean hasU3dEffect;
    boolean autoPlayPending;

    /**
     * Bus messages 6 to 9 refresh the theme panel. Every other type is ignored.
     */
    private class EditorEventListener implements MessageListener {
        @Override
        public void onMessage(BusMessage message) {
            switch (message.getType()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    refreshThemePanel();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A single seek bar sets the split between video sound and music.
     */
    private void bindVolumeControls() {
        musicSettingLayout = (LinearLayout)
                findViewById(media.video.music.slideshow.effect.R.id.conf_ln_seek_volume);
        textStartLabel = (TextView)
                findViewById(media.video.music.slideshow.effect.R.id.conf_volume_video);
        musicVolumeText = (TextView)
                findViewById(media.video.music.slideshow.effect.R.id.conf_volume_music);
        textSeekBar = (SeekBar)
                findViewById(media.video.music.slideshow.effect.R.id.conf_volume_seek);
        textSeekBar
                .setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        JSONObject json = new JSONObject();
                        try {
                            // The logged value is the music share at the end of the drag.
                            json.put("百分百", dragStartX + "%");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        StatisticsUtil.onEventObject("调节音乐下的音量百分比", json);
                        MobclickAgent.onEvent(EditorActivity.this,
                                "EDITOR_SCREEN_VOLUME_SEEKBAR_SET");
                        // The database is saved once per drag, when the touch ends, not on every
                        // progress step.
                        saveDatabaseAsync();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        // The bar holds the video share of the mix and dragStartX the music share,
                        // so the two always add to 100. Progress 30 shows 30% video and 70% music.
                        dragStartX = 100 - progress;
                        // A full 100 is pushed back to 99, which calls this listener again with
                        // 99. The music share therefore never drops below 1%.
                        if (progress == 100) {
                            textSeekBar.setProgress(progress - 1);
                        } else {

                            textStartLabel.setText(progress + "%");

                            musicVolumeText.setText((dragStartX) + "%");

                            // only the sound playing at the current position takes the new value
                            if (FxConfig.adjustCurrentSoundOnly) {
                                ArrayList<SoundEntity> musicList = mediaDatabase
                                        .getSoundList();
                                if (musicList != null && player != null) {
                                    for (int i = 0, size = musicList.size(); i < size; i++) {
                                        SoundEntity music = musicList.get(i);
                                        // Player time is in seconds and the sound bounds are in
                                        // milliseconds. 2.5 s becomes 2500 and matches a sound
                                        // spanning 2000..4000.
                                        int ctime = (int) (player.getCurrentTime() * 1000);
                                        if (music != null
                                                && music.gVideoStartTime <= ctime
                                                && music.gVideoEndTime >= ctime) {
                                            // musicset_video stores the video share. The music
                                            // share is always read back as 100 minus this value.
                                            music.musicset_video = progress;
                                            // Only the first sound covering the current time is
                                            // changed.
                                            break;
                                        }
                                    }
                                }
                            } else {
                                ArrayList<SoundEntity> musicList = mediaDatabase
                                        .getSoundList();
                                if (musicList != null) {
                                    for (int i = 0, size = musicList.size(); i < size; i++) {
                                        SoundEntity music = musicList.get(i);
                                        if (music != null) {
                                            music.musicset_video = progress;
                                        }
                                    }
                                }
                                ArrayList<SoundEntity> musicList2 = mediaDatabase
                                        .getVoiceList();
                                if (musicList2 != null) {
                                    for (int i = 0, size = musicList2.size(); i < size; i++) {
                                        SoundEntity music = musicList2.get(i);
                                        if (music != null) {
                                            music.musicset_video = progress;
                                        }
                                    }
                                }
                            }
                            if (audioClipService != null) {
                                // The clip service takes the music share as a 0..1 gain for both
                                // channels. 70 gives 0.7.
                                audioClipService.setVolume(
                                        (float) (dragStartX) / 100f,
                                        (float) (dragStartX) / 100f);
                            }
                            // The mute tip only shows when the user drags to zero, not when
                            // progress is set in code.
                            if (fromUser == true && progress == 0) {
                                MobclickAgent.onEvent(EditorActivity.this,
                                        "EDITOR_SCREEN_VOLUME_SEEKBAR_SET_TO_ZERO");
                                TimedToast.show(media.video.music.slideshow.effect.R.string.video_mute_tip);
                            }
                            Message msg = new Message();
                            msg.what = 44;
                            uiHandler2.sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * A null sound hides the volume panel. Otherwise the panel shows the sound's video share and
     * the remaining music share.
     */
    private void showMusicVolume(SoundEntity music) {
        if (music != null) {
            musicSettingLayout.setVisibility(View.VISIBLE);
            textSeekBar.setProgress(music.musicset_video);
            textStartLabel.setText(music.musicset_video + "%");
            musicVolumeText.setText((100 - music.musicset_video) + "%");
        } else {
            musicSettingLayout.setVisibility(View.GONE);
        }
    }

    private void onThemeItemClick(AdapterView<?> parent, View view,
                                  final int position, long id) {
        // Clicks are ignored until the player and the preview controller exist, and while the
        // application reports busy.
        if (player == null || previewController == null) return;

        if (VideoEditorApplication.getInstance().isBusy()) {
            return;
        }

        // In fullscreen mode clicks only advance clickCount. The click that finds it above 2
        // clears the flag, and the click after that is handled normally.
        if (fullscreenMode) {
            if (clickCount > 2) {
                fullscreenMode = false;
            }
            clickCount++;
        } else {
            clickCount = 0;
            autoPlayPending = true;
            if (firstLoad) {
                firstLoad = false;
            }
            ThemeFilterAdapter.ViewHolder holder = (ThemeFilterAdapter.ViewHolder) view
                    .getTag();
            EffectItem item;
            // The effect item is carried in the name view's tag. A row without one is ignored.
            Object object = holder.nameView.getTag();
            if (object != null) {
                item = (EffectItem) object;
            } else {
                return;
            }
            final int fxId = item.id;

            // Items with status 1 are not applied.
            if (item.status == 1) {
                return;
            }
            if (FxManager.getThemeIntInfo(fxId, 1).intValue() != 0) {
                MobclickAgent.onEvent(EditorActivity.this,
                        FxManager.getThemeStringInfo(fxId, 3));
            } else {
                MobclickAgent.onEvent(EditorActivity.this,
                        "CLICK_EDITOR_SCREEN_3DTHEME_" + item.id);
            }
            JSONObject json = new JSONObject();
            try {
                json.put("主题", item.name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StatisticsUtil.onEventObject("使用主题", json);
            if (!firstLoad) {
                // Picking the theme already in use does not reload it. In edit mode, playback is
                // paused and the title editor opens. Otherwise a paused preview is started.
                if (mediaDatabase.getFxThemeU3DEntity() != null
                        && mediaDatabase.getFxThemeU3DEntity().fxThemeId == fxId) {
                    if (hasU3dEffect) {
                        if (player.isPlaying()) {
                            togglePlayback(player.isPlaying(), true);
                        }
                        editThemeTitle();
                    } else {
                        if (!player.isPlaying()) {
                            togglePlayback(player.isPlaying(), true);
                        }
                    }
                    return;
                }
            }

            // The edit mode is left and the new id is marked selected before loading starts, so
            // the list shows the choice while the thread works.
            hasU3dEffect = false;
            themeAdapter.setEditMode(hasU3dEffect);
            themeAdapter.setSelectedId(fxId);

            // The progress dialog is created once and reused on later clicks.
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.showProgress(this);
            }
            showLoadingDialog();
            // Theme loading, the music rebuild and the draft save run on a worker thread. Results
            // reach the UI only through uiHandler2.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The old title is dropped before the new theme is initialized.
                    mediaDatabase.titleEntity = null;
                    ThemeEntity themeEntity = FxManager.getThemeEntity(fxId, position);
                    boolean fromImagePreview = (loadType != null && loadType
                            .equals("image"));
                    mediaDatabase.initThemeU3D(themeEntity, true,
                            fromImagePreview, true);
                    // Position 1 gets no theme background.
                    applyThemeBackground(position == 1 ? null : themeEntity);
                    mediaDatabase.setThemeU3dEntity(themeEntity);
                    ArrayList<SoundEntity> musics = mediaDatabase
                            .getSoundList();
                    // Theme music replaces the sound list only in two cases: the list is empty, or
                    // it holds just an earlier theme track. The new theme must also have a music
                    // config. Music the user picked is kept.
                    if ((musics == null
                            || (musics.size() == 0) || ((musics.size() == 1 && musics
                            .get(0).isTheme)))
                            && themeEntity != null
                            && !TextUtils.isEmpty(themeEntity.musicConfig)) {
                        try {
                            // The mix defaults to 50. It carries over from the previous first
                            // track unless that was camera audio. It is forced to 0 when videos
                            // are muted outside sound areas.
                            int soundMusicValue = 50;
                            if (musics != null) {
                                if (musics.size() >= 1
                                        && !musics.get(0).isCamera) {
                                    soundMusicValue = musics.get(0).musicset_video;
                                }
                                musics.clear();
                                mediaDatabase.upCameraClipAudio();
                            }
                            if (mediaDatabase.isVideosMuteExceptSoundArea) {
                                soundMusicValue = 0;
                            }
                            // The theme track spans the whole project, from 0 to the total
                            // duration.
                            int endTime = mediaDatabase.getTotalDuration();
                            // musicConfig comes in two forms. One is a JSON object whose path is
                            // relative to u3dThemePath and which carries localized names. The
                            // other is a key into the application's theme music map.
                            if (themeEntity.musicConfig.startsWith("{")
                                    && themeEntity.musicConfig.endsWith("}")) {
                                try {
                                    JSONObject jsonObject = new JSONObject(
                                            themeEntity.musicConfig);
                                    String path = themeEntity.u3dThemePath
                                            + jsonObject.getString("path");
                                    File musicFile = new File(path);
                                    if (musicFile.exists()) {
                                        String selKey = LocaleUtil
                                                .getLocaleKey();
                                        String defKey = LocaleUtil
                                                .getLanguageKey();
                                        String musicName = "";
                                        // The name is looked up by locale key, then language key,
                                        // then "en". If none is present it stays empty.
                                        if (!jsonObject.isNull(selKey)) {
                                            musicName = jsonObject
                                                    .getString(selKey);
                                        } else if (!jsonObject.isNull(defKey)) {
                                            musicName = jsonObject
                                                    .getString(defKey);
                                        } else if (!jsonObject.isNull("en")) {
                                            musicName = jsonObject.getString("en");
                                        }
                                        int videoTime = 0;
                                        try {
                                            // MediaPlayer.create returns null when it cannot
                                            // prepare the file. The failing getDuration call then
                                            // lands in the catch, which retries with an explicit
                                            // setDataSource and prepare.
                                            MediaPlayer mp = MediaPlayer
                                                    .create(appContext,
                                                            Uri.parse(path));
                                            videoTime = mp.getDuration();
                                            mp.release();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            try {
                                                MediaPlayer mp = new MediaPlayer();
                                                mp.setDataSource(path);
                                                mp.prepare();
                                                videoTime = mp.getDuration();
                                                mp.release();
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                        // If both attempts fail, the duration stays 0 and no track
                                        // is added.
                                        if (videoTime > 0) {
                                            mediaDatabase.addClipAudio(musicName,
                                                    path, 0, videoTime, videoTime,
                                                    true, 0, endTime, false, true);
                                            // The list was emptied above, so the track just added
                                            // is at index 0.
                                            mediaDatabase.getSoundList().get(0).musicset_video = soundMusicValue;
                                            if (audioClipService != null)
                                                audioClipService.setSoundList(mediaDatabase.getSoundList());
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                String themeJson = themeEntity.musicConfig;
                                Map themeMap = (Map) VideoEditorApplication
                                        .getThemeMusicMap().get(themeJson);
                                if (themeMap != null) {
                                    String path = StoragePaths.getThemeMusicDir()
                                            + (String) themeMap.get("fileName");
                                    File musicFile = new File(path);
                                    if (musicFile.exists()) {
                                        // The duration is stored as a string. A value that cannot
                                        // be parsed throws into the outer catch, and no music is
                                        // added.
                                        int videoTime = Integer.valueOf((String) themeMap
                                                .get("duration"));
                                        mediaDatabase.addClipAudio((String) themeMap.get("musicName"), path, 0,
                                                videoTime, videoTime, true, 0,
                                                endTime, false, true);

                                        mediaDatabase.getSoundList().get(0).musicset_video = soundMusicValue;
                                        if (audioClipService != null)
                                            audioClipService.setSoundList(mediaDatabase.getSoundList());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The new theme brings no music here. A lone earlier theme track is
                        // removed. A single user track is stretched to the new total duration.
                        // Otherwise camera clip audio is added.
                        if (musics != null && musics.size() > 0) {
                            if (musics.size() == 1 && musics.get(0).isTheme) {
                                mediaDatabase.getSoundList().clear();
                            } else if (musics.size() == 1
                                    && !musics.get(0).isCamera) {
                                mediaDatabase.getSoundList().get(0).gVideoEndTime = mediaDatabase
                                        .getTotalDuration();
                            } else {
                                mediaDatabase.addCameraClipAudio();
                            }
                        }
                    }
                    int oldw = videoWidth;
                    int oldh = videoHeight;
                    int[] viewSize = computeViewSize();
                    int w = viewSize[1];

                    int h = viewSize[2];

                    // If the computed view size equals the current video size, the running player
                    // is reused. It is stopped, rewound and restarted at clip 0's trim start.
                    // Otherwise forceRebuild is flagged and the rebuild is left to the handler.
                    if ((videoWidth == w && videoHeight == h)) {
                        if (player.isPlaying()) {
                            player.pause();
                            player.stop();
                            pauseServices();
                        }
                        playRequested = true;
                        player.setCurrentTime(0f);
                        if (mediaDatabase != null
                                && mediaDatabase.getClipArray().size() > 0) {
                            player.setTrimStartTime(mediaDatabase.getClip(0)
                                    .getTrimStartTime());
                        }
                        // The UI is updated through the handler because this runs off the main
                        // thread.
                        uiHandler2.sendEmptyMessage(47);
                        // The draft is saved in both branches, after the UI message is queued.
                        VideoEditorApplication.getInstance().getDraftBoxHandler()
                                .saveDraft(mediaDatabase);
                    } else {
                        forceRebuild = true;
                        uiHandler2.sendEmptyMessage(45);
                        VideoEditorApplication.getInstance().getDraftBoxHandler()
                                .saveDraft(mediaDatabase);
                    }
                }
            }).start();
        }
    }

    private void onMusicItemClick(AdapterView<?> parent, View view,
                                  int position, long id) {
        if (player == null || previewController == null) return;

        // The analytics event is indexed by position, so musicClickEvents must cover every adapter
        // row.
        MobclickAgent.onEvent(EditorActivity.this,
                musicClickEvents[position]);
        // Position 0 opens the music picker for result 12. The current database travels as a
        // serializable extra.
        if (position == 0) {
            if (!SettingsUtil.isMusicEntranceClicked(appContext)) {
                SettingsUtil.setMusicEntranceClicked(appContext,
                        true);
                musicAdapter.notifyDataSetChanged();
            }

            exported = true;
            autoPlay = false;

            // The volume panel is hidden while another track is being chosen.
            showMusicVolume(null);

            Intent choosemusic = new Intent(appContext,
                    MusicActivityNew.class);
            choosemusic.putExtra("REQUEST_CODE",
                    12);
            choosemusic.putExtra("RESULT_CODE",
                    12);
            choosemusic.putExtra("serializableImgData",
                    mediaDatabase);
            startActivityForResult(choosemusic,
                    12);
        } else {
            musicAdapter.setSelectedPosition(position);
            String fileName = emptyNames[position];

		/* 清楚掉之前存在的基本音乐 */
            if (mediaDatabase.getSoundList() != null) {
                mediaDatabase.getSoundList().clear();
                mediaDatabase.upCameraClipAudio();
            }

            // An empty file name adds no track, so the pick only clears the music.
            if (!"".equals(fileName)) {
                String musicPath = StoragePaths.builtInMusicDir
                        + fileName;
                MediaPlayer mp = MediaPlayer.create(
                        EditorActivity.this,
                        Uri.parse(musicPath));
                // create returns null when the file cannot be prepared. In that case nothing is
                // added.
                if (mp != null) {
                    // A mix of 0 counts as unset and becomes 50.
                    if (musicSetValue == 0) {
                        musicSetValue = 50;
                    }
                    SoundEntity entity = SoundEntity
                            .createSoundEntity(
                                    fileName,
                                    musicPath,
                                    0,
                                    0,
                                    mp.getDuration(),
                                    mp.getDuration(),
                                    true,
                                    musicSetValue);
                    mp.release();
                    entity.gVideoStartTime = 0;
                    // The track spans the whole timeline. 12.5 s becomes 12500 ms.
                    entity.gVideoEndTime = (int) (previewController
                            .getTimeline().getDurationSeconds() * 1000);
                    // The adapter position is kept on the entity.
                    entity.index = position;
                    mediaDatabase
                            .addSoundEntity(entity);
                }
            }

            // The controller and the clip service get the new list before playback restarts.
            if (previewController != null) {
                previewController.updateDatabase(mediaDatabase);
            }
            if (audioClipService != null) {
                audioClipService.setSoundList(mediaDatabase.getSoundList());
            }
            // The volume panel follows the first sound, or hides when there is none.
            if (mediaDatabase.getSoundList() != null
                    && mediaDatabase.getSoundList().size() > 0) {
                showMusicVolume(mediaDatabase.getSoundList()
                        .get(0));
            } else {
                showMusicVolume(null);
            }
            // Playback is stopped before rewinding, so the restart begins at time 0 from the first
            // clip's trim start.
            if (player.isPlaying()) {
                player.pause();
                player.stop();
                pauseServices();
            }

            player.setCurrentTime(0f);
            // Needs at least one clip in the database.
            player.setTrimStartTime(mediaDatabase.getClip(0)
                    .getTrimStartTime());
            playRequested = true;
            togglePlayback(player.isPlaying(), false);

            saveDatabaseAsync();
        }
    }
}

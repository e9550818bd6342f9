package media.video.music.slideshow.effect.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import hl.productor.engine.VideoPlayer;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.ThemeFilterAdapter;
import media.video.music.slideshow.effect.fx.FxManager;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.materialdownload.DownloadListener2;
import media.video.music.slideshow.effect.model.ThemeEntity;
import media.video.music.slideshow.effect.playback.BusMessage;
import media.video.music.slideshow.effect.playback.MessageListener;
import media.video.music.slideshow.effect.service.AudioClipService;
import media.video.music.slideshow.effect.tool.LoadingDialog;
import media.video.music.slideshow.effect.util.DeviceUtil;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

public class EditorActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
        DownloadListener2 {

    public static int editorState;
    public static int editorType;
    public static int[] musicSourceTitles = {media.video.music.slideshow.effect.R.string.music_preload_loacal,
            media.video.music.slideshow.effect.R.string.effectnone};
    public static int videoWidth = 0;
    public static int videoHeight = 0;
    public static boolean firstEnter = true;

    private String loadType;

    private ThemeFilterAdapter themeAdapter;

    private LoadingDialog loadingDialog;

    int currentPosition;

    public static Context appContext;

    private VideoPlayer player;
    private AudioClipService audioClipService;
    private MediaDatabase mediaDatabase;
    float currentProgress;
    final Handler uiHandler2;
    int startTime;
    int endTime;

    private boolean playRequested;

    /**
     * Bus message types 6 to 9 all refresh the theme panel; every other type is ignored.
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
     * Applies the theme at themeIndex to the project and sets its sounds. Does nothing when
     * mediaDatabase is null. Any failure while adding theme music is only logged, so the project
     * may be left with no music.
     */
    private void applyThemeMusic(int themeIndex) {
        int duration = 0;
        if (mediaDatabase != null) {
            mediaDatabase.titleEntity = null;
            ThemeEntity mode = FxManager
                    .getThemeEntity(themeIndex,
                            0);

            boolean img = false;
            // Only the exact load type "image" sets the image flag; a null or other value leaves
            // it false.
            if (loadType != null && loadType.equals("image")) {
                img = true;
            }
            mediaDatabase.initThemeU3D(mode, true,
                    img,
                    false);

            applyThemeBackground(mode);

            mediaDatabase.setThemeU3dEntity(mode);
            ArrayList<SoundEntity> sounds = mediaDatabase
                    .getSoundList();
            // Only a lone theme sound (or no sound at all) is replaced by the theme's own music
            if ((sounds != null && sounds.size() != 0 && (sounds
                    .size() != 1 || !sounds.get(0).isTheme))
                    || mode == null
                    || TextUtils.isEmpty(mode.musicConfig)) {
                // This branch keeps the existing sounds. A lone theme sound is dropped because the
                // new theme brings no music. A single non-camera track is stretched to the full
                // video length. Any other mix falls back to camera clip audio.
                if (sounds != null && sounds.size() > 0) {
                    if (sounds.size() == 1
                            && sounds.get(0).isTheme) {
                        mediaDatabase
                                .getSoundList().clear();
                    } else if (sounds.size() == 1
                            && !sounds.get(0).isCamera) {
                        mediaDatabase.getSoundList().get(0).gVideoEndTime =
                                mediaDatabase
                                        .getTotalDuration();
                    } else {
                        mediaDatabase
                                .addCameraClipAudio();
                    }
                }
            } else {
                try {
                    int effectendtime;
                    int video_volume;
                    if (sounds != null) {
                        // The old video volume is taken from the first sound unless that sound is
                        // a camera track. With no sounds, or a camera track first, it is 50.
                        video_volume = sounds.size() >= 1
                                && !sounds.get(0).isCamera
                                ? sounds.get(0).musicset_video
                                : 50;
                        // Old sounds are cleared before the theme music is added, so the new clip
                        // is the only added music entry.
                        sounds.clear();
                        mediaDatabase
                                .upCameraClipAudio();
                    } else {
                        video_volume = 50;
                    }

                    // Muted videos override any volume carried over from the old sound.
                    if (mediaDatabase.isVideosMuteExceptSoundArea) {
                        video_volume = 0;
                    }
                    effectendtime = mediaDatabase
                            .getTotalDuration();

                    // The music config is either a JSON description inside the theme folder
                    // or a key into the preloaded music table
                    if (mode.musicConfig
                            .startsWith("{")
                            && mode.musicConfig
                            .endsWith("}")) {
                        try {
                            JSONObject musicJson = new JSONObject(
                                    mode.musicConfig);
                            // The JSON "path" value is appended directly to the theme folder path
                            // with no separator added.
                            String musicPath = mode.u3dThemePath
                                    + musicJson.getString("path");
                            File file = new File(musicPath);
                            if (file.exists()) {
                                String languageCode = DeviceUtil.getLocaleCode();
                                String languageCode2 = DeviceUtil.getLanguageCode();
                                String musicName = "";

                                // Name lookup order is full locale code, then language code, then
                                // "en". If none match, the name stays empty.
                                if (!musicJson.isNull(languageCode)) {

                                    musicName = musicJson.getString(languageCode);
                                } else if (!musicJson.isNull(languageCode2)) {

                                    musicName = musicJson.getString(languageCode2);
                                } else if (!musicJson.isNull("en")) {

                                    musicName = musicJson.getString("en");
                                }
                                // MediaPlayer.create returns null when it cannot open the file.
                                // The resulting exception falls through to a second attempt with
                                // an explicitly prepared player.
                                try {
                                    MediaPlayer player = MediaPlayer
                                            .create(appContext, Uri.parse(musicPath));
                                    duration = player.getDuration();
                                    player.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    try {
                                        MediaPlayer player = new MediaPlayer();
                                        player.setDataSource(musicPath);
                                        player.prepare();
                                        duration = player.getDuration();
                                        player.release();
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                // If both probes fail, duration stays 0 and no theme music is
                                // added.
                                if (duration > 0) {

                                    mediaDatabase
                                            .addClipAudio(
                                                    musicName,
                                                    musicPath, 0,
                                                    duration,
                                                    duration,
                                                    true,
                                                    0,
                                                    effectendtime,
                                                    false, true);
                                    // The saved video volume is applied to the first sound entry.
                                    mediaDatabase.getSoundList()
                                            .get(0).musicset_video = video_volume;
                                    if (audioClipService != null) {
                                        audioClipService
                                                .updateSounds(mediaDatabase
                                                        .getSoundList());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        @SuppressWarnings("unchecked")
                        Map<String, String> infoItem = (Map<String, String>) VideoEditorApplication
                                .getThemeMusicMap().get(
                                        mode.musicConfig);
                        if (infoItem != null) {

                            String path = StoragePaths
                                    .getMusicDir()
                                    + infoItem.get("fileName");

                            File file = new File(path);
                            if (file.exists()) {

                                // A missing or non-numeric "duration" throws here and is caught by
                                // the outer handler, so no music is added.
                                int musicDuration = Integer.valueOf(infoItem
                                        .get("duration"));

                                mediaDatabase
                                        .addClipAudio(
                                                infoItem.get("musicName"),
                                                path,
                                                0,
                                                musicDuration,
                                                musicDuration,
                                                true,
                                                0,
                                                effectendtime,
                                                false, true);
                                mediaDatabase.getSoundList().get(0).musicset_video = video_volume;

                                if (audioClipService != null) {
                                    audioClipService
                                            .updateSounds(mediaDatabase
                                                    .getSoundList());
                                }
                            }
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private boolean firstLoad;

    private void loadTheme(final int themeIndex) {

        // The theme is reloaded on first load, when no theme is set, or when a different theme is
        // chosen. Otherwise the current theme is kept.
        if (firstLoad
                || mediaDatabase.getFxThemeU3DEntity() == null
                || mediaDatabase.getFxThemeU3DEntity().fxThemeId != themeIndex) {

        } else {
            // Same theme selected again: just resume playback
            if (player != null && !player.isPlaying()) {
                // Only reached while paused, so isPlaying() here is always false.
                togglePlayback(player.isPlaying(), true);
            }
            return;

        }

        // The loading dialog is created once and reused on later theme changes.
        themeAdapter.setSelectedId(themeIndex);
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
        }
        loadingDialog.show();

        // Theme and music setup run off the UI thread. UI work is handed back through uiHandler2
        // messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                applyThemeMusic(themeIndex);
                if (player != null) {
                    int changedViewWidth = videoWidth;
                    int changeToHeight = videoHeight;
                    // Indices 1 and 2 of the returned array are read as width and height; index 0
                    // is not used here.
                    int[] screenNewSize = computeViewSize();
                    int newWidth = screenNewSize[1];
                    int newHeight = screenNewSize[2];
                    if (videoWidth != newWidth
                            || videoHeight != newHeight) {
                        // The view size changed, so the flag is set before message 45 is posted.
                        // Message 45 rather than 47 is the size-change path.
                        forceRebuild = true;
                        uiHandler2
                                .sendEmptyMessage(45);
                        VideoEditorApplication.getInstance().getDraftManager().saveDraft(mediaDatabase);
                    } else {
                        // Playback is stopped and its buffer reset before the seek, so the new
                        // theme starts from a clean state.
                        if (player.isPlaying()) {
                            player.pause();
                            player.resetBuffer();
                            pauseServices();
                        }

                        // Set before the seek so playback resumes once the seek completes and
                        // message 47 is handled.
                        playRequested = true;
                        player.setRenderTime(0.0F);
                        // Restart from the trim start of the first clip. This assumes the project
                        // has at least one clip.
                        player.seekTo(mediaDatabase
                                .getClip(0).getTrimStartTime());
                        uiHandler2.sendEmptyMessage(47);
                        VideoEditorApplication.getInstance().getDraftManager().saveDraft(mediaDatabase);
                    }
                }
            }
        }).start();

    }


    private boolean forceRebuild;
}

package media.video.music.slideshow.effect.activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import hl.productor.fxlib.MediaType;
import hl.productor.engine.VideoPlayer;
import java.util.ArrayList;
import java.util.List;
import media.video.music.slideshow.effect.EditorEngine;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.model.MediaClip2;
import media.video.music.slideshow.effect.materialdownload.DownloadListener2;
import media.video.music.slideshow.effect.service.AudioClipService;
import media.video.music.slideshow.effect.service.FxSoundService;
import media.video.music.slideshow.effect.service.VoiceClipService;
import media.video.music.slideshow.effect.tool.FreePuzzleView;
import media.video.music.slideshow.effect.tool.TextTimelineView;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.tool.PuzzleToken;
import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;

public class ConfigTextActivity extends BaseActivity implements DownloadListener2, TextTimelineView.TextTimelineListener {
    private RelativeLayout textLayout;

    //服务组件
    private VoiceClipService voiceClipService;
    private FxSoundService fxSoundService;
    private AudioClipService audioClipService;

    //视频服务控制器
    private EditorEngine editorController;
    private VideoPlayer player;

    //播放预览时间偏移
    private int timeOffset;

    //素材编辑
    private MediaDatabase mediaDatabase;

    private FreePuzzleView puzzleView;

    List<String> effectNameList;
    List<String> fontList;
    private TextTimelineView timelineView;

    /**
     * These flags are static, so every instance of the activity shares them.
     */
    public static boolean isEditorOpen = false;
    public static boolean isFirstEnter = true;
    private Handler handler;
    private TextView timeText;
    private Button playButton;

    private boolean isPreviewing;
    private boolean isMoveDragging;
    private Button toolButton;
    private TextEntity currentText;
    private FxMoveDragEntity currentMoveDrag;
    private List<FxMoveDragEntity> moveDragEntities;
    /**
     * The clip index seen on the previous position update, used to detect clip changes.
     */
    int pendingIndex;
    int editIndex;
    float seekTime;
    private boolean isLoadPending;
    private boolean isHandlingState;
    /**
     * Handles player messages on the handler's thread. Each message is dropped unless both player
     * and editorController are set.
     */
    private class PlaybackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if(player != null && editorController != null) {
                switch(msg.what) {
                    case 0:
                        // While one text is being previewed, message 0 returns to that text's
                        // start instead of resetting the whole timeline.
                        if(isPreviewing && currentText != null) {
                            isPreviewing = false;
                            pauseAllServices();

                            seekToTime(currentText.startTime);
                            final int msec = (int)(currentText.startTime * 1000);
                            timelineView.seekTo(msec, true);
                            timeText.setText(SystemUtility.getTimeMinSecFormt(msec));
                            // Checks again after 250 ms. If the timeline has not settled on the
                            // text's start, it seeks again quietly and refreshes the controls. A
                            // start of 2.5 s gives msec 2500.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(timelineView.getMsecForTimeline() != msec) {
                                        timelineView.seekTo(msec, false);
                                        updateTextControls(currentText);
                                    }
                                }
                            }, 250);

                        } else {
                            if(isMoveDragging) {
                                isMoveDragging = false;
                                puzzleView.setVisibility(View.GONE);
                                // If the text already has move-drag points, only the point in
                                // progress is appended. Otherwise the whole list gathered during
                                // the drag is taken.
                                if(currentText.moveDragList.size() > 0) {
                                    currentText.moveDragList.add(currentMoveDrag);
                                } else {
                                    currentText.moveDragList.addAll(moveDragEntities);
                                }
                                // The dragged text ends 0.01 s before the timeline's end. A 12 s
                                // timeline gives endTime 11.99 and a gVideoEndTime of about 11990
                                // ms.
                                currentText.endTime = (editorController.getTimeline().getDuration() - 0.01f);
                                currentText.gVideoEndTime = (int)(currentText.endTime * 1000);
                                puzzleView.finishMoveDrag();
                                PuzzleToken tempToken = puzzleView.getTokenList().getCurrentToken();
                                if(tempToken != null) {
                                    tempToken.setTimeRange(currentText.gVideoStartTime, currentText.gVideoEndTime);
                                }
                                TimedToast.show(R.string.move_drag_video_play_stop);
                                // Clearing these lets the next move-drag start from an empty list.
                                moveDragEntities = null;
                                currentMoveDrag = null;
                            }
                            if (audioClipService != null) {
                                audioClipService.seekTo(0, false);
                            }
                            if (voiceClipService != null) {
                                voiceClipService.seekTo(0, false);
                            }
                            if(fxSoundService != null) {
                                fxSoundService.seekTo(0, false);
                            }
                            isPreviewing = false;
                            player.resetPlayback();
                            puzzleView.setVisibility(View.VISIBLE);
                            // After the reset, the text shown at time 0, if any, becomes the
                            // current one and is selected in the puzzle view.
                            currentText = timelineView.findEntityAtTime(0);
                            if(currentText != null) {
                                puzzleView.getTokenList().selectToken(0, currentText.TextId);
                                updateCellMatrix(true);
                                isEditorOpen = true;
                                puzzleView.setIsDrawShow(true);
                            } else {
                                puzzleView.setIsDrawShowAll(false);
                            }
                            timelineView.dragSelect = false;
                            timelineView.setCurTextEntity(currentText);
                            updateTextControls(currentText);
                        }
                        break;
                    case 3:
                        Bundle bl = msg.getData();
                        float ms = bl.getFloat("cur_time");
                        float t = bl.getFloat("total_time");
                        int msecPro = (int)(ms * 1000);
                        // Snaps a position one millisecond short of the total to the total, so the
                        // end shows the full length. With a total of 10.0 s, 9999 becomes 10000.
                        if(msecPro == (int)(t * 1000) - 1) {
                            msecPro = (int)(t * 1000);
                        }
                        int timelineMsc = timelineView.getMsecForTimeline();
                        if(null != audioClipService) {
                            // The audio services follow the timeline position plus timeOffset. The
                            // engine sync uses the player position instead.
                            audioClipService.setCurrentTime(timeOffset+timelineMsc);

                            audioClipService.syncWithEngine(editorController, timeOffset+msecPro);
                        }
                        if(null != voiceClipService) {
                            voiceClipService.setCurrentTime(timeOffset+timelineMsc);
                        }
                        if(null != fxSoundService) {
                            fxSoundService.setCurrentTime(timelineMsc+timeOffset);
                        }
                        timeText.setText(SystemUtility.getTimeMinSecFormt(msecPro) + "");

                        LogUtil.info("ConfigTextActivity", "================>" +  ms + "--->" + msecPro);
                        // At position 0 the services are paused only when the player is not
                        // running. The play button is shown exactly when the player is stopped.
                        if(ms == 0) {
                            if(!player.isPlaying()) {
                                if (voiceClipService != null) {
                                    voiceClipService.pausePlayback();
                                }

                                if (null != audioClipService) {
                                    audioClipService.pausePlayback();
                                }
                                if(fxSoundService != null) {
                                    fxSoundService.pausePlayback();
                                }
                            }
                            timelineView.seekTo(0, false);
                            timeText.setText(SystemUtility.getTimeMinSecFormt(0)+"");
                            if(player.isPlaying()) {
                                playButton.setVisibility(View.GONE);
                            } else {
                                playButton.setVisibility(View.VISIBLE);
                            }

                            onVideoPrepared(ms);
                        } else if(player.isPlaying()) {
                            // A single-text preview stops 100 ms before the text's end. With
                            // gVideoEndTime 5000, it stops once ms reaches 4.9.
                            if(isPreviewing && currentText != null && ms * 1000 >= currentText.gVideoEndTime - 100) {
                                isPreviewing = false;
                                player.pause();
                                pauseAllServices();
                                isEditorOpen = true;
                                currentText.subtitleIsFadeShow = 1;
                                seekToTime(currentText.startTime);
                                timelineView.seekTo((int)(currentText.startTime * 1000), false);
                                System.out.println(currentText.startTime + " ================>SubtitleByStyle");
                                System.out.println(player.getCurrentTime() + " ================>SubtitleByStyle");
                                puzzleView.setVisibility(View.VISIBLE);
                                puzzleView.setIsDrawShow(true);
                                timeText.setText(SystemUtility.getTimeMinSecFormt((int)(currentText.startTime * 1000)) + "");
                                updateTextControls(currentText);
                            } else {
                                // During a move-drag, once the playhead is within 250 ms of the
                                // text's end, the end is set to the playhead on every tick. An end
                                // of 5000 and ms 4.8 make the end 4800.
                                if(isMoveDragging && currentText != null && (ms + 0.25f) * 1000 > currentText.gVideoEndTime) {
                                    currentText.gVideoEndTime = (int)(ms * 1000);
                                }
                                timelineView.seekTo(msecPro, false);
                                timeText.setText(SystemUtility.getTimeMinSecFormt(msecPro) + "");
                            }
                        }
                        if (!isPreviewing) {
                            // Reacts only when the clip under the playhead changes. Both indices
                            // must lie within the clip list before the clips are compared.
                            int state = editorController.getClipIndex((float)ms);
                            if (pendingIndex != state) {
                                ArrayList<MediaClip2> clipList = editorController.getTimeline().getClipList();
                                if (clipList != null) {
                                    if (pendingIndex >= 0 && clipList.size() - 1 >= pendingIndex
                                            && state >= 0 && clipList.size() - 1 >= state) { // 保证下标在设置的范围内
                                        MediaClip2 clipPre = clipList.get(pendingIndex);
                                        MediaClip2 clipNext = clipList.get(state);
                                        // Video to image stops the video decoder before the image
                                        // is redrawn. Image to image only redraws. Other changes
                                        // need nothing here.
                                        if (clipPre.type == MediaType.Video &&
                                                clipNext.type == MediaType.Image) {
                                            player.stopVideoDecoder();
                                            player.refreshImage();
                                        } else if (clipPre.type == MediaType.Image &&
                                                clipNext.type == MediaType.Image) { //图片的切换
                                            player.refreshImage();
                                        }
                                    }
                                    //update index
                                    pendingIndex = state;
                                }
                            }
                        }
                        break;
                    case 26:
                    {
                        msg.getData().getBoolean("state");
                        onVideoPrepared(player.getCurrentTime());
                        break;
                    }
                    case 8:
                        // The media database is reloaded only while a load is pending. Otherwise
                        // message 8 has no effect.
                        if(isLoadPending){
                            editorController.loadMediaDatabase(mediaDatabase);
                            editorController.refresh(true, 0);
                            player.setPlayState(1);
                        }
                        break;
                    case 13:
                        // isHandlingState keeps a refresh from starting while another is running.
                        // msg.obj must be an Integer: 1 updates all clips, any other value updates
                        // clips normally.
                        if(!isHandlingState && editorController != null) {
                            isHandlingState = true;
                            if(((Integer)msg.obj).intValue() == 1) {
                                editorController.updateAllClips(mediaDatabase);
                                // A full update during a preview stops playback, releases the
                                // services and hides the text overlay.
                                if(isPreviewing) {
                                    player.stop();
                                    releaseServices();
                                    puzzleView.setVisibility(View.GONE);
                                    puzzleView.setIsDrawShow(false);
                                }
                            } else {
                                editorController.updateClips(mediaDatabase);
                            }
                            isHandlingState = false;
                        }
                        break;
                    case 25: {
                        if(editorController != null) {
                            // Unlike message 13, this runs even while isHandlingState is set, and
                            // it clears the flag afterwards.
                            isHandlingState = true;
                            if(((Integer)msg.obj).intValue() == 1) {
                                editorController.updateAllClips(mediaDatabase);
                            } else {
                                editorController.updateClips(mediaDatabase);
                            }
                            isHandlingState = false;
                        }
                        break;
                    }
                }
            }
        }
    }
}

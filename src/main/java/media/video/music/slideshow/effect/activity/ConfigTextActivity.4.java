package media.video.music.slideshow.effect.activity;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import hl.productor.engine.VideoPlayer;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;
import java.util.ArrayList;
import java.util.List;
import media.video.music.slideshow.effect.EditorEngine;
import media.video.music.slideshow.effect.fx.FxManager;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.materialdownload.DownloadListener2;
import media.video.music.slideshow.effect.model.MediaClip2;
import media.video.music.slideshow.effect.service.AudioClipService;
import media.video.music.slideshow.effect.service.FxSoundService;
import media.video.music.slideshow.effect.service.VoiceClipService;
import media.video.music.slideshow.effect.tool.FreePuzzleView;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.PuzzleToken;
import media.video.music.slideshow.effect.tool.TextTimelineView;
import media.video.music.slideshow.effect.util.FileUtil;
import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * 视频文字编辑界面
 */
public class ConfigTextActivity extends BaseActivity implements
		DownloadListener2, TextTimelineView.TextTimelineListener {

	private final String TAG;

	public static boolean isEditorOpen = false;
	public static boolean isEditable = true;

	private float editorRenderTime;
	float totalDuration;
	private int selectedIndex;
	private int startClipIndex;
	public static int glViewWidth = 0;
	public static int glHeight = 0;

	private String editorType;

	boolean isFirstFocus;
	private boolean isSeeking;

	private Handler handler;

	private Handler delayHandler;

	int pendingIndex;

	private boolean needsCenterAdjust;

	private Button playButton;

	private MediaDatabase mediaDatabase;

	private ArrayList<TextEntity> textEntities;

	private TextTimelineView timelineView;

	private boolean isPreviewing;

	private FrameLayout containerLayout;

	private PuzzleToken currentToken;
	private MediaClip firstClip;
	private MediaClip lastClip;

	private TextView timeText;
	private Button topButton;
	private Button bottomButton;
	private ImageButton addTextButton,deleteTextButton;
	private FreePuzzleView puzzleView;

	private boolean isResumed;
	private Boolean hasChanges;

	private TextEntity currentText;

	private boolean isTitleChanged;

	private boolean isLoadPending;
	private AudioClipService audioClipService;
	private VoiceClipService voiceClipService;
	private FxSoundService fxSoundService;
	private ConfigTextActivity activityContext;
	private EditorEngine editorController;

	private VideoPlayer player;
	private FrameLayout commonPreviewContainer;
	private RelativeLayout textLayout;
	private TextView lengthTextView;

	private ServiceConnection audioConnection;
	private ServiceConnection voiceConnection;
	private ServiceConnection fxConnection;

	List<String> fontList;

	List<String> effectNameList;

	List<String> subtitlePaths;

	int fontIndex;
	int currentPosition;
	float renderScale;

	/**
	 * 根据选中的文本显示或隐藏时间调节按钮
	 */
	private void updateTextControls(TextEntity text) {
		if (text != null) {
			text.subtitleIsFadeShow = 1;
			topButton.setVisibility(View.VISIBLE);

			bottomButton.setVisibility(View.VISIBLE);

			if (!isTitleChanged) {

				showPreciseTimeHint();
			}
		}else{
			topButton.setVisibility(View.GONE);
			bottomButton.setVisibility(View.GONE);
		}
		 

		if (!addTextButton.isEnabled()) {
			addTextButton.setEnabled(true);
		}

	}

	private void seekToFrame(int timeInMs) {
		// No seek happens during playback, or while selectedIndex is still 0, which lasts until
		// the task posted in setupPlayer sets it from the model duration.
		if (player.isPlaying() || selectedIndex == 0) {
			return;
		}
		// Seeking to exactly the total duration is pulled back 1 ms, because selectedIndex holds
		// the project length in ms. On a 5 s project, 5000 ms renders at 4.999 s and stays inside
		// the last clip.
		float time = (timeInMs == selectedIndex ? timeInMs - 1 : timeInMs)
				/ 1000.0F;
		player.setRenderTime(time);
		ArrayList<MediaClip2> clips = editorController.getModel().getClips();
		if (clips == null)
			return;
		int clipIndex = editorController.getClipIndexAt(time);
		MediaClip2 clip = clips.get(clipIndex);

		if (clip.type == MediaType.Video) {
			// A video clip also needs its decoder moved. Decoder time = render time − clip's
			// global start + trim start, e.g. 7.5 − 6 + 2 = 3.5 s, sent as 3500 ms. Negative
			// results are not sent.
			float seekTime = time - clip.gVideoClipStartTime
					+ clip.trimStartTime;
			if (seekTime >= 0) {
				player.seekToMsec((int) (seekTime * 1000));
			}
		}

	}

	/**
	 * 重建预览播放器并加载时间轴数据
	 */
	private void setupPlayer() {

		// For the GIF editor types the GL size is recomputed first, because both the player view
		// and FxManager are sized from glViewWidth and glHeight.
		if ((editorType != null && editorType.equalsIgnoreCase("gif_photo_activity"))||(editorType != null && editorType.equalsIgnoreCase("gif_video_activity")))
		{
 
			int[] p = computeGlSize();
			int glIndex = p[0];
			glViewWidth = p[1];
			glHeight = p[2];
 
		}

 
		// The old player's view is detached and the player released before a new one is built, so
		// textLayout only ever holds one player view.
		if (this.player != null) {
 
			textLayout.removeView(this.player.getView());
 
			this.player.release();
			this.player = null;
		}

		FxManager.resetFx();
		editorController = null;
 
		this.player = new VideoPlayer(this, handler);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				glViewWidth, glHeight);
		this.player.getView().setLayoutParams(layoutParams);
 
 
		FxManager.setupFx(glViewWidth, glHeight);

		this.player.getView().setVisibility(View.VISIBLE);
		textLayout.removeAllViews();
		textLayout.addView(this.player.getView());
		textLayout.setVisibility(View.VISIBLE);
 
		puzzleView.setVisibility(View.VISIBLE);
		commonPreviewContainer.setLayoutParams(new FrameLayout.LayoutParams(
				glViewWidth, glHeight, Gravity.CENTER));

		// editorController was set to null above, so this branch always runs.
		if (editorController == null) {
				
				player.setRenderTime(editorRenderTime);
			
			player.setRange(startClipIndex, startClipIndex + 1);
			editorController = new EditorEngine(this, player, handler);
 
			Message msg = new Message();
			msg.what = 8;
			handler.sendMessage(msg);
 
			// Posted so it runs after the engine is built. It stores the total duration in ms into
			// selectedIndex, which then enables seekToFrame.
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (editorController.getModel() != null) {
						totalDuration = editorController.getModel()
								.getTotalDuration();
						selectedIndex = (int) (totalDuration * 1000.0f);
						timelineView.loadDatabase(mediaDatabase, selectedIndex);
						timelineView.setMEventHandler(delayHandler);
						lengthTextView
								.setText(""
										+ SystemUtility
												.getTimeMinSecFormt((int) (totalDuration * 1000.0f)));
						LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE",
								"changeGlViewSizeDynamic--->" + totalDuration);
					}

					deleteTextButton.setEnabled(true);
				}
			});

		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		isResumed = true;
		// Setup runs only on the first focus gain; later focus changes only set isResumed.
		if (isFirstFocus) {
			isFirstFocus = false;
			fontIndex = glHeight;
			currentPosition = glViewWidth;

			currentText = mediaDatabase.findTextByTime(editorRenderTime);
			if (currentText != null && currentText.effectMode == 1) {
				currentText.subtitleIsFadeShow = 1;
				isEditorOpen = true;
			}

			setupPlayer();

			// Posted after setupPlayer, so it runs once the new editorController exists.
			handler.post(new Runnable() {
				@Override
				public void run() {
					MediaClip mClip = mediaDatabase.getClip(startClipIndex);
					if (mClip != null
							&& mClip.mediaType == VideoEditData.VIDEO_TYPE) {
						float renderTime = editorController
								.getClipStartTime(startClipIndex);
						// Decoder position = trim start + offset of editorRenderTime into the
						// clip. With a 1000 ms trim, a clip starting at 4 s and a render time of
						// 5.2 s, this gives 2200 ms.
						int seekTime = mClip.getTrimStartTime()
								+ (int) ((editorRenderTime - renderTime) * 1000);
						player.seekToMsec(seekTime);
					}

					timelineView.seekTo((int) (editorRenderTime * 1000), false);
					timeText.setText(SystemUtility
							.getTimeMinSecFormt((int) (editorRenderTime * 1000)));
					initTextLayers();
				}
			});

			isLoadPending = true;
 

		}
 
	}

	@Override
	public void onEntitySelected(TextEntity text) {
		
		
	}
	
	
	/**
	 * 触摸时间轴时暂停播放
	 */
	@Override
	public void onTimelineTouched(TextTimelineView focusedTimeBar) {
		
		if (player != null && player.isPlaying()) {
			player.pause();
			// Resets the play mode, as setTextEditMode does after play.
			player.setPlayMode(-1);
 
			if (voiceClipService != null) {
				voiceClipService.pausePlayback();
			}
			if (audioClipService != null) {
				audioClipService.stopPlayback();
			}
			if (fxSoundService != null) {
				fxSoundService.pausePlayback();
			}
			
			playButton.setVisibility(View.VISIBLE);
			puzzleView.setVisibility(View.VISIBLE);
		}

		if (puzzleView != null) {
			isEditorOpen = false;
			puzzleView.setIsDrawShowAll(false);
		}
		topButton.setVisibility(View.GONE);
		bottomButton.setVisibility(View.GONE);

	}
 

	@Override
	public void onSeek(boolean touchUp, float time) {
		LogUtil.info("xxw2", "onTouchTimelineUp:" + touchUp);
		if (touchUp) {

			currentText = findTextAtTime(time);
 
			if (currentText != null) {
				// Seconds are recomputed from the ms global times before the edge test.
				currentText.startTime = currentText.gVideoStartTime / 1000f;
				currentText.endTime = currentText.gVideoEndTime / 1000f;
				
				float seekTime;
				// Touch-up snaps to the nearer edge of the text, 1 ms inside it. For a text
				// spanning 2–6 s, a touch at 4.5 s seeks to 5.999 s and a touch at 3 s seeks to
				// 2.001 s, so the cursor stays within the text.
				if (time >= (currentText.startTime + currentText.endTime) / 2) {
					seekTime = currentText.endTime - 0.001f;
				} else {
					seekTime = currentText.startTime + 0.001f;
				}
				seekToTime(seekTime);
				timelineView.seekTo((int) (seekTime * 1000f), false);
				timeText.setText(SystemUtility
						.getTimeMinSecFormt((int) (seekTime * 1000f)));

				currentToken = puzzleView.getTokenList().createToken(0,
						(int) (time * 1000));
			}

		} else {
			currentToken = null;
			if (player != null) {
				float cTime = player.getRenderTime();
			 
				currentText = timelineView.findEntityForRenderTime(cTime);

			}
		}

		if (currentText != null) {
			updateTextControls(currentText);
			puzzleView.getTokenList().bindTextId(0, currentText.TextId);
			isEditorOpen = true;
			puzzleView.setIsDrawShow(true);

			// A text with no matrix gets a new token. Otherwise the selected token's matrix is
			// applied to it.
			if (currentText.matrix_value == null) {
				initTextToken();
			} else {
				currentToken = puzzleView.getTokenList().getSelectedToken();
				if (currentToken != null)
					updateCellMatrix(false);

			}

			Message msg2 = new Message();
			msg2.obj = currentText.effectMode;
			msg2.what = 13;
			handler.sendMessage(msg2);

			mediaDatabase.updateTextSort(currentText);
		}

		updateTextControls(currentText);
		// The 200 ms delay lets the player settle on the new render time before the audio services
		// sync to it in ms.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (audioClipService != null) {
					audioClipService.syncPlayback(
							(int) (player.getRenderTime() * 1000), player.isPlaying());
				}
				if (voiceClipService != null) {
					voiceClipService.syncPlayback(
							(int) (player.getRenderTime() * 1000),
							player.isPlaying());
				}
				if (fxSoundService != null) {
					fxSoundService.syncPlayback(
							(int) (player.getRenderTime() * 1000),
							player.isPlaying());
				}
				player.setPreviewMode(false);
			}
		}, 200);
	}

	/**
	 * @Description: 根据时间找到 匹配的实体
	 * @param renderTime
	 * @return TextEntity
	 */
	private TextEntity findTextAtTime(float renderTime) {
		TextEntity curText = null;
		final String TAG = "ConfigTextActivity";
		LogUtil.info(TAG, "====>findTextEntityForRenderTime");
		// isSeeking is consumed here. If the cursor sits exactly on the selected text's end,
		// render time moves 1 ms forward to pick the entity that follows. At the end of the
		// project it moves 1 ms back instead.
		if (isSeeking) {
			isSeeking = false;
			curText = timelineView.selectEntityAtCursor(true);
			if (curText != null && editorRenderTime == curText.endTime) {
				if (editorRenderTime < totalDuration) {
					editorRenderTime += 0.001f;
					player.setRenderTime(editorRenderTime);
					LogUtil.info(TAG, "editorRenderTime=" + editorRenderTime);
					curText = timelineView
							.findEntityAtTime((int) (editorRenderTime * 1000));
				} else {
					editorRenderTime -= 0.001f;
					LogUtil.info(TAG, "editorRenderTime=" + editorRenderTime);
					player.setRenderTime(editorRenderTime);
				}
			}
		} else {
			curText = timelineView.findEntityAtTime((int) (renderTime * 1000));
		}

		return curText;
	}

	/**
	 * 拖动文本时间轴的左右边缘时触发
	 */
	@Override
	public void onEntityEdgeMoved(int direction, TextEntity text) {
		float time = 0;
		if (direction == 0) { // 左边缘调节
			if (currentToken != null) {
				currentToken.setTimeRange(text.gVideoStartTime,
						text.gVideoEndTime);
			}
			time = text.gVideoStartTime / 1000f;
			text.startTime = time - 1;
			timeText.setText(SystemUtility
					.getTimeMinSecFormt(text.gVideoStartTime));
		} else { // 右边缘调节
			if (currentToken != null) {
				currentToken.setTimeRange(text.gVideoStartTime,
						text.gVideoEndTime);
			}
			time = text.gVideoEndTime / 1000f;
			text.endTime = time + 1;
			timeText.setText(SystemUtility
					.getTimeMinSecFormt(text.gVideoEndTime));

			// The render time is clamped to 1 ms before the project end.
			if (time >= totalDuration) {
				time = totalDuration - 0.001f;
			}
		}
		isEditorOpen = true;
		Message msg2 = new Message();
		msg2.obj = text.effectMode;
		msg2.what = 13;
		seekToTime(time); // 跳转到节点指定的渲染时间
	}

	/**
	 * 文本时间轴的左右边缘调节结束、抬起时触发
	 */
	@Override
	public void onEntityEdgeReleased(int direction, TextEntity text) {
		float time = 0;
		if (player == null) {
			return;
		}
		if (direction == 0) { // 文本调节左边缘

			int clipIndex = seekToTime(text.gVideoStartTime / 1000f);
			MediaClip2 clip = editorController.getClipAt(clipIndex);
			if (clip != null && clip.type == MediaType.Video) {
				int position = MediaPin.getVideoPosition();
				LogUtil.info("Text",
						"ConfigTextActivity onTouchThumbUp curPlayingTime:"
								+ position + " render_time:" + player.getRenderTime()
								* 1000.0F);
				// This turns the decoder position back into project time: (global clip start −
				// trim start) in whole seconds, times 1000, plus the decoder position in ms.
				int renderMs = (int) (clip.gVideoClipStartTime - clip.trimStartTime) * 1000 + position;

				LogUtil.info("Text", "ConfigTextActivity onTouchThumbUp render_time:"
						+ renderMs);
				// The new start is kept at least 500 ms before the text's end, and any value of 20
				// ms or less snaps to 0.
				if (renderMs >= text.gVideoEndTime) {
					renderMs = text.gVideoEndTime - 500;
				}
				if (renderMs <= 20) {
					renderMs = 0;
				}
				seekToTime(renderMs / 1000f);
				text.gVideoStartTime = renderMs;

			}

			if (currentToken != null) {
				currentToken.setTimeRange(text.gVideoStartTime,
						text.gVideoEndTime);
			}

			text.startTime = text.gVideoStartTime / 1000f;
			puzzleView.getTokenList().bindTextId(0, text.TextId);

			time = text.startTime;

		} else { // 文本调节右边缘

			if (text.moveDragList.size() > 0 && editorController != null) {
				// Texts with drag motion have their end capped 100 ms before the project end, e.g.
				// 9900 ms on a 10 s project.
				if (text.gVideoEndTime >= editorController.getModel()
						.getTotalDuration() * 1000.0F - 100.0F) {
					text.gVideoEndTime = (int) (editorController.getModel()
							.getTotalDuration() * 1000.0F - 100.0F);
				}
			}

			if (currentToken != null) {
				currentToken.setTimeRange(text.gVideoStartTime,
						text.gVideoEndTime);
			}
			text.endTime = text.gVideoEndTime / 1000f;
			puzzleView.getTokenList().bindTextId(0, text.TextId);

			// The seek lands 1 ms before the end so the rendered frame still falls inside the
			// text's range.
			time = text.endTime - 0.001f;
			seekToTime(time);
		}

		timelineView.seekTo((int) (time * 1000), false);
		timeText.setText(SystemUtility.getTimeMinSecFormt((int) (time * 1000)));

		updateTextControls(text);
		final PuzzleToken token = puzzleView.getTokenList().getSelectedToken();
		if (token != null)
			token.setTimeRange(text.gVideoStartTime, text.gVideoEndTime);

		if (text.moveDragList.size() > 0) {
			updateCellMatrix(false);
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// After 50 ms the overlay is shown only if render time lies in [startMs, endMs),
				// matching the token's new range.
				if (player != null && token != null) {
					int renderMs = (int) (player.getRenderTime() * 1000);
					if (renderMs >= token.startMs && renderMs < token.endMs) {
						isEditorOpen = true;
						puzzleView.setIsDrawShow(true);
					} else {
						puzzleView.setIsDrawShow(false);
					}
				}
			}
		}, 50);

		hasChanges = true;
		Message msg2 = new Message();
		msg2.obj = text.effectMode;
		msg2.what = 13;
		handler.sendMessage(msg2);
	}

	private void setTextEditMode(boolean enable) {
		if (enable) {
			playButton.setVisibility(View.VISIBLE);
			puzzleView.setVisibility(View.VISIBLE);

			player.pause();
			pauseAllServices();

			currentText =  timelineView.selectEntityAtCursor(true);
			updateTextControls(currentText);
			if (currentText != null) {
				puzzleView.getTokenList().bindTextId(0, currentText.TextId);
				updateCellMatrix(true);
				puzzleView.setIsDrawShow(true);
				mediaDatabase.updateTextSort(currentText);
			}
		} else {
			playButton.setVisibility(View.GONE);
			
			
			puzzleView.setVisibility(View.GONE);
		 
			puzzleView.setIsDrawShowAll(false);
			topButton.setVisibility(View.GONE);
			bottomButton.setVisibility(View.GONE);
			 

			bindAllServices();
			player.play();
			if (player.getPlayMode() != -1)
				player.setPlayMode(-1);
			
			timelineView.initClipData();
		}
	}

	private void returnToEditor(final boolean needDeleteIds) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Runs off the UI thread. When needDeleteIds is true, subtitle files still
					// referenced by an effectMode 1 text are kept; otherwise every listed file is
					// deleted. One exception ends the whole loop, so the remaining files stay.
					for (String subtitle : subtitlePaths) {

						boolean flag = true;
						if (needDeleteIds) {
							for (TextEntity textEntity : mediaDatabase.getTextList()) {
								if (textEntity.effectMode == 1) {
									if (textEntity.subtitleTextPath
											.equals(subtitle)) {
										flag = false;
									}
								}
							}
						}
						if (flag) {
							FileUtil.deleteFile(StoragePaths.getSubtitleRoot()
									+ subtitle);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

		// When the edit is not kept, the text list saved in textEntities goes back into the
		// database.
		if (!needDeleteIds) {
			mediaDatabase.setTextList(textEntities);
		}
		// firstClip and lastClip are put back at the front and end before the database is returned
		// in the result.
		if (firstClip != null) {
			mediaDatabase.getClipArray().add(0, firstClip);
		}
		if (lastClip != null) {
			mediaDatabase.getClipArray().add(mediaDatabase.getClipArray().size(), lastClip);
		}
		if (player != null) {
 
			player.stop();
			player.release();
		}
		textLayout.removeAllViews();
		unbindAllServices();
		Intent intent = new Intent(ConfigTextActivity.this, EditorActivity.class);
		intent.putExtra("serializableImgData", mediaDatabase);
		intent.putExtra("glWidthConfig", glViewWidth);
		intent.putExtra("glHeightConfig", glHeight);
		intent.putExtra("isConfigTextEditor", needDeleteIds);
		intent.putExtra("isConfigStickerEditor", true);
		intent.putExtra("isConfigDrawEditor", true);
		setResult(8, intent);
		isEditorOpen = false;
		ConfigTextActivity.this.finish();
	}

	@Override
	public void onDestroy() {
		
		if(timelineView!=null)
		  timelineView.recycleBitmaps();
		if (puzzleView != null) {
			puzzleView.release();
		}
		isEditorOpen = false;

		super.onDestroy();
	}
 

	/**
	 * An existing service instance is re-attached to the current player, which setupPlayer may
	 * have replaced. A bind is only requested when no instance is held yet.
	 */
	private synchronized void bindAudioService() {
		if (audioClipService != null) {
			audioClipService.pausePlayback();
			audioClipService.attachPlayer(player);
		} else {
			Intent intent = new Intent(activityContext, AudioClipService.class);
			bindService(intent, audioConnection, Service.BIND_AUTO_CREATE);
		}
	}

	private synchronized void bindVoiceService() {
		if (voiceClipService != null) {
			voiceClipService.resumePlayback();
			voiceClipService.attachPlayer(player);
		} else {
			Intent intent2 = new Intent(activityContext, VoiceClipService.class);
			bindService(intent2, voiceConnection, Service.BIND_AUTO_CREATE);
		}
	}

	private synchronized void bindFxService() {
		if (fxSoundService != null) {
			fxSoundService.resumePlayback();
			fxSoundService.attachPlayer(player);
		} else {
			Intent intent3 = new Intent(this, FxSoundService.class);
			bindService(intent3, fxConnection, Service.BIND_AUTO_CREATE);
		}
	}

	/**
	 * The service is released before it is unbound. Exceptions are only printed, so
	 * unbindAllServices still goes on to the other services.
	 */
	private synchronized void unbindAudioService() {
		try {
			if (audioClipService != null) {
				audioClipService.releaseService();
				unbindService(audioConnection);
				audioClipService = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized void unbindVoiceService() {
		try {
			if (voiceClipService != null) {
				voiceClipService.stopPlayback();
				unbindService(voiceConnection);
				voiceClipService = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized void unbindFxService() {
		try {
			if (fxSoundService != null) {
				fxSoundService.stopPlayback();
				unbindService(fxConnection);
				fxSoundService = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized void bindAllServices() {
		bindAudioService();
		bindVoiceService();
		bindFxService();
	}

	private synchronized void unbindAllServices() {
		unbindAudioService();
		unbindVoiceService();
		unbindFxService();
	}

	private synchronized void pauseAllServices() {
		if (audioClipService != null) {
			audioClipService.stopPlayback();
		}

		if (voiceClipService != null) {
			voiceClipService.pausePlayback();
		}

		if (fxSoundService != null) {
			fxSoundService.pausePlayback();
		}
	}

	/**
	 * 为当前文本创建新的 token 并监听其矩阵变化
	 */
	private void initTextToken() {
		
		 
		// The body runs on the handler's thread, not on a new thread.
		handler.post(new Thread() {

			@Override
			public void run() {

				// Allocating matrix_value means the next onSeek for this text reuses the selected
				// token instead of creating another one.
				currentText.matrix_value = new float[9];
				final PuzzleToken token = puzzleView.addToken(
						currentText.title, currentText.border, 0,
						currentText.effectMode, currentText.offset_x,
						currentText.offset_y);
				puzzleView.setTokenSelectListener(new FreePuzzleView.TokenSelectListener() {

					@Override
					public void onTokenSelected(PuzzleToken previousToken) {
						confirmDeleteText(previousToken);
					}

				});
				currentText.hightLines = token.lineCount;
				token.setFontSize(currentText.size);
				token.setColor(currentText.color);
				token.setFontType(null, currentText.font_type);
				token.setTimeRange((int) (currentText.startTime * 1000),
						(int) (currentText.endTime * 1000));
				puzzleView.setVisibility(View.VISIBLE);
				// The new token starts hidden.
				token.setVisible(false);
				token.setTextId(currentText.TextId);
				token.setCellListener(new PuzzleToken.FreeTextCellListener() {

					@Override
					public void onCellMatrixChanged(float[] val, Matrix matrix) {
						// Every matrix change writes the token's matrix and centre back into
						// currentText. needsCenterAdjust corrects, once, a centre that differs
						// from the saved offset_y when compared as ints.
						if (currentText != null) {
							token.setOffset(currentText.offset_x,
									currentText.offset_y);
							if (needsCenterAdjust
									&& (int) token.getCenter().y != currentText.offset_y) {
								needsCenterAdjust = false;
								LogUtil.debug("xxw2",
										"OnInitCell centerY:"
												+ token.getCenter().y
												+ "  | textPosY:"
												+ currentText.offset_y);
								puzzleView.setTokenOffset((float) (int) currentText.offset_x,
										(float) (int) currentText.offset_y);
							}
							token.getMatrix().getValues(
									currentText.matrix_value);

							PointF temp = token.getCenter();
							currentText.offset_x = temp.x;
							currentText.offset_y = temp.y;
							Message msg = new Message();
							msg.obj = currentText.effectMode;
							msg.what = 13;
							handler.sendMessage(msg);
						}
					}

				});
			}

		});
	}

	/**
	 * Returns the index of the clip at time, or 0 when there is no player.
	 */
	private int seekToTime(float time) {
		if (player == null)
			return 0;
		int index = 0;
		player.setRenderTime(time);
		index = editorController.getClipIndexAt(time);

		MediaClip clip = mediaDatabase.getClip(index);
		if (clip != null && clip.mediaType == VideoEditData.VIDEO_TYPE) {
			float renderTime = editorController.getClipStartTime(index);
			LogUtil.info("seekVideo", "renderTime:" + time + "  previewStatus:"
					+ isPreviewing);
			// Same decoder formula as in onWindowFocusChanged: trim start plus the offset into the
			// clip.
			player.seekToMsec(clip.getTrimStartTime()
					+ (int) ((time - renderTime) * 1000));
		}
		return index;
	}

}

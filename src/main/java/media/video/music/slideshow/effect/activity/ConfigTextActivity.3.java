package media.video.music.slideshow.effect.activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.xvideostudio.videoeditor.activity.Tools;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaType;
import hl.productor.engine.VideoPlayer;
import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.EditorEngine;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.model.MediaClip2;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.materialdownload.DownloadListener2;
import media.video.music.slideshow.effect.service.AudioClipService;
import media.video.music.slideshow.effect.service.FxBgExportService;
import media.video.music.slideshow.effect.service.FxSoundService;
import media.video.music.slideshow.effect.service.VoiceClipService;
import media.video.music.slideshow.effect.tool.TextTimelineView;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.util.DeviceUtil;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.util.PermissionUtils;
import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;

public class ConfigTextActivity extends BaseActivity implements
		DownloadListener2, TextTimelineView.TextTimelineListener {
	/**
	 * Bounds for export size. The larger of the two is treated as the long side.
	 */
	private static int maxWidth;
	private static int maxHeight;
	public static boolean isPreviewContainerTapped = false;
	/**
	 * Preview size shared through statics. The space estimate reads it, and it is passed as extras
	 * to the editor and export screens.
	 */
	public static int glViewWidth = 0;
	public static int glHeight = 0;
	public static boolean isEditable = true;

	private TextTimelineView timelineView;
	private RelativeLayout textLayout;
	private VideoPlayer player;
	private EditorEngine editorController;
	private Handler handler;
	private ConfigTextActivity activityContext;
	private Button toolButton;
	private String editorType;
	private int clipIndexValue;
	private boolean isPlaying;
	List<String> fontList;
	List<String> effectNameList;
	private MediaDatabase mediaDatabase;
	private FrameLayout containerLayout;
	private Button playButton;
	private TextView timeText;
	private final String TAG;
	private AudioClipService audioClipService;
	private VoiceClipService voiceClipService;
	private FxSoundService fxSoundService;
	int pendingIndex;
	private String fontPath;
	private boolean isResumed;
	List<String> subtitlePaths;
	private boolean needsInit;
	private boolean canGoNext;
	private boolean isPreviewing;
	private String exportName;
	private int exportOrdinal;
	int exportTag;
	private String editorType2;
	private ServiceConnection exportServiceConnection;
	boolean isDragging;
	int previewWidth;
	int previewHeight;
	float previewScale;

	/**
	 * Deletes subtitle files on a background thread while the quality dialog is shown at once. If
	 * isAllRemove is false, every listed file goes. If it is true, files still named by a text
	 * entity with effectMode 1 are kept. Any exception ends the whole loop and leaves the
	 * remaining files in place.
	 */
	private void removeUnusedSubtitleFiles(boolean isAllRemove) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					for (String fileName : subtitlePaths) {
						boolean needRemove = true;
						if (isAllRemove) {
							List<TextEntity> textList = mediaDatabase
									.getTextList();
							for (TextEntity textEntity : textList) {
								if (textEntity.effectMode == 1) {
									if (textEntity.subtitleTextPath
											.equals(fileName)) {
										needRemove = false;
										break;
									}
								}
							}
						}
						if (needRemove) {
							FileUtil.deleteFile(StoragePaths
									.getSubtitleDirectory() + fileName);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		RadioGroup.OnCheckedChangeListener qualityListener = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The preview player is stopped and released, and its text views are cleared,
				// before export starts.
				if (player != null) {
					player.stop();
					player.release();
					textLayout.removeAllViews();
				}
				switch (checkedId) {
				// Choices rb_0 to rb_2 map to quality 1 to 3. That value becomes clipIndexValue,
				// which reaches VideoPlayer.setExportQuality and the "exportvideoquality" extra.
				case media.video.music.slideshow.effect.R.id.rb_0:
					clipIndexValue = 1;
					MobclickAgent.onEvent(activityContext, "EXPORT_GIF_CLICK",
							"" + clipIndexValue);
					prepareExport(1, (ResolveInfo) null);
					break;
				case media.video.music.slideshow.effect.R.id.rb_1:
					clipIndexValue = 2;
					MobclickAgent.onEvent(activityContext, "EXPORT_GIF_CLICK",
							"" + clipIndexValue);
					prepareExport(1, (ResolveInfo) null);
					break;
				case media.video.music.slideshow.effect.R.id.rb_2:
					clipIndexValue = 3;
					MobclickAgent.onEvent(activityContext, "EXPORT_GIF_CLICK",
							"" + clipIndexValue);
					prepareExport(1, (ResolveInfo) null);
					break;
				default:
					break;
				}
			}
		};
		String[] stringArray = activityContext.getResources().getStringArray(
				R.array.gif_quality);
		DialogUtils.showSingleChoiceDialog(this,
				getResources().getString(R.string.select_gif_resolution),
				stringArray, -1, qualityListener);
	}

	private void prepareExport(final int saveChoice, final ResolveInfo at) {
		// If both values are still 0, they are seeded from hdLongSide and swDecode. After this,
		// hdLongSide equals statusCode and swDecode equals errorCount either way.
		if (FxConfig.statusCode == 0 && FxConfig.errorCount == 0) {
			FxConfig.statusCode = FxConfig.hdLongSide;
			FxConfig.errorCount = FxConfig.swDecode;
		}
		FxConfig.hdLongSide = FxConfig.statusCode;
		FxConfig.swDecode = FxConfig.errorCount;
		checkExportPreconditions(saveChoice, at);
	}

	private boolean isExportMediaDataValid(boolean showToast) {
		LogUtil.info("ConfigTextActivity", "isExportMediaDataValid is called~ showToast："
				+ showToast + " mMediaDB:" + mediaDatabase);
		// A null database or one without any image/video clip fails, and the caller then finishes
		// the activity.
		boolean valid = mediaDatabase != null
				&& mediaDatabase.getClipsSize("image/video") > 0;
		if (!valid && showToast) {
			TimedToast.show(R.string.toast_unexpected_error);
		}
		return valid;
	}

	private boolean isEnoughSpace2() {
		LogUtil.info("ConfigTextActivity", "isEnoughSpace() is called~");
		int orgMaxWidth = Math.max(maxWidth, maxHeight);
		int orgMaxHeight = Math.min(maxWidth, maxHeight);
		// Fits the preview aspect ratio inside the max bounds, longer side first. With max
		// 1920x1080 and a 1080x1080 preview, the ratio 1.0 <= 1.78, so the width shrinks to
		// 1080*1080/1080 = 1080. glViewWidth and glHeight must already hold nonzero preview sizes.
		if (glViewWidth * 1.0f / glHeight <= orgMaxWidth * 1.0f / orgMaxHeight) {
			orgMaxWidth = glViewWidth * orgMaxHeight / glHeight;
		} else {
			orgMaxHeight = glHeight * orgMaxWidth / glViewWidth;
		}

		float mScaleValue = 0.0f;
		EditorEngine editorEngine = new EditorEngine(activityContext, null,
				null);
		editorEngine.setDatabase(mediaDatabase);
		mScaleValue = editorEngine.getModel().getTotalDuration();
		if (mScaleValue == 0.0f) {
			mScaleValue = editorEngine.getModel().getTotalDuration();
		}

		VideoPlayer.setExportQuality(clipIndexValue);
		int[] widthAndheight = VideoPlayer.computeExportSize(
				editorEngine.getModel(), orgMaxWidth, orgMaxHeight);
		int w = widthAndheight[0];
		int h = widthAndheight[1];

		int clipCount = mediaDatabase.getClipArray().size();
		// estimated export size in KB
		long filesize = ((long) (w * h * mScaleValue * 3.2) + (long) (mScaleValue * 40960.0F)) / 1024L;
		int cacheStorageSaveState = VideoEditorApplication.isSdCardStorage() ? 2
				: 1;
		long lSize = Tools.getAvailableSize(cacheStorageSaveState);
		Tools.checkExportSize(lSize, filesize, w, h, 0L);
		if (filesize > lSize) {
			// Without a tapped preview container, the user gets a dialog that can jump to clip
			// editing with this database, which closes this screen.
			if (!VideoEditorApplication.isPreviewContainerTapped) {
				String siezInfo = getResources().getString(
						R.string.share_no_enough_space)
						+ getResources().getString(R.string.noenough_space_ex_need)
						+ " "
						+ FileUtil.formatSize(filesize << 10, 1073741824L)
						+ ". "
						+ getResources().getString(
								R.string.noenough_space_ex_cur)
						+ " "
						+ FileUtil.formatSize(lSize << 10, 1073741824L)
						+ ". "
						+ getResources().getString(
								R.string.share_please_free_your);
				MobclickAgent.onEvent(activityContext, "NOT_ENOUGHSPACE_EX",
						"clipCount:" + clipCount + " model:" + Build.MODEL
								+ ":" + siezInfo);
				View.OnClickListener onClickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(activityContext,
								"NOT_ENOUGHSPACE_CLICK_GO_TO_CLIP_EDIT");
						Intent intentEditor = new Intent(activityContext,
								EditorClipActivity.class);
						double editorRenderTime = 0;

						Bundle bundle = new Bundle();
						bundle.putSerializable("serializableImgData",
								mediaDatabase);
						intentEditor.putExtra("editorRenderTime",
								editorRenderTime);
						intentEditor.putExtra("editorClipIndex", 0);
						intentEditor.putExtra("glWidthEditor",
								ConfigTextActivity.glViewWidth);
						intentEditor.putExtra("glHeightEditor",
								ConfigTextActivity.glHeight);
						intentEditor.putExtra("load_type", "image/video");
						intentEditor.putExtra("isShareActivityto", true);
						intentEditor.putExtras(bundle);
						startActivity(intentEditor);
						finish();
					}
				};
				DialogUtils.showSdCardNotEnough(activityContext, siezInfo, onClickListener);
				LogUtil.info("ConfigTextActivity", "siezInfo:" + siezInfo);
				return false;
			} else {
				long lgNextSize = 0;
				int tipResId;
				int storageType;
				// Checks the other storage. State 1 is internal, so 2 is probed and the tip
				// switches to SD (storageType 1), and the reverse for state 2.
				if (cacheStorageSaveState == 1) {
					lgNextSize = Tools.getAvailableSize(2);
					tipResId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
					storageType = 1;
				} else {
					lgNextSize = Tools.getAvailableSize(1);
					tipResId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
					storageType = 0;
				}
				if (filesize < lgNextSize) {
					showExportErrorAndRelease(activityContext, tipResId,
							storageType);
				} else {
					String siezInfo = "Have two sd card~"
							+ getResources().getString(R.string.noenough_space_ex)
							+ ", "
							+ getResources().getString(
									R.string.noenough_space_ex_need)
							+ " "
							+ FileUtil.formatSize(filesize << 10, 1073741824L)
							+ ", "
							+ getResources().getString(
									R.string.noenough_space_ex_cur)
							+ " "
							+ FileUtil.formatSize(lgNextSize << 10, 1073741824L);
					MobclickAgent.onEvent(activityContext,
							"NOT_ENOUGHSPACE_EX", "clipCount:" + clipCount
									+ " model:" + Build.MODEL + ":" + siezInfo);
					TimedToast.show(siezInfo, -1, 6000);
					LogUtil.info("ConfigTextActivity", "siezInfo:" + siezInfo);
					return false;
				}
			}
		}
		LogUtil.info("ConfigTextActivity", "isEnoughSpace() is end~");
		return true;
	}

	public static void showExportErrorAndRelease(Context context,
			int tipResId, int storageType) {
		// storageType 1 selects SD storage. App resources are released before the tip is shown.
		VideoEditorApplication.setSdCardStorage(storageType == 1);
		VideoEditorApplication.getInstance().releaseResources();
		TimedToast.show(tipResId, -1, 6000);
	}

	private void checkExportPreconditions(final int saveChoice,
			final ResolveInfo at) {
		LogUtil.info("ConfigTextActivity", "checkFloatPermission is called~");
		if (!isExportMediaDataValid(true)) {
			finish();
		} else {
			// These copies must be taken before the checks below, which may clear htdecode and
			// cacheEnabled.
			FxConfig.loggingEnabled = FxConfig.htdecode;
			LogUtil.info("ConfigTextActivity",
					"exportInFullScreenExportActivity isSWEncodeMode:"
							+ mediaDatabase.isSWEncodeMode
							+ " video_hw_encode_enable:"
							+ FxConfig.htdecode);
			FxConfig.needsRestart = FxConfig.cacheEnabled;
			LogUtil.info("ConfigTextActivity",
					"exportInFullScreenExportActivity isSWDecodeMode:"
							+ mediaDatabase.isSWDecodeMode
							+ " video_hw_decode_enable:"
							+ FxConfig.cacheEnabled);

			if (!isEnoughSpace2()) {
				LogUtil.info("ConfigTextActivity", "Export Video Space Is Not Enough~");
				return;
			} else {
				LogUtil.info("ConfigTextActivity", "Export Video Space Is Enough~");
			}

			// Each export attempt that finds this flag still at 0 steps down one level. The first
			// forces rate-control mode 2, and a later attempt with mode 2 already set switches
			// both decoding and encoding to software. A flag of -1 only moves to 0.
			if (mediaDatabase.isDraftExportSuccessful == -1) {
				mediaDatabase.isDraftExportSuccessful = 0;
			} else if (mediaDatabase.isDraftExportSuccessful == 0) {
				if (FxConfig.getVideoRateControlId() != 2) {
					LogUtil.info("ConfigTextActivity", "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
					FxConfig.setVideoRateControlId(2);
				} else {
					mediaDatabase.isSWDecodeMode = true;
					mediaDatabase.isSWEncodeMode = true;
				}
			}

			if (mediaDatabase.isSWDecodeMode) {
				FxConfig.cacheEnabled = false;
			}

			if (mediaDatabase.isSWEncodeMode) {
				FxConfig.htdecode = false;
			} else {
				ArrayList<MediaClip> tmp_clip_list = mediaDatabase
						.getClipArray();
				// hardware coding needs at least one clip of 176x144 or larger
				boolean minHWSupport = false;
				if (tmp_clip_list != null) {
					for (int i = 0; i < tmp_clip_list.size(); i++) {
						MediaClip tmp_mClip = tmp_clip_list.get(i);
						LogUtil.info("ConfigTextActivity",
								"exportInFullScreenExportActivity cacheImagePath:"
										+ tmp_mClip.cacheImagePath);
						int w = 0, h = 0;
						// A clip with a cached image is judged by the cached picture's size, not
						// by its source size.
						if (tmp_mClip.cacheImagePath != null) {
							w = Math.max(tmp_mClip.getCachePictrueRealWidth(),
									tmp_mClip.getCachePictrueRealHeight());
							h = Math.min(tmp_mClip.getCachePictrueRealWidth(),
									tmp_mClip.getCachePictrueRealHeight());
						} else {
							w = Math.max(tmp_mClip.getWidthReal(),
									tmp_mClip.getHeightReal());
							h = Math.min(tmp_mClip.getWidthReal(),
									tmp_mClip.getHeightReal());
						}
						final int hwMinWidth = 176;
						final int hwMinHeight = 144;
						int swMinWidth2 = Math.max(hwMinWidth, hwMinHeight);
						int swMinHeight2 = Math.min(hwMinWidth, hwMinHeight);
						LogUtil.info("ConfigTextActivity",
								"exportInFullScreenExportActivity mediaWH["
										+ w + "," + h + "], supportWH["
										+ swMinWidth2 + "," + swMinHeight2
										+ "]");
						// Orientation does not matter: the longer side is compared to 176 and the
						// shorter to 144, so a 144x176 clip passes. A null or empty clip list
						// leaves minHWSupport false and turns both hardware flags off.
						if (w >= swMinWidth2 && h >= swMinHeight2) {
							minHWSupport = true;
							break;
						}
					}
				}
				LogUtil.info("ConfigTextActivity",
						"exportInFullScreenExportActivity minHWSupport:"
								+ minHWSupport);
				if (!minHWSupport) {
					FxConfig.htdecode = false;
					FxConfig.cacheEnabled = false;
				}
			}
			// From SDK 23 up, showProgress is always false, so export always opens
			// FullScreenExportActivity directly and finishes this one.
			if (DeviceUtil.getSdkVersion() >= 23) {
				FxConfig.showProgress = false;
			}
			if (!FxConfig.showProgress) {
				startExport(saveChoice, at);
			} else {
				FxConfig.isFirstRun = true;
				int video_export_background = SettingsUtil.getVideoExportBackground(
						activityContext, 0);
				LogUtil.info("ConfigTextActivity",
						"checkFloatPermission video_export_background:"
								+ video_export_background
								+ " video_hw_encode_enable:"
								+ FxConfig.htdecode);
				if (video_export_background != 1
						&& !FxConfig.htdecode) {
					if (PermissionUtils.hasOverlayPermission(this)) {
						startExport(saveChoice, at);
					} else if (DeviceUtil.getSdkVersion() >= 23) {
						startExport(saveChoice, at);
					}
				} else {
					startExport(saveChoice, at);
				}
			}
		}
	}

	private void startExport(int saveChoice, ResolveInfo at) {
		LogUtil.info("ConfigTextActivity", "exportInFullScreenExportActivity showExportDialog---77777");
		if (FxConfig.isLoading) {
			float mTotalDuration = mediaDatabase.getTotalDuration() / 1000f;
		}
		if (!FxConfig.showProgress) {
			Intent intent = new Intent(this, FullScreenExportActivity.class);
			intent.putExtra("serializableImgData", mediaDatabase);
			intent.putExtra("glViewWidth", glViewWidth);
			intent.putExtra("glViewHeight", glHeight);
			intent.putExtra("exportvideoquality", clipIndexValue);
			intent.putExtra("name", exportName);
			intent.putExtra("ordinal", exportOrdinal);
			intent.putExtra("gif_video_activity", editorType);
			intent.putExtra("gif_photo_activity", editorType);
			intent.putExtra("shareChannel", saveChoice);
			intent.putExtra("tag", exportTag);
			if (at != null) {
				intent.putExtra("paramResolveInfo", at);
			}
			this.startActivity(intent);
			this.finish();
		} else {
			int video_export_background = SettingsUtil.getVideoExportBackground(
					activityContext, 0);
			// The background service is used only when the stored setting is 0 and hardware
			// encoding is off. FxBgExportService.hostActivity is set before binding, so the
			// service can find this activity.
			if (video_export_background == 0 && !FxConfig.htdecode) {
				Intent intent = new Intent(ConfigTextActivity.this,
						FxBgExportService.class);
				intent.putExtra("serializableImgData", mediaDatabase);
				intent.putExtra("glViewWidth", glViewWidth);
				intent.putExtra("glViewHeight", glHeight);
				intent.putExtra("exportvideoquality", clipIndexValue);
				intent.putExtra("shareChannel", saveChoice);
				intent.putExtra("editorType", editorType2);
				intent.putExtra("name", exportName);
				intent.putExtra("ordinal", exportOrdinal);
				intent.putExtra("gif_video_activity", "gif_video_activity");
				intent.putExtra("gif_photo_activity", "gif_photo_activity");
				intent.putExtra("tag", exportTag);
				if (at != null) {
					intent.putExtra("paramResolveInfo", at);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				FxBgExportService.hostActivity = ConfigTextActivity.this;
				bindService(intent, exportServiceConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				// Storing 1 here means later exports skip the service path even after hardware
				// encoding turns off.
				if (video_export_background == 0) {
					SettingsUtil.setVideoExportBackground(this, 1);
				}
				Intent intent = new Intent(ConfigTextActivity.this,
						FullScreenExportActivity.class);
				intent.putExtra("serializableImgData", mediaDatabase);
				intent.putExtra("glViewWidth", glViewWidth);
				intent.putExtra("glViewHeight", glHeight);
				intent.putExtra("exportvideoquality", clipIndexValue);
				intent.putExtra("shareChannel", saveChoice);
				intent.putExtra("name", exportName);
				intent.putExtra("gif_video_activity", "gif_video_activity");
				intent.putExtra("gif_photo_activity", "gif_photo_activity");
				intent.putExtra("ordinal", exportOrdinal);
				intent.putExtra("editorType", editorType2);
				intent.putExtra("tag", exportTag);
				if (at != null) {
					intent.putExtra("paramResolveInfo", at);
				}
				startActivity(intent);

				// Share channel 5 keeps this activity on the back stack; every other channel
				// closes it.
				if (saveChoice != 5) {
					this.finish();
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (canGoNext) {
			menu.findItem(media.video.music.slideshow.effect.R.id.action_next_tick).setVisible(true);
		} else {
			menu.findItem(media.video.music.slideshow.effect.R.id.action_next_tick).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResumed = false;
		MobclickAgent.onPause(this);

		// isDragging records that playback was stopped by the pause, so that onResume resumes it.
		// Frames are flushed and the audio services are paused along with the player.
		if (player != null && player.isPlaying()) {
			isDragging = true;
			player.pause();

			player.flushFrames();
			pauseAllServices();
		} else {
			isDragging = false;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		isPlaying = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		VideoEditorApplication.getInstance().mirrorFx = this;
		if (player != null) {
			player.setPreviewEnabled(true);
		}

		if (isDragging) {
			isDragging = false;

			// Playback and audio restart 800 ms after resume, and the play button is hidden again.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					player.play();
					releaseServices();
					playButton.setVisibility(View.GONE);
				}
			}, 800L);

		}

		// needsInit suppresses the font list refresh for exactly one resume, then it is cleared.
		if (!needsInit) {
			refreshFontList2();
		}
		needsInit = false;
	}

	/**
	 * An existing service resumes playing, and a missing one is bound instead. Synchronized so
	 * that overlapping resumes do not bind twice.
	 */
	private synchronized void releaseServices() {

		if (audioClipService != null) {
			audioClipService.play();
		} else {
			bindAudioService();
		}
		if (voiceClipService != null) {
			voiceClipService.play();
		} else {
			bindVoiceService();
		}
		if (fxSoundService != null) {
			fxSoundService.play();
		} else {
			bindFxService();
		}
	}

	private void onVideoPrepared(float nextPos) {
		if (player != null && editorController != null) {
			int tmp_cur_clip_index = 0;
			ArrayList<MediaClip2> tmpMediaClips2 = null;

			tmp_cur_clip_index = editorController.getClipIndexAt(nextPos);
			tmpMediaClips2 = editorController.getModel().getClips();
			if (tmpMediaClips2 != null) {

				LogUtil.info(
						"ClearVideoPath",
						"EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
								+ tmp_cur_clip_index);
				final MediaClip2 curClip = tmpMediaClips2
						.get(tmp_cur_clip_index);
				if (curClip.type != MediaType.Image) {
					// This gives the offset into the source file. Example: position 12.5 s, clip
					// start 10 s and trim start 3 s give 5.5 s, which becomes seekTo(5510) in ms.
					final float seekSeconds = player.getPosition()
							- curClip.gVideoClipStartTime + curClip.trimStartTime;
					LogUtil.info("ConfigTextActivity",
							"prepared===" + player.getPosition() + "==="
									+ curClip.gVideoClipStartTime + "==="
									+ curClip.trimStartTime + " previewStatus "
									+ isPreviewing);

					// Offsets up to 0.1 s are not sought, and no seek happens while previewing.
					// The frame refresh below runs in both cases.
					if (seekSeconds > 0.1 && !isPreviewing) {
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								LogUtil.info(
										"Seek",
										"seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
								player.seekTo((int) ((seekSeconds) * 1000) + 10);
							}
						}, 0L);
					}

					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (player != null)
								player.refreshFrame();
						}
					}, 0L);

				}
			}
		}
	}

	@Override
	public void onPositionChanged(float streamPosition) {
		// Seeking mode is set on the player before jumping to the frame at the timeline position
		// converted to ms.
		isPreviewContainerTapped = false;
		float msectime = timelineView
				.timelineToMsecF(streamPosition);

		LogUtil.info("ConfigTextActivity", "================>" + msectime + " | "
				+ (int) msectime + " | " + player.getPosition()
				+ " previewStatus:" + isPreviewing);
		timeText.setText(SystemUtility.getTimeMinSecFormt((int) msectime));
		player.setSeeking(true);
		seekToFrame((int) msectime);
		LogUtil.info("ConfigTextActivity", "================>" + player.getPosition());
	}

}

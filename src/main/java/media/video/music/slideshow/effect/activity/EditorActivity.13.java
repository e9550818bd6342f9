package media.video.music.slideshow.effect.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import hl.productor.engine.VideoPlayer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.VideoEncoder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.EditorEngine;
import media.video.music.slideshow.effect.ExportState;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.fx.FxManager;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.materialdownload.DownloadListener2;
import media.video.music.slideshow.effect.playback.BusMessage;
import media.video.music.slideshow.effect.playback.MessageListener;
import media.video.music.slideshow.effect.tool.FullWidthDialog;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.ExportCrashUtil;
import media.video.music.slideshow.effect.util.MathUtil;
import org.stagex.danmaku.helper.SystemUtility;
import org.stagex.danmaku.player.VideoMuxer;
import org.dradelor.videoeditor.database.FxTransEntityNew;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.VideoEditData;

public class EditorActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, DownloadListener2 {

	public static int screenWidth;

	public static int screenHeight;

	public static Context appContext = null;

	public static int iconResIds[] = {
			R.drawable.icon_music_local, R.drawable.icon_effect_none
	};

	public static int labelResIds[] = {
			R.string.music_preload_loacal, R.string.effectnone
	};

	public static Intent resultIntent = null;

	public static int exportCount = 0;

	public static boolean autoPlay = true;

	private int currentMode;

	private String loadType;

	private boolean destroyRequested;

	private boolean exported;

	private PopupWindow popupWindow;

	private int batchDurationPercent;

	private int batchType;

	private int batchClipDuration;

	private int totalTransDuration;

	int glWidth;

	int glHeight;

	private VideoPlayer player;

	private float editorTime;

	private EditorEngine previewController;

	private MediaDatabase mediaDatabase;

	private MediaClip currentClip;

	float playTime;

	int exportState;

	final Handler uiHandler2;

	int touchStartX;

	int touchStartY;

	int touchDelta;

	Dialog exportDialog;

	SeekBar exportProgress;

	TextView exportProgressText;

	boolean exportFinished;

	boolean isExportDialogShown;

	private Handler exportHandler;

	boolean pendingRefresh;

	private class EditorEventListener implements MessageListener {
		@Override
		public void onMessage(BusMessage message) {
			// Bus message types 6 to 9 all refresh the theme panel. Other types are ignored.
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

	private void showSelectClipsPopup() {

		LinearLayout layout = (LinearLayout) LayoutInflater.from(appContext).inflate(R.layout.popup_select_clips_editor, null);

		RelativeLayout rl_paint_clips_editor = (RelativeLayout) layout.findViewById(media.video.music.slideshow.effect.R.id.rl_paint_clips_editor);
		RelativeLayout rl_select_clips_editor = (RelativeLayout) layout.findViewById(media.video.music.slideshow.effect.R.id.rl_select_clips_editor);

		int width = getResources().getDimensionPixelSize(R.dimen.select_clips_popup_width);
		int height = getResources().getDimensionPixelSize(R.dimen.select_clips_popup_height);

		popupWindow = new PopupWindow (layout, width, height, true);
		popupWindow.setAnimationStyle(R.style.select_clips_menu_animation);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so outside touches can dismiss the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));

		View.OnClickListener myOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case media.video.music.slideshow.effect.R.id.rl_paint_clips_editor:
						MobclickAgent.onEvent(appContext, "CLICK_EDITOR_ADD_NEW_BLANK_CLIPS");
						Intent intent=new Intent();
						intent.setClass(appContext, PaintNewClipActivity.class);
						intent.putExtra("type", "isFromEditorActivity");
						intent.putExtra("glWidthEditor", glWidth);
						intent.putExtra("glHeightEditor", glHeight);
						intent.putExtra("clips_number", mediaDatabase.getClipArray().size());

						startActivityForResult(intent, 5);
						break;
					case media.video.music.slideshow.effect.R.id.rl_select_clips_editor:
						// Any load type other than image/video is flagged as changed, because the
						// chooser is always opened with image/video.
						if (MainActivity.loadType!=null&&!MainActivity.loadType.equals("image/video")) {
							MainActivity.isLoadTypeChanged = true;
						}
						Intent selectClipsIntent=new Intent();
						selectClipsIntent.setClass(EditorActivity.this, EditorChooseActivityTab.class);

						Bundle bundle = new Bundle();
						bundle.putSerializable("serializableImgData", mediaDatabase);
						selectClipsIntent.putExtra("type", "output");
						selectClipsIntent.putExtra("load_type", "image/video");
						selectClipsIntent.putExtra("bottom_show", "true");
						selectClipsIntent.putExtra("momentType", mediaDatabase.squareModeEnabled ||(mediaDatabase.videoMode == 1));
						selectClipsIntent.putExtra("editortype", "editor_video");
						selectClipsIntent.putExtras(bundle);

						startActivityForResult(selectClipsIntent, 4);
					default:
						break;
				}
				// Every click in the popup closes it, whichever row was tapped.
				popupWindow.dismiss();
			}
		};

		rl_paint_clips_editor.setOnClickListener(myOnClickListener);
		rl_select_clips_editor.setOnClickListener(myOnClickListener);
	}

	public void selectClip(int clip, boolean manual) {

		// Only the upper bound is checked. If the database returns no clip for the index, clip 0
		// is selected instead.
		if (mediaDatabase != null && clip < mediaDatabase.getClipArray().size()) {
			mediaDatabase.setCurrentClip(clip);
			currentClip = mediaDatabase.getCurrentClip();
			if (currentClip == null) {
				mediaDatabase.setCurrentClip(0);
				currentClip = mediaDatabase.getCurrentClip();
			}

			// State is applied here only for programmatic selection. A manual selection leaves it
			// to the caller.
			if (!manual) {
				applyServiceState(-1);
			}
			mediaDatabase.isExecution = true;
		}
	}

	private void toggleExport() {
		if (destroyRequested) {
			// exportState 1 aborts the muxer transcode. exportState 0 aborts the encoder, and the
			// branch depends on FxConfig.debugLogging. Any other state only marks the export
			// finished and clears the saved export state.
			if (1 == exportState) {
				VideoMuxer.nativeAbortTranscodingRunningInfo();
			} else if(exportState==0){
				if (!FxConfig.debugLogging) {
					LogUtil.debug("JNIMsg", "VideoEncoder.AbortEncode called");
					VideoEncoder.AbortEncode();
				} else {
					LogUtil.debug("JNIMsg", "hw VideoEncoder.AbortEncode called");
					VideoPlayer.encodeFrameIsNotEnded = false;
					LogUtil.debug("EditorActivity", "Set encodeFrameIsNotEnded----1 = " + VideoPlayer.encodeFrameIsNotEnded);
					if(FxConfig.isMuted) VideoMuxer.nativeAbortTranscodingRunningInfo();
				}
			}
			exportFinished = true;
			MobclickAgent.onEvent(appContext, "OUTPUT_STOP_EXPORTING");

			if (true == FxConfig.autoSave) {
				HLRenderThread.stopRendering();
				HLRenderThread.releaseRendering();
			}

			ExportCrashUtil.getInstance().clearExportState();
			// Output and preview flags are reset and the progress dialog is dismissed only when
			// ExportState reports 2. In every other state the dialog stays until something else
			// closes it.
			if (ExportState.getState() == 2) {
				VideoPlayer.outPutMode = false;
				VideoPlayer.exportPreviewMode = false;
				FxConfig.isFirstRun = false;
				LogUtil.debug("EditorActivity", "Set MyView.outPutMode----2 = " + VideoPlayer.outPutMode);
				isExportDialogShown = false;
				if (exportDialog != null && exportDialog.isShowing())
					exportDialog.dismiss();
				exportDialog = null;
			}
		} else {
			// 两秒内再次点击才会停止导出
			TimedToast.show(appContext.getResources().getString(R.string.stop_exporting_video_tip), -1, 1);

			// First press only arms the stop: this thread keeps destroyRequested true for 2000 ms,
			// and a second press inside that window takes the abort branch above. A press after
			// the window just shows the tip again and re-arms it.
			Thread thread = new Thread () {
				@Override
				public void run () {
					destroyRequested = true;
					try {
						sleep(2000);
						destroyRequested = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			};
			thread.start();
		}
	}

	private void showExportDialog() {

		// Returns if the dialog is already showing, so repeated calls never stack two progress
		// dialogs.
		if (exportDialog != null && exportDialog.isShowing()) {
			return;
		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_export, null);
		exportDialog = null;
		exportDialog = new FullWidthDialog(this, R.style.fade_dialog_style);
		exportDialog.setContentView(view);

		exportProgress = (SeekBar) view.findViewById(media.video.music.slideshow.effect.R.id.progressBar1);
		exportProgress.setClickable(false);
		exportProgress.setEnabled(false);
		exportDialog.setCanceledOnTouchOutside(false);
		exportProgress.setFocusableInTouchMode(false);
		exportProgressText = (TextView) view.findViewById(media.video.music.slideshow.effect.R.id.textView1);

		// Progress is a 0 to 100 percentage, and the bar is display-only.
		exportProgress.setMax(100);
		exportProgress.setProgress(0);
		Button bt_ok = (Button) view.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_ok);
		bt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				toggleExport();
			}
		});

		exportDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				// Reacts only to the first release of Back, so a held key cannot count as the
				// confirming second press. Returning false leaves the event unconsumed.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && (event.getAction() == KeyEvent.ACTION_UP)) {
					toggleExport();
				}
				return false;
			}
		});
		// Not cancelable, so the dialog can only close through the export flow.
		exportDialog.setCancelable(false);
		exportDialog.show();
	}

	public void saveDatabaseAsync() {
		new Thread() {
			public void run() {
				VideoEditorApplication.getInstance().getDraftManager().saveDraft(mediaDatabase);
			}
		}.start();
	}

	private void showDurationBatchDialog(){
		if (player == null || previewController == null || mediaDatabase == null)
			return;

		View view = LayoutInflater.from(appContext).inflate(R.layout.dialog_duration_batch_editor, null);
		final Dialog dialog = new FullWidthDialog(appContext, R.style.fade_dialog_style);
		dialog.setContentView(view);

		batchType = mediaDatabase.durationBatchType;
		totalTransDuration = mediaDatabase.getTotalTransDuration();
		int clipCount = mediaDatabase.getClipArray().size();
		// Start and end append clips have fixed lengths and are not changed by the batch edit.
		int fixDuration = 0;// 首尾片段的时长是固定的，不需要修改
		int beginDuration = 0;
		int endDuration=0;

		// Reads the first and last clip unconditionally, so the clip array must not be empty. With
		// a single append clip it is both first and last and is subtracted twice.
		MediaClip beginClip = mediaDatabase.getClipArray().get(0);
		if (beginClip.isAppendClip) {
			beginDuration = beginClip.duration;
			fixDuration = fixDuration + beginDuration;
			clipCount--;
		}

		MediaClip endClip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size()-1);
		if (endClip.isAppendClip) {
			endDuration = endClip.duration;
			fixDuration = fixDuration + endDuration;
			clipCount--;
		}

		final String videoText = appContext.getString(R.string.duration_batch_video_char) + ": ";
		final String clipText = " " + appContext.getString(R.string.duration_batch_clip_char);
		final int totalDuration = mediaDatabase.getTotalDuration();
		// Append clips at either end keep their own length and are left out of the count. For
		// example, 20000 total, 2000 of transitions and 3000 fixed over 5 clips gives round(15000
		// / 5) = 3000 ms per clip.
		batchClipDuration = Math.round((float) (totalDuration - totalTransDuration - fixDuration) / clipCount);

		final TextView title = (TextView) dialog.findViewById(media.video.music.slideshow.effect.R.id.tv_dialog_duration_title);
		title.setText(videoText + SystemUtility.getTimeMinSecFormt(totalDuration) + " / "
				+ MathUtil.formatFloat(batchClipDuration / 1000f) + "s" + clipText);

		final SeekBar seekBar = (SeekBar) dialog.findViewById(media.video.music.slideshow.effect.R.id.seekbar_duration_batch);
		final RadioGroup group = (RadioGroup) dialog.findViewById(media.video.music.slideshow.effect.R.id.rg_group);
		final int fixTotalDuration = beginDuration + endDuration;//固定时长
		final int editableClipCount = clipCount;
		switch (mediaDatabase.durationBatchType) {
			case 0:
				group.check(media.video.music.slideshow.effect.R.id.rb_0);
				break;
			case 1:
				group.check(media.video.music.slideshow.effect.R.id.rb_1);
				break;
			default:
				break;
		}

		RadioGroup.OnCheckedChangeListener radioChange = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case media.video.music.slideshow.effect.R.id.rb_0: {
						batchType = 0;
						// Switching back to custom keeps the last per-clip value and recomputes
						// the total from it.
						int toDuration = editableClipCount * batchClipDuration + totalTransDuration+fixTotalDuration;
						title.setText(videoText
								+ SystemUtility.getTimeMinSecFormt(toDuration)
								+ " / "
								+ MathUtil.formatFloat(batchClipDuration / 1000f)
								+ "s"
								+ clipText);
						seekBar.setProgress((int) (batchClipDuration / 1000f * 10));
						break;
					}
					case media.video.music.slideshow.effect.R.id.rb_1: {
						batchType = 1;
						// Fixed 15 s mode splits whatever remains after transitions and the fixed
						// end clips. For example, 15000 - 12000 - 0 over 5 clips gives 600 ms.
						// Because that is under 1000 ms while transitions exist, it falls back to
						// 15000 / 5 = 3000 ms, which ignores transitions.
						batchClipDuration = (15000 - totalTransDuration - fixTotalDuration) / editableClipCount;
						if (totalTransDuration > 0 && batchClipDuration < 1000) {
							batchClipDuration = 15000 / editableClipCount;
						}
						int toDuration = 15000;
						title.setText(videoText
								+ SystemUtility.getTimeMinSecFormt(toDuration)
								+ " / "
								+ MathUtil.formatFloat(batchClipDuration / 1000f)
								+ "s"
								+ clipText);
						seekBar.setProgress((int) (batchClipDuration / 1000f * 10));
						break;
					}
					default:
						break;
				}
			}

		};

		seekBar.setMax(100);
		seekBar.setProgress((int) (batchClipDuration / 1000f * 10));
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Dragging the bar means a custom length, so the fixed 15 s choice is cleared.
				group.check(media.video.music.slideshow.effect.R.id.rb_0);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Seek bar units are tenths of a second, and max 100 means 10 s. Progress 0 is
				// raised to 1, so a clip is never shorter than 100 ms. For example, progress 25
				// gives 2500 ms.
				batchDurationPercent = progress == 0 ? 1 : progress;
				batchClipDuration = batchDurationPercent * 1000 / 10;
				int toDuration = editableClipCount * batchClipDuration + totalTransDuration + fixTotalDuration;
				title.setText(videoText
						+ SystemUtility.getTimeMinSecFormt(toDuration)
						+ " / "
						+ MathUtil.formatFloat(batchClipDuration / 1000f)
						+ "s"
						+ clipText);
			}
		});

		group.setOnCheckedChangeListener(radioChange);

		Button btnOk = (Button) dialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean fornewVideoTag = false;
				int gToDuration = 15000;
				if (batchType == 0) {// 自定义批量时长
					gToDuration = editableClipCount * batchClipDuration + totalTransDuration + fixTotalDuration;
					MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
				} else {// 总时长固定为15秒
					// Repeats the 15 s calculation from the radio handler. When the fallback
					// fires, fornewVideoTag makes applyBatchDuration replace every image clip's
					// transition with the default one.
					batchClipDuration = (15000 - totalTransDuration - fixTotalDuration) / editableClipCount;
					if (totalTransDuration > 0 && batchClipDuration < 1000) {
						batchClipDuration = 15000 / editableClipCount;
						fornewVideoTag = true;
					}
					MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
				}
				applyBatchDuration(batchClipDuration, gToDuration, batchType, fornewVideoTag);
				mediaDatabase.durationBatchType = batchType;

				dialog.dismiss();
			}
		});

		Button btnCancel = (Button) dialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void openClipEditor(){
		if (player == null || previewController == null) {
			return;
		}

		// Request code 10 marks the return from the clip editor. The current render time and its
		// clip index let that screen open at the same position.
		exported = true;

		autoPlay = false;
		Intent intent = new Intent(appContext, EditorClipActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("serializableImgData", mediaDatabase);
		float currentPlayTime=player.getRenderTime();
		intent.putExtra("editorRenderTime",currentPlayTime);
		int clipIndex = previewController.getClipIndexByTime(currentPlayTime);
		intent.putExtra("editorClipIndex",clipIndex);
		intent.putExtra("glWidthEditor", glWidth);
		intent.putExtra("glHeightEditor", glHeight);
		intent.putExtra("load_type", loadType);
		intent.putExtra("startType", "tab_duration");
		intent.putExtras(bundle);

		startActivityForResult(intent, 10);//10是从剪辑片段页面过来
	}

	private void applyBatchDuration(int toduration, int gVideoEndTime, int durationBatchType, boolean isEditFornew) {
		if (previewController == null || player == null){
			return;
		}

		// Timeline seconds are converted to milliseconds so they compare with gVideoEndTime below.
		int renderTime = (int) (previewController.getTimeline().getDurationSeconds() * 1000);
		if (renderTime == 0) {
			mediaDatabase.getTotalDuration();
		}
		ArrayList<MediaClip> mediaList = mediaDatabase.getClipArray();

		if (mediaList != null) {
			FxTransEntityNew default_trans = null;

			if (isEditFornew) {
				default_trans = new FxTransEntityNew();
				int gTransId = FxManager.getTransId(0);
				default_trans.index = 0;
				default_trans.transId = gTransId;
				mediaDatabase.setTR_CURRENT_VALUES(gTransId);

			}

			// Only image clips that are not append clips get the new length. Videos keep their
			// trimmed length. With isEditFornew, every changed clip shares the same default_trans
			// instance.
			for (MediaClip mClip : mediaList) {
				if (!mClip.isAppendClip) {
					if (mClip.mediaType == VideoEditData.IMAGE_TYPE) {
						// 仅对图片片段调整时长
						mClip.duration = toduration;
						mClip.durationTmp = 0;
						mediaDatabase.isUpDurtion = true;

						if (isEditFornew) {
							mClip.fxTransEntityNew = default_trans;
						}
					}
				}

			}
		}

		if (mediaDatabase.getFxThemeU3DEntity() != null) {
			if (mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0 && mediaDatabase.getSoundList() != null) {

				List<SoundEntity> soundList = mediaDatabase.getSoundList();
				// A single theme track, not a camera track, is stretched to the new end only if it
				// already reached within 150 ms of the old render end. A shorter track keeps its
				// end time.
				if (soundList.size() == 1) {
					if (!soundList.get(0).isCamera && soundList.get(0).isTheme) {
						int videoEndTime = soundList.get(0).gVideoEndTime;
						if (videoEndTime >= renderTime - 150) {
							soundList.get(0).gVideoEndTime = gVideoEndTime;
						}
					}
				}

			}
		}

		// Playback restarts from time 0 at the first clip's trim start before the refresh message
		// goes out.
		autoPlay = false;
		player.setRenderTime(0.0F);
		player.seekTo(mediaDatabase.getClip(0).getTrimStartTime());
		LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "updateBathDuration");
		Message u3dMsg = new Message();
		u3dMsg.what = 8;
		uiHandler2.sendMessage(u3dMsg);

		// The draft is written on a background thread, so the UI is not blocked by the save.
		saveDatabaseAsync();

	}

	/**
	 * 提示用户购买pro以导出4k视频
	 */
	public void showFourKUpgradeDialog() {
		MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
		String buyText =  getString(R.string.setting_purchase);
		// This local shadows the exportDialog field, so showing the upgrade prompt never replaces
		// or dismisses the export progress dialog.
		final Dialog exportDialog = DialogUtils.showDialog(EditorActivity.this, getString(R.string.choose_4k_buypro_title),
				getString(R.string.choose_4k_buypro_content), true, false, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
						VideoEditorApplication.startPurchase(appContext, "utm_source%3Deditor4kbanner%26utm_medium%3Deditorbanner");
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						VideoEditorApplication.cancelPurchase(EditorActivity.this);
					}
				}, new DialogInterface.OnKeyListener() {
					// Any key event on the prompt, not just Back, cancels the purchase flow.
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						VideoEditorApplication.cancelPurchase(EditorActivity.this);
						return false;
					}
				}, false);
		((Button) exportDialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_ok)).setText(buyText);
		((Button) exportDialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_cancel)).setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
	}

	@Override
	public void onStart2(final Object item) {
		SiteInfoBean bean = (SiteInfoBean) item;
		if (bean != null) {
			int intProgress = bean.getProgress();
			// Download progress is sent to the handler scaled down by 10. materialID must be
			// numeric, or parseInt throws before anything is sent.
			int num = intProgress / 10;
			Message message = exportHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("materialID", Integer.parseInt(bean.materialID));
			bundle.putInt("process", num);
			message.setData(bundle);
			message.what = 5;
			exportHandler.sendMessage(message);
		}
	}

	@Override
	public synchronized void onError2(Exception ex, String msg, Object item) {
		SiteInfoBean bean = (SiteInfoBean) item;

		if (bean != null) {
			// The bean is marked with state 6 before it is handed to the handler as message 3.
			bean.state = 6;

			Bundle bundle = new Bundle();
			bundle.putString("msg", msg);
			bundle.putSerializable("item", bean);
			Message message = Message.obtain();
			message.setData(bundle);
			message.what = 3;
			exportHandler.sendMessage(message);
		}
	}

	@Override
	public void onFinish(final Object item) {
		// Unlike the start and error callbacks, the item is used without a null check.
		SiteInfoBean bean = (SiteInfoBean) item;

		String sFileName = bean.sFileName;
		String sFilePath = bean.sFilePath;
		String localFile = sFilePath + File.separator + sFileName;
		String sizeFileName = localFile + ".size";

		// The download length is reset before message 4 tells the handler the material is
		// finished.
		bean.downloadLength = 0;
		Bundle bundle = new Bundle();
		bundle.putInt("materialID", Integer.parseInt(bean.materialID));
		Message message = Message.obtain();
		message.setData(bundle);
		message.what = 4;
		exportHandler.sendMessage(message);

	}

}

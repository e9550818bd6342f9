package media.video.music.slideshow.effect.activity;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRenderer;
import hl.productor.engine.VideoPlayer;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.bean.MediaClipBean;
import media.video.music.slideshow.effect.materialdownload.DownloadListener2;
import media.video.music.slideshow.effect.tool.TextTimelineView;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.common.BitmapUtils;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;

public class ConfigTextActivity extends BaseActivity implements DownloadListener2,
		TextTimelineView.TextTimelineListener {
	/**
	 * 改变了文本的样式：居左，居中，居右，倾斜等
	 */
	private static final int FLAG_UPDATE_TEXTSTYLE = 13;

	private static int screenWidth;
	private static int screenHeight;
	public static boolean isEditorOpen = false;
	/** 预览View的宽 */
	public static int currentIndex = 0;
	/** Preview height. */
	public static int glHeight = 0;
	public static boolean isEditable = true;
	/** Activity对象 */
	private ConfigTextActivity activityContext;
	private MediaDatabase mediaDatabase;

	private Handler handler;

	private RelativeLayout textLayout;
	private Button playButton;
	private VideoPlayer player;

	private ImageButton addTextButton;
	private TextTimelineView timelineView;

	private Button styleButton;
	private ImageView boldButton;
	private ImageView shadowButton;
	private ImageView italicButton;

	/** 保存所有生成字幕路径的集合 */
	List<String> subtitlePaths;
	/** 当前编辑的 text的实体类 */
	private TextEntity currentText;
	private TextView timeText;

	int pendingIndex;
	int previewHeight;
	int previewWidth;
	float currentTime;
	int currentIndex_play;

	private boolean isHandlingState;
	private ServiceConnection exportServiceConnection;

	/**
	 * Works out the preview size from the clips of the project.
	 *
	 * @return clip type, width and height
	 */
	private int[] calculateGlViewSize() {
		int[] result;
		if (mediaDatabase == null) {
			result = new int[]{0, currentIndex, glHeight};
		} else {
			ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
			if (clipArray == null) {
				result = new int[]{0, currentIndex, glHeight};
			} else {
				int width = currentIndex;
				int height = glHeight;
				Object[] clipType = mediaDatabase.getClipType();
				int type = (Integer) clipType[0];
				ArrayList clipBeans = (ArrayList) clipType[1];
				int videoMode = mediaDatabase.videoMode;
				// With videoMode -1, or with a theme whose fxThemeId is above 1 that lacks size 3
				// support, the mode comes from the clip type: types 0 and 1 give 0, type 2 gives
				// 2, type 3 gives 1, and any other type keeps the current mode.
				if (videoMode == -1 || mediaDatabase.getFxThemeU3DEntity() != null
						&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1
						&& !mediaDatabase.getIsThemeSupportSize(3)) {
					switch (type) {
					case 0:
						videoMode = 0;
						break;
					case 1:
						videoMode = 0;
						break;
					case 2:
						videoMode = 2;
						break;
					case 3:
						videoMode = 1;
						break;
					default:
						break;
					}
				}
				// The derived mode is written back only when no theme is set or its fxThemeId is 0
				// or less; otherwise it is used only inside this method.
				if (mediaDatabase.getFxThemeU3DEntity() == null || mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0) {
					mediaDatabase.videoMode = videoMode;
				}
				System.out.println("videoMode:" + mediaDatabase.videoMode);
				clipArray.size();
				switch (videoMode) {
				case 0: {
					if (type == 2) {
						width = screenWidth;
						height = screenWidth * 9 / 16;
						break;
					}
					// FxConfig flags are global side effects of this method. This method sets
					// fixedRatio only to true, never back to false.
					FxConfig.nonSquareMode = true;
					width = previewWidth;
					int size = clipBeans.size();
					if (size == 0) {
						break;
					}
					float maxRatio = 0.0F;
					int maxIndex = 0;
					for (int i = 0; i < size; i++) {
						MediaClipBean bean = (MediaClipBean) clipBeans.get(i);
						// Only clips with orientationType 0 and a non-zero width are compared. If
						// none qualify, maxIndex stays 0 and the first clip is used.
						if (bean.width != 0 && bean.orientationType == 0) {
							float ratio = bean.width * 1.0F / bean.height;
							if (ratio > maxRatio) {
								maxRatio = ratio;
								maxIndex = i;
							}
						}
					}
					MediaClipBean bean = (MediaClipBean) clipBeans.get(maxIndex);
					if (0.0F == 0.0F) {
						float ratio = bean.width * 1.0F / bean.height;
						currentIndex_play = -1;
					} else if (0.0F != maxRatio) {
						float ratio = bean.width * 1.0F / bean.height;
						currentIndex_play = -1;
					}
					if (bean.width != 0) {
						// Integer math: a 2000x800 clip at width 1080 gives height 432. If the
						// clip width is 0, height keeps glHeight.
						height = bean.height * width / bean.width;
					}
					// A frame wider than 16:9 is set to 16:9 of screenWidth, not of the current
					// width. Continuing the example, 432/1080 = 0.4, so height becomes 607.
					if ((float) height / width < 0.5625) {
						height = screenWidth * 9 / 16;
					}
					break;
				}
				case 1:
					height = screenWidth;
					FxConfig.nonSquareMode = false;
					FxConfig.fixedRatio = true;
					width = height;
					break;
				case 2: {
					FxConfig.nonSquareMode = true;
					height = previewHeight;
					int size = clipBeans.size();
					if (size == 0) {
						break;
					}
					float maxRatio = 0.0F;
					int maxIndex = 0;
					for (int i = 0; i < size; i++) {
						MediaClipBean bean = (MediaClipBean) clipBeans.get(i);
						if (bean.height != 0) {
							float ratio = bean.width * 1.0F / bean.height;
							if (ratio > maxRatio) {
								maxRatio = ratio;
								maxIndex = i;
							}
						}
					}
					MediaClipBean bean = (MediaClipBean) clipBeans.get(maxIndex);
					if (0.0F == 0.0F) {
						float ratio = bean.width * 1.0F / bean.height;
						currentIndex_play = -1;
					} else if (0.0F != maxRatio) {
						float ratio = bean.width * 1.0F / bean.height;
						currentIndex_play = -1;
					}
					// The width is scaled from the widest clip at previewHeight. It stays
					// currentIndex if that clip's width is 0.
					width = bean.width == 0 ? width : bean.width * height / bean.height;
					break;
				}
				default:
					break;
				}
				// The size is clamped to the screen before the ratio cases below read width /
				// height.
				if (width > screenWidth) {
					width = screenWidth;
				}
				if (height > screenHeight) {
					height = screenHeight;
				}
				// The cases below are checked in order: a theme with fxThemeId above 1 comes
				// first, then a fold title, then the U3D effect list. Each one replaces the
				// clamped size with a fixed ratio at full screen width.
				if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
					float ratio = (float) width / height;
					width = screenWidth;
					// Ratios up to about 1.11 count as square, up to about 1.56 as 4:3, and
					// anything wider as 16:9. With screenWidth 1080 that gives 1080, 810 or 607
					// (integer cast).
					if (ratio <= 1.1111111111111112) {
						if (mediaDatabase.getIsThemeSupportSize(3)) {
							FxConfig.fixedRatio = true;
							height = width;
						} else {
							height = (int) (width * 3.0 / 4.0);
							FxConfig.fixedRatio = true;
						}
					} else if (ratio <= 1.5555555555555556) {
						height = (int) (width * 3.0 / 4.0);
						FxConfig.fixedRatio = true;
					} else {
						height = (int) (width * 9.0 / 16.0);
						FxConfig.fixedRatio = true;
					}
				} else if (!mediaDatabase.squareModeEnabled && mediaDatabase.videoMode != 1
						&& mediaDatabase.titleEntity != null && mediaDatabase.titleEntity.foldSize > 0) {
					float ratio = (float) width / height;
					width = screenWidth;
					// Width was just set to screenWidth, so a foldSize of 1 gives a square in
					// nearly every case.
					if (mediaDatabase.titleEntity.foldSize == 1 && width != height) {
						FxConfig.fixedRatio = true;
						height = width;
					} else if (ratio <= 1.1111111111111112) {
						FxConfig.fixedRatio = true;
						height = width;
					} else if (ratio <= 1.5555555555555556) {
						height = (int) (width * 3.0 / 4.0);
						FxConfig.fixedRatio = true;
						// The 4:3 and 16:9 layouts are used only when a matching directory exists
						// at themeFilePath plus "4" or "16". Otherwise the layout falls back to
						// square.
						if (!new File(mediaDatabase.titleEntity.themeFilePath + "4").isDirectory()) {
							height = width;
						}
					} else {
						height = (int) (width * 9.0 / 16.0);
						FxConfig.fixedRatio = true;
						if (!new File(mediaDatabase.titleEntity.themeFilePath + "16").isDirectory()) {
							height = width;
						}
					}
				} else if (mediaDatabase.getFxU3DEntityList().size() > 0) {
					float ratio = (float) width / height;
					// Here height is set first and copied into width, so the result is still
					// screenWidth wide.
					height = screenWidth;
					if (ratio <= 1.1111111111111112) {
						FxConfig.fixedRatio = true;
						width = height;
					} else if (ratio <= 1.5555555555555556) {
						FxConfig.fixedRatio = true;
						width = height;
						height = (int) (height * 3.0 / 4.0);
					} else {
						FxConfig.fixedRatio = true;
						width = height;
						height = (int) (height * 9.0 / 16.0);
					}
				}
				System.out.println("after videoMode:" + mediaDatabase.videoMode);
				result = new int[]{type, width, height};
			}
		}
		return result;
	}

	public void unbindExportService() {
		if (exportServiceConnection != null) {
			unbindService(exportServiceConnection);
		}
		// Exporting is cleared even when no export service was bound.
		FxRenderer.exporting = false;
	}

	private class StyleButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			VideoEditorApplication.getInstance();
			// Repeated fast taps are dropped before any style is toggled.
			if (VideoEditorApplication.isFastClick()) {
				return;
			}
			switch (v.getId()) {
			case media.video.music.slideshow.effect.R.id.iv_text_shadow:
				if (currentText != null) {
					MobclickAgent.onEvent(activityContext,
							"CLICK_CONFIGTEXT_FONT_SETTING_SHADOW");
					if (currentText.isShadow) {
						currentText.isShadow = false;
					} else {
						currentText.isShadow = true;
					}

					// The title is refreshed after the flag flips, and the icon then shows the new
					// state.
					updateTitle(currentText.title);
					if (currentText.isShadow) {
						shadowButton
								.setImageDrawable(getResources()
										.getDrawable(
												R.drawable.subtitle_btn_shadow_press));
					} else {
						shadowButton.setImageDrawable(getResources()
								.getDrawable(R.drawable.subtitle_btn_shadow));
					}
				}
				break;
			case media.video.music.slideshow.effect.R.id.iv_text_bold:
				if (currentText != null) {
					MobclickAgent.onEvent(activityContext,
							"CLICK_CONFIGTEXT_FONT_SETTING_BOLD");
					if (currentText.isBold) {
						currentText.isBold = false;
					} else {
						currentText.isBold = true;
					}

					updateTitle(currentText.title);
					if (currentText.isBold) {
						boldButton
								.setImageDrawable(getResources()
										.getDrawable(
												R.drawable.subtitle_btn_bold_press));
					} else {
						boldButton.setImageDrawable(getResources().getDrawable(
								R.drawable.subtitle_btn_bold));
					}
				}
				break;
			case media.video.music.slideshow.effect.R.id.iv_text_skew:
				if (currentText != null) {
					MobclickAgent.onEvent(activityContext,
							"CLICK_CONFIGTEXT_FONT_SETTING_ITALIC");
					if (currentText.isSkew) {
						currentText.isSkew = false;
					} else {
						currentText.isSkew = true;
					}

					updateTitle(currentText.title);
					if (currentText.isSkew) {
						italicButton
								.setImageDrawable(getResources()
										.getDrawable(
												R.drawable.subtitle_btn_italic_press));
					} else {
						italicButton.setImageDrawable(getResources()
								.getDrawable(R.drawable.subtitle_btn_italic));
					}
				}
				break;
			/**
			 * 排版的方式  目前为左对齐，右对齐，居中排版
			 */
			case media.video.music.slideshow.effect.R.id.iv_text_align_left:
				// The alignment codes are 1 left, 2 center and 3 right. A tap on the alignment
				// already in use does nothing.
				if (currentText != null
						&& currentText.subtitleTextAlign != 1) {
					MobclickAgent.onEvent(activityContext,
							"CLICK_CONFIGTEXT_FONT_SETTING_LEFT");
					currentText.subtitleTextAlign = 1;
					/**
					 * 生成结构	更新图片的操作
					 */
					if (currentText.effectMode == 1) {
						// In effectMode 1 the subtitle bitmap is rendered again. The path is added
						// after rendering, so it reads the value present after the render call.
						// Every alignment change adds one more entry to subtitlePaths.
						BitmapUtils.renderSubtitleBitmap(currentText,
								currentIndex);
						subtitlePaths
								.add(currentText.subtitleTextPath);
					}
					// The handler receives effectMode as obj under FLAG_UPDATE_TEXTSTYLE.
					Message message = new Message();
					message.obj = currentText.effectMode;
					message.what = FLAG_UPDATE_TEXTSTYLE;
					handler.sendMessage(message);
					onSeek(currentText.effectMode == 1, currentText.subtitleTextAlign);
					copyTextValue(currentText);
				}
				break;
			case media.video.music.slideshow.effect.R.id.iv_text_align_center:
				if (currentText != null
						&& currentText.subtitleTextAlign != 2) {
					MobclickAgent.onEvent(activityContext,
							"CLICK_CONFIGTEXT_FONT_SETTING_MIDDLE");
					currentText.subtitleTextAlign = 2;
					if (currentText.effectMode == 1) {
						BitmapUtils.renderSubtitleBitmap(currentText,
								currentIndex);
						subtitlePaths
								.add(currentText.subtitleTextPath);
					}
					Message message = new Message();
					message.obj = currentText.effectMode;
					message.what = FLAG_UPDATE_TEXTSTYLE;
					handler.sendMessage(message);
					onSeek(currentText.effectMode == 1, currentText.subtitleTextAlign);
					copyTextValue(currentText);
				}
				break;
			case media.video.music.slideshow.effect.R.id.iv_text_align_right:
				if (currentText != null
						&& currentText.subtitleTextAlign != 3) {
					MobclickAgent.onEvent(activityContext,
							"CLICK_CONFIGTEXT_FONT_SETTING_RGHT");
					currentText.subtitleTextAlign = 3;
					if (currentText.effectMode == 1) {
						BitmapUtils.renderSubtitleBitmap(currentText,
								currentIndex);
						subtitlePaths
								.add(currentText.subtitleTextPath);
					}
					Message message = new Message();
					message.obj = currentText.effectMode;
					message.what = FLAG_UPDATE_TEXTSTYLE;
					handler.sendMessage(message);
					onSeek(currentText.effectMode == 1, currentText.subtitleTextAlign);
					copyTextValue(currentText);
				}
				break;
			default:
				break;
			}
		}
	}

	private class PreviewAddClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case media.video.music.slideshow.effect.R.id.fl_preview_container_conf_text:
				if(player != null){
					// The editor flag is set on any tap, but edit mode is entered only while
					// playing.
					isEditorOpen = true;
					if(player.isPlaying()){
					   setTextEditMode(true);
					}
				}
				break;
			case media.video.music.slideshow.effect.R.id.btn_preview_conf_text:
				if (player != null) {
					isEditorOpen = false;
					if (!player.isPlaying()) {
						// A running fast scroll is stopped first, and edit mode is left 500 ms
						// later, not at once.
						if (timelineView.getFastScrollMovingState()) {
							timelineView.setFastScrollMoving(false);
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									setTextEditMode(false);
								}
							}, 500);
						} else {
							setTextEditMode(false);
						}
					}
				}
				break;
			case media.video.music.slideshow.effect.R.id.ib_add_text_conf_text:
				if (player != null) {
					// The button stays disabled while the checks run, and every exit path below
					// enables it again. During playback it is enabled at once.
					addTextButton.setEnabled(false);
					if(player.isPlaying()){
						addTextButton.setEnabled(true);
					}
					boolean ret = mediaDatabase.requestMultipleSpace(timelineView.getMsecForTimeline(), timelineView.getDurationMsec());
					if (!ret) {  // has no space to add text!
						TimedToast.show(R.string.timeline_not_space);
						addTextButton.setEnabled(true);
						return;
					}
					
					// The play time is in seconds and the timeline takes milliseconds: 2.5 s
					// becomes 2500.
					int textCount = timelineView.createFrameBitmap((int)(player.getPlayTime() * 1000));
					// textCount counts texts already shown at this moment, so the new text would
					// be number textCount + 1. Five or more existing texts block the add.
					if(textCount >= 5){
						// has more than 5 texts at the same time
						TimedToast.show(R.string.text_count_limit_info);
						addTextButton.setEnabled(true);
						MobclickAgent.onEvent(activityContext, "EDITOR_ADD_TEXT_SHOW_TOAST");
						return;
					}
					
					if(textCount + 1 == 2){
						MobclickAgent.onEvent(activityContext, "EDITOR_ADD_TEXT_SAMETIME_2");
					}else if(textCount + 1 == 3){
						MobclickAgent.onEvent(activityContext, "EDITOR_ADD_TEXT_SAMETIME_3");
					}else if(textCount + 1 == 4){
						MobclickAgent.onEvent(activityContext, "EDITOR_ADD_TEXT_SAMETIME_4");
					}else if(textCount + 1 == 5){
						MobclickAgent.onEvent(activityContext, "EDITOR_ADD_TEXT_SAMETIME_5");
					}
					// Playback is paused before the dialog opens, and the play button is shown
					// again.
					player.pause();
					showAddTextDialog();
					addTextButton.setEnabled(true);
					playButton.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	}
}

package media.video.music.slideshow.effect.activity;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.umeng.analytics.MobclickAgent;
import com.videomaker.editor.VsCommunity.Api.VSApiInterFace;

import hl.productor.fxlib.FxConfig;
import hl.productor.engine.VideoPlayer;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.model.ThirdPartGalleryLauncher;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.StatisticsUtil;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.view.RobotoBoldTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends BaseActivity implements VSApiInterFace{

	private Toolbar toolbar;
	private ScrollView scrollView;
	private FrameLayout previewLayout;
	private LayoutInflater layoutInflater;
	private Context context;
	private FrameLayout moreLayout;
	private View rootView;
	String outputPath;
	int exportCount = 0;
	boolean shareHandled = false;
	private int editType = -1;
	String facebookUrl = VideoEditorApplication.marketBaseUrl+"apps/details?id=com.facebook.katana";
	String weixinUrl = "http://weixin.qq.com/";

	private boolean exporting = false;

	private int durationLimit = 0;
	private int exportMode2 = 0;
	boolean paused = false;
	Dialog confirmDialog = null;
	int shareCount = 0;

	/**
	 * Picks between two layouts. With GalleryVault export info present, the export-mode chooser is
	 * shown and the scroll view is hidden. Otherwise only the "hide video" row is shown or hidden.
	 */
	private void setupExportOptions() {
		if (VideoEditorApplication.getInstance().galleryVaultExportInfo != null) {
			toolbar.setTitle(getResources().getText(R.string.export_video_mode_chooser_title_tips).toString());
			((RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.rl_export_mode_galleryvault)).setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			View.OnClickListener o = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtil.info("ShareActivity","export btn onClick is called~ MyView.beginOutPut:" +VideoPlayer.isPreviewContainerTapped);
					// Rapid repeat clicks are ignored, as are clicks while the preview container
					// is tapped, so no export starts twice.
					if (isRapidClick()||VideoPlayer.isPreviewContainerTapped) {
						return;
					}
					// The exporting flag is set before the mode is known. Every path that returns
					// early has to clear it again.
					if(durationLimit!=15){
						exporting = true;
					}
					JSONObject object=new JSONObject();
					try {
						// Button-to-mode mapping: fast stores quality 0 and mode 1, HD stores
						// quality 1 and mode 2, 1080p stores quality 2 and mode 3.
						switch (v.getId())
						{
							case media.video.music.slideshow.effect.R.id.ll_fast_mode_galleryvault:
								object.put("方式","快速导出");
								LogUtil.info("ShareActivity", "mode_fast export btn onClick is called~");
								MobclickAgent.onEvent(context, "OUTPUT_CLICK_COMPRESS_QUALITY");
								SettingsUtil.setExportQuality(context, 0);
								exportMode2 = 1;
								// Fast and HD close any open confirm dialog and drop the
								// reference, so a later isShowing check sees null.
								if (confirmDialog != null && confirmDialog.isShowing()) {
									confirmDialog.dismiss();
									confirmDialog = null;
								}
								break;
							case media.video.music.slideshow.effect.R.id.ll_HD_mode_galleryvault:
								object.put("方式","高清导出");
								LogUtil.info("ShareActivity", "mode_hd export btn onClick is called~");
								MobclickAgent.onEvent(context, "OUTPUT_CLICK_KEEP_QUALITY");
								SettingsUtil.setExportQuality(context, 1);
								exportMode2 = 2;
								if (confirmDialog != null && confirmDialog.isShowing()) {
									confirmDialog.dismiss();
									confirmDialog = null;
								}
								break;
							case media.video.music.slideshow.effect.R.id.ll_1080HD_mode_pro:
							case media.video.music.slideshow.effect.R.id.ll_1080HD_mode_galleryvault:
								object.put("方式","1080高清导出");
								LogUtil.info("ShareActivity", "mode_1080p_pro export btn onClick is called~");
								MobclickAgent.onEvent(context, "OUTPUT_CLICK_1080P_QUALITY");
								SettingsUtil.setExportQuality(context, 2);
								exportMode2 = 3;
								MobclickAgent.onEvent(context, "OUTPUT_CLICK_1080P_QUALITY_PRO");
								break;
							default:
								break;
						}
						// If a put throws, the rest of that case is skipped. The export below
						// still runs, using whatever exportMode2 held before.
						StatisticsUtil.onEventObject("点击选择导出", object);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 1080p export is only available in the pro version
					if (exportMode2 == 3) {
						// Only the pro version gets the 1080x1920 output size. Other versions see
						// the upgrade dialog, and no export starts.
						if (VideoEditorApplication.isProVersion()) {
							hl.productor.fxlib.FxConfig.lowShortSide=1080;
							hl.productor.fxlib.FxConfig.hdLongSide=1920;
						} else {
							showProUpgradeDialog();
							exporting = false;
							return ;
						}
					} else {
						// The FxConfig sizes are static and persist between clicks. When either
						// field is zero, the previous sizes stay in force, including 1080/1920
						// from an earlier pro export.
						if(hl.productor.fxlib.FxConfig.statusCode!=0&&hl.productor.fxlib.FxConfig.errorCount!=0){
							hl.productor.fxlib.FxConfig.lowShortSide=hl.productor.fxlib.FxConfig.statusCode;
							hl.productor.fxlib.FxConfig.hdLongSide=hl.productor.fxlib.FxConfig.errorCount;
						}
					}
					startExport(1, null);
				}
			};
			((LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.ll_fast_mode_galleryvault)).setOnClickListener(o);
			((LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.ll_HD_mode_galleryvault)).setOnClickListener(o);
		} else {
			RelativeLayout layout = (RelativeLayout)findViewById(media.video.music.slideshow.effect.R.id.rl_galleryvault_hide_video);
			RelativeLayout horizontalLine = (RelativeLayout)findViewById(media.video.music.slideshow.effect.R.id.rl_extesions_line);
			// The hide-video row appears only after export count 1 or 4, when GalleryVault is
			// supported and editType is not 1. The export listener is cleared first.
			if ((1 == exportCount  || 4 == exportCount ) && VideoEditorApplication.getInstance().isGalleryVaultSupported() && editType != 1) {
				VideoEditorApplication.getInstance().getExportHelper().setListener((org.dradelor.videoeditor.listener.ExportListener) null);
				layout.setVisibility(View.VISIBLE);
				horizontalLine.setVisibility(View.VISIBLE);
				((RobotoBoldTextView)findViewById(media.video.music.slideshow.effect.R.id.rtv_galleryvault_hide_video)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checks run in order: not installed leads to the install tip, an outdated
						// install leads to the update tip, and hiding only runs when the output
						// file exists.
						if (ThirdPartGalleryLauncher.isInstalled(context)){
							if(ThirdPartGalleryLauncher.needsUpdate(context)){
								MobclickAgent.onEvent(context, "GALLERYVAULT_SHARE_CLICK_HIDE_UPDATE");
								DialogUtils.showGalleryInstallTip(context, R.string.galleryvault_hide_encrypt_title, R.string.galleryvault_update_gv_tip, R.string.galleryvault_update_uppercase, "https://goo.gl/DX6kI1" ,new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										MobclickAgent.onEvent(context, "GALLERYVAULT_SHARE_CLICK_UPDATE");
									}
								});
							}else {
								if(FileUtil.isFileExist(outputPath)){
									MobclickAgent.onEvent(context, "GALLERYVAULT_SHARE_CLICK_HIDE");
									ThirdPartGalleryLauncher.hideVideo(ShareActivity.this,outputPath);
								}else {
									TimedToast.show(R.string.galleryvault_video_not_exist_tip);
								}
							}
						}else{
							MobclickAgent.onEvent(context, "GALLERYVAULT_SHARE_CLICK_HIDE_INSTALL");
							DialogUtils.showGalleryInstallTip(context, R.string.galleryvault_hide_encrypt_title, R.string.galleryvault_install_gv_tip, R.string.galleryvault_install_uppercase, "https://goo.gl/xibIPp" ,new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									MobclickAgent.onEvent(context, "GALLERYVAULT_SHARE_CLICK_INSTALL");
								}
							});

						}
					}
				});
			} else {
				layout.setVisibility(View.GONE);
				horizontalLine.setVisibility(View.GONE);
			}
		}
	}

	}

package media.video.music.slideshow.effect.activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.videomaker.editor.VsCommunity.Api.VSApiInterFace;
import com.xvideostudio.videoeditor.activity.Tools;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaPin;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.ads.InterstitialAdUtil;
import media.video.music.slideshow.effect.control.MediaScanner;
import media.video.music.slideshow.effect.imagecache.ImageLoader;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.TimeUtil;
import media.video.music.slideshow.effect.util.FileUtil;
import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * 分享视频页面
 * 
 */
public class ShareActivity extends BaseActivity implements VSApiInterFace {
	private Context context;
	/**
	 * 是否已跳转分享或开始导出
	 */
	private boolean exporting = false;
	/**
	 * 输出类型，为 1 或 4 时直接分享已导出的文件
	 */
	int exportCount = 0;
	/**
	 * 判断是否是从草稿箱进入的编辑
	 */
	boolean flagDone = false;
	/**
	 * 视频时长与大小信息
	 */
	private TextView infoText;
	/**
	 * 编辑工程数据
	 */
	private MediaDatabase mediaDatabase;
	/**
	 * 编辑类型
	 */
	private int editType = -1;
	/**
	 * 分享文件的类型
	 */
	private String outputFormat = "";

	String outputPath;
	private String audioPath = "";
	private PackageManager packageManager;
	String facebookUrl = VideoEditorApplication.playStoreBaseUrl
			+ "apps/details?id=com.facebook.katana";
	String meipaiUrl = "http://u.meitu.com/eu2e6rh";
	public static ShareActivity instance;
	public static boolean adLoaded = false;
	public static boolean finishRequested = false;
	static Dialog shareDialog = null;
	private int ordinal = 0;

	private String language;

	private LinearLayout overseasBarTop;
	private LinearLayout overseasBarBottom;
	private LinearLayout chineseBarTop;
	private LinearLayout chineseBarBottom;

	private ImageLoader thumbnailLoader;
	private ImageView thumbnailView;
	private ImageView playIcon;
	private ImageView musicIcon;
	private FrameLayout frameLayout;

	/**
	 * 导出画质模式
	 */
	private int exportMode2 = 0;
	private boolean canOutput1080;
	Messenger messenger = null;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;
		// The action bar home button behaves like the back key.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		} else {
			retValue = super.onOptionsItemSelected(item);
		}
		return retValue;
	}

	private void buildFileUri() {
		Uri.parse("file://" + this.outputPath);
	}

	/**
	 * 修剪分享
	 */
	private void shareTrimmedVideo(int shareChannel ,ResolveInfo info) {
		// The intent must carry "trim_bundle"; every value below is read from it.
		Bundle bundle = this.getIntent().getBundleExtra("trim_bundle");
		int editType = bundle.getInt("editType", 0);
		ArrayList<String> inputPathList = bundle.getStringArrayList("inputPathList");
		String outFilePath = bundle.getString("outputPath");
		String editTypeName = bundle.getString("outputPath2");
		int startTime = bundle.getInt("startTime");
		int endTime = bundle.getInt("endTime");
		int compressWidth = bundle.getInt("compressWidth");
		int compressHeight = bundle.getInt("compressHeight");
		int newVideoExportType = bundle.getInt("editTypeNew");
		String newFileName = bundle.getString("oldPath");
		shareVideo(shareChannel, Tools.createTrimEditData(this, editType, inputPathList, outFilePath, editTypeName, startTime, endTime, compressWidth, compressHeight,0), info, newVideoExportType, newFileName);
	}

	private void loadIntentData() {

		outputPath = this.getIntent().getStringExtra("path");
		this.audioPath = this.getIntent().getStringExtra("name");
		this.ordinal = this.getIntent().getIntExtra("ordinal", 0);
		LogUtil.info(null, "视频路径--->" + this.outputPath);
		flagDone = getIntent().getBooleanExtra("isDraft", false);
		// This local is stored in the static field below. It stays false unless the intent asks
		// for ads.
		boolean adLoaded = false;
		if (this.getIntent().getBooleanExtra("enableads", false)) {
			InterstitialAdUtil.getInstance(context);
			adLoaded = InterstitialAdUtil.isLoaded();
		}
		ShareActivity.adLoaded = adLoaded;
		Boolean isTrimmed = this.getIntent().getBooleanExtra("trimOnlyAudio", false);
		// Edit type 0, and edit type 1 with only the audio trimmed, export at once. exportMode is
		// set to 1 after quickExport returns.
		if (this.editType == 0 || (this.editType == 1 && isTrimmed)) {
			this.quickExport();
			VideoEditorApplication.exportMode = 1;
		} else if (this.editType == 3||this.editType == 2||this.editType ==4) {

			boolean shareEnter = getIntent().getBooleanExtra("export2share", false);
			showOutputPath();

			// Export files are prepared only for edit type 2 or when entered from an export. Only
			// edit type 2 records the video, and a non-empty audio path is passed as a flag.
			if (this.editType == 2||shareEnter) {
				try {
					prepareExportFiles();
					reportExportAnalytics();
					if (this.editType == 2) {
						VideoEditorApplication.getInstance().saveExportedVideo(this.outputPath, !TextUtils.isEmpty(this.audioPath), this.ordinal);
					}
					new Thread(new Runnable() {
						@Override
						public void run() {
							MediaPin.refresh();
						}
					}).start();

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		// language must be set before this method runs. Only an exact "zh-CN" shows the Chinese
		// bars; every other value shows the overseas ones.
		if (language.equals("zh-CN")) {
			overseasBarTop.setVisibility(View.GONE);
			overseasBarBottom.setVisibility(View.GONE);

			chineseBarTop.setVisibility(View.VISIBLE);
			chineseBarBottom.setVisibility(View.VISIBLE);
		} else {
			overseasBarTop.setVisibility(View.VISIBLE);
			overseasBarBottom.setVisibility(View.VISIBLE);

			chineseBarTop.setVisibility(View.GONE);
			chineseBarBottom.setVisibility(View.GONE);
		}
		// Files that are already exported get a frame taken from the file. Otherwise the first
		// clip of the project is shown, so the clip array must not be empty.
		if (1 == this.exportCount || 4 == this.exportCount) {
			// Kind 1 asks for the mini thumbnail. A null bitmap leaves the view unchanged.
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(this.outputPath, 1);
			if (bitmap != null) {
				thumbnailView.setImageBitmap(bitmap);
			}
		} else if (this.mediaDatabase != null) {
			this.thumbnailLoader.displayImage(this.mediaDatabase.getClipArray().get(0).path, this.thumbnailView, "hsview_big");
		}
	}

	private void showOutputPath() {
		LogUtil.info(null, "ShareActivity outputVide path:" + this.outputPath);
		// Only already exported files fill in the path and info, and a null path skips all of it.
		if (1 == this.exportCount || 4 == this.exportCount) {
			if (this.outputPath != null) {
				((TextView)findViewById(media.video.music.slideshow.effect.R.id.tv_video_path)).setText(
						getResources().getString(R.string.file_path)
						+ this.outputPath);
				infoText.setVisibility(View.VISIBLE);
				String duration = null;
				// The suffix check is case-sensitive. MP3 files take their duration from the
				// "exportduration" extra, while videos use element 3 of the array read from the
				// file.
				if (this.outputPath.endsWith(".mp3")) {
					playIcon.setBackgroundResource(R.drawable.bg_music_play_red);
					thumbnailView.setBackgroundResource(R.drawable.bg_music_mp3);

					musicIcon.setVisibility(View.VISIBLE);
					playIcon.setVisibility(View.GONE);

					// The second argument is 1024 * 1024 * 1024 = 1073741824, which still fits in
					// an int.
					duration = SystemUtility.getTimeMinSecFormt(getIntent().getIntExtra("exportduration", 0)) + "(" + FileUtil.formatFileSize(FileUtil.getFileSize(this.outputPath), 1024 * 1024 * 1024) + " )";
				} else {
					playIcon.setBackgroundResource(R.drawable.my_studio_play_icon);

					musicIcon.setVisibility(View.GONE);
					playIcon.setVisibility(View.VISIBLE);
					duration = SystemUtility.getTimeMinSecFormt(Tools.getVideoRealWidthHeight(this.outputPath)[3]) + "(" 
							+ FileUtil.formatFileSize(FileUtil.getFileSize(this.outputPath), 1024 * 1024 * 1024) + " )";
				}
				infoText.setText(duration);

				// The scanner is created for its side effect only; no reference is kept.
				new MediaScanner(context, new File(this.outputPath));
				MainActivity.sdCardEnabled = true;
				MainActivity.pendingExportTag = "";
			}
		}
	}


	/**
	 * 匹配对应SNS平台
	 * 
	 * @param info
	 */
	public void shareToTarget(ResolveInfo info) {
		// Analytics are logged before sharing. Any Throwable, including a failed startActivity, is
		// printed and swallowed.
		try {


			if (!info.activityInfo.packageName.equals("com.pelverio.android.youtube")) {
				if (info.activityInfo.packageName.equals("com.instagram.android")) {
					MobclickAgent.onEvent(this, "SHARE_VIA_MORE_INSTAGRAM");
				} else if (info.activityInfo.packageName.equals("com.facebook.katana")) {
					MobclickAgent.onEvent(this, "SHARE_VIA_MORE_FACEBOOK");
				} else if (info.activityInfo.packageName.equals("com.snapchat.android")) {
					MobclickAgent.onEvent(this, "SHARE_VIA_MORE_SNAPCHAT");
				} else if (info.activityInfo.packageName.equals("com.whatsapp")) {
					MobclickAgent.onEvent(this, "SHARE_VIA_MORE_WHATSAPP");
				} else if (info.activityInfo.packageName.equals("jp.naver.line.android")) {
					MobclickAgent.onEvent(this, "SHARE_VIA_MORE_LINE");
				} else if (info.activityInfo.packageName.equals("com.tencent.mm")) {
					MobclickAgent.onEvent(this, "SHARE_VIA_MORE_WEIXIN");
				} else if (info.activityInfo.packageName.equals("com.tencent.mobileqq")) {
					MobclickAgent.onEvent(this, "SHARE_VIA_MORE_QQ");
				} else if (info.activityInfo.packageName.equals("com.youku.phone") || info.activityInfo.packageName.equals("com.youku.tv")) {
					MobclickAgent.onEvent(this, "SHARE_VIA_MORE_YOUKU");
				}
			} else {
				MobclickAgent.onEvent(this, "SHARE_VIA_MORE_YOUTOBE");
			}

			// Export types 1 and 4 mean a finished file already exists and is shared as is. Any
			// other type must export first through channel 7.
			if (1 == this.exportCount || 4 == this.exportCount) {
				Uri uri = Uri.fromFile(new File(this.outputPath));
				this.exporting = true;
				if (!info.activityInfo.packageName.equals("com.pelverio.android.youtube")) {
					LogUtil.debug("shareDefault", "packageName" + info.activityInfo.packageName + "name" + info.activityInfo.name);
					Intent intent = new Intent("android.intent.action.SEND");
					if (this.outputFormat != null && this.outputFormat.equalsIgnoreCase("mp3")) {
						intent.setType("audio/*");
					} else {
						intent.setType("video/*");
					}
					intent.putExtra("android.intent.extra.STREAM", uri);
					intent.putExtra("android.intent.extra.TEXT", "#videoshowapp made with @videoshowapp");
					intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
					startActivity(intent);
				} else {
					ContentValues content = new ContentValues(4);
					// DATE_ADDED is stored in seconds, so the millisecond clock is divided by
					// 1000. For example, 1500 ms becomes 1.
					content.put(MediaStore.Video.VideoColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
					content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
					LogUtil.info("cxs", "share path = " + this.outputPath);
					content.put(MediaStore.Video.Media.DATA, this.outputPath);
					Uri uri1 = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
					// The insert returns null on failure, so the row is then looked up by path. If
					// both fail, a toast is shown and the share is dropped, but exporting has
					// already been set to true at line 285.
					if (uri1 == null) { // 当插入失败的时候，可再次尝试获取uri
						String videoUri = getVideoUriByPath(ShareActivity.this.context, outputPath);
						if (videoUri == null) {
							TimedToast.show(context.getResources().getString(R.string.share_info_error), -1, 1);
							MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
							return;
						} else {
							uri1 = Uri.parse(videoUri);
						}
					}
					ActivityInfo activity = info.activityInfo;
					// The component package comes from applicationInfo, while the non-YouTube
					// branch takes it from activityInfo.
					ComponentName comp = new ComponentName(activity.applicationInfo.packageName, activity.name);
					Intent intent = new Intent("android.intent.action.SEND");

					if (this.outputFormat != null && this.outputFormat.equalsIgnoreCase("mp3")) {
						intent.setType("audio/*");
					} else {
						intent.setType("video/*");
					}
					intent.setComponent(comp);
					intent.putExtra("android.intent.extra.TITLE", "Title");
					intent.putExtra("android.intent.extra.SUBJECT", "Subject");
					intent.putExtra("android.intent.extra.TEXT", "#videoshowapp made with @videoshowapp");
					intent.putExtra("android.intent.extra.STREAM", uri1);
					startActivity(intent);
				}

			} else {
				dispatchShare(7, info);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查看安装SNS平台
	 * 
	 * @return
	 */
	private List<ResolveInfo> queryShareTargets() {
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("video/*");
		// This intent is used only to match installed apps and is never started.
		intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File("")));
		List<ResolveInfo> quertMatchActivity = this.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		ArrayList<ResolveInfo> list2 = new ArrayList<ResolveInfo>();
		Iterator<ResolveInfo> iter = quertMatchActivity.iterator();
		for (int i = 0; i < quertMatchActivity.size() && iter.hasNext(); i++) {
			ResolveInfo r = iter.next();
			// The excluded package and this app's own package are kept out of the target list.
			if (r.activityInfo.packageName.equals("com.pelverio.android.youtube") || r.activityInfo.packageName.equals(VideoEditorApplication.appPackageName)) {
				continue;
			}
			if (quertMatchActivity.get(i).activityInfo.packageName.equals(r.activityInfo.packageName)) {
				list2.add(r);
			}
		}


		return list2;
	}

	/**
	 * 分享至Facebook
	 */
	private void showFacebookTip() {
		DialogUtils.showTips(context, getString(R.string.abc_action_bar_home_description), getString(R.string.facebook_copyright_tip), true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToFacebook();
			}
		});
	}

	private void shareToFacebook() {
		ResolveInfo intentFacebook = findShareActivity(context, "com.facebook.katana");
		// If the Facebook app is not found, the store page is opened instead of sharing.
		if (intentFacebook == null) {
			openUriDialog(facebookUrl);
			return;
		}
		MobclickAgent.onEvent(this, "SHARE_VIA_FB");
		if (1 == this.exportCount || 4 == this.exportCount) {
			// With a null path nothing happens and exporting stays unchanged.
			if (this.outputPath != null) {

				this.exporting = true;

				Uri uri2 = Uri.fromFile(new File(this.outputPath));

				ActivityInfo activity = intentFacebook.activityInfo;
				ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);

				Intent intent = new Intent("android.intent.action.SEND");
				if (this.outputFormat != null && this.outputFormat.equalsIgnoreCase("mp3")) {
					intent.setType("audio/*");
				} else {
					intent.setType("video/*");
				}
				intent.setComponent(name);
				intent.putExtra("android.intent.extra.TEXT", "#videoshowapp made with @videoshowapp");
				intent.putExtra("android.intent.extra.STREAM", uri2);
				startActivity(intent);
			}
		} else {
			// Types other than 1 and 4 must export first through channel 11.
			dispatchShare(11, intentFacebook);
		}
	}

	private void dispatchShare(int shareChannel , ResolveInfo info) {
		if (this.editType != 1) {

			// statusCode and errorCount hold the saved default export size, and a pair of zeros
			// means nothing is saved yet. The first call copies lowShortSide and hdLongSide into
			// them. Line 442 copies them back, so a 1080 override from an earlier call is undone
			// before each export.
			if (FxConfig.statusCode == 0 && FxConfig.errorCount == 0) {
				FxConfig.statusCode = FxConfig.lowShortSide;
				FxConfig.errorCount = FxConfig.hdLongSide;
			}

			this.exportMode2 = SettingsUtil.getExportQuality(context,0);
			/**
			 * 随机导出
			 */
			if (VideoEditorApplication.randomExportEnabled) {
				// The random pick is seeded with the current time and replaces the stored quality
				// setting with mode 1 or 2 at even odds.
				Random random = new Random(TimeUtil.nowMillis());
				boolean isRouteA = random.nextBoolean();
				if (isRouteA) {
					this.exportMode2 = 1;
				} else {
					this.exportMode2 = 2;
				}
			}
			// Mode 0 starts no export here; chooseExportTarget is left to pick the target.
			if (this.exportMode2 == 0) {
				chooseExportTarget(shareChannel , info);

			} else {

				// Channel 15 starts an export without setting exporting.
				if(shareChannel !=15){
					this.exporting = true;
				}
				FxConfig.lowShortSide = FxConfig.statusCode ;
				FxConfig.hdLongSide = FxConfig.errorCount;
				
				if (this.exportMode2 == 2) {
					/**
					 * 原画
					 */
					MobclickAgent.onEvent(context, "OUTPUT_AUTO_KEEP_QUALITY");
				} else if (this.exportMode2 == 1) {
					/**
					 * 快速压缩
					 */
					MobclickAgent.onEvent(context, "OUTPUT_AUTO_COMPRESS_QUALITY");
				} else if (this.exportMode2 == 3) {
					/**
					 * 原画1080
					 */
					boolean canOutput1080P = false;
					// 1080p needs all four checks to pass. For example, a 1080x2340 screen gives a
					// short side of 1080 and passes, while 720x1280 gives 720 and falls back to
					// mode 2.
					if ( FxConfig.showLogo && this.canOutput1080 
							&& Math.min(VideoEditorApplication.screenWidth,VideoEditorApplication.screenHeight) >= 1080
							&& VideoEditorApplication.supportsFullHd()) {
						canOutput1080P = true;
					}
					if (canOutput1080P) {

						// This override lasts only until the next call to this method, which
						// restores the saved size first.
						FxConfig.lowShortSide = 1080 ;
						FxConfig.hdLongSide = 1920;
						MobclickAgent.onEvent(context, "OUTPUT_AUTO_1080P_QUALITY");
					} else {
						this.exportMode2 = 2;
						MobclickAgent.onEvent(context, "OUTPUT_AUTO_KEEP_QUALITY");
					}
				}

				this.startExport(shareChannel ,info);

			}
		} else {
			// For edit type 1, channel 0 does nothing. Any other channel goes either to the
			// reverse export screen or to the trim share path.
			if (shareChannel != 0) {
				if (this.editType == 1 && !TextUtils.isEmpty(this.outputFormat) && this.outputFormat.equals("video_reverse")) {
					Bundle trim_bundle = this.getIntent().getBundleExtra("trim_bundle");
					Intent intent = new Intent();
					intent.setClass(context, FullScreenExportToolsActivity.class);
					intent.putExtra("editor_type", this.outputFormat);
					intent.putExtra("exporttype", "1");
					intent.putExtra("exportduration", 0);
					intent.putExtra("tag", 2);
					intent.putExtra("enableads", true);
					intent.putExtra("export2share", true);
					intent.putExtra("shareChannel", shareChannel);
					intent.putExtra("trim_bundle", trim_bundle);
					if (info != null) {
						intent.putExtra("paramResolveInfo", info);
					}
					startActivity(intent);
					// This screen closes once the reverse export screen has been started.
					this.finish();
				} else {
					this.shareTrimmedVideo(shareChannel,info);
				}
			}
		}
	}


	public void saveClipDatabase() {
		new Thread() {
			@Override
			public void run() {
				// The draft is saved on a new thread, and the caller does not wait for it to
				// finish.
				VideoEditorApplication.getInstance().getDraftManager().save(ShareActivity.this.mediaDatabase);
			}
		}.start();
	}
}

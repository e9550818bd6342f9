/*
 * Runs a video or GIF export inside a service that adds its own overlay window, so rendering can
 * go on after the launching screen is left. A start or bind intent reaches initFromIntent, which
 * works out the view and output sizes, adds the window, builds the player and the engine, and
 * calls startExport. The player and engine get bgExportHandler and drive the export through its
 * messages for prepared, init finished, progress, abort and end. Bound activities shrink or
 * restore the window, or send the back key, through the Messenger. Export state is shared through
 * static fields here and in FxConfig, FxRenderer, VideoPlayer and ExportState, which the end path
 * resets before it opens a share screen.
 */
package media.video.music.slideshow.effect.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.xvideostudio.videoeditor.activity.Tools;

import hl.productor.engine.VideoPlayer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.RenderMode;
import hl.productor.fxlib.VideoEncoder;

import java.io.File;

import media.video.music.slideshow.effect.EditorEngine;
import media.video.music.slideshow.effect.ExportState;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.activity.BaseActivity;
import media.video.music.slideshow.effect.activity.ConfigTextActivity;
import media.video.music.slideshow.effect.activity.ShareActivity;
import media.video.music.slideshow.effect.activity.ShareBackgroundActivity;
import media.video.music.slideshow.effect.activity.ShareResultActivity;
import media.video.music.slideshow.effect.bean.ExportNotifyBean;
import media.video.music.slideshow.effect.fx.BadgeNotifier;
import media.video.music.slideshow.effect.fx.FxManager;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.ExportCrashUtil;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.util.HomeKeyWatcher;
import media.video.music.slideshow.effect.util.ScreenStateMonitor;
import media.video.music.slideshow.effect.util.StatisticsUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.stagex.danmaku.player.VideoMuxer;
import org.dradelor.videoeditor.database.MediaDatabase;

public class FxBgExportService extends Service
{

	/**
	 * Static so that activities can set it before starting or binding the service. onCreate
	 * prefers it as the context, and the end paths unbind, finish and null it.
	 */
	public static BaseActivity hostActivity;
	/**
	 * Static flag that is true from the moment message 52 hands the work to glView.exportVideo
	 * until message 24. initFromIntent and the end path both clear it.
	 */
	public static boolean exportStarted = false;

	private RelativeLayout glContainer;
	private VideoPlayer glView = null;
	/**
	 * Created once by startExport, whose null check stops a second engine from being prepared.
	 */
	private EditorEngine exporter = null;
	private MediaDatabase mediaDatabase = null;
	private Context context = null;
	/**
	 * Set by initViews and consumed in initFromIntent, which runs the export-info tip, the zero
	 * progress and startExport once per view setup.
	 */
	private boolean viewPending = false;
	private BadgeNotifier exportNotifier = null;

	private RelativeLayout exportLayout;
	private ProgressBar progressBar;
	private TextView progressText;
	private TextView exportTipsText;

	private Button cancelButton;
	private Button backstageButton;

	private TextView fullContextText;
	private String[] fullContextTexts;

	/**
	 * Set by stopExport or message 23. Message 24 reads it to choose between the cancel and
	 * success paths, then clears it on the cancel path.
	 */
	private boolean exportAborted = false;
	/**
	 * Gate for progress messages and for the window shrink and restore. It is set in startExport
	 * before message 21 is sent and cleared on both end paths.
	 */
	private boolean isExporting = false;

	/**
	 * Export phase taken from each progress bundle. Phase 1 uses the muxer tip and the muxer
	 * abort, phase 0 uses the encoder abort, and phase 2 only changes the progress mapping.
	 */
	private int exportState = 0;

	/**
	 * Quality level from the intent extra, default 1. Levels 2 and 3 pick the short-side size, and
	 * for GIF output levels 1, 2 and 3 map to 320, 480 and 640.
	 */
	private int exportQuality = 1;

	/**
	 * Open for one second after the first stop request. A second request inside that window really
	 * aborts.
	 */
	private boolean exitPending = false;

	/**
	 * Next entry of fullContextTexts to show. It wraps to 0 when it reaches the array length.
	 */
	private int textIndex = 0;

	private boolean screenOn = true;

	private boolean homeKeyPressed = false;

	private boolean sessionActive = true;
	private int spareCounterA = 0;
	private int spareCounterB = 0;

	private boolean launchedFlag = false;
	// 分享渠道
	private int shareChannel = 0;

	String instagramUrl = VideoEditorApplication.marketUrlPrefix
			+ "apps/details?id=com.instagram.android";
	String youtubeUrl = VideoEditorApplication.marketUrlPrefix
			+ "apps/details?id=com.pelverio.android.youtube";
	String facebookUrl = VideoEditorApplication.marketUrlPrefix
			+ "apps/details?id=com.facebook.katana";
	String whatsappUrl = VideoEditorApplication.marketUrlPrefix
			+ "apps/details?id=com.whatsapp";
	String lineUrl = VideoEditorApplication.marketUrlPrefix
			+ "apps/details?id=jp.naver.line.android";
	String weixinUrl = "http://weixin.qq.com/";
	String youkuUrl = "http://mobile.youku.com/index/wireless";
	String weiboUrl = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";
	String shareText = "#demoreel made with @demoreel";
	private String projectName = "";
	/**
	 * Passed to saveExportedVideo together with whether a project name was supplied.
	 */
	private int exportOrdinal = 0;

	Intent launchIntent = null;
	private int screenWidth, screenHeight;
	private int glViewWidth, glViewHeight;
	private int exportWidth, exportHeight;
	/**
	 * Screen size captured in initFromIntent before any fitting. It sizes the overlay window and
	 * restores it after a shrink.
	 */
	private int defaultGlWidth = 0, defaultGlHeight = 0;
	boolean isServiceActive = false;
	private boolean exportSucceeded = false;
	/**
	 * Parsed from the "exporttype" extra when present and left at -1 otherwise.
	 */
	private int exportTypeCode = -1;
	private String gifVideoActivity;
	private String exportPath;
	private String gifPhotoActivity;

	private String editorType = "";
	private PowerManager.WakeLock wakeLock = null;

	/**
	 * Created in a field initializer, so it posts to the thread that builds the service, which is
	 * the main thread. UI updates from the engine therefore run there.
	 */
	final Handler bgExportHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			LogUtil.log("FxBgExportService",
					"ShareActivity.bgExportHandler.handleMessage msg.what:"
							+ msg.what);
			switch (msg.what)
			{
			// Engine prepared: switch ExportState into mode 4, show the progress layout and record
			// the project in the crash utility, so an interrupted export can be traced.
			case 21: // 导出准备完成
			{
				// 设置导出状态
				ExportState.setExportMode(4);
				exportLayout.setVisibility(View.VISIBLE);
				ExportCrashUtil.getInstance().startExportFromProject(
						glView.getProjectId(), 1);
				// 导出开启
				MobclickAgent.onEvent(context, "BG_EXPORT_PREPARED");
				break;
			}
			// Progress arrives as a raw per-phase percentage and is remapped onto one 0–100 bar.
			case 22: // 导出进度更新
			{
				LogUtil.log("FxBgExportService",
						"ShareActivity.bgExportHandler.handleMessage msg.what:FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS isExporting:"
								+ isExporting);
				// Progress that arrives before startExport sets the flag, or after an end path
				// clears it, is dropped.
				if (isExporting)
				{
					Bundle bundle = msg.getData();
					exportState = bundle.getInt("state");
					int tempProgress = bundle.getInt("progress");
					LogUtil.log("FxBgExportService",
							"FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress1:"
									+ tempProgress);
					// rate is the share of the bar given to encoding: 0.8 by default, or 0.9 for
					// GIF and 0.95 for video when FxConfig.isMuted is set. For GIF, rateGif is
					// whatever is left over.
					float rate = 0.8f;
					if (FxConfig.isMuted)
					{
						if (ExportState.isGif)
						{
							rate = 0.9f;
						}
						else
						{
							rate = 0.95f;
						}
					}
					float rateGif = 0.0f;
					if (ExportState.isGif)
					{
						rateGif = 1 - rate;
					}
					LogUtil.log("FxBgExportService",
							"FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS rate:"
									+ rate + " rateGif:" + rateGif + " state:"
									+ exportState);
					// Video with rate 0.8 and rateGif 0: phase 0 maps 50 to 40, phase 1 maps to 80
					// plus a fifth of the raw value, and phase 2 maps to 100. Float truncation can
					// lose one unit, for example 1 - 0.8f times 100 becomes 19, not 20.
					if (2 == exportState)
					{
						tempProgress = (int) (100.0f * (1.0f - rateGif))
								+ (int) (tempProgress * rateGif);
					}
					else if (1 == exportState)
					{
						tempProgress = (int) (((1.0f - rate - rateGif) * tempProgress))
								+ (int) (100.0f * rate);
					}
					else if (exportState == 0)
					{
						tempProgress = (int) (rate * tempProgress);
					}
					// Saved as a string in the crash utility before the UI is touched, so the last
					// known value survives a crash.
					ExportCrashUtil.getInstance().saveExportProgress(""+tempProgress);
					updateProgress(tempProgress);
					LogUtil.log("FxBgExportService",
							"FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress2:"
									+ tempProgress);

					// A notification is posted when a notifier already exists, when the window was
					// shrunk to the background (FxRenderer.exporting), or when FxConfig.autoSave
					// is set. The notifier is created lazily on first use.
					if (exportNotifier != null || FxRenderer.exporting
							|| FxConfig.autoSave)
					{
						// 通知栏进度
						ExportNotifyBean exportBean = new ExportNotifyBean();

						exportBean.title = getResources().getString(
								R.string.app_name);
						exportBean.progress = tempProgress;
						exportBean.speedStr = "";
						exportBean.exportInfo = "";
						// Phase 2 sets no tip, so the bean keeps its default tip in that phase.
						if (1 == exportState)
						{
							exportBean.tip = getString(R.string.export_output_muxer_tip);
						}
						else if (exportState == 0)
						{
							exportBean.tip = context
									.getString(R.string.export_output_title);
						}
						if (null == exportNotifier)
							exportNotifier = new BadgeNotifier(context);
						exportNotifier.update(exportBean, false);
					}
				}
				break;
			}
			// Abort closes the notification, then goes through the normal end message with
			// exportAborted set, so message 24 takes the cancel path.
			case 23: // 导出中止
			{
				LogUtil.log("FxBgExportService",
						"ShareActivity.bgExportHandler.handleMessage msg.what:FX_STATE_VIDEO_EXPORT_ABORT");
				// 关闭通知
				if (exportNotifier != null)
				{
					exportNotifier.update(null, true);
				}
				exportAborted = true;
				sendEmptyMessage(24);
				break;
			}
			case 24: // 导出结束
			{
				LogUtil.log("FxBgExportService",
						"ShareActivity.bgExportHandler msg.what:FX_STATE_VIDEO_EXPORT_END  isExportAbortByUser:"
								+ exportAborted + " shareChannel:"
								+ shareChannel);
				// Restoring the FxConfig coder flags and writing the draft result happen one
				// second later, after the synchronous teardown below has run. A draft still at 0
				// becomes -1 on cancel or 1 on success, and it is saved unless both GIF extras
				// were given.
				this.postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						// 导出硬编码结束后设置原始编码方式
						LogUtil.log(
								"FxBgExportService",
								"FX_STATE_VIDEO_EXPORT_END FxConfig.debugLogging:"
										+ FxConfig.debugLogging
										+ " FxConfig.loggingEnabled:"
										+ FxConfig.loggingEnabled);
						FxConfig.debugLogging = FxConfig.loggingEnabled;
						// 导出硬编码结束后设置原始解码方式
						LogUtil.log(
								"FxBgExportService",
								"FX_STATE_VIDEO_EXPORT_END FxConfig.cacheEnabled:"
										+ FxConfig.cacheEnabled
										+ " FxConfig.needsRestart:"
										+ FxConfig.needsRestart);
						FxConfig.cacheEnabled = FxConfig.needsRestart;

						if (exportAborted)
						{
							if (mediaDatabase != null
									&& mediaDatabase.isDraftExportSuccessful == 0)
							{
								mediaDatabase.isDraftExportSuccessful = -1;
								if (gifPhotoActivity == null
										|| gifVideoActivity == null)
								{
									saveDraftInBackground();
								}
							}
						}
						else
						{
							if (mediaDatabase != null
									&& mediaDatabase.isDraftExportSuccessful == 0)
							{
								mediaDatabase.isDraftExportSuccessful = 1;
								if (gifPhotoActivity == null
										|| gifVideoActivity == null)
								{
									saveDraftInBackground();
								}
							}
						}
					}
				}, 1000);
				// 导出完成或者结束后释放导出buffer
				exportStarted = false;
				// Teardown shared by cancel and success: free the encoder buffer, clear the crash
				// record and the GL colour and depth buffers, and go back to preview rendering
				// before the player is released.
				VideoEncoder.ReleaseEncodingBuffer();
				ExportCrashUtil.getInstance().clearExportState();
				GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
						| GLES20.GL_DEPTH_BUFFER_BIT);
				FxRenderer.setRenderMode(RenderMode.Preview);

				if (glView != null)
				{
					glView.setRunning(false);
					glView.release();

					// The player view leaves the container before the reference is dropped. When
					// autoSave is set and the view still exists, the render thread's surface is
					// also cleared.
					glContainer.removeView(glView.getView());

					if (FxConfig.autoSave)
					{
						if (glView.getView() != null)
							HLRenderThread.clearSurface();
					}
					glView = null;
				}
				// Cancel path: the partial output at ExportState.currentPath is deleted, and the
				// export flags are reset.
				if (exportAborted)
				{
					FileUtil.deleteFile(ExportState.currentPath);
					exportAborted = false;
					LogUtil.log("FxBgExportService",
							"EditorActivityStatesEntity.FX_STATE_VIDEO_EXPORT_END");
					FxConfig.autoSave = false;
					VideoPlayer.outPutModeA = false;
					VideoPlayer.outPutModeB = false;
					FxConfig.isFirstRun = false;
					LogUtil.log("FxBgExportService",
							"Set MyView.outPutMode----A = "
									+ VideoPlayer.outPutModeA);
					isExporting = false;
					// The host is unbound according to its concrete type, and only ShareActivity
					// and ConfigTextActivity are handled. It is then forgotten, so later paths
					// skip it.
					if (hostActivity instanceof ShareActivity)
					{
						((ShareActivity) hostActivity).unbindShareService();
					}
					else if (hostActivity instanceof ConfigTextActivity)
					{
						((ConfigTextActivity) hostActivity).unbindExportService();
					}
					FxRenderer.exporting = false;
					hostActivity = null;
					MobclickAgent.onEvent(context, "BG_EXPORT_CANCEL");
				}
				else
				{
					MobclickAgent.onEvent(context, "BG_EXPORT_SUCCESSFUL");
					// The completion notification is shown only if the export was sent to the
					// background or autoSave was on, and only if a notifier was created during
					// progress.
					if (FxRenderer.exporting || FxConfig.autoSave)
					{
						if (exportNotifier != null)
						{
							// 通知栏显示导出完成
							ExportNotifyBean exportBean = new ExportNotifyBean();

							exportBean.title = getResources().getString(
									R.string.app_name);
							exportBean.progress = 100;
							exportBean.speedStr = "";
							exportBean.exportInfo = "";
							exportBean.tip = getResources().getString(
									R.string.export_output_complete);
							exportBean.clsName = "activity.MyStudioActivity";
							exportNotifier.update(exportBean, false);
						}
					}
					VideoPlayer.outPutModeA = false;
					VideoPlayer.outPutModeB = false;
					FxConfig.isFirstRun = false;
					LogUtil.log("FxBgExportService",
							"Set MyView.outPutMode----B = "
									+ VideoPlayer.outPutModeA);
					isExporting = false;
					FxConfig.autoSave = false;
					FxRenderer.exporting = false;
					MobclickAgent.onEvent(context,
							"VIDEO_EXPORT_SUCCESS_FULLSCREEN");
					exportSucceeded = true;
					exportPath = ExportState.currentPath;
					// Video output is registered with the application. For GIF output the .mp4
					// with the same base name in the same folder is deleted, for example a.gif
					// removes a.mp4.
					if (!ExportState.isGif)
					{
						// 保存导出信息
						VideoEditorApplication.getInstance().saveExportedVideo(
								exportPath,
								!TextUtils.isEmpty(projectName),
								exportOrdinal);
					}
					else
					{
						FileUtil.deleteFile(FileUtil.getParentDir(exportPath)
								+ File.separator
								+ FileUtil.stripExtension(FileUtil
										.getFileName(exportPath)) + ".mp4");
					}
					// Cleared after exportPath has taken a copy of the reference, so the share
					// routing below uses the saved path.
					ExportState.currentPath = null;

					if (shareChannel != 0)
					{
						// Channel 1 opens ShareResultActivity in a new task with the path, project
						// data, quality and GIF extras, and finishes a live host.
						if (shareChannel == 1)
						{

							Intent shareBroadCastIntent = new Intent();
							shareBroadCastIntent.setClass(context,
									ShareResultActivity.class);
							VideoEditorApplication.shareResultFlag = 0;
							shareBroadCastIntent.putExtra("shareChannel",
									shareChannel);

							shareBroadCastIntent.putExtra("export2share", true);
							shareBroadCastIntent.putExtra("path", exportPath);
							shareBroadCastIntent.putExtra("trimOrCompress",
									false);
							shareBroadCastIntent.putExtra("date", mediaDatabase);
							shareBroadCastIntent.putExtra(
									"exportvideoquality", exportQuality);
							shareBroadCastIntent.putExtra("gif_video_activity",
									gifVideoActivity);
							shareBroadCastIntent.putExtra("gif_photo_activity",
									gifPhotoActivity);
							shareBroadCastIntent
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(shareBroadCastIntent);
							if (hostActivity != null && !hostActivity.isFinishing())
							{
								new Handler().postDelayed(new Runnable()
								{

									@Override
									public void run()
									{
										if (hostActivity instanceof ShareActivity)
										{
											((ShareActivity) hostActivity)
													.unbindShareService();
										}
										else if (hostActivity instanceof ConfigTextActivity)
										{
											((ConfigTextActivity) hostActivity)
													.unbindExportService();
										}
									}
								}, 1500);
								hostActivity.finish();
								hostActivity = null;
							}
						}
						else if (shareChannel == 15 || shareChannel == 16)
						{
							if (exportPath != null)
							{
								launchShareActivity(shareChannel, exportPath,
										null);
							}
						}
						else if (shareChannel == 2 || shareChannel == 8
								|| shareChannel == 9 || shareChannel == 10
								|| shareChannel == 14 || shareChannel == 13)
						{
							if (exportPath != null)
							{
								launchShareActivity(shareChannel, exportPath,
										null);
							}
						}
						else if (shareChannel == 3 || shareChannel == 4
								|| shareChannel == 5 || shareChannel == 6
								|| shareChannel == 11 || shareChannel == 7)
						{
							// Channels 3 to 7 and 11 also forward the ResolveInfo from the launch
							// intent. Any channel not listed opens nothing.
							if (exportPath != null)
							{
								ResolveInfo paramResolveInfo = launchIntent
										.getParcelableExtra("paramResolveInfo");
								launchShareActivity(shareChannel, exportPath,
										paramResolveInfo);
							}
						}
					}
					else
					{
						// 跳转到分享页

						Intent shareActivityIntent = new Intent();
						shareActivityIntent.setClass(context,
								ShareActivity.class);
						shareActivityIntent.putExtra("path",
								exportPath);
						shareActivityIntent.putExtra("exporttype", "4");
						shareActivityIntent.putExtra("date", mediaDatabase);
						shareActivityIntent.putExtra("isDraft", true);
						shareActivityIntent.putExtra("enableads", true);
						shareActivityIntent.putExtra("export2share", true);

						shareActivityIntent.putExtra("shareChannel",
								shareChannel);
						VideoEditorApplication.shareResultFlag = 0;
						shareActivityIntent
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(shareActivityIntent);

						if (hostActivity != null && !hostActivity.isFinishing())
						{
							if (hostActivity instanceof ShareActivity)
							{
								((ShareActivity) hostActivity).unbindShareService();
							}
							else if (hostActivity instanceof ConfigTextActivity)
							{
								((ConfigTextActivity) hostActivity)
										.unbindExportService();
							}
							hostActivity.finish();
							hostActivity = null;
						}
						ExportState.currentPath = null;

					}
				}
				break;
			}
			// Runs exportVideo on a new thread so that the blocking export does not hold the main
			// thread. GIF mode is set, with the export size, only when an extra holds its expected
			// value.
			case 52: // 后台导出初始化完成
			{
				LogUtil.log("FxBgExportService",
						"ShareActivity.bgExportHandler.handleMessage msg.what:FX_STATE_BACKGROUND_EXPORT_INIT_FINISHED");
				new Thread(new Runnable()
				{

					@Override
					public void run()
					{
						if (glView != null)
						{
							exportStarted = true;
							// GIF is detected by a case-insensitive match of either extra against
							// its expected text. The same test decides the draft save, the cancel
							// behaviour and the 1080p tip.
							if ((gifPhotoActivity != null && gifPhotoActivity
									.equalsIgnoreCase("gif_photo_activity"))
									|| (gifVideoActivity != null && gifVideoActivity
											.equalsIgnoreCase("gif_video_activity")))
							{
								ExportState.isGif = true;
								ExportState.gifWidth = exportWidth;
								ExportState.gifHeight = exportHeight;
							}
							else
							{
								ExportState.isGif = false;
							}
							glView.exportVideo(exportQuality, exportWidth,
									exportHeight);
						}
					}
				}).start();
				break;
			}
			// Driven by textRotation every five seconds. The index wraps before it is read, so
			// with three texts it shows 0, 1, 2, 0.
			case 1000: // 轮换提示文字
			{
				if (textIndex >= fullContextTexts.length)
				{
					textIndex = 0;
				}
				fullContextText.setText(fullContextTexts[textIndex]);
				textIndex++;
				break;
			}
			default:
				break;
			}

		}
	};

	/**
	 * Handles messages that bound activities send through the Messenger returned from onBind.
	 */
	class IncomingHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// The host stopped: record 0 so that a pending restore does not reset the background
			// flag, then shrink the window.
			case 0: // MSG_IS_ONSTOP
				resumedState = 0;
				LogUtil.log("FxBgExportService",
						"IncomingHandler.handleMessage msg.what:MSG_IS_ONSTOP");
				shrinkExportWindow();
				break;
			case 1: // MSG_IS_RESUME
				resumedState = 1;
				LogUtil.log("FxBgExportService",
						"IncomingHandler.handleMessage msg.what:MSG_IS_RESUME");
				restoreExportWindow();
				break;
			// Back key from the host: GIF export cannot be stopped and only shows a toast, while
			// video goes through the two-press stop.
			case 2: // MSG_IS_ON_BACKKEY
				LogUtil.log("FxBgExportService",
						"IncomingHandler.handleMessage msg.what:MSG_IS_ON_BACKKEY");
				if ((gifVideoActivity != null && gifVideoActivity
						.equalsIgnoreCase("gif_video_activity"))
						|| (gifPhotoActivity != null && gifPhotoActivity
								.equalsIgnoreCase("gif_photo_activity")))
				{
					TimedToast.show(R.string.export_output_title);
				}
				else
				{
					stopExport();
				}

				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	/**
	 * 1 after the host resumes and 0 after it stops. The delayed check in restoreExportWindow
	 * reads it.
	 */
	public int resumedState = 1;

	final IncomingHandler incomingHandler = new IncomingHandler();

	final Messenger messenger = new Messenger(incomingHandler);

	/**
	 * Requires createWindowView to have inflated exportView first, because every lookup below goes
	 * through it.
	 */
	private void initViews()
	{
		glContainer = (RelativeLayout) exportView
				.findViewById(media.video.music.slideshow.effect.R.id.rl_fx_openglview);
		viewPending = true;

		FxManager.init();

		// The player gets bgExportHandler, so its messages arrive on the main thread.
		glView = new VideoPlayer(this, bgExportHandler);
		glView.setOutputPath(projectName);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				glViewWidth, glViewHeight);
		glView.getView().setLayoutParams(lp);
		glView.getView().setVisibility(View.VISIBLE);

		FxManager.setScreenSize(exportWidth, exportHeight);

		// The player view is fully transparent and is added to the container only when
		// FxConfig.debugLogging is false, so rendering happens without showing frames.
		glView.getView().setAlpha(0.0f);

		if (false == FxConfig.debugLogging)
		{
			glContainer.addView(glView.getView());
		}

		exportLayout = (RelativeLayout) exportView
				.findViewById(media.video.music.slideshow.effect.R.id.fm_export);
		progressBar = (ProgressBar) exportView
				.findViewById(media.video.music.slideshow.effect.R.id.ProgressBar_circular);
		progressText = (TextView) exportView
				.findViewById(media.video.music.slideshow.effect.R.id.ProgressBar_circular_text);
		exportTipsText = (TextView) exportView
				.findViewById(media.video.music.slideshow.effect.R.id.tv_export_tips);
		// The 1080p tip is shown only for quality 3 video and is hidden for GIF. For other
		// qualities it keeps its layout default.
		if (exportQuality == 3)
		{
			if ((gifPhotoActivity != null && gifPhotoActivity
					.equalsIgnoreCase("gif_photo_activity"))
					|| (gifVideoActivity != null && gifVideoActivity
							.equalsIgnoreCase("gif_video_activity")))
			{

				// gif导出时隐藏1080p提示
				((TextView) exportView.findViewById(media.video.music.slideshow.effect.R.id.tv_export_1080p_tips))
						.setVisibility(View.INVISIBLE);
			}
			else
			{
				((TextView) exportView.findViewById(media.video.music.slideshow.effect.R.id.tv_export_1080p_tips))
						.setVisibility(View.VISIBLE);
			}

		}

		cancelButton = (Button) exportView.findViewById(media.video.music.slideshow.effect.R.id.bt_export_cancel);
		backstageButton = (Button) exportView
				.findViewById(media.video.music.slideshow.effect.R.id.bt_export_backstage);
		backstageButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		backstageButton.getPaint().setAntiAlias(true);// 抗锯齿

		// The setting decides visibility here, but the button is set to GONE again before its
		// listener is attached.
		if (SettingsUtil.getBackstageButtonState(context, 0) == 0)
		{
			backstageButton.setVisibility(View.VISIBLE);
		}
		else
		{
			backstageButton.setVisibility(View.GONE);
		}
		View.OnClickListener cancelClickListener = new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if ((gifVideoActivity != null && gifVideoActivity
						.equalsIgnoreCase("gif_video_activity"))
						|| (gifPhotoActivity != null && gifPhotoActivity
								.equalsIgnoreCase("gif_photo_activity")))
				{
					TimedToast.show(R.string.export_output_title);
				}

				else
				{
					LogUtil.log("FxBgExportService",
							"bt_export_cancel.onClick is called~");

					// Logs the clip count of the project with the cancel event. This needs
					// mediaDatabase to be non-null when the button is pressed.
					JSONObject param = new JSONObject();
					try
					{
						param.put("片段数",
								mediaDatabase.getClipArray().size());
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					StatisticsUtil.onEventObject("取消导出", param);
					stopExport();
				}
			}

		};
		cancelButton.setOnClickListener(cancelClickListener);

		backstageButton.setVisibility(View.GONE);
		backstageButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				goToHome(false);
			}
		});


		fullContextText = (TextView) exportView
				.findViewById(media.video.music.slideshow.effect.R.id.tv_full_context);
		fullContextTexts = getResources().getStringArray(
				R.array.text_full_context);
		startTextRotation();
	}

	/**
	 * 
	 * @param isOnHomeKeyPressed
	 *            true=HOME键已按下，不再启动桌面
	 * 
	 *            false=启动桌面
	 */

	private void goToHome(boolean isOnHomeKeyPressed)
	{
		if (!SettingsUtil.isBackgroundTipDisabled(hostActivity))
		{
			TimedToast.show(R.string.background_export_tips, 80,
					5000);
		}
		if (!isOnHomeKeyPressed)
		{
			Intent mHomeIntent = new Intent();
			mHomeIntent.setAction(Intent.ACTION_MAIN);
			mHomeIntent.addCategory(Intent.CATEGORY_HOME);
			// From a service context, starting an activity needs FLAG_ACTIVITY_NEW_TASK. A host
			// activity can start the home screen directly.
			if (hostActivity != null)
			{
				hostActivity.startActivity(mHomeIntent);
			}
			else
			{
				mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(mHomeIntent);
			}
		}
		MobclickAgent.onEvent(context, "BG_EXPORT_ONCLICK_TO_HOME");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		LogUtil.log("FxBgExportService", "onConfigurationChanged begin");
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Shown only when Tools reports support. The label reflects the stored subtitle setting, and
	 * each click flips that setting and swaps the label.
	 */
	private void setupExportInfoTip()
	{
		if (Tools.isSupportExportInfo(context))
		{
			final RelativeLayout exportInfoLayout = (RelativeLayout) exportView
					.findViewById(media.video.music.slideshow.effect.R.id.rl_show_exportinfo_tip);
			final TextView exportInfoTipView = (TextView) exportView
					.findViewById(media.video.music.slideshow.effect.R.id.tv_show_exportinfo_tip);
			if (FxConfig.getShowSubtitles(context))
			{
				exportInfoTipView.setText("\u5173\u95ed\u5bfc\u51fa\u8be6\u60c5");
			}
			else
			{
				exportInfoTipView.setText("\u6253\u5f00\u5bfc\u51fa\u8be6\u60c5");
			}
			exportInfoLayout.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					boolean isSHowExportinfo = FxConfig
							.getShowSubtitles(context);
					if (!isSHowExportinfo)
					{
						exportInfoTipView.setText("\u5173\u95ed\u5bfc\u51fa\u8be6\u60c5");
					}
					else
					{
						exportInfoTipView.setText("\u6253\u5f00\u5bfc\u51fa\u8be6\u60c5");
					}
					FxConfig.setShowSubtitles(context, !isSHowExportinfo);
				}
			});
			exportInfoLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Bar and text are set together, so the percentage text matches the bar.
	 */
	private void updateProgress(int progress)
	{
		progressBar.setProgress(progress);
		progressText.setText("" + progress + "%");
	}

	/**
	 * 导出开始，启动导出引擎
	 */
	private void startExport()
	{
		// setRenderSize(0, 1), disabling preview and enabling export mode come before the engine
		// is built, so the engine receives a player that is already in export mode.
		if (exporter == null)
		{

			glView.setRenderSize(0, 1);
			glView.setPreviewEnabled(false);
			glView.setExportMode(true);
			exporter = new EditorEngine(this, glView, bgExportHandler);
			exporter.setExportSize(exportWidth, exportHeight);
			exporter.setMediaDatabase(mediaDatabase);

			exporter.prepare(true, 0);
			// Set before message 21 is queued, so progress messages that arrive later pass the
			// gate in the handler.
			isExporting = true;

			Message msg = new Message();
			msg.what = 21;
			bgExportHandler.sendMessage(msg);

		}
	}

	/**
	 * <pre>
	 * 导出中停止按钮执行方法，需在一秒内按两次
	 *
	 * </pre>
	 */
	private void stopExport()
	{
		LogUtil.log("FxBgExportService", "stopExportTip() is called~  isfinished:"
				+ exitPending);
		// Second press inside the window: abort the native step that matches the current phase. In
		// phase 2 only the flag is set.
		if (exitPending)
		{
			if (1 == exportState)
			{
				LogUtil.log("JNIMsg", "VideoMuxer.nativeAbortTranscodingRunningInfo called");
				VideoMuxer.nativeAbortTranscodingRunningInfo();
			}
			else if (exportState == 0)
			{

				// With FxConfig.debugLogging off, the software encoder is aborted. Otherwise the
				// frame loop flag is cleared, and the muxer is aborted too when FxConfig.isMuted
				// is set.
				if (FxConfig.debugLogging == false)
				{
					LogUtil.log("JNIMsg", "VideoEncoder.AbortEncode called");
					VideoEncoder.AbortEncode();
				}
				else
				{
					LogUtil.log("JNIMsg", "hw VideoEncoder.AbortEncode called");
					VideoPlayer.encodeFrameIsNotEnded = false;
					LogUtil.log("FxBgExportService",
							"Set encodeFrameIsNotEnded----1 = "
									+ VideoPlayer.encodeFrameIsNotEnded);
					LogUtil.log("FxBgExportService",
							"video_hw_decode_encode_asymutex_enable:"
									+ FxConfig.isMuted);
					if (FxConfig.isMuted)
					{
						VideoMuxer.nativeAbortTranscodingRunningInfo();
						ExportState.transcodeAborted = true;
					}
				}
			}
			exportAborted = true;
			MobclickAgent
					.onEvent(context, "OUTPUT_STOP_EXPORTING");
		}
		else
		{
			LogUtil.log("FxBgExportService",
					"stopExportTip() press again to exit export.");
			TimedToast.show(context.getResources().getString(
					R.string.stop_exporting_video_tip), -1, 1);
			// First press: show the hint, then a worker thread keeps exitPending true for 1000 ms.
			// If it is interrupted, the flag stays true.
			new Thread()
			{
				@Override
				public void run()
				{
					exitPending = true;
					try
					{
						Thread.sleep(1000);
						exitPending = false;
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * Opens ShareBackgroundActivity in a new task with the channel, path and project. A live host
	 * is unbound according to its type and then finished.
	 */
	private void launchShareActivity(int paramShareChannel,
			String sharePath, ResolveInfo paramResolveInfo)
	{

		Intent bgShareIntent = new Intent();
		bgShareIntent.setClass(context, ShareBackgroundActivity.class);
		bgShareIntent.putExtra("shareChannel", paramShareChannel);
		bgShareIntent.putExtra("path", sharePath);
		bgShareIntent.putExtra("date", mediaDatabase);
		if (paramResolveInfo != null)
		{
			bgShareIntent.putExtra("paramResolveInfo", paramResolveInfo);
		}
		bgShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(bgShareIntent);

		if (hostActivity != null && !hostActivity.isFinishing())
		{
			if (hostActivity instanceof ShareActivity)
			{
				((ShareActivity) hostActivity).unbindShareService();
			}
			else
			{
				if (hostActivity instanceof ConfigTextActivity)
				{
					((ConfigTextActivity) hostActivity).unbindExportService();
				}
			}
			hostActivity.finish();
			hostActivity = null;
		}
	}

	/**
	 * 
	 * 保存草稿
	 *
	 */
	public void saveDraftInBackground()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				VideoEditorApplication.getInstance().getDraftBoxManager()
						.updateDraft(mediaDatabase);
			}
		}.start();
	}

	@Override
	public void onCreate()
	{
		LogUtil.log("FxBgExportService", "FxBgExportService.onCreate() is called~");
		super.onCreate();

		// 优先使用宿主Activity的上下文
		if (hostActivity != null)
		{
			// The host activity is preferred for UI work and strings when it was set before
			// creation; otherwise the application context is used.
			context = hostActivity;
		}
		else
		{
			context = VideoEditorApplication.getInstance();
		}

		// A HOME press shows the background tip without launching home again, and sets
		// homeKeyPressed. The watcher stays registered until onDestroy.
		homeKeyWatcher = new HomeKeyWatcher(this);
		homeKeyWatcher.setListener(new HomeKeyWatcher.HomeKeyListener()
		{

			@Override
			public void onRecentApps()
			{
				LogUtil.log("FxBgExportService",
						"FxBgExportService.onHomeLongPressed() is called~");
			}

			@Override
			public void onHomeKey()
			{
				LogUtil.log("FxBgExportService",
						"FxBgExportService.onHomePressed() is called~");


				goToHome(true);

				homeKeyPressed = true;
				// 导出中点击HOME
				MobclickAgent.onEvent(context, "BG_EXPORT_ONCLICK_HOME_KEY");
			}
		});
		homeKeyWatcher.register();
	}

	private HomeKeyWatcher homeKeyWatcher;

	@Deprecated
	@Override
	public void onStart(Intent intent, int startId)
	{
		LogUtil.log("FxBgExportService",
				"FxBgExportService.onStart() is called~ intent:" + intent
						+ " startId:" + startId);
		super.onStart(intent, startId);
		// onStart and onBind both call initFromIntent, so the export begins on either a start or a
		// bind request.
		initFromIntent(intent);
	}

	/**
	 * A null intent only clears exportStarted. Otherwise it reads the extras, computes sizes,
	 * creates the window and views, and starts the export.
	 */
	void initFromIntent(Intent intent)
	{
		LogUtil.log("FxBgExportService",
				"FxBgExportService.init() is called~ intent:" + intent);
		exportStarted = false;
		if (null != intent)
		{
			LogUtil.log("FxBgExportService", "init begin");
			launchIntent = intent;

			FxRenderer.exporting = false;
			mediaDatabase = (MediaDatabase) launchIntent
					.getSerializableExtra("serializableImgData");
			exportQuality = launchIntent
					.getIntExtra("exportvideoquality", 1);

			screenWidth = VideoEditorApplication.screenWidth;
			screenHeight = VideoEditorApplication.screenHeight;

			defaultGlWidth = screenWidth;
			defaultGlHeight = screenHeight;

			glViewWidth = launchIntent.getIntExtra("glViewWidth", screenWidth);
			glViewHeight = launchIntent.getIntExtra("glViewHeight",
					screenHeight);

			shareChannel = launchIntent.getIntExtra("shareChannel", 0);

			String exportType = launchIntent.getStringExtra("exporttype");
			projectName = launchIntent.getStringExtra("name");
			gifVideoActivity = launchIntent
					.getStringExtra("gif_video_activity");
			gifPhotoActivity = launchIntent
					.getStringExtra("gif_photo_activity");
			exportOrdinal = launchIntent.getIntExtra("ordinal", 0);

			if (exportType != null)
			{
				// Integer.valueOf throws NumberFormatException if "exporttype" is not a number.
				exportTypeCode = Integer.valueOf(exportType);
			}

			editorType = launchIntent.getStringExtra("editorType");
			if (editorType == null)
			{
				editorType = "";
			}

			boolean inLandscape = false;

			// Width greater than height counts as landscape. Equal sides take the portrait branch.
			if (glViewWidth > glViewHeight)
			{
				inLandscape = true;
			}

			// 横屏且无需旋转时按横向导出
			boolean formatResolution = false;


			if (true == inLandscape)
			{
				float ratio = (float) glViewWidth / (float) glViewHeight;
				int lowSize = FxConfig.lowShortSide;
				int hdSize = 0;
				if (exportQuality == 2 || exportQuality ==3)
				{
					hdSize = FxConfig.lowShortSide;
				}
				else
				{
					if (ratio < 1.3f)
					{
						hdSize = FxConfig.previewWidth;
					}
					else if (ratio < 1.7f)
					{
						hdSize = FxConfig.previewHeight;
					}
					else
					{
						hdSize = FxConfig.thumbSize;
					}
				}
				// The long side for the chosen short side, rounded down to a multiple of 8. If it
				// is wider than the screen, the screen axes are swapped and the view is fitted
				// inside a landscape screen.
				int RontateHdSize = ((int) (ratio * hdSize)) / 8 * 8;
				lowSize = hdSize / 8 * 8;

				screenWidth = VideoEditorApplication.screenWidth;
				screenHeight = VideoEditorApplication.screenHeight;
				if (RontateHdSize > screenWidth)
				{
					screenWidth = VideoEditorApplication.screenHeight;
					screenHeight = VideoEditorApplication.screenWidth;

					// Fit while keeping the aspect ratio. With a 1280x720 view and a 1080x1920
					// screen swapped to 1920x1080, 720*1920/1280 = 1080 does not exceed 1080, so
					// the view becomes 1920x1080 and the export stays landscape.
					if (glViewHeight * screenWidth / glViewWidth > screenHeight)
					{
						glViewWidth = glViewWidth * screenHeight / glViewHeight;
						glViewHeight = screenHeight;
					}
					else
					{
						glViewHeight = glViewHeight * screenWidth / glViewWidth;
						glViewWidth = screenWidth;
					}
				}
				else
				{
					// Fits against the portrait screen but still exports landscape through
					// formatResolution. With a 1280x720 view on a 1080x1920 screen, the height
					// becomes 720*1080/1280 = 607 by integer division, and the export becomes
					// 1080x607.
					if (glViewWidth * screenHeight / glViewHeight > screenWidth)
					{
						glViewHeight = glViewHeight * screenWidth / glViewWidth;
						glViewWidth = screenWidth;
						inLandscape = false;
						formatResolution = true;
					}
					else
					{
						glViewWidth = glViewWidth * screenHeight / glViewHeight;
						glViewHeight = screenHeight;
						inLandscape = false;
						formatResolution = true;
					}
				}
			}
			else
			{
				float ratio = (float) glViewHeight / (float) glViewWidth;

				int lowSize = FxConfig.lowShortSide;
				int hdSize = 0;

				if (exportQuality == 2 || exportQuality ==3)
				{
					hdSize = FxConfig.lowShortSide;
				}
				else
				{
					if (ratio < 1.3f)
					{
						hdSize = FxConfig.previewWidth;
					}
					else if (ratio < 1.7f)
					{
						hdSize = FxConfig.previewHeight;
					}
					else
					{
						hdSize = FxConfig.thumbSize;
					}
				}
				int RontateHdSize = ((int) (ratio * hdSize)) / 8 * 8;
				lowSize = hdSize / 8 * 8;

				screenWidth = VideoEditorApplication.screenWidth;
				screenHeight = VideoEditorApplication.screenHeight;
				// Portrait fit: 720x1280 on a 1080x1920 screen gives 720*1920/1280 = 1080, which
				// is not greater than 1080, so the view becomes 1080x1920.
				if (glViewWidth * screenHeight / glViewHeight > screenWidth)
				{
					glViewHeight = glViewHeight * screenWidth / glViewWidth;
					glViewWidth = screenWidth;
				}
				else
				{
					glViewWidth = glViewWidth * screenHeight / glViewHeight;
					glViewHeight = screenHeight;
				}
			}

			LogUtil.log("FxBgExportService",
					"onCreate formatExportSize befor glWidth:" + glViewWidth
							+ " glHeight:" + glViewHeight);

			// Sizes within 16 pixels of 720x1280 or 1080x1920, in either orientation, are snapped
			// to the exact value. For example, 712x1290 becomes 720x1280.
			if (Math.abs(glViewWidth - 720) <= 16
					&& Math.abs(glViewHeight - 1280) <= 16)
			{
				glViewWidth = 720;
				glViewHeight = 1280;
			}
			else if (Math.abs(glViewHeight - 720) <= 16
					&& Math.abs(glViewWidth - 1280) <= 16)
			{
				glViewWidth = 1280;
				glViewHeight = 720;
			}

			if (Math.abs(glViewWidth - 1080) <= 16
					&& Math.abs(glViewHeight - 1920) <= 16)
			{
				glViewWidth = 1080;
				glViewHeight = 1920;
			}
			else if (Math.abs(glViewHeight - 1080) <= 16
					&& Math.abs(glViewWidth - 1920) <= 16)
			{
				glViewWidth = 1920;
				glViewHeight = 1080;
			}

			LogUtil.log("FxBgExportService",
					"onCreate formatExportSize after glWidth:" + glViewWidth
							+ " glHeight:" + glViewHeight);

			// Landscape export keeps the long side as the width and then lays the player view out
			// in portrait, so 1920x1080 output uses a 1080x1920 view.
			if (inLandscape == true)
			{
				exportWidth = Math.max(glViewWidth, glViewHeight);
				exportHeight = Math.min(glViewWidth, glViewHeight);
				glViewWidth = exportHeight;
				glViewHeight = exportWidth;
			}
			else
			{
				if (formatResolution)
				{
					exportWidth = Math.max(glViewWidth, glViewHeight);
					exportHeight = Math.min(glViewWidth, glViewHeight);
				}
				else
				{
					exportHeight = Math.max(glViewWidth, glViewHeight);
					exportWidth = Math.min(glViewWidth, glViewHeight);
				}
			}

			if ((gifPhotoActivity != null && gifPhotoActivity
					.equalsIgnoreCase("gif_photo_activity"))
					|| (gifVideoActivity != null && gifVideoActivity
							.equalsIgnoreCase("gif_video_activity")))
			{
				int gifQuality = 640;
				switch (exportQuality)
				{
				case 1:
					gifQuality = 320;
					break;
				case 2:
					gifQuality = 480;
					break;
				case 3:
					gifQuality = 640;
					break;
				default:
					break;
				}
				// The long side is set to the GIF size and the other side is scaled by the ratio.
				// For example, 1080x1920 at quality 1 becomes height 320 and width
				// (int)(320*0.5625) = 180.
				float ratio = 1.0f * exportWidth / exportHeight;
				if (exportWidth > exportHeight)
				{
					exportWidth = gifQuality;
					exportHeight = (int) (exportWidth / ratio);
				}
				else
				{
					exportHeight = gifQuality;
					exportWidth = (int) (exportHeight * ratio);
				}
			}

			// The screen on and off callbacks only update screenOn. The monitor is released in
			// onDestroy.
			screenStateReceiver = new ScreenStateMonitor(this);
			screenStateReceiver.setListener(new ScreenStateMonitor.ScreenStateListener()
			{

				@Override
				public void onScreenOn()
				{
					LogUtil.log("FxBgExportService", "onScreenOn");
					screenOn = true;
				}

				@Override
				public void onScreenOff()
				{
					LogUtil.log("FxBgExportService", "onScreenOff");
					screenOn = false;
				}
			});
			// Window, views and export start must run in this order: initViews needs the inflated
			// window, and startExport needs the player that initViews builds.
			createWindowView();
			initViews();

			sessionActive = true;
			if (viewPending)
			{
				viewPending = false;
				setupExportInfoTip();
				updateProgress(0);
				startExport();
				LogUtil.log("FxBgExportService",
						"onWindowFocusChanged glWidth:"
								+ glView.getView().getWidth() + " glHeight:"
								+ glView.getView().getHeight()
								+ " glExportWidth:" + exportWidth
								+ " glExportHeight:" + exportHeight);
			}
			homeKeyPressed = false;
		}
	}

	@SuppressWarnings("deprecation")
	private void createWindowView()
	{
		layoutParams = new android.view.WindowManager.LayoutParams();
		windowManager = (WindowManager) getApplication()
				.getSystemService(Context.WINDOW_SERVICE);
		LogUtil.log("FxBgExportService",
				"mWindowManager--->" + windowManager);
		// A non-focusable overlay at the bottom right, sized to the screen. Format 1 is
		// PixelFormat.RGBA_8888. Key events keep going to the window below.
		layoutParams.type = android.view.WindowManager.LayoutParams.TYPE_PHONE;
		layoutParams.format = 1;
		layoutParams.flags = android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		layoutParams.x = 0;
		layoutParams.y = 0;
		layoutParams.width = defaultGlWidth;
		layoutParams.height = defaultGlHeight;

		LayoutInflater inflater = LayoutInflater
				.from(getApplication());
		// The smaller layout is used when getStyleFlag times the screen height equals 480*320,
		// which is 153600.
		if (480 * 320 == VideoEditorApplication.getStyleFlag(context, true)
				* VideoEditorApplication.screenHeight)
		{
			exportView = (RelativeLayout) inflater.inflate(
					R.layout.activity_fullscreen_export_480x320, null);
		}
		else
		{
			exportView = (RelativeLayout) inflater.inflate(
					R.layout.activity_fullscreen_export, null);
		}
		windowManager.addView(exportView, layoutParams);
		// Measured with UNSPECIFIED specs, so the view reports its natural size right after it is
		// added.
		int width = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		exportView.measure(width, height);
	}

	@Override
	public void onDestroy()
	{
		LogUtil.log("FxBgExportService",
				"FxBgExportService.onDestroy() is called~");
		// Stops the five-second text rotation, so no runnable outlives the service or touches
		// views that have been removed.
		bgExportHandler.removeCallbacks(textRotation);
		VideoPlayer.outPutModeB = false;
		VideoPlayer.outPutModeA = false;

		FxConfig.isFirstRun = false;
		LogUtil.log("FxBgExportService",
				"Set MyView.outPutMode----9 = " + VideoPlayer.outPutModeA);
		super.onDestroy();
		// The overlay is removed only if it was created. Otherwise the window manager was never
		// set up.
		if (exportView != null)
			windowManager.removeView(exportView);

		exportView = null;

		layoutParams = null;

		isServiceActive = false;

		if (homeKeyWatcher != null)
		{
			homeKeyWatcher.unregister();
		}

		if (screenStateReceiver != null)
		{
			screenStateReceiver.release();
		}
		// 恢复背景导出分辨率
		if (1080 == FxConfig.lowShortSide && 0 != FxConfig.statusCode
				&& 0 != FxConfig.errorCount)
		{
			FxConfig.lowShortSide = FxConfig.statusCode;
			FxConfig.hdLongSide = FxConfig.errorCount;
			FxConfig.statusCode = 0;
			FxConfig.errorCount = 0;
		}
	}

	private ScreenStateMonitor screenStateReceiver;
	RelativeLayout exportView;
	WindowManager windowManager;
	WindowManager.LayoutParams layoutParams;

	/**
	 * 缩小导出窗口，转入后台导出
	 */
	private void shrinkExportWindow()
	{
		LogUtil.log("FxBgExportService",
				"FxBgExportService.onHomeKeyPressedHandler() is called~  isExporting:"
						+ isExporting);

		if (isExporting && exportView != null && layoutParams != null)
		{
			FxRenderer.exporting = true;
			layoutParams.width = 1;
			layoutParams.height = 1;
			layoutParams.alpha = 0;

			windowManager.updateViewLayout(exportView, layoutParams);
		}
	}

	/**
	 * 恢复导出窗口大小
	 */
	private void restoreExportWindow()
	{
		LogUtil.log("FxBgExportService",
				"FxBgExportService.onHomeKeyBackHandler() is called~  isExporting:"
						+ isExporting);
		if (isExporting && exportView != null && layoutParams != null)
		{

			layoutParams.width = defaultGlWidth;
			layoutParams.height = defaultGlHeight;
			layoutParams.alpha = 1;

			windowManager.updateViewLayout(exportView, layoutParams);
			incomingHandler.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					if (resumedState == 1)
					{
						FxRenderer.exporting = false;
					}
				}
			}, 500);

		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		LogUtil.log("FxBgExportService",
				"FxBgExportService.onBind() is called~  intent:" + intent);
		// The bind intent starts the export like a start intent, and the returned binder lets the
		// client send stop, resume and back-key messages.
		initFromIntent(intent);

		return messenger.getBinder();
	}

	// 使用Handler定时改变文字变化
	private void startTextRotation()
	{
		LogUtil.d("FxBgExportService", fullContextTexts.length + "1");
		textRotation = new Runnable()
		{

			@Override
			public void run()
			{
				LogUtil.d("FxBgExportService", fullContextTexts.length + "2");
				Message msg = new Message();
				msg.what = 1000;
				bgExportHandler.sendMessage(msg);
				bgExportHandler.postDelayed(this, 5000);
			}
		};
		bgExportHandler.post(textRotation);
	}

	private Runnable textRotation;

	@Override
	public boolean onUnbind(Intent intent)
	{
		LogUtil.log("FxBgExportService",
				"FxBgExportService.onUnbind() is called~  intent:" + intent);
		return super.onUnbind(intent);
	}
}

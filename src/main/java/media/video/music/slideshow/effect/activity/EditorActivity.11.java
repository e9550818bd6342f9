package media.video.music.slideshow.effect.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import hl.productor.fxlib.FxConfig;

import media.video.music.slideshow.effect.EditorEngine;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.materialdownload.DownloadListener2;
import media.video.music.slideshow.effect.playback.BusMessage;
import media.video.music.slideshow.effect.playback.MessageListener;
import media.video.music.slideshow.effect.service.AudioClipService;
import media.video.music.slideshow.effect.service.FxSoundService;
import media.video.music.slideshow.effect.service.VoiceClipService;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.MSeekbarNew;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.SystemRuntimeInfo;
import hl.productor.engine.VideoPlayer;
import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

public class EditorActivity extends BaseActivity implements View.OnTouchListener,
		SeekBar.OnSeekBarChangeListener, DownloadListener2{
	public static EditorActivity instance;
	// 屏幕相关参数
	public static int screenWidth;
	private Button playButton;// 底层大播放按钮

	private VideoPlayer player;// 视频播放器
	private EditorEngine previewController;// 播放控制,视频播放器

	boolean isExportDialogShown;
	Dialog exportDialog;
	int exportPercent;

	private TextView musicNameText;
	private TextView musicDurationText;
	private RelativeLayout soundInfoContainer;
	Dialog dialog;
	boolean editorReady;

	private int spareInt;
	private final String logTag;

	/**
	 * 底部Layout 播放进度条的进度，加载的音乐名称， 及添加音乐
	 */
	private LinearLayout soundInfoLayout;
	private LinearLayout addMusicLayout;
	private RelativeLayout topBar;
	private RelativeLayout bottomBar;
	private SeekBar bottomDurationSeekBar;
	private float durationSeconds;
	private boolean destroyRequested;
	private boolean isPaused;
	private Handler uiHandler;
	private RelativeLayout playerContainer;
	
	private boolean fromChooser;
	
	private MediaClip currentClip;

	// 数据库相关变量
	private MediaDatabase mediaDatabase;

	int exportTotal;
	int exportFrames;
	int lastViewHeight;
	int glHeight;
	public static Context appContext;

	float pendingSeek2;

	private AudioClipService audioClipService;
	private VoiceClipService voiceClipService;
	private FxSoundService fxSoundService;
	private String loadType;
	private MSeekbarNew progressSeekBar;

	public static int[] iconResIds = {
		R.drawable.icon_music_local, R.drawable.icon_effect_none };
	private boolean forceRebuild;

	private int chooserMode;
	public static int videoWidth = 0;
	public static int videoHeight = 0;
	private boolean pendingResumePlay;
	private boolean exported;
	int currentClipType;
	private boolean previewReady;

	private boolean dialogShowable;
	public static boolean autoPlay = true;
	private String lastState;
	private PowerManager.WakeLock wakeLock;
	private boolean fullscreenMode;
	private boolean adShown;
	final Handler uiHandler2;
	private ServiceConnection audioConnection;
	private ServiceConnection voiceConnection;
	private ServiceConnection fxConnection;
	private BroadcastReceiver adInstallReceiver;
	private Button applyButton;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.info("EditorActivity", "onActivityResult===========");
		adShown = false;
		this.invalidateOptionsMenu();
		
		// The options menu is rebuilt with adShown false right away and rebuilt again with it true
		// 2000 ms later. Each returning screen restarts this cycle.
		uiHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				adShown = true;
				invalidateOptionsMenu();
			}
		}, 2000);
		
		switch (requestCode) {
		case 2:
			// Request 2 only acts on result codes 2, 6, 7, 8 and 9. Any other code leaves the
			// current project as it is.
			if (resultCode != 2 && resultCode != 6 && resultCode != 7
					&& resultCode != 8 && resultCode != 9) {
				break;
			}
			autoPlay = true;
			FxConfig.editPending = false;
			mediaDatabase = (MediaDatabase) data
					.getSerializableExtra("serializableImgData");
			if (mediaDatabase.getClipArray().size() > 0) {
				// This reset block appears in several branches. Zeroing the static videoWidth and
				// videoHeight makes the auto-play branch in onResume skip until both are set
				// again.
				currentClipType = -1;
				editorReady = true;
				exported = false;
				videoWidth = 0;
				videoHeight = 0;
				mediaDatabase.setCurrentClip(0);
				currentClip = mediaDatabase.getCurrentClip();
				mediaDatabase.isExecution = true;
				progressSeekBar.setList(mediaDatabase);
				// The seek bar works in seconds and getTotalDuration in milliseconds, so 12500 ms
				// gives a max of 12.5.
				progressSeekBar.setMax(mediaDatabase.getTotalDuration() / 1000.0f);
				saveDatabaseAsync();
			}
			break;
		case 3:
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					int filterMode = extras.getInt("filtermode");
					mediaDatabase.setmFilterMode(filterMode);
					if (mediaDatabase != null) {
						for (MediaClip clip : mediaDatabase.getClipArray()) {
							if (clip.mediaType == 0) {
								clip.setFilterMode(filterMode);
							}
						}
					}
					TimedToast.show(R.string.editor_fx_info, -1, 1);
				}
			}
			break;
		case 4: {
			if (data != null) {
				LogUtil.info("cxs", "选取图片返回");

				// The old timeline length in ms is taken before mediaDatabase is replaced.
				// durationSeconds wins when positive, so 8.2 s gives 8200. Otherwise the old
				// project total is used, and it stays 0 if there is no project.
				int nDuration = 0;
				if (durationSeconds > 0) {
					nDuration = (int) (durationSeconds * 1000);
				} else {
					if (mediaDatabase != null) {
						nDuration = mediaDatabase.getTotalDuration();
					}
				}
				mediaDatabase = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");
				fromChooser = data.getBooleanExtra("isEditorToChooseToEditor", false);
				LogUtil.info("cxs", "list size = " + mediaDatabase.getClipArray().size());
				if(fromChooser && !mediaDatabase.hasPicture() && chooserMode==1){
					selectFirstTab();
				}
				// lastState holds the text "true" or "false". It is switched to "false" once the
				// project has more than one clip.
				if (lastState.equals("true")
						&& mediaDatabase.getClipArray().size() > 1) {
					lastState = "false";
				}
				if (EditorChooseActivityTab.themeEnabled) {
					if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
						boolean isPicture = false;
						if (loadType != null && loadType.equals("image")) {
							isPicture = true;
						}
						mediaDatabase.initThemeU3D(mediaDatabase.getFxThemeU3DEntity(), false, isPicture,false);
					}

				}
				if (mediaDatabase.getClipArray().size() > 0) {
					// nDurationBak is the new total. When there was no old length, old and new are
					// treated as equal.
					int nDurationBak = mediaDatabase.getTotalDuration();
					if (nDuration == 0) {
						nDuration = nDurationBak;
					}

					if (EditorChooseActivityTab.themeEnabled) {
						loadType = "image/video";
						mediaDatabase.load_type = loadType;
						applyButton.setVisibility(View.GONE);
						if (mediaDatabase.getFxThemeU3DEntity() != null
								&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
								&& mediaDatabase.getSoundList() != null
								&& mediaDatabase.getSoundList().size() == 1
								&& !mediaDatabase.getSoundList().get(0).isCamera
								&& mediaDatabase.getSoundList().get(0).isTheme) {
							// A single theme sound is stretched to the new total only if it
							// already ended within 150 ms of the old length. With an old length of
							// 10000, an end of 9900 passes (9900 >= 9850) and is moved to
							// nDurationBak. An end of 6000 is left alone.
							int tempDuration = mediaDatabase.getSoundList().get(0).gVideoEndTime;
							if (tempDuration >= (nDuration - 150))
								mediaDatabase.getSoundList().get(0).gVideoEndTime = nDurationBak;
						}
					}
					mediaDatabase.setCurrentClip(0);
					currentClip = mediaDatabase.getCurrentClip();
					mediaDatabase.isExecution = true;
					progressSeekBar.setList(mediaDatabase);
					progressSeekBar.setMax(nDurationBak / 1000.0f);
					saveDatabaseAsync();
				}

			}
		}
			break;
		case 5: {
			if (data != null) {
				LogUtil.info("cxs", "手绘图片返回");

				int nDuration = 0;
				if (durationSeconds > 0) {
					nDuration = (int) (durationSeconds * 1000);
				} else {
					if (mediaDatabase != null) {
						nDuration = mediaDatabase.getTotalDuration();
					}
				}
				MediaDatabase list = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");
				LogUtil.info("cxs", "list size = " + list.getClipArray().size());
				MediaClip clipInfo = null;
				// This reads the last clip without checking the size first, so the project must
				// have at least one clip here. A trailing clip flagged isAppendClip is taken off,
				// the new clips are added, and it is put back so it stays last.
				clipInfo = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
				if(clipInfo.isAppendClip){
					mediaDatabase.getClipArray().remove(mediaDatabase.getClipArray().size() - 1);
				}else{
					clipInfo = null;
				}
				// Only path and clipType are carried over from the returned list. Each clip is
				// rebuilt through addClip.
				for(int i=0; i<list.getClipArray().size();i++){
					mediaDatabase.addClip(list.getClip(i).path,
							list.getClip(i).clipType);
				}
				if(clipInfo != null)
					mediaDatabase.getClipArray().add(clipInfo);

				if (lastState.equals("true")
						&& mediaDatabase.getClipArray().size() > 1) {
					lastState = "false";
				}
				if (EditorChooseActivityTab.themeEnabled) {
					if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
						boolean isPicture = false;
						if (loadType != null && loadType.equals("image")) {
							isPicture = true;
						}
						mediaDatabase.initThemeU3D(mediaDatabase.getFxThemeU3DEntity(), false, isPicture,false);
					}

				}
				if (mediaDatabase.getClipArray().size() > 0) {
					
					mediaDatabase.setCurrentClip(0);
					currentClip = mediaDatabase.getCurrentClip();
					mediaDatabase.isExecution = true;
					int nDurationBak = mediaDatabase.getTotalDuration();
					if (nDuration == 0) {
						nDuration = nDurationBak;
					}
					progressSeekBar.setList(mediaDatabase);
					progressSeekBar.setMax(nDurationBak / 1000.0f);

					if (EditorChooseActivityTab.themeEnabled) {
						if (mediaDatabase.getFxThemeU3DEntity() != null
								&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
								&& mediaDatabase.getSoundList() != null
								&& mediaDatabase.getSoundList().size() == 1
								&& !mediaDatabase.getSoundList().get(0).isCamera
								&& mediaDatabase.getSoundList().get(0).isTheme) {
							int tempDuration = mediaDatabase.getSoundList().get(0).gVideoEndTime;
							if (tempDuration >= (nDuration - 150))
								mediaDatabase.getSoundList().get(0).gVideoEndTime = nDurationBak;
						}
					}
					saveDatabaseAsync();
				}
			}
			break;
		}
		case 10:
			if (data != null) {
				int nDuration = 0;
				if (durationSeconds > 0) {
					nDuration = (int) (durationSeconds * 1000);
				} else {
					if (mediaDatabase != null) {
						nDuration = mediaDatabase.getTotalDuration();
					}
				}
				mediaDatabase = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");
				if(mediaDatabase != null){
					LogUtil.info("EditorActivity", "FILE_RESULT_EDITOR_CLIP list size = "+mediaDatabase.getClipArray().size());
					if (lastState.equals("true")&& mediaDatabase.getClipArray().size() > 1) {
						lastState = "false";
					}
					if (mediaDatabase.getClipArray().size() > 0) {
						
						autoPlay = true;
						currentClipType = -1;
						editorReady = true;
						exported = false;
						videoWidth = 0;
						videoHeight = 0;
						mediaDatabase.setCurrentClip(0);
						currentClip = mediaDatabase.getCurrentClip();
						mediaDatabase.isExecution = true;
						progressSeekBar.setList(mediaDatabase);
						int nDurationBak = mediaDatabase.getTotalDuration();
						if (nDuration == 0) {
							nDuration = nDurationBak;
						}
						progressSeekBar.setMax(nDurationBak / 1000.0f);
						if(fromChooser && !mediaDatabase.hasPicture() && chooserMode==1){
							selectFirstTab();
						}
						if(mediaDatabase.getFxThemeU3DEntity() != null 
								&& mediaDatabase.getFxThemeU3DEntity().fxThemeId>0 && 
								mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size()==1 &&
								!mediaDatabase.getSoundList().get(0).isCamera&& mediaDatabase.getSoundList().get(0).isTheme){
							int tempDuration = mediaDatabase.getSoundList().get(0).gVideoEndTime;
							if(tempDuration >= (nDuration - 150))
								mediaDatabase.getSoundList().get(0).gVideoEndTime = nDurationBak;
						}
						saveDatabaseAsync();
					}
				}
			}
			break;
		case 11:
			if (resultCode == 11) {
				autoPlay = true;
				mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
				
				// The returned project is saved even when it has no clips. A non-empty one is
				// saved again after the reset.
				saveDatabaseAsync();
				if(mediaDatabase.getClipArray().size()>0){
					currentClipType = -1;
					editorReady = true;
					exported = false;
					videoWidth = 0;
					videoHeight = 0;
					mediaDatabase.setCurrentClip(0);
					currentClip = mediaDatabase.getCurrentClip();
					mediaDatabase.isExecution = true;
					progressSeekBar.setList(mediaDatabase);
					progressSeekBar.setMax(mediaDatabase.getTotalDuration()/1000.0f);
					saveDatabaseAsync();
				}
			}
			break;

		// 选择要切取音乐的返回音乐设置
		case 12: {
			// isVideosMuteFlag decides what request 12 returns. When true, the result is only a
			// mute setting for the project. When false, it is a chosen SoundEntity in "item".
			boolean videosMute = false;
			SoundEntity info = null;
			if (data != null) {
				if (data.getBooleanExtra("isVideosMuteFlag", false)) {
					mediaDatabase = (MediaDatabase) data
							.getSerializableExtra("serializableImgData");
					videosMute = data.getBooleanExtra("isVideosMute", false);
					mediaDatabase.isVideosMute = videosMute;
				}

			}

			if (data != null) {
				if (!data.getBooleanExtra("isVideosMuteFlag", false)) {
					info = (SoundEntity) data
							.getSerializableExtra("item");
					mediaDatabase = (MediaDatabase) data
							.getSerializableExtra("serializableImgData");
				}

			} else if (resultCode == 0
					&& data == null) {

				// With no data and result code 0, the sound is taken from the static
				// MusicActivityNew.selectedSound. That field is cleared so the same sound is used
				// only once.
				if (MusicActivityNew.selectedSound != null) {
					info = MusicActivityNew.selectedSound;
					MusicActivityNew.selectedSound = null;
				}
			}

			if (mediaDatabase != null
					&& info != null) {
				if (mediaDatabase.getSoundList() != null) {

					// Any earlier sounds are dropped before the new one is added, so the project
					// keeps one background sound. upCameraClipAudio runs after the clear.
					mediaDatabase.getSoundList().clear();
					mediaDatabase.upCameraClipAudio();
				}

				// The new sound covers the whole timeline, from 0 to the project total in ms.
				info.gVideoStartTime = 0;
				info.gVideoEndTime = mediaDatabase
						.getTotalDuration();
				// When the total is 0, the end falls back to the timeline's current position
				// (seconds times 1000). Failing that it uses durationSeconds, and if that is not
				// positive the end stays 0.
				if (info.gVideoEndTime == 0) {
					if(previewController != null && previewController.getTimeline()!=null){
						int ndur = (int) (previewController.getTimeline().getCurrentSeconds()*1000);
						info.gVideoEndTime = ndur;
					}else{
						if (durationSeconds > 0) {
							info.gVideoEndTime = (int) (durationSeconds * 1000);
						}
					}
				}
				mediaDatabase.addSoundEntity(info);
			}

			if (mediaDatabase != null
					&& mediaDatabase.getClipArray().size() > 0) {
				
				autoPlay = true;
				currentClipType = -1;
				editorReady = true;
				exported = false;
				videoWidth = 0;
				videoHeight = 0;
				mediaDatabase.setCurrentClip(0);
				currentClip = mediaDatabase.getCurrentClip();
				mediaDatabase.isExecution = true;
				progressSeekBar.setList(mediaDatabase);
				progressSeekBar.setMax(mediaDatabase
						.getTotalDuration() / 1000.0f);
				saveDatabaseAsync();
			}

			// Only the first sound in the list drives playback and the music name and duration
			// shown. An empty or missing list clears it with null.
			if (mediaDatabase != null
					&& mediaDatabase.getSoundList() != null
					&& mediaDatabase.getSoundList().size() > 0) {
				applySoundEntity(mediaDatabase
						.getSoundList().get(0));
			} else {
				applySoundEntity(null);
			}

			if (mediaDatabase != null
					&& mediaDatabase.getSoundList() != null
					&& mediaDatabase.getSoundList().size() > 0) {
				addMusicLayout.setVisibility(View.GONE);
				soundInfoLayout
						.setVisibility(View.VISIBLE);
				musicDurationText
						.setVisibility(View.VISIBLE);
				soundInfoContainer
						.setVisibility(View.VISIBLE);
				SoundEntity soundTmp = mediaDatabase
						.getSoundList().get(0);
				musicNameText.setText(soundTmp.name);
				musicDurationText.setText(SystemUtility
						.getTimeMinSecFormt(soundTmp.duration));
			} else {
				addMusicLayout.setVisibility(View.VISIBLE);
				soundInfoLayout.setVisibility(View.GONE);
				musicDurationText
						.setVisibility(View.GONE);
				soundInfoContainer
						.setVisibility(View.GONE);
			}
			// Message 44 is sent only after the project, the sound and the layout are all updated.
			Message message = new Message();
			message.what = 44;
			uiHandler2.sendMessage(message);
			break;
		}

		case 13:
			if(data != null && data.getBooleanExtra("is_complete_setting_video", false)){
				videoWidth = 0;
				videoHeight = 0;
				editorReady = true;
				forceRebuild = true;
				mediaDatabase.background_color = FxConfig.backgroundMode;
				mediaDatabase.setCurrentClip(0);
				// Mode 1 maps to -1, which as an ARGB int is 0xFFFFFFFF. Modes 2 and 3 both map to
				// opaque black, and other modes leave the color unchanged.
				if(FxConfig.backgroundMode == 1){
					FxConfig.backgroundColor = -1;
				}else if(FxConfig.backgroundMode == 2){
					FxConfig.backgroundColor = 0xFF000000;
				}else if(FxConfig.backgroundMode == 3){
					FxConfig.backgroundColor = 0xFF000000;
				}
				FxConfig.debugOverlay = true;
				saveDatabaseAsync();
				break;
			}
			// When settings were not completed, the global background mode is copied back from the
			// project so the two agree.
			forceRebuild = false;
			FxConfig.backgroundMode = mediaDatabase.background_color;
			break;

		case 14:
			if (data != null) {
				loadTheme(data.getIntExtra("apply_new_theme_id", 0));
			}
			exported = false;
			break;

		case 15:
			if (resultCode == 15) {
				autoPlay = true;
				mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
				
				if(mediaDatabase.getClipArray().size()>0){
					currentClipType = -1;
					editorReady = true;
					exported = false;
					videoWidth = 0;
					videoHeight = 0;
					mediaDatabase.setCurrentClip(0);
					currentClip = mediaDatabase.getCurrentClip();
					mediaDatabase.isExecution = true;
					progressSeekBar.setList(mediaDatabase);
					progressSeekBar.setMax(mediaDatabase.getTotalDuration()/1000.0f);
				}
			}
			break;

		case 16:
			// "exportend" defaults to true, so a result that carries data without that extra also
			// finishes this activity. Only null data or an explicit false refreshes the view.
			if (data != null && data.getBooleanExtra("exportend", true)) {
				EditorActivity.this.finish();
				break;
			}
			refreshViewSize();
			break;

		case 18:
			if (data != null) {
				mediaDatabase = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");
				
				editorReady = true;
				exported = false;
				videoWidth = 0;
				videoHeight = 0;
				forceRebuild = true;
				mediaDatabase.setCurrentClip(0);
				FxConfig.debugOverlay = true;
				saveDatabaseAsync();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * If the service is already connected, it is restarted and given the current player instead of
	 * being bound again. The same pattern holds for the voice and fx services.
	 */
	private synchronized void bindAudioClipService() {
		if(audioClipService != null){
			audioClipService.start();
			audioClipService.setPlayer(player);
		}else{
			bindService(new Intent(this, AudioClipService.class),
				audioConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private synchronized void bindVoiceClipService() {
		if(voiceClipService != null){
			voiceClipService.start();
			voiceClipService.setPlayer(player);
		}else{
			bindService(new Intent(this, VoiceClipService.class),
				voiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private synchronized void bindFxSoundService() {
		if(fxSoundService != null){
			fxSoundService.start();
			fxSoundService.setPlayer(player);
		}else{
			bindService(new Intent(this, FxSoundService.class), fxConnection,
				Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * The reference is cleared before unbindService, so a later bind call goes through bindService
	 * even if the unbind throws. Exceptions are only logged so teardown of the other services
	 * continues.
	 */
	private synchronized void unbindAudioClipService() {
		if(audioClipService != null){
			try {
				audioClipService.stop();
				audioClipService = null;
				unbindService(audioConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized void unbindVoiceClipService() {
		if(voiceClipService != null){
			try {
				voiceClipService.stop();
				voiceClipService = null;
				unbindService(voiceConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized void unbindFxSoundService() {
		if(fxSoundService != null){
			try {
				fxSoundService.stop();
				fxSoundService = null;
				unbindService(fxConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * All service methods lock on the activity. Nested calls such as this one re-enter the same
	 * lock.
	 */
	private synchronized void bindAllServices() {
		bindAudioClipService();
		bindVoiceClipService();
		bindFxSoundService();
	}

	private synchronized void unbindAllServices() {
		unbindAudioClipService();
		unbindVoiceClipService();
		unbindFxSoundService();
	}

	private synchronized void pauseServices() {
		if(audioClipService!= null){
			audioClipService.pause();
		}
		if(voiceClipService!= null){
			voiceClipService.pause();
		}
		if(fxSoundService!= null){
			fxSoundService.pause();
		}
	}

	// state 0 starts the sound services, state 1 pauses them
	private synchronized void applyServiceState(int state) {
		// Every bound service first gets the player's position (seconds to ms, so 3.25 s gives
		// 3250) and its playing state. This means player must be non-null whenever a service is
		// bound.
		if (audioClipService != null) {
			audioClipService.syncPosition(
					(int) (player.getCurrentTime() * 1000),
					player.isPlaying());
		}
		if (voiceClipService != null) {
			voiceClipService.syncPosition(
					(int) (player.getCurrentTime() * 1000),
					player.isPlaying());
		}
		if (fxSoundService != null) {
			fxSoundService.syncPosition(
					(int) (player.getCurrentTime() * 1000),
					player.isPlaying());
		}
		switch (state) {
		case 0:
			bindAllServices();
			break;
		case 1:
			pauseServices();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.info("VIDEOEDIT", "EditorActivity onPause");
		dialogShowable = false;
		isPaused = true;
		SystemRuntimeInfo.logMemory("EditorActivity onPause before:");
		MobclickAgent.onPause(this);
		// While the export dialog is up, onPause stops here. The player keeps its state and the
		// wake lock stays held.
		if (isExportDialogShown) {
			return;
		}

		if (exported) {
			if(player != null){
				startPlayback();
				playerContainer.removeView(player
						.getView());
				player.release();
				player = null;//关闭视频播放器的时候，同步进行空指针处理，方便后面各个函数判空处理
			}
			playButton.setVisibility(View.GONE);
		} else {
			// previewReady records whether playback was running at pause time. It is false when
			// the player is absent or idle.
			if (player != null && player.isPlaying()) {
				previewReady = true;
				player.pause();
				player.stopRender();
				pauseServices();
			} else {
				previewReady = false;
			}
		}
		
		try {
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (player != null) {
			player.setActive(false);

			// The player is only marked inactive on an ordinary pause. It is released only when
			// the activity is finishing or destruction was requested.
			if(isFinishing()||destroyRequested){
				player.release();
			}
		}

		SystemRuntimeInfo.logMemory("EditorActivity onPause after:");
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ad_install_watermark");

		registerReceiver(adInstallReceiver, intentFilter);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		FxConfig.isFirstRun = false;
		fullscreenMode = false;
		
		VideoEditorApplication.getInstance().currentEditor = this;

		LogUtil.info("TimeTag", "EditorActivity.onResume begin");
		LogUtil.info("EditorActivity", "onResume=====");
		SystemRuntimeInfo.logMemory("EditorActivity onResume before:");
		MobclickAgent.onResume(this);
		if (!isExportDialogShown) {
			if (wakeLock != null) {
				wakeLock.acquire();
			}

			// Auto-resume needs a known video size, no finished export, no pending resume, themes
			// disabled and no visible export dialog.
			if (videoWidth != 0 && videoHeight != 0 && !exported
					&& !pendingResumePlay && !EditorChooseActivityTab.themeEnabled
					&& (exportDialog == null || !exportDialog.isShowing())) {
				// If the controller was dropped while the player was kept, it is rebuilt over the
				// full clip range, 0 to clip count minus one.
				if(previewController == null && player != null)//如果之前释放了播放器的资源
				{
					player.setClipRange(0,mediaDatabase.getClipArray().size()-1);
					
			        previewController = new EditorEngine(this,player,uiHandler2);
				}
				// A visible dialog turns auto-play off, so playback does not start behind it.
				if(dialog != null && dialog.isShowing()){
					autoPlay = false;
				}else{
					autoPlay = true;
				}
				if (!isExportDialogShown && autoPlay && !player.isPlaying()) {
					togglePlayback(player.isPlaying(), true);
				}
			}
			if(player != null)
				player.setActive(true);
			
			// A pending resume forces playback once. The flag is cleared even when there is no
			// player.
			if (pendingResumePlay) {
				if(player != null){
					if (!(player.isPlaying())) {
						togglePlayback(player.isPlaying(), true);
					}
				}
				pendingResumePlay = false;
			}	
		
			
			SystemRuntimeInfo.logMemory("EditorActivity onResume after:");
			LogUtil.info("TimeTag", "EditorActivity.onResume end");
		}
	}


	/**
	 * Bus messages of types 6 to 9 all refresh the theme panel, and other types are ignored.
	 */
	private class EditorEventListener implements MessageListener {
        @Override
        public void onMessage(BusMessage msg) {
            switch (msg.getType()) {
                case 6:
                case 7:
                case 8:
                case 9:
                {
                    refreshThemePanel();
                }
                break;
                default:
                break;
            }
        }
    }
}

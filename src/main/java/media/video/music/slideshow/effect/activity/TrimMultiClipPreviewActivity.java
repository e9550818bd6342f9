/*
 * Previews a list of trimmed clips as one continuous video, then starts their export. The clips
 * are read from the application or the intent, and each has a start time, an end time and a
 * duration. One playlist URI opens on the default or the VLC surface, chosen by file extension,
 * and the player is opened when that surface is created. Player callbacks, seek-bar drags and a 50
 * ms timer all become messages on messageHandler, so clipIndex, clipOffset and the player are only
 * changed on the main thread. On each tick the player moves to the next clip's start time, and the
 * export menu item checks free space before launching ShareActivity.
 */
package media.video.music.slideshow.effect.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.xvideostudio.videoeditor.activity.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.tool.mSeekbar;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.util.MathUtil;

import org.stagex.danmaku.helper.SystemUtility;
import org.stagex.danmaku.player.AbsMediaPlayer;
import org.stagex.danmaku.player.DefMediaPlayer;
import org.stagex.danmaku.player.VlcMediaPlayer;
import org.stagex.danmaku.player.VlcMediaPlayerv6;
import org.dradelor.videoeditor.database.MediaClipTrim;

public class TrimMultiClipPreviewActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener, AbsMediaPlayer.OnBufferingUpdateListener, AbsMediaPlayer.OnCompletionListener,
        AbsMediaPlayer.OnErrorListener, AbsMediaPlayer.OnInfoListener, AbsMediaPlayer.OnPreparedListener, AbsMediaPlayer.OnProgressUpdateListener,
        AbsMediaPlayer.OnVideoSizeChangedListener
{
	private static String TAG = "TrimClipPreviewActivity";
	private static String EXTRA_PATH = "path";
	private Handler messageHandler;
	private Context context;
	private boolean isPrepared;
	private int currentPosition;
	private Toolbar toolbar;
	File outputDir;
	File tempDir;
	
	private String inputName;
	
	private String inputPath;
	private ArrayList<String> inputPathList = new ArrayList<String>();
	
	private String editorType;
	
	/**
	 * Points at the most recently created instance; it is set in onCreate and never cleared here.
	 */
	public static TrimMultiClipPreviewActivity instance = null;
	
	private Button playButton;
	
	private RelativeLayout seekbarLayout;
	private mSeekbar seekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
    private int trimStart;
	private int trimEnd;
	private int exportStart;
	private int trimDuration;
	private SurfaceView defSurfaceView;
	private SurfaceHolder defSurfaceHolder;
	private SurfaceView vlcSurfaceView;
	private SurfaceHolder vlcSurfaceHolder;
	
	private boolean started = false;
	/**
	 * The single active player; it is replaced in openPlayer and set to null wherever it is
	 * released, so every use must check it for null first.
	 */
	private AbsMediaPlayer mediaPlayer = null;
	private ArrayList<String> playlist = null;
	/**
	 * Index into playlist of the URI to open; it stays -1 until readPlaylist sets it from the
	 * intent.
	 */
	private int selectedIndex = -1;
	/**
	 * Set once onPrepared reports a player whose class is the default player or one of the VLC
	 * players; startPlaybackIfReady waits for it.
	 */
	private boolean isMediaReady = false;
	/**
	 * Keeps startPlaybackIfReady from auto-starting more than once; onResume clears it after an
	 * export finishes.
	 */
	private boolean playbackStarted = false;
	private int playerPosition = -1;
	/**
	 * Source length in ms, with -1 meaning not yet known; the prepared message fills it the first
	 * time the player reports a positive length.
	 */
	private int duration = -1;
	private int viewMode = 0;
	
	private String outputFilePath = null;
	
	/**
	 * Ordered clips to play; each clip plays from startTime to endTime inside the same source
	 * file.
	 */
	private  ArrayList<MediaClipTrim> clipList = null;
	/**
	 * Sum of every clip's duration; it is the seek bar maximum and the total time label.
	 */
	private int totalDuration = 0;
	
	private Timer progressTimer = null;
	private VideoPlayerTimerTask progressTask = null;
	/**
	 * Timer period in ms, also used as the look-ahead for the end of a clip: a clip ends once the
	 * position comes within one tick of its endTime.
	 */
	private final int progressIntervalMs = 50;
	/**
	 * Index of the clip now playing; the timer tick, the completion message and seeks all move it,
	 * and it wraps to 0 after the last clip.
	 */
	private int clipIndex = 0;
	/**
	 * Total duration of all clips before clipIndex, so clipOffset plus the offset inside the
	 * current clip gives the overall progress.
	 */
	private int clipOffset = 0;
	
	/**
	 * Setup order matters: totalDuration is summed before initSeekBar shows it, and the handler
	 * exists before the surfaces are set up, because surface creation opens the player and the
	 * player's callbacks post to messageHandler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Clears any clips the application still holds as pending before this preview takes over.
		VideoEditorApplication.getInstance().pendingClips = null;
		Tools.init();
		
		setContentView(R.layout.trim_clip_preview_activity);
		context = this;
		instance = this;
		
		// The clip list shared on the application object takes priority; the serialized intent
		// extra is used only when that list is null.
		clipList = VideoEditorApplication.trimClipList;
		if (clipList == null)
		{
			clipList = (ArrayList<MediaClipTrim>) getIntent().getSerializableExtra("clipList");
		}
		// Without clips there is nothing to preview, so a toast is shown and the activity closes
		// before any view or player is set up.
		if (clipList == null)
		{
			TimedToast.show(context.getResources().getString(R.string.no_add_video_trim_clip_toast), -1, 1);
			finish();
			return;
		}

		// Example: clips of 3000, 5000 and 2000 ms give a totalDuration of 10000 ms, which becomes
		// the seek bar range.
		for (int i = 0; i < clipList.size(); i++)
		{
			MediaClipTrim mediaClipTrim = clipList.get(i);
			totalDuration += mediaClipTrim.duration;
		}
		
		initSeekBar();
		initFromIntent();
		createHandler();
		readPlaylist();
		// readPlaylist already calls finish on an empty list, but onCreate must also return here,
		// or playlist.get(selectedIndex) below would fail.
		if (playlist == null || playlist.isEmpty())
		{
			finish();
			return;
		}
		
		initSurfaces();
		
		String uri = playlist.get(selectedIndex);
	
		LogUtil.info("cxs", "uri=" + uri);
		// Shows only the surface that matches the URI's extension; that surface's creation
		// callback then opens the player.
		setSurfaceVisibility(uri, false);
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.onAppStart();
	}
	
	/**
	 * Estimates the export size, checks it against free space, offers the other storage when
	 * allowed, then builds the output path and launches the export. Returns early with a toast
	 * whenever space is short and no switch is possible.
	 */
	private void checkSpaceAndExport()
	{
		int switchType = 1;
		double expandRatio = 1.1;
		long inputSize = FileUtil.getFileSize(inputPath);

		// The estimate is 1.1 times the input size, scaled by the trimmed share of the source.
		// Example: a 10485760-byte file with 30000 of 60000 ms kept gives 1.1*10485760*0.5 =
		// 5767168 bytes, which becomes 5632 KB after the division below.
		long exportNeedSize = (long) (expandRatio * inputSize * ((trimEnd - trimStart) * 1.0F / duration));

		exportNeedSize = exportNeedSize / 1024;
		// Storage type 1 is the default and type 2 is used for the pro version; the same codes are
		// passed to Tools.getAvailableSpace.
		int savePathType = 1;
		if (VideoEditorApplication.isProVersion())
		{
			savePathType = 2;
		}
		long sdFreeSize = Tools.getAvailableSpace(savePathType);
		Tools.logExportSpace(sdFreeSize, exportNeedSize, 0, 0, inputSize / 1024);
		if (exportNeedSize > sdFreeSize)
		{
			// Only when this application flag is set does the code look at the other storage;
			// otherwise a shortage ends with a toast.
			if (VideoEditorApplication.isPreviewContainerTapped)
			{
				// try the other storage before giving up
				long sdFreeSize_bak = 0;
				int switchMessage;
				if (savePathType == 1)
				{
					sdFreeSize_bak = Tools.getAvailableSpace(2);
					switchMessage = R.string.export_not_enough_space_change_config_tip_sd_udisk;
				}
				else
				{
					sdFreeSize_bak = Tools.getAvailableSpace(1);
					switchMessage = R.string.export_not_enough_space_change_config_tip_udisk_sd;
					switchType = 0;
				}
				// If the other storage is also too small, the shortage is reported with its free
				// size and the export stops.
				if (exportNeedSize >= sdFreeSize_bak)
				{
					String messageNoEnoughSpace = "Have two sd card~" + getResources().getString(R.string.noenough_space_ex) + ", " + getResources().getString(R.string.noenough_space_ex_need)
							+ " " + exportNeedSize + " KB, " + getResources().getString(R.string.noenough_space_ex_cur) + " " + sdFreeSize_bak + " KB ";
					MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":" + messageNoEnoughSpace);
					TimedToast.show(messageNoEnoughSpace, -1, 6000);
					return;
				}
				// After the config switch there is no return, so the code goes on to build the
				// output path and start the export.
				EditorActivity.applyExportConfig(TrimMultiClipPreviewActivity.this, switchMessage, switchType);
			}
			else
			{
				String messageNoEnoughSpace = getResources().getString(R.string.share_no_enough_space) + getResources().getString(R.string.noenough_space_ex) + ", " + getResources().getString(R.string.noenough_space_ex_need)
						+ " " + exportNeedSize + " KB. " + getResources().getString(R.string.noenough_space_ex_cur) + " " + sdFreeSize + " KB. ";
				MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX", "model:" + Build.MODEL + ":" + messageNoEnoughSpace);
				TimedToast.show(messageNoEnoughSpace, -1, 6000);
				return;
			}
		}


		outputDir = new File(StoragePaths.getExportDir(3));
		if (!outputDir.exists()) {
			outputDir.mkdirs();
		}

		// The input's base name is passed on to the output-name helper only when
		// MathUtil.isWordString accepts it; otherwise an empty name is passed.
		if (MathUtil.isWordString(FileUtil.getFileBaseName(inputName)))
		{
			outputFilePath = outputDir + "/" + StoragePaths.getOutputFileName(context, "." + FileUtil.getFileExtension(inputName), inputName,0);
		}
		else
		{
			outputFilePath = outputDir + "/" + StoragePaths.getOutputFileName(context, "." + FileUtil.getFileExtension(inputName), "");
		}

		LogUtil.info("FileManager", "410outFilePath = " + outputFilePath);
		MobclickAgent.onEvent(context, "OUTPUT_QUICK_TRIM_TO_SAVE_SELECTED");
		int editType = 5;

		LogUtil.info("TRIM_DEBUG", "111 $$ readyForVideoExport start:" + trimStart + ",trim_end:" + trimEnd);
		// A zero trimDuration falls back to trimEnd - trimStart, and a negative exportStart is
		// clamped to 0, so the range sent is exportStart to exportStart + trimDuration.
		if (trimDuration == 0)
		{
			this.trimDuration = trimEnd - trimStart;
		}
		if (this.exportStart < 0)
		{
			this.exportStart = 0;
		}
		startShareExport(editType, 0, 0,this.exportStart,this.exportStart+trimDuration);
	}
	
	/**
	 * Hands the export to ShareActivity through intent extras plus a "trim_bundle" holding the
	 * edit type, input paths, output path, time range and compress size.
	 */
	protected void startShareExport(int editType, int compressWidth, int compressHeight,int start,int end)
	{
		// An unfinished ShareActivity is closed first so that the new export opens a fresh one.
		if (ShareActivity.instance != null&&!ShareActivity.instance.finished){
			ShareActivity.instance.finish();
		}
		// The preview player is stopped and released before the export starts; onResume later
		// resets the clip position so playback can begin again from the first clip.
		stopAndRelease();
		Intent intent = new Intent();
		intent.setClass(context, ShareActivity.class);
		intent.putExtra("editor_type", editorType);
		intent.putExtra("path", "");
		intent.putExtra("exporttype", "1");

		intent.putExtra("exportduration", 0);
		int type = 2;

		intent.putExtra("tag", type);
		intent.putExtra("enableads", true);
		intent.putExtra("export2share", true);
		
		// inputPathList holds the single "path" extra added in initFromIntent, and an empty path
		// is also put into it when that extra is missing.
		Bundle trimBundle = new Bundle();
		trimBundle.putInt("editType", editType);
		trimBundle.putStringArrayList("inputPathList", inputPathList);
		trimBundle.putString("outputPath", outputFilePath);
		trimBundle.putString("outputPath2", "");
		trimBundle.putInt("startTime", start);
		trimBundle.putInt("endTime",end );
		trimBundle.putInt("compressWidth", compressWidth);
		trimBundle.putInt("compressHeight", compressHeight);
		
		intent.putExtra("trim_bundle", trimBundle);
		VideoEditorApplication.textListButton = 0;
		context.startActivity(intent);
	}
	
	/**
	 * Reads the name, path and editor type extras, ensures the export and temp directories exist,
	 * and wires up the toolbar and the play/pause button.
	 */
	public void initFromIntent()
	{
		inputName = getIntent().getStringExtra("name");
		inputPath = getIntent().getStringExtra(EXTRA_PATH);
		editorType = getIntent().getStringExtra("editor_type");
		// This list is what startShareExport passes as the export input.
		inputPathList.add(inputPath);
		
		SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmm");
		String date = sdf.format(new Date());
		ProgressDialog dialog = createProgressDialog(this, getString(R.string.editor_triming));
		outputDir = new File(StoragePaths.getExportDir(3));
		if (!outputDir.exists()) {
			outputDir.mkdirs();
		}

		tempDir = new File(StoragePaths.getTempDir(3));
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}

		// 设置titleBar
		toolbar = (Toolbar) findViewById(media.video.music.slideshow.effect.R.id.toolbar);
		toolbar.setTitle(getResources().getText(R.string.title_preview));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_back_white);

		playButton = (Button) findViewById(media.video.music.slideshow.effect.R.id.img_video);

		// Toggles playback. On resume the progress timer is restarted, because startProgressTimer
		// replaces any earlier task, so ticks come back after a pause.
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
					} else {
						mediaPlayer.start();
						startProgressTimer();
						playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
					}
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		// 加载menu文件到布局
		getMenuInflater().inflate(R.menu.menu_trim_multiclip_preview_activity, menu);
		return true;
	}

	/**
	 * Home acts like back, which releases the player; the export item first pauses playback so the
	 * player is quiet while space is checked.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// 获得点击的key
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
		} else if (id == media.video.music.slideshow.effect.R.id.action_trim_multi_export) {

			MobclickAgent.onEvent(context, "Ultracut_preview_click_save");
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}

			checkSpaceAndExport();

		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	/**
	 * ShareActivity.exportFinished tells this activity an export completed while it was hidden.
	 * Playback state is reset so the next prepared player starts again at the first clip, and the
	 * flag is cleared so this happens only once.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		if (ShareActivity.exportFinished)
		{
			playbackStarted = false;
			clipIndex = 0;
			clipOffset = 0;
			ShareActivity.exportFinished = false;
		}
		MobclickAgent.onResume(this); // 友盟统计页面
	}
	
	/**
	 * Builds a player of the requested kind, registers this activity for every callback, attaches
	 * the surface and prepares asynchronously. Nothing starts here: playback begins when the
	 * prepared message reaches startPlaybackIfReady.
	 */
	protected void openPlayer(boolean usingDefPlayer, String uri, SurfaceHolder holder)
	{
		mediaPlayer = AbsMediaPlayer.getMediaPlayer(usingDefPlayer);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnProgressUpdateListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		
		mediaPlayer.reset();
		mediaPlayer.setDisplay(holder);
		mediaPlayer.setDataSource(uri);
		mediaPlayer.prepareAsync();
		mediaPlayer.setFrameGrabMode(0);
	}
	
	/**
	 * Sets up both surfaces with callbacks; whichever one is created opens a player of its own
	 * kind, and its destruction releases only a player of that kind.
	 */
	protected void initSurfaces()
	{
		vlcSurfaceView = (SurfaceView)findViewById(media.video.music.slideshow.effect.R.id.player_surface_vlc);
		vlcSurfaceHolder = vlcSurfaceView.getHolder();
		vlcSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		vlcSurfaceHolder.addCallback(new SurfaceHolder.Callback()
		{
			
			@Override
            public void surfaceCreated(SurfaceHolder holder)
            {
				// The VLC surface opens a non-default player for the selected playlist entry.
				openPlayer(false, playlist.get(selectedIndex), vlcSurfaceHolder);
            }
			
			@Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
            {
	            if (vlcSurfaceView.getVisibility() == View.VISIBLE)
	            {
	            	
	            }
	            mediaPlayer.setDisplay(holder);
            }
			
			@Override
            public void surfaceDestroyed(SurfaceHolder holder)
            {
				LogUtil.error("emmaplayer", "destroyMediaPlayer\n");
				// Passing false releases the player only if it is not the default player, so
				// destroying this surface leaves a default player in place.
				destroyPlayer(false);
            }
		});
		vlcSurfaceView.setOnTouchListener(this);

		defSurfaceView = (SurfaceView)findViewById(media.video.music.slideshow.effect.R.id.player_surface_def);
		defSurfaceView.setOnTouchListener(this);
		defSurfaceHolder = defSurfaceView.getHolder();
		// The default-player surface uses push buffers, while the VLC surface uses the normal
		// type.
		defSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		defSurfaceHolder.addCallback(new SurfaceHolder.Callback()
		{
			
			@Override
            public void surfaceCreated(SurfaceHolder holder)
            {
				openPlayer(true, playlist.get(selectedIndex), defSurfaceHolder);
            }
			
			@Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
            {
               mediaPlayer.setDisplay(holder);
            }
			
			@Override
            public void surfaceDestroyed(SurfaceHolder holder)
            {
	            destroyPlayer(true);
            }
		});
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onClick(View view)
	{
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return false;
	}

	/**
	 * Each player callback only wraps its values in a Message and sends it to messageHandler. The
	 * codes 16385 to 16391 used by these senders and by the timer tick match the case labels in
	 * createHandler.
	 */
	@Override
	public void onBufferingUpdate(AbsMediaPlayer mp, int percent)
	{
		Message messageButton = new Message();
		messageButton.obj = mp;
		messageButton.what = 16385;
		messageButton.arg1 = percent;
		messageHandler.sendMessage(messageButton);
	}

	@Override
	public void onCompletion(AbsMediaPlayer mp)
	{
		Message messageButton = new Message();
		messageButton.obj = mp;
		messageButton.what = 16386;
		messageHandler.sendMessage(messageButton);
	}

	/**
	 * Returning true marks the error as handled; the handler then shows a toast and finishes the
	 * activity.
	 */
	@Override
	public boolean onError(AbsMediaPlayer mp, int what, int extra)
	{
		Message messageButton = new Message();
		messageButton.obj = mp;
		messageButton.what = 16387;
		messageButton.arg1 = what;
		messageButton.arg2 = extra;
		messageHandler.sendMessage(messageButton);
		return true;
	}

	@Override
	public boolean onInfo(AbsMediaPlayer mp, int what, int extra)
	{
		Message messageButton = new Message();
		messageButton.obj = mp;
		messageButton.what = 16388;
		messageButton.arg1 = what;
		messageButton.arg2 = extra;
		messageHandler.sendMessage(messageButton);
		return true;
	}

	/**
	 * The duration is read here, on the callback thread, and carried in arg2 so the handler can
	 * fill in duration without another player call.
	 */
	@Override
	public void onPrepared(AbsMediaPlayer mp)
	{
		Message messageButton = new Message();
		messageButton.obj = mp;
		messageButton.what = 16389;
		messageButton.arg2 = mp.getDuration();
		messageHandler.sendMessage(messageButton);
	}

	@Override
	public void onProgressUpdate(AbsMediaPlayer mp, int time, int length)
	{
		LogUtil.info(TAG, "onProgressUpdate time:" + time + " length:" + length);
	}

	@Override
	public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height)
	{
		Message messageButton = new Message();
		messageButton.obj = mp;
		messageButton.what = 16391;
		messageButton.arg1 = width;
		messageButton.arg2 = height;
		messageHandler.sendMessage(messageButton);
	}
	
	/**
	 * Always stops the player's own timer, but releases and nulls the player only when its kind
	 * matches the destroyed surface (default versus not default).
	 */
	protected void destroyPlayer(boolean isDefVideoPlayer)
	{
		LogUtil.info("TEST", "$$$ destroyMediaPlayer");
		if (mediaPlayer != null)
		{

			mediaPlayer.setTimerStop(true);
			// Example: when the default surface is destroyed (true) while the player is a VLC
			// player (false), the player is kept.
			if (isDefVideoPlayer == isDefMediaPlayer(mediaPlayer))
			{
				mediaPlayer.setDisplay(null);
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}
	
	/**
	 * Compares exact class names, so a subclass of DefMediaPlayer would not count as a default
	 * player.
	 */
	private static boolean isDefMediaPlayer(Object object)
	{
		return object.getClass().getName().compareTo(DefMediaPlayer.class.getName()) == 0;
	}
	
	/**
	 * Fills playlist and selectedIndex. A VIEW intent becomes a one-entry list of its data string;
	 * any other intent supplies "playlist" and "selected" extras, with 0 as the default index.
	 */
	protected void readPlaylist() {
		Intent intent = getIntent();
		String action = intent.getAction();
		// An empty data string on a VIEW intent returns early and leaves playlist null, which
		// onCreate treats as empty.
		if (action != null && action.equals(Intent.ACTION_VIEW)) {
			// this is a view intent on a single file
			String path = intent.getDataString();
			if (TextUtils.isEmpty(path))
				return;
			selectedIndex = 0;
			playlist = new ArrayList<String>();
			playlist.add(path);
		} else {
			selectedIndex = intent.getIntExtra("selected", 0);
			playlist = intent.getStringArrayListExtra("playlist");
		}
		if (playlist != null && playlist.size() != 0) {
		} else {
			finish();
		}
	}

	/**
	 * Periodic tick that turns the player position into overall progress across all clips and
	 * moves playback between clips when one ends.
	 */
	private class VideoPlayerTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			// The tick runs on the main thread, where seeks, completion, export and back also use
			// the player, clipIndex and clipOffset, so the timer thread only posts it there.
			if (Looper.myLooper() != Looper.getMainLooper())
			{
				messageHandler.post(this);
				return;
			}
			// Set only when the last clip ends during this tick; the handler then resets the
			// button, label and seek bar.
			boolean isFinished = false;
			
			LogUtil.info(TAG, "VideoPlayerTimerTask running~");
			try
			{
				if (mediaPlayer != null && mediaPlayer.isPlaying())
				{
					int time = mediaPlayer.getCurrentPosition();
					// duration is only re-read when it is exactly 0; the initial -1 is filled in
					// by the prepared message instead.
					if (duration == 0)
					{
						duration = mediaPlayer.getDuration();
					}
					
					// A negative position from the player is replaced by trimStart, or by 0 when
					// trimStart is negative.
					if (time < 0)
					{
						time = trimStart >= 0 ? trimStart : 0;
					}
					
					playerPosition = time;
					currentPosition = playerPosition;
					
					LogUtil.info(TAG, "VideoPlayerTimerTask time:" + time);
					
					// A trimEnd of 0 or less is taken to mean the whole source.
					if (trimEnd <= 0)
					{
						trimEnd = duration;
						LogUtil.info(TAG, "VideoPlayerTimerTask trim_end:" + trimEnd);
					}
					
					int startTime = clipList.get(clipIndex).startTime;
					int endTime = clipList.get(clipIndex).endTime;
					int offset = time - startTime;
					int progressCurrent = 0;
					// Before the clip's start time (offset < 0) the progress stays 0. Example:
					// clipOffset 3000, startTime 20000 and time 21500 give progress 4500, capped
					// at totalDuration.
					if (offset >= 0)
					{
						progressCurrent = clipOffset + offset;	
						if (progressCurrent >= totalDuration)
						{
							progressCurrent = totalDuration;
						}
					}
					
					// near the end of the current clip: jump to the next one or stop
					if (time + progressIntervalMs >= endTime)
					{
						// Example: with endTime 25000 and time 24960, 24960 + 50 >= 25000, so the
						// clip is treated as done. clipOffset grows by the offset played and the
						// next clip is sought, or, after the last clip, the player is rewound to
						// the first clip's start and paused.
						clipOffset = clipOffset + offset;
						clipIndex++;
						
						if (clipIndex < clipList.size())
						{
							mediaPlayer.pause();
							mediaPlayer.seekTo(clipList.get(clipIndex).startTime);
							mediaPlayer.start();
						}
						else
						{
							isFinished = true;
							if (mediaPlayer != null)
							{
								mediaPlayer.seekTo(clipList.get(0).startTime);
							}
							mediaPlayer.pause();
							clipIndex = 0;
							clipOffset = 0;
						}
					}
					// Progress is sent as a message to the same handler rather than touching the
					// views directly, and the raw position goes along in arg1.
					Message messageButton = new Message();
					messageButton.obj = isFinished;
					messageButton.what = 16390;
					messageButton.arg1 = time;
					messageButton.arg2 = progressCurrent;
					messageHandler.sendMessage(messageButton);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The handler is created on the main thread in onCreate, so every case here runs on that
	 * thread. Code 5 carries seek-bar moves; the 16385 to 16391 codes come from the player
	 * callbacks and the timer tick.
	 */
	protected void createHandler()
	{
		messageHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					// The seek message carries the overall position in ms as a Float in obj, plus
					// a "state" of "move" while dragging or "up" on release.
					case 5:
						String state = msg.getData().getString("state");
						
						float floatObj = (Float) msg.obj;
						int position = Math.round(floatObj);

						// map the overall position to a clip index and the offset inside that clip
						int tempTotalOffset = 0;	
						// The loop subtracts each clip's duration until the position falls inside
						// a clip. Example: durations 3000, 5000, 2000 and position 4500 give
						// clipIndex 1, clipOffset 3000, a seek to clip 1's startTime + 1500;
						// position 1000 stays in clip 0 at startTime + 1000.
						int tempClipOffset = position;

						int clipSize = clipList.size();
						for (int i = 0; i < clipSize; i++)
						{
							MediaClipTrim mediaClipTrim = clipList.get(i);
							tempClipOffset = tempClipOffset - mediaClipTrim.duration;
							
							// When the position equals or passes the total, the loop ends without
							// a break: clipOffset becomes the full sum and clipIndex keeps its
							// previous value.
							if (tempClipOffset >= 0)
							{
								tempTotalOffset += mediaClipTrim.duration;
								clipOffset = tempTotalOffset;
							}
							else
							{
								if (i > 0)
								{
									clipIndex = i;
									tempClipOffset += mediaClipTrim.duration;
									tempTotalOffset += tempClipOffset;
								}
								else
								{
									clipIndex = 0;	
									clipOffset = 0;
									tempClipOffset = position;
								}
								break;
							}
						}
						currentTimeText.setText(SystemUtility.getTimeMinSecFormt(position));
						mediaPlayer.seekTo(clipList.get(clipIndex).startTime + tempClipOffset);
						// Dragging pauses playback so frames can be scrubbed; releasing resumes it
						// and switches the button to its pause look.
						if (state.equals("move"))
						{
							if (mediaPlayer.isPlaying())
							{
								mediaPlayer.pause();
								playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
							}
						}
						else
						{
							if (!mediaPlayer.isPlaying())
							{
								mediaPlayer.start();
								playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
							}
						}					
						break;
					case 16385:
						if (isMediaReady)
						{
						}
						break;

					// On playback completion the finished clip's full duration is added to
					// clipOffset, and the next clip plays; after the last clip the player rewinds
					// to the first clip, pauses and the UI resets.
					case 16386:
						clipOffset = clipOffset + clipList.get(clipIndex).duration;
						clipIndex++;
						if (clipIndex < clipList.size())
						{
							mediaPlayer.pause();
							mediaPlayer.seekTo(clipList.get(clipIndex).startTime);
							mediaPlayer.start();
						}
						else
						{
							mediaPlayer.pause();
							playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
							currentTimeText.setText(SystemUtility.getTimeMinSecFormt(0));
							if (mediaPlayer != null)
							{
								mediaPlayer.seekTo(clipList.get(0).startTime);
							}
							seekBar.setProgress(0.0F);
							clipIndex = 0;	
							clipOffset = 0;
						}
						break;
					case 16387:
						TimedToast.show(getResources().getString(R.string.openvideo_error), -1, 1);
						finish();
						break;
					// Only the first positive duration is kept; it also fills a zero trimEnd and
					// is shown in the current-time label until progress ticks replace it.
					case 16389:
						if(isDefMediaPlayer(msg.obj) || isVlcMediaPlayer(msg.obj))
						{
							isMediaReady = true;
						}
						int newDuration = msg.arg2;
						if (duration <= 0)
						{
							if (newDuration > 0)
							{
								duration = newDuration;
								if (trimEnd == 0)
								{
									trimEnd = duration;
								}
								if (!isPrepared)
								{
									isPrepared = true;
								}
								currentTimeText.setText(SystemUtility.getTimeMinSecFormt(duration));
							}
						}
						
						// Runs on every prepared message, but startPlaybackIfReady acts only once
						// until playbackStarted is cleared.
						startPlaybackIfReady();
						break;
					// Applies a timer tick to the UI: the seek bar range is reset to totalDuration
					// each time and the label shows the overall progress from arg2.
					case 16390: 
						if (!isPrepared)
						{
							isPrepared = true;
						}
						int progress = msg.arg2;

						boolean isFinished = (Boolean)msg.obj;
						
						currentTimeText.setText(SystemUtility.getTimeMinSecFormt(progress));
						seekBar.setMax(totalDuration);
						seekBar.setProgress(progress);
						
						if (isFinished)
						{
							playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
							currentTimeText.setText(SystemUtility.getTimeMinSecFormt(0));
							seekBar.setProgress(0.0F);
						}
						
						break;
					// Resizes whichever surface belongs to the reporting player's kind, using the
					// current viewMode.
					case 16391:
						AbsMediaPlayer player = ((AbsMediaPlayer) msg.obj);
						SurfaceView surfaceView = isDefMediaPlayer(player) ? defSurfaceView : vlcSurfaceView;
						adjustVideoSize(player, surfaceView, viewMode);
						break;
				}
			}
		};
	}
	
	/**
	 * Chooses which surface to show from the URI's extension; passing true for
	 * forceHardwareDecoder also selects the VLC surface.
	 */
	protected void setSurfaceVisibility(String uri, boolean forceHardwareDecoder)
	{
		boolean useHardwareDecoder = true;
		int index = uri.lastIndexOf('.');
		if (index != -1)
		{
			String ext = uri.substring(index);
			ext = ext.toLowerCase();
			// Example: "clip.MKV" is lowercased to ".mkv" and goes to the VLC surface, while a URI
			// with no dot keeps the default surface.
			if (ext.compareTo(".flv") == 0 || ext.compareTo(".hlv") == 0 || ext.compareTo(".m3u8") == 0 || ext.compareTo(".mkv") == 0 || ext.compareTo(".rm") == 0 || ext.compareTo(".rmvb") == 0)
			{
				useHardwareDecoder = false;
			}
		}
		if (forceHardwareDecoder)
		{
			useHardwareDecoder = false;
		}
		// Exactly one surface is visible at a time, so only one creation callback is expected to
		// open the player.
		defSurfaceView.setVisibility(useHardwareDecoder ? View.VISIBLE : View.GONE);
		vlcSurfaceView.setVisibility(useHardwareDecoder ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * Matches either VLC player class by exact class name.
	 */
	private static boolean isVlcMediaPlayer(Object object)
	{
		return object.getClass().getName().compareTo(VlcMediaPlayer.class.getName()) == 0 || object.getClass().getName().compareTo(VlcMediaPlayerv6.class.getName()) == 0;
	}
	
	/**
	 * Starts playback at the current clip's start time and begins the progress ticks; the
	 * playbackStarted flag makes later prepared messages do nothing.
	 */
	protected void startPlaybackIfReady()
	{
		if (!playbackStarted && isMediaReady && mediaPlayer != null)
		{
			mediaPlayer.seekTo(clipList.get(clipIndex).startTime);
			mediaPlayer.start();
			startProgressTimer();
			playbackStarted = true;
			playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
		}
	}
	
	/**
	 * Keeps one daemon timer for the activity and replaces its task, so repeated calls never leave
	 * two tasks ticking.
	 */
	private void startProgressTimer()
	{
		if (progressTimer != null)
		{
			progressTimer.purge();
		}
		else
		{
			progressTimer = new Timer(true);
		}
		if (progressTask != null)
		{
			try
			{
				progressTask.cancel();
				progressTask = null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		progressTask = new VideoPlayerTimerTask();
		// The first tick runs at once, then every progressIntervalMs.
		progressTimer.schedule(progressTask, 0, progressIntervalMs);
	}
	
	/**
	 * Sizes the surface to the video's aspect ratio (or a fixed ratio chosen by mode) within the
	 * screen, then shrinks it to the surface's current height if that is smaller. Nothing changes
	 * until the player reports a positive width and height.
	 */
	protected void adjustVideoSize(AbsMediaPlayer mediaPlayer, SurfaceView surfaceView, int mode)
	{
		int videoWidth = mediaPlayer.getVideoWidth();
		int videoHeight = mediaPlayer.getVideoHeight();

		if (videoWidth > 0 && videoHeight > 0)
		{
			surfaceView.getHolder().setFixedSize(videoWidth, videoHeight);

			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			int screenWidth = displayMetrics.widthPixels;
			int screenHeight = displayMetrics.heightPixels;

			// Starting at 16 lets modes 4 and 5, which set only the height, give 16:9 and 16:10.
			int cropAreaWidth = 16;
			int cropAreaHeight;
			switch (mode)
			{
				case 0:
					cropAreaWidth = videoWidth;
					cropAreaHeight = videoHeight;
					break;
				case 1:
					cropAreaWidth = -1;
					cropAreaHeight = -1;
					break;
				case 2:
					// keep the original video size
					cropAreaWidth = -1;
					cropAreaHeight = -1;
					screenWidth = videoWidth;
					screenHeight = videoHeight;
					break;
				case 3:
					cropAreaWidth = 4;
					cropAreaHeight = 3;
					break;
				case 4:
					cropAreaHeight = 9;
					break;
				case 5:
					cropAreaHeight = 10;
					break;
				default:
					cropAreaWidth = -1;
					cropAreaHeight = -1;
					break;
			}
			// The larger screen side is cut to the ratio. Example: 1280x720 video on a 1080x1920
			// screen: 1.78 is not below 0.5625, so the height becomes 720*1080/1280 = 607 with
			// integer division.
			if (cropAreaWidth > 0 && cropAreaHeight > 0)
			{
				double cropAreaRatio = (double) cropAreaWidth / cropAreaHeight;
				double screenRatio = (double) screenWidth / screenHeight;
				if (screenRatio > cropAreaRatio)
				{
					screenWidth = cropAreaWidth * screenHeight / cropAreaHeight;
				}
				else
				{
					screenHeight = cropAreaHeight * screenWidth / cropAreaWidth;
				}
			}

			ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
			// The bottom minus the top of the view is its laid-out height; a larger target is
			// scaled down to it while keeping the ratio.
			int visibleMaxWidth = surfaceView.getBottom() - surfaceView.getTop();
			if (visibleMaxWidth < screenHeight)
			{
				screenWidth = screenWidth * visibleMaxWidth / screenHeight;
				screenHeight = visibleMaxWidth;
			}
			lp.width = screenWidth;
			lp.height = screenHeight;
			surfaceView.setLayoutParams(lp);
			surfaceView.invalidate();
		}
	}
	
	/**
	 * Only request code 1 with RESULT_OK is examined; its path and time extras are read and
	 * logged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
				case 1:
					if (data != null)
					{
						String musicPath = null;
						String startTimeString = null;
						String endTimeString = null;
						Bundle bundle = data.getExtras();
						if (bundle != null)
						{
							musicPath = bundle.getString("path");
							startTimeString = bundle.getString("starttime");
							endTimeString = bundle.getString("endtime");
							LogUtil.info("cxs", "musicPath=" + musicPath + "---startTimeString=" + startTimeString + "---endTimeString=" + endTimeString);

						}
					}
					break;

				default:
					break;
			}
		}
	};
	   
    /**
     * Only pauses the player; it is released in onBackPressed, before an export, on surface
     * destruction and in onDestroy.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        if (null != mediaPlayer) mediaPlayer.pause();
    }
    
    /**
     * Binds the time labels and the custom seek bar. Dragging sends "move" seek messages and
     * releasing sends an "up" one, so every seek is applied on the handler thread.
     */
    public void initSeekBar(){

		seekbarLayout =  (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.rl_seekbar);
		currentTimeText = (TextView) findViewById(media.video.music.slideshow.effect.R.id.tx_bar_1);
		totalTimeText = (TextView) findViewById(media.video.music.slideshow.effect.R.id.tx_bar_2);
		// totalDuration must already be summed when this runs, which is why onCreate calls it
		// after the loop.
		totalTimeText.setText(""+SystemUtility.getTimeMinSecFormt(totalDuration));

		seekBar = (mSeekbar) findViewById(media.video.music.slideshow.effect.R.id.editor_seekbar);
		seekBar.setTouchable(true);
		seekBar.setProgress(0.0F);
		seekBar.setmOnSeekBarChangeListener(new mSeekbar.OnSeekBarChangeListener() {
			

			@Override
			public void onSeekChanged(float progress) {
				LogUtil.info("cxs", "OnSeekBarChange value="+progress);
				
				Message message = new Message();
				message.what = 5;
				Bundle data = new Bundle();
				data.putString("state", "move");

				message.setData(data);
				message.obj = progress;

				messageHandler.sendMessage(message);
			}

			@Override
			public void onSeekStarted(float progress) {
			}

			@Override
			public void onSeekFinished(float progress) {
				Message message = new Message();
				message.what = 5;
				Bundle data = new Bundle();
				data.putString("state", "up");
				message.setData(data);

				message.obj = progress;

				messageHandler.sendMessage(message);
				
		}});
	}
    
    
	/**
	 * 创建ProgressDialog
	 */
	public static ProgressDialog createProgressDialog(Activity activity, String msg) {
		// Builds a cancelable horizontal progress dialog with the given message but does not show
		// it; showing and dismissing are left to the caller.
		ProgressDialog mypDialog = new ProgressDialog(activity);
		// 实例化
		mypDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// 设置进度条风格
		mypDialog.setTitle("提示");
		// 设置ProgressDialog 标题
		mypDialog.setMessage(msg);
		// 设置ProgressDialog 提示信息
		mypDialog.setIcon(android.R.drawable.ic_menu_upload);
		// 设置ProgressDialog 标题图标
		mypDialog.setIndeterminate(false);
		// 设置ProgressDialog 的进度条是否不明确
		mypDialog.setProgress(100);
		mypDialog.setCancelable(true);
		return mypDialog;
	}
    
	/**
	 * Releases the player before finishing and reports RESULT_OK to the caller.
	 */
	@Override
	public void onBackPressed() {
		stopAndRelease();
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * Pauses if needed, then stops and releases the player; any exception is logged so leaving the
	 * activity still goes ahead.
	 */
	private void stopAndRelease() {
		try {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Releases the player and cancels the progress task and its timer, so no tick is posted after
     * the activity is gone.
     */
    @Override
	protected void onDestroy() {
	    try
	    {
	        if (mediaPlayer != null)
	        {
	            mediaPlayer.stop();
	            mediaPlayer.release();
	            mediaPlayer = null;
	        }
	        if (progressTask != null)
	        {
	            progressTask.cancel();
	            progressTask = null;
	        }
	        if (progressTimer != null)
	        {
	            progressTimer.cancel();
	            progressTimer = null;
	        }
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
	    super.onDestroy();
	}
}

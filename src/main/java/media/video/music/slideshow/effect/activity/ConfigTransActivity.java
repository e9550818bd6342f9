/*
 * Runs the screen where the user picks a transition for each clip of a slideshow project and
 * previews it on a GL video player. getIntentData reads the serialized project, removes appended
 * clips from both ends of the clip list and deep-copies the list so it can be restored on discard.
 * Taps on the storyboard and on the transition list go through applyTransSelection, which writes
 * FxTransEntityNew objects onto clips and posts messages to PlaybackHandler, the main-thread hub
 * that rebuilds the engine, moves the render time and keeps the audio, voice and sound-effect
 * services in step with the player. The player and engine are created only on the first
 * window-focus callback, and the handler drops every message until both exist. finishWithResult
 * puts the appended clips back and returns the project to EditorActivity with result code 11,
 * whether changes are kept or discarded.
 */
package media.video.music.slideshow.effect.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import hl.productor.engine.VideoPlayer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.EditorEngine;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.ThemeFilterAdapter;
import media.video.music.slideshow.effect.fx.FxManager;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.model.EffectItem;
import media.video.music.slideshow.effect.model.FilterEffect;
import media.video.music.slideshow.effect.model.MediaClip2;
import media.video.music.slideshow.effect.service.AudioClipService;
import media.video.music.slideshow.effect.service.FxSoundService;
import media.video.music.slideshow.effect.service.VoiceClipService;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.tool.TipPopup;
import media.video.music.slideshow.effect.tool.FullWidthDialog;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.SerializationUtil;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.view.HorizontalListView;
import media.video.music.slideshow.effect.view.StoryBoardView;

import org.dradelor.videoeditor.database.FxTransEntityNew;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * 转场选择界面
 */
public class ConfigTransActivity extends BaseActivity 
	implements AdapterView.OnItemClickListener, StoryBoardView.ClipMoveListener, StoryBoardView.ClipEventListener
{
	/**
	 * Filled from the default display in initValues and used as the width of the GL container in
	 * onWindowFocusChanged.
	 */
	public static int screenWidth; //屏幕宽高值
	public static int screenHeight;
	/**
	 * The position in this array is the transition index used across the class; transNameIds,
	 * transDurations, transIds and clickEventNames are read with the same index and hold 24
	 * entries each, so all of them must keep the same length and order.
	 */
	public static int[] transIconIds= {
		R.drawable.icon_trans_90001, R.drawable.icon_trans_90002,
		R.drawable.icon_trans_90003, R.drawable.icon_trans_90004,
		R.drawable.icon_trans_90005, R.drawable.icon_trans_90006,
		R.drawable.icon_trans_90007, R.drawable.icon_trans_90008,
		R.drawable.icon_trans_90009, R.drawable.icon_trans_90010,
		R.drawable.icon_trans_90011, R.drawable.icon_trans_90012,
		R.drawable.icon_trans_90013, R.drawable.icon_trans_90014,
		R.drawable.icon_trans_90015, R.drawable.icon_trans_90016,
		R.drawable.icon_trans_90017, R.drawable.icon_trans_90018,
		R.drawable.icon_trans_90019, R.drawable.icon_trans_90020,
		R.drawable.icon_trans_90021, R.drawable.icon_trans_90022,
		R.drawable.icon_trans_90023, R.drawable.icon_trans_90024
	};
	/**
	 * Resolved to display names in buildTransItems and used again to label the
	 * apply-current-to-all option of the auto popup.
	 */
	public static int[] transNameIds=  {
		R.string.trans_new_90001, R.string.trans_new_90002,
		R.string.trans_new_90003, R.string.trans_new_90004,
		R.string.trans_new_90005, R.string.trans_new_90006,
		R.string.trans_new_90007, R.string.trans_new_90008,
		R.string.trans_new_90009, R.string.trans_new_90010,
		R.string.trans_new_90011, R.string.trans_new_90012,
		R.string.trans_new_90013, R.string.trans_new_90014,
		R.string.trans_new_90015, R.string.trans_new_90016,
		R.string.trans_new_90017, R.string.trans_new_90018,
		R.string.trans_new_90019, R.string.trans_new_90020,
		R.string.trans_new_90021, R.string.trans_new_90022,
		R.string.trans_new_90023, R.string.trans_new_90024
	};
	/**
	 * Durations in milliseconds, divided by 1000 when a material-based transition entity is built;
	 * for example index 2 gives 2000 ms, stored as 2.0 seconds.
	 */
	public static int[] transDurations= {
		0, 1000, 2000, 3000,
		2000, 1000, 3000, 3000,
		3000, 3000, 2000, 2000,
		1000, 3000, 2000, 1000,
		1000, 1000, 1000, 1000,
		1000, 1000, 3000, 3000
	};
	/**
	 * Appended to the material directory to form the folder of a material-based transition; index
	 * 1 gives the material directory, then 90002, then "material" and a path separator.
	 */
	public static int[] transIds = {
		90001, 90002,
		90003, 90004,
		90005, 90006,
		90007, 90008,
		90009, 90010,
		90011, 90012,
		90013, 90014,
		90015, 90016,
		90017, 90018,
		90019, 90020,
		90021, 90022,
		90023, 90024
	};
	
	/**
	 * Holds one string per transition, in the same order as transIds.
	 */
	public static String outputTransNames[] = {
		"OUTPUT_TRANS_3D_90001_NONE", "OUTPUT_TRANS_3D_90002_FADE",
		"OUTPUT_TRANS_3D_90003_HOPE", "OUTPUT_TRANS_3D_90004_1FLUCTUATE",
		"OUTPUT_TRANS_3D_90005_BLINK", "OUTPUT_TRANS_3D_90006_CHANGEFUSL",
		"OUTPUT_TRANS_3D_90007_2FLUCTUATE", "OUTPUT_TRANS_3D_90008_2SIMPLICITY",
		"OUTPUT_TRANS_3D_90009_3FLUCTUATE", "OUTPUT_TRANS_3D_90010_SIMPLICTITY",
		"OUTPUT_TRANS_3D_90011_1CALM", "OUTPUT_TRANS_3D_90012_TIME",
		"OUTPUT_TRANS_3D_90013_BLIND", "OUTPUT_TRANS_3D_90014_3SIMPLICITY",
		"OUTPUT_TRANS_3D_90015_CALM", "OUTPUT_TRANS_3D_90016_CLOCK",
		"OUTPUT_TRANS_3D_90017_CIRCLE", "OUTPUT_TRANS_3D_90018_DISSOLVE",
		"OUTPUT_TRANS_3D_90019_SLIDE", "OUTPUT_TRANS_3D_90020_ZOOM",
		"OUTPUT_TRANS_3D_90021_FLASHW", "OUTPUT_TRANS_3D_90022_FLASHB",
		"OUTPUT_TRANS_3D_90023_4SIMPLICITY", "OUTPUT_TRANS_3D_90024_5SIMPLICITY"
	};
	public static int[] transIndexMap = {
		-1,
		24, 25, 26, 23, 28,
		14, 17, 15, 16, 10,
		8,  9,  11, 6,  7
	};

    /**
     * Refers to this activity; set in onCreate and used for resources, analytics events and
     * service intents.
     */
    private Context context;
    private final String tag = "ConfigTransActivity";
    
    /**
     * True while the preview of a single clip's transition is playing; message 3 stops playback
     * once the transition's duration has passed and returns to lastRenderTime, and message 8
     * restarts from clipStartTime while it is set.
     */
    private boolean transInProgress;
    /**
     * Set in onPause only if the player was playing, and consumed in onResume to restart playback.
     */
    boolean resumePlay;
    /**
     * Created at the end of initViews on the UI thread, so all of its messages and posted
     * runnables run on the main thread; showTips and the list click handler rely on it already
     * existing.
     */
    private Handler playbackHandler;
    
    Button autoTransButton;

    private MediaDatabase mediaDatabase;
	/**
	 * Built in setupPlayer; while it is null, PlaybackHandler ignores every message.
	 */
	private EditorEngine fxController;
	private MediaClip currentClip;
	/**
	 * Unboxed from msg.obj in message 6, so that message must carry an Integer.
	 */
	private Integer currentClipIndex;
	/**
	 * Render time in milliseconds, which message 3 passes to each bound service.
	 */
	private int currentPlayTimeMs;	//当前播放时间
	/**
	 * Latest timeline time in seconds, reported by the player in message 3 or by a seek in message
	 * 5.
	 */
	float fxCurTime;
	/**
	 * Start position in seconds taken from the intent; it is reset to 0 when a head clip is
	 * removed and moved near the end when the clip index is clamped.
	 */
	private float editorRenderTime;	//上次运行/编辑给定的时间
	private int clipIndex;
	/**
	 * Render time to return to once a transition preview ends.
	 */
	private float lastRenderTime;
	/**
	 * Timeline start, in seconds, of the clip whose transition is being previewed.
	 */
	float clipStartTime;
	/**
	 * Seconds trimmed from the start of a video clip; 0 for images.
	 */
	float clipTrimStart;
	/**
	 * Lets message 26 skip repeated prepare events that arrive at the same time.
	 */
	float lastSeekTime;
	float totalTime;
    
	private VideoPlayer glPlayer;
	private boolean windowFocused;
	/**
	 * Stays true until the first transition is picked; while it is true, tapping the transition
	 * the clip already has applies it again instead of replaying it.
	 */
	private boolean firstClipSelect;//第一次点击剪辑
	private Toolbar toolbar;
	private StoryBoardView storyBoard;	//影集
	/**
	 * Set when a video clip is entered by a tap or by releasing a drag, so message 26 seeks even
	 * when the clip has no trim.
	 */
	private boolean needSeekVideo;	//需要重新定位视频
	/**
	 * Set when a clip is tapped while the player is still seeking; message 40 then applies the
	 * seek time it carries.
	 */
	private boolean seekPending;
    /**
     * Set at the end of initViews and cleared by the first onWindowFocusChanged, so the player is
     * sized and created only once.
     */
    boolean needsLayout;
    /**
     * Keeps showTips to a single run per activity instance.
     */
    private boolean popupShown;
    /**
     * True after a transition is set on one clip; message 6 then shows the preview button when an
     * image clip is reached.
     */
    private boolean transSet;
    private FrameLayout previewContainer;
    private Button previewButton;

    private RelativeLayout glContainer;
   
    private final int layoutMode = 1;
    private final int unsetIndex = -1;
    private final int zeroValue = 0;
    private final int oneValue = 1;
    int lastCurIdx = -1;
    private HorizontalListView transListView;
    private ThemeFilterAdapter transAdapter;
    /**
     * Last filter entity built by applyFxSelection; in the select-all and clear-all modes this one
     * instance is shared by every clip it is assigned to.
     */
    private FilterEffect fxEntity;
    private int clipPosition;
    /**
     * Appended clip taken off the front of the list for editing and put back at index 0 by
     * finishWithResult; null when the first clip is not appended.
     */
    private MediaClip headClip;
    /**
     * Same as headClip for the last position of the list; put back at the end on finish.
     */
    private MediaClip tailClip;
    private int popupDelay;

    /**
     * Analytics event names indexed by transition position; the list click handler indexes this
     * with any position below transIconIds.length, so the two arrays must stay the same length.
     */
    private String[] clickEventNames = {
		"CLICK_TRANS_3D_90001_NONE", "CLICK_TRANS_3D_90002_FADE",
		"CLICK_TRANS_3D_90003_HOPE", "CLICK_TRANS_3D_90004_1FLUCTUATE",
		"CLICK_TRANS_3D_90005_BLINK", "CLICK_TRANS_3D_90006_CHANGEFUSL",
		"CLICK_TRANS_3D_90007_2FLUCTUATE", "CLICK_TRANS_3D_90008_2SIMPLICITY",
		"CLICK_TRANS_3D_90009_3FLUCTUATE", "CLICK_TRANS_3D_90010_SIMPLICTITY",
		"CLICK_TRANS_3D_90011_1CALM", "CLICK_TRANS_3D_90012_TIME",
		"CLICK_TRANS_3D_90013_BLIND", "CLICK_TRANS_3D_90014_3SIMPLICITY",
		"CLICK_TRANS_3D_90015_CALM", "CLICK_TRANS_3D_90016_CLOCK",
		"CLICK_TRANS_3D_90017_CIRCLE", "CLICK_TRANS_3D_90018_DISSOLVE",
		"CLICK_TRANS_3D_90019_SLIDE", "CLICK_TRANS_3D_90020_ZOOM",
		"CLICK_TRANS_3D_90021_FLASHW", "CLICK_TRANS_3D_90022_FLASHB",
		"CLICK_TRANS_3D_90023_4SIMPLICITY", "CLICK_TRANS_3D_90024_5SIMPLICITY"
    };
    
    private AudioClipService audioService = null;
    /**
     * Set by audioConnection once the binding arrives; null before that and after unbinding, which
     * is how bindAudioService tells whether it must bind or only restart.
     */
    private AudioClipService audioClipService = null;
    private VoiceClipService voiceClipService = null;
    private FxSoundService fxSoundService = null;

    int trimStartTime;
    int duration;
    
    float renderOffset;
    private float seekOffset;

	/**
	 * Player size on screen, computed in onWindowFocusChanged and scaled down when the GL height
	 * does not fit.
	 */
	public int glViewWidthDisplay;	//剪画面宽度
	public int glViewHeightDisplay;//剪画面高度
    /**
     * GL size handed over by the editor; when the extra is missing, the static cache from the
     * previous setupPlayer is used.
     */
    private int glWidthEditor;
    private int glHeightEditor;
    int editorHeight;
    int editorWidth;
    float glOriginY;
    /**
     * Static, so it outlives this activity; holds the last measured player view size as the
     * default for the next instance.
     */
    private static int glWidthCache;
    private static int glHeightCache;
    /**
     * Copied from glWidthEditor in onCreate and read by onWindowFocusChanged and setupPlayer.
     */
    public static int glWidth = 0;
    public static int glHeight = 0;
	/**
	 * Half the difference between the editor size and the GL size, used as a centring offset;
	 * glViewTop and glViewBottom are derived from it in setupPlayer.
	 */
	public static float glViewHeightChange = 0;
	public static float glViewWidthChange = 0;
	public static float glViewTop = 0;
	public static float glViewBottom = 0;

    /**
     * 音乐服务连接
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
    	
    	@Override
    	public void onServiceDisconnected(ComponentName name) {
    		// Clearing the reference makes the next bindAudioService bind again instead of calling
    		// the disconnected service.
    		audioClipService = null;
    	}
    	@Override
    	public void onServiceConnected(ComponentName name, IBinder service)
    	{
    		// The cast holds because this connection is only used to bind AudioClipService.
    		audioClipService =
    			((AudioClipService.AudioBinder)service).getService();

    		if(audioClipService != null)
    		{
    			audioClipService.setMusic(
    				mediaDatabase.f_music,
    				mediaDatabase.f_music);
    			audioClipService.setSoundList(
    				mediaDatabase.getSoundList());
    			// Playback starts when the binding arrives, because bindAudioService only calls
    			// startPlay on a service that is already bound.
    			audioClipService.startPlay();
    			audioClipService.setPlayer(glPlayer);
    		}
    	}
    };

    /**
     * 声音
     */
    private ServiceConnection voiceConnection = new ServiceConnection() {
    	
    	@Override
    	public void onServiceDisconnected(ComponentName name) {
    		// Clearing the reference makes bindVoiceService bind again on the next play.
    		voiceClipService = null;
    	}
    	
    	@Override
    	public void onServiceConnected(ComponentName name, IBinder service)
    	{
    		voiceClipService =
    			((VoiceClipService.VoiceBinder)service).getService();

    		if(voiceClipService != null)
    		{
    			voiceClipService.setMusic(
    				mediaDatabase.f_music,
    				mediaDatabase.f_music);
    			voiceClipService.setVoiceList(
    				mediaDatabase.getVoiceList());
    			// Started here for the same reason as the audio service: a fresh binding is only
    			// started once this callback runs.
    			voiceClipService.startPlay();
    			voiceClipService.setPlayer(glPlayer);
    		}
    	}
    };

    /**
     * 音效服务连接
     */
    private ServiceConnection fxConnection = new ServiceConnection() {
    	
    	@Override
    	public void onServiceDisconnected(ComponentName name) {
    		// Clearing the reference makes bindFxService bind again on the next play.
    		fxSoundService = null;
    	}

    	@Override
    	public void onServiceConnected(ComponentName name, IBinder service)
    	{
    		fxSoundService =
    			((FxSoundService.FxSoundBinder)service).getService();

    		if(fxSoundService != null)
    		{
    			fxSoundService.setFxSoundList(
    				mediaDatabase.getFxSoundEntityList());
    			// Render time is in seconds and the service takes milliseconds; for example 3.25 s
    			// becomes 3250 ms. The seek is skipped if the player does not exist yet.
    			if(null != glPlayer)
    			{
    				fxSoundService.seekTo(
    					(int)(glPlayer.getRenderTime() * 1000));
    			}
    			fxSoundService.startPlay();
    			fxSoundService.setPlayer(glPlayer);
    		}
    	}
    };

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// getIntentData must run before initValues because initViews reads mediaDatabase and
		// clipIndex; the static GL size is set afterwards from the values the intent supplied.
		super.onCreate(savedInstanceState);
		this.context = this;
        setContentView(R.layout.activity_conf_trans);

		getIntentData();
		initValues();
		glWidth = glWidthEditor;
		glHeight = glHeightEditor;
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Returning from another activity is also a point where tips can first be shown; the
        // popupShown guard keeps them to one showing.
        super.onActivityResult(requestCode, resultCode, data);
        showTips();
    }

	/**
	 * 显示操作提示
	 */
	private void showTips()
	{
        // A second call returns at once, so tips appear at most once even though both
        // onActivityResult and the first focus change call this.
        if(popupShown)
        {
        	return;
        }
        popupShown = true;
     	// Delayed by the resource value and re-checked against isFinishing when the delay ends, so
     	// no popup is shown for an activity that is closing.
     	if(SettingsUtil.needShowSettingsTip(this))
     	{
     		int popup_delay = getResources().getInteger(R.integer.popup_delay_time);
     		playbackHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(!isFinishing()) {
						TipPopup.showGuide(ConfigTransActivity.this,
							autoTransButton, R.string.global_settings,
							0, 5, 3, null);
					}
				}
			}, popup_delay);
     	}
     	// Posted on the storyboard view's own queue with the same delay, and skipped the same way
     	// if the activity is finishing.
     	if(SettingsUtil.needShowClipSelectTip(this))
     	{
     		//剪显示
     		storyBoard.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(!isFinishing()) {
						TipPopup.showTip(ConfigTransActivity.this,
								storyBoard, R.string.select_a_clip_to_edit, 0, 0, 0);
					}
				}
			},
			getResources().getInteger(R.integer.popup_delay_time));
     	}
    }
    
	private void initValues()
    {
        // Stores the display size in the static fields before the views are set up.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        initViews();

		popupDelay = getResources().getInteger(R.integer.popup_delay_time);
		firstClipSelect = true;
    }

	/**
	 * 获取意图数据
	 */
	private void getIntentData()
    {
    	// The project is read only when the intent has extras; without them mediaDatabase stays
    	// null.
    	Bundle bundle = getIntent().getExtras();
        LogUtil.debug("ConfigTransActivity", "getIntentData....bundle:" + bundle);
        if (bundle != null)
        {
        	Intent intent = getIntent();
        	
        	mediaDatabase = (MediaDatabase) intent.getSerializableExtra(
        		"serializableImgData");
        	editorRenderTime = intent.getFloatExtra("editorRenderTime", 0);
        	clipIndex = intent.getIntExtra("editorClipIndex", 0);
            // Appended clips at either end are taken off this list so that storyboard positions,
            // clipIndex and the deep copy below all refer to editable clips only.
            final ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
            
        	// Assumes the list is not empty. The tail is checked and removed first, then the head
        	// is read from what remains.
        	tailClip = clipArray.get(clipArray.size() - 1);
        	if(tailClip.isAppendClip == true)
        	{
        		clipArray.remove(clipArray.size() - 1);
        	}
        	else
        	{
        		tailClip = null;
        	}
        	headClip = clipArray.get(0);
        	if(headClip.isAppendClip == true)
        	{
        		clipArray.remove(0);
        		// Removing the head clip shifts every timeline time, so the start position is
        		// reset to the beginning.
        		editorRenderTime = 0;
        	}
        	else
        	{
        		headClip = null;
        	}
        	// Clamps an index that points past the remaining clips; with 5 clips left and index 5
        	// it becomes 4, and a total of 20000 ms sets the start to 19.9 s, 100 ms before the
        	// end.
        	if(clipIndex >= clipArray.size())
        	{
        		clipIndex = clipArray.size() - 1;
        		editorRenderTime = (mediaDatabase.getTotalDuration() - 100) / 1000f;
        	}
            // Copy of the clip list, restored when the user discards changes. It is taken here, so
            // it is complete before any edit.
            clipListCopy.addAll(SerializationUtil.deepCopyList(
                    mediaDatabase.getClipArray()));
            // Falls back to the size cached by the previous setupPlayer when the editor did not
            // pass one.
            glWidthEditor = intent.getIntExtra("glWidthEditor", glWidthCache);
            glHeightEditor = intent.getIntExtra("glHeightEditor", glHeightCache);

        	clipPosition = clipIndex;
            LogUtil.debug("ConfigTransActivity", "getIntentData....clipPosition:" + clipPosition);
            // The selected clip is read by position after the list has been trimmed, so it is one
            // of the editable clips.
            currentClip = mediaDatabase.getClip(clipPosition);
        }
    }

    /**
     * 初始化
     */
    private void initViews()
    {
        storyBoard = (StoryBoardView) findViewById(R.id.choose_storyboard_view_trans);
		// A screen exactly 480 px wide gets 225 px; other widths get 494/1080 of the width, so
		// 1080 gives 494 and 720 gives 329 after integer division.
		if(VideoEditorApplication.screenWidth == 480) storyBoardHeight = 225;
		else storyBoardHeight = VideoEditorApplication.screenWidth *
			494 / 1080;
        RelativeLayout.LayoutParams storyboardParams =
        	new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.MATCH_PARENT, storyBoardHeight);
        // Pins the storyboard to the bottom of its parent at the height computed above.
        storyboardParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        storyBoard.setAllowLayout(true);
        storyBoard.setLayoutParams(storyboardParams);
        storyBoard.setVisibility(View.VISIBLE);
        previewContainer = (FrameLayout) findViewById(R.id.conf_preview_container);
        previewButton = (Button) findViewById(R.id.conf_btn_preview);
        glContainer = (RelativeLayout) findViewById(R.id.conf_rl_trans_openglview);

        PreviewClickListener previewClickListener = new PreviewClickListener();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.editor_title_trans));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);

        previewContainer.setOnClickListener(previewClickListener);
        previewButton.setOnClickListener(previewClickListener);
        storyBoard.setBtnExpandVisible(0);
        // The storyboard gets the trimmed list, so its positions line up with clipIndex and with
        // the clip order the engine uses.
        storyBoard.setData(mediaDatabase.getClipArray());
        storyBoard.getSortClipGridView().
        	smoothScrollToPosition(0);
        storyBoard.getSortClipGridView()
			.setOnItemClickListener(this);
        storyBoard.setMoveListener(this);
        storyBoard.getSortClipAdapter().setSelectionVisible(true);
        storyBoard.getSortClipAdapter().
        	setMarkerResId(R.drawable.edit_clip_select_bg);
        storyBoard.getSortClipAdapter().setDeleteVisible(false);
        // Highlights the clip that the editor had selected when this screen opened.
        storyBoard.getSortClipAdapter().selectPosition(clipIndex);
        storyBoard.setTextBeforeVisible(View.GONE);

        transListView = (HorizontalListView)findViewById(R.id.hlv_trans);
        // Kind 1 is the one that buildTransItems maps to the transition arrays.
        transAdapter = new ThemeFilterAdapter(context,
        	buildTransItems(1), true, 4);
        transListView.setAdapter(transAdapter);
        transListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> paramAnonymousAdapterView,
                                    View paramAnonymousView, int index, long paramAnonymousLong)
            {
            	LogUtil.debug("fdfsll", "transListView.setOnItemClickListener     " + index);
                // A tap during a transition preview first ends it: the preview flag is cleared,
                // player and services are paused, the render time is recorded and playback
                // resumes.
                if(transInProgress)
                {
                	transInProgress = false;
            		glPlayer.pause();
            		pauseServices();
        			lastRenderTime = glPlayer.getRenderTime();
            		glPlayer.play();
                }
                // Does nothing until the player exists, which is after the first window focus, and
                // ignores positions beyond the transition table.
                if(index < transIconIds.length && null != glPlayer)
                {
                	MobclickAgent.onEvent(context, clickEventNames[index]);
                	// Transitions are not applied while the database's current clip is index 0:
                	// render time moves to the start of the clip after the one under the playhead,
                	// the list selection is restored, play state 1 is set 100 ms later, and any
                	// choice other than position 0 shows a toast.
                	if(mediaDatabase.getCurrentClipIndex() == 0)
                	{
                		glPlayer.setRenderTime(fxController.getClipStartTime(
                			fxController.getClipIndex(glPlayer.getRenderTime()) + 1));
                	 	syncTransSelection(-1);
						playbackHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								glPlayer.setPlayState(1);
							}
						}, 100);
						if(index != 0)
						{
							TimedToast.show(R.string.firstclip_noSupport);
						}
                		return;
                	}
                	// Tapping the transition the clip already has replays it: the current render
                	// time is saved, the player jumps to the clip's start and trimmed video
                	// offset, and plays with state -1 until message 3 sees that the transition's
                	// duration has passed.
                	if(firstClipSelect == false && currentClip != null
                		&& currentClip.fxTransEntityNew != null
                		&& currentClip.fxTransEntityNew.index
                		== index)
                	{
                		transInProgress = true;
            			lastRenderTime = glPlayer.getRenderTime();
                		clipStartTime = fxController.getClipStartTime(currentClip.index);
                		if(currentClip.mediaType == VideoEditData.VIDEO_TYPE)
                		{
                			clipTrimStart = currentClip.getTrimStartTime() / 1000f;
                		}
                		else
                		{
                			clipTrimStart = 0;
                		}
                		glPlayer.setRenderTime(clipStartTime);
                		glPlayer.seekVideo((int) (clipTrimStart * 1000));
                        if(glPlayer.getPlayState() != -1)
                        {
                            glPlayer.setPlayState(-1);
                        }
                		glPlayer.play();
                	}
                	else
                	{
						// Any other choice counts as an edit, so leaving the screen will ask
						// whether to save, and it is applied to the current clip only.
						hasEdits = true;
						firstClipSelect = false;
						transAdapter.setSelectedPosition(index);
						applyTransSelection(index,
                			FxManager.ValueSetMode.SET_ONE_SELECT_VALUES,
                			false, true);
                	}
                }
            }
        });
        
        autoTransButton = (Button)findViewById(R.id.bt_autotr_editor_activity);
        autoTransButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				int trType = R.string.editor_trans_type_none;
				// Works out the label for the apply-current-to-all option: material transitions
				// (transId -1) are named by their stored index, others by their id mapped to a
				// list position, and a clip with index -1 keeps the none label, which makes the
				// popup hide that option.
				if(currentClip.fxTransEntityNew.transId == -1)
        		{
        			if (currentClip.fxTransEntityNew.index != -1)
            		{
        				trType = transNameIds[
        				    currentClip.fxTransEntityNew.index];
            		}
        		}
        		else
        		{
        			trType = transNameIds[
        			    FxManager.mapIdToFxType(
        			    	currentClip.fxTransEntityNew.transId)];
        		}

        		// Stores the clip's transId in the database so that SET_ALL_SELECT_VALUES can read
        		// it if the user chooses to apply it to all clips.
        		mediaDatabase.setTR_CURRENT_VALUES(
        			currentClip.fxTransEntityNew.transId);
        		showAutoPopup(FxManager.AutoMode.TR_AUTO,
        			new OperaClickListener(
        				FxManager.AutoMode.TR_AUTO), trType);
			}
		});

        // Created last in initViews; nothing earlier in onCreate posts to it.
        playbackHandler = new PlaybackHandler();

        // Defers player sizing and creation to onWindowFocusChanged, when view heights have been
        // measured.
        needsLayout = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        int id = item.getItemId();

        // The home arrow goes through onBackPressed so unsaved edits still bring up the save
        // dialog; the tick keeps the changes directly.
        if (id == android.R.id.home)
        {
            onBackPressed();
        }
        else if(id == R.id.action_next_tick)
        {
        	finishWithResult(true);
        }
        else
        {
        	return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * 创建转场项
     */
    private List<EffectItem> buildTransItems(int filterKind)
    {
        // Only kind 1 maps to the icon and name arrays.
        int[] transIcons = null;
        int[] transNames = null;
        switch (filterKind)
        {
            case 1:
            	transIcons = transIconIds;
        		transNames = transNameIds;
            	break;
            default:
                break;
        }
        List<EffectItem> itemList = new ArrayList<EffectItem>();
        // Builds one item per icon, so the list positions equal the indices of the transition
        // arrays.
        for (int i = 0; i < transIcons.length; i++)
        {
            EffectItem item = new EffectItem();
            item.iconResId = transIcons[i];
            item.name = getResources().getString(transNames[i]);
            itemList.add(item);
        }
        return itemList;
    }

    /**
     * 应用滤镜选择
     * 
     * @param index		特效序号
     * @param effectMode		选择模式
     * @param isClear	是否清除
     * @param overwrite 是否覆盖
     */
    public void applyFxSelection(int index,
		FxManager.ValueSetMode effectMode, boolean isClear, boolean overwrite)
    {
        // Applies a filter to the current clip only, with a time range from 0 to a very large end
        // time so that it covers the whole clip.
        if(effectMode == FxManager.ValueSetMode.SET_ONE_SELECT_VALUES)
        {
        	fxEntity = new FilterEffect();
	        fxEntity.index = index;
        	fxEntity.startTime = 0;
        	fxEntity.endTime = 10000000000f;
	        fxEntity.filterId = FxManager.mapThemeToFxId(index);
        	// Falls back to the database's current clip and stops if there is none.
        	if(currentClip == null)
        	{
        		currentClip = mediaDatabase.getCurrentClip();
                if (currentClip == null)
                {
                    return;
                }
        	}
        	currentClip.setFxFilter(fxEntity);
	        mediaDatabase.setFX_CURRENT_VALUES(fxEntity.filterId);
        }
        else if(effectMode == FxManager.ValueSetMode.SET_ALL_AUTO_VALUES)
        {
            // One generated value per clip, read by the clip's position in the list.
            int clipsize = mediaDatabase.getClipArray().size();
            int[] autoValues = FxManager.generateFxSequence(clipsize,
            	FxManager.AutoMode.FX_AUTO, isClear);
            for(int i = 0; i < mediaDatabase.getClipArray().size(); i++)  
        	{
            	MediaClip clip = mediaDatabase.getClipArray().get(i);
            	// A clip is replaced when the call is not a clear, when overwrite is set, or when
            	// it has no filter yet (null or index -1 or below).
            	if(!isClear || overwrite || (clip.fxFilterEntity == null
            		|| clip.fxFilterEntity.index <= -1))
            	{
    	        	LogUtil.debug("autoValues by FX", autoValues[i] + "");
            		fxEntity = new FilterEffect();
            		fxEntity.index = autoValues[i];
            		// Start time is the sum of the earlier clips' durations in ms, divided by 1000
            		// with integer division; clips of 3000 and 4500 ms put clip 2 at 7 seconds.
            		fxEntity.startTime = sumClipDurations(i) / 1000;
            		fxEntity.endTime = fxEntity.startTime +
            		        mediaDatabase.getCurrentClip().duration / 1000;
    	        	fxEntity.filterId = FxManager.mapThemeToFxId(autoValues[i]);
    	        	clip.setFxFilter(fxEntity);
    	        	syncTransSelection(-1);
            	}
        	}
        }
        else if(effectMode == FxManager.ValueSetMode.SET_ALL_SELECT_VALUES)
        {
        	// A single entity is built and then shared by every clip that qualifies.
        	fxEntity = new FilterEffect();
			fxEntity.index = FxManager.getFxDisplayInteger(
			    isClear ? index :
			    	mediaDatabase.getTR_CURRENT_VALUES(), 0);
        	fxEntity.startTime = 0;
        	fxEntity.endTime = 10000000000f;
        	if(isClear) fxEntity.filterId = index;
        	else fxEntity.filterId = mediaDatabase.getFX_CURRENT_VALUES();

            List<MediaClip> arrayList = mediaDatabase.getClipArray();
            if (arrayList != null) {
            	int size = arrayList.size();
            	for (int i = 0; i < size; i++) {
            		MediaClip clip = mediaDatabase.getClipArray().get(i);
                	if(!isClear || overwrite || (clip.fxFilterEntity == null
                		|| clip.fxFilterEntity.index <= -1))
                	{
            			clip.setFxFilter(fxEntity);
                	}
            	}
            }
        }
        else if(effectMode == FxManager.ValueSetMode.SET_ALL_NULL)
        {
        	// Every clip gets the same entity for theme 0, the stored current filter becomes -1
        	// and the list selection goes back to position 0.
        	fxEntity = new FilterEffect();
        	fxEntity.index = 0;
	        fxEntity.filterId = FxManager.mapThemeToFxId(0);
        	fxEntity.startTime = 0;
        	fxEntity.endTime = 10000000000f;
            for(int i = 0; i < mediaDatabase.getClipArray().size(); i++)  
        	{
        		mediaDatabase.getClipArray().get(i
        			).setFxFilter(fxEntity);
        	}
        	mediaDatabase.setFX_CURRENT_VALUES(-1);
        	transAdapter.setSelectedPosition(0);
        }
    	// Stored in every mode; clear calls return right after it without redrawing.
    	mediaDatabase.setmFilterMode(index);
        if(isClear) return;

        // The message carries the current clip's transId; the handler rebuilds the engine and,
        // when that value is above 0, sets play state 1.
        Message msg = new Message();
        msg.arg1 = currentClip.fxTransEntityNew.transId;
        msg.what = 10;
        playbackHandler.sendMessage(msg);
    }

    /**
     * 应用转场选择
     * 
     * @param index		特效序号
     * @param effectMode		选择模式
     * @param isClear 清除
     * @param overwrite 覆盖
     */
    private void applyTransSelection(int index,
		FxManager.ValueSetMode effectMode, boolean isClear, boolean overwrite)
    {
    	// With fewer than two clips there is nothing to transition between, so no mode changes
    	// anything.
    	if(mediaDatabase.getClipArray().size() < 2) return;

    	// Only the single-clip mode sets this back to true.
    	transSet = false;
    	if(effectMode == FxManager.ValueSetMode.SET_ALL_AUTO_VALUES)
        {
    		transInProgress = false;
            List<MediaClip> clips = mediaDatabase.getClipArray();
            int clipsize = mediaDatabase.getClipArray().size();
            // One generated transition position per clip, read by the clip's position in the list.
            int[] autoValues = FxManager.generateFxSequence(clipsize,
            	FxManager.AutoMode.TR_AUTO, isClear);
        	for(int i = 0; i < clips.size(); i++)  
    		{
        		MediaClip clip = clips.get(i);
        		// Same replacement rule as for filters: skipped only when clearing without
        		// overwrite and the clip already has a transition.
        		if(!isClear || overwrite || (clip.fxTransEntityNew == null
        			|| clip.fxTransEntityNew.index <= -1))
        		{
            		FxTransEntityNew transEntity = new FxTransEntityNew();
					transEntity.index = autoValues[i];
	            	// An id of -1 marks a material-based transition, whose folder and duration
	            	// come from the tables at the same position; other ids keep no path.
	            	transEntity.transId = FxManager.mapFxTypeToId(autoValues[i]);
			    	if(transEntity.transId == -1)
					{
						transEntity.effectPath = 
	            			StoragePaths.getMaterialDir() + transIds[autoValues[i]]
	            				+ "material" + File.separator;
	            		transEntity.duration = (float)
            				(transDurations[autoValues[i]]) / 1000;
					}
					else transEntity.effectPath = null;
					
					// 素材存在时使用3D转场
					if(FileUtil.exists(transEntity.effectPath))
					{
						transEntity.effectMode = 1;
					}
					else
					{
						// Without the material folder, the entity falls back to mode 0 and drops
						// its path.
						transEntity.effectMode = 0;
						transEntity.effectPath = null;
					}
					// Each clip gets its own entity in auto mode.
					clip.fxTransEntityNew = transEntity;
        		}
    		}
        }
    	else if(effectMode == FxManager.ValueSetMode.
    		SET_ALL_SELECT_VALUES)
        {
    		transInProgress = false;
            List<MediaClip> clips = mediaDatabase.getClipArray();
            // The transition comes from the passed value when clearing, otherwise from the id
            // stored in the database by the auto button.
            int autoValue = FxManager.mapIdToFxType(isClear ? index :
            	mediaDatabase.getTR_CURRENT_VALUES());
            FxTransEntityNew transEntity = new FxTransEntityNew();
            transEntity.index = autoValue;
            if(isClear) transEntity.transId = index;
        	else transEntity.transId = mediaDatabase.getTR_CURRENT_VALUES();
	    	// For a material transition the passed index replaces the mapped one and picks the
	    	// folder and duration; selectAllSet passes the current clip's index in exactly this
	    	// case and -1 otherwise, when the stored id is not -1 and this branch is skipped.
	    	if(transEntity.transId == -1)
			{
	    		transEntity.index = index;
	    		transEntity.effectPath = 
        			StoragePaths.getMaterialDir() + transIds[index]
        				+ "material" + File.separator;
        		transEntity.duration = (float)
					(transDurations[index]) / 1000;
			}
			else transEntity.effectPath = null;
			
			if(FileUtil.exists(transEntity.effectPath))
			{
				transEntity.effectMode = 1;
			}
			else
			{
				transEntity.effectMode = 0;
				transEntity.effectPath = null;
			}
        	// One entity instance is shared across clips; picking a transition for one clip later
        	// assigns a new instance, so the others are not affected.
        	for(int i = 0; i < clips.size(); i++)  
        	{
        		MediaClip clip = clips.get(i);
        		if(!isClear || overwrite || clip.fxTransEntityNew == null
            		|| clip.fxTransEntityNew.index <= -1)
        		{
        			clip.fxTransEntityNew = transEntity;
        		}
        	}
        }
    	else if(effectMode == FxManager.ValueSetMode.
    		SET_ONE_SELECT_VALUES)
        {
    		// Marks a single-clip preview so that the rebuild in message 8 plays from
    		// clipStartTime and message 3 stops it after the transition's duration.
    		transInProgress = true;
    		transSet = true;
    		
    		//一转
    		FxTransEntityNew transEntity	= new FxTransEntityNew();
			// Material transitions map to id -1 and get the folder and duration of this index.
			transEntity.transId = FxManager.mapFxTypeToId(index);
			transEntity.index = index;
			if(transEntity.transId == -1)
			{
				transEntity.effectPath = 
				            StoragePaths.getMaterialDir() + transIds[index]
								+ "material" + File.separator;
				transEntity.duration = (float)
						(transDurations[index]) / 1000;
			}
			else transEntity.effectPath = null;

			if(FileUtil.exists(transEntity.effectPath))
			{
				transEntity.effectMode = 1;
			}
			else
			{
				transEntity.effectMode = 0;
				transEntity.effectPath = null;
			}

        	// Falls back to the database's current clip and stops if there is none, before
        	// anything is written.
        	if(currentClip == null)
        	{
        		currentClip = mediaDatabase.getCurrentClip();
                if (currentClip == null)
                {
                    return;
                }
        	}
    		// The chosen id also becomes the stored current value that the popup offers to apply
    		// to all clips.
    		mediaDatabase.setTR_CURRENT_VALUES(
    		    transEntity.transId);
	    	currentClip.fxTransEntityNew = transEntity;
        }
    	else if(effectMode == FxManager.ValueSetMode.SET_ALL_NULL)
        {
    		// Every clip shares a single entity for position 0; no path or effect mode is set on
    		// it, and preview mode ends.
    		FxTransEntityNew trEntity =
    			new FxTransEntityNew();
    		int autoValue = FxManager.mapFxTypeToId(0);
    		trEntity.index = 0;
    		trEntity.transId = autoValue;
            List<MediaClip> arrayList = mediaDatabase.getClipArray();
        	for(int i = 0; i < arrayList.size(); i++)  
    		{
        		arrayList.get(i).fxTransEntityNew = trEntity;
    		}
    		mediaDatabase.setTR_CURRENT_VALUES(trEntity.transId);
    		transInProgress = false;
        }

    	// Popup actions pass -1, so this holds -1 after any apply-to-all action.
    	mediaDatabase.transPosition = index;
    	// Clear calls return before playback is touched.
    	if(isClear) return;

    	// Records where playback is and the start of the clip under the playhead, plus the video
    	// trim offset, so message 8 can replay the transition from there and message 3 can return
    	// afterwards.
    	lastRenderTime = glPlayer.getRenderTime();
		clipStartTime = fxController.getClipStartTime(
			fxController.getClipIndex(lastRenderTime));
		if(currentClip.mediaType == VideoEditData.VIDEO_TYPE)
		{
			clipTrimStart = currentClip.getTrimStartTime() / 1000f;
		}
		else
		{
			clipTrimStart = 0;
		}

        // Message 11 adds camera clip audio and then triggers the rebuild in message 8.
        Message msg = new Message();
        msg.what = 11;
        playbackHandler.sendMessage(msg);
    }

    /**
     * 计算剪持续时间和
     * 
     * @param clipIndex
     * @return
     */
    private int sumClipDurations(int clipIndex)
    {
    	// Sums the durations, in ms, of the clips before clipIndex; durations 2000, 3000 and 1500
    	// with clipIndex 2 give 5000, and the first clip gives 0.
    	if(clipIndex == 0) return 0;
    	int timeStamp = 0;
    	for(int i = 0; i < clipIndex; i++)
    	{
    		timeStamp += mediaDatabase.getClip(i).duration;
    	}
    	return timeStamp;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {

		// Only taps on the storyboard grid are handled here; the transition list has its own
		// listener.
		switch(parent.getId())
		{
			case R.id.clipgridview:
				// Clips cannot be switched during playback; the user gets a toast instead.
				if (null != glPlayer && glPlayer.isPlaying())
	            {
					TimedToast.show(R.string.voice_info1, 0);
	                return;
	            }
				currentClip = storyBoard.getSortClipAdapter().getClip(position);
			    if(null != currentClip)
			    {
			    	clipIndex = position;
				    storyBoard.getSortClipAdapter()
		    			.selectPosition(position);
				    // arg1 0 marks a user tap, so message 6 sets play state 1, resets the video
				    // path, moves the render time to the clip and resyncs the transition list.
				    Message msg = new Message();
			    	msg.what = 6;
			    	msg.obj = position;
			    	msg.arg1 = 0;
		            playbackHandler.sendMessage(msg);
				    // A tap during a seek is remembered so that message 40 applies the seek time
				    // once it arrives.
				    if(glPlayer.isSeeking())
				    {
				    	seekPending = true;
				    }
				    if(!glPlayer.isPlaying())
				    {
				    	previewButton.setVisibility(View.VISIBLE);
				    }
			    }
			break;
		}
    }

	@Override
	public void onClipDeleted(MediaClip clip) {}

	@Override
	public void onClipChanged(MediaClip clip) {}

	//交换影集剪
	@Override
	public void onClipMoved(int fromPosition, int toPosition) {

		LogUtil.debug("11111", "1111111111fromPosition  "+fromPosition+" toPosition  "+toPosition);
		// Refreshes clip indices after the reorder; message 18 then adds camera clip audio and
		// rebuilds the engine.
		if(mediaDatabase != null) mediaDatabase.updateIndex();
		Message msg = new Message();
        Bundle b = new Bundle();
        msg.what = 18;           
        b.putInt("fromPosition", fromPosition);
        b.putInt("toPosition", toPosition);
        msg.setData(b);
        playbackHandler.sendMessage(msg);
	}

	@Override
	public void onMoveFinished()
	{
	}

    @Override
    protected void onPause()
    {
        super.onPause();
        windowFocused = false;
        MobclickAgent.onPause(this);
        // Remembers whether playback was running so onResume can restart it; player, video and all
        // services are paused together.
        if(null != glPlayer && glPlayer.isPlaying())
        {
        	resumePlay = true;
	    	glPlayer.pause();
	    	glPlayer.pauseVideo();
    		pauseServices();
        }
        else
        {
        	resumePlay = false;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
        if(resumePlay)
        {
        	resumePlay = false;
        	// Playback restarts 800 ms after resuming and the preview button is hidden.
        	playbackHandler.postDelayed(
        			new Runnable()
            {
				
				@Override
				public void run() {
					glPlayer.play();
			        previewButton.setVisibility(View.GONE);
				}
            }, 800);
        }
        if(null != glPlayer)
        {
        	// Tells the player the activity is visible again, undoing onStop.
        	glPlayer.setActivityVisible(true);
        }
    }

    /**
     * 同步所有服务的播放位置
     * @param mode		0绑定服务，1暂停服务，其他只同步
     */
    private synchronized void syncServicesState(int mode)
    {
    	// Each bound service gets the render time in ms and the playing flag; a service that is
    	// not bound yet is skipped.
    	if(null != audioClipService)
    	{
    		audioClipService.syncPosition(
    			(int)(glPlayer.getRenderTime() * 1000),
    			glPlayer.isPlaying());
    	}
    	if(null != voiceClipService)
    	{
    		voiceClipService.syncPosition(
    			(int)(glPlayer.getRenderTime() * 1000),
    			glPlayer.isPlaying());
    	}
    	if(null != fxSoundService)
    	{
    		fxSoundService.syncPosition(
    			(int)(glPlayer.getRenderTime() * 1000),
    			glPlayer.isPlaying());
    	}

    	// Mode 0 also binds, which starts services that are already bound; mode 1 pauses them; any
    	// other value only syncs.
    	switch(mode)
    	{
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
    /**
     * 设置当前剪
     * @param clipIndex			剪位置
     */
    public void setCurrentClip(int clipIndex, boolean paused)
    {
    	// An index with no clip falls back to clip 0; services are synced only when not paused,
    	// and the database is marked with isExecution.
    	mediaDatabase.setCurrentClip(clipIndex);
        currentClip = mediaDatabase.getCurrentClip();
        if (currentClip == null)
        {
        	mediaDatabase.setCurrentClip(0);
            currentClip = mediaDatabase.getCurrentClip();
        }
        if(!paused)
        {
        	syncServicesState(-1);
        }
        mediaDatabase.isExecution = true;
    }

    private void resetPlayback()
    {
        // Stops player, video and services, shows the preview button and ends any transition
        // preview.
        glPlayer.pause();
        glPlayer.pauseVideo();
        pauseServices();
        previewButton.setVisibility(View.VISIBLE);
        if(transInProgress)
        {
        	transInProgress = false;
        }
    }

    /**
     * 停止
     */
    @Override
    public void onStop()
    {
        super.onStop();
        LogUtil.info(tag, "ConfigTransActivity stopped");

        // Hides the player and, when FxConfig.autoSave is on and a view exists, clears the render
        // surface.
        if (glPlayer != null)
        {
            glPlayer.setActivityVisible(false);
            if (true == FxConfig.autoSave)
            {
                if(glPlayer.getView() != null)
                {
                    HLRenderThread.clearSurface();
                }
            }
        }
    }
    
    /**
     * 绑定音乐服务
     */
    private synchronized void bindAudioService()
    {
    	// An already bound service is restarted and given the player; otherwise binding is
    	// asynchronous and the service is started in audioConnection's callback.
    	if(audioClipService != null)
    	{
    		audioClipService.startPlay();
    		audioClipService.setPlayer(glPlayer);
    	}
    	else
    	{
            Intent intent = new Intent(context,
            	AudioClipService.class);
            bindService(intent, audioConnection,
            	Context.BIND_AUTO_CREATE);
    	}
    }

    /**
     * 绑定声音服务
     */
    private synchronized void bindVoiceService()
    {
    	// Same bind-or-restart rule as bindAudioService, completed by voiceConnection.
    	if(voiceClipService != null)
    	{
    		voiceClipService.startPlay();
    		voiceClipService.setPlayer(glPlayer);
    	}
    	else
    	{
            Intent intent = new Intent(context,
            	VoiceClipService.class);
            bindService(intent, voiceConnection,
            	Context.BIND_AUTO_CREATE);
    	}
    }

    /**
     * 绑定音效服务
     */
    private synchronized void bindFxService()
    {
    	// Same bind-or-restart rule, completed by fxConnection, which also seeks to the current
    	// render time.
    	if(fxSoundService != null)
    	{
    		fxSoundService.startPlay();
    		fxSoundService.setPlayer(glPlayer);
    	}
    	else
    	{
            Intent intent = new Intent(this,
    			FxSoundService.class);
            bindService(intent, fxConnection,
            	Context.BIND_AUTO_CREATE);
    	}
    }
    private synchronized void unbindAudioService()
    {
    	if(audioClipService != null)
    	{
    		// Exceptions are printed and swallowed so that finishing the activity goes on.
    		try {
    			audioClipService.stopPlay();
	    		audioClipService = null;
	    		unbindService(audioConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }

    /**
     * 解绑声音服务
     */
    private synchronized void unbindVoiceService()
    {
    	if(voiceClipService != null)
    	{
    		// Stop first, then clear the field, then unbind; exceptions are swallowed.
    		try {
    			voiceClipService.stopPlay();
    			voiceClipService = null;
	    		unbindService(voiceConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }

    /**
     * 解绑音效服务
     */
    private synchronized void unbindFxService()
    {
    	// Stops and unbinds before clearing the field; exceptions are swallowed.
    	try {
    		if(fxSoundService != null)
        	{
    			fxSoundService.stopPlay();
	    		unbindService(fxConnection);
				fxSoundService = null;
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * 绑定所有服务
     */
    private synchronized void bindAllServices()
    {
    	// Used when preview starts; services that are already bound just restart.
    	bindAudioService();
    	bindVoiceService();
    	bindFxService();
    }
    
    /**
     * 解绑所有服务
     */
    private synchronized void unbindAllServices()
    {
    	// Called from finishWithResult before the result is returned.
    	unbindAudioService();
    	unbindVoiceService();
    	unbindFxService();
    }
    /**
     * 暂停所有服务
     */
    private synchronized void pauseServices()
    {
    	// Pauses each bound service and skips unbound ones, so it can be called before any
    	// binding.
    	if(null != audioClipService)
    	{
    		audioClipService.pausePlay();
    	}
    	if(null != voiceClipService)
    	{
    		voiceClipService.pausePlay();
    	}
    	if(null != fxSoundService)
    	{
    		fxSoundService.pausePlay();
    	}
    }

    private void finishWithResult(boolean modified)
    {
        // The result code is the same for save and discard; only the clip list differs.
        int resultCode = 11;

        // Clears the storyboard views before the list is replaced.
        storyBoard.removeAllViews();
        // Discarding puts back the deep copy taken in getIntentData, before any edit.
        if(!modified)
        {
        	mediaDatabase.setClipArray(clipListCopy);
        }
        // The appended clips are reinserted after the possible restore, so they wrap whichever
        // list is returned; the head goes to index 0 and the tail to the end.
        if(headClip != null)
        {
            mediaDatabase.getClipArray().add(0, headClip);
        }
        if(tailClip != null)
        {
            mediaDatabase.getClipArray().add(
                mediaDatabase.getClipArray().size(), tailClip);
        }
        // Camera clip audio is added only when changes are kept.
        if(modified) mediaDatabase.addCameraClipAudio();

        // The player is stopped and released before its view is removed from the container.
        if (glPlayer != null)
        {
    	    glPlayer.stopVideo();
    	    glPlayer.release();
        }

        glContainer.removeAllViews();

        unbindAllServices();
        Intent intent = new Intent(this, EditorActivity.class);
        // The whole project travels back to EditorActivity in the result intent.
        intent.putExtra("serializableImgData", mediaDatabase);
        setResult(resultCode, intent);
        finish();
    }
    
    /**
     * 剪保存数据
     */
    private ArrayList<MediaClip> clipListCopy = new ArrayList<MediaClip>();
    /**
     * Set by any transition pick or popup action; decides whether back shows the save dialog.
     */
    private Boolean hasEdits = false;

    @Override
    public void onBackPressed()
    {
    	// Without edits the screen closes at once and restores the copied list.
    	if(hasEdits)
    	{
    		showSaveDialog();
    	}
    	else
    	{
        	finishWithResult(false);
    	}
    }

    /**
     * 退出提示
     */
    private void showSaveDialog()
    {
        // The positive button keeps the changes and the negative one discards them; the key
        // listener dismisses the dialog on any key and returns false.
        DialogUtils.showDialog(this, "",
                getString(R.string.save_operation), false, false,
                new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finishWithResult(true);
            }
        }, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	finishWithResult(false);
            }
        }, new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event)
            {
                dialog.dismiss();
                return false;
            }
        }, true);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    private void setupPlayer()
    {
        // The player is created only once; when it already exists only the engine is dropped, so
        // the block below builds it again.
        if (glPlayer == null)
        {
            if (glPlayer != null)
            {
                resetPlayback();
                glContainer.removeView(
                	glPlayer.getView());
                glPlayer.release();
                glPlayer = null;
            }
            // FxManager is initialised and given the display size for the new player, whose events
            // go to playbackHandler.
            FxManager.init();
            fxController = null;
            glPlayer = new VideoPlayer(this, playbackHandler);
            RelativeLayout.LayoutParams glViewParams = new RelativeLayout.LayoutParams(
            	glViewWidthDisplay, glViewHeightDisplay);
            glPlayer.getView().setLayoutParams(glViewParams);
            FxManager.setScreenSize(glViewWidthDisplay, glViewHeightDisplay);
            glPlayer.getView().setVisibility(View.VISIBLE);
            // The container is emptied before the new player view is added, so only one GL view is
            // ever in it.
            glContainer.removeAllViews();
            glContainer.addView(glPlayer.getView());
        }
        else
        {
            fxController = null;
        }

        LogUtil.info("OpenGL", "changeGlViewSizeDynamic" + " width:" + (glWidth) + " height:" + (glHeight));

        float oldHeightChange = glViewHeightChange;
        float oldWidthChange = glViewWidthChange;
        // Caches the measured view size, or glWidth and glHeight when the view has not been laid
        // out yet and reports 0.
        glWidthCache = (glPlayer.getView().getWidth() == 0) ? glWidth : glPlayer.getView().getWidth();
        glHeightCache = (glPlayer.getView().getHeight() == 0) ? glHeight : glPlayer.getView().getHeight();
        // onWindowFocusChanged sets editorWidth and editorHeight to glWidth and glHeight, so these
        // offsets are 0 there and glViewTop equals glOriginY.
        glViewWidthChange =  (editorWidth - glWidth) / 2f;
        glViewHeightChange = (editorHeight - glHeight) / 2f;
        glViewTop = glViewHeightChange + glOriginY;
        glViewBottom = glViewTop + glHeight;

        LogUtil.info("EditorActivity", "changeGlViewSizeDynamic" + " oldGlViewWidthChange:" + oldWidthChange
                    + " glViewWidthChange:" + glViewWidthChange
                    + " oldGlViewHeightChange:" + oldHeightChange
                    + " glViewHeightChange:" + (glViewHeightChange)
                    + " glOriginY:" + (glOriginY)
                    + " glViewTop:" + (glViewTop)
                    + " glViewTop:" + (glViewBottom));
        // A new engine starts at editorRenderTime with the clip range clipIndex to clipIndex + 1,
        // and message 8 then loads the project into it.
        if (fxController == null)
        {
        	glPlayer.setRenderTime(editorRenderTime);
            glPlayer.setClipRange(clipIndex, clipIndex + 1);
            fxController = new EditorEngine(this,
        		glPlayer, playbackHandler);
            LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE",
            	"changeGlViewSizeDynamic");
            Message msg = new Message();
        	msg.what = 8;
            playbackHandler.sendMessage(msg);
        }
    }

    private int storyBoardHeight = 0;

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Set on every focus change, including loss of focus.
        windowFocused = true;
        // The layout work runs once, on the first callback, when view heights can be read.
        if (needsLayout)
        {
            needsLayout = false;
            editorHeight = glHeight;
            editorWidth = glWidth;

            glOriginY = glContainer.getY();

            int actionBarHeight = getResources().getDimensionPixelSize(
            	R.dimen.actionbar_title_height);

    		LinearLayout llEditors = (LinearLayout) findViewById(R.id.lb_clip_tools);
    		
            // Height left for the player; for example 1920 - 112 - 494 - 200 = 1114 px.
            int glPlayerHeightMax = VideoEditorApplication.screenHeight
            	- actionBarHeight - storyBoardHeight
            	- transListView.getHeight();
    		glViewWidthDisplay = glWidth;
    		glViewHeightDisplay = glHeight;
    		// A taller GL view is scaled to fit while keeping its aspect ratio; 1080×1440 with
    		// 1114 px available becomes 835×1114 after truncation.
    		if(glHeight > glPlayerHeightMax)
    		{
    			glViewHeightDisplay = glPlayerHeightMax;
    			glViewWidthDisplay = (int)((float) glViewHeightDisplay / 
    					glHeight * glWidth);
    		}
            // The container takes the full screen width and the maximum height, and is centred
            // horizontally.
            FrameLayout.LayoutParams glPlayerParams = new FrameLayout.LayoutParams(
			    ConfigTransActivity.screenWidth, glPlayerHeightMax);
            glPlayerParams.gravity = Gravity.CENTER_HORIZONTAL;
            glContainer.setLayoutParams(glPlayerParams);

            this.setupPlayer();
            // Posted after setupPlayer has queued message 8, so it runs after that message; for a
            // video clip it seeks to trim start plus the offset into the clip, so trim 2000 ms,
            // clip start 5 s and render time 6.5 s give 3500 ms.
            playbackHandler.post(new Runnable() {

				@Override
				public void run() {
		            MediaClip clip = mediaDatabase.getClip(clipIndex);
		            if(clip != null && clip.mediaType == VideoEditData.VIDEO_TYPE)
		            {
	                    float clipstartTime = fxController.getClipStartTime(clipIndex);
	                    glPlayer.seekVideo(clip.getTrimStartTime()
		                        + (int) ((editorRenderTime - clipstartTime) * 1000));
		            }
				}
			});
            showTips();
        }
    }
    /**
     * 同步转场列表的选中项
     */
	private void syncTransSelection(int timelineIndex)
	{
		// Falls back to the database's current clip and does nothing if there is none.
		if(currentClip == null)
		{
    		currentClip = mediaDatabase.getCurrentClip();
            if (currentClip == null)
            {
                return;
            }
		}
        // The selection is changed only while the transition list is visible.
        if(transListView != null
        		&& transListView.getVisibility() == View.VISIBLE)
        {
    		// Material transitions (transId -1) are shown by their stored index, others by their
    		// id mapped back to a list position.
    		if(currentClip.fxTransEntityNew.transId == -1)
    		{
    			transAdapter.setSelectedPosition(
    				currentClip.fxTransEntityNew.index);
    		}
    		else 
    		{
	        	int position = FxManager.mapIdToFxType(
	        		currentClip.fxTransEntityNew.transId);
	        	transAdapter.setSelectedPosition(position);
    		}
    		
        }
	}
	/**
	 * 自定义对话框
	 */
	private void showAutoPopup(FxManager.AutoMode autoType,
		View.OnClickListener listener, int trType)
	{
	 	// Builds a full-width dialog with three options: apply the current value to all clips,
	 	// auto-assign, and clear all.
	 	View view = LayoutInflater.from(this).inflate(R.layout.popup_auto_select, null);
	 	final Dialog dialog = new FullWidthDialog(this, R.style.fade_dialog_style);
	 	dialog.setContentView(view);

		TextView optValues = (TextView) dialog.findViewById(R.id.opera_current_values);
		TextView autoValues = (TextView)dialog.findViewById(R.id.opera_auto_values);
		TextView clearAll = (TextView) dialog.findViewById(R.id.opera_all_clear);
		optValues.setText(R.string.use_trans_current_values);
		clearAll.setText(R.string.clear_trans_all_values);
        if(autoType == FxManager.AutoMode.FX_AUTO)
        {
    		autoValues.setText(R.string.use_auto_fx_values);
        	
        	// The apply-current option is hidden when the label is the none string; otherwise the
        	// name is put in quotes before the option text, so a name X gives "X": followed by the
        	// original text.
        	if(trType == R.string.editor_fx_type_none)
    		{
    			optValues.setVisibility(View.GONE);
    		}
    		else
    		{
    			optValues.setText(
    				new StringBuffer("\"").
    					append(context.getResources().getString(trType))
    					.append("\":").
    						append(optValues.getText()).toString());
    		}
        }
        else if(autoType == FxManager.AutoMode.TR_AUTO)
        {
    		autoValues.setText(R.string.use_auto_tr_values);
    		
    		if(trType == R.string.editor_trans_type_none)
    		{
    			optValues.setVisibility(View.GONE);
    		}
    		else
    		{
    			optValues.setText(
    				new StringBuffer("\"").
    					append(context.getResources().getString(trType))
    					.append("\":").
    						append(optValues.getText()).toString());
    		}
        }
		// Each option first passes the click to the given listener, which acts on the view id,
		// then dismisses the dialog if it is still showing and the activity is not finishing.
		optValues.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				if(context != null && !isFinishing() && dialog != null && dialog.isShowing())
				{
					dialog.dismiss();					
				}
			}
		});
		autoValues.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				if(context != null && !isFinishing() && dialog != null && dialog.isShowing())
				{
					dialog.dismiss();					
				}
			}
		});
		clearAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				if(context != null && !isFinishing() && dialog != null && dialog.isShowing())
				{
					dialog.dismiss();					
				}
			}
		});
		dialog.show();
	}

	/**
	 * Handles the auto popup's options for the mode it was built with: each option marks the
	 * project as edited, applies one of the all-clips modes to filters or transitions, and then
	 * resyncs the transition list.
	 */
	public class OperaClickListener implements android.view.View.OnClickListener
	{
    	private FxManager.AutoMode mAutoMode;

    	public OperaClickListener(
    		FxManager.AutoMode autoMode)
    	{
    		mAutoMode = autoMode;
    	}
		
		@Override
		public void onClick(View v)
		{
	        // Dispatches on the id of the tapped option view, so the listener can be shared by all
	        // three options.
	        switch (v.getId())
	        {
	            case R.id.opera_auto_values:
	            	hasEdits = true;
	            	autoSet();
	                break;
	            case R.id.opera_current_values:
	            	hasEdits = true;
	            	selectAllSet();
	                break;
	            case R.id.opera_all_clear:
	            	hasEdits = true;
	            	clearAllSet();
	                break;
	        }
			// Runs after every option so the list shows the current clip's new transition.
			syncTransSelection(-1);
		}

		private void autoSet()
		{
	    	if(mAutoMode == FxManager.AutoMode.FX_AUTO)
	    	{
	    		MobclickAgent.onEvent(context,
    				"CLICK_EDITOR_SCREEN_FX_SET_ALL_RANDOM");
	    		applyFxSelection(-1,
	    			FxManager.ValueSetMode.SET_ALL_AUTO_VALUES,
	    				false, true);
	    	}
	    	else if(mAutoMode == FxManager.AutoMode.TR_AUTO)
	    	{
	    		// Every clip gets a generated transition, since overwrite is true and the call is
	    		// not a clear.
	    		MobclickAgent.onEvent(context,
    				"CLICK_EDITOR_SCREEN_TRANS_SET_ALL_RANDOM");
	    		applyTransSelection(-1,
	    			FxManager.ValueSetMode.SET_ALL_AUTO_VALUES,
	    				false, true);
	    	}
		}
		
		private void selectAllSet()
		{
	    	if(mAutoMode == FxManager.AutoMode.FX_AUTO)
	    	{
	    		MobclickAgent.onEvent(context,
    				"CLICK_EDITOR_SCREEN_FX_SOMEONE_SET_ALL");
	    		applyFxSelection(-1,
	    			FxManager.ValueSetMode.
	    			SET_ALL_SELECT_VALUES, false, true);
	    	}
	    	else if(mAutoMode == FxManager.AutoMode.TR_AUTO)
	    	{
	    		MobclickAgent.onEvent(context,
    				"CLICK_EDITOR_SCREEN_TRANS_SOMEONE_SET_ALL");
	    		// Material transitions pass their stored index; others pass -1, and
	    		// applyTransSelection then uses the id stored by the auto button.
	    		if(currentClip.fxTransEntityNew.transId == -1)
        		{
	    			applyTransSelection(
	    				currentClip.fxTransEntityNew.index,
	    				FxManager.ValueSetMode.
	    				SET_ALL_SELECT_VALUES, false, true);
        		}
        		else
        		{
        			applyTransSelection(-1,
        				FxManager.ValueSetMode.
        				SET_ALL_SELECT_VALUES, false, true);
        		}
	    	}
		}
		
		private void clearAllSet()
		{
	    	if(mAutoMode == FxManager.AutoMode.FX_AUTO)
	    	{
	    		applyFxSelection(-1,
	    			FxManager.ValueSetMode.SET_ALL_NULL, false, true);
	    	}
	    	else if(mAutoMode == FxManager.AutoMode.TR_AUTO)
	    	{
	    		// Resets every clip to transition position 0.
	    		applyTransSelection(-1,
	    			FxManager.ValueSetMode.SET_ALL_NULL, false, true);
	    	}
		}
	}

	private class PreviewClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// A tap on the preview area pauses playback, and a tap on the button starts it; both
			// controls are disabled for delay_response_time to absorb repeated taps.
			switch (v.getId())
			{
				case R.id.conf_preview_container:
					if(glPlayer.isPlaying())
					{
						previewButton.setVisibility(View.VISIBLE);
						previewButton.setEnabled(false);
						previewContainer.setEnabled(false);
				        glPlayer.pauseVideo();
					    glPlayer.pause();
				        pauseServices();
				    	playbackHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								previewButton.setEnabled(true);
								previewContainer.setEnabled(true);
							}
						},getResources().getInteger(R.integer.delay_response_time));
					}
			    break;
				case R.id.conf_btn_preview:
					if(!glPlayer.isPlaying())
					{
						previewButton.setVisibility(View.GONE);
						previewButton.setEnabled(false);
						previewContainer.setEnabled(false);
						glPlayer.play();
				        glPlayer.playVideo();
				        // Binding also starts services that are already bound, so audio follows
				        // the preview.
				        bindAllServices();
	        			if(glPlayer.getPlayState() != -1)
	                    {
	                        glPlayer.setPlayState(-1);
	                    }
				    	playbackHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								previewButton.setEnabled(true);
								previewContainer.setEnabled(true);
							}
						},getResources().getInteger(R.integer.delay_response_time));
					}
				break;
			}
		}
	}
    /**
     * Clip index last seen by the handler, or -1 when unknown; messages compare it with the new
     * index to detect crossing into another clip.
     */
    int lastClipIndex = -1;
    /**
     * 播放处理程序
     */
    private class PlaybackHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
        	// Messages that arrive before the player and engine both exist are dropped.
        	if(glPlayer == null) return;
        	if(fxController == null) return;

        	// Message 0 keeps index 0, so it resets to the first clip with services synced to
        	// position 0 and not playing.
        	int index = 0;
            switch (msg.what)
            {
            //播放控制
	            case 0:
	            {
	                resetPlayback();
	                fxCurTime = 0;
	                lastClipIndex = -1;
	        		storyBoard.getSortClipAdapter()
	        			.selectPosition(index);
	                setCurrentClip(index, true);
	        		if(audioClipService != null)
	        			audioClipService.syncPosition(
	            			        		index, false);
	        		if(voiceClipService != null)
	        			voiceClipService.syncPosition(
	            			        		index, false);
	        		if(fxSoundService != null)
	        			fxSoundService.syncPosition(
	            			        		index, false);
	        		if(null != audioClipService)
	        		{
	        			audioClipService.syncPosition(
	            			        		index, false);
	        		}
	        		if(null != voiceClipService)
	        		{
	        			voiceClipService.syncPosition(
	            			        		index, false);
	        		}
	        		if(null != fxSoundService)
	        		{
	        			fxSoundService.syncPosition(
	            			        		index, false);
	        		}
		            glPlayer.resetPlay();
	            }
	    		break;
                case 6:
                {
                    // arg1 is 0 for a user tap and 1 for the follow-up sent after a rebuild in
                    // message 8.
                    int messageValue = msg.arg1;
                    currentClipIndex = (Integer) msg.obj;
        			ArrayList<MediaClip2> clipListTemp =
	        			fxController.getTimeline().getClipList();
	        		if(clipListTemp != null && clipListTemp.size() > 0)
	        		{
	        			// An index beyond the timeline's clips wraps to 0.
	        			if(currentClipIndex >= clipListTemp.size())
		        			currentClipIndex = 0;

	        			LogUtil.info("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS" + " cur_clip_index:" + lastClipIndex + " index:" + String.valueOf(currentClipIndex)
	        					+ " auto:" + messageValue);
	        			// Tapping the same clip again keeps the current video path instead of
	        			// resetting it.
	        			boolean keepClipSize = lastClipIndex == currentClipIndex ? true : false;
	        			lastClipIndex = currentClipIndex;
	        			MediaClip2 clipCur = clipListTemp.get(lastClipIndex);

	        			if(messageValue == 0)
	        			{
	        				glPlayer.setPlayState(1);
	        			}
	        			if (clipCur.type == MediaType.Video)
	        			{
	        				if(messageValue == 0)
	        				{
		        				needSeekVideo = true;
		        				LogUtil.info("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS MyView.resetVideoFilePath");
		        				if(!keepClipSize) glPlayer.resetVideoFilePath();
	        				}
	                        float startTrimTime = 0;
	                        startTrimTime = clipCur.trimStartTime;
	                        if(startTrimTime == 0)
	                        {
	                        	glPlayer.seekVideo(
	                        		(int) clipCur.gVideoClipStartTime);
	                        }
	                        else
	                        {
	                            // Maps timeline time into the source video; fxCurTime 12.0 s, clip
	                            // start 10.0 s and trim 1.5 s give 3.5 s, so the seek is to 3500
	                            // ms.
	                            float seekTime = fxCurTime - clipCur.gVideoClipStartTime + startTrimTime;
	            				glPlayer.seekVideo((int) (seekTime * 1000));
	                        }
	        			}
	        			else
	        			{
	                    	// Image clips stop the video and render a still; after a single-clip
	                    	// transition was set, the preview button is shown.
	                    	glPlayer.stopVideo();
	        				if(messageValue == 0)
	        				{
	        					glPlayer.resetVideoFilePath();
	        				}
	        				glPlayer.renderImage();
	                		if(transSet) previewButton.setVisibility(View.VISIBLE);
	            	    }
						storyBoard.getSortClipAdapter()
		        			.selectPosition(currentClipIndex);

						// Only a tap moves the render time to the clip; the follow-up keeps the
						// position the rebuild restored.
						if(messageValue == 0)
						{
							glPlayer.setRenderTime(fxController.getClipRenderTime(currentClipIndex));
						}
	            	    fxCurTime = glPlayer.getRenderTime();
	        			// The follow-up counts as paused, so only taps sync the services.
	        			setCurrentClip(currentClipIndex, messageValue == 1);
	            	    fxController.setClipSelected(true);
	        			
	        			if(messageValue == 0)
	        			{
		            	    syncTransSelection(-1);
	        			}
	        		}
                }
                break;
                case 3:
                {
	                Bundle data = msg.getData();
	                // Progress from the player, in seconds; services are then moved to the same
	                // time in ms.
	                fxCurTime = data.getFloat("cur_time");
	                totalTime = data.getFloat("total_time");
	                if(null != glPlayer)
					{
		                currentPlayTimeMs =
		                	(int)(glPlayer.getRenderTime() *1000);
		                if(null != audioClipService)
		        		{
		                	audioClipService.seekTo(
		        				currentPlayTimeMs);
		        		}
						if(null != voiceClipService)
		        		{
							voiceClipService.seekTo(
								currentPlayTimeMs);
		        		}
						if(null != fxSoundService)
		        		{
		        			fxSoundService.seekTo(
		        				currentPlayTimeMs);
		        		}
		                // During a transition preview the duration is turned into ms, with a
		                // negative duration replaced by 1000 ms; clip start 4.0 s and duration 2.0
		                // s stop playback once fxCurTime reaches 6.0 s.
		                if(transInProgress)
		                {
		                	int renderTime = (int) (1000 *currentClip.fxTransEntityNew.duration);
		                	int glDuration = renderTime < 0 ? 1000 : renderTime;
		                	if(glPlayer.isPlaying() && fxCurTime * 1000 >= glDuration +
		                			clipStartTime * 1000)
		                	{
		                		// Playback stops, returns to the saved render time with state 1,
		                		// and a video clip seeks to trim plus the offset of that time
		                		// within the clip.
		                		glPlayer.pause();
			                	pauseServices();
		                		glPlayer.setRenderTime(lastRenderTime);
		                        if(glPlayer.getPlayState() != 1)
		                        {
		                            glPlayer.setPlayState(1);
		                        }
		        				if(currentClip.mediaType == VideoEditData.VIDEO_TYPE)
		        				{
	        						glPlayer.seekVideo((int) (clipTrimStart * 1000 
			                		+ (lastRenderTime - clipStartTime) * 1000));
		        					LogUtil.info("handlers", "ooooooooooooooo" + (clipTrimStart * 1000 
			                		+ (lastRenderTime - clipStartTime) * 1000) + String.format("clipIndexStartTrimTime=%f ,clipRenderTime=%f ,clipIndexStartTime=%f",
			                				clipTrimStart, lastRenderTime, clipStartTime));
		        				}
			                	
			                	// 200 ms later the preview flag is cleared, and state -1 is set
			                	// again if the saved time is at least 1 s into a video clip.
			                	playbackHandler.postDelayed(new Runnable() {
									
									@Override
									public void run() {
										transInProgress = false;
				                		if(lastRenderTime >= clipStartTime + 1.0f
				            				&& currentClip.mediaType == VideoEditData.VIDEO_TYPE)
				                		{
				                			glPlayer.setPlayState(-1);
				                		}
									}
			                	},200);
		                	}
		                	// Clip tracking below is skipped while a transition preview runs.
		                	break;
		                }
		                // During normal playback the clip under fxCurTime is tracked; only a
		                // change of clip updates selection, current clip, play state and the
		                // transition list.
		                currentClipIndex = fxController.getClipIndex(fxCurTime);
		                fxController.setTimeChanged(false);
		    			if(lastClipIndex != currentClipIndex)
		    			{
		    				LogUtil.info("ClearVideoPath",
    							"EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME"
		    							+ " cur_clip_index:" + lastClipIndex + "index:" + String.valueOf(currentClipIndex)
		    							+ "fx_play_cur_time:" + fxCurTime);
		    				
		    				storyBoard.getSortClipAdapter()
		    					.selectPosition(currentClipIndex);

		        			// Services are synced only when the previous clip was unknown; later
		        			// clip changes count as paused.
		        			if(lastClipIndex == -1)
		        			{
		                        setCurrentClip(currentClipIndex, false);
		        			}
		        			else
		        			{
			                    setCurrentClip(currentClipIndex, true);
		        			}
		        			if(glPlayer.getPlayState() != -1)
		                    {
		                        glPlayer.setPlayState(-1);
		                    }
		        			syncTransSelection(-1);

	        				ArrayList<MediaClip2> clipList = fxController.getTimeline().getClipList();
		            		if(lastClipIndex >= 0 && clipList != null && 
		            			clipList.size() -1 >= lastClipIndex && currentClipIndex >= 0
		                		&& clipList.size() - 1 >= currentClipIndex)
		                	{
		            			MediaClip2 clipCur = clipList.get(lastClipIndex);
		            			MediaClip2 clipNext = clipList.get(currentClipIndex);
		                        // Moving from a video to an image stops the video and resets its
		                        // path.
		                        if (clipCur.type == MediaType.Video
		                        	&& clipNext.type == MediaType.Image)
		                		{
		                        	glPlayer.stopVideo();
									glPlayer.resetVideoFilePath();
		                		}
		                        else if (clipCur.type == MediaType.Image
		                        	&& clipNext.type == MediaType.Video)
		                		{

		                		}
		                	}
		    				lastClipIndex = currentClipIndex;
		    			}
		    			LogUtil.info("handler", "index:" + String.valueOf(currentClipIndex));
					}
                }
                break;
                case 4:
                {
                	// msg.obj must be a Float with the total time in seconds.
                	totalTime = (Float) msg.obj;
                }
                break;
                case 5:
    			{
    				Bundle data = msg.getData();
                    glPlayer.setPlayState(-1);
                    fxCurTime = (Float) msg.obj;
    				int total_time = (int) (totalTime * 1000);
    				int cur_time = (int) (fxCurTime * 1000);
    				LogUtil.info("Seek", "mag: curTime==0");
    				// Positions close to the start snap to 0: with a total of 60000 ms, 1000 ms
    				// gives a ratio of 60, which is 50 or more, so it snaps; 2000 ms gives 30 and
    				// is kept.
    				if (cur_time != 0)
    				{
    					int mag = total_time / cur_time;
    					LogUtil.info("Seek", "mag:" + mag);
    					if (mag >= 50)
    					{
    						fxCurTime = 0;
    					}
    				}
    				else
    				{
    					LogUtil.info("Seek", "mag: curTime==0");
    				}
                    // The render time is moved first, then services follow it.
                    float lastPlayTime = glPlayer.getRenderTime();
					glPlayer.setRenderTime(fxCurTime);
					syncServicesState(-1);

                    LogUtil.info("EDITORACTIVITY", "last_play_time:" + lastPlayTime
                                + ",fx_play_cur_time:" + fxCurTime);
    				String state = data.getString("state");
    				// A "move" state only moves the render time; any other state also updates the
    				// clip and video state.
    				if (!state.equals("move"))
    				{
    					currentClipIndex = fxController.getClipIndex(fxCurTime);
                        syncTransSelection(currentClipIndex);
	        			ArrayList<MediaClip2> clipList = fxController.getTimeline().getClipList();
	            		if(clipList != null)
	            		{
	            			// An unknown previous clip is taken as the clip under the new render
	            			// time.
	            			if(lastClipIndex < 0)
	            			{
	            				lastClipIndex = fxController.getClipIndex(glPlayer.getRenderTime());
	            			}
		            		int size = clipList.size();
		            		// Both indices must be inside the timeline's clip list before clips
		            		// are read.
		            		if(lastClipIndex < size && currentClipIndex < size)
		                	{
		                		MediaClip2 clipCur = clipList.get(lastClipIndex);
		                		MediaClip2 clipNext = clipList.get(currentClipIndex);
		                		// A state of 2 marks dragging; any other state clears the dragging
		                		// flag 200 ms later.
		                		if (data.getInt("state") == 2)
	                            {
		                			glPlayer.setDragging(true);
	                            }
	                            else
	                            {
	                            	playbackHandler.postDelayed(new Runnable() {

										@Override
										public void run() {
											glPlayer.setDragging(false);
										}
									},200);
	                            }
	                            LogUtil.info("EDITORACTIVITY",
	                            	"cur_clip_index:" + lastClipIndex + ",index:" + String.valueOf(currentClipIndex)
	                            		+ "clipCur.type=" + clipCur.type.toString());

	                            // Leaving a video clip for an image stops the video; staying
	                            // inside a video clip seeks the video to the matching offset.
	                            if (lastClipIndex != currentClipIndex && clipCur.type == MediaType.Video
	                                    && clipNext.type == MediaType.Image)
	                            {
	                            	glPlayer.stopVideo();
	                            }
	                            else if (lastClipIndex == currentClipIndex
	                                    && clipCur.type == MediaType.Video)
	                            {
									float startTrimStartTime = clipCur.trimStartTime;
	    							float seekTime = fxCurTime - clipCur.gVideoClipStartTime + startTrimStartTime;
		            				LogUtil.info("Seek", "seek FX_STATE_PLAY_DRAG_PROGRESS seekTime=" + seekTime);
		            				glPlayer.seekVideo((int) (seekTime * 1000));
	                            }
	                            // When the seek crosses into another clip, static video output
	                            // stops; a video clip resets its path only on "up", and an image
	                            // is rendered at once.
	                            if (lastClipIndex != currentClipIndex)
	                            {
		    						LogUtil.info("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS" + " cur_clip_index:" + lastClipIndex + " index"
		    								+ String.valueOf(currentClipIndex));
	                                MediaPin.stopVideoStatic();
	                                if (clipNext.type == MediaType.Video)
	                                {
	                                    String state2 = data.getString("state");
	                                    if (state2.equals("up"))
	                                    {
	                                        needSeekVideo = true;
	                                        LogUtil.info("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
	                                        glPlayer.resetVideoFilePath();
	                                    }
	                                }
	                                else
	                                {
	        							glPlayer.renderImage();
	                                }
	                                lastClipIndex = currentClipIndex;
	                                storyBoard.getSortClipAdapter()
	                    				.selectPosition(currentClipIndex);

	                                setCurrentClip(currentClipIndex, true);
	                            }
                                LogUtil.info("handler", "index:" + String.valueOf(currentClipIndex));
		                	}
	            		}
    				}
    			}
                break;
                case 7:
                {
                	Bundle data = msg.getData();
                	currentClipIndex = data.getInt("position");
                	data.getString("path");
                	// The engine reloads the clip at that position, then setupPlayer keeps the
                	// existing player and builds a new engine.
                	fxController.updateClip(currentClipIndex, true);
                	setupPlayer();
                }
                break;
//剪新增/删除/更新剪
                case 18:
                {
                	// After a clip move, camera clip audio is added before the rebuild in message
                	// 8.
                	mediaDatabase.addCameraClipAudio();
                	Message copyMagIsExcu = new Message();
                	LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE",
                		"FX_STATE_PLAY_INSERT_OLD_CLIP");
					copyMagIsExcu.what = 8;
			        playbackHandler.sendMessage(copyMagIsExcu);
                }
				break;
			//transition
	            case 11:
	            {
	            	// After a transition change, camera clip audio is added before the rebuild in
	            	// message 8.
	            	mediaDatabase.addCameraClipAudio();
	            	Message transMag = new Message();
	            	LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_TRANS_EFFECT");
	            	transMag.what = 8;
			        playbackHandler.sendMessage(transMag);
	            }
	    		break;
	            //effects
                case 10:
                {
					LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_FILTER_EFFECT");
					// The rebuild is queued first; the play-state change posted below runs after
					// it when arg1, the current clip's transId, is above 0.
					playbackHandler.sendEmptyMessage(8);
					if(msg.arg1 > 0)
					{
						playbackHandler.post(new Runnable() {

							@Override
							public void run() {
								glPlayer.setPlayState(1);
							}
						});
					}
                }
	    		break;
                case 8:
                {
					// Loads the current project into the engine and rebuilds it from time 0 before
					// playback resumes.
					fxController.setMediaDatabase(mediaDatabase);
                	fxController.rebuild(true, 0);
					// A transition preview restarts from the clip's start and trimmed video
					// offset; otherwise play state 1 is set.
					if(transInProgress)
					{
						glPlayer.setPlayState(-1);
						glPlayer.setRenderTime(clipStartTime);
                		glPlayer.seekVideo((int) (clipTrimStart * 1000));
                		glPlayer.play();
					}
					else
					{
						glPlayer.setPlayState(1);
					}
	            	// 200 ms later message 6 is sent with arg1 1 and the clip under fxCurTime, so
	            	// selection and current clip follow the rebuilt timeline without moving the
	            	// render time.
	            	playbackHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
                			Message copyMagIsExcu = new Message();
                			copyMagIsExcu.what = 6;
                			copyMagIsExcu.obj = fxController.getClipIndex(
                				fxCurTime);
                			copyMagIsExcu.arg1 = 1;
				            playbackHandler.sendMessage(copyMagIsExcu);
						}
					}, 200);
                }
            	break;
	            case 26:
	            {
	            	boolean transForceUdpate=msg.getData().getBoolean("state");
                    // Skipped when no seek is pending, the time has not changed since the last
                    // prepare and the message does not force it.
                    if (!needSeekVideo && lastSeekTime == fxCurTime && !transForceUdpate)
                    {
                        LogUtil.info("Seek", "prepared: break; fx_play_cur_time:" + fxCurTime);
                        break;
                    }
                    lastSeekTime = fxCurTime;
                    int tmp_cur_clip_index = fxController.getClipIndex(glPlayer.getRenderTime());
    				ArrayList<MediaClip2> clipList = fxController.getTimeline().getClipList();
                    LogUtil.info("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED" + " tmp_cur_clip_index:" + tmp_cur_clip_index);
            		if(clipList != null)
            		{
	            		MediaClip2 clipCur = clipList.get(tmp_cur_clip_index);
	                    if (clipCur.type == MediaType.Image){}
	                    else
	                    {
	                        float local_time = fxCurTime - clipCur.gVideoClipStartTime + clipCur.trimStartTime;
	                        LogUtil.info("Seek", "prepared: fx_play_cur_time:" + fxCurTime + " clipCur1.gVideoClipStartTime:"
	                            + clipCur.gVideoClipStartTime + " clipCur1.trimStartTime:" + clipCur.trimStartTime);
	                        LogUtil.info("Seek", "prepared: local_time:" + local_time + " needSeekVideo:" + needSeekVideo);
	                        // A video seeks only if it is trimmed or a seek was requested, and
	                        // only if more than 0.1 s into the clip or requested; fxCurTime 12 s,
	                        // clip start 10 s and trim 0.5 s give 2.5 s, sent as 2510 ms.
	                        if (clipCur.trimStartTime > 0 ||
	                            needSeekVideo)
	                        {
	                            if (local_time > 0.1 || needSeekVideo)
	                            {
	                                playbackHandler.postDelayed(new Runnable()
	                                {
	                                    @Override
	                                    public void run()
	                                    {
	                                        LogUtil.info("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
	                                        if(null != glPlayer)
	                                        {
		        								glPlayer.seekVideo(
		        									10 + (int) (local_time * 1000));
	                                        }
	                                    }
	                                }, 0);
	                            }
	                            needSeekVideo = false;
	                        }
	                        // Video playback is posted after any seek, so it starts from the new
	                        // position.
	                        playbackHandler.postDelayed(new Runnable()
	                        {
	                            @Override
	                            public void run()
	                            {
	                                if (null != glPlayer)
	                                {
	            						glPlayer.playVideo();
	                                }
	                            }
	                        }, 0);
	                    }
                    }
	            }
                break;

                case 27:
                {
                    // An unknown or out-of-range previous clip is replaced by the clip under the
                    // render time before its trim is read.
                    if(lastClipIndex < 0)
                    {
                        lastClipIndex = fxController.getClipIndex(glPlayer.getRenderTime());
                    }
                    int seek_complete = msg.getData().getInt("cur_time_seek_complete");
    				ArrayList<MediaClip2> clipList = fxController.getTimeline().getClipList();
                    if(clipList != null)
                    {
                    	if(lastClipIndex >= clipList.size())
                    	{
                    		lastClipIndex = fxController.getClipIndex(glPlayer.getRenderTime());
                    	}
	                    // Works out the timeline time matching the completed seek (clip start plus
	                    // seek time in seconds minus trim) and only logs it.
	                    float startTrimStartTime = clipList.get(lastClipIndex).trimStartTime;
	    				LogUtil.info("Seek", "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete=" + seek_complete + " trimStartTime=" + startTrimStartTime
	    							+ " new_time_float=" + (fxController.getClipStartTime(lastClipIndex)
	    									+ ((float) seek_complete / 1000 - startTrimStartTime)));
                    }
                }
                break;

                case 40:
                	// Applies only after a clip tap during a seek: arg1 of 0 or more is ms, so
                	// 2500 gives 2.5 s; a negative value uses the start of lastClipIndex's clip.
                	if(seekPending)
                	{
                		int seekTimeMs = msg.arg1;
                		float renderTime = seekTimeMs >= 0 ? seekTimeMs / 1000f
                			: fxController.getClipStartTime(lastClipIndex);
                		glPlayer.setRenderTime(renderTime);
                		seekPending = false;
                	}
                break;
            }
        }
    }
}

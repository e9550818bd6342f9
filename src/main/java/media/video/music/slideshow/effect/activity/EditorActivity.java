package media.video.music.slideshow.effect.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.umeng.socialize.UMShareListener;
import hl.productor.engine.VideoPlayer;
import media.video.music.slideshow.effect.EditorEngine;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.adapter.BgSelectAdapter;
import media.video.music.slideshow.effect.adapter.EditAdvanceAdapter;
import media.video.music.slideshow.effect.adapter.ThemeFilterAdapter;
import media.video.music.slideshow.effect.materialdownload.DownloadListener2;
import media.video.music.slideshow.effect.model.FxEntity;
import media.video.music.slideshow.effect.playback.BusMessage;
import media.video.music.slideshow.effect.playback.MessageListener;
import media.video.music.slideshow.effect.service.AudioClipService;
import media.video.music.slideshow.effect.service.FxSoundService;
import media.video.music.slideshow.effect.service.VoiceClipService;
import media.video.music.slideshow.effect.tool.LoadingDialog;
import media.video.music.slideshow.effect.tool.MSeekbarNew;
import media.video.music.slideshow.effect.view.HorizontalListView;
import media.video.music.slideshow.effect.view.panel.EffectPanel;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * Serves as its own touch, seek-bar and download listener, so callbacks of all three kinds arrive
 * on this one instance.
 */
public class EditorActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
		DownloadListener2 {

	// Refreshes the editor when a message of type 6 to 9 arrives
	private class EditorMessageListener implements MessageListener {
		@Override
		public void onMessage(BusMessage message) {
			// Any type outside 6 to 9 is dropped by the default branch, so a new message type
			// needs its own case here to reach the editor.
			switch (message.getType()) {
				case 6:
				case 7:
				case 8:
				case 9:
					// The listener is an inner class, so it reaches the enclosing activity through
					// EditorActivity.this and keeps that activity referenced for as long as the
					// listener itself is reachable.
					EditorActivity.this.handleServiceMessage();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Static fields are shared by every instance of this activity and outlive any one of them, so
	 * whichever instance writes last overwrites the value the others see.
	 */
	public static int glViewWidth;
	public static int glViewHeight;
	public static Context appContext;
	public static EditorActivity instance;
	public static Bitmap cachedBitmap = null;
	/**
	 * Parallel to labelResIds, two entries each; index i of both arrays describes the same item.
	 */
	public static int[] iconResIds = new int[] { R.drawable.icon_music_local, R.drawable.icon_effect_none };
	public static int[] labelResIds = new int[] { R.string.music_preload_loacal, R.string.effectnone };
	/**
	 * Two entries, matching the length of iconResIds and labelResIds.
	 */
	public static String[] emptyNames = new String[] { "", "" };
	/**
	 * Ten entries, so valid indexes run from 0 to 9; index 0 holds the no-transition name.
	 */
	public static String[] transitionNames = { "OUTPUT_TRANS_NONE", "OUTPUT_TRANS_CLOCK", "OUTPUT_TRANS_IRIS_INOUT",
			"OUTPUT_TRANS_DISSOLUTION", "OUTPUT_TRANS_SHUTTERS", "OUTPUT_TRANS_DISSOLVE", "OUTPUT_TRANS_REDUCE",
			"OUTPUT_TRANS_RIGHT", "OUTPUT_TRANS_WHITE", "OUTPUT_TRANS_BLACK" };
	/**
	 * Parallel to toolbarTextIds: both hold eleven entries, and entry i of one pairs with entry i
	 * of the other, so a tool is added or removed at the same position in both.
	 */
	public static int[] toolbarIconIds = new int[] { R.drawable.ic_proeditor_clipedit, R.drawable.ic_proeditor_subtitle,
			R.drawable.ic_proeditor_effects, R.drawable.ic_proeditor_gif, R.drawable.ic_proeditor_multimusic,
			R.drawable.ic_proeditor_sticker, R.drawable.ic_proeditor_transition, R.drawable.ic_proeditor_fliter,
			R.drawable.ic_proeditor_sound, R.drawable.ic_proeditor_draw, R.drawable.ic_proeditor_addclip };
	/**
	 * Must keep the same length and order as toolbarIconIds.
	 */
	public static int[] toolbarTextIds = new int[] { R.string.toolbox_clip_edit, R.string.toolbox_text, R.string.editor_fx,
			R.string.editor_gif, R.string.toolbox_multi_music, R.string.editor_sticker, R.string.editor_title_trans, R.string.toolbox_fx,
			R.string.toolbox_sound, R.string.editor_draw, R.string.editor_addclip };
	/**
	 * Null until assigned, so readers must handle the null case.
	 */
	public static Intent pendingIntent = null;
	public static int videoWidth = 0;
	public static int videoHeight = 0;
	/**
	 * Starts true and, being static, keeps whatever value the last instance gave it.
	 */
	public static boolean autoPlay = true;
	private int soundIndex;
	private RelativeLayout topBar;
	private RadioGroup rgGroup;
	private ImageView tbIndicator;
	private RelativeLayout durationContainer;
	private LinearLayout moveLayout;
	private RelativeLayout controlLayout;
	private SeekBar bottomDurationSeekBar;
	private RelativeLayout controlbarLayout;
	private LinearLayout addMusicLayout;
	private LinearLayout soundInfoLayout;
	private RelativeLayout soundInfoContainer;
	private TextView musicNameView;
	private TextView musicDuration;
	private HorizontalListView clipList;
	private EditAdvanceAdapter effectAdapter;
	private HorizontalListView musicList;
	private ThemeFilterAdapter musicAdapter;
	private String loadType;
	private boolean isPaused;
	private RelativeLayout controlParent;
	private MSeekbarNew rightSectionSeekBar;
	private TextView curTimeTextView;
	private TextView totalTimeTextView;
	private Button playButton;
	private Button addMusicButton;
	private Button deleteButton;
	private Button addClipButton;
	private boolean exported;
	private boolean isBusy;
	private Handler handler;
	private boolean needReset;
	private HorizontalListView advanceList;
	private EditAdvanceAdapter advanceAdapter;
	private Button watermarkButton;
	private boolean isBarScroll;
	private boolean hasBeenScroll;
	private HorizontalListView themeList;
	private EditAdvanceAdapter themeAdapter;
	private RelativeLayout.LayoutParams markerLayoutParams;
	private RelativeLayout playerContainer;
	private LinearLayout musicSettingLayout;
	private TextView selectDuration;
	private Toolbar toolbar;
	private EffectPanel effectPanel;
	private View menuView;
	private EditorMessageListener messageListener;
	private PopupWindow popupWindow;
	private LinearLayout textSettingLayout;
	private TextView tvStart;
	private TextView tvEnd;
	private SeekBar textSeekBar;
	private LoadingDialog loadingDialog;
	private int contestId;
	private RadioButton tvEdit;
	private RadioButton tvAddmusic;
	private RadioButton tvTwirl;
	private RadioButton tvSound;
	private boolean exportFinished;
	private long lastClickTime;
	private boolean isExportDialogShown;
	private int beginMarkerPos;
	private int endMarkerPos;
	private int exportQuality;
	private int exportIndex;
	int screenWidth;
	int screenHeight;
	/**
	 * Blank final: set once during construction and never reassigned afterwards.
	 */
	private final String logTag;
	private AudioClipService mAudioClipService;
	private VoiceClipService mVoiceClipService;
	private FxSoundService mFxSoundService;
	private int toolIndex;
	private VideoPlayer videoPlayer;
	private int playState;
	public boolean isPlaying;
	private boolean needAutoPlay;
	private float playPosition;
	private int musicIndex;
	private String[] advanceClickEvents;
	private String[] musicClickEvents;
	private EditorEngine mEditorEngine;
	private boolean isFirst;
	private MediaDatabase project;
	private MediaClip currentClip;
	private int clipIndex;
	private int clipCount;
	private String projectPath;
	private PowerManager.WakeLock wakeLock;
	private float startTime;
	private float endTime;
	private float totalDuration;
	private int seekPosition;
	private boolean autoPlayEnabled;
	private boolean isMuted;
	private boolean isLooping;
	private String sourceName;
	private int fromType;
	private boolean hasMusic;
	private boolean hasSound;
	private FxEntity fxEntity;
	private int selectedTransition;
	Dialog exportDialog;
	private boolean isSeeking;
	private int seekProgress;
	private boolean isMenuShown;
	private boolean isPreviewing;
	private boolean isEditing;
	private boolean isClipChanged;
	private int previewWidth;
	private int previewHeight;
	private UMShareListener shareListener;
	private float downX;
	private float downY;
	float touchX;
	float touchY;
	int touchIndex;
	float touchScale;
	private boolean isTouching;
	private int touchMode;
	/**
	 * Final reference: bound once during construction, after which code can post to this handler
	 * but never replace it.
	 */
	final Handler uiHandler;
	boolean isRendering;
	private boolean isServiceBound;
	private boolean isVoiceBound;
	private boolean isFxSoundBound;
	private int renderTime;
	private float volumeScale;
	private ServiceConnection audioConnection;
	private ServiceConnection voiceConnection;
	private ServiceConnection fxSoundConnection;
	/**
	 * These three are blank finals, like logTag and uiHandler, so each must be assigned exactly
	 * once in every constructor or the class does not compile.
	 */
	private final int stateNone;
	private final int stateFirst;
	private final int stateSecond;
	private BroadcastReceiver adInstallReceiver;
	int exportState;
	int exportWidth;
	int exportHeight;
	int exportDuration;
	int exportProgress;
	int exportCount;
	private boolean isExporting;
	private boolean isCancelled;
	Dialog volumeDialog;
	SeekBar volumeSeekBar;
	TextView volumeText;
	boolean volumeChanged;
	boolean soundChanged;
	private Handler exportHandler;
	boolean isVoiceMode;
	boolean isFxMode;
	private View.OnClickListener toolClickListener;
	private long playStartTime;
	private long playEndTime;
	private View.OnTouchListener seekTouchListener;
	private BgSelectAdapter effectListener;
	private Dialog ratioDialog;
	private RadioGroup ratioGroup;
	private int ratioIndex;
	private int selectedRatio;
}

/*
 * Lets the user pick a colour filter for each clip of a slideshow project while a live preview
 * plays. The project arrives as a serialized MediaDatabase in the intent. Clips flagged
 * isAppendClip at either end are set aside, and a deep copy of the remaining list is kept for
 * discarding. The OpenGL preview (VideoPlayer) and its EditorEngine are built only when the window
 * first gains focus. After that most changes travel as messages to PlayHandler on the UI thread,
 * which reloads the database into the engine, seeks video and keeps the storyboard and filter
 * strip selections in step. Music, voice and sound-effect tracks run in three bound services that
 * are played, paused and seeked together with the preview, and finishing returns the database with
 * result code 11.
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
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import hl.productor.engine.VideoPlayer;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;

import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.EditorEngine;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.ThemeFilterAdapter;
import media.video.music.slideshow.effect.fx.FxManager;
import media.video.music.slideshow.effect.model.EffectItem;
import media.video.music.slideshow.effect.model.FilterEffect;
import media.video.music.slideshow.effect.model.MediaClip2;
import media.video.music.slideshow.effect.service.AudioClipService;
import media.video.music.slideshow.effect.service.FxSoundService;
import media.video.music.slideshow.effect.service.VoiceClipService;
import media.video.music.slideshow.effect.tool.FullWidthDialog;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.tool.TipPopup;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.SerializationUtil;
import media.video.music.slideshow.effect.util.SystemRuntimeInfo;
import media.video.music.slideshow.effect.view.HorizontalListView;
import media.video.music.slideshow.effect.view.StoryBoardView;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Listens for taps on the storyboard grid and for the storyboard's clip callbacks. Of those
 * callbacks only onClipMoved does any work; the select, delete and list-changed callbacks are
 * empty.
 */
public class ConfigFilterActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, StoryBoardView.ClipMoveListener, StoryBoardView.ClipEventListener {
    /**
     * Static, so the values are shared by every instance. onCreate copies the editor's preview
     * size into these, and onWindowFocusChanged scales from them to fit the space left on screen.
     */
    public static int savedGlWidth = 0;
    public static int savedGlHeight = 0;
    /**
     * Filled in onCreate from the default display metrics; the preview container takes screenWidth
     * as its width.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    private final String logTag = "ConfigFilterActivity";
    private RelativeLayout glViewContainer;//添加预览的容器
    private FrameLayout previewContainer;
    private StoryBoardView storyBoardView;
    private HorizontalListView filterListView;
    private VideoPlayer glView = null;
    private Button previewButton;
    /**
     * Render time in milliseconds, refreshed on each time-update message and pushed to the three
     * audio services.
     */
    private int currentTimeMs;
    private int popupDelay;
    Button autoFxButton;
    /**
     * Start position of the preview in seconds. It is read from the intent, dropped to 0 when a
     * head clip is set aside, and moved near the end when the clip index is clamped.
     */
    private float editorRenderTime;
    /**
     * Index of the clip being edited, in the list without the appended clips. It is also the first
     * clip of the range given to the player.
     */
    private int editorClipIndex;
    private Handler uiHandler;
    private MediaDatabase mediaDatabase;
    private EditorEngine fxPlayer;
    /**
     * Clip that a filter-strip tap writes to. Several paths refill it from the database's current
     * clip when it is null.
     */
    private MediaClip currentClip;
    private int clipPosition;

    private AudioClipService audioClipService = null;
    private AudioClipService audioService = null;
    private VoiceClipService voiceService = null;
    private FxSoundService fxSoundService = null;
    private Context activityContext;
    private ArrayList<MediaClip> originalClips = new ArrayList<MediaClip>();
    /**
     * Boxed index of the clip under the playhead. Message 6 assigns it by casting msg.obj, so that
     * message must carry an Integer.
     */
    private Integer playingClipIndex;


    private Toolbar toolbar;
    private boolean tipsShown = false;
    private int storyBoardHeight = 0;
    /**
     * Preview size in pixels, worked out in onWindowFocusChanged before initGlView reads it for
     * the player's layout and FxManager's screen size.
     */
    public int glViewWidth = 0;
    public int glViewHeight = 0;

    private ThemeFilterAdapter filterAdapter;

    /**
     * Set in onPause only if the preview was playing, so that onResume restarts playback only in
     * that case.
     */
    boolean resumePlayback = false;

    /**
     * Raised when a storyboard clip is tapped while the player is paused; message 40 performs one
     * seek and clears it.
     */
    private boolean seekPending;

    /**
     * Clip the handler last treated as current. The value -1 means unknown, and several cases then
     * recompute it from the player's render time.
     */
    int curClipIndex = -1;
    float touchX = 0;
    float touchY = 0;
    /**
     * Playhead position in seconds as last reported by the engine or set by a drag or clip switch.
     */
    float fxPlayCurTime = 0;
    /**
     * Time of the last handled video-prepared message. A repeat at the same time is skipped unless
     * a seek is pending or the message's state flag is set.
     */
    float lastPreparedTime = 0;
    float fxTotalTime = 0f;
    /**
     * Set when a clip switch needs the video decoder to seek once it reports prepared (message
     * 26), and cleared there.
     */
    private boolean needSeekVideo = false;

    private final int noneState = -1;
    private final int offState = 0;
    private final int onState = 1;


    /**
     * When the music service connects it gets the project music and sound list, starts playing and
     * is attached to the player. Until then audioService stays null and every seek, pause and
     * update skips it.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            audioService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            audioService = ((AudioClipService.AudioBinder) service).getService();
            if (audioService != null) {
                audioService
                        .setMusic(mediaDatabase.f_music, mediaDatabase.f_music);
                audioService.setSoundList(mediaDatabase.getSoundList());
                audioService.play();
                audioService.setPlayer(glView);
            }
        }
    };

    /**
     * Same pattern as the music connection, but it feeds the voice list.
     */
    private ServiceConnection voiceConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            voiceService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            voiceService = ((VoiceClipService.VoiceBinder) service).getService();
            if (voiceService != null) {
                voiceService
                        .setMusic(mediaDatabase.f_music, mediaDatabase.f_music);
                voiceService.setVoiceList(mediaDatabase.getVoiceList());
                voiceService.play();
                voiceService.setPlayer(glView);
            }
        }
    };


    private final int initialMode = 1;

    float glViewY = 0;

    /**
     * Unlike the other two connections, it pushes the current render time in milliseconds before
     * play so the effect sounds start at the preview's position, as long as the player already
     * exists.
     */
    private ServiceConnection fxConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            fxSoundService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            fxSoundService = ((FxSoundService.FxSoundBinder) service).getService();
            if (fxSoundService != null) {
                fxSoundService.setFxSoundList(mediaDatabase.getFxSoundEntityList());
                if (glView != null) {
                    fxSoundService.updateTime((int) (glView.getRenderTime() * 1000f));
                }
                fxSoundService.play();
                fxSoundService.setPlayer(glView);
            }
        }
    };

    private int editorGlWidth = 0;
    private int editorGlHeight = 0;
    float lastPlayTime = 0;
    private float seekBaseTime = 0;
    int pendingClipIndex = -1;

    /**
     * Set at the end of initViews and consumed by the first onWindowFocusChanged, so the preview
     * is sized and created only once.
     */
    boolean layoutReady = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // loadIntentData has to run before initViews, because initViews binds the storyboard to
        // the database and preselects editorClipIndex.
        super.onCreate(savedInstanceState);
        activityContext = this;
        setContentView(R.layout.activity_conf_filter);
        loadIntentData();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        initViews();
        // The editor's sizes are only known after loadIntentData, so the statics are copied here
        // rather than at declaration.
        savedGlWidth = editorGlWidth;
        savedGlHeight = editorGlHeight;
        popupDelay = getResources().getInteger(R.integer.popup_delay_time);
    }

    /**
     * Reads the project and the editor's position from the extras and sets aside any appended
     * clips at the ends. It also clamps the clip index and picks the clip to edit. Every field it
     * sets stays at its default when the intent has no extras.
     */
    private void loadIntentData() {

        Bundle bundle = getIntent().getExtras();
        LogUtil.debug(logTag, "getIntentData....bundle:" + bundle);
        if (bundle != null) {
            Intent intent = getIntent();
            mediaDatabase = (MediaDatabase) intent
                    .getSerializableExtra("serializableImgData");
            editorRenderTime = intent.getFloatExtra("editorRenderTime", 0f);
            editorClipIndex = intent.getIntExtra("editorClipIndex", 0);

            ArrayList<MediaClip> clipList = mediaDatabase.getClipArray();
            // The removed end clips are held in tailClip and headClip so finishEditing can put
            // them back; a null field means nothing was removed at that end.
            tailClip = clipList.get(clipList.size() - 1);
            if (tailClip.isAppendClip) {
                clipList.remove(clipList.size() - 1);
            } else {
                tailClip = null;
            }
            headClip = clipList.get(0);
            if (headClip.isAppendClip) {
                clipList.remove(0);
                // With a head clip set aside, the preview starts at timeline zero instead of the
                // editor's time.
                editorRenderTime = 0;
            } else {
                headClip = null;
            }
            // Clamps an index past the end to the last clip and starts 100 ms before the total
            // duration. Example: 5 clips, index 7 and 20000 ms total give index 4 and 19.9 s.
            if (editorClipIndex >= clipList.size()) {
                editorClipIndex = clipList.size() - 1;
                editorRenderTime = (float) (mediaDatabase
                        .getTotalDuration() - 100) / 1000f;
            }
            // Snapshot of the trimmed clip list used to restore it when the user discards changes.
            // It is a deep copy so that filters later set on the live clips do not leak into it.
            // It is filled before this method returns, so it is complete before any edit.
            originalClips.addAll(SerializationUtil
                    .deepCopyList(mediaDatabase.getClipArray()));
            // Both default to 0 when the editor did not send a size.
            editorGlWidth = intent.getIntExtra("glWidthEditor", 0);
            editorGlHeight = intent.getIntExtra("glHeightEditor", 0);

            clipPosition = editorClipIndex;

            LogUtil.debug(logTag, "getIntentData....clipPosition:" + clipPosition);
            // Picks the clip under editorClipIndex as the one the filter strip edits first.
            currentClip = mediaDatabase.getClip(clipPosition);
        }
    }

    /**
     * Sizes and binds the storyboard, wires the preview controls, the toolbar and the filter
     * strip, and creates the handler. The GL preview itself is left for onWindowFocusChanged.
     */
    private void initViews() {


        storyBoardView = (StoryBoardView) findViewById(R.id.choose_storyboard_view_fx);
        int height;
        // The storyboard height is 225 px on 480-wide screens and otherwise 494/1080 of the width.
        // Example: a 720 px width gives 494*720/1080 = 329 with integer division.
        if (VideoEditorApplication.screenWidth == 480) {
            height = 225;
        } else {
            height = 494 * VideoEditorApplication.screenWidth / 1080;
        }

        // Kept so that onWindowFocusChanged can subtract it from the screen height when sizing the
        // preview.
        storyBoardHeight = height;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        storyBoardView.setAllowLayout(true);
        storyBoardView.setLayoutParams(params);
        storyBoardView.setVisibility(View.VISIBLE);
        // True until the first tap on the filter strip, so that first tap always applies a filter.
        canSelectFilter = true;
        previewContainer = (FrameLayout) findViewById(R.id.conf_preview_container);
        previewButton = (Button) findViewById(R.id.conf_btn_preview);
        glViewContainer = (RelativeLayout) findViewById(R.id.conf_rl_fx_openglview);
        // One listener instance serves both the preview area, which pauses, and the play button,
        // which plays; it tells them apart by view id.
        PreviewClickListener previewClick = new PreviewClickListener();

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle(getResources().getText(R.string.toolbox_fx));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);

        previewContainer.setOnClickListener(previewClick);
        previewButton.setOnClickListener(previewClick);


        storyBoardView.setBtnExpandVisible(View.VISIBLE);
        storyBoardView.setData(mediaDatabase.getClipArray());
        storyBoardView.getSortClipGridView().smoothScrollToPosition(0);
        storyBoardView.getSortClipGridView().setOnItemClickListener(this);
        storyBoardView.setMoveListener(this);

        storyBoardView.getSortClipAdapter().setSelectionVisible(true);
        storyBoardView
                .getSortClipAdapter()
                .setMarkerResId(R.drawable.edit_clip_select_bg);
        storyBoardView.getSortClipAdapter().setDeleteVisible(false);
        // Highlights the clip passed in by the editor so the storyboard matches the clip the strip
        // will edit.
        storyBoardView.getSortClipAdapter().selectPosition(
                editorClipIndex);

        storyBoardView.setTextBeforeVisible(View.GONE);

        filterListView = (HorizontalListView) findViewById(R.id.hlv_fx);
        // The strip lists the 32 theme positions built by buildFilterList(1); a position is later
        // turned into an fx id with mapThemeToFxId.
        filterAdapter = new ThemeFilterAdapter(activityContext, buildFilterList(1), true, 1);
        filterListView.setAdapter(filterAdapter);
        filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tap applies on the first tap since creation, when no clip is set, when the
                // clip has no filter, or when the position differs from the clip's stored index.
                // Tapping the filter the clip already has does nothing.
                if (canSelectFilter || currentClip == null || currentClip.fxFilterEntity == null || currentClip.fxFilterEntity.index != position) {
                    // Marks the session as edited, so the back button asks whether to save.
                    hasUserChanges = true;
                    canSelectFilter = false;
                    filterAdapter.setSelectedPosition(position);
                    // The fx id here only builds the analytics event name; applyFilter maps the
                    // position again itself.
                    final int currentValues = FxManager.mapThemeToFxId(position);
                    MobclickAgent.onEvent(activityContext,
                            FxManager.getFxDisplayString(currentValues, 3));
                    // isClickClip is false, so after setting the filter applyFilter posts message
                    // 10, which reloads the database into the engine.
                    applyFilter(position,
                            FxManager.ValueSetMode.SET_ONE_SELECT_VALUES, false, true);
                }

            }
        });

        // Opens the popup with the bulk options: auto values for every clip, the current filter
        // for every clip, or clear all.
        autoFxButton = (Button) findViewById(R.id.bt_autofx_editor_activity);

        autoFxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A clip without a filter entity counts as the first theme filter. The filter id
                // is stored as the current value so that the "apply current to all" option in the
                // popup can use it.
                int filterId = currentClip.fxFilterEntity != null
                        ? currentClip.fxFilterEntity.filterId : FxManager.mapThemeToFxId(0);
                // Key 2 gives the filter's name string resource. The popup compares it with the
                // "none" string to decide whether to show the "use current" row.
                int fxNameId = FxManager
                        .getFxDisplayInteger(filterId, 2);
                mediaDatabase.setFX_CURRENT_VALUES(filterId);
                showAutoPopup(FxManager.AutoMode.FX_AUTO, new PopupOptionListener(
                        FxManager.AutoMode.FX_AUTO), fxNameId);
            }
        });

        // Created last, yet before initGlView, because the player and engine are handed this
        // handler and report to it.
        uiHandler = new PlayHandler();


        layoutReady = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }


    /**
     * Home goes through onBackPressed so unsaved changes still prompt; the tick saves without
     * asking.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_next_tick) {
            finishEditing(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds one strip item per theme position. For position i, mapThemeToFxId gives the fx id,
     * key 1 gives its icon resource and key 2 its name string resource. Only type 1 fills the
     * arrays, and the one caller passes 1.
     */
    private List<EffectItem> buildFilterList(int type) {
        int[] resId = null;
        int[] iconId = null;

        switch (type) {
            case 1:
                int count = 32;
                iconId = new int[count];
                resId = new int[count];

                for (int i = 0; i < iconId.length; i++) {
                    int type2 = FxManager.mapThemeToFxId(i);
                    iconId[i] = FxManager.getFxDisplayInteger(type2, 1);
                    resId[i] = FxManager.getFxDisplayInteger(type2, 2);
                }
                break;
        }
        List<EffectItem> list = new ArrayList<EffectItem>();
        for (int i = 0; i < iconId.length; i++) {
            EffectItem item = new EffectItem();
            item.iconResId = iconId[i];
            item.name = getResources().getString(resId[i]);
            list.add(item);
        }
        return list;
    }

    /**
     * Writes filters into clips in one of four modes, then records the mode index.
     * SET_ONE_SELECT_VALUES sets the tapped filter on the current clip. SET_ALL_AUTO_VALUES gives
     * each clip a generated filter timed to that clip. SET_ALL_SELECT_VALUES spreads the
     * remembered filter over all clips. SET_ALL_NULL resets every clip to position 0. Unless
     * isClickClip is set, it ends by asking the handler to reload the engine.
     */
    public void applyFilter(int index, FxManager.ValueSetMode valuesMode, boolean isClickClip,
                            boolean isOnClip) {
        if (valuesMode == FxManager.ValueSetMode.SET_ONE_SELECT_VALUES) {
            // The filter covers the whole clip, from time 0 to a very large end time.
            final FilterEffect fxEntity = new FilterEffect();
            fxEntity.index = index;
            fxEntity.startTime = 0;
            fxEntity.endTime = 10000000000.0f;
            fxEntity.filterId = FxManager.mapThemeToFxId(index);
            // If no clip can be found at all it returns early, so neither the filter mode nor the
            // engine reload is touched.
            if (currentClip == null) {
                currentClip = mediaDatabase.getCurrentClip();
                if (currentClip == null) {
                    return;
                }
            }
            currentClip.setFxFilter(fxEntity);
            // Remembering the fx id lets the popup's "apply current to all" reuse it later.
            mediaDatabase.setFX_CURRENT_VALUES(fxEntity.filterId);
        } else if (valuesMode == FxManager.ValueSetMode.SET_ALL_AUTO_VALUES) {
            // The generated array holds one theme position per clip, read by the clip's index i,
            // so its length has to match the clip count.
            final int[] autoValues = FxManager.generateFxSequence(
                    mediaDatabase.getClipArray().size(), FxManager.AutoMode.FX_AUTO, isClickClip);
            for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
                final MediaClip clip = mediaDatabase.getClipArray().get(i);
                // With isClickClip true and isOnClip false, clips that already have a filter
                // (index above -1) keep it. Calls in this class pass isClickClip false, so here
                // every clip is overwritten.
                if (isClickClip && !isOnClip) {
                    if (clip.fxFilterEntity != null
                            && clip.fxFilterEntity.index > -1) {
                        continue;
                    }
                }

                LogUtil.debug("autoValues by FX", "" + autoValues[i]);

                FilterEffect filerFxEntity = new FilterEffect();
                filerFxEntity.index = autoValues[i];
                // clipStartTime returns whole milliseconds and the division is integer, so a start
                // of 3500 ms is stored as 3.
                filerFxEntity.startTime = clipStartTime(i) / 1000;
                filerFxEntity.endTime = filerFxEntity.startTime
                        + clip.duration / 1000;
                filerFxEntity.filterId = FxManager.mapThemeToFxId(autoValues[i]);
                clip.setFxFilter(filerFxEntity);
                // Refreshes the strip from the current clip's filter, which may be one just
                // replaced in this loop.
                syncFilterSelection(-1);
            }
        } else if (valuesMode == FxManager.ValueSetMode.SET_ALL_SELECT_VALUES) {
            FilterEffect fxEntity = new FilterEffect();
            // Without a clip click the remembered fx id is used. Key 0 turns that fx id back into
            // a strip position for index, while filterId keeps the fx id.
            final int index2 = isClickClip ? index : mediaDatabase
                    .getFX_CURRENT_VALUES();
            fxEntity.index = FxManager.getFxDisplayInteger(index2, 0);

            fxEntity.startTime = 0;
            fxEntity.endTime = 10000000000.0f;
            if (isClickClip) {
                fxEntity.filterId = index;
            } else {
                fxEntity.filterId = mediaDatabase.getFX_CURRENT_VALUES();
            }
            ArrayList<MediaClip> clipList = mediaDatabase.getClipArray();
            if (clipList != null) {
                for (int i = 0; i < clipList.size(); i++) {
                    final MediaClip clip = mediaDatabase.getClipArray().get(i);
                    if (isClickClip && !isOnClip) {
                        if (clip.fxFilterEntity != null
                                && clip.fxFilterEntity.index > -1) {
                            continue;
                        }
                    }
                    clip.setFxFilter(fxEntity);
                }
            }
        } else if (valuesMode == FxManager.ValueSetMode.SET_ALL_NULL) {
            // Clearing gives every clip the position 0 filter rather than removing the entity. It
            // sets the remembered value to -1 and selects position 0 on the strip.
            FilterEffect fxEntity = new FilterEffect();
            fxEntity.index = 0;
            fxEntity.filterId = FxManager.mapThemeToFxId(0);
            fxEntity.startTime = 0;
            fxEntity.endTime = 10000000000.0f;
            for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
                mediaDatabase.getClipArray().get(i).setFxFilter(fxEntity);
            }
            mediaDatabase.setFX_CURRENT_VALUES(-1);

            filterAdapter.setSelectedPosition(0);
        }
        // Records index as the filter mode; the popup's bulk modes pass -1 here.
        mediaDatabase.setmFilterMode(index);
        // arg1 carries the current clip's transition id, and a positive value also makes message
        // 10 restore the play state after the reload.
        if (!isClickClip) {
            Message msg = new Message();
            msg.arg1 = currentClip.fxTransEntityNew.transId;
            msg.what = 10;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Start of clip index on the timeline, in milliseconds: the sum of the durations of all
     * earlier clips. Example: durations 2000, 3000 and 4000 give 5000 for index 2, and index 0
     * gives 0.
     */
    private int clipStartTime(int index) {
        int time = 0;
        if (index != 0) {
            for (int i = 0; i < index; i++) {
                time += mediaDatabase.getClip(i).duration;
            }
        }
        return time;
    }

    /**
     * Only taps on the storyboard grid are handled. While the preview plays the tap is refused
     * with a toast. Otherwise the tapped clip becomes current and message 6 with arg1 0 moves the
     * preview to it. If the player is paused, the pending seek of message 40 is also armed.
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position,
                            long id) {
        switch (adapter.getId()) {
            case R.id.clipgridview:
                if (glView != null && glView.isPlaying()) {
                    TimedToast.show(
                            R.string.voice_info1, Toast.LENGTH_SHORT);
                } else {
                    currentClip = storyBoardView.getSortClipAdapter()
                            .getClip(position);
                    if (currentClip != null) {
                        editorClipIndex = position;
                        storyBoardView.getSortClipAdapter().selectPosition(
                                position);
                        Message msg = new Message();
                        msg.what = 6;
                        msg.obj = position;
                        msg.arg1 = 0;
                        uiHandler.sendMessage(msg);
                        if (glView.isPaused()) {
                            seekPending = true;
                        }
                    }
                }

                break;
        }
    }


    @Override
    public void onClipSelected(MediaClip currentClip) {

    }

    @Override
    public void onClipDeleted(MediaClip currentClip) {

    }

    @Override
    public void onListChanged() {
    }

    /**
     * Renumbers the clips after a drag, then posts message 18, which updates the camera clip audio
     * and reloads the engine. The two positions are only logged.
     */
    @Override
    public void onClipMoved(int fromPos, int toPos) {
        if (mediaDatabase != null) {
            mediaDatabase.updateIndex();
        }
        LogUtil.debug("11111", "1111111111fromPosition  " + fromPos + " toPosition  " + toPos);
        Message msg = new Message();
        Bundle bundle = new Bundle();
        msg.what = 18;
        bundle.putInt("fromPosition", fromPos);
        bundle.putInt("toPosition", toPos);
        msg.setData(bundle);
        uiHandler.sendMessage(msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Pauses the player, its rendering and the audio services, and remembers that playback
        // should restart in onResume.
        if (glView != null && glView.isPlaying()) {
            resumePlayback = true;
            glView.pause();
            glView.pauseRender();
            pauseServices();
        } else {
            resumePlayback = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (resumePlayback) {
            resumePlayback = false;
            // Restarts 800 ms after resume. bindAllServices then resumes the services that are
            // still bound and rebinds any that are not.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    glView.play();
                    bindAllServices();
                    previewButton.setVisibility(View.GONE);
                }
            }, 800);
        }
    }

    /**
     * Seeks every bound service to the render time in milliseconds, passing whether the player is
     * playing; 2.5 s becomes 2500. State 0 then plays or binds all services and state 1 pauses
     * them. Callers here pass -1, which only seeks.
     */
    private synchronized void handlePlayState(int state) {
        if (audioService != null) {
            audioService.seekTo((int) (glView.getRenderTime() * 1000f), glView.isPlaying());
        }
        if (voiceService != null) {
            voiceService.seekTo((int) (glView.getRenderTime() * 1000f), glView.isPlaying());
        }
        if (fxSoundService != null) {
            fxSoundService.seekTo((int) (glView.getRenderTime() * 1000f), glView.isPlaying());
        }
        switch (state) {
            case 0:
                bindAllServices();
                break;
            case 1:
                pauseServices();
                break;
        }
    }

    /**
     * A tap on the preview area pauses only while playing, and the play button plays only while
     * stopped. Both disable the two controls for delay_response_time so that quick repeat taps are
     * dropped.
     */
    private class PreviewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.conf_preview_container:
                    if (glView.isPlaying()) {
                        previewButton.setVisibility(View.VISIBLE);
                        previewButton.setEnabled(false);
                        previewContainer.setEnabled(false);

                        glView.pauseRender();
                        glView.pause();
                        pauseServices();

                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                previewButton.setEnabled(true);
                                previewContainer.setEnabled(true);
                            }
                        }, getResources().getInteger(
                                R.integer.delay_response_time));
                    }
                    break;
                case R.id.conf_btn_preview:
                    if (!glView.isPlaying()) {
                        previewButton.setVisibility(View.GONE);
                        previewButton.setEnabled(false);
                        previewContainer.setEnabled(false);
                        glView.play();
                        glView.resumeRender();
                        bindAllServices();

                        // Set after play, resumeRender and the service binds, so the player's
                        // state matches what was just started.
                        glView.setPlayState(1);
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                previewButton.setEnabled(true);
                                previewContainer.setEnabled(true);
                            }
                        }, getResources().getInteger(
                                R.integer.delay_response_time));
                    }
                    break;
            }
        }

    }

    /**
     * Handles the messages posted by this activity and by the player and engine that share the
     * handler. Everything is ignored until initGlView has created both glView and fxPlayer.
     */
    private class PlayHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            if (glView == null || fxPlayer == null) {
                return;
            }

            switch (msg.what) {

                case 40:// pending seek after a clip click

                    // arg1 is a target in milliseconds; a negative value falls back to the start
                    // of curClipIndex. Example: 1500 seeks to 1.5 s.
                    if (seekPending) {
                        int position = msg.arg1;
                        float seekTime = position >= 0 ? position / 1000.0f : fxPlayer.getClipStartTime(curClipIndex);
                        glView.setRenderTime(seekTime);
                        seekPending = false;
                    }

                    break;
                case 27:// FX_STATE_PLAY_VIDEO_SEEK_COMPLETE
                    float new_time_float;
                    // The clip index is recomputed from the render time when unknown or out of
                    // range for the engine's list.
                    if (curClipIndex < 0) {
                        curClipIndex = fxPlayer.getClipIndex(glView.getRenderTime());
                    }
                    int cur_time_seek_complete = msg.getData().getInt(
                            "cur_time_seek_complete");
                    {
                        ArrayList<MediaClip2> clipList = fxPlayer.getTimeline().getClipList();

                        if (clipList != null) {
                            if (curClipIndex >= clipList.size()) {
                                curClipIndex = fxPlayer.getClipIndex(glView.getRenderTime());
                            }
                            MediaClip2 clipInfo_new = clipList
                                    .get(curClipIndex);
                            // Maps the decoder's seek-complete position (milliseconds in the
                            // source file) to timeline seconds: clip start plus position minus
                            // trim start. Example: start 4 s, trim 1 s and 2500 ms give 5.5 s. The
                            // value is only logged.
                            new_time_float = fxPlayer.getClipStartTime(curClipIndex)
                                    + ((float) cur_time_seek_complete / 1000.0f
                                    - clipInfo_new.trimStartTime);
                            LogUtil.info("Seek", "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete="
                                    + cur_time_seek_complete + " trimStartTime="
                                    + clipInfo_new.trimStartTime
                                    + " new_time_float=" + new_time_float);
                        }
                    }
                    break;
                case 0:// playback finished
                    // At the end of playback everything is rewound to clip 0: preview stopped,
                    // services seeked to 0 without playing, and the player reset.
                    stopPreview();
                    fxPlayCurTime = 0;
                    curClipIndex = -1;
                    storyBoardView.getSortClipAdapter().selectPosition(0);
                    setCurrentClipIndex(0, true);

                    if (audioService != null) {
                        audioService.seekTo(0, false);
                    }
                    if (voiceService != null) {
                        voiceService.seekTo(0, false);
                    }
                    if (fxSoundService != null) {
                        fxSoundService.seekTo(0, false);
                    }
                    glView.resetPlayer();
                    break;
                case 4:// total time
                    // The total length in seconds arrives as a Float in msg.obj.
                    fxTotalTime = (Float) msg.obj;
                    break;
                case 3:// 更新播放时间
                    Bundle b = msg.getData();
                    // Both times in this bundle are in seconds; only the services get
                    // milliseconds, taken from the player's render time.
                    fxPlayCurTime = b.getFloat("cur_time");
                    fxTotalTime = b.getFloat("total_time");
                    if (glView != null) {
                        currentTimeMs = (int) (glView.getRenderTime() * 1000f);
                        if (audioService != null) {
                            audioService.updateTime(currentTimeMs);
                        }
                        if (voiceService != null) {
                            voiceService.updateTime(currentTimeMs);
                        }
                        if (fxSoundService != null) {
                            fxSoundService.updateTime(currentTimeMs);
                        }
                        playingClipIndex = fxPlayer.getClipIndex(fxPlayCurTime);
                        fxPlayer.setTimeUpdated(false);
                        // Runs only when the playhead has crossed into another clip. The
                        // storyboard and current clip follow it, the strip is resynced, and
                        // curClipIndex is updated last so the checks below still see the clip
                        // being left.
                        if (curClipIndex != playingClipIndex) {
                            LogUtil.info("ClearVideoPath",
                                    "EditorActivity.EditorActivityStatesEntity."
                                            + "FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:"
                                            + curClipIndex
                                            + "index:"
                                            + String.valueOf(playingClipIndex)
                                            + "fx_play_cur_time:"
                                            + fxPlayCurTime);
                            storyBoardView.getSortClipAdapter().selectPosition(playingClipIndex);
                            // When the previous clip was unknown, setCurrentClipIndex is told to
                            // reseek the audio services too.
                            if (curClipIndex == -1) {
                                setCurrentClipIndex(playingClipIndex, false);
                            } else {
                                setCurrentClipIndex(playingClipIndex, true);
                            }
                            glView.setPlayState(-1);
                            syncFilterSelection(-1);
                            ArrayList<MediaClip2> medioClipList = fxPlayer.getTimeline().getClipList();
                            // Both indices are checked against the engine's list before either
                            // clip is read.
                            if (curClipIndex >= 0 && medioClipList != null && medioClipList.size() - 1 >= curClipIndex &&
                                    playingClipIndex >= 0 && medioClipList.size() - 1 >= playingClipIndex) {
                                MediaClip2 clipCur = medioClipList.get(curClipIndex);
                                MediaClip2 clipNext = medioClipList.get(playingClipIndex);
                                // Leaving a video clip for an image clip stops the video and
                                // clears its path, so the next video clip loads afresh.
                                if (clipCur.type == MediaType.Video
                                        && clipNext.type == MediaType.Image) {
                                    glView.stopVideo();
                                    glView.resetVideoFilePath();
                                } else if (clipCur.type == MediaType.Image
                                        && clipNext.type == MediaType.Video) {

                                }
                            }
                            curClipIndex = playingClipIndex;
                        }
                        LogUtil.info("handler", "index:"
                                + String.valueOf(playingClipIndex));
                    }
                    break;
                case 5:// 拖动进度
                    Bundle b2 = msg.getData();
                    glView.setPlayState(-1);
                    // A drag target in seconds arrives in msg.obj. If total/target, in integer
                    // milliseconds, is 50 or more, the target snaps to 0. Example: 100 s total and
                    // 1.5 s give 66 and snap; 2.5 s gives 40 and stays. A zero target skips the
                    // division.
                    fxPlayCurTime = (Float) msg.obj;
                    int totalTimeMs = (int) (fxTotalTime * 1000f);
                    int curTimeMs = (int) (fxPlayCurTime * 1000f);
                    LogUtil.info("Seek", "mag: curTime==0");
                    if (curTimeMs != 0) {
                        int mag = totalTimeMs / curTimeMs;
                        LogUtil.info("Seek", "mag:" + mag);
                        if (mag >= 50) {
                            fxPlayCurTime = 0;
                        }
                    } else {
                        LogUtil.info("Seek", "mag: curTime==0");
                    }
                    float last_play_time = glView.getRenderTime();
                    glView.setRenderTime(fxPlayCurTime);
                    // The audio services are seeked to the new render time every time, including
                    // for "move" drags.
                    handlePlayState(-1);
                    LogUtil.info("EDITORACTIVITY", "last_play_time:"
                            + last_play_time + ",fx_play_cur_time:" + fxPlayCurTime);
                    // For "move" drags only the render time changes; other states also switch
                    // clips and seek the video.
                    if (!b2.getString("state").equals("move")) {
                        playingClipIndex = fxPlayer.getClipIndex(fxPlayCurTime);
                        syncFilterSelection(playingClipIndex);
                        ArrayList<MediaClip2> medioClipList = fxPlayer.getTimeline().getClipList();
                        {
                            if (medioClipList != null) {
                                if (curClipIndex < 0) {
                                    curClipIndex = fxPlayer.getClipIndex(glView.getRenderTime());
                                }

                                int totalClips = medioClipList.size();
                                if (curClipIndex < totalClips
                                        && playingClipIndex < totalClips) {
                                    MediaClip2 clipCur = medioClipList.get(curClipIndex);
                                    MediaClip2 clipNext = medioClipList.get(playingClipIndex);

                                    // A state value of 2 keeps the player in seeking mode;
                                    // otherwise seeking mode is cleared 200 ms later.
                                    if (b2.getInt("state") == 2) {
                                        glView.setSeeking(true);
                                    } else {
                                        uiHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                glView.setSeeking(false);
                                            }
                                        }, 200);
                                    }

                                    LogUtil.info("EDITORACTIVITY",
                                            "cur_clip_index:" + curClipIndex
                                                    + ",index:"
                                                    + String.valueOf(playingClipIndex) + "clipCur.type="
                                                    + clipCur.type.toString());
                                    // Moving from a video clip to an image clip stops the video.
                                    // Within the same video clip the source position is found as
                                    // timeline time minus the clip's timeline start plus its trim.
                                    // Example: 7.0 - 5.0 + 1.0 = 3.0 s, sent as 3000 ms.
                                    if (curClipIndex != playingClipIndex
                                            && clipCur.type == MediaType.Video
                                            && clipNext.type == MediaType.Image) {
                                        glView.stopVideo();
                                    } else if (curClipIndex == playingClipIndex) {
                                        if (clipCur.type == MediaType.Video) {
                                            final float trimStartTime = clipCur.trimStartTime;
                                            final float newCurTime = fxPlayCurTime
                                                    - clipCur.gVideoClipStartTime
                                                    + trimStartTime;
                                            LogUtil.info("Seek",
                                                    "seek FX_STATE_PLAY_DRAG_PROGRESS seekTime="
                                                            + newCurTime);
                                            glView.seekVideo((int) (1000f * newCurTime));
                                        }
                                    }
                                    // On a clip change the static video is stopped. A video target
                                    // waits for the "up" state before clearing the path and arming
                                    // needSeekVideo, so message 26 seeks once it is prepared. An
                                    // image target only redraws the frame.
                                    if (curClipIndex != playingClipIndex) {
                                        LogUtil.info(
                                                "ClearVideoPath",
                                                "FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:"
                                                        + curClipIndex + " index"
                                                        + String.valueOf(playingClipIndex));
                                        MediaPin.stopVideoStatic();
                                        if (clipNext.type == MediaType.Video) {
                                            if (b2.getString("state").equals("up")) {
                                                needSeekVideo = true;
                                                LogUtil.info("ClearVideoPath",
                                                        "FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
                                                glView.resetVideoFilePath();
                                            }
                                        } else {
                                            glView.refreshFrame();
                                        }
                                        curClipIndex = playingClipIndex;
                                        storyBoardView.getSortClipAdapter().selectPosition(
                                                playingClipIndex);
                                        setCurrentClipIndex(playingClipIndex, true);
                                    }
                                    LogUtil.info("handler", "index:"
                                            + String.valueOf(playingClipIndex));
                                }
                            }
                        }
                    }
                    break;
                case 8:// FX_STATE_PLAY_RESET_MEDIABASE
                    // Reloads the edited database into the engine and restores the play state.
                    // After 200 ms it posts message 6 with arg1 1 for the clip under
                    // fxPlayCurTime, which reselects that clip without moving the render time.
                    fxPlayer.setMediaDatabase(mediaDatabase);
                    fxPlayer.setEditMode(true, 0);
                    glView.setPlayState(1);// 恢复播放状态
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = 6;
                            int cur_clip_index = fxPlayer
                                    .getClipIndex(fxPlayCurTime);
                            msg.obj = cur_clip_index;
                            msg.arg1 = 1;
                            uiHandler.sendMessage(msg);
                        }
                    }, 200);
                    break;
                case 26:// FX_STATE_PLAY_VIDEO_PREPARED
                    // The work runs if a seek is pending, the playhead moved since the last
                    // prepared message, or the message's state flag is set; repeats at the same
                    // time are only logged.
                    boolean isTimeDown = msg.getData().getBoolean("state");
                    final int minTime = 10;
                    if (needSeekVideo || lastPreparedTime != fxPlayCurTime || isTimeDown) {
                        lastPreparedTime = fxPlayCurTime;
                        int tmp_cur_clip_index = fxPlayer
                                .getClipIndex(glView.getRenderTime());
                        ArrayList<MediaClip2> medioClipList = fxPlayer.getTimeline()
                                .getClipList();
                        LogUtil.info(
                                "ClearVideoPath",
                                "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED "
                                        + "tmp_cur_clip_index:"
                                        + tmp_cur_clip_index);

                        if (medioClipList != null) {
                            MediaClip2 clipCur1 = medioClipList.get(tmp_cur_clip_index);
                            if (clipCur1.type != MediaType.Image) {
                                // Source-file position in seconds for the clip under the render
                                // time: timeline time minus the clip's timeline start plus its
                                // trim.
                                float local_time = fxPlayCurTime - clipCur1.gVideoClipStartTime + clipCur1.trimStartTime;
                                LogUtil.info("Seek", "prepared: fx_play_cur_time:" + fxPlayCurTime
                                        + " clipCur1.gVideoClipStartTime:"
                                        + clipCur1.gVideoClipStartTime
                                        + " clipCur1.trimStartTime:"
                                        + clipCur1.trimStartTime);
                                LogUtil.info("Seek", "prepared: local_time:"
                                        + local_time + " needSeekVideo:" + needSeekVideo);
                                // A seek is made only for trimmed clips or when one is pending,
                                // and only if the local time passes 0.1 s unless one is pending.
                                // It goes to local milliseconds plus 10, so 2.345 s becomes 2355.
                                if (clipCur1.trimStartTime > 0F || needSeekVideo) { // 只有开始大于0的才需要seek
                                    if (local_time > 0.1 || needSeekVideo) {
                                        uiHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                LogUtil.info("Seek", "seekVideo "
                                                        + "EditorActivity.EditorActivityStatesEntity."
                                                        + "FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                                if (glView != null) {
                                                    glView.seekVideo(
                                                            (int) (local_time * 1000) + minTime);
                                                }
                                            }
                                        }, 0);
                                    }
                                    needSeekVideo = false;
                                }

                                // Rendering resumes for every non-image clip handled here, whether
                                // or not it seeked.
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (glView != null) {
                                            glView.resumeRender();
                                        }
                                    }
                                }, 0);
                            }
                        }
                    } else {
                        LogUtil.info("Seek", "prepared: break; fx_play_cur_time:" + fxPlayCurTime);
                    }
                    break;
                case 6:// switch_to_clip_index
                    // arg1 0 marks a storyboard tap and 1 a switch posted after an engine reload.
                    // An index past the engine's list wraps to clip 0.
                    int isPlayerEntrance = msg.arg1;
                    playingClipIndex = (Integer) msg.obj;
                    ArrayList<MediaClip2> medioClipList = fxPlayer
                            .getTimeline().getClipList();
                    if (medioClipList != null && medioClipList.size() > 0) {
                        if (playingClipIndex >= medioClipList.size()) {
                            playingClipIndex = 0;
                        }
                        boolean isSameClips = false;
                        LogUtil.info("ClearVideoPath",
                                "FX_STATE_PLAY_CLICK_CLIPS "
                                        + "cur_clip_index:" + curClipIndex
                                        + " index:"
                                        + String.valueOf(playingClipIndex)
                                        + " auto:" + isPlayerEntrance);
                        if (curClipIndex == playingClipIndex) {
                            isSameClips = true;
                        }
                        curClipIndex = playingClipIndex;
                        MediaClip2 clipCur1 = medioClipList
                                .get(curClipIndex);
                        if (isPlayerEntrance == 0) {
                            glView.setPlayState(1);// 恢复播放状态
                        }
                        // After a tap on a video clip, needSeekVideo is armed and the path
                        // cleared, except on the same clip. The decoder then seeks by the clip's
                        // timeline start when untrimmed, or to its local time in milliseconds when
                        // trimmed.
                        if (clipCur1.type == MediaType.Video) {
                            if (isPlayerEntrance == 0) {
                                needSeekVideo = true;
                                LogUtil.info("ClearVideoPath",
                                        "FX_STATE_PLAY_CLICK_CLIPS "
                                                + "MyView.resetVideoFilePath");
                                if (!isSameClips) {
                                    glView.resetVideoFilePath();
                                }
                            }
                            float trimStartTime = clipCur1.trimStartTime;
                            if (trimStartTime == 0) {
                                glView.seekVideo((int) (clipCur1.gVideoClipStartTime));
                            } else {
                                final float newCurTime = fxPlayCurTime
                                        - clipCur1.gVideoClipStartTime
                                        + trimStartTime;
                                glView.seekVideo((int) (1000f * newCurTime));
                            }
                        } else {
                            // For an image clip the video is stopped, its path cleared only after
                            // a tap, and the frame redrawn.
                            glView.stopVideo();
                            if (isPlayerEntrance == 0) {
                                glView.resetVideoFilePath();
                            }
                            glView.refreshFrame();
                        }

                        storyBoardView.getSortClipAdapter().selectPosition(
                                playingClipIndex);
                        // Only a tap moves the render time to the clip's start; afterwards
                        // fxPlayCurTime is read back from the player in both cases.
                        if (isPlayerEntrance == 0) {
                            fxPlayCurTime = fxPlayer
                                    .getClipRenderTime(playingClipIndex);
                            glView.setRenderTime(fxPlayCurTime);
                        }
                        fxPlayCurTime = glView.getRenderTime();
                        // After a tap, needToReset is false, so setCurrentClipIndex also reseeks
                        // the audio services.
                        setCurrentClipIndex(playingClipIndex,
                                isPlayerEntrance == 1 ? true : false);
                        fxPlayer.setClipClicked(true);
                        if (isPlayerEntrance == 0) {
                            syncFilterSelection(-1);
                        }
                    }
                    break;
                case 7:
                    Bundle b3 = msg.getData();
                    playingClipIndex = b3.getInt("position");
                    b3.getString("path");
                    // Selects the clip in the engine, then initGlView builds the engine again on
                    // the existing player.
                    fxPlayer.selectClip(playingClipIndex, true);
                    initGlView();
                    break;
                case 18: // FX_STATE_PLAY_INSERT_OLD_CLIP
                    // After a clip move the camera clip audio is updated before message 8 reloads
                    // the database into the engine.
                    mediaDatabase.addCameraClipAudio();
                    Message msg1 = new Message();
                    LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_INSERT_OLD_CLIP");
                    msg1.what = 8;
                    uiHandler.sendMessage(msg1);
                    break;
                case 10: // FX_STATE_PLAY_SET_FILTER_EFFECT
                    LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_FILTER_EFFECT");
                    // Message 8 is queued before the runnable, so the play state is set after the
                    // reload when arg1 is positive.
                    uiHandler.sendEmptyMessage(8);
                    if (msg.arg1 > 0) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                glView.setPlayState(1);
                            }
                        });
                    }
                    break;
            }
        }
    }


    /**
     * Makes clip index current in the database and refreshes currentClip, falling back to clip 0
     * when the index finds no clip. With needToReset false it also reseeks the audio services to
     * the render time.
     */
    public void setCurrentClipIndex(int index, boolean needToReset) {
        mediaDatabase.setCurrentClip(index);
        currentClip = mediaDatabase.getCurrentClip();
        if (currentClip == null) {
            mediaDatabase.setCurrentClip(0);
            currentClip = mediaDatabase.getCurrentClip();
        }
        if (!needToReset)
            handlePlayState(-1);
        mediaDatabase.isExecution = true;
    }

    /**
     * Pauses the player and its rendering, pauses the audio services and shows the play button
     * again.
     */
    private void stopPreview() {
        glView.pause();
        glView.pauseRender();
        pauseServices();
        previewButton.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the three rows of the bulk popup. Each marks the session as edited and calls
     * applyFilter with index -1 and isClickClip false. FX_AUTO and TR_AUTO run the same filter
     * mode and differ only in the analytics event, and clearing sends no event.
     */
    public class PopupOptionListener implements View.OnClickListener {
        private FxManager.AutoMode filterMode;

        public PopupOptionListener(FxManager.AutoMode mode) {
            filterMode = mode;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.opera_auto_values:
                    // 使用自动推荐
                    hasUserChanges = true;
                    applyAutoValues();
                    break;
                case R.id.opera_current_values:
                    // 使用、当前选中
                    hasUserChanges = true;
                    applySelectValues();
                    break;
                case R.id.opera_all_clear:
                    // 清除所有设置
                    hasUserChanges = true;
                    clearAllValues();
                    break;
            }
        }

        private void applyAutoValues() {
            if (filterMode == FxManager.AutoMode.FX_AUTO) {
                MobclickAgent.onEvent(activityContext,
                        "CLICK_EDITOR_SCREEN_FX_SET_ALL_RANDOM");
                applyFilter(-1, FxManager.ValueSetMode.SET_ALL_AUTO_VALUES, false,
                        true);
            } else if (filterMode == FxManager.AutoMode.TR_AUTO) {
                MobclickAgent.onEvent(activityContext,
                        "CLICK_EDITOR_SCREEN_TRANS_SET_ALL_RANDOM");
                applyFilter(-1, FxManager.ValueSetMode.SET_ALL_AUTO_VALUES, false,
                        true);
            }
        }

        private void applySelectValues() {
            if (filterMode == FxManager.AutoMode.FX_AUTO) {
                MobclickAgent.onEvent(activityContext,
                        "CLICK_EDITOR_SCREEN_FX_SOMEONE_SET_ALL");
                applyFilter(-1,
                        FxManager.ValueSetMode.SET_ALL_SELECT_VALUES, false, true);
            } else if (filterMode == FxManager.AutoMode.TR_AUTO) {
                MobclickAgent.onEvent(activityContext,
                        "CLICK_EDITOR_SCREEN_TRANS_SOMEONE_SET_ALL");
                applyFilter(-1,
                        FxManager.ValueSetMode.SET_ALL_SELECT_VALUES, false, true);
            }
        }

        private void clearAllValues() {
            if (filterMode == FxManager.AutoMode.FX_AUTO) {
                applyFilter(-1, FxManager.ValueSetMode.SET_ALL_NULL, false, true);
            } else if (filterMode == FxManager.AutoMode.TR_AUTO) {
                applyFilter(-1, FxManager.ValueSetMode.SET_ALL_NULL, false, true);
            }
        }
    }


    @Override
    public void onStop() {
        super.onStop();

        // Only logs memory; playback is paused in onPause and released in finishEditing.
        SystemRuntimeInfo.logMemory("EditorActivity onStop before:");
        LogUtil.info("VIDEOEDIT", "EditorActivity onStop");
        LogUtil.info("ClearVideoPath", "EditorActivity.onStop");
        SystemRuntimeInfo.logMemory("EditorActivity onStop after:");
    }

    /**
     * If already bound, the service resumes and is given the player again. Otherwise binding
     * starts with auto-create, and the connection callback configures and plays it when it
     * connects. The voice and effect-sound versions below follow the same pattern.
     */
    private synchronized void bindAudioService() {
        if (audioService != null) {
            audioService.play();
            audioService.setPlayer(glView);
        } else {
            bindService(new Intent(activityContext, AudioClipService.class),
                    audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindVoiceService() {
        if (voiceService != null) {
            voiceService.play();
            voiceService.setPlayer(glView);
        } else {
            bindService(new Intent(activityContext, VoiceClipService.class),
                    voiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindFxService() {
        if (fxSoundService != null) {
            fxSoundService.play();
            fxSoundService.setPlayer(glView);
        } else {
            bindService(new Intent(this, FxSoundService.class), fxConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Stops the service, clears the field and unbinds. Any exception is only printed. The
     * effect-sound version unbinds before clearing its field.
     */
    private synchronized void unbindAudioService() {
        if (audioService != null) {
            try {
                audioService.stop();
                audioService = null;
                unbindService(audioConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void unbindVoiceService() {
        if (voiceService != null) {
            try {
                voiceService.stop();
                voiceService = null;
                unbindService(voiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void unbindFxService() {
        try {
            if (fxSoundService != null) {
                fxSoundService.stop();
                unbindService(fxConnection);
                fxSoundService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private synchronized void bindAllServices() {
        bindAudioService();
        bindVoiceService();
        bindFxService();
    }

    private synchronized void unbindAllServices() {
        unbindAudioService();
        unbindVoiceService();
        unbindFxService();
    }

    /**
     * Only services that are currently bound are paused; the others are skipped.
     */
    private synchronized void pauseServices() {
        if (audioService != null) {
            audioService.pause();
        }
        if (voiceService != null) {
            voiceService.pause();
        }
        if (fxSoundService != null) {
            fxSoundService.pause();
        }
    }

    /**
     * Leaves the screen. Without changes the deep copy replaces the clip list; with changes the
     * camera clip audio is updated instead. Then the removed head and tail clips are put back at
     * both ends, the player is released, the services unbound, and the database returned with
     * result code 11.
     */
    private void finishEditing(boolean hasChange) {
        storyBoardView.removeAllViews();

        if (!hasChange) {
            mediaDatabase.setClipArray(originalClips);
        } else {
            mediaDatabase.addCameraClipAudio();
        }
        if (headClip != null) {
            mediaDatabase.getClipArray().add(0, headClip);
        }
        if (tailClip != null) {
            mediaDatabase.getClipArray().add(
                    mediaDatabase.getClipArray().size(), tailClip);
        }
        if (glView != null) {
            glView.stopVideo();
            glView.release();
        }
        glViewContainer.removeAllViews();
        unbindAllServices();
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("serializableImgData", mediaDatabase);
        setResult(11, intent);
        finish();
    }

    /**
     * Appended clips set aside by loadIntentData; null means none was removed at that end.
     */
    private MediaClip headClip;
    private MediaClip tailClip;

    @Override
    public void onBackPressed() {
        // The prompt appears only after a strip tap or a popup option has marked the session as
        // edited.
        if (hasUserChanges) {
            showSaveDialog();
        } else {
            finishEditing(false);
        }
    }

    /**
     * Boxed flag, set only by filter-strip taps and the popup options.
     */
    private Boolean hasUserChanges = false;

    private void showSaveDialog() {
        // The first listener saves and the second discards. A key press only dismisses the dialog
        // and returns false, so the key is not consumed.
        DialogUtils.showDialog(this, "", getString(R.string.save_operation),
                false, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishEditing(true);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishEditing(false);
                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        dialog.dismiss();
                        return false;
                    }
                }, true);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * The first call creates the player at glViewWidth by glViewHeight, sets FxManager's screen
     * size and places the player in the container. Later calls keep the player and only drop the
     * engine. Either way a new EditorEngine starts at editorRenderTime on clips [editorClipIndex,
     * editorClipIndex + 1). Message 8 then loads the database into it.
     */
    private void initGlView() {
        if (glView == null) {
            if (glView != null) {
                stopPreview();
                glViewContainer.removeView(glView.getView());
                glView.release();
                glView = null;

            }
            FxManager.init();
            fxPlayer = null;

            glView = new VideoPlayer(this, uiHandler);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    glViewWidth, glViewHeight);
            glView.getView().setLayoutParams(params);

            FxManager.setScreenSize(glViewWidth,
                    glViewHeight);
            glView.getView().setVisibility(View.VISIBLE);
            glViewContainer.removeAllViews();
            glViewContainer.addView(glView.getView());
        } else {

            fxPlayer = null;
        }
        LogUtil.info("OpenGL", "changeGlViewSizeDynamic" + " width:"
                + glViewWidth + " height:" + savedGlHeight);
        if (fxPlayer == null) {
            glView.setRenderTime(editorRenderTime);
            glView.setClipRange(editorClipIndex, editorClipIndex + 1);
            fxPlayer = new EditorEngine(this,
                    glView, uiHandler);

            LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");
            Message msg = new Message();
            msg.what = 8;
            // This is the first message the handler acts on, since only now are both glView and
            // fxPlayer set.
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Runs its setup once, at the first focus after initViews. By then the views have been laid
     * out, so the filter strip's height is known.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (layoutReady) {
            layoutReady = false;
            glViewY = glViewContainer.getY();
            int titleHeight = getResources().getDimensionPixelSize(
					R.dimen.actionbar_title_height);
            LinearLayout funcView = (LinearLayout) findViewById(R.id.lb_clip_tools);
            // Height left for the preview: screen height minus the action bar title, the
            // storyboard and the filter strip.
            int glViewMax = VideoEditorApplication.screenHeight
                    - titleHeight - storyBoardHeight-filterListView.getHeight();
            glViewWidth = savedGlWidth;
            glViewHeight = savedGlHeight;
            // Too tall a preview is scaled down with its aspect ratio kept. Example: 1080x1920
            // saved and 1200 available give 1200 high and 1200/1920*1080 = 675 wide.
            if (savedGlHeight > glViewMax) {
                glViewHeight = glViewMax;
                glViewWidth = (int) ((float) glViewHeight / savedGlHeight * savedGlWidth);
            }

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    screenWidth, glViewMax);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            glViewContainer.setLayoutParams(params);
            initGlView();
            // Posted after message 8 was queued, so the engine holds the database before this
            // runs. A video clip is seeked to its trim start plus the offset into the clip.
            // Example: trim 500 ms, render 6.2 s and clip start 5 s give 1700 ms.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    MediaClip currentClip = mediaDatabase.getClip(editorClipIndex);
                    if (currentClip != null && currentClip.mediaType == VideoEditData.VIDEO_TYPE) {
                        float clipStartTime = fxPlayer.getClipStartTime(editorClipIndex);
                        glView.seekVideo(currentClip.getTrimStartTime() + (int) ((editorRenderTime - clipStartTime) * 1000F));
                    }
                }
            });
            showTips();

        }

    }

    /**
     * The argument is not read. The strip is synced only while visible. A clip without a filter
     * entity selects the first position.
     */
    private void syncFilterSelection(int cur_clip_index) {
        if (currentClip == null) {
            currentClip = mediaDatabase.getCurrentClip();
            if (currentClip == null) {
                return;
            }
        }
        if (filterListView != null) {
            if (filterListView.getVisibility() == View.VISIBLE) {
                // Key 0 turns the clip's fx id into its position in the strip.
                int fxIndex = currentClip.fxFilterEntity == null ? 0
                        : FxManager.getFxDisplayInteger(currentClip.fxFilterEntity.filterId, 0);
                filterAdapter.setSelectedPosition(fxIndex);
            }
        }
    }

    /**
     * Shows the bulk options in a full-width dialog. In FX mode the auto row gets its FX label.
     * The "use current" row is hidden when the current name is the "none" string; otherwise its
     * text is prefixed with the quoted name and a colon. Each row runs the listener first and then
     * dismisses the dialog, unless the activity is finishing.
     */
    private void showAutoPopup(FxManager.AutoMode filterMode,
                               View.OnClickListener listener, int cur_name_id) {
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.popup_auto_select, null);
        final Dialog dialog = new FullWidthDialog(this,
                R.style.fade_dialog_style);
        dialog.setContentView(contentView);
        TextView currentValues = (TextView) dialog
                .findViewById(R.id.opera_current_values);
        TextView autoValues = (TextView) dialog
                .findViewById(R.id.opera_auto_values);
        TextView allClear = (TextView) dialog.findViewById(R.id.opera_all_clear);
        if (filterMode == FxManager.AutoMode.FX_AUTO) {
            autoValues.setText(R.string.use_auto_fx_values);
            if (cur_name_id == R.string.editor_fx_type_none) {
                currentValues.setVisibility(View.GONE);
            } else {
                currentValues.setText(new StringBuffer("\"")
                        .append(activityContext.getResources().getString(
                                cur_name_id)).append("\":").append(currentValues.getText())
                        .toString());
            }
        } else if (filterMode == FxManager.AutoMode.TR_AUTO) {
            autoValues.setText(R.string.use_auto_tr_values);
            if (cur_name_id == R.string.editor_trans_type_none) {
                currentValues.setVisibility(View.GONE);
            } else {
                currentValues.setText(new StringBuffer("\"")
                        .append(activityContext.getResources().getString(
                                cur_name_id)).append("\":").append(currentValues.getText())
                        .toString());
            }
        }
        currentValues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                if (activityContext == null || isFinishing()) {
                    return;
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        autoValues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                if (activityContext == null || isFinishing()) {
                    return;
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        allClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                if (activityContext == null || isFinishing()) {
                    return;
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Cleared by the first filter-strip tap; nothing sets it true again apart from initViews.
     */
    private boolean canSelectFilter = true;

    /**
     * Runs once per activity instance. The two tips are shown after popup_delay_time, each gated
     * by its own setting, and skipped if the activity is finishing by then.
     */
    private void showTips() {
        if (!tipsShown) {
            tipsShown = true;
            if (SettingsUtil.isGlobalSettingsTipOn(this)) {
                int delay_time = getResources().getInteger(R.integer.popup_delay_time);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            TipPopup.showTipWithCallback(ConfigFilterActivity.this, autoFxButton, R.string.global_settings, 0, 5, 3, null);
                        }
                    }
                }, delay_time);
            }
            if (SettingsUtil.isSelectClipTipOn(this)) {
                storyBoardView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            TipPopup.showTip(ConfigFilterActivity.this,
                                    storyBoardView, R.string.select_a_clip_to_edit,
                                    0, 0, 0);

                        }
                    }
                }, getResources().getInteger(R.integer.popup_delay_time));
            }

        }
    }

}

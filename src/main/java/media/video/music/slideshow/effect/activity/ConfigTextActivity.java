package media.video.music.slideshow.effect.activity;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import hl.productor.engine.VideoPlayer;
import media.video.music.slideshow.effect.EditorEngine;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.FontAdapter;
import media.video.music.slideshow.effect.adapter.RecyclerViewHorizontalAdapter;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.materialdownload.DownloadListener2;
import media.video.music.slideshow.effect.materialdownload.ServiceUtils;
import media.video.music.slideshow.effect.paintviews.ColorPickerOvalView;
import media.video.music.slideshow.effect.paintviews.ColorPickerSeekBar;
import media.video.music.slideshow.effect.service.AudioClipService;
import media.video.music.slideshow.effect.service.FxSoundService;
import media.video.music.slideshow.effect.service.VoiceClipService;
import media.video.music.slideshow.effect.tool.FreePuzzleView;
import media.video.music.slideshow.effect.tool.TextTimelineView;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.tool.PuzzleToken;
import media.video.music.slideshow.effect.tool.MeipaiHelper;
import media.video.music.slideshow.effect.util.NetworkUtil;
import media.video.music.slideshow.effect.util.SerializationUtil;
import media.video.music.slideshow.effect.util.DeviceUtil;
import media.video.music.slideshow.effect.util.DialogUtils;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;

/**
 *编辑时间行上添加的字幕的page页
 */
public class ConfigTextActivity extends BaseActivity implements DownloadListener2,
        TextTimelineView.TextTimelineListener {

    /**
     * Screen size is static and is overwritten by each instance in onCreate.
     */
    private static int screenWidth;
    private static int screenHeight;
    public static boolean isRtl = false;// 是否启用RTL
    public static boolean isPreviewContainerTapped = false;
    public static int glViewWidth = 0;
    public static int glHeight = 0;
    public static boolean isEditable = true;
    private TextTimelineView timelineView;
    private ImageButton addTextButton, deleteTextButton;
    private int currentTextId;
    private ArrayList<TextEntity> textEntities;
    private RelativeLayout textLayout;
    private FrameLayout commonPreviewContainer;
    private VideoPlayer player;
    private EditorEngine editorController;
    private Handler handler;
    private ConfigTextActivity activityContext;
    private PuzzleToken currentToken;
    private FreePuzzleView puzzleView;
    private Button textSetButton;
    private Button bottomButton;
    private LinearLayout fontLayout;
    private List<String> fontNames;
    private RecyclerView fontRecyclerView;
    private FontAdapter fontAdapter;
    //编辑器类型字符串
    private String editorType;
    private int clipIndexValue;
    private float dragStartTime;
    private float originalEndTime;
    private boolean isMoveDragging;
    private boolean hasSelectedText;
    private float lastSubtitleScale;
    private TextEntity currentText;
    private boolean isEditing;
    private PopupWindow popupWindow;
    private ImageView popupImageView;
    private MediaClip firstClip;
    private MediaClip lastClip;
    private Handler delayHandler;
    private Toolbar toolbar;
    private boolean isColorMode;
    private boolean fontScanTimedOut;
    private boolean needsCenterAdjust;
    private Button closeButton;
    private LinearLayout materialLayout;
    private RecyclerView fontListView;
    private RecyclerViewHorizontalAdapter subtitleAdapter;
    private LinearLayout colorLayout;
    private ColorPickerSeekBar colorSeekBar;
    private ColorPickerOvalView colorOvalView;
    private DisplayMetrics displayMetrics;
    private RelativeLayout styleLayout;
    private ImageView boldButton;
    private ImageView italicButton;
    private ImageView shadowButton;
    private ImageView outlineButton;
    private ImageView alignButton;
    private ImageView sizeButton;
    private SeekBar alphaSeekBar;
    private TextView alphaText;
    List<String> fontList;
    List<String> effectNameList;
    private MediaDatabase mediaDatabase;
    private FrameLayout containerLayout;
    private Button playButton;
    private TextView lengthTextView;
    private TextView timeText;
    private final String tag;
    private AudioClipService audioClipService;
    private VoiceClipService voiceClipService;
    private FxSoundService fxSoundService;
    int pendingIndex;
    private boolean isHandlingState;
    float totalDuration;
    private int rotation;
    private String fontType;
    private float offsetX;
    private float offsetY;
    private String subtitlePath;
    private int selectedIndex2;
    private float textSize;
    private float maxTextWidth;
    private String[] fontTypeNames;
    private int popupDelayTime;
    private int selectedFontIndex;
    private float editorRenderTime;
    private int startClipIndex;
    private boolean isSeeking;
    private int tabIndex;
    private boolean isResumed;
    private int sliderOffset;
    private Boolean hasChanges;
    private int timeOffset;
    List<String> subtitlePaths;
    private boolean fromUserClick;
    private boolean needsInit;
    private boolean popupShown;
    private boolean isTitleChanged;
    private boolean canGoNext;
    private boolean isPreviewing;
    Messenger messenger;
    private String exportName;
    private int exportOrdinal;
    int exportTag;
    private String editorType2;
    private String editorLabel;
    private FxMoveDragEntity currentMoveDrag;
    private List<FxMoveDragEntity> moveDragEntities;
    private ServiceConnection exportServiceConnection;
    private MeipaiHelper.ShareCallback shareCallback;
    boolean isDragging;
    ArrayList<String> subtitleU3dPaths;
    private ServiceConnection audioConnection;
    private ServiceConnection voiceConnection;
    private ServiceConnection fxConnection;
    int fontIndex;
    int currentPosition;
    float currentTime;
    int lastSeekFrame;
    private boolean isLoadPending;
    boolean isFirstFocus;
    private float startTime;
    private float endTime;
    private int defaultValue;
    private int minValue;
    private int midValue;
    private boolean bold;
    private boolean isShadow;
    private boolean isSkew;
    private int textAlpha;
    private int styleVariant;
    private boolean fontListNeedsRefresh;
    private Handler materialHandler;

    public ConfigTextActivity() {
        // tag is final, so it is set once here.
        tag = "ConfigTextActivity";
        audioClipService = null;
        voiceClipService = null;
        fxSoundService = null;
        pendingIndex = -1;
        isHandlingState = false;
        totalDuration = 0.0F;
        rotation = -1;
        fontType = "9";
        offsetX = 0.0F;
        offsetY = 0.0F;
        subtitlePath = null;
        selectedIndex2 = -1;
        textSize = 50.0F;
        maxTextWidth = 50.0F;
        fontTypeNames = new String[]{"AA_NORMAL", "CYILLIC_FONT_LOBSTER", "IMPACT", "POINTY", "HELVETICA_NEUE_LT_PRO_BD",
                "UN_FINISHED", "FUTURA_MD_BT", "DIDOT", "BIRTH_OF_A_HERO", "HELVETICA_INSERAT_LT"};
        popupDelayTime = 0;
        selectedFontIndex = 500;
        editorRenderTime = 0.0F;
        startClipIndex = 0;
        // isSeeking starts as true.
        isSeeking = true;
        tabIndex = 0;
        isResumed = false;
        sliderOffset = 0;
        // hasChanges starts as false so that back with no edits returns without asking.
        hasChanges = false;
        timeOffset = 0;
        subtitlePaths = new ArrayList<>();
        fromUserClick = false;
        needsInit = false;
        popupShown = false;
        isTitleChanged = false;
        canGoNext = true;
        isPreviewing = false;
        messenger = null;
        exportName = "";
        exportOrdinal = 0;
        exportTag = 0;
        editorType2 = "";
        editorLabel = "";
        currentMoveDrag = null;
        moveDragEntities = null;
        // messenger is null until the export service connects and again after it disconnects, so
        // every use must check for null.
        exportServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                messenger = new Messenger(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                messenger = null;
            }
        };
        shareCallback = new MeipaiHelper.ShareCallback() {
            @Override
            public void onShareFailed() {
                // A failed share only shows a tip, and its button has no action.
                DialogUtils.showTipDialog(activityContext,
                        getString(R.string.editor_text_dialog_title),
                        getString(R.string.share_wei_xin_friend_maseege),
                        true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        };
        isDragging = false;
        subtitleU3dPaths = new ArrayList<>();
        audioConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                audioClipService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                audioClipService = ((AudioClipService.LocalBinder) binder).getService();
                if (audioClipService != null) {
                    // The connection callbacks read mediaDatabase and player, so binding must
                    // happen after onCreate has loaded the database.
                    audioClipService.setMusicConfig(mediaDatabase.f_music, mediaDatabase.f_music);
                    audioClipService.setSoundList(mediaDatabase.getSoundList());
                    audioClipService.startPlay();
                    audioClipService.setPlayer(player);
                }
            }
        };
        voiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                voiceClipService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                voiceClipService = ((VoiceClipService.LocalBinder) binder).getService();
                if (voiceClipService != null) {
                    voiceClipService.setMusicConfig(mediaDatabase.f_music, mediaDatabase.f_music);
                    voiceClipService.setVoiceList(mediaDatabase.getVoiceList());
                    // The player's render time is in seconds, but the service seeks in
                    // milliseconds and on the untrimmed timeline. For example, a render time of
                    // 2.5 s with a 3000 ms leading clip seeks to 5500. This needs player to be
                    // non-null when the voice service connects.
                    voiceClipService.seekTo((int) (player.getRenderTime() * 1000.0F) + timeOffset,
                            player.isPlaying());
                    voiceClipService.startPlay();
                    voiceClipService.setPlayer(player);
                }
            }
        };
        fxConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                fxSoundService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                fxSoundService = ((FxSoundService.LocalBinder) binder).getService();
                if (fxSoundService != null) {
                    fxSoundService.setFxSoundList(mediaDatabase.getFxSoundEntityList());
                    if (player != null) {
                        // This converts render seconds to milliseconds, and only when a player
                        // exists. The fx service still starts playing without a seek.
                        fxSoundService.seekTo((int) (player.getRenderTime() * 1000.0F));
                    }
                    fxSoundService.startPlay();
                    fxSoundService.setPlayer(player);
                }
            }
        };
        fontIndex = 0;
        currentPosition = 0;
        currentTime = 0.0F;
        lastSeekFrame = -1;
        isLoadPending = false;
        isFirstFocus = true;
        startTime = 0.0F;
        endTime = 0.0F;
        defaultValue = 45;
        minValue = 10;
        midValue = 25;
        bold = false;
        isShadow = false;
        isSkew = false;
        textAlpha = 255;
        styleVariant = 0;
        fontListNeedsRefresh = false;
        // This handler receives download callbacks on the thread that created the activity and
        // only touches views from there.
        materialHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Message codes: 3 means the download failed, 4 means it finished, and 5
                    // reports progress. Each message carries its data in the Bundle under the keys
                    // read below.
                    case 3: // 下载失败
                        {
                            SiteInfoBean siteInfo = (SiteInfoBean) msg.getData().getSerializable("item");
                            if (siteInfo != null) {
                                if (subtitleAdapter != null) {
                                    subtitleAdapter.notifyDataSetChanged();
                                }
                                // This compares free storage against the bytes still to fetch. For
                                // example, a fileSize of 5000 with 2000 already downloaded needs
                                // 3000. A full disk shows its own toast and skips the network
                                // check.
                                if (ServiceUtils.getSdFreeSize()
                                        < siteInfo.fileSize - siteInfo.downloadLength) {
                                    TimedToast.show(R.string.download_sd_full_fail, -1, 0);
                                    break;
                                }
                                if (!NetworkUtil.isNetworkAvailable(activityContext)) {
                                    TimedToast.show(R.string.network_bad, -1, 0);
                                }
                            }
                            break;
                        }
                    case 4: // 下载完成
                        {
                            int materialId = msg.getData().getInt("materialID");
                            if (fontListView != null) {
                                // Row views are found by tag, so the list adapter must tag them as
                                // "pb", "iv_down" and "tv_process" followed by the material id. A
                                // row that has scrolled off screen returns null and is skipped.
                                ProgressBar progressBar = (ProgressBar) fontListView.findViewWithTag("pb" + materialId);
                                if (progressBar != null && progressBar.getVisibility() != View.GONE) {
                                    progressBar.setVisibility(View.GONE);
                                }
                                ImageView downloadIcon = (ImageView) fontListView.findViewWithTag("iv_down" + materialId);
                                if (downloadIcon != null && downloadIcon.getVisibility() != View.GONE) {
                                    downloadIcon.setVisibility(View.GONE);
                                }
                            }
                            if (subtitleAdapter != null) {
                                if (currentText != null) {
                                    // The selection is restored before the data is replaced, so
                                    // the current subtitle stays highlighted after the list is
                                    // rebuilt.
                                    subtitleAdapter.setSelectedId(currentText.subtitleU3dId);
                                }
                                subtitleAdapter.setData(getSubtitleStyleList());
                            }
                            break;
                        }
                    case 5: // 下载进度
                        {
                            int materialId = msg.getData().getInt("materialID");
                            int progress = msg.getData().getInt("process");
                            // A progress of 0 is ignored, so the progress views appear only from
                            // the first non-zero update.
                            if (fontListView != null && progress != 0) {
                                ProgressBar progressBar = (ProgressBar) fontListView.findViewWithTag("pb" + materialId);
                                if (progressBar != null) {
                                    if (progressBar.getVisibility() != View.VISIBLE) {
                                        progressBar.setVisibility(View.VISIBLE);
                                    }
                                    // Progress is a percentage, so the maximum is fixed at 100 and
                                    // the same number is shown as text.
                                    progressBar.setMax(100);
                                    progressBar.setProgress(progress);
                                }
                                ImageView downloadIcon = (ImageView) fontListView.findViewWithTag("iv_down" + materialId);
                                if (downloadIcon != null && downloadIcon.getVisibility() != View.GONE) {
                                    downloadIcon.setVisibility(View.GONE);
                                }
                                TextView processText = (TextView) fontListView.findViewWithTag("tv_process" + materialId);
                                if (processText != null) {
                                    if (processText.getVisibility() != View.VISIBLE) {
                                        processText.setVisibility(View.VISIBLE);
                                    }
                                    processText.setText(progress + "%");
                                }
                            }
                            break;
                        }
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityContext = this;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        isRtl = false;
        VideoEditorApplication.languageTag = DeviceUtil.getLocaleTag(activityContext);
        // Right-to-left layout is chosen by locale tag prefix, for example "ar-SA" or "fa-IR".
        // isRtl is static and outlives this instance, so it is reset before each check.
        if (VideoEditorApplication.languageTag.startsWith("ar-") || VideoEditorApplication.languageTag.startsWith("fa-")) {
            isRtl = true;
        }
        setContentView(R.layout.activity_conf_text);
        Intent intent = this.getIntent();
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");

        // If the extras are missing, the preview size falls back to the screen size.
        glViewWidth = intent.getIntExtra("glWidthEditor", screenWidth);
        glHeight = intent.getIntExtra("glHeightEditor", screenHeight);
        editorRenderTime = intent.getFloatExtra("editorRenderTime", 0);
        startClipIndex = intent.getIntExtra("editorClipIndex", 0);
        editorType = intent.getStringExtra("editor_type");

        ArrayList<MediaClip> mediaClips = mediaDatabase.getClipArray();
        // An appended clip at the end is stripped from the working list so subtitles are placed
        // only on the user's own clips. lastClip keeps the removed clip, or is null when the last
        // clip is an ordinary one.
        lastClip = mediaClips.get(mediaClips.size() - 1);//获得最后一个clip
        if (lastClip.isAppendClip) {
            mediaClips.remove(mediaClips.size() - 1);
        } else lastClip = null;
        firstClip = mediaClips.get(0);
        // The same check is applied to the head of the list. When a leading appended clip is
        // removed, render time restarts at 0 and timeOffset holds its duration. Audio positions
        // must add that offset back, because the player timeline now starts after that clip.
        if (firstClip.isAppendClip) {
            mediaClips.remove(0);
            editorRenderTime = 0;
            // 重新设置起始时间
            timeOffset = firstClip.duration;
        } else firstClip = null;

        // A clip index past the end (possibly after the trims above) is clamped to the last clip.
        // The start time is then placed 100 ms before the end and converted to seconds. For
        // example, a total of 12000 ms gives 11.9 s.
        if (startClipIndex >= mediaClips.size()) {
            startClipIndex = mediaClips.size() - 1;
            editorRenderTime = (mediaDatabase.getTotalDuration() - 100) / 1000.0f;
        }
		// 定义子线程复制视频编辑界面的字幕数据
        new Thread() {
            @Override
            public void run() {
                textEntities = new ArrayList<>();
                if (mediaDatabase.getTextList() != null) {
                    textEntities.addAll(SerializationUtil.deepCopyList(mediaDatabase.getTextList()));
                }
            }
        }.start();

        initViews();
        initButtons();
        initFontList();
        initInvalidateHandler();
        // The popup delay is read from resources so it can differ by device configuration.
        popupDelayTime = getResources().getInteger(R.integer.popup_delay_time);
    }

    private void initInvalidateHandler() {
        // Message 10 redraws the timeline on the main thread.
        delayHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10: //延遲更新
                    // Only the timeline view is invalidated, not the preview.
                    timelineView.invalidate();
                    break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        // In GIF video mode, the renderer and temporary edit resources are released and services
        // unbound before returning. The result code 2 and the three flags tell GifTrimActivity
        // which editors to allow next.
        if(editorType != null && editorType.equals("gif_video_activity")){
            if(player != null){
                player.releaseRenderer();//释放渲染器
                player.releaseEditResources();//关闭临时编辑时的资源
            }
            textLayout.removeAllViews();
            unbindAllServices();
            Intent intent = new Intent(this, GifTrimActivity.class);
            intent.putExtra("serializableImgData", mediaDatabase);
            intent.putExtra("glWidthConfig", glViewWidth);
            intent.putExtra("glHeightConfig", glHeight);
            intent.putExtra("isConfigTextEditor",false);
            intent.putExtra("isConfigStickerEditor",true);
            intent.putExtra("isConfigDrawEditor",true);
            setResult(2, intent);
            // This static flag would otherwise carry into the next instance.
            isPreviewContainerTapped = false;
            finish();

            return;
        }

        if(editorType != null && editorType.equals("gif_photo_activity")){
            returnToGifPhoto();
        }
        else if (hasChanges) {
            showSaveDialog();
        } else {
            returnToEditor(false);
        }
    }

    /**
     * The first listener saves and the second discards, both through returnToEditor. The key
     * listener dismisses the dialog and returns false, so the key is not consumed.
     */
    private void showSaveDialog() {
        DialogUtils.showEditorTips(this, "", getString(R.string.save_operation), false, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        returnToEditor(true);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        returnToEditor(false);
                    }
                }, new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        dialog.dismiss();
                        return false;
                    }
                }, true);
    }

    private void initButtons() {
        Button addFontButton = (Button) findViewById(media.video.music.slideshow.effect.R.id.bt_add_font);
        addFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFontTipDialog();
            }
        });

        bottomButton = (Button) findViewById(media.video.music.slideshow.effect.R.id.bt_duration_selection);
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeSettingDialog();
            }
        });

        textSetButton = (Button) findViewById(media.video.music.slideshow.effect.R.id.bt_text_set);

        textSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfigPopup(v);
                // An analytics event is logged each time the font settings popup is opened.
                MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SET");
            }
        });
    }

    public void initFontList() {
        fontList = new ArrayList<>();

        for (String fontName: VideoEditorApplication.getFontMap().keySet()){
            fontList.add(fontName);
        }
        // The list follows the reverse of the iteration order of the application's font map keys.
        // That order depends on the map's own ordering.
        Collections.reverse(fontList);

    }

}

package media.video.music.slideshow.effect.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.FontScanCallBack;
import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;
import hl.productor.engine.VideoPlayer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.FontAdapter;
import media.video.music.slideshow.effect.adapter.RecyclerViewHorizontalAdapter;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.model.EffectItem;
import media.video.music.slideshow.effect.fx.TextStyleConfig;
import media.video.music.slideshow.effect.service.AudioClipService;
import media.video.music.slideshow.effect.service.FxSoundService;
import media.video.music.slideshow.effect.service.VoiceClipService;
import media.video.music.slideshow.effect.tool.FreePuzzleView;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.PuzzleToken;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.tool.TextTimelineView;
import media.video.music.slideshow.effect.tool.TipPopup;
import media.video.music.slideshow.effect.util.MathUtil;
import media.video.music.slideshow.effect.util.Md5Util;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.MyFontEntity;
import org.dradelor.videoeditor.database.TextEntity;

public class ConfigTextActivity extends BaseActivity implements media.video.music.slideshow.effect.materialdownload.DownloadListener2,
        TextTimelineView.TimelineListener {
    public static boolean isEditable = true;

    private TextView timeText;
    private TextView lengthTextView;

    private TextEntity currentText;

    private MediaDatabase mediaDatabase;
    private ArrayList<TextEntity> textEntities;
    private PuzzleToken currentToken;

    private float offsetX;
    private float offsetY;
    private String fontPath;
    private int rotation;
    private float textSize;
    private int selectedIndex2;
    private String subtitlePath;

    private TextTimelineView timelineView;
    private FreePuzzleView puzzleView;
    private VideoPlayer player;

    float currentTime;
    private float startTime;
    private float endTime;
    private boolean fromUserClick;

    private boolean isPreviewing = false;
    private boolean isHandlingState = false;
    private boolean isResumed = false;
    private boolean fontListNeedsRefresh = false;
    private boolean fontScanTimedOut = false;
    private boolean isColorMode = false;
    private Boolean hasChanges;
    private int tabIndex;
    private boolean popupShown = false;

    private AudioClipService audioClipService;
    private VoiceClipService voiceClipService;
    private FxSoundService fxSoundService;

    private Handler handler;

    // === 字幕 View ===
    private RecyclerView fontRecyclerView;
    private LinearLayout materialLayout;
    private RecyclerViewHorizontalAdapter subtitleAdapter;
    private LinearLayout colorLayout;
    private LinearLayout fontLayout;

    private Button actionButton;
    private Button closeButton;
    private Button bottomButton;
    private PopupWindow popupWindow;

    ArrayList<String> subtitleU3dPaths;
    private List<String> fontNames;
    List<String> fontList;               // 原始字体列表
    List<String> effectNameList;         // 构建（fontRecyclerView 项目）
    private FontAdapter fontAdapter;

    int pendingIndex;

    // === 特效字幕 State ===
    private int selectedFontIndex = 0;
    private String[] fontTypeNames;

    private boolean bold = false;
    private boolean isSkew = false;
    private boolean isShadow = false;
    private int styleVariant;
    private int styleIndex = 0;

    private RelativeLayout styleLayout;
    private ImageView boldButton;
    private ImageView italicButton;
    private ImageView shadowButton;
    private SeekBar alphaSeekBar;
    private TextView alphaText;

    // === Material Download State ===
    private Handler materialHandler;

    private ConfigTextActivity activityContext;
    private Handler delayHandler;

    /**
     * 进度 CALLBACK 事件
     */
    @Override
    public void onStart2(Object objInfo) {
        SiteInfoBean siteInfoBean = (SiteInfoBean) objInfo;
        if (siteInfoBean != null) {
            // Integer division: a progress value of 557 is posted as 55.
            int progress = siteInfoBean.getProgress() / 10;
            Message handlerMessage = materialHandler.obtainMessage();
            // materialID must be a decimal integer string; otherwise parseInt throws
            // NumberFormatException.
            handlerMessage.getData().putInt("materialID", Integer.parseInt(siteInfoBean.materialID));
            handlerMessage.getData().putInt("process", progress);
            // materialHandler tells the callbacks apart by what: 5 is progress, 3 is error, 4 is
            // finish.
            handlerMessage.what = 5;
            materialHandler.sendMessage(handlerMessage);
        }
    }

    /**
     * 错误 CALLBACK 事件
     */
    @Override
    public synchronized void onError2(Exception error, String msg, Object objInfo) {
        SiteInfoBean siteInfoBean = (SiteInfoBean) objInfo;
        if (siteInfoBean != null) {
            // The bean is marked with state 6 before being sent, and the bean itself travels in
            // the bundle.
            siteInfoBean.state = 6;

            Bundle bundle = new Bundle();
            bundle.putString("msg", msg);
            bundle.putSerializable("item", siteInfoBean);
            Message message = Message.obtain();
            message.setData(bundle);
            message.what = 3;

            materialHandler.sendMessage(message);
        }
    }

    /**
     * 完成 CALLBACK 事件
     */
    @Override
    public void onFinish(Object objInfo) {
        // This callback does not check for null, so objInfo must be a SiteInfoBean that is not
        // null.
        SiteInfoBean siteInfoBean = (SiteInfoBean) objInfo;
        // downloadLength is reset to 0 before the finish message is posted.
        siteInfoBean.downloadLength = 0;

        Bundle bundle = new Bundle();
        bundle.putInt("materialID", Integer.parseInt(siteInfoBean.materialID));
        Message message = Message.obtain();
        message.setData(bundle);
        message.what = 4;

        materialHandler.sendMessage(message);
    }

    /**
     * Show one of the editor tabs
     */
    private void showTab(int index, boolean isForce){
        // tabIndex is stored for every index. Tabs 0–2 change the UI only when isForce is true,
        // while tab 3 always updates its layout.
        this.tabIndex = index;
        switch (index) {
            case 0:  // FX tab
                if (isForce){
                    MobclickAgent.onEvent(activityContext, "SELECT_SUBTITLE_EFFECT_TAB");

                    materialLayout.setVisibility(View.VISIBLE);
                    colorLayout.setVisibility(View.GONE);
                    fontLayout.setVisibility(View.GONE);
                    styleLayout.setVisibility(View.GONE);

                    if(subtitleU3dPaths == null || subtitleAdapter.getItemCount() == 0){
                        List<EffectItem> loadedItems = loadEffectItems();
                        subtitleAdapter.replaceItems(loadedItems);
                    }

                    //先设置选中项
                    if(currentText != null && currentText.subtitleU3dPath != null){
                        // indexOf gives -1 when the text's path is not in subtitleU3dPaths, and
                        // that -1 is passed on as the selection.
                        subtitleAdapter.setSelectedPosition(subtitleU3dPaths.indexOf(currentText.subtitleU3dPath));
                    }else {
                        // With no current text, or no effect path on it, position 1 is selected.
                        subtitleAdapter.setSelectedPosition(1);
                    }

                    // The listener is replaced every time the tab is shown with isForce.
                    subtitleAdapter.setOnItemClickListener(new RecyclerViewHorizontalAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {
                            // Any click ends a running preview first, pausing the player and the
                            // audio services.
                            if(isPreviewing) {
                                isPreviewing = false;

                                if(player.isPlaying()){
                                    player.pause();
                                    pauseAllServices();
                                }
                            }

                            if (position < subtitleU3dPaths.size() && player != null) {
                                fromUserClick = false;

                                RecyclerViewHorizontalAdapter.ItemViewHolder itemViewHolder =
                                        (RecyclerViewHorizontalAdapter.ItemViewHolder) v.getTag();
                                Object tag = itemViewHolder.titleView.getTag();
                                if (tag != null) {
                                    EffectItem effectItem = (EffectItem) tag;
                                    int id = effectItem.id;

                                    // Items with status 1 are ignored by this handler.
                                    if(effectItem.status != 1) {
                                        //统计
                                        if (TextStyleConfig.getInt(id, 1) != 0) {
                                            MobclickAgent.onEvent(activityContext, TextStyleConfig.getString(id, 3));
                                        } else {
                                            MobclickAgent.onEvent(activityContext, "CLICK_3DSUBTITLE_" + effectItem.id);
                                        }

                                        // Clicking the effect already applied to the current text
                                        // replays it from its start time instead of rebuilding the
                                        // text.
                                        if (currentText != null && currentText.effectMode == 1 && currentText.subtitleU3dId == id) {
                                            isPreviewing = true;

                                            seekToTime(currentText.startTime);
                                            player.play();
                                            releaseServices();
                                            puzzleView.setVisibility(View.GONE);
                                            puzzleView.setIsDrawShow(false);

                                            // The timeline takes milliseconds. A start of 2.5 s
                                            // becomes 2500; the cast drops any fraction.
                                            timelineView.seekTo((int) (currentText.startTime * 1000), true);
                                        } else {
                                            hasChanges = true;
                                            subtitleAdapter.setSelectedPosition(position);

                                            // 安全索引：确保 position 在 ids 数组范围内
                                            if (position < subtitleU3dPaths.size()) {
                                                String filepath = subtitleU3dPaths.get(position);
                                                // Position, timing and style are copied into fields
                                                // before removeCurrentText. addText can then rebuild
                                                // the text with the new effect id and path while
                                                // keeping the old title and settings.
                                                if (currentText != null) {
                                                    String text = currentText.title;
                                                    offsetX = currentText.offset_x;
                                                    offsetY = currentText.offset_y;
                                                    startTime = currentText.startTime;
                                                    endTime = currentText.endTime;
                                                    bold = currentText.isBold;
                                                    isShadow = currentText.isShadow;
                                                    isSkew = currentText.isSkew;
                                                    // The alignment is carried over only if it differs
                                                    // from subtitleTextAlignInit; otherwise the new
                                                    // effect gets variant 0.
                                                    if ((currentText.subtitleTextAlign != currentText.subtitleTextAlignInit)){
                                                        styleVariant = currentText.subtitleTextAlign;
                                                    } else {
                                                        styleVariant = 0;
                                                    }
                                                    LogUtil.info("xxw","adapter_effectClickListener textAlign: "+ styleVariant);
                                                    styleIndex = currentText.textAlpha;

                                                    removeCurrentText(false, true);
                                                    // Seek player and timeline to the old start time
                                                    // before addText, so the new text is created at the
                                                    // same point.
                                                    seekToTime(startTime);
                                                    timelineView.seekTo((int) (startTime * 1000), true);

                                                    addText(false, id, filepath, text);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });

                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    });
                }
                break;

            case 1:  // Color tab
                if (isForce){
                    colorLayout.setVisibility(View.VISIBLE);
                    materialLayout.setVisibility(View.GONE);
                    fontLayout.setVisibility(View.GONE);
                    styleLayout.setVisibility(View.GONE);

                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    });
                }
                break;

            case 2:  // Font tab
                if (isForce){
                    colorLayout.setVisibility(View.GONE);
                    materialLayout.setVisibility(View.GONE);
                    fontLayout.setVisibility(View.VISIBLE);
                    styleLayout.setVisibility(View.GONE);

                    if (effectNameList == null || fontAdapter.getItemCount() == 0) {
                        if (VideoEditorApplication.isLimitedMode()){
                            // In limited mode this break leaves the switch. Font loading, the font
                            // click listener and this tab's close-button listener are all skipped.
                            break;
                        }

                        loadLocalFonts();

                        fontAdapter.setListener(new FontAdapter.OnFontClickListener() {
                            @Override
                            public void onFontClick(int position, String fontPath) {
                                // "more_font" is the first list entry. It opens the font category
                                // screen with request code 12 and sets fontListNeedsRefresh, so
                                // the next scan result refreshes the list.
                                if (fontPath.equals("more_font")) {
                                    fontListNeedsRefresh = true;

                                    Bundle bundle = new Bundle();
                                    int hostCategoryIndex = 7;
                                    bundle.putInt("categoryIndex", hostCategoryIndex);
                                    bundle.putString("categoryTitle",
                                            activityContext.getString(R.string.material_category_font));
                                    bundle.putInt("category_type",1);
                                    ActivityLauncher.startMaterialCategoryForResult(activityContext,
                                            bundle, 12);
                                } else {
                                    // Numeric paths are logged by their fontTypeNames entry while
                                    // position is within that array; all other fonts log the OTHER
                                    // event.
                                    if(MathUtil.isInteger(fontPath)){
                                        fontAdapter.setSelectedPosition(position);
                                        ConfigTextActivity.this.fontPath = fontPath;
                                        if(position < fontTypeNames.length){
                                            MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_TYPE_" + fontTypeNames[Integer.valueOf(fontPath)]);
                                        }else {
                                            MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_TYPE_OTHER");
                                        }

                                        // The != compares String references, not contents. An
                                        // equal but separate string still counts as a change, so
                                        // updateTitle runs and font_type is replaced.
                                        if(currentText != null && fontPath != currentText.font_type){
                                            currentText.font_type = fontPath;
                                            updateTitle(currentText.title);
                                        }
                                    }else {
                                        fontAdapter.setSelectedPosition(position);
                                        ConfigTextActivity.this.fontPath = fontPath;
                                        MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_TYPE_OTHER");

                                        if(currentText != null && fontPath != currentText.font_type){
                                            currentText.font_type = fontPath;
                                            updateTitle(currentText.title);
                                        }
                                    }
                                }
                            }
                        });
                    }

                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    });
                }
                break;

            // Style tab
            case 3:
                colorLayout.setVisibility(View.GONE);
                materialLayout.setVisibility(View.GONE);
                fontLayout.setVisibility(View.GONE);
                styleLayout.setVisibility(View.VISIBLE); // Show the style layout

                // Set the initial state of buttons based on the current text's properties
                if (currentText != null) {
                    if (currentText.isBold) {
                        boldButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_bold_press));
                    } else {
                        boldButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_bold));
                    }

                    if (currentText.isSkew) {
                        italicButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_italic_press));
                    } else {
                        italicButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_italic));
                    }

                    if (currentText.isShadow) {
                        shadowButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_shadow_press));
                    } else {
                        shadowButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_shadow));
                    }

                    onSeek((currentText.effectMode == 1),currentText.subtitleTextAlign);

                    alphaSeekBar.setProgress(currentText.textAlpha);
                    // textAlpha runs 0–255 and is shown as a percentage: 128 gives round(50.2) =
                    // 50%.
                    alphaText.setText(Math.round(currentText.textAlpha / 255f * 100) + "%");
                } else {
                    boldButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_bold));
                    italicButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_italic));
                    shadowButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_shadow));
                    onSeek(false, 0);
                    alphaSeekBar.setProgress(0);
                    alphaText.setText("0%");
                }

                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
                break;

            default:
                break;
        }
    }

    private void loadLocalFonts() {
        isColorMode = false;
        fontScanTimedOut = false;
        effectNameList = new ArrayList<>();

        FontCenter.getInstance().getLocalFontList(new FontScanCallBack() {
            @Override
            public void onSuccess(List<Font> resultList) {
                if (resultList != null) {
                    // isColorMode marks that the scan returned a list. The 250 ms fallback checks
                    // it and skips its own refresh once this is set.
                    isColorMode = true;
                    boolean needRefresh = false;

                    if (VideoEditorApplication.localFonts == null) {
                        VideoEditorApplication.localFonts = new LinkedHashMap<>();
                    }

                    for (int i = 0; i < resultList.size(); i++) {
                        final String fontPath = resultList.get(i).getFontLocalPath();
                        // Fonts are keyed by the MD5 of their local path, so a file already in
                        // localFonts is not added again on a later scan.
                        final String fontKey = Md5Util.md5(fontPath);

                        if (!VideoEditorApplication.localFonts.containsKey(fontKey)) {
                            String fontName = resultList.get(i).getFontName();
                            try {
                                final String finalFontName = fontName;
                                resultList.get(i).getTypeface(new FontTypefaceCallBack() {
                                    @Override
                                    public void onSuccess(String s, Typeface typeface) {
                                        MyFontEntity myFontEntity = new MyFontEntity(
                                                typeface, finalFontName);
                                        VideoEditorApplication.localFonts.put(fontKey, myFontEntity);
                                    }

                                    @Override
                                    public void onFailure(FailureInfo failureInfo) {
                                        MyFontEntity myFontEntity = new MyFontEntity(
                                                Typeface.DEFAULT, finalFontName);
                                        VideoEditorApplication.localFonts.put(fontKey, myFontEntity);
                                    }
                                });
                                needRefresh = true;
                            } catch (Exception e) {
                                MyFontEntity myFontEntity = new MyFontEntity(
                                        Typeface.DEFAULT, fontName);
                                VideoEditorApplication.localFonts.put(fontKey, myFontEntity);
                                e.printStackTrace();
                                needRefresh = true;
                            }
                        }
                    }
                    // 请求了更多字体、发现新字体、或超时刷新尚未执行时才刷新列表
                    if (fontListNeedsRefresh || needRefresh || !fontScanTimedOut) {
                        refreshFontList();
                    }
                    fontListNeedsRefresh = false;
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // 扫描失败：仍然显示已有字体列表
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fontAdapter != null && fontRecyclerView != null) {
                            fontAdapter.updateFonts(effectNameList);
                            fontAdapter.setSelectedPosition(
                                    indexOfFontPath(fontPath));
                        }
                    }
                });
            }
        });

        // 扫描在 250ms 内未完成时先显示基础字体列表
        if (!fontListNeedsRefresh) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This runs only if the scan has not succeeded within the delay.
                    // fontScanTimedOut then stops a later success with no new fonts from
                    // refreshing again.
                    if (!isColorMode) {
                        fontScanTimedOut = true;
                        refreshFontList();
                    }
                }
            }, 250);
        }
    }

    /**
     * effectNameList is not cleared here; only loadLocalFonts creates a fresh list. The order
     * built below is "more_font", then "9", then scanned font keys newest first, then fontList
     * without its "9". For example, fontList ["0","9","3"] plus scanned key K gives
     * ["more_font","9",K,"0","3"].
     */
    private void refreshFontList() {
        fontNames = new ArrayList<>();
        if (VideoEditorApplication.localFonts != null) {
            for (String fontKey : VideoEditorApplication.localFonts.keySet()) {
                fontNames.add(fontKey);
            }
            // When localFonts is the LinkedHashMap created in loadLocalFonts, keys come back in
            // insertion order. Reversing the list puts the most recently added fonts first.
            Collections.reverse(fontNames);
        }

        effectNameList.add("more_font");
        effectNameList.add("9");
        effectNameList.addAll(fontNames);
        // fontList must be set before this is called.
        for (int i = 0; i < fontList.size(); i++) {
            // "9" is already placed second above; it is skipped here so it does not appear twice.
            if (!fontList.get(i).equals("9")) {
                effectNameList.add(fontList.get(i));
            }
        }

        // The adapter update is posted through handler, the same path used by the timeout fallback
        // and the failure case.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fontAdapter != null && fontRecyclerView != null) {
                    fontAdapter.updateFonts(effectNameList);
                    fontAdapter.setSelectedPosition(
                            indexOfFontPath(fontPath));
                }
            }
        });
    }

    /**
     * 显示精准时间提示（延迟显示，只显示一次）
     */
    private void showPreciseTimeHint() {
        // popupShown is set before the settings check, so the hint is tried at most once per
        // activity instance, even if tips are turned off.
        if (popupShown) {
            return;
        }
        popupShown = true;

        if (SettingsUtil.shouldShowTips(this)) {
            int delayTime = getResources().getInteger(R.integer.popup_delay_time);
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The activity may have finished or paused during the delay, so the state is
                    // checked again when the tip would show.
                    if (!isFinishing() && isResumed) {
                        TipPopup.showTip(ConfigTextActivity.this, bottomButton,
                                R.string.set_precise_time, 0, 5, 3, null);
                    }
                }
            }, delayTime);
        }
    }

    /**
     * Copies the entity's fields into the editor's working fields. A null entity leaves them
     * unchanged.
     */
    private void copyTextValue(TextEntity fxTextEntity) {
        if (fxTextEntity == null)
            return;

        offsetX = fxTextEntity.offset_x;
        offsetY = fxTextEntity.offset_y;
        fontPath = fxTextEntity.font_type;
        rotation = fxTextEntity.color;

        // Size is copied only for effectMode 0; otherwise textSize keeps its previous value.
        if (fxTextEntity.effectMode == 0) {
            textSize = fxTextEntity.size;
        }

        this.subtitlePath = fxTextEntity.subtitleU3dPath;
        this.selectedIndex2 = fxTextEntity.TextId;

        this.bold = fxTextEntity.isBold;
        this.isSkew = fxTextEntity.isSkew;
        this.isShadow = fxTextEntity.isShadow;
        this.styleIndex = fxTextEntity.textAlpha;
        // As in the effect click handler, alignment is kept only if it differs from its initial
        // value; otherwise it is 0.
        if ((fxTextEntity.subtitleTextAlign != fxTextEntity.subtitleTextAlignInit)){
            styleVariant = fxTextEntity.subtitleTextAlign;
        } else {
            styleVariant = 0;
        }
        LogUtil.info("xxw"," copyTextValue textAlign: "+ styleVariant);
    }

}

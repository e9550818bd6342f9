package media.video.music.slideshow.effect.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import hl.productor.engine.VideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.adapter.FontAdapter;
import media.video.music.slideshow.effect.adapter.RecyclerViewHorizontalAdapter;
import media.video.music.slideshow.effect.fx.FxManager;
import media.video.music.slideshow.effect.fx.TextStyleConfig;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.materialdownload.DownloadListener2;
import media.video.music.slideshow.effect.materialdownload.ServiceUtils;
import media.video.music.slideshow.effect.model.EffectItem;
import media.video.music.slideshow.effect.common.BitmapUtils;
import media.video.music.slideshow.effect.paintviews.ColorPickerOvalView;
import media.video.music.slideshow.effect.paintviews.ColorPickerSeekBar;
import media.video.music.slideshow.effect.service.AudioClipService;
import media.video.music.slideshow.effect.tool.FreePuzzleView;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TextTimelineView;
import media.video.music.slideshow.effect.util.FileUtil;
import org.dradelor.videoeditor.database.TextEntity;

/**
 * Screen for adding and styling text overlays: an effect grid, a font grid, a color picker and
 * style buttons, with changes pushed to the render handler.
 */
public class ConfigTextActivity extends BaseActivity implements DownloadListener2, TextTimelineView.TextTimelineListener {


    private final static String TAG = "ConfigTextActivity";

    private static final int RENDER_TEXT = 13;

    private static final int SELECT_APPLY_NEW_MATERIAL = 11;
    private static final int SELECT_APPLY_NEW_FONT = 12;

    public static int currentIndex = 0;

    public static boolean isFirstEnter = true;

    private ConfigTextActivity activityContext;
    private VideoPlayer player;
    private Handler handler;

    private ArrayList<TextEntity> textEntities;

    private boolean needsInit;

    private FreePuzzleView puzzleView;

    private TextEntity currentText;

    private LinearLayout colorLayout;
    private RelativeLayout styleLayout;

    private ColorPickerSeekBar colorSeekBar;
    private ColorPickerOvalView colorOvalView;
    // 设置字体的样式和对齐方式
    private ImageView boldButton, italicButton, shadowButton, alignLeftButton,
            alignCenterButton, alignRightButton;

    private TextView alphaText;

    private SeekBar alphaSeekBar;

    private LinearLayout materialLayout;

    private LinearLayout fontLayout;

    private RecyclerView fontListView;

    private RecyclerViewHorizontalAdapter subtitleAdapter;

    private RecyclerView fontRecyclerView;
    private FontAdapter fontAdapter;
    private DisplayMetrics displayMetrics;

    List<String> subtitlePaths;
    ArrayList<String> subtitleU3dPaths;

    int pendingIndex;
    private int rotation ;
    private float offsetX;
    private float offsetY;
    private float startTime;
    private float endTime;
    private boolean bold;
    private boolean isShadow;
    private boolean isSkew;
    private int styleVariant;
    private int styleIndex;
    private int fontIndex;
    List<String> effectNameList;
    List<String> fontList;
    int selectedFontIndex;
    private int gridSize;
    private boolean fromUserClick;
    private Boolean hasChanges;

    private PopupWindow popupWindow;

    private AudioClipService audioClipService;

    private Button button;


    /**
     * Builds the effect grid and refills subtitleU3dPaths in step with it, so an index in one is
     * the same item in the other. Order is the built-in entry 0, then downloaded materials of type
     * 8, then the 23 config entries.
     */
    private List<EffectItem> buildEffectList() {
        List<EffectItem> effectItems = new ArrayList<>();
        // Replaced on every call, so indexes from an earlier build no longer line up after a
        // rebuild.
        subtitleU3dPaths = new ArrayList<>();

        EffectItem textEffect = new EffectItem();
        textEffect.iconResId = TextStyleConfig.getInt(0, 1);
        textEffect.name = getResources().getString(FxManager.getInt(0, 2));
        effectItems.add(textEffect);
        subtitleU3dPaths.add(TextStyleConfig.getString(0, 6));
        List<Material> TextTypematerials = VideoEditorApplication.getInstance().getDownloadManager().database.getMaterialsByType(8);
        int size = TextTypematerials.size();
        for(int i=0;i<size;i++){
            Material dbMaterial = TextTypematerials.get(i);
            EffectItem effectItem = new EffectItem();
            effectItem.id = dbMaterial.getId();
            effectItem.iconResId = 0;
            effectItem.path = dbMaterial.getSave_path();
            // Paths need a trailing separator so indexOf in applyNewMaterial matches the path it
            // builds, which ends in File.separator.
            if (!effectItem.path.endsWith(File.separator)) {
                effectItem.path = effectItem.path + File.separator;
            }
            effectItem.name = dbMaterial.getMaterial_name();
            effectItems.add(effectItem);
            subtitleU3dPaths.add(effectItem.path);
        }



        ArrayList<Material> materials = new ArrayList<>();
        for(int i=0;i<23;i++){
            EffectItem effectItem = new EffectItem();
            effectItem.id = TextStyleConfig.getId(i + 1);
            effectItem.iconResId = TextStyleConfig.getInt(effectItem.id, 1);
            effectItem.name = getResources().getString(TextStyleConfig.getInt(effectItem.id, 2));
            String subtitleU3DPath = TextStyleConfig.getString(effectItem.id, 6);
            int state = TextStyleConfig.getInt(effectItem.id, 5);
            // A locked entry (state 1) counts as unlocked once its config.json exists on disk.
            if (state == 1 && FileUtil.fileExists(subtitleU3DPath + "config.json")) {// 如果已下载,则开放使用
                state = 0;
            }
            // Only entries that are still locked become Material records, so only those get their
            // download state refreshed.
            if (state == 1) {
                Material material = new Material();
                material.setId(effectItem.id);
                material.setMaterial_name(effectItem.name);
                material.setMaterial_type(11);
                material.setMusic_id(effectItem.musicId);
                materials.add(material);
                effectItem.setMaterial(material);
            }
            effectItem.downloadState = 0;
            effectItem.lockState = state;
            effectItem.path = subtitleU3DPath;
            effectItems.add(effectItem);
            subtitleU3dPaths.add(subtitleU3DPath);
        }
        ServiceUtils.refreshMaterialStates(activityContext, materials);
        return effectItems;
    }

    /**
     * Dispatch is keyed on resultCode, not requestCode. Both cases are skipped when the player or
     * the result Intent is null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.info(TAG, "ykp onActivityResult>> resultCode:" + resultCode);
        switch (resultCode) {
            case SELECT_APPLY_NEW_MATERIAL:
                if (player != null && data != null) {
                    needsInit = true;
                    int materialId = data.getIntExtra("apply_new_material_id", 0);
                    applyNewMaterial(materialId);
                }
                break;
            case SELECT_APPLY_NEW_FONT:
                if (player != null && data != null) {
                    needsInit = true;
                    // The font result comes back under the same extra key as the material id, but
                    // read as a String.
                    String font_name = data.getStringExtra("apply_new_material_id");
                    applyNewFont(font_name);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The worker thread only posts to handler, so the list rebuild and the text swap run on the
     * handler's thread. Nothing happens unless fromUserClick is set.
     */
    private void applyNewMaterial(final int materialId) {
        new Thread() {
            @Override
            public void run() {
                if (fromUserClick) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The panels may not be built yet. In that case the result is dropped.
                            if (subtitleAdapter == null || fontListView == null) {
                                return;
                            }

                            final List<EffectItem> effectItems = buildEffectList();
                            subtitleAdapter.replaceItems(effectItems);
                            SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getDownloadManager().database.getSiteInfoBean(materialId);
                            // Built as sFilePath/<materialID>material/ to match an entry in
                            // subtitleU3dPaths. If nothing matches, indexOf gives -1.
                            String materialPath = siteInfoBean.sFilePath + File.separator + siteInfoBean.materialID + "material" + File.separator;
                            hasChanges = true;
                            if (materialPath != null) {
                                subtitleAdapter.setSelectedPosition(subtitleU3dPaths.indexOf(materialPath));
                            } else {
                                subtitleAdapter.setSelectedPosition(1);
                            }
                            // Position, timing and style flags are copied out before
                            // removeCurrentText, because addText rebuilds the text from these
                            // fields.
                            if (currentText != null) {
                                hasChanges = true;
                                String mTitle = currentText.title;
                                offsetX = currentText.offset_x;
                                offsetY = currentText.offset_y;
                                startTime = currentText.startTime;
                                endTime = currentText.endTime;
                                bold = currentText.isBold;
                                isShadow = currentText.isShadow;
                                isSkew = currentText.isSkew;
                                // A nonzero styleVariant is kept only when the alignment was
                                // changed from its initial value. Otherwise 0 is passed on.
                                if (currentText.subtitleTextAlign != currentText.subtitleTextAlignInit) {
                                    styleVariant = currentText.subtitleTextAlign;
                                }else{
                                    styleVariant = 0;
                                }

                                LogUtil.info("ykp" , " loadTextStyleEffectOnActivityResult textAlign: " + styleVariant);
                                styleIndex = currentText.textAlpha;
                                removeCurrentText(false, true);
                                addText(false, materialId, materialPath, mTitle);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    private void applyNewFont(final String fontType) {
        // Runs only when the effect name list exists and holds fewer than 100 entries.
        if (effectNameList != null && effectNameList.size()<100) {
            loadLocalFonts();
            // The 500 ms delay gives loadLocalFonts time to refill the list before the selection
            // is looked up.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fontAdapter == null || fontRecyclerView == null) {
                        return;
                    }
                    hasChanges = true;
                    if (currentText != null && fontType != currentText.font_type) {
                        currentText.font_type = fontType;
                        updateTitle(currentText.title);
                        int index = indexOfFontPath(fontType);
                        fontAdapter.setSelectedPosition(index);
                    }
                }
            }, 500);
        }
    }

    private void setupColorPanel(LinearLayout alphaBar) {
        colorLayout = (LinearLayout) alphaBar.findViewById(R.id.layout_config_text_color);
        colorSeekBar = (ColorPickerSeekBar) alphaBar.findViewById(R.id.cpsb_color_picker_seekbar);
        colorOvalView = (ColorPickerOvalView) alphaBar.findViewById(R.id.color_panel);
        // While the popup is showing, rotation holds the color picked during dragging. It is only
        // applied to the text when tracking stops.
        colorSeekBar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorSeekbarChangeListener() {

            @Override
            public void onStopTracking(SeekBar seekBar) {
                AppSettings.saveColorProgress(activityContext, colorSeekBar.getProgress());
                // Nothing is redrawn if the picked color equals the current one.
                if (currentText != null && currentText.color != rotation) {
                    currentText.color = rotation;
                    if (puzzleView.getTokenList() != null
                            && puzzleView.getTokenList().getSelectedToken() != null) {
                        puzzleView.getTokenList().getSelectedToken().setColor(currentText.color);
                        puzzleView.postInvalidate();
                    }
                    // In effect mode 1 the text is drawn to a bitmap, and each new bitmap path is
                    // recorded in subtitlePaths.
                    if (currentText.effectMode == 1) {
                        BitmapUtils.renderSubtitleBitmap(currentText, currentIndex);
                        subtitlePaths.add(currentText.subtitleTextPath);
                    }
                    // The handler gets the effect mode as msg.obj under RENDER_TEXT.
                    Message msg = new Message();
                    msg.obj = currentText.effectMode;
                    msg.what = RENDER_TEXT;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onStartTracking(SeekBar seekBar) {

            }

            @Override
            public void onColorChanged(SeekBar seekBar, int colorValue, boolean fromUser) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    rotation = colorValue;
                    colorOvalView.setColor(colorValue);
                }
            }

        });

        // The slider position is restored from settings, but the swatch shows the current text's
        // own color.
        int progress = AppSettings.loadColorProgress(activityContext);
        colorSeekBar.setProgress(progress);
        if (currentText != null) {
            colorOvalView.setColor(currentText.color);
        }
    }

    private void setupFontPanel(LinearLayout pop_layout) {
        fontLayout = (LinearLayout) pop_layout.findViewById(R.id.layout_config_text_my_font);
        fontRecyclerView = (RecyclerView) pop_layout.findViewById(R.id.rv_effect_text_font);
        // Two rows scrolling horizontally.
        fontRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Integer math, e.g. 1080 px wide with gridSize 4 gives 10800 / 12 = 900, so the adapter
        // receives 870.
        int layoutWidth = displayMetrics.widthPixels * 10 / (gridSize + 8);
        fontAdapter = new FontAdapter(activityContext, layoutWidth - 30, popupWindow);
        fontRecyclerView.setAdapter(fontAdapter);
    }

    private void setupEffectPanel(LinearLayout effect_layout) {
        materialLayout = (LinearLayout) effect_layout.findViewById(R.id.layout_config_text_effect);
        fontListView = (RecyclerView) effect_layout.findViewById(R.id.rv_effect);

        fontListView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
        // Fills subtitleU3dPaths too, so it must run before any lookup by path.
        final List<EffectItem> effectItems = buildEffectList();
        subtitleAdapter = new RecyclerViewHorizontalAdapter(activityContext, effectItems, true, 6);
        fontListView.setAdapter(subtitleAdapter);
    }

    private void setupStylePanel(LinearLayout alphaBar) {
        styleLayout = (RelativeLayout) alphaBar.findViewById(R.id.layout_config_setting_text);
        boldButton = (ImageView) alphaBar.findViewById(R.id.iv_text_bold);
        italicButton = (ImageView) alphaBar.findViewById(R.id.iv_text_skew);
        shadowButton = (ImageView) alphaBar.findViewById(R.id.iv_text_shadow);
        alignLeftButton = (ImageView) alphaBar.findViewById(R.id.iv_text_align_left);
        alignCenterButton = (ImageView) alphaBar.findViewById(R.id.iv_text_align_center);
        alignRightButton = (ImageView) alphaBar.findViewById(R.id.iv_text_align_right);
        alphaSeekBar = (SeekBar) alphaBar.findViewById(R.id.seekbar_text_alpha);
        alphaText = (TextView) alphaBar.findViewById(R.id.tv_text_alpha);

        boldButton.setOnClickListener(new StyleButtonClickListener());
        italicButton.setOnClickListener(new StyleButtonClickListener());
        shadowButton.setOnClickListener(new StyleButtonClickListener());
        alignLeftButton.setOnClickListener(new StyleButtonClickListener());
        alignCenterButton.setOnClickListener(new StyleButtonClickListener());
        alignRightButton.setOnClickListener(new StyleButtonClickListener());

        // Alpha runs from 0 (transparent) to 255 (opaque).
        alphaSeekBar.setMax(255);
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // styleIndex holds the alpha from the last drag. It is written to the text on
                // release, and only if it differs.
                if (currentText != null && currentText.textAlpha != styleIndex) {
                    currentText.textAlpha = styleIndex;
                    if (currentText.effectMode == 1) {
                        BitmapUtils.renderSubtitleBitmap(currentText, currentIndex);
                        subtitlePaths.add(currentText.subtitleTextPath);
                    }
                    Message msg = new Message();
                    msg.obj = currentText.effectMode;
                    msg.what = RENDER_TEXT;
                    handler.sendMessage(msg);
                    MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SETTING_OPACITY");
                    // The text's values are copied once the new alpha has been applied.
                    copyTextValue(currentText);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                styleIndex = progress;
                // Shown as a percentage, e.g. 128 gives round(50.2) = 50%.
                alphaText.setText(Math.round((progress / (float) 255) * 100) + "%");
            }
        });
    }

    /**
     * Style 0 shows no alignment as pressed, 1 left, 2 center, 3 right. Any other value leaves the
     * icons as they are.
     */
    private void updateAlignIcons(boolean init, int style) {
        switch (style) {
            case 0:
                alignLeftButton.setImageDrawable(getResources().getDrawable(media.video.music.slideshow.effect.R.drawable.subtitle_btn_left));
                alignCenterButton.setImageDrawable(getResources().getDrawable(media.video.music.slideshow.effect.R.drawable.subtitle_btn_center));
                alignRightButton.setImageDrawable(getResources().getDrawable(media.video.music.slideshow.effect.R.drawable.subtitle_btn_right));
                break;
            case 1:
                alignLeftButton.setImageDrawable(getResources().getDrawable(media.video.music.slideshow.effect.R.drawable.subtitle_btn_left_press));
                alignRightButton.setImageDrawable(getResources().getDrawable(media.video.music.slideshow.effect.R.drawable.subtitle_btn_right));
                alignCenterButton.setImageDrawable(getResources().getDrawable(media.video.music.slideshow.effect.R.drawable.subtitle_btn_center));
                break;
            case 2:
                alignLeftButton.setImageDrawable(getResources().getDrawable(media.video.music.slideshow.effect.R.drawable.subtitle_btn_left));
                alignCenterButton.setImageDrawable(getResources().getDrawable(media.video.music.slideshow.effect.R.drawable.subtitle_btn_center_press));
                alignRightButton.setImageDrawable(getResources().getDrawable(media.video.music.slideshow.effect.R.drawable.subtitle_btn_right));
                break;
            case 3:
                alignLeftButton.setImageDrawable(getResources().getDrawable(media.video.music.slideshow.effect.R.drawable.subtitle_btn_left));
                alignRightButton.setImageDrawable(getResources().getDrawable(media.video.music.slideshow.effect.R.drawable.subtitle_btn_right_press));
                alignCenterButton.setImageDrawable(getResources().getDrawable(media.video.music.slideshow.effect.R.drawable.subtitle_btn_center));
                break;
        }
    }

}

package media.video.music.slideshow.effect.activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import hl.productor.engine.VideoPlayer;
import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.EditorEngine;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.EditAdvanceAdapter;
import media.video.music.slideshow.effect.adapter.ThemeFilterAdapter;
import media.video.music.slideshow.effect.fx.FxManager;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.materialdownload.DownloadListener2;
import media.video.music.slideshow.effect.materialdownload.ServiceUtils;
import media.video.music.slideshow.effect.model.EffectItem;
import media.video.music.slideshow.effect.playback.BusMessage;
import media.video.music.slideshow.effect.playback.MessageBus;
import media.video.music.slideshow.effect.playback.MessageListener;
import media.video.music.slideshow.effect.tool.FullWidthDialog;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.util.StatisticsUtil;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.view.HorizontalListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

public class EditorActivity extends BaseActivity implements View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, DownloadListener2 {

    public static int screenWidth;
    public static int screenHeight;
    public static Context appContext;
    /**
     * Filled lazily by getTransparencyBitmap and shared by all instances.
     */
    public static Bitmap cachedBitmap = null;
    public static int[] iconResIds = {R.drawable.icon_music_local,
            R.drawable.icon_effect_none};
    public static int[] labelResIds = {R.string.music_preload_loacal,
            R.string.effectnone};
    public static Intent lastIntent = null;
    public static int videoWidth = 0;
    public static int videoHeight = 0;
    private int pendingPanel;
    private RelativeLayout bottomBar3;
    private LinearLayout addMusicLayout;
    private LinearLayout soundInfoLayout;
    private RelativeLayout soundInfoContainer;
    private TextView musicNameText;
    private TextView musicDurationText;
    private HorizontalListView clipList;
    private ThemeFilterAdapter clipAdapter;
    private HorizontalListView advanceList;
    private EditAdvanceAdapter effectAdapter;
    private Button playButton;
    private Button muteButton;
    private boolean isBusy;
    private HorizontalListView themeList;
    private ThemeFilterAdapter themeAdapter;
    private Button applyButton;
    private HorizontalListView musicList;
    private RelativeLayout durationContainer;
    private EditorEventListener eventListener;
    private final String logTag;
    private VideoPlayer player;
    private EditorEngine previewController;
    private MediaDatabase mediaDatabase;
    private MediaClip currentClip;
    private int exportQuality;
    private float durationSeconds;
    private boolean adShown;
    float touchStartX;
    float editorTime2;
    float pendingSeek2;
    private boolean playRequested;
    private boolean resumeAfterPause;
    private int currentPanel;
    int exportTotal;
    int exportPercent;
    boolean hasU3dEffect;
    private View.OnClickListener clickListener;
    private View.OnTouchListener itemTouchListener;

    // Rebuilds the theme panel when a theme material changes state
    private class EditorEventListener implements MessageListener {
        @Override
        public void onMessage(BusMessage message) {
            switch (message.getType()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    EditorActivity.this.refreshThemePanel();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Export is enabled only once adShown is set.
        if(adShown){
            menu.findItem(media.video.music.slideshow.effect.R.id.action_export).setEnabled(true);
        } else {
            menu.findItem(media.video.music.slideshow.effect.R.id.action_export).setEnabled(false);
        }
        if(AppSettings.isSettingsVisited(appContext)){
            menu.findItem(media.video.music.slideshow.effect.R.id.action_settings).setIcon(R.drawable.ic_edit_setting);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        if(id == android.R.id.home){
            onBackPressed();
            handled = true;
        } else if (id == media.video.music.slideshow.effect.R.id.action_settings) {
            MobclickAgent.onEvent(EditorActivity.this,"CLICK_EDITOR_SCREEN_VIDEO_SETTING");
            if(!AppSettings.isSettingsVisited(appContext)){
                AppSettings.setSettingsVisited(appContext, Boolean.valueOf(true));
                item.setIcon(R.drawable.ic_edit_setting);
            }

            Intent intent = new Intent();
            intent.putExtra("glViewWidth",videoWidth);
            intent.putExtra("glViewHeight",videoHeight);
            intent.putExtra("serializableImgData", mediaDatabase);
            intent.setClass(EditorActivity.this, EditorSettingsActivity.class);
            // Request code 18 must match the code handled when the settings screen returns.
            startActivityForResult(intent, 18);
            handled = true;
        } else if (id == media.video.music.slideshow.effect.R.id.action_export) {
            // Returns true even when nothing happens, so the export item is always consumed here.
            if (player == null) {
                return true;
            }
            if (mediaDatabase == null) {
                return true;
            }
            // Repeated taps within the double-click window are swallowed.
            if (isDoubleClick()) {
                return true;
            }

            // Playback is paused before export or the lock dialog opens over the preview.
            if (player.isPlaying()) {
                togglePlayback(player.isPlaying(), true);
            }

            // 弹窗提示Facebook解锁主题
            if (mediaDatabase.getFxThemeU3DEntity() != null
                    && mediaDatabase.getFxThemeU3DEntity().fxThemeId == FxManager.getThemeId(2)
                    && !AppSettings.isThemeUnlocked(appContext) && !VideoEditorApplication.isVip()) {
                // This branch applies only to the theme from FxManager.getThemeId(2) while it is
                // not unlocked and the user is not VIP. Export does not start here; only the share
                // dialog opens.
                MobclickAgent.onEvent(EditorActivity.this, "THEME_LOCK_EXPORT_THEME_HOLIDAY");
                View view = LayoutInflater.from(appContext).inflate(R.layout.dialog_facebook_share, null);
                final FullWidthDialog dialog = new FullWidthDialog(appContext,R.style.fade_dialog_style);
                dialog.setContentView(view);
                LinearLayout ll_share_facebook = (LinearLayout)dialog.findViewById(media.video.music.slideshow.effect.R.id.ll_share_facebook);
                ll_share_facebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        MobclickAgent.onEvent(EditorActivity.this, "THEME_UNLOCK_CLICK_SHARE_FACEBOOK");
                        doNothing();
                    }
                });
                dialog.show();
                handled = true;
            } else {
                MobclickAgent.onEvent(EditorActivity.this, "CLICK_EDITOR_SCREEN_EXPORT");
                if(mediaDatabase.hasAudio()){
                    MobclickAgent.onEvent(EditorActivity.this, "EXPORT_HAD_AUDIO");
                }

                // Quality is read fresh from settings on each export, defaulting to 0.
                exportQuality = SettingsUtil.getExportQuality(appContext, 0);

                // The project is saved before the export dialog is shown.
                saveDatabaseAsync();
                LogUtil.info("showExportDialog", "showExportDialog---77777");

                showExportDialog2();
                handled = true;
            }

            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return  handled;
    }

    /**
     * 刷新选中第一个滤镜框
     */
    private void refreshFilterSelection(int id) {
        // Falls back to the database's current clip the first time, and returns unchanged when
        // there is none.
        if(currentClip == null) {
            currentClip = mediaDatabase.getCurrentClip();
            if (currentClip == null) {
                return;
            }
        }
        if(clipList.getVisibility()==View.VISIBLE) {
            System.out.println("filterId===>"+ currentClip.fxFilterEntity.filterId + "---" + currentClip.fxFilterEntity.index);
            clipAdapter.setSelectedPosition(currentClip.fxFilterEntity.index);
        }
    }

    /**
     * Decoded once and cached in a static. Returns null while FxConfig.isVisible is false and
     * nothing has been cached yet.
     */
    public static Bitmap getTransparencyBitmap() {
        if (FxConfig.isVisible && cachedBitmap == null) {
            cachedBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(),
                    R.drawable.video_transparency);
        }
        return cachedBitmap;
    }

    /**
     * With toggle true, rendering stops and playback pauses through startPlayback. With false,
     * rendering starts and playback begins. A pending play request is consumed and becomes
     * resumeAfterPause instead of playing now. The call is ignored while the player or controller
     * is missing, or while isBusy is set.
     */
    public void togglePlayback(boolean toggle, boolean autoPlay) {
        LogUtil.info("VIDEOSHOW","$$$ click play/pause button");
        if(player == null || previewController == null || isBusy) {
            return;
        }

        if(toggle){
            playButton.setVisibility(View.VISIBLE);
            startPlayback();
        }else{

            playButton.setVisibility(View.GONE);
            player.startRender();
            if (playRequested) {
                playRequested = false;
                resumeAfterPause = true;
            } else {
                player.play();
            }
            // -1 means no pending seek; any pending seek is dropped once playback restarts.
            if(player.getPendingSeek() != -1){
                player.setPendingSeek(-1);
            }
            // The timeline duration is fetched once and cached, where 0 or less means not yet
            // known.
            if(durationSeconds <=0){
                durationSeconds = previewController.getTimeline().getDuration();
            }
            // Services bind only while more than 0.1 s remain. With a 12 s timeline they are not
            // bound from 11.9 s onward.
            if(player.getCurrentTime() < durationSeconds-0.1f){
                bindAllServices();

            }

        }
    }

    /**
     * Every list is hidden first, so at most one panel is visible. The chosen one is shown only
     * when scrollToSelected is true. Adapters are built on first use and kept afterwards.
     */
    private void showPanel(int panel, boolean scrollToSelected) {
        currentPanel = panel;

        themeList.setVisibility(View.GONE);
        clipList.setVisibility(View.GONE);

        musicList.setVisibility(View.GONE);
        advanceList.setVisibility(View.GONE);
        durationContainer.setVisibility(View.GONE);
        bottomBar3.setVisibility(View.GONE);

        // The music bar appears only for panel 2 with scrollToSelected. Every other call clears
        // the sound preview with null.
        if(panel ==2&&scrollToSelected){
            StatisticsUtil.onEvent("点击配乐",new JSONObject());
            bottomBar3.setVisibility(View.VISIBLE);
            if(mediaDatabase != null && mediaDatabase.getSoundList()!= null&&mediaDatabase.getSoundList().size()>0){
                addMusicLayout.setVisibility(View.GONE);
                soundInfoLayout.setVisibility(View.VISIBLE);
                musicDurationText.setVisibility(View.VISIBLE);
                soundInfoContainer.setVisibility(View.VISIBLE);
                // Only the first sound in the list is shown.
                SoundEntity soundEntity = mediaDatabase.getSoundList().get(0);
                musicNameText.setText(soundEntity.name);
                musicDurationText.setText(SystemUtility.getTimeMinSecFormt(soundEntity.duration));
                updateSoundPreview(soundEntity);
            }else{
                addMusicLayout.setVisibility(View.VISIBLE);
                soundInfoLayout.setVisibility(View.GONE);
                musicDurationText.setVisibility(View.GONE);
                soundInfoContainer.setVisibility(View.GONE);
                updateSoundPreview((SoundEntity) null);
            }
        }else {
            updateSoundPreview((SoundEntity) null);
        }

        switch (panel) {
            case 0:
                if(themeAdapter == null) {
                    // Must run before the adapter is created, since hasU3dEffect sets its edit
                    // mode.
                    checkU3dEffect();
                    themeAdapter = new ThemeFilterAdapter(appContext, buildPanelItems(0),true,panel);
                    themeAdapter.setEditMode(hasU3dEffect);
                    themeList.setAdapter(themeAdapter);
                }
                if (scrollToSelected) {
                    themeList.setVisibility(View.VISIBLE);
                }
                // A theme id above 0 selects by id. Otherwise position 1 is used, which is the
                // entry right after the slot-0 theme in buildPanelItems(0).
                if (mediaDatabase.getFxThemeU3DEntity() != null) {
                    int idx = mediaDatabase.getFxThemeU3DEntity().fxThemeId;
                    if(idx > 0) {
                        themeAdapter.setSelectedId(idx);
                    }else{
                        themeAdapter.setSelectedPosition(1);
                    }
                } else {
                    if(mediaDatabase.getTitleEntity() != null && mediaDatabase.getTitleEntity().fxThemeId == 1){
                        themeAdapter.setSelectedId(1);
                    }else {
                        themeAdapter.setSelectedPosition(1);
                    }
                }
                break;
            case 1:
                if (clipAdapter == null) {
                    clipAdapter = new ThemeFilterAdapter(appContext, buildPanelItems(1),false,panel);
                    clipList.setAdapter(clipAdapter);
                }
                if (scrollToSelected) {
                    MediaClip clip = mediaDatabase.getClip(0);
                    // Stays -1 when clip 0 is missing or has no filter.
                    int position = -1;
                    if (clip != null && clip.fxFilterEntity != null) {
                        if(clip.fxFilterEntity.filterId > 0) {
                            // A positive filter id is turned into its list position through
                            // FxManager value 0. Otherwise the stored index is used as the
                            // position.
                            position =  FxManager.getFilterValue(clip.fxFilterEntity.filterId, 0).intValue();
                        }else {
                            position = clip.fxFilterEntity.index;
                        }
                    }
                    clipAdapter.setSelectedPosition(position);
                    clipList.setVisibility(View.VISIBLE);
                }
                break;

            case 3:
                if(effectAdapter == null){
                    effectAdapter = new EditAdvanceAdapter(appContext, buildPanelItems(3), clickListener, itemTouchListener);
                    effectAdapter.setShowSelection(false);
                    advanceList.setAdapter(effectAdapter);
                }
                if (scrollToSelected) {
                    advanceList.setVisibility(View.VISIBLE);
                }
                break;

            case 5:
                if(scrollToSelected) {
                    durationContainer.setVisibility(View.VISIBLE);
                }
                updateDurationPanel();
                break;
            default:
                break;
        }
    }

    /**
     * Must remove exactly the four types added in registerEventListeners.
     */
    private void unregisterEventListeners() {
        MessageBus.getInstance().removeListener(Integer.valueOf(6), eventListener);
        MessageBus.getInstance().removeListener(Integer.valueOf(7), eventListener);
        MessageBus.getInstance().removeListener(Integer.valueOf(8), eventListener);
        MessageBus.getInstance().removeListener(Integer.valueOf(9), eventListener);
    }

    /**
     * The listener is created once and reused, so unregisterEventListeners removes the same
     * instance. Types 6 to 9 must match those EditorEventListener handles and those removed in
     * unregisterEventListeners.
     */
    private void registerEventListeners() {
        if (null == eventListener) {
            eventListener = new EditorEventListener();
        }
        MessageBus.getInstance().addListener(6, eventListener);
        MessageBus.getInstance().addListener(7, eventListener);
        MessageBus.getInstance().addListener(8, eventListener);
        MessageBus.getInstance().addListener(9, eventListener);
    }

    private void refreshThemePanel() {
        LogUtil.debug("DownMaterial", "refreshAdapterTheme() adapter_theme:" + themeAdapter);
        if(themeAdapter != null) {
            // Items are rebuilt from the database and the stored list on every call, then the
            // selection is restored with the same rules as showPanel.
            themeAdapter.setThemes(buildPanelItems(0));
            if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                themeAdapter.setSelectedId(mediaDatabase.getFxThemeU3DEntity().fxThemeId);
            } else if(mediaDatabase.getTitleEntity() != null && mediaDatabase.getTitleEntity().fxThemeId == 1){
                themeAdapter.setSelectedId(1);
            }else {
                themeAdapter.setSelectedPosition(1);
            }
        }
    }

    /**
     * Builds the entries for one bottom panel. Panel 0 returns early with themes and their
     * download state. Panel 1 builds the 32 filters, and panels 2 and 3 use fixed icon and label
     * arrays. For panel 0 the order is: the slot-0 theme, the server-listed themes, theme id 1,
     * downloaded themes missing from the server list, then the built-in theme from
     * FxManager.getThemeId. Code that selects by position depends on this order.
     */
    private List<EffectItem> buildPanelItems(int i) {
        List<EffectItem> items = new ArrayList<>();
        List<EffectItem> material_add_arrayList = null;


        int[] icons = null;
        int[] labels = null;
        switch (i) {
            case 0:
                EffectItem theme0 = new EffectItem();
                theme0.iconResId = FxManager.getThemeValue(0, 1);
                theme0.name = getResources().getString(FxManager.getThemeValue(0, 2).intValue());
                items.add(theme0);

                material_add_arrayList = new ArrayList<EffectItem>();

                List<Material> materialArrayList = VideoEditorApplication.getInstance().getDbHelper().materialDao.getMaterialsByType(5);

                // Downloaded themes keyed by id. A server entry that is already on disk reuses the
                // local item instead of a new placeholder to download.
                Map<Integer,EffectItem> materialIdMap = new HashMap<Integer,EffectItem>();
                ArrayList<Material> refreshArrayList = new ArrayList<Material>();
                int materialCount = materialArrayList.size();

                if (materialCount > 0) {
                    int c = 0;
                    while (c < materialCount) {
                        Material ms = materialArrayList.get(c);
                        EffectItem inf = new EffectItem();
                        inf.id = ms.getId();
                        inf.musicId = ms.getMusic_id();
                        inf.iconResId = 0;
                        inf.path = ms.getSave_path();
                        // The trailing separator lets file names be appended to the path directly.
                        if(!inf.path.endsWith(File.separator)) {
                            inf.path += File.separator;
                        }
                        inf.name = ms.getMaterial_name();
                        inf.verCode = ms.getVer_code();

                        material_add_arrayList.add(inf);
                        materialIdMap.put(inf.id, inf);

                        LogUtil.debug("DownMaterial", "material: " + ms.getMaterial_name() + " | inf.verCode: " + inf.verCode);
                        c++;
                    }
                }

                String mgStr = SettingsUtil.getThemeListJson(appContext);
                // Ids taken from the server list. The later pass skips these so a downloaded theme
                // is not listed twice.
                Map<Integer,Integer> downIdMap = new HashMap<Integer,Integer>();

                if (!TextUtils.isEmpty(mgStr)) {

                    // A malformed list or entry throws and ends this loop. Entries added before
                    // the failure stay, and theme id 1 and the built-in themes below are still
                    // appended.
                    try {
                        JSONArray smach = new JSONArray(mgStr);
                        for (int ei = 0; ei < smach.length(); ei++) {

                            JSONObject ffx = smach.getJSONObject(ei);
                            int themeId = ffx.getInt("id");
                            EffectItem inf = null;
                            if(materialIdMap.containsKey(themeId)) {
                                inf = materialIdMap.get(themeId);
                            }else{
                                inf = new EffectItem();
                                inf.id = themeId;
                                inf.musicId = ffx.getInt("music_id");
                                inf.iconResId = 0;
                                inf.path = ffx.getString("material_icon");

                                inf.name  = ffx.getString("material_name");
                                inf.verCode = ffx.getInt("ver_code");
                                // Not on disk, so flag 1 marks it for download. Its path holds the
                                // material_icon value rather than a folder.
                                inf.downloadFlag = 1;

                            }
                            // Only items flagged for download get a Material, which goes to
                            // refreshMaterialStates below. Items reused from materialIdMap are not
                            // given flag 1 above.
                            if(inf.downloadFlag == 1 ) {
                                Material ms = new Material();
                                ms.setId(inf.id);
                                ms.setMaterial_name(inf.name);
                                ms.setMaterial_icon(inf.path);
                                ms.setMaterial_type(5);
                                ms.setMusic_id(inf.musicId);
                                refreshArrayList.add(ms);
                                inf.setMaterial(ms);
                            }
                            items.add(inf);
                            downIdMap.put(inf.id, inf.id);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                EffectItem theme = new EffectItem();
                theme.id = 1;
                theme.iconResId = FxManager.getThemeValue(1, 1);
                theme.name = getResources().getString(FxManager.getThemeValue(1, 2).intValue());
                theme.downloadFlag = 0;
                items.add(theme);

                if(materialCount > 0) {
                    for (EffectItem entity : material_add_arrayList) {
                        if(!downIdMap.containsKey(entity.id)) {
                            items.add(entity);
                        }
                    }
                    material_add_arrayList.clear();
                }

                EffectItem theme2 = null;

                // Runs once, adding only the theme from FxManager.getThemeId(1).
                for (int erd = 0; erd < 1; erd++) {
                    theme2 = new EffectItem();
                    int id2 = FxManager.getThemeId(erd + 1);
                    theme2.id = id2;
                    theme2.musicId = FxManager.getThemeValue(id2, 7);
                    theme2.iconResId = FxManager.getThemeValue(id2, 1);
                    theme2.name = getResources().getString(FxManager.getThemeValue(id2, 2).intValue());
                    String configPath = FxManager.getThemeString(id2, 6);
                    int isDownloadPer = FxManager.getThemeValue(id2, 5);
                    // a built-in theme whose config is already on disk needs no download
                    if(isDownloadPer == 1 && FileUtil.isFileExist(configPath + "config.json")){
                        isDownloadPer = 0;
                    }
                    if (isDownloadPer == 1) {
                        Material ms = new Material();
                        ms.setId(theme2.id);
                        ms.setMaterial_name(theme2.name);
                        ms.setMaterial_type(6);
                        ms.setMusic_id(theme2.musicId);
                        refreshArrayList.add(ms);
                        theme2.setMaterial(ms);
                    }
                    theme2.downloadState = 0;
                    theme2.downloadFlag = isDownloadPer;
                    theme2.path = configPath;

                    items.add(theme2);
                }
                // Syncs download state for every item that still needs a download. This runs on
                // each rebuild, including rebuilds triggered by bus messages 6 to 9.
                ServiceUtils.refreshMaterialStates(appContext, refreshArrayList);

                return items;
            case 1:
                // Fixed count of 32 filters. Index ik maps to a filter id, and that id's values
                // give the icon and label.
                icons = new int[32];
                labels = new int[32];
                for (int ik = 0; ik < icons.length; ik++) {
                    int id = FxManager.getFilterId(ik);
                    icons[ik] = FxManager.getFilterValue(id, 1);
                    labels[ik] = FxManager.getFilterValue(id, 2);
                }
                break;
            case 2:
                icons = iconResIds;
                labels = labelResIds;
                break;
            case 3:
                icons = EditorActivity.toolbarIconIds;
                labels = EditorActivity.toolbarTextIds;
                break;
            default:
                break;
        }

        // icons and labels are read with the same index, so the two arrays must have the same
        // length.
        for (int j = 0; j < icons.length; j++) {
            EffectItem inf = new EffectItem();
            inf.iconResId = icons[j];
            inf.name = getResources().getString(labels[j]);
            items.add(inf);
        }

        return items;
    }

    private void startPlayback() {
        player.stopRender();
        player.pause();
        pauseServices();
        playButton.setVisibility(View.VISIBLE);
    }

    private void updateToggleButton(boolean isOn,boolean mute) {
        // Does nothing unless the voice toggle feature is on. With mute true, the project is also
        // saved.
        if(!VideoEditorApplication.voiceToggleEnabled){
            return;
        }
        mediaDatabase.getCurrentClip();
        if (isOn) {
            muteButton.setSelected(true);

        } else {
            muteButton.setSelected(false);
        }

        if(mute) {
            saveDatabaseAsync();
        }
    }

}

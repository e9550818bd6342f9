package media.video.music.slideshow.effect.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.umeng.analytics.MobclickAgent;
import hl.productor.engine.VideoPlayer;
import media.video.music.slideshow.effect.EditorEngine;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.adapter.EditAdvanceAdapter;
import media.video.music.slideshow.effect.materialdownload.DownloadListener2;
import media.video.music.slideshow.effect.playback.BusMessage;
import media.video.music.slideshow.effect.playback.MessageListener;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.util.StatisticsUtil;
import org.json.JSONException;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * Editor screen holding the preview player and the toolbox. Each tool hands the serialized
 * MediaDatabase to its own screen through startActivityForResult.
 */
public class EditorActivity extends BaseActivity implements View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, DownloadListener2 {

    private int lastRequestCode;
    /**
     * These statics are shared by every instance; appContext is used to build the tool intents and
     * the add-clip dialog.
     */
    public static Context appContext;
    public static int screenWidth;
    public static int screenHeight;

    public static boolean autoPlay = true;

    private boolean exported;

    /**
     * Sent to every sub-screen as glWidthEditor and glHeightEditor.
     */
    int glWidth;
    int glHeight;

    private VideoPlayer player;
    private EditorEngine previewController;
    private MediaDatabase mediaDatabase;
    private String loadType;
    private String[] advanceClickEvents;

    private EditAdvanceAdapter effectAdapter;
    private boolean dialogShowable;
    private boolean fullscreenMode;
    private int clickCount;

    Dialog dialog;
    float editorRenderTime;

    /**
     * Handles a toolbox tap: it records analytics, marks the item selected and opens the matching
     * sub-screen with the current project, playhead and GL size.
     */
    private void openToolboxItem(AdapterView<?> parent, View view,
                                 int position, long id) {
        // Every tool reads the render time from player and maps it to a clip through
        // previewController, so nothing opens until both exist.
        if (player == null || previewController == null) {
            return;
        }
        // While this flag is set, clicks are only counted; it clears itself after a few of them
        if (fullscreenMode) {
            // Entering the flag with clickCount at 0, clicks see 0, 1, 2 and 3 and all return; the
            // fourth also clears the flag, so the fifth click opens a tool. clickCount is only
            // reset on the non-flagged path.
            if (clickCount > 2) {
                fullscreenMode = false;
            }
            clickCount++;
            return;
        } else {
            clickCount = 0;
        }

        // advanceClickEvents is indexed by toolbox position, so it needs an entry for every
        // position the adapter can report.
        MobclickAgent.onEvent(this, advanceClickEvents[position]);

        // Set before the case runs, so the add-clip item is marked selected even if its dialog is
        // not shown.
        effectAdapter.setSelectedPosition(position);

        // Only object.put throws JSONException here; if it does, the launch for that case is
        // skipped along with the statistics event on the last line of the block.
        try {
            JSONObject object = new JSONObject();
            Intent intent;
            // Positions 0 to 10 map to tools; any other position launches nothing.
            switch (position) {
                case 0:
                    object.put("功能", "片段编辑");
                    // autoPlay is static, so clearing it affects every reader of the field, not
                    // just this instance. Every launching case sets both flags before starting the
                    // sub-screen.
                    exported = true;
                    autoPlay = false;
                    intent = new Intent(appContext, EditorClipActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    // Render time is read once and used both as the extra and to find the clip
                    // index, so the two always describe the same frame.
                    float time = player.getRenderTime();
                    intent.putExtra("editorRenderTime", time);
                    int clipIndex = previewController.getClipIndexByTime(time);
                    intent.putExtra("editorClipIndex", clipIndex);
                    intent.putExtra("glWidthEditor", glWidth);
                    intent.putExtra("glHeightEditor", glHeight);
                    intent.putExtra("load_type", loadType);
                    intent.putExtra("startType", "tab_pro_edit");
                    intent.putExtras(bundle);
                    // Request codes: 10 for clip edit, transitions and filters; 2 for text, FX,
                    // GIF, music, sticker, voice and draw; 4 and 5 for the two add-clip choices.
                    // Results are told apart only by these numbers.
                    this.startActivityForResult(intent, 10);
                    break;
                case 1:
                    object.put("功能", "字幕");
                    MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_TEXT");
                    LogUtil.info("cxs", "toolbox_text");
                    if (SettingsUtil.isTextToolNew(appContext)) {
                        SettingsUtil.setTextToolNew(appContext, false);
                    }

                    exported = true;
                    autoPlay = false;
                    intent = new Intent(appContext, ConfigTextActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("serializableImgData", mediaDatabase);
                    float renderTime2 = player.getRenderTime();
                    intent.putExtra("editorRenderTime", renderTime2);
                    int clickIndex2 = previewController.getClipIndexByTime(renderTime2);
                    intent.putExtra("editorClipIndex", clickIndex2);
                    intent.putExtra("glWidthEditor", glWidth);
                    intent.putExtra("glHeightEditor", glHeight);
                    intent.putExtra("editor_type", "editor_video_activity");
                    intent.putExtras(mBundle);
                    this.startActivityForResult(intent, 2);
                    break;
                case 2:
                    object.put("功能", "特效");
                    MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_FX_SOUND");
                    exported = true;
                    autoPlay = false;
                    LogUtil.info("EditorActivity", "entry FX activity");
                    intent = new Intent(appContext, ConfigFxActivity.class);

                    Bundle bundle2 = new Bundle();
                    bundle2.putSerializable("serializableImgData", mediaDatabase);
                    // The FX, music and voice screens all receive 50 for both the video and voice
                    // settings.
                    intent.putExtra("musicset_video", 50);
                    intent.putExtra("musicset_voice", 50);
                    float renderTime3 = player.getRenderTime();
                    intent.putExtra("editorRenderTime", renderTime3);
                    int clickIndex3 = previewController.getClipIndexByTime(renderTime3);
                    intent.putExtra("editorClipIndex", clickIndex3);
                    intent.putExtra("glWidthEditor", glWidth);
                    intent.putExtra("glHeightEditor", glHeight);
                    intent.putExtras(bundle2);
                    this.startActivityForResult(intent, 2);
                    // Only the FX and voice cases change the player state after launching.
                    if (null != player) {
                        player.setState(1);
                    }
                    break;
                case 3:
                    object.put("功能", "GIF");
                    MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_GIF");
                    exported = true;
                    autoPlay = false;
                    LogUtil.info("cxs", "toolbox_gif");
                    intent = new Intent(appContext, ConfigGifActivity.class);
                    Bundle mBundle2 = new Bundle();
                    mBundle2.putSerializable("serializableImgData", mediaDatabase);
                    float renderTime5 = player.getRenderTime();
                    intent.putExtra("editorRenderTime", renderTime5);
                    int clickIndex5 = previewController.getClipIndexByTime(renderTime5);
                    intent.putExtra("editorClipIndex", clickIndex5);
                    intent.putExtra("glWidthEditor", glWidth);
                    intent.putExtra("glHeightEditor", glHeight);
                    intent.putExtras(mBundle2);

                    this.startActivityForResult(intent, 2);
                    break;
                case 4:
                    object.put("功能", "配乐");
                    MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_BG_MUSIC");
                    exported = true;
                    autoPlay = false;
                    LogUtil.info("cxs", "toolbox_music");
                    intent = new Intent(appContext, ConfigMusicActivity.class);
                    Bundle bundle3 = new Bundle();
                    bundle3.putSerializable("serializableImgData", mediaDatabase);
                    intent.putExtra("load_type", loadType);
                    intent.putExtra("musicset_video", 50);
                    intent.putExtra("musicset_voice", 50);
                    float renderTime6 = player.getRenderTime();
                    intent.putExtra("editorRenderTime", renderTime6);
                    int clickIndex6 = previewController.getClipIndexByTime(renderTime6);
                    intent.putExtra("editorClipIndex", clickIndex6);
                    intent.putExtra("glWidthEditor", glWidth);
                    intent.putExtra("glHeightEditor", glHeight);
                    intent.putExtras(bundle3);
                    this.startActivityForResult(intent, 2);
                    break;

                case 5:
                    object.put("功能", "表情");
                    MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_STICKER");
                    exported = true;
                    autoPlay = false;
                    LogUtil.info("cxs", "toolbox_sticker");
                    intent = new Intent(appContext, ConfigStickerActivity.class);

                    Bundle mBundle5 = new Bundle();
                    mBundle5.putSerializable("serializableImgData", mediaDatabase);
                    float renderTime8 = player.getRenderTime();
                    intent.putExtra("editorRenderTime", renderTime8);
                    int clickIndex8 = previewController.getClipIndexByTime(renderTime8);
                    intent.putExtra("editorClipIndex", clickIndex8);
                    intent.putExtra("glWidthEditor", glWidth);
                    intent.putExtra("glHeightEditor", glHeight);
                    intent.putExtras(mBundle5);

                    this.startActivityForResult(intent, 2);
                    break;

                case 6:
                    object.put("功能", "转场");
                    exported = true;
                    autoPlay = false;
                    intent = new Intent(appContext, ConfigTransActivity.class);

                    Bundle bundle6 = new Bundle();
                    bundle6.putSerializable("serializableImgData", mediaDatabase);
                    float renderTime9 = player.getRenderTime();
                    intent.putExtra("editorRenderTime", renderTime9);
                    int clickIndex9 = previewController.getClipIndexByTime(renderTime9);
                    intent.putExtra("editorClipIndex", clickIndex9);
                    intent.putExtra("glWidthEditor", glWidth);
                    intent.putExtra("glHeightEditor", glHeight);
                    intent.putExtras(bundle6);

                    this.startActivityForResult(intent, 10);
                    break;
                case 7:
                    object.put("功能", "滤镜");
                    exported = true;
                    autoPlay = false;
                    intent = new Intent(appContext, ConfigFilterActivity.class);

                    Bundle bundle7 = new Bundle();
                    bundle7.putSerializable("serializableImgData", mediaDatabase);
                    float renderTime = player.getRenderTime();
                    intent.putExtra("editorRenderTime", renderTime);
                    int clickIndex = previewController.getClipIndexByTime(renderTime);
                    intent.putExtra("editorClipIndex", clickIndex);
                    intent.putExtra("glWidthEditor", glWidth);
                    intent.putExtra("glHeightEditor", glHeight);
                    intent.putExtras(bundle7);

                    this.startActivityForResult(intent, 10);
                    break;
                case 8:
                    object.put("功能", "配音");
                    exported = true;
                    autoPlay = false;
                    LogUtil.info("EditorActivity", "entry record activity");
                    intent = new Intent(appContext, ConfigVoiceActivity.class);
                    Bundle bundle4 = new Bundle();
                    bundle4.putSerializable("serializableImgData", mediaDatabase);
                    intent.putExtra("musicset_video", 50);
                    intent.putExtra("musicset_voice", 50);
                    float renderTime7 = player.getRenderTime();
                    intent.putExtra("editorRenderTime", renderTime7);
                    int clickIndex7 = previewController.getClipIndexByTime(renderTime7);
                    intent.putExtra("editorClipIndex", clickIndex7);
                    intent.putExtra("glWidthEditor", glWidth);
                    intent.putExtra("glHeightEditor", glHeight);
                    intent.putExtras(bundle4);
                    this.startActivityForResult(intent, 2);
                    if (null != player) {
                        player.setState(1);
                    }
                    break;

                case 9:
                    object.put("功能", "涂鸦");
                    exported = true;
                    autoPlay = false;
                    LogUtil.info("cxs", "toolbox_draw");
                    intent = new Intent(appContext, ConfigDrawActivity.class);

                    Bundle bundle5 = new Bundle();
                    bundle5.putSerializable("serializableImgData", mediaDatabase);
                    // The bundle is merged before the other extras; its key does not clash with
                    // them, so the order does not matter.
                    intent.putExtras(bundle5);
                    float renderTime_draw = player.getRenderTime();
                    intent.putExtra("editorRenderTime", renderTime_draw);
                    int clickIndex_draw = previewController.getClipIndexByTime(renderTime_draw);
                    intent.putExtra("editorClipIndex", clickIndex_draw);
                    intent.putExtra("glWidthEditor", glWidth);
                    intent.putExtra("glHeightEditor", glHeight);
                    this.startActivityForResult(intent, 2);
                    break;
                case 10:
                    object.put("功能", "添加片段");
                    // Inflating with a null parent drops the root's layout params, so width,
                    // height and gravity are set on the window below.
                    final View view2 = LayoutInflater.from(this).inflate(R.layout.dialog_add_clip_select, null);
                    final Dialog dialog2 = new Dialog(appContext,
                            R.style.fade_dialog_style);
                    dialog2.setContentView(view2);

                    final Window window2 = dialog2.getWindow();
                    WindowManager.LayoutParams lp2 = window2.getAttributes();
                    lp2.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp2.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    // Fills the width and hugs the bottom, sized to its content.
                    lp2.gravity = Gravity.BOTTOM;
                    window2.setAttributes(lp2);

                    LinearLayout rv_select_clips_editor = (LinearLayout) view2.findViewById(media.video.music.slideshow.effect.R.id.rv_select_clips_editor);
                    LinearLayout rv_add_blank_clips_editor = (LinearLayout) view2.findViewById(media.video.music.slideshow.effect.R.id.rv_add_blank_clips_editor);
                    rv_select_clips_editor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog2.dismiss();
                            // The null check comes first because equals is called on the static
                            // tag.
                            if (MainActivity.pendingExportTag != null && !MainActivity.pendingExportTag.equals("image/video")) {
                                MainActivity.sdCardEnabled = true;
                            }
                            Intent intent = new Intent();
                            intent.setClass(EditorActivity.this, EditorChooseActivityTab.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("serializableImgData", mediaDatabase);
                            intent.putExtra("type", "output");
                            intent.putExtra("load_type", "image/video");
                            intent.putExtra("bottom_show", "true");
                            intent.putExtra("isEditorAddClip", true);
                            // True when the project is in square mode or videoMode is 1.
                            intent.putExtra("momentType", mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1);
                            intent.putExtra("editortype", "editor_video");

                            intent.putExtras(bundle);
                            startActivityForResult(intent, 4);
                        }
                    });
                    rv_add_blank_clips_editor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog2.dismiss();
                            MobclickAgent.onEvent(appContext, "CLICK_EDITOR_ADD_NEW_BLANK_CLIPS");
                            Intent intent1 = new Intent();
                            intent1.setClass(appContext, PaintNewClipActivity.class);
                            intent1.putExtra("type", "isFromEditorActivity");
                            intent1.putExtra("glWidthEditor", glWidth);
                            intent1.putExtra("glHeightEditor", glHeight);
                            // Counted when the button is tapped, not when the dialog is built.
                            int clipsNumber = mediaDatabase.getClipArray().size();
                            intent1.putExtra("clips_number", clipsNumber);
                            startActivityForResult(intent1, 5);
                        }
                    });
                    // A dialog shown from a finishing activity fails with a bad window token. When
                    // the show is skipped, the dialog is still built and the event is still
                    // reported.
                    if (!this.isFinishing() && dialogShowable) {
                        dialog2.show();
                    }
                    break;
            }

            // Sent for every position, including ones that match no case, which report an empty
            // object.
            StatisticsUtil.onEventObject("点击高级编辑", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Message types 6, 7, 8 and 9 all refresh the theme panel; every other type is ignored.
     */
    private class EditorEventListener implements MessageListener {
        @Override
        public void onMessage(BusMessage message) {
            switch (message.getType()) {
                case 7:
                    refreshThemePanel();
                    break;
                case 8:
                    refreshThemePanel();
                    break;
                case 9:
                    refreshThemePanel();
                    break;
                case 6:
                    refreshThemePanel();
                    break;
            }
        }
    }

}

package media.video.music.slideshow.effect.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.view.View;
import android.widget.FrameLayout;

import com.umeng.analytics.MobclickAgent;
import com.videomaker.editor.VsCommunity.Api.VSApiInterFace;
import com.xvideostudio.videoeditor.activity.Tools;

import hl.productor.fxlib.FxConfig;
import hl.productor.engine.VideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.bean.MediaClipBean;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.StatisticsUtil;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.util.MathUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.TextEntity;

/**
 * 输出分享页面
 */
public class ShareActivity extends BaseActivity implements VSApiInterFace {

    private Context context;

    private boolean canOutput1080;
    private int glViewWidth;

    private int glViewHeight;

    /**
     * Passed to VideoPlayer.setExportMode before the export size is estimated.
     */
    private int exportMode2 = 0;

    private int screenWidth; // 屏幕宽度
    private int screenHeight;
    private MediaDatabase mediaDatabase;
    private FrameLayout contentLayout;

    private boolean dialogShowing = false;

    int exportCount = 0;
    private String editorType = ""; // 编辑模式
    private String outputFormat = "";
    String outputPath;

    String facebookUrl = VideoEditorApplication.marketUrlPrefix + "apps/details?id=com.facebook.katana";
    String wechatUrl = "http://weixin.qq.com/";

    Messenger messenger = null;
    boolean shareFlag = false;

    /**
     * The order matters: a text entity's numeric font_type is used as an index into this array.
     */
    private String[] fontNames = {"AA_NORMAL", "CYILLIC_FONT_LOBSTER", "IMPACT", "POINTY", "HELVETICA_NEUE_LT_PRO_BD",
            "UN_FINISHED", "FUTURA_MD_BT", "DIDOT", "BIRTH_OF_A_HERO", "AA_HELVETICA"};

    /**
     * Returns {videoSizeType, width, height}. With no database or no clip array it returns type 0
     * and the GL view size without touching canOutput1080. Otherwise canOutput1080 is refreshed
     * from getClipType() as a side effect.
     */
    private int[] computeVideoSize() {
        // 获得原始视频尺寸大小
        int videoWidth = glViewWidth;
        int videoHeight = glViewHeight;
        if (mediaDatabase == null) {
            return new int[]{0, videoWidth, videoHeight};
        }
        ArrayList<MediaClip> list = mediaDatabase.getClipArray();
        if (list == null) {
            return new int[]{0, videoWidth, videoHeight};
        }
        // getClipType() is read positionally: [0] the size type, [1] the MediaClipBean list, [2]
        // whether 1080 output is possible.
        Object[] objmax = mediaDatabase.getClipType();
        int videoSizeType = (Integer) objmax[0];
        ArrayList<MediaClipBean> clipList = (ArrayList<MediaClipBean>) objmax[1];
        canOutput1080 = (Boolean) objmax[2];
        int videoModeType = mediaDatabase.videoMode;

        // Adaptive mode, or a theme with id above 1 that lacks size 3 support, derives the mode
        // from the clip size type. Types 0 and 1 map to mode 0, 2 maps to 2, 3 maps to 1, and any
        // other type keeps the current mode.
        if (videoModeType == -1 ||
                (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1
                        && !mediaDatabase.getIsThemeSupportSize(3))) {
            // 自适应模式：按片段尺寸类型选择输出模式
            switch (videoSizeType) {
                case 0:
                    videoModeType = 0;
                    break;
                case 1:
                    videoModeType = 0;
                    break;
                case 2:
                    videoModeType = 2;
                    break;
                case 3:
                    videoModeType = 1;
                    break;
                default:
                    break;
            }
        }
        // The derived mode is stored back only when there is no theme or its id is 0 or less. With
        // a theme, the switch below still uses the local mode, so it can differ from
        // mediaDatabase.videoMode.
        if (mediaDatabase.getFxThemeU3DEntity() == null || mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0) {
            mediaDatabase.videoMode = videoModeType;
        }
        System.out.println("videoMode:" + mediaDatabase.videoMode);

        float max = 0.0f;
        int maxPosition = 0;
        MediaClipBean clip;
        switch (videoModeType) {
            case 0:
                if (videoSizeType == 2) {
                    videoWidth = screenWidth;
                    videoHeight = (screenWidth * 9) / 16;
                } else {
                    FxConfig.enableCache = true;
                    videoWidth = screenWidth;
                    if (clipList.size() == 0) {
                        break;
                    }
                    max = 0;
                    maxPosition = 0;
                    // Picks the widest landscape clip (orientationType 0). If none qualifies,
                    // index 0 is used.
                    for (int i = 0; i < clipList.size(); i++) {
                        clip = clipList.get(i);
                        if (clip.width != 0) {
                            if (clip.orientationType == 0) {
                                float rate = clip.width * 1.0f / clip.height;
                                if (rate > max) {
                                    max = rate;
                                    maxPosition = i;
                                }
                            }
                        }
                    }
                    clip = clipList.get(maxPosition);
                    if (clip.width != 0) {
                        // Example: screenWidth 1080 and clip 1920x1080 give height 1080*1080/1920
                        // = 607. If the clip width is 0, the height stays at glViewHeight.
                        videoHeight = (videoWidth * clip.height) / clip.width;
                    }
                    float model_scale = videoHeight * 1.0f / videoWidth;
                    // Anything wider than 16:9 is clamped to 16:9. Example: a 2400x1000 clip gives
                    // 450/1080 = 0.42, so the height becomes 607.
                    if (model_scale < (9.0f / 16.0f)) {
                        videoHeight = (screenWidth * 9) / 16;
                    }
                }
                break;
            case 2:
                FxConfig.enableCache = true;
                // The height is fixed to the screen width and the width follows the widest clip.
                // Example: 1080 and 1920x1080 give 1920, which the clamp below then cuts to
                // screenWidth.
                videoHeight = screenWidth;
                if (clipList.size() == 0) {
                    break;
                }
                max = 0;
                maxPosition = 0;
                for (int i = 0; i < clipList.size(); i++) {
                    clip = clipList.get(i);
                    if (clip.height != 0) {
                        float rate = clip.width * 1.0f / clip.height;
                        if (rate > max) {
                            max = rate;
                            maxPosition = i;
                        }
                    }
                }
                clip = clipList.get(maxPosition);
                if (clip.width != 0) {
                    videoWidth = (videoHeight * clip.width) / clip.height;
                }
                break;
            // Square output at the screen width, with the cache disabled.
            case 1:
                videoHeight = screenWidth;
                FxConfig.enableCache = false;
                FxConfig.debugOverlay = true;
                videoWidth = videoHeight;
                break;
            default:
                break;
        }

        // Clamps to the screen so no later branch starts from a size larger than the display.
        if (videoWidth > screenWidth) {
            videoWidth = screenWidth;
        }
        if (videoHeight > screenHeight) {
            videoHeight = screenHeight;
        }

        // The ratio is taken before the width is reset to the screen width. Up to 10/9 gives
        // square, or a height of 3/4 of the width when size 3 is unsupported. Up to 14/9 gives 3/4
        // of the width, and wider gives 9/16 of the width. Example: 1080 wide gives 810 or 607.
        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
            float ratio = videoWidth * 1.0f / videoHeight;
            videoWidth = screenWidth;

            if (ratio <= 10.0 / 9.0) {
                if (mediaDatabase.getIsThemeSupportSize(3)) {
                    FxConfig.debugOverlay = true;
                    videoHeight = videoWidth;
                } else { //按 3:4 输出
                    videoHeight = (int) ((3.0 * videoWidth) / 4.0);
                    FxConfig.debugOverlay = true;
                }
            } else if (ratio <= 14.0 / 9.0) {
                videoHeight = (int) ((3.0 * videoWidth) / 4.0);
                FxConfig.debugOverlay = true;
            } else {
                //按 9 : 16 输出
                videoHeight = (int) ((9.0 * videoWidth) / 16.0);
                FxConfig.debugOverlay = true;
            }
        } else if (!mediaDatabase.squareModeEnabled && mediaDatabase.videoMode != 1
                && mediaDatabase.titleEntity != null && mediaDatabase.titleEntity.foldSize > 0) {
            float ratio = videoWidth * 1.0f / videoHeight;
            videoWidth = screenWidth;
            // Fold size 1 forces square. Because videoWidth was just set to screenWidth, this
            // compares the screen width with the clamped height.
            if (mediaDatabase.titleEntity.foldSize == 1 && videoWidth != videoHeight) {
                FxConfig.debugOverlay = true;
                videoHeight = videoWidth;
            } else if (ratio <= 10.0 / 9.0) {
                // 1:1输出
                FxConfig.debugOverlay = true;
                videoHeight = videoWidth;
            } else if (ratio <= 14.0 / 9.0) {
                //按 3 : 4 输出
                videoHeight = (int) ((3.0 * videoWidth) / 4.0);
                FxConfig.debugOverlay = true;
                // Falls back to square when the theme has no directory for this shape. The path is
                // themeFilePath with "4" or "16" appended.
                File newdirectory = new File(mediaDatabase.titleEntity.themeFilePath + "4");
                if (!newdirectory.isDirectory()) {
                    videoHeight = videoWidth;
                }
            } else {
                //按 9 : 16 输出
                videoHeight = (int) ((9.0 * videoWidth) / 16.0);
                FxConfig.debugOverlay = true;
                File newdirectory = new File(mediaDatabase.titleEntity.themeFilePath + "16");
                if (!newdirectory.isDirectory()) {
                    videoHeight = videoWidth;
                }
            }
        } else if (mediaDatabase.getFxU3DEntityList().size() > 0) {
            float ratio = videoWidth * 1.0f / videoHeight;
            // Both sides start at the screen width. The height is then scaled by the same 10/9 and
            // 14/9 buckets.
            videoWidth = videoHeight = screenWidth;
            if (ratio <= 10.0 / 9.0) {
                // 1:1输出
                FxConfig.debugOverlay = true;
            } else if (ratio <= 14.0 / 9.0) {
                //按 3 : 4 输出
                FxConfig.debugOverlay = true;
                videoHeight = (int) ((3.0 * videoHeight) / 4.0);
            } else {
                //按 9 : 16 输出
                FxConfig.debugOverlay = true;
                videoHeight = (int) ((9.0 * videoHeight) / 16.0);
            }
        }

        System.out.println("after videoMode:" + mediaDatabase.videoMode);
        return new int[]{videoSizeType, videoWidth, videoHeight};
    }

    /**
     * 检查导出所需的存储空间是否足够<br>
     * 不够时提示用户，或在另一个存储空间足够时切换过去<br>
     *
     * @return 空间足够时返回true
     */
    private boolean isEnoughSpace() {
        LogUtil.info("ShareActivity", "isEnoughSpace() is called~");
        int videoWidth, videoHeight;
        int max, min;
        //
        max = Math.max(screenWidth, screenHeight);
        min = Math.min(screenWidth, screenHeight);
        // Fits the GL view aspect into the screen's long side by short side. Example: screen
        // 1080x1920 and GL view 720x1280 give ratio 0.5625, which is within 1.78, so the width is
        // 720*1080/1280 = 607 and the height is 1080.
        if (glViewWidth * 1.0f / glViewHeight <= max * 1.0f / min) {
            videoWidth = (glViewWidth * min) / glViewHeight;
            videoHeight = min;
        } else {
            videoWidth = max;
            videoHeight = (glViewHeight * max) / glViewWidth;
        }

        media.video.music.slideshow.effect.EditorEngine engine = new media.video.music.slideshow.effect.EditorEngine(this.context,
                null, null);
        engine.setMediaDatabase(mediaDatabase);
        // Zero means not yet computed. The renderer duration is read once and kept in the field,
        // so later calls reuse the first value even if the clips change.
        if (spaceFactor == 0.0f) {
            spaceFactor = engine.getRenderer().getTotalDuration();
        }
        // The export mode is applied before computeExportSize is called with this renderer.
        VideoPlayer.setExportMode(exportMode2);
        int[] videosize = VideoPlayer.computeExportSize(engine.getRenderer(),
                videoWidth, videoHeight);
        videoWidth = videosize[0];
        videoHeight = videosize[1];
        // 计算需要的空间是否够大
        long clipNum = 0;
        clipNum = (mediaDatabase.getClipArray().size());
        // The estimate is in units of 1024 bytes, and the free space is compared in the same unit.
        // Both are shifted left by 10 only for display. Example: 1080x1920 with spaceFactor 10
        // gives 66,355,200 + 409,600 = 66,764,800, divided by 1024 that is 65,200.
        long estimate = (long) (videoWidth * videoHeight * spaceFactor * 3.2) + (long) (40960 * spaceFactor);
        estimate = estimate / 1024;
        int storageType;
        if (VideoEditorApplication.isUdiskMode()) {
            storageType = 2;
        } else {
            storageType = 1;
        }
        // Free space is queried on the storage currently in use: 2 in U-disk mode, otherwise 1.
        long free = Tools.getFreeSpace(storageType);

        Tools.recordSpaceInfo(free, estimate, videoWidth, videoHeight, 0);
        if (estimate > free) {
            if (!VideoEditorApplication.hasTwoStorages) {
                String siezInfo = getResources().getString(R.string.share_no_enough_space) +
                        getResources().getString(R.string.noenough_space_ex_need)
                        + " "
                        + FileUtil.formatSize(estimate << 10,
                        1024 * 1024 * 1024) + ". " +
                        getResources().getString(R.string.noenough_space_ex_cur) +
                        " " +
                        FileUtil.formatSize(
                                free << 10,
                                1024 * 1024 * 1024) + ". " +
                        getResources().getString(R.string.share_please_free_your);
                MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX", "clipCount:" + clipNum + " model:" + Build.MODEL
                        + ":" +
                        siezInfo);
                // Reopens the clip editor at clip 0 and render time 0 with the current database
                // and GL size, then finishes this activity.
                View.OnClickListener listener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_CLICK_GO_TO_CLIP_EDIT");
                        Intent intent = new Intent(context, EditorClipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        intent.putExtra("editorRenderTime", 0.0d);
                        intent.putExtra("editorClipIndex", 0);
                        intent.putExtra("glWidthEditor", glViewWidth);
                        intent.putExtra("glHeightEditor", glViewHeight);
                        intent.putExtra("load_type", "image/video");
                        intent.putExtra("isShareActivityto", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
                };
                // Marks the low-space dialog as shown before displaying it.
                dialogShowing = true;
                DialogUtils.showSdCardNotEnough(context, siezInfo, listener);
                LogUtil.info("ShareActivity", "siezInfo:" + siezInfo);
                return false;
            } else {
                int unable;
                long unableFree = 0;
                // Checks the storage that is not currently in use. changed is 1 when moving to the
                // U disk (storage type 2) and 0 when moving back, matching handleLowSpace's
                // editMode.
                if (storageType == 1) {
                    unable = 2;
                    unableFree = Tools.getFreeSpace(unable);
                } else {
                    unable = 1;
                    unableFree = Tools.getFreeSpace(unable);
                }
                int changed;
                if (estimate < unableFree) {
                    int id = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                    changed = 1;
                    if (storageType != 1) {
                        id = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                        changed = 0;
                    }
                    // When the other storage has room, this switches storage and falls through to
                    // the final return true, so the export proceeds on the new storage instead of
                    // stopping.
                    handleLowSpace(this.context, id, changed);
                } else {
                    String info = "Have two sd card~" +
                            getResources().getString(R.string.noenough_space_ex)
                            + ", " +
                            getResources().getString(R.string.noenough_space_ex_need) + " "
                            + FileUtil.formatSize(estimate << 10, 1024 * 1024 * 1024)
                            + ", " +
                            getResources().getString(R.string.noenough_space_ex_cur) + " "
                            + FileUtil.formatSize(unableFree << 10, 1024 * 1024 * 1024);
                    MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_EX", "clipCount:" + clipNum + " model:" + Build.MODEL
                            + ":" +
                            info);
                    TimedToast.show(info, -1, 6000);
                    LogUtil.info("ShareActivity", "siezInfo:" + info);
                    return false;
                }
            }
        }
        LogUtil.info("ShareActivity", "isEnoughSpace() is end~");
        return true;
    }

    /**
     * editMode 1 turns U-disk mode on, and any other value turns it off. The storage path is
     * refreshed before the toast so later paths use the new storage.
     */
    public static void handleLowSpace(Context context, int msg, int editMode) {
        VideoEditorApplication.setUdiskMode(editMode == 1 ? true : false);
        VideoEditorApplication.getInstance().refreshStoragePath();

        TimedToast.show(msg,
                -1, 6000);
    }

    Dialog confirmDialog = null;

    private float spaceFactor = 0.0f;

    private void addExportVideoInfoToUmeng() {
        LogUtil.info("ShareActivity", "addExportVideoInfoToUmeng() is called~");
        // With no database, no context or no clips, nothing at all is reported, including
        // stickers, text and music.
        if (mediaDatabase == null || context == null) {
            return;
        }
        ArrayList<MediaClip> list = mediaDatabase.getClipArray();
        if (list == null || list.size() == 0) {
            return;
        }
        int i = 0;
        int list_size = list.size();
        boolean hasRecord = false;
        for (i = 0; i < list_size; i++) {
            MediaClip mediaClip = list.get(i);
            if (mediaClip.lastRotation > 0) {
                // 有视频旋转
                MobclickAgent.onEvent(context, "OUTPUT_VIDEO_ROTATE");
            }
            if (mediaClip.ffVideoRate > 0) {
                // Only speed codes 1 to 4 are reported. Other positive values send no event.
                switch (mediaClip.ffVideoRate) {
                    case 1:
                        MobclickAgent.onEvent(context, "FF_EXPORT_1_4X");
                        break;
                    case 2:
                        MobclickAgent.onEvent(context, "FF_EXPORT_1_2X");
                        break;
                    case 3:
                        MobclickAgent.onEvent(context, "FF_EXPORT_2X");
                        break;
                    case 4:
                        MobclickAgent.onEvent(context, "FF_EXPORT_4X");
                        break;
                }
            }
            // The transition name is reported only when the index falls inside outputTransNames.
            if (mediaClip.fxTransEntityNew.index >= 0 &&
                    mediaClip.fxTransEntityNew.index < ConfigTransActivity.outputTransNames.length) {
                LogUtil.info("ShareActivity",
                        "OUTPUT_TRANS_3D_INDEX:" + mediaClip.fxTransEntityNew.index + " "
                                + ConfigTransActivity.outputTransNames[mediaClip.fxTransEntityNew.index]);
                MobclickAgent.onEvent(context, ConfigTransActivity.outputTransNames[mediaClip.fxTransEntityNew.index]);
            }
            // A clip of type 1 is counted once, and the event is sent after the loop.
            if (mediaClip.clipType == 1 && !hasRecord) {
                hasRecord = true;
            }
        }
        if (hasRecord) {
            MobclickAgent.onEvent(context, "OUTPUT_VIDEO_NEW_CLIP");
        }

        ArrayList<FxStickerEntity> arrayList = mediaDatabase.getStickerList();
        if (arrayList != null && arrayList.size() != 0) {
            MobclickAgent.onEvent(context, "OUTPUT_VIDEO_WITH_STICKER");
            for (FxStickerEntity fxStickerEntity : arrayList) {
                String stickerName = fxStickerEntity.resName;
                // Five-character names are reported upper-cased as emoji. Any other name,
                // including null, is appended as it stands.
                if ((stickerName != null) && stickerName.length() == 5) {
                    MobclickAgent.onEvent(context, "EMOJI_OUTPUT_" + stickerName.toUpperCase());
                } else {
                    MobclickAgent.onEvent(context, "X_OUTPUT_STICKER" + stickerName);
                }
                if (fxStickerEntity.moveDragList.size() > 0) {
                    // Sticker里的视频拖拽点
                    MobclickAgent.onEvent(context, "OUTPUT_VIDEO_STICKER_DRAG_POINT");
                }
            }
        }
        ArrayList<FxStickerEntity> arrayWaterMask = mediaDatabase.getWaterMarkStickerList();
        if (arrayWaterMask != null && arrayWaterMask.size() != 0) {
            // 水印模式
            MobclickAgent.onEvent(context, "OUTPUT_VIDEO_WATERMARK");
        }

        ArrayList<FxStickerEntity> arrayDrawStick = mediaDatabase.getDrawStickerList();
        if (arrayDrawStick != null && arrayDrawStick.size() != 0) {
            // 自定义涂鸦模式
            MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DRAWSTICKER");
            for (FxStickerEntity fxStickerEntity : arrayDrawStick) {
                if (fxStickerEntity.moveDragList.size() > 0) {
                    // 涂鸦里的视频拖拽点
                    MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DRAW_DRAG_POINT");
                }
            }
        }

        ArrayList<TextEntity> arrayTextList = mediaDatabase.getTextList();
        if (arrayTextList != null && arrayTextList.size() != 0) {
            MobclickAgent.onEvent(context, "OUTPUT_VIDEO_TEXT");
            for (TextEntity textEntity : arrayTextList) {
                String string_font_type = textEntity.font_type;
                // A numeric font type below fontNames.length is reported by name. Anything else is
                // reported as OTHER.
                if (MathUtil.isInteger(string_font_type) &&
                        Integer.valueOf(string_font_type) < fontNames.length) {
                    MobclickAgent.onEvent(context,
                            "OUTPUT_VIDEO_FONT_TYPE_" + fontNames[Integer.valueOf(string_font_type)]);
                } else {
                    MobclickAgent.onEvent(context, "OUTPUT_VIDEO_FONT_TYPE_OTHER");
                }
                if (textEntity.moveDragList.size() > 0) {
                    // 文字里的视频拖拽点
                    MobclickAgent.onEvent(context, "OUTPUT_VIDEO_TEXT_DRAG_POINT");
                }
            }
        }
        ArrayList<SoundEntity> soundEntityVoiceList = mediaDatabase.getVoiceList();
        if (soundEntityVoiceList != null && soundEntityVoiceList.size() > 0) {
            // voice
            MobclickAgent.onEvent(context, "OUTPUT_VIDEO_VOICE");
        }
        ArrayList<SoundEntity> soundEntityMusicList = mediaDatabase.getSoundList();
        if (soundEntityMusicList != null && soundEntityMusicList.size() > 0) {
            // music
            MobclickAgent.onEvent(context, "OUTPUT_VIDEO_MUSIC");
            for (String musicItem : VideoEditorApplication.getMusicMap().keySet()) {
                Map map = (Map) VideoEditorApplication.getMusicMap().get(musicItem);
                if (map != null) {
                    // Only the first music entry's path is matched. The first built-in file name
                    // found in it is reported, then the loop stops.
                    String pathInfo = soundEntityMusicList.get(0).path.toUpperCase();
                    if (pathInfo != null && pathInfo.contains(((String) map.get("fileName")).toUpperCase())) {
                        MobclickAgent.onEvent(context,
                                "EXPORT_INSIDE_" + FileUtil.removeExtension(((String) map.get("fileName")).toUpperCase()));
                        break;
                    }
                }
            }
        }
        if (mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1) {
            MobclickAgent.onEvent(context, "OUTPUT_VIDEO_MODE_SQUARE");
        } else {
            MobclickAgent.onEvent(context, "OUTPUT_VIDEO_MODE_SMART");// 自适应
        }
        if (mediaDatabase.background_color == 1) {
            MobclickAgent.onEvent(context, "OUTPUT_VIDEO_BACKGROUND_COLOR_WHITE");
        } else if (mediaDatabase.background_color == 2) {
            MobclickAgent.onEvent(context, "OUTPUT_VIDEO_BACKGROUND_COLOR_BLACK");
        } else if (mediaDatabase.background_color == 3) {
            MobclickAgent.onEvent(context, "OUTPUT_VIDEO_BACKGROUND_COLOR_GAUSE");
        }
        if (mediaDatabase.getFxThemeU3DEntity() != null) {
            // 有3D主题
            MobclickAgent.onEvent(context, "OUTPUT_VIDEO_WITH_3DTHEME");
        }
        // This fires whenever the list exists, even if it is empty.
        if (mediaDatabase.getFxSoundEntityList() != null) {
            MobclickAgent.onEvent(context, "OUTPUT_FX_SOUND");
        }
        LogUtil.info("ShareActivity", "addExportVideoInfoToUmeng() is end~");
    }

    private void reportExportSuccess() {
        // Nothing is sent when outputFormat is empty, so editorType "compress_send" counts only
        // together with a non-empty format. An unmatched format sends the event with empty
        // parameters.
        if (!outputFormat.equals("")) {
            JSONObject params = new JSONObject();
            try {
                if (this.outputFormat.equals("trim")) {
                    params.put("快速剪切导出成功", "是");
                } else if (this.outputFormat.equals("mp3")) {
                    params.put("视频转MP3导出成功", "是");
                } else if (this.outputFormat.equals("compress") || this.editorType
                        .equals("compress_send")) {
                    params.put("视频压缩导出成功", "是");
                } else if (this.outputFormat.equals("multi_trim")) {
                    params.put("多段剪切导出成功", "是");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            StatisticsUtil.onEventObject("视频导出成功", params);
        }
    }

}

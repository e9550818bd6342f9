/*
 * Previews one Material, passed in the launching intent, in a window placed near the top of the
 * screen. It autoplays the material's preview video and drives a single button through download,
 * pause, resume, update and apply. refreshButtonState first reads the button state from the
 * application-wide material state map and task list. After that, downloadState keeps the state as
 * the user clicks and as download callbacks arrive. Clicks and download callbacks only post
 * messages to the handler, whose branches update the button and progress bar on the thread that
 * created the activity. Applying ends the activity with a result code for the caller, and a rating
 * link sends a theme rating to the server on a background thread.
 */
package media.video.music.slideshow.effect.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.videomaker.editor.VsCommunity.Api.VSCommunityUtils;

import java.io.File;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.control.RequestCallbacks;
import media.video.music.slideshow.effect.control.ServerApi;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.materialdownload.MaterialDownloadListener;
import media.video.music.slideshow.effect.materialdownload.DownloadUtils;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.tool.DensityUtil;
import media.video.music.slideshow.effect.tool.ProgressWheel;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.NetworkUtil;
import media.video.music.slideshow.effect.util.UpgradeDialogs;
import media.video.music.slideshow.effect.view.TextureVideoView;

import org.json.JSONObject;
import org.dradelor.videoeditor.database.ConfigServer;

public class ThemeVideoPriviewDialogActivity extends BaseActivity implements View.OnClickListener, MaterialDownloadListener {

    /**
     * The one action button; refreshButtonState, the handler branches and onClick set its label,
     * background and visibility.
     */
    private Button downloadButton;
    private View emptyView;
    private ImageButton closeButton;
    private TextureVideoView videoView;
    private ImageView previewIcon;
    private ProgressWheel progressWheel;
    private TextView nameView;
    private String pageName;
    /**
     * The material being previewed. onCreate dereferences it at once, so the launching intent must
     * carry it under "material". Every download callback compares its bean's id with this
     * material's id.
     */
    private Material material;
    private Context context;
    private ProgressBar progressBar;
    /**
     * Base download endpoint, chosen in onCreate from material_type. startDownload appends its
     * query string to it, so it depends on onCreate having run.
     */
    private String downloadUrl;
    /**
     * onClick acts on the values 0, 1, 3, 4 and 5. When a download finishes, the handler moves
     * this to 3.
     */
    private int downloadState = 0;
    //0: initial, 1: downloading, 2/3: downloaded (apply), 4: update state, 5: pause state

    public int showAddIcon = 0;
    private TextView ratingButton;
    /**
     * 下载进度
     */
    private Handler handler = new Handler(){
        // Message codes: 1 starts a download with the "oldVerCode" from the bundle, 4 marks the
        // download finished, 5 carries a percent under "process", and 6 reports an error. onClick
        // sends 1, and the three download callbacks send the rest.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    int oldVerCode = msg.getData().getInt("oldVerCode", 0);
                    LogUtil.error("ThemeVideoPriviewDialogActivity", "msg.getData().getIntoldVerCode" + oldVerCode);
                    LogUtil.error("ThemeVideoPriviewDialogActivity", "state" + downloadState);
                    // startDownload returns true only when DownloadUtils.prepareDownload reports
                    // "0" in its second slot. Otherwise the button keeps whatever it showed
                    // before.
                    boolean flag =startDownload(material, downloadState, oldVerCode);
                    if(flag) {
                        // Switches to downloading so the next click pauses. The bar restarts at
                        // zero, and later code-5 messages move it.
                        downloadState = 1;
                        progressBar.setMax(100);
                        downloadButton.setVisibility(View.VISIBLE);
                        downloadButton.setBackgroundResource(R.drawable.btn_downloading_material);
                        downloadButton.setText(getResources().getString(R.string.material_downlaoding_state));
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(0);
                    }
                    break;

                case 4:
                    progressBar.setVisibility(View.GONE);
                    // A finished download becomes applicable: state 3 makes the next click hand
                    // the material back to the caller.
                    downloadState = 3;
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.setText(getResources().getString(R.string.material_apply));
                    // For material_type 10 opened without the add flag (is_show_add_icon absent or
                    // 0), the label reads share instead of apply. refreshButtonState uses the same
                    // rule.
                    if(material.getMaterial_type() == 10 && showAddIcon ==0) {
                        downloadButton.setText(getResources().getString(R.string.share_result));
                    }
                    downloadButton.setBackgroundResource(R.drawable.btn_apply_material);
                    progressBar.setVisibility(View.GONE);

                    break;
                case 5:
                    // Progress that arrives after the user paused (state 5) is dropped, so the bar
                    // behind the paused label isn't updated.
                    if (downloadState == 5) {
                        return;
                    } else {
                        int i = msg.getData().getInt("process");
                        // Clamps to 100; for example, a reported 103 shows as a full bar.
                        i = i > 100 ? 100 : i;
                        progressBar.setMax(100);
                        progressBar.setProgress(i);
                    }
                    break;
                case 6:
                    // An error for this material gives the button the paused label and download
                    // background and hides the bar.
                    downloadButton.setText(getResources().getString(R.string.material_pause_state));
                    downloadButton.setBackgroundResource(R.drawable.btn_download_material);
                    progressBar.setVisibility(View.GONE);
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_video_preview);

        // The intent supplies the page name, the Material (required, used right below) and the
        // add-icon flag, which defaults to 0.
        pageName = getIntent().getStringExtra("pageName");
        material = (Material) getIntent().getSerializableExtra("material");
        showAddIcon = getIntent().getIntExtra("is_show_add_icon", 0);

        emptyView = findViewById(media.video.music.slideshow.effect.R.id.empty_view);
        final String picUrl = material.getMaterial_pic();
        // These window attributes are applied by setAttributes further down. They centre the
        // dialog horizontally and push it down by a top margin of 15% of the screen height.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        params.verticalMargin = (float) 0.15;
        FrameLayout scrollView = (FrameLayout)findViewById(media.video.music.slideshow.effect.R.id.video_fm);
        int screenWidth = VideoEditorApplication.getScreenWidth(ThemeVideoPriviewDialogActivity.this, true);
        // Preview width is 17/20 of the screen width minus 30dp, and the height keeps a 4:3 ratio.
        // For a 480px-wide screen where 30dp comes to 45px, width is 408 - 45 = 363 and height is
        // 363 * 3 / 4 = 272 after integer division.
        int width = screenWidth * 17 / 20 - DensityUtil.dpToPx(ThemeVideoPriviewDialogActivity.this, 30.0F);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width * 3 / 4);
        layoutParams.gravity = Gravity.CENTER;
        // Only screens whose width times height is at most 600 * 640 = 384000 pixels get the
        // fixed-size frame and lose the empty spacer view; a 480x800 screen, for example, is
        // exactly 384000 and qualifies. Larger screens keep the layout's own sizes.
        if (VideoEditorApplication.getScreenWidth(ThemeVideoPriviewDialogActivity.this, true) * VideoEditorApplication.screenHeight <= (600 * 640)) {
            scrollView.setLayoutParams(layoutParams);
            emptyView.setVisibility(View.GONE);
        }
        context = this;
        // Type 5 uses the theme client endpoint, type 10 the fx client endpoint, and every other
        // type the generic material URL. The first two end in "?" and the third in "&", so
        // startDownload can append its parameters directly.
        if (material.getMaterial_type() == 5) {
            downloadUrl = ConfigServer.getZoneUrl(false)
                    + "/themeClient/downloadMaterial.htm?";
        } else if (material.getMaterial_type() == 10) {
            downloadUrl = ConfigServer.getZoneUrl(false)
                    + "/fxClient/downloadMaterial.htm?";
        } else {
            downloadUrl = ConfigServer.getMaterialUrl(false) + "downMaterialItem&";
        }
        this.getWindow().setAttributes(params);
        // Makes this activity the application's active download listener, so onStart, onError and
        // onFinish below receive download events.
        VideoEditorApplication.getInstance().activeDownloadListener = this;
        initViews();
        // Must run after initViews, because it writes to the button and progress bar that
        // initViews looks up.
        refreshButtonState();
        // Keeps the preview icon and loading wheel in step with playback: the wheel shows while
        // loading, and the icon shows whenever playback is stopped.
        videoView.setListener(new TextureVideoView.VideoListener() {
            /**
             * 准备好了
             */
            @Override
            public void onPrepared() {
                LogUtil.info("11111", "setOnPreparedListener 开始播放");
                // Playback does not loop; onCompletion handles the end instead.
                videoView.setLooping(false);
                videoView.start();
                previewIcon.setVisibility(View.INVISIBLE);
                progressWheel.setVisibility(View.GONE);

                // Once playing, tapping the video pauses it and brings back the preview icon,
                // whose own listener starts it again.
                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        videoView.pause();
                        LogUtil.info("11111", "videofm 点击暂停");
                        previewIcon.setVisibility(View.VISIBLE);
                        progressWheel.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onCompletion() {
                LogUtil.info("11111", "setOnCompletionListener 播放完成");
                // Rewinds to the start and leaves the player paused there. It then removes the
                // tap-to-pause listener, so a tap on the preview icon is what plays it again.
                videoView.seekTo(0);
                videoView.start();
                videoView.pause();
                previewIcon.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
                videoView.setOnClickListener(null);
            }

            @Override
            public void onError() {
                // On a playback error, the wheel is hidden, the icon returns so the user can tap
                // to try again, and a toast reports the failure.
                progressWheel.setVisibility(View.GONE);
                previewIcon.setVisibility(View.VISIBLE);
                videoView.setOnClickListener(null);
                TimedToast.show(R.string.recomment_video_play_error);
            }
        });


        // Used by the preview icon. It sets the data source only when none is set, so replaying
        // reuses the loaded video. It hides the wheel at once when the player is already prepared
        // and no loading is needed.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!videoView.hasDataSource()) {
                    videoView.setDataSource(picUrl);
                }
                videoView.start();
                previewIcon.setVisibility(View.INVISIBLE);
                progressWheel.setVisibility(View.VISIBLE);

                if (videoView.isPrepared()) {
                    progressWheel.setVisibility(View.GONE);
                }
                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        videoView.pause();
                        LogUtil.info("11111", "videofm 点击暂停");
                        previewIcon.setVisibility(View.VISIBLE);
                        progressWheel.setVisibility(View.GONE);
                    }
                });
            }
        };
        previewIcon.setOnClickListener(listener);

        // Autoplays once when the activity opens, showing the wheel until onPrepared hides it.
        if (!videoView.hasDataSource()) {
            videoView.setDataSource(picUrl);
        }
        videoView.start();
        previewIcon.setVisibility(View.INVISIBLE);
        progressWheel.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Wraps the text in u tags so Html.fromHtml draws the rating link underlined.
        ratingButton.setText(Html.fromHtml("<u>" + getString(R.string.theme_store_rating_rate_improve) + "</u>"));
        ratingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRatingDialog();
            }
        });

    }

    /**
     * Looks up the views and shows the material's name; material_type 10 hides the rating link.
     * onCreate calls this before anything else touches these fields.
     */
    private void initViews() {
        downloadButton = (Button) findViewById(media.video.music.slideshow.effect.R.id.btn_emoji_download_materail_detail);
        downloadButton.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(media.video.music.slideshow.effect.R.id.pb_download_material_materail_detail);
        closeButton = (ImageButton) findViewById(media.video.music.slideshow.effect.R.id.ib_close_shuffle_page);
        videoView = (TextureVideoView) findViewById(media.video.music.slideshow.effect.R.id.video_view);
        previewIcon = (ImageView) findViewById(media.video.music.slideshow.effect.R.id.videopreicon);
        progressWheel = (ProgressWheel)findViewById(media.video.music.slideshow.effect.R.id.progress_wheel);
        nameView = (TextView) findViewById(media.video.music.slideshow.effect.R.id.tv_name);
        nameView.setText(material.getMaterial_name());
        ratingButton = ((TextView) findViewById(media.video.music.slideshow.effect.R.id.tv_rating_rate_improve));
        if (material.getMaterial_type() == 10) {
            ratingButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Stops the preview video whenever the activity leaves the foreground, alongside the analytics
     * pause call.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (videoView != null) {
            videoView.stop();
        }
    }

    /**
     * Rebuilds downloadState and the button from the application-wide material state map, keyed by
     * the material id as a string. A missing entry counts as 0 (not downloaded). Values 0 to 5
     * carry over as the same downloadState, and any other value is shown as applicable (3). The
     * one exception is value 1 with a task in state 6.
     */
    private void refreshButtonState(){
        int i = 0;
        // Reset first, so the early return in case 1 leaves downloadState at 0.
        this.downloadState = 0;
        if (VideoEditorApplication.getInstance().getMaterialStateMap().get(material.getId()+"") != null) {
            i = VideoEditorApplication.getInstance().getMaterialStateMap().get(material.getId()+"");
            LogUtil.error("ThemeVideoPriviewDialogActivity", "not null   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + i);
        } else {
            LogUtil.error("ThemeVideoPriviewDialogActivity", "null   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + i);
        }
        switch (i) {
            case 0:
                //Not download
                downloadState = 0;
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(getResources().getString(R.string.material_downlaod_state));
                progressBar.setVisibility(View.GONE);
                break;
            case 1:
                //Downloading
                if(VideoEditorApplication.getInstance().getTaskList().get(material.getId()+"")!=null && VideoEditorApplication.getInstance().getTaskList().get(material.getId()+"").state ==6) {
                    LogUtil.error("ThemeVideoPriviewDialogActivity", "taskList state=6");
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.setText(getResources().getString(R.string.material_downlaod_state));
                    downloadButton.setBackgroundResource(R.drawable.btn_download_material);
                    progressBar.setVisibility(View.GONE);
                    return;
                }
                downloadState = 1;
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setBackgroundResource(R.drawable.btn_downloading_material);
                downloadButton.setText(getResources().getString(R.string.material_downlaoding_state));
                progressBar.setVisibility(View.VISIBLE);
                SiteInfoBean info = VideoEditorApplication.getInstance().getTaskList().get((material.getId()) + "");
                // A fileSize of 0 would divide by zero, so the bar starts at 0 in that case or
                // when no task exists.
                if (info != null && info.fileSize != 0) {
                    File downloadFile = new File((info.sFilePath + File.separator + info.sFileName));
                    // Prefers the length of the partly written file on disk and falls back to the
                    // task's recorded downloadLength when the file is missing.
                    float downloadSize = (float) (downloadFile.exists() ? downloadFile.length() : info.downloadLength);
                    // The percent is rounded down. For example, 1,234,567 of 4,000,000 bytes gives
                    // 0.3086 * 1000 = 308.6, which floors to 308 and integer-divides by 10 to 30.
                    int p = (int) Math.floor(downloadSize / info.fileSize * 1000.0F) / 10;
                    progressBar.setMax(100);
                    progressBar.setProgress(p);
                } else {
                    progressBar.setMax(100);
                    progressBar.setProgress(0);
                }
                break;
            case 2:
                // States 2 and 3 look the same on screen, but only 3 triggers onClick's apply
                // branch.
                downloadState = 2;
                progressBar.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(getResources().getString(R.string.material_apply));
                if (material.getMaterial_type() == 10 && showAddIcon == 0) {
                    downloadButton.setText(getResources().getString(R.string.share_result));
                }
                downloadButton.setBackgroundResource(R.drawable.btn_apply_material);
                break;
            case 3:
                //Already apply
                downloadState = 3;
                progressBar.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(getResources().getString(R.string.material_apply));
                if (material.getMaterial_type() == 10 && showAddIcon == 0) {
                    downloadButton.setText(getResources().getString(R.string.share_result));
                }
                downloadButton.setBackgroundResource(R.drawable.btn_apply_material);
                break;
            case 4:
                //Need to update
                downloadState = 4;
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(getResources().getString(R.string.material_updtae_state));
                downloadButton.setBackgroundResource(R.drawable.btn_download_material);
                progressBar.setVisibility(View.GONE);
                break;
            case 5:

                //Pause download
                downloadState = 5;
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(getResources().getString(R.string.material_pause_state));
                downloadButton.setBackgroundResource(R.drawable.btn_download_material);
                progressBar.setVisibility(View.GONE);
                break;
            // Unknown map values are handled the same as 3.
            default:
                //Already apply
                downloadState = 3;
                progressBar.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(getResources().getString(R.string.material_apply));
                if (material.getMaterial_type() == 10 && showAddIcon == 0) {
                    downloadButton.setText(getResources().getString(R.string.share_result));
                }
                downloadButton.setBackgroundResource(R.drawable.btn_apply_material);
                break;
        }
    }

    /**
     * Builds a SiteInfoBean for this material and hands it to DownloadUtils.prepareDownload. It
     * returns true only when that call reports "0" in slot 1, and false for a null material, an
     * empty item list or any other result. oldState is the caller's downloadState (0 or 4), and
     * oldVerCode is the version already recorded, 0 if none.
     */
    private boolean startDownload(Material material, int oldState, int oldVerCode) {
        if (material == null)
            return false;
        // Query example: with the generic URL, id 42, old version 0 and new version 3, the tail
        // reads
        // downMaterialItem&lang=...&osType=1&materialId=42&verCode=0&newVerCode=3&pkgname=..., so
        // the request carries both versions.
        String url = downloadUrl + "lang=" + VideoEditorApplication.language
                + "&osType=1" + "&materialId=" + material.getId() + "&verCode=" + oldVerCode
                + "&newVerCode=" + material.getVer_code()+"&pkgname="+VideoEditorApplication.packageName;
        // Files go to the theme folder for type 5, the fx folder for type 10 and the general
        // material folder otherwise, matching the endpoint chosen in onCreate.
        String sFolderPath = material.getMaterial_type()==5? StoragePaths.getThemeDir():material.getMaterial_type()==10 ? StoragePaths.getFxDir():StoragePaths.getMaterialDir();
        String materialID = "" + material.getId();
        String sFileName = material.getMaterial_name();
        String sIconUrl = material.getMaterial_icon();
        int id = material.getId();
        int material_type = material.getMaterial_type();
        int ver_code = material.getVer_code();
        int file_size = material.getFile_size();
        double price = material.getPrice();
        String material_paper = material.getMaterial_paper();
        String material_detail = material.getMaterial_detail();
        String pub_time = material.getPub_time();
        int is_new = material.getIs_new();
        String material_pic = material.getMaterial_pic();
        int material_sort = material.getMaterial_sort();
        Gson gson = new Gson();
        // Gson serialises the item list to JSON, and the bean stores it as text.
        String itemList = gson.toJson(material.getItemlist());
        LogUtil.error("ThemeVideoPriviewDialogActivity", "itemList为"+itemList);
        // An empty or whitespace-only JSON string stops here with a retry toast, and the method
        // returns false.
        if (itemList != null && itemList.trim().length()>0) {
            // The constructor is positional. oldState is stored in the bean, and the last argument
            // is "supdate" only when oldState is 4 (update).
            SiteInfoBean bean = new SiteInfoBean(0, "", url, sFolderPath,
                    materialID, 0, sFileName, sIconUrl, "" + id,
                    material.getMusic_id(), material_type, oldVerCode, ver_code, price,
                    material_paper, material_detail, pub_time, is_new,
                    material_pic, material_sort, itemList, file_size, oldState,
                    "", "", 1, null, null, null,
                    (oldState == 4) ? "supdate" : "");
            String[] s = DownloadUtils.prepareDownload(bean, ThemeVideoPriviewDialogActivity.this);
            if (s[1] != null && s[1].equals("0")) {
                return true;
            }
        } else {
            TimedToast.show(R.string.download_fail_try_again, -1, Toast.LENGTH_SHORT);
        }
        return false;
    }
    /**
     * Acts on the download button according to downloadState, in a fixed order. Apply comes first,
     * then the pro and version gates, then resuming a task in state 6, and last start, pause or
     * resume.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case media.video.music.slideshow.effect.R.id.rl_back:
                finish();
                break;
            case media.video.music.slideshow.effect.R.id.btn_emoji_download_materail_detail:
                // Apply: type 5 returns result 8 with "apply_new_theme_id", and type 10 opened
                // with the add flag returns result 10 with "apply_new_material_id". Any other case
                // finishes without setting a result.
                if (downloadState == 3) {
                    Intent data = new Intent();
                    if (material.getMaterial_type() == 5) {
                        data.putExtra("apply_new_theme_id", material.getId());
                        setResult(8, data);
                    }
                    if (material.getMaterial_type() == 10) {
                        if (showAddIcon != 0) {
                            data.putExtra("apply_new_material_id", material.getId());
                            setResult(10, data);
                        }
                    }
                    finish();
                    return;
                }
                // A pro material needs a pro user, a share unlock or an ad unlock. With none of
                // these, the share-or-ad dialog opens and nothing downloads. When a non-pro user
                // has a share unlock, an analytics event is logged and the download continues.
                if (!AppSettings.isShareUnlocked(context) && !AppSettings.isAdUnlocked(context) && material.getIs_pro() == 1 && !VideoEditorApplication.isProUser()) {
                    DialogUtils.showWeixinShareOrAd(context, VideoEditorApplication.shareInfo, material.getMaterial_type()).show();
                    return;
                } else if (AppSettings.isShareUnlocked(context) && material.getIs_pro() == 1 && !VideoEditorApplication.isProUser()) {
                    MobclickAgent.onEvent(context, "SHARE_SUCCESS_MAIN_AND_DOWNLOAD_PRO_MATERIAL");
                }

                // A material whose is_ver_update is 1 asks for an app upgrade instead of
                // downloading.
                if (material.getIs_ver_update() == 1) {
                    UpgradeDialogs.showUpdateDialog(context);
                    return;
                }
                if(VideoEditorApplication.getInstance().getTaskList().get(material.getId()+"")!=null){
                    LogUtil.error("ThemeVideoPriviewDialogActivity","VideoEditorApplication.getInstance().getTaskList().get(material.getId()).state"+VideoEditorApplication.getInstance().getTaskList().get(material.getId()+"").state);
                }
                // Checked before the downloadState branches, so a task left in state 6 restarts
                // from its saved bean instead of being prepared again. The state map is set to 1
                // before the restart, matching what refreshButtonState reads.
                if((VideoEditorApplication.getInstance().getTaskList().get(material.getId()+"") != null && VideoEditorApplication.getInstance().getTaskList().get(material.getId()+"").state == 6) && downloadState!=3) {
                    // a task with state 6 is already in the task list: resume it
                    LogUtil.error("ThemeVideoPriviewDialogActivity", "material.getId()" + material.getId());
                    LogUtil.error("ThemeVideoPriviewDialogActivity", "state" + downloadState);
                    LogUtil.error("ThemeVideoPriviewDialogActivity", "state == 6");
                    if (NetworkUtil.isNetworkConnected(this)){
                        SiteInfoBean bean = VideoEditorApplication.getInstance().getTaskList().get(material.getId()+"");
                        VideoEditorApplication.getInstance().getMaterialStateMap().put(bean.materialID, 1);
                        DownloadUtils.startDownload(bean, ThemeVideoPriviewDialogActivity.this);
                        downloadState = 1;
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setMax(100);
                        downloadButton.setVisibility(View.VISIBLE);
                        downloadButton.setVisibility(View.VISIBLE);
                        downloadButton.setBackgroundResource(R.drawable.btn_downloading_material);
                        downloadButton.setText(getResources().getString(R.string.material_downlaoding_state));
                        // getProgress() is divided by 10 for the 0 to 100 bar, as in onStart.
                        progressBar.setProgress(bean.getProgress()/10);
                    }else{
                        TimedToast.show(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
                    }
                    return;
                }
                // Fresh download or update: the version already on the device comes from the
                // download controller's stored record, or 0 if there is none. The actual start is
                // posted to the handler as message 1.
                if (downloadState == 0 || downloadState == 4) {
                    //If not download, start download theme.
                    if (NetworkUtil.isNetworkConnected(this)){
                        SiteInfoBean find = VideoEditorApplication.getInstance().getDownloadController().storage.getSiteInfo(material.getId());
                        int oldVerCode = 0;
                        if (find != null) {
                            oldVerCode = find.materialVerCode;
                        }
                        try {
                            if(NetworkUtil.isNetworkConnected(context)) {
                                Message msg = Message.obtain();
                                msg.what = 1;
                                Bundle bundle = new Bundle();
                                bundle.putInt("oldVerCode", oldVerCode);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            }else{
                                TimedToast.show(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        TimedToast.show(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    }
                } else if (downloadState == 1){
                    LogUtil.error("ThemeVideoPriviewDialogActivity","设置state = 5");
                    LogUtil.error("ThemeVideoPriviewDialogActivity", "material.getId()" + material.getId());
                    // Pause: the state map gets 5, the task bean goes to the download controller's
                    // cacheBean, and the bar hides. While in state 5, the handler ignores further
                    // progress messages.
                    downloadState = 5;
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.setBackgroundResource(R.drawable.btn_download_material);
                    downloadButton.setText(getResources().getString(R.string.material_pause_state));
                    progressBar.setVisibility(View.GONE);
                    VideoEditorApplication.getInstance().getMaterialStateMap().put(material.getId() + "", 5);
                    SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get(material.getId()+"");
                    LogUtil.error("ThemeVideoPriviewDialogActivity","siteInfoBean"+siteInfoBean);
                    if(siteInfoBean !=null){
                        LogUtil.error("ThemeVideoPriviewDialogActivity","siteInfoBean.materialID "+siteInfoBean.materialID);
                        LogUtil.error("ThemeVideoPriviewDialogActivity","siteInfoBean.state "+siteInfoBean.state);
                    }
                    VideoEditorApplication.getInstance().getDownloadController().cacheBean(siteInfoBean);
                } else if (downloadState == 5) {
                    // Resuming needs a network connection and an existing task. With no task in
                    // the list, nothing changes and the button stays paused.
                    if (NetworkUtil.isNetworkConnected(this)){
                    if (VideoEditorApplication.getInstance().getTaskList().get(material.getId()+"") != null) {
                        downloadState = 1;
                        downloadButton.setVisibility(View.VISIBLE);
                        downloadButton.setBackgroundResource(R.drawable.btn_downloading_material);
                        downloadButton.setText(getResources().getString(R.string.material_downlaoding_state));
                        SiteInfoBean bean2 = VideoEditorApplication.getInstance().getTaskList().get(material.getId()+"");
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setMax(100);
                        progressBar.setProgress(bean2.getProgress() / 10);
                        VideoEditorApplication.getInstance().getMaterialStateMap().put(material.getId()+"", 1);
                        DownloadUtils.startDownload(VideoEditorApplication.getInstance().getTaskList().get(material.getId()+""), ThemeVideoPriviewDialogActivity.this);
                    }
                    }else{
                        TimedToast.show(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
                    }
                } else if (downloadState == 2) {
                    downloadState = 2;
                } else if (downloadState == 3) {
                }
                break;
        }
    }

    /**
     * Receives progress reports and forwards them as a percent to the handler's message 5.
     * materialID must parse as an int, or parseInt throws.
     */
    @Override
    public void onStart(Object data) {
        SiteInfoBean bean = (SiteInfoBean)data;
        if (bean != null && Integer.parseInt(bean.materialID) == material.getId()) {
            // Multiplying by 10 and dividing by 10 leaves p equal to the progress. That value is
            // on a 0–1000 scale, and p/10 turns it into percent. For example, 537 becomes
            // 5370 / 10 = 537, and 537 / 10 = 53. The handler still clamps anything above 100.
            int p = 10 * bean.getProgress()/10;
            Message msg = handler.obtainMessage();
            msg.getData().putInt("process", p/10);
            msg.what = 5;
            handler.sendMessage(msg);
        }

    }

    /**
     * Turns an error for this material into message 6; events for other materials are ignored.
     */
    @Override
    public void onError(Exception e, String strMsg, Object data) {
        SiteInfoBean bean = (SiteInfoBean) data;
        if(bean != null && Integer.parseInt(bean.materialID) == material.getId()) {
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * Turns completion of this material's download into message 4, which makes the button
     * applicable.
     */
    @Override
    public void onFinish(Object data) {
        SiteInfoBean bean = (SiteInfoBean) data;
        if(bean != null && Integer.parseInt(bean.materialID) == material.getId()) {
            handler.sendEmptyMessage(4);
        }
    }
    /**
     * Only logs the video view's measured size; no layout changes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtil.error("test", "========width=" + videoView.getWidth() + "=====height=" + videoView.getHeight());
    }


    //Show theme selection rate feedback dialog
    private void showRatingDialog() {
        // Pauses the preview and shows a three-choice rating dialog with the first choice
        // preselected. The clicked view's tag identifies the choice: it is parsed as an int and
        // compared with the radio button ids.
        if (material != null) {
            LogUtil.info("11111", "videofm showThemeRatingDialog()暂停");
            videoView.pause();
            previewIcon.setVisibility(View.VISIBLE);
            progressWheel.setVisibility(View.GONE);

            DialogUtils.showSingleOptionConfirm(this, getString(R.string.theme_store_rating_title_rate), null, new String[]{getString(R.string.theme_store_rating_choose_very),getString(R.string.theme_store_rating_choose_normal),getString(R.string.theme_store_rating_choose_poor)}, 0,
                    null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The first, second and third choices send ratings 5, 3 and 1; any
                            // other tag sends nothing.
                            switch ((Integer)Integer.valueOf(v.getTag().toString()).intValue()) {
                                case media.video.music.slideshow.effect.R.id.rb_0:
                                    reportThemeRating(material.getId(), 5);
                                    break;
                                case media.video.music.slideshow.effect.R.id.rb_1:
                                    reportThemeRating(material.getId(), 3);
                                    break;
                                case media.video.music.slideshow.effect.R.id.rb_2:
                                    reportThemeRating(material.getId(), 1);
                                    break;
                            }


                        }
                    },Boolean.valueOf(false));
        }
    }
    //Report the chosen theme rating to the server
    private void reportThemeRating(final int materialId, final int rating) {
        // Builds the request and calls ServerApi.requestZone on its own thread. The JSON body
        // carries the app version, version code, language, a request id, the material id and the
        // rating.
        new Thread() {
            public void run() {
                try {
                    MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "MATERIAL_THEME_RATING_REPORT_ONCLICK");
                    String post=null;
                    try {
                        JSONObject json = new JSONObject();
                        json.put("appVersion", VideoEditorApplication.appVersion);
                        json.put("appVerCode", VideoEditorApplication.appVerCode);
                        json.put("lang", VideoEditorApplication.language);
                        json.put("requestId", VSCommunityUtils.getRequestID());
                        json.put("materialId", materialId);
                        json.put("rating", rating);
                        post = json.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Success and failure are only logged and counted as analytics events; the
                    // user sees no result.
                    ServerApi.requestZone("/themeClient/themeRatingReport.htm", post, new RequestCallbacks.ResponseCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            LogUtil.info("ThemeVideoPriviewDialogActivity", "reqReportThemeRating=" + data);
                            MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "MATERIAL_THEME_RATING_REPORT_OK");
                        }

                        @Override
                        public void onFailed(String error) {
                            LogUtil.info("ThemeVideoPriviewDialogActivity", "reqReportThemeRating=" + error);
                            MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "MATERIAL_THEME_RATING_REPORT_ERROR");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
        }.start();
    }
}

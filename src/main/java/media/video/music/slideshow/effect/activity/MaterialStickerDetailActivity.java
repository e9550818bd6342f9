/*
 * Shows the detail page for one downloadable material and drives its download. onCreate reads the
 * Material and category type from the intent and picks a download endpoint by material type. It
 * registers the activity as the application's download listener, then builds the views, reads the
 * current state from the application's material state map and loads the preview picture. Taps on
 * the download button branch on downloadState to start, pause, resume or ignore a download. The
 * start request and the download callbacks all go through one Handler, as message codes 1, 4, 5
 * and 6, which updates the button, state icon and progress pie.
 */
package media.video.music.slideshow.effect.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.materialdownload.MaterialDownloadListener;
import media.video.music.slideshow.effect.materialdownload.DownloadUtils;
import media.video.music.slideshow.effect.tool.LoadingDialog;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.FastChargeUnlockUtil;
import media.video.music.slideshow.effect.util.ImageLoaderUtil;
import media.video.music.slideshow.effect.util.NetworkUtil;
import media.video.music.slideshow.effect.view.ProgressPieView;

import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.ConfigServer;

/**
 * Handles clicks for the download button and the state icon, and acts as the
 * MaterialDownloadListener so that callbacks for a task with this material's id update the page.
 */
public class MaterialStickerDetailActivity extends BaseActivity implements View.OnClickListener, MaterialDownloadListener {
    /**
     * Comes from the "material" intent extra. onCreate and initViews dereference it at once, so
     * the launching code must supply it.
     */
    private Material material;

    private Context context;
    private ImageView materialPic;
    private Toolbar toolbar;
    /**
     * Ends in "?" or "&" so startDownload can append its query parameters directly.
     */
    private String downloadUrl;
    public ProgressPieView progressPie;
    public ImageView downloadStateIcon;
    private Button downloadButton;
    /**
     * Comes from the "category_type" extra, default 0. With 0, a downloaded material shows a
     * finished icon; any other value shows an add icon. Only 1 makes the icon hand the material
     * back to the caller.
     */
    private int categoryType;
    private DisplayImageOptions iconOptions;
    private DisplayImageOptions defaultIconOptions;
    /**
     * Kept so that onProUnlocked can dismiss the dialog once the unlock broadcast arrives.
     */
    private Dialog proDialog;//关于pro 功能的dialog
    private LoadingDialog loadingDialog;
    /**
     * 素材状态<br/>
     * 0、未下载<br/>
     * 1、下载中<br/>
     * 2、已下载<br/>
     * 3、已应用<br/>
     * 4、需要更新<br/>
     * 5、等待下载
     */
    private int downloadState = 0;

    /**
     * Receives the ad_install_material action registered in onStart. Any other action is ignored.
     */
    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.debug("test", "Shareactity has reached ");
            if (intent.getAction().equals("ad_install_material")) {
                // 解锁后提示用户
                onProUnlocked();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_detail);
        context = this;
        // A missing extra leaves material null, and the next line would throw.
        material = (Material) getIntent().getSerializableExtra("material");
        categoryType = getIntent().getIntExtra("category_type", 0);
        iconOptions = ImageLoaderUtil.createDisplayOptions(0, true, true, true);
        // Material type 5 uses the zone server's theme endpoint; every other type uses the
        // material server endpoint. startDownload also uses type 5 to pick the theme save
        // directory.
        if (material.getMaterial_type() == 5) {
            downloadUrl = ConfigServer.getZoneUrl(false) + "/themeClient/downloadMaterial.htm?";
        } else {
            downloadUrl = ConfigServer.getMaterialUrl(false) + "downMaterialItem&";
        }
        defaultIconOptions = ImageLoaderUtil.createDisplayOptions(R.drawable.materialdetailactivity_defult_icon, true, true, true);
        // This activity is stored on the application object as activeDownloadListener.
        VideoEditorApplication.getInstance().activeDownloadListener = this;
        // initViews must run before refreshState and loadPicture, because both of them use the
        // views it looks up.
        initViews();
        refreshState();
        loadPicture();
        // The detail-page analytics event is skipped when the system language is zh-CN.
        if (!VideoEditorApplication.systemLanguage.equals("zh-CN")) {
            MobclickAgent.onEvent(context, "INTO_MATERIAL_DETAIL_PAGE");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // To register the BroadcastReceiver
        IntentFilter it = new IntentFilter();
        it.addAction("ad_install_material");
        registerReceiver(installReceiver, it);
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(material.getMaterial_name());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);
        ImageView materialIcon = (ImageView) findViewById(R.id.iv_material_icon_emoji_detail);
        VideoEditorApplication.getInstance().displayImage(material.getMaterial_icon(), materialIcon, iconOptions);
        ((TextView) findViewById(R.id.tv_material_name_emoji_detail)).setText(material.getMaterial_name());
        TextView tv = (TextView) findViewById(R.id.tv_emoji_price_emoji_detail);
        // A price of 0 shows the free label, and other prices are formatted to two decimals, so
        // 1.5 shows as $1.50. A pro material then overwrites either text with PRO on a pro
        // background.
        if (material.getPrice() == 0) {
            tv.setText(getResources().getString(R.string.material_free_price));
        } else {
            tv.setText("$" + SystemUtility.formatDoublePrice(material.getPrice(), "#0.00"));
        }
        if (material.getIs_pro() == 1) {
            tv.setText("PRO");
            tv.setBackgroundResource(R.drawable.shape_sticker_material_pro);
        }
        materialPic = (ImageView) findViewById(R.id.iv_material_pic);
        // Stays invisible until onWindowFocusChanged has measured and resized it.
        materialPic.setVisibility(View.INVISIBLE);
        downloadButton = (Button) findViewById(R.id.btn_download_material_item);
        downloadButton.setOnClickListener(this);
        downloadStateIcon = (ImageView) findViewById(R.id.iv_download_state_material_item);
        downloadStateIcon.setOnClickListener(this);
        progressPie = (ProgressPieView) findViewById(R.id.progressPieView_material_item);
        // Turns off the pie's image so that only the progress arc shows.
        progressPie.setShowImage(false);
    }

    private void loadPicture() {
        // Shows a loading dialog for the whole image load. Completion, cancellation and failure
        // each dismiss it, so the dialog cannot outlive the load.
        VideoEditorApplication.getInstance().displayImage(material.getMaterial_pic(), materialPic, iconOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                loadingDialog = LoadingDialog.showProgress(context);
                // Back can cancel the dialog, but touches outside it cannot.
                loadingDialog.setCancelable(true);// 设置是否可以通过点击Back键取消
                loadingDialog.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
                loadingDialog.show();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                dismissLoading();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                super.onLoadingCancelled(imageUri, view);
                dismissLoading();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                dismissLoading();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Finishes directly without calling super. The toolbar's home button also comes here
        // through onOptionsItemSelected.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;

        // Only the home (up) item is handled here; other items fall through to the superclass and
        // its result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            retValue = true;
        } else {
            retValue = super.onOptionsItemSelected(item);
        }

        return retValue;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below so that the analytics session tracks this page's
        // visible time.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Makes the preview resize run only on the first focus change, not on every later one.
     */
    private boolean firstFocus = true;
    /**
     * Counts the resize retries already scheduled while the preview still reports a height of 0.
     */
    private int retryCount = 0;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (firstFocus) {
            firstFocus = false;
            // Posted to handler after 50 ms, which gives layout time to give the preview a height.
            // The object is only ever run as a Runnable.
            handler.postDelayed(new Thread() {
                @Override
                public void run() {
                    int picHeight = materialPic.getHeight();
                    LogUtil.info("MaterialStickerDetailActivity", "ivMaterialPic picHeight:" + picHeight);
                    if (picHeight > 0) {
                        int picWidth = materialPic.getWidth();
                        LogUtil.info("MaterialStickerDetailActivity", "ivMaterialPic picWidth:" + picWidth);
                        int width = picWidth;
                        // The measured height is multiplied by the width divided by 600. With a
                        // width of 1080 and a height of 300, modulus is 1.8 and the new height is
                        // 540.
                        float modulus = (float) width / (float) 600;
                        int height = (int) ((float) picHeight * modulus);
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width,
                                height);
                        param.gravity = Gravity.CENTER_HORIZONTAL;
                        param.setMargins(0, 10, 0, 10);
                        materialPic.setLayoutParams(param);
                        materialPic.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        materialPic.setVisibility(View.VISIBLE);
                    } else {
                        // Each retry waits 50 ms times its number: 50, 100, up to 1000 ms. That
                        // gives 20 retries and about 10.5 s in all. After the twentieth retry the
                        // preview stays invisible.
                        if (retryCount < 20) {
                            handler.postDelayed(this, 50 * (retryCount + 1));
                            retryCount++;
                        }
                    }
                }
            }, 50);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Rebuilds downloadState and the button, icon and pie visibility from the application's state
     * map. It is called once from onCreate, after initViews.
     */
    private void refreshState() {
        downloadState = 0;
        int temp;
        // The map is keyed by the material id as a string. A missing entry counts as 0, not
        // downloaded.
        if (VideoEditorApplication.getInstance().getMaterialStateMap().get(material.getId() + "") != null) {
            temp = VideoEditorApplication.getInstance().getMaterialStateMap().get(material.getId() + "");
            LogUtil.error("MaterialStickerDetailActivity", "not null" + "   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + temp);
        } else {
            temp = 0;
            LogUtil.error("MaterialStickerDetailActivity", "null" + "   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + 0);
        }
        switch (temp) {
            case 0://未下载
                downloadButton.setVisibility(View.VISIBLE);
                downloadStateIcon.setVisibility(View.VISIBLE);
                downloadStateIcon.setImageResource(R.drawable.ic_store_download_large);
                progressPie.setVisibility(View.GONE);
                downloadState = 0;
                break;
            case 1://下载中
                // A task in state 6 has been paused. downloadState stays at the 0 set at the top
                // of this method, and onClick resumes such a task through its state-6 branch
                // before it looks at downloadState.
                if (VideoEditorApplication.getInstance().getTaskList().get(material.getId() + "") != null &&
                        VideoEditorApplication.getInstance().getTaskList().get(material.getId() + "").state == 6) {
                    // 下载任务已暂停
                    LogUtil.error("MaterialStickerDetailActivity", "taskList state=6");
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadStateIcon.setVisibility(View.VISIBLE);
                    progressPie.setVisibility(View.GONE);
                    downloadStateIcon.setImageResource(R.drawable.ic_store_pause_large);
                } else {
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadStateIcon.setVisibility(View.GONE);
                    downloadState = 1;
                    progressPie.setVisibility(View.VISIBLE);
                    // 先拿到进度
                    SiteInfoBean downloadInfo = VideoEditorApplication.getInstance()
                            .getTaskList().get(material.getId() + "");
                    if (downloadInfo != null) {
                        // A zero file size returns early, before the division below. The return
                        // leaves the method, which is harmless here because this is the end of the
                        // switch.
                        if (downloadInfo.fileSize == 0) {
                            progressPie.setProgress(0);
                            return;
                        }
                        // Prefers the size of the partial file on disk. If that file is absent, it
                        // falls back to the length the task recorded.
                        File file = new File(downloadInfo.sFilePath + File.separator + downloadInfo.sFileName);
                        long downLoadLen = 0;
                        if (file.exists()) {
                            downLoadLen = file.length();
                        } else {
                            downLoadLen = downloadInfo.downloadLength;
                        }
                        // Gives a whole percent. 530000 of 2048000 bytes is about 0.2588; times
                        // 1000 that is 258.8, floored to 258, and integer division by 10 gives 25.
                        int length = (int) Math.floor(downLoadLen
                                / (float) downloadInfo.fileSize * 1000) / 10;
                        progressPie.setProgress(length);
                    } else {
                        progressPie.setProgress(0);
                    }
                }
                break;
            case 2://已下载
                downloadState = 2;
                downloadButton.setVisibility(View.GONE);
                downloadStateIcon.setVisibility(View.VISIBLE);
                if (categoryType == 0) {
                    downloadStateIcon.setImageResource(R.drawable.ic_store_finish_large);
                } else {
                    downloadStateIcon.setImageResource(R.drawable.ic_store_add_large);
                }
                progressPie.setVisibility(View.GONE);
                break;
            case 3://已应用
                downloadState = 3;
                downloadStateIcon.setVisibility(View.VISIBLE);
                if (categoryType == 0) {
                    downloadStateIcon.setImageResource(R.drawable.ic_store_finish_large);
                } else {
                    downloadStateIcon.setImageResource(R.drawable.ic_store_add_large);
                }
                downloadButton.setVisibility(View.GONE);
                progressPie.setVisibility(View.GONE);
                break;
            case 4://需要更新
                downloadState = 4;
                progressPie.setVisibility(View.GONE);
                downloadStateIcon.setVisibility(View.VISIBLE);
                downloadStateIcon.setImageResource(R.drawable.ic_store_download_large);
                downloadButton.setVisibility(View.VISIBLE);
                break;
            case 5://等待下载
                downloadStateIcon.setVisibility(View.VISIBLE);
                downloadStateIcon.setImageResource(R.drawable.ic_store_pause_large);
                downloadButton.setVisibility(View.VISIBLE);
                downloadState = 5;
                progressPie.setVisibility(View.GONE);
                break;
            // Any state above 5 is shown and stored as applied (3).
            default:
                progressPie.setVisibility(View.GONE);
                downloadState = 3;
                downloadButton.setVisibility(View.GONE);
                downloadStateIcon.setVisibility(View.VISIBLE);
                if (categoryType == 0) {
                    downloadStateIcon.setImageResource(R.drawable.ic_store_finish_large);
                } else {
                    downloadStateIcon.setImageResource(R.drawable.ic_store_add_large);
                }
                break;
        }
    }

    /**
     * 添加下载任务，返回添加是否成功
     */
    private boolean startDownload(Material material, int currentState, int oldVerCode) {
        // Returns false for a null material, or when the download helper does not accept the task.
        boolean downloadResult = false;
        if (material == null) {
            return downloadResult;
        }
        String requestUrl = "";

        // For material id 12 at version 3 with nothing installed before, this appends
        // osType=1&materialId=12&verCode=0&newVerCode=3 to downloadUrl.
        requestUrl = downloadUrl + "osType=1&materialId=" + material.getId() +
                "&verCode=" + oldVerCode + "&newVerCode=" + material.getVer_code();


        String savePath = "";
        if (material.getMaterial_type() == 5) {
            savePath = StoragePaths.getThemeDownloadDir();
        } else {
            savePath = StoragePaths.getMaterialDownloadDir();
        }
        String materialID = material.getId() + "";
        int state = currentState;
        // The item list is sent with the task as JSON. A blank result skips the task and shows a
        // retry toast instead.
        String itemList = new Gson().toJson(material.getItemlist());
        LogUtil.error("MaterialStickerDetailActivity", "itemList为" + itemList);
        if (itemList != null && itemList.trim().length() > 0) {
            // The last constructor argument marks an update (currentState 4) as "supdate" and is
            // empty for a first download. This activity is passed as the listener for the task.
            String[] paramsAtrr = DownloadUtils.prepareDownload(new SiteInfoBean(0, "", requestUrl, savePath,
                            materialID, 0, material.getMaterial_name(), material.getMaterial_icon(), material.getId() + "",
                            material.getMusic_id(), material.getMaterial_type(), oldVerCode,
                            material.getVer_code(), material.getPrice(), material.getMaterial_paper(),
                            material.getMaterial_detail(), material.getPub_time(), material.getIs_new(),
                            material.getMaterial_pic(), material.getMaterial_sort(), itemList, material.getFile_size(), state,
                            "", "", 1, null, null, null, currentState == 4 ? "supdate" : ""),
                    this);
            // Only the value "0" in the second slot of the returned array counts as a task added.
            if (paramsAtrr[1] != null && paramsAtrr[1].equals("0")) {
                downloadResult = true;
            }
        } else {
            TimedToast.show(R.string.download_fail_try_again,
                    -1, 0);
        }
        return downloadResult;
    }

    @Override
    protected void onDestroy() {
        // here to unregister the BroadcastReceiver
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. It is caught so that onDestroy always reaches super.
            unregisterReceiver(installReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download_material_item:
                // With neither the share nor the ad unlock, a pro material for a non-pro user
                // first tries the fast-charge unlock. If that fails, the unlock dialog is shown
                // and break skips every download step below.
                if (!AppSettings.isShareUnlocked(context) && !AppSettings.isAdUnlocked(context)) {
                    if (material.getIs_pro() == 1 && !VideoEditorApplication.isProUser()) {//去水印与去Ad判断
                        if (!FastChargeUnlockUtil.unlockByFastCharge(context, material.getMaterial_name())) {
                            proDialog = DialogUtils.showWeixinShareOrAd(context, VideoEditorApplication.unlockDialogMode, material.getMaterial_type());
                            proDialog.show();
                            break;
                        }
                    }
                } else {
                    // A share unlock lets a pro material through; an analytics event records it.
                    if (AppSettings.isShareUnlocked(context)) {
                        if (material.getIs_pro() == 1 && !VideoEditorApplication.isProUser()) {
                            MobclickAgent.onEvent(context, "SHARE_SUCCESS_MAIN_AND_DOWNLOAD_PRO_MATERIAL");
                        }
                    }
                }
                if (VideoEditorApplication.getInstance().getTaskList().get(material.getId() + "") != null) {
                    LogUtil.error("MaterialStickerDetailActivity", "VideoEditorApplication.getInstance().getTaskList().get(material.getId()).state" + VideoEditorApplication.getInstance().getTaskList().get(material.getId() + "").state);
                }
                // A paused task (state 6) resumes before anything else, unless the material is
                // already applied. The return keeps the downloadState branches below from also
                // running.
                if (VideoEditorApplication.getInstance().getTaskList().get(material.getId() + "") != null && VideoEditorApplication.getInstance().getTaskList().get(material.getId() + "").state == 6 && downloadState != 3) {
                    // 下载任务已暂停，继续下载
                    LogUtil.error("MaterialStickerDetailActivity", "material.getId()" + material.getId());
                    LogUtil.error("MaterialStickerDetailActivity", "state" + downloadState);
                    LogUtil.error("MaterialStickerDetailActivity", "state == 6");
                    if (NetworkUtil.isNetworkAvailable(this)) {
                        SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get(material.getId() + "");
                        // Marks the material as downloading in the shared map before the task
                        // restarts, so other pages read state 1.
                        VideoEditorApplication.getInstance().getMaterialStateMap().put(siteInfoBean.materialID, 1);
                        DownloadUtils.startDownload(siteInfoBean, this);
                        downloadState = 1;
                        downloadStateIcon.setVisibility(View.GONE);
                        progressPie.setVisibility(View.VISIBLE);
                        progressPie.setProgress(siteInfoBean.getProgressText());
                    } else {
                        TimedToast.show(R.string.network_connect_error,
                                -1, 0);
                    }
                    return;
                }
                // State 0 starts a new download and state 4 starts an update. The installed
                // version code, or 0 when none is stored, is sent as verCode.
                if (downloadState == 0 || downloadState == 4) {//当状态为未下载或者更新，点击下载
                    if (NetworkUtil.isNetworkAvailable(this)) {
                        SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getDownloadController().storage.getSiteInfo(material.getId());
                        int oldVerCode = 0;
                        if (siteInfoBean != null) {
                            oldVerCode = siteInfoBean.materialVerCode;
                        }
                        try {
                            if (NetworkUtil.isNetworkAvailable(context)) {
                                // Message 1 runs startDownload through the handler, which then
                                // switches the icon to the progress pie if the task was added.
                                Message msg = Message.obtain();
                                msg.what = 1;
                                Bundle bn = new Bundle();
                                bn.putInt("oldVerCode", oldVerCode);
                                msg.setData(bn);
                                handler.sendMessage(msg);
                            } else {
                                TimedToast.show(R.string.network_bad,
                                        -1, 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        TimedToast.show(R.string.network_bad,
                                -1, 0);
                    }
                } else if (downloadState == 1) {//下载中
                    LogUtil.error("MaterialStickerDetailActivity", "设置state = 5");
                    LogUtil.error("MaterialStickerDetailActivity", "material.getId()" + material.getId());
                    downloadState = 5;
                    progressPie.setVisibility(View.GONE);
                    downloadStateIcon.setVisibility(View.VISIBLE);
                    downloadStateIcon.setImageResource(R.drawable.ic_store_pause_large);
                    SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get(material.getId() + "");
                    LogUtil.error("MaterialStickerDetailActivity", "siteInfoBean" + siteInfoBean);
                    if (siteInfoBean != null) {
                        LogUtil.error("MaterialStickerDetailActivity", "siteInfoBean.materialID " + siteInfoBean.materialID);
                        LogUtil.error("MaterialStickerDetailActivity", "siteInfoBean.state " + siteInfoBean.state);
                    }
                    // siteInfoBean may be null here if the task list has no entry for this id.
                    VideoEditorApplication.getInstance().getDownloadController().cacheBean(siteInfoBean);
                    VideoEditorApplication.getInstance().getMaterialStateMap().put(material.getId() + "", 5);
                } else if (downloadState == 5) {//等待下载
                    if (NetworkUtil.isNetworkAvailable(this)) {
                        if (VideoEditorApplication.getInstance().getTaskList().get(material.getId() + "") != null) {
                            downloadState = 1;
                            SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get(material.getId() + "");
                            downloadStateIcon.setVisibility(View.GONE);
                            progressPie.setVisibility(View.VISIBLE);
                            progressPie.setProgress(siteInfoBean.getProgressText());
                            VideoEditorApplication.getInstance().getMaterialStateMap().put(material.getId() + "", 1);
                            DownloadUtils.startDownload(siteInfoBean, this);
                        }
                    } else {
                        TimedToast.show(R.string.network_connect_error,
                                -1, 0);
                    }
                } else if (downloadState == 2) {//下载完毕
                    downloadState = 2;
                } else if (downloadState == 3) {//已经应用

                }
                break;
            case R.id.iv_download_state_material_item:
                // Only category 1 returns the material id to the caller, with result code 9, and
                // closes the page. Other categories ignore taps on the icon.
                if (categoryType == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("apply_new_material_id", material.getId());
                    ((Activity) context).setResult(9, intent);
                    ((Activity) context).finish();
                }
                break;
            default:
                break;
        }
    }


    /**
     * pro素材解锁
     */
    public void onProUnlocked() {
        // Acts only when the ad unlock flag is set. It closes the unlock dialog and clears the
        // reference so that a later tap creates a new one.
        if (AppSettings.isAdUnlocked(context)) {
            if (proDialog != null) {
                if (proDialog.isShowing()) {
                    proDialog.dismiss();
                }
                proDialog = null;
            }
            TimedToast.show(context.getString(R.string.remove_oro_success));

        }

    }

    @Override
    public void onStart(Object info) {
        SiteInfoBean downloadSiteInfo = (SiteInfoBean) info;
        // The task's materialID string is parsed to match this page's id, so callbacks for other
        // materials are dropped. A non-numeric id would throw NumberFormatException.
        if (downloadSiteInfo != null && Integer.parseInt(downloadSiteInfo.materialID) == material.getId()) {
            int downloadProgress = downloadSiteInfo.getProgress();
            // The task's progress is divided by ten before it is posted as message 5.
            int downloadProgress2 = downloadProgress / 10;
            Message msg = handler.obtainMessage();
            msg.getData().putInt("process", downloadProgress2);
            msg.what = 5;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onError(Exception ex, String message, Object info) {
        SiteInfoBean downloadSiteInfo = (SiteInfoBean) info;
        if (downloadSiteInfo != null && Integer.parseInt(downloadSiteInfo.materialID) == material.getId()) {
            // Message 6 swaps the pie for the pause icon. downloadState itself is left unchanged.
            handler.sendEmptyMessage(6);
        }
    }

    @Override
    public void onFinish(Object info) {
        SiteInfoBean downloadSiteInfo = (SiteInfoBean) info;
        if (downloadSiteInfo != null && Integer.parseInt(downloadSiteInfo.materialID) == material.getId()) {
            // Message 4 marks the material as applied on this page.
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * Created with no looper argument during the activity's construction, so it runs on the main
     * thread. That lets the download callbacks change views safely through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    LogUtil.error("MaterialStickerDetailActivity", "msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode", 0));
                    LogUtil.error("MaterialStickerDetailActivity", "state" + downloadState);
                    // Passes the current downloadState, so a 4 here produces an update task.
                    if (startDownload(material, downloadState, msg.getData().getInt("oldVerCode", 0))) {
                        downloadState = 1;
                        downloadStateIcon.setVisibility(View.GONE);
                        progressPie.setVisibility(View.VISIBLE);
                        progressPie.setProgress(0);
                    }
                    break;
                case 4:
                    // A finished download is shown as applied (3). The button is hidden and the
                    // icon follows the same categoryType rule as refreshState.
                    downloadState = 3;
                    downloadButton.setVisibility(View.GONE);
                    progressPie.setVisibility(View.GONE);
                    downloadStateIcon.setVisibility(View.VISIBLE);
                    if (categoryType == 0) {
                        downloadStateIcon.setImageResource(R.drawable.ic_store_finish_large);
                    } else {
                        downloadStateIcon.setImageResource(R.drawable.ic_store_add_large);
                    }
                    break;
                case 5:
                    //当点击暂停的时候，不允许下载的进度显示
                    if (downloadState != 5) {
                        int downloadProgress2 = msg.getData().getInt("process");
                        progressPie.setProgress(downloadProgress2);
                    }
                    break;
                case 6:
                    progressPie.setVisibility(View.GONE);
                    downloadStateIcon.setVisibility(View.VISIBLE);
                    downloadStateIcon.setImageResource(R.drawable.ic_store_pause_large);
                    break;
            }
        }
    };

    /**
     * Also safe before the dialog exists, since a null dialog is skipped.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

}

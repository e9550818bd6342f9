/*
 * Shows the downloadable sounds of one category, loads them from a server page by page on a
 * background thread, and hands the picked sound's audio path back to the caller. requestMaterials
 * posts a JSON request through ServerApi and keeps the raw reply in responseJson. It then sends
 * messageHandler code 10 for a first page, 11 for a further page or 2 for a failure, and the
 * handler parses the reply on the UI thread and fills the adapter. Download callbacks come in as
 * codes 5, 3 and 4, which update progress pies and icons found by view tag. The worker thread and
 * the handler share nextStartId, loadMode and responseJson, so loadMode must be set before each
 * request.
 */
package media.video.music.slideshow.effect.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.ArrayList;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.MaterialAudioAdapter;
import media.video.music.slideshow.effect.ads.handle.MaterialStoreListAdHandle;
import media.video.music.slideshow.effect.control.ServerApi;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.gsonentity.MaterialResult;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.manager.SoundHistoryDao;
import media.video.music.slideshow.effect.materialdownload.MaterialDownloadListener;
import media.video.music.slideshow.effect.materialdownload.ServiceUtils;
import media.video.music.slideshow.effect.tool.LoadingDialog;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.AudioPlayer;
import media.video.music.slideshow.effect.util.NetworkUtil;
import media.video.music.slideshow.effect.util.RandomIdUtil;
import media.video.music.slideshow.effect.util.superlistviewandgridview.OnLoadMoreListener;
import media.video.music.slideshow.effect.util.superlistviewandgridview.SuperListview;
import media.video.music.slideshow.effect.view.ProgressPieView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for swipe refresh, the reload button, item clicks, material
 * downloads and load-more, so every event lands on the same fields.
 */
public class MaterialSoundsActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        MaterialAudioAdapter.OnMaterialActionListener, MaterialDownloadListener, OnLoadMoreListener {

    private Activity activity;
    private boolean isPushOpen;
    public Handler handler = new Handler();
    private RelativeLayout noDataLayout;
    private Button reloadButton;
    /**
     * Sent to the server as typeId; also picks the icon for a finished download, where 0 gives the
     * finish icon and any other value gives the add icon.
     */
    private int categoryType;
    private String categoryTitle;
    private LoadingDialog loadingDialog;
    private Toolbar toolbar;
    /**
     * Holds the entries of the latest first page, plus the ad placeholder if one was inserted;
     * later pages are appended to it.
     */
    private ArrayList<Material> materials;
    private ArrayList<Material> newMaterials;
    private SuperListview listView;
    private MaterialAudioAdapter adapter;
    /**
     * 0 asks for a first page and 1 for a further page; the worker thread reads this field, not
     * its mode argument, to choose message 10 or 11.
     */
    private int loadMode;
    /**
     * Paging cursor taken from the server's nextStartId; it is reset to 0 before every first-page
     * request.
     */
    private int nextStartId = 0;
    /**
     * onLoadMore divides the last visible index by this value to decide whether a full page has
     * been shown.
     */
    private int pageSize = 50;
    private int showAddIcon = 0;
    private int currentPage = 1;
    private AudioPlayer cacheManager;
    private SoundHistoryDao materialDb;
    /**
     * Written by the worker thread before message 10 or 11 is sent, and read back by the handler
     * to parse; a failed request with no reply leaves the previous value in place.
     */
    private String responseJson;
    /**
     * Built on the thread that creates the activity, so handleMessage runs on the UI thread and
     * may touch views that the worker thread must not touch.
     */
    private Handler messageHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Failure: the no-data layout stays hidden whenever some reply is still kept in
                // responseJson or the list already has rows, and it is shown only when both are
                // empty.
                case 2:
                    dismissLoading();
                    if (responseJson != null && !responseJson.equals("")) {
                        noDataLayout.setVisibility(View.GONE);
                    } else if (adapter == null || (adapter != null && adapter.getCount() == 0)) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                    }

                    TimedToast.show(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    break;
                // Download error: the bean arrives with state 6 already set by onError, and the
                // icon tagged "play" plus its id is switched to the pause image.
                case 3:
                    Bundle bundle1 = msg.getData();
                    SiteInfoBean bean3 = (SiteInfoBean) bundle1.getSerializable("item");
                    if (bean3 != null) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();

                        }
                        if (listView != null) {
                            ImageView downloadIcon = (ImageView) listView.findViewWithTag("play" + bean3.materialID);
                            if (downloadIcon != null) {
                                downloadIcon.setVisibility(View.VISIBLE);
                                downloadIcon.setImageResource(R.drawable.ic_store_pause);
                            }

                        }

                        // Picks the toast: with fileSize 5000000 and downloadLength 2000000, less
                        // than 3000000 free external bytes gives the storage-full message;
                        // otherwise the network message appears only when offline.
                        if (ServiceUtils.getAvailableExternalBytes() < bean3.fileSize - bean3.downloadLength) {
                            TimedToast.show(
                                    R.string.download_sd_full_fail,
                                    -1,
                                    Toast.LENGTH_SHORT);

                        } else {
                            if (!NetworkUtil.isNetworkConnected(MaterialSoundsActivity.this)) {
                                TimedToast.show(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                            }
                        }
                    }
                    break;
                // Download finished: records an analytics event, then swaps the icon tagged "play"
                // plus the id, and refreshes the adapter.
                case 4:
                    MobclickAgent.onEvent(MaterialSoundsActivity.this, "DOWNLOAD_MATERIAL_AUDIO_SUCCESS");
                    int materialID = msg.getData().getInt("materialID");
                    if (listView != null) {
                        ImageView imageView = (ImageView) listView.findViewWithTag("play" + materialID);
                        if (imageView != null) {
                            imageView.setVisibility(View.VISIBLE);
                            if (categoryType == 0) {
                                imageView.setImageResource(R.drawable.ic_store_finish);
                            } else {
                                imageView.setImageResource(R.drawable.ic_store_add);
                            }

                        }
                    } else {
                        LogUtil.error("MaterialSoundsActivity", "gv_album_list为空");
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();

                    } else {
                        LogUtil.error("MaterialSoundsActivity", "albumGridViewAdapter为空");
                    }
                    break;

                // Progress update for the pie tagged "process" plus the id.
                case 5:
                    int materialID1 = msg.getData().getInt("materialID");
                    int process = msg.getData().getInt("process");
                    // onStart sends getProgress() divided by 10, so raw progress above 1000 would
                    // pass 100 and is clamped here; a value of 0 is skipped below.
                    if (process > 100){
                        process = 100;
                    }
                    // 下载进度状态更新
                    if (listView != null && process != 0) {
                        ProgressPieView pr = (ProgressPieView) listView.findViewWithTag("process"
                                + materialID1);
                        if (pr != null) {
                            pr.setProgress(process);
                        }
                    }
                    break;
                // First page: the whole list is rebuilt from the reply.
                case 10:
                    dismissLoading();

                    if (responseJson != null && !responseJson.equals("")) {
                        noDataLayout.setVisibility(View.GONE);
                        Gson gson = new Gson();
                        MaterialResult materialResult = gson.fromJson(responseJson, MaterialResult.class);
                        String resourceUrl = materialResult.getResource_url();
                        materials = new ArrayList<Material>();
                        materials = materialResult.getMateriallist();
                        // Icon and picture paths are made absolute by putting resource_url in
                        // front of them, and any sound already stored in SoundHistoryDao loses its
                        // new flag.
                        for (int i = 0; i < materials.size(); i++) {
                            materials.get(i).setMaterial_icon(resourceUrl + materials.get(i).getMaterial_icon());
                            materials.get(i).setMaterial_pic(resourceUrl + materials.get(i).getMaterial_pic());
                            if (materialDb.loadMaterial(materials.get(i).getId()) != null) {
                                materials.get(i).setIs_new(0);
                            }
                        }
                        ServiceUtils.refreshMaterialStates(MaterialSoundsActivity.this, materials);

                        // if materials < 2 ,the specified position will both the first and the last,
                        // so the materials's size > = 2
                        if (MaterialStoreListAdHandle.getInstance().isAdSuccess() && materials.size() >= 2){
                            // The ad position is never 0, so the ad is never first: for 2 or 3
                            // items it is 1 to size, where size appends it at the end, and for
                            // longer lists it is 1 to 4.
                            int position = 0;
                            if(materials.size() <= 3){
                                position = (int)(Math.random() * materials.size()) + 1;
                            }else{
                                position = (int)(Math.random() * 4) + 1;
                            }

                            // Placeholder entry carrying only adType 1, for the adapter to render
                            // as an ad row.
                            Material mater = new Material();
                            mater.setAdType(1);
                            materials.add(position, mater);
                        }

                        // The adapter is cleared before the new list is added, so a refresh
                        // replaces rows rather than adding to them.
                        currentPage = 1;
                        adapter.clearMaterials();
                        adapter.addMaterials(materials, true);

                        listView.hideMoreProgress();
                    } else {
                        if (adapter == null || (adapter != null && adapter.getCount() == 0)) {
                            noDataLayout.setVisibility(View.VISIBLE);
                            TimedToast.show(R.string.network_bad);
                        }
                    }
                    break;
                // Further page: parsed the same way as a first page but with no ad inserted; the
                // new entries go to the adapter and are added to materials.
                case 11:
                    dismissLoading();
                    Gson gson1 = new Gson();
                    MaterialResult materialResult1 = gson1.fromJson(responseJson, MaterialResult.class);
                    String resourceUrl1 = materialResult1.getResource_url();
                    newMaterials = new ArrayList<Material>();
                    newMaterials = materialResult1.getMateriallist();
                    for (int i = 0; i < newMaterials.size(); i++) {
                        newMaterials.get(i).setMaterial_icon(resourceUrl1 + newMaterials.get(i).getMaterial_icon());
                        newMaterials.get(i).setMaterial_pic(resourceUrl1 + newMaterials.get(i).getMaterial_pic());
                        if (materialDb.loadMaterial(newMaterials.get(i).getId()) != null) {
                            newMaterials.get(i).setIs_new(0);
                        }
                    }
                    ServiceUtils.refreshMaterialStates(MaterialSoundsActivity.this, newMaterials);
                    materials.addAll(newMaterials);
                    adapter.setMaterials(newMaterials);
                    listView.hideMoreProgress();
                    break;

                default:
                    break;
            }
        }

    };

    // 调用activity的入口
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read before initViews because the toolbar title and the adapter constructor
        // use categoryTitle, isPushOpen and showAddIcon.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_sounds);
        // 初始化全局变量
        activity = this;
        // 获取传过来的参数
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            isPushOpen = bundle.getBoolean("pushOpen");
            categoryType = bundle.getInt("category_type");
            categoryTitle = bundle.getString("categoryTitle", "");
            showAddIcon = bundle.getInt("is_show_add_icon", 0);
        }
        // 初始化控件
        initViews();
        // The dialog must exist before checkNetworkAndLoad, which shows it; back can cancel it,
        // but touching outside cannot.
        loadingDialog = LoadingDialog.showProgress(this);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        // 检查是否有网，如果有网，就 开始去服务器加载数据
        checkNetworkAndLoad();

        // Shared audio player, released in onDestroy.
        cacheManager = AudioPlayer.getInstance();
        // 初始化友盟推送服务
        PushAgent mPushAgent = PushAgent.getInstance(activity);
        mPushAgent.onAppStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts a first-page load only while the list is empty, so an activity that already has rows
     * is not reloaded; offline with an empty list shows the no-data layout instead.
     */
    private void checkNetworkAndLoad() {
        if (NetworkUtil.isNetworkConnected(activity)) {
            noDataLayout.setVisibility(View.GONE);
            if (adapter == null || (adapter != null && adapter.getCount() == 0)) {
                nextStartId = 0;
                currentPage = 1;
                loadingDialog.show();
                loadMode = 0;
                requestMaterials(0);
            }
        } else {
            if (adapter == null || (adapter != null && adapter.getCount() == 0)) {
                noDataLayout.setVisibility(View.VISIBLE);
                TimedToast.show(R.string.network_bad);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registers this screen as the application's current activity each time it comes to the
        // front.
        VideoEditorApplication.getInstance().currentActivity = MaterialSoundsActivity.this;
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (adapter != null) {
            // Stops any sound preview when the screen leaves the foreground.
            adapter.stopPlaying();
        }
    }

    // 初始化控件
    private void initViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(categoryTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);

        listView = (SuperListview) findViewById(R.id.lv_music_list_material);
        listView.setRefreshListener(this);
        listView.setProgressColors(getResources().getColor(R.color.colorAccent), //here change progress color
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent));
        listView.setupMoreListener(this, 1);
        listView.getList().setSelector(R.drawable.listview_select);
        noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) findViewById(R.id.btn_reload_material_list);
        // The DAO is created before the adapter, which receives it; the handler also uses it to
        // clear new flags.
        materialDb = new SoundHistoryDao(this);
        adapter = new MaterialAudioAdapter(activity, isPushOpen, showAddIcon, materialDb, this);
        listView.setAdapter(adapter);
        reloadButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cacheManager.release();
    }

    @Override
    public void onStart() {
        // Redraws rows before the screen becomes visible again, so download states changed
        // elsewhere show up.
        if (adapter != null) {
            adapter.notifyDataSetChanged();

        }
        super.onStart();
    }

    /**
     * Offline, it shows the no-data layout and stops the refresh spinner only when the list is
     * empty, then returns without a request; online, the request runs on a new thread.
     */
    private void requestMaterials(final int mode) {

        if (!NetworkUtil.isNetworkConnected(activity)) {
            if (adapter == null || (adapter != null && adapter.getCount() == 0)) {
                noDataLayout.setVisibility(View.VISIBLE);
                if (listView != null) {
                    listView.getSwipeToRefresh().setRefreshing(false);
                }
                TimedToast.show(R.string.network_bad);
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("versionName", VideoEditorApplication.versionName);
                    jsonObj.put("versionCode", VideoEditorApplication.versionCode);
                    jsonObj.put("lang", VideoEditorApplication.language);
                    jsonObj.put("typeId", categoryType);
                    // nextStartId is read on the worker thread, so callers set it before calling.
                    jsonObj.put("startId", nextStartId);
                    jsonObj.put("actionId", "/soundClient/getSounds.htm?");
                    jsonObj.put("materialType", "4");
                    jsonObj.put("requestId", RandomIdUtil.generateId());
                    jsonObj.put("osType", 1);
                    jsonObj.put("pkgName", VideoEditorApplication.pkgName);

                    String response = ServerApi.requestZoneText("/soundClient/getSounds.htm?",
                            jsonObj.toString());
                    // A null or empty reply counts as a failure and sends message 2.
                    if (response == null || response.equals("")) {
                        LogUtil.error("MaterialSoundsActivity", "获取失败,没有更新......");
                        messageHandler.sendEmptyMessage(2);
                    } else {
                        try {
                            // Stored before any check, so responseJson stays non-empty even when
                            // retCode is not 1 or parsing fails.
                            responseJson = response;
                            JSONObject jsonObjectResponse = new JSONObject(
                                    response);
                            // interface_url is optional; when it is present it replaces the
                            // application-wide URL, and isCloudFront records whether it contains
                            // ".cloudfront".
                            if (jsonObjectResponse.has("interface_url")) {
                                VideoEditorApplication.interfaceUrl = jsonObjectResponse
                                        .getString("interface_url");
                                if (VideoEditorApplication.interfaceUrl
                                        .contains(".cloudfront")) {
                                    VideoEditorApplication.isCloudFront = true;
                                } else {
                                    VideoEditorApplication.isCloudFront = false;
                                }
                            }
                            // Read before retCode; if either key is missing, getInt throws
                            // JSONException and message 2 is sent.
                            nextStartId = jsonObjectResponse.getInt("nextStartId");
                            int retCode = jsonObjectResponse.getInt("retCode");
                            if (retCode == 1) {
                                if (loadMode == 0) {
                                    messageHandler.sendEmptyMessage(10);
                                } else {
                                    messageHandler.sendEmptyMessage(11);
                                }
                            } else {
                                LogUtil.error("MaterialSoundsActivity", "获取失败,没有更新......");
                                messageHandler.sendEmptyMessage(2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            messageHandler.sendEmptyMessage(2);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }).start();

    }

    private void dismissLoading() {
        // Dismisses only a dialog that is showing, while the activity is neither finishing nor
        // destroyed, because handler messages can arrive after the user has left.
        if (loadingDialog != null && loadingDialog.isShowing() && activity != null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onStart(Object param) {
        SiteInfoBean siteInfoBean = (SiteInfoBean) param;
        if (siteInfoBean != null) {
            int process = siteInfoBean.getProgress() / 10;
            // obtainMessage ties the message to messageHandler, and its data bundle is filled in
            // place.
            Message msg = messageHandler.obtainMessage();
            msg.getData().putInt("materialID", Integer.parseInt(siteInfoBean.materialID));
            msg.getData().putInt("process", process);
            msg.what = 5;
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public synchronized void onError(Exception e, String msg, Object param) {
        LogUtil.error("MaterialSoundsActivity", "updateProcess(Exception e, String msg,Object object)");
        LogUtil.error("MaterialSoundsActivity", "msg为" + msg);
        SiteInfoBean siteInfoBean = (SiteInfoBean) param;
        if (siteInfoBean != null) {
            LogUtil.error("MaterialSoundsActivity", "bean.materialID为" + siteInfoBean.materialID);
            LogUtil.error("MaterialSoundsActivity", "bean.state为" + siteInfoBean.state);
            siteInfoBean.state = 6;//(下载失败)
            Bundle bundle = new Bundle();
            bundle.putString("msg", msg);
            bundle.putSerializable("item", siteInfoBean);
            Message message = Message.obtain();
            message.setData(bundle);
            message.what = 3;
            messageHandler.sendMessage(message);
        }

    }

    @Override
    public void onFinish(Object param1) {
        SiteInfoBean bean = (SiteInfoBean) param1;

        LogUtil.error("MaterialSoundsActivity", "materialID" + bean.materialID);
        LogUtil.error("MaterialSoundsActivity", "bean.sFileName" + bean.sFileName);
        LogUtil.error("MaterialSoundsActivity", "bean.sFilePath" + bean.sFilePath);
        LogUtil.error("MaterialSoundsActivity", "bean.materialOldVerCode" + bean.materialOldVerCode);
        LogUtil.error("MaterialSoundsActivity", "bean.materialVerCode" + bean.materialVerCode);
        LogUtil.error("MaterialSoundsActivity", "bean.fileSize" + bean.fileSize);
        LogUtil.error("MaterialSoundsActivity", "filePath" + bean.sFilePath + File.separator + bean.sFileName);

        final String zipName = bean.sFileName;
        final String zipPath = bean.sFilePath;
        String temp = zipPath + File.separator + zipName;
        String sizePath = temp + ".size";
        final String filePath = temp;
        LogUtil.error("MaterialSoundsActivity", "filePath" + filePath);
        LogUtil.error("MaterialSoundsActivity", "zipPath" + zipPath);
        LogUtil.error("MaterialSoundsActivity", "zipName" + zipName);
        LogUtil.error("MaterialSoundsActivity", "解压完成状态");
        // Progress length is reset to 0 before the success message is sent.
        bean.downloadLength = 0;
        Bundle bundle = new Bundle();
        bundle.putInt("materialID", Integer.parseInt(bean.materialID));
        Message m = Message.obtain();
        m.setData(bundle);
        m.what = 4;
        messageHandler.sendMessage(m);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Same reset as checkNetworkAndLoad, but it reloads even when the list already has
            // rows.
            case R.id.btn_reload_material_list: // 点击了重新加载按钮
                if (NetworkUtil.isNetworkConnected(activity)) {
                    currentPage = 1;
                    loadingDialog.show();
                    nextStartId = 0;
                    loadMode = 0;
                    requestMaterials(0);
                } else {
                    TimedToast.show(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        if (NetworkUtil.isNetworkConnected(activity)) {
            currentPage = 1;
            nextStartId = 0;
            loadMode = 0;
            requestMaterials(0);
        } else {
            TimedToast.show(R.string.network_bad, -1, Toast.LENGTH_SHORT);
            if (listView != null) {
                listView.getSwipeToRefresh().setRefreshing(false);
            }
        }
    }

    @Override
    public void onLoadMore(int itemsLastIndex, int phoneLastIndex, int itemsCount) {
        // Asks for one more page only after a full page is shown: with currentPage 1, index 49
        // gives 0 and no load, while index 50 gives 1, loads, and moves currentPage to 2.
        if (itemsLastIndex / pageSize >= currentPage) {
            if (NetworkUtil.isNetworkConnected(activity)) {
                // currentPage goes up before the request and is not lowered if the request fails.
                currentPage++;
                listView.showMoreProgress();
                loadMode = 1;
                requestMaterials(1);
            } else {
                TimedToast.show(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                listView.hideMoreProgress();
            }
        } else {
            listView.hideMoreProgress();
        }
    }

    @Override
    public void onMaterialClick(MaterialAudioAdapter adapter, Material material) {
        Intent intent = new Intent();
        intent.putExtra("extra_data", material.getAudioPath());
        setResult(1, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        VideoEditorApplication.finishActivity(this);
    }
}

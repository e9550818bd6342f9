/*
 * Shows a pageable, pull-to-refreshable list of downloadable music materials from a server, lets
 * the user preview a track in a dialog, and reflects download progress in the list rows. onCreate
 * reads the launch extras, builds the views and adapter, then calls loadInitialData, which goes
 * through requestMaterials. requestMaterials runs the network call on a background thread, stores
 * the raw reply in responseJson and posts message 10 (first page), 11 (next page) or 2 (failure)
 * to messageHandler. On the main thread, messageHandler parses the reply with Gson and fills the
 * adapter. The download callbacks post messages 3, 4 and 5 to update row icons and progress pies.
 * nextStartId, loadMode, page and responseJson are shared between the worker thread and the main
 * thread.
 */
package media.video.music.slideshow.effect.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.videomaker.editor.VsCommunity.Api.VSCommunityUtils;

import java.io.File;
import java.util.ArrayList;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.MaterialMusicAdapter;
import media.video.music.slideshow.effect.ads.handle.MaterialStoreListAdHandle;
import media.video.music.slideshow.effect.control.ServerApi;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.gsonentity.MaterialResult;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.manager.MaterialDao;
import media.video.music.slideshow.effect.materialdownload.MaterialDownloadListener;
import media.video.music.slideshow.effect.materialdownload.ServiceUtils;
import media.video.music.slideshow.effect.tool.FullWidthDialog;
import media.video.music.slideshow.effect.tool.LoadingDialog;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.AudioPlayer;
import media.video.music.slideshow.effect.util.MusicSettingDialog;
import media.video.music.slideshow.effect.util.NetworkUtil;
import media.video.music.slideshow.effect.util.superlistviewandgridview.OnLoadMoreListener;
import media.video.music.slideshow.effect.util.superlistviewandgridview.SuperListview;
import media.video.music.slideshow.effect.view.ProgressPieView;

import org.json.JSONException;
import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;

/**
 * The activity is its own listener for refresh, paging, item taps, adapter row actions and
 * download events, so every reload ends in requestMaterials and every UI update passes through
 * messageHandler.
 */
public class MaterialMusicActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AdapterView.OnItemClickListener, MaterialMusicAdapter.OnMaterialActionListener, MaterialDownloadListener,OnLoadMoreListener {

    /**
     * Holds this activity for the anonymous handler, threads and listeners that need an Activity
     * or Context.
     */
    private Activity activity;

    private SuperListview listView;

    private RelativeLayout noDataLayout;
    private Button reloadButton;

    /**
     * Items shown since the last first-page load, including any inserted ad entry; onItemClick
     * indexes it with adapter positions, so it must keep the same order as the adapter.
     */
    private ArrayList<Material> materials;
    /**
     * The most recent page fetched by load-more, before it is appended to materials.
     */
    private ArrayList<Material> moreMaterials;
    private MaterialDao materialDao;
    private MaterialMusicAdapter adapter;

    /**
     * Comes from the "category_type" extra and is sent as tagId or typeId depending on listType;
     * message 4 also uses a value of 0 to choose the finish icon over the add icon.
     */
    private int categoryType;
    /**
     * Read on the worker thread after the reply arrives, to choose between message 10 (replace the
     * list) and message 11 (append to it).
     */
    private int loadMode;// 0 刷新， 1  翻页

    /**
     * 跳转进入列表的哪个板块（推荐列表、全部列表、分类列表...）
     */
    private String listType;

    private Toolbar     toolbar;
    private String categoryTitle;
    /**
     * Endpoint chosen inside requestMaterials from listType; it keeps its previous value when
     * listType matches none of the three known values.
     */
    private String requestPath;

    /**
     * Raw body of the last non-empty reply, written on the worker thread and parsed again by
     * messageHandler on the main thread.
     */
    private String responseJson;

    /**
     * Paging cursor: the server's "nextStartId" is stored here and sent back as "startId" on the
     * next request; every fresh load resets it to 0.
     */
    private int         nextStartId          = 0;
    private int         offset               = 0;
    /**
     * Used only by onLoadMore to decide whether another full page may exist.
     */
    private int         pageSize             = 50;

    /**
     * Passed unchanged to the adapter from the "is_show_add_icon" extra, which defaults to 0.
     */
    private int showAddIcon =0;
    private AudioPlayer musicPlayer;
    public Handler handler = new Handler();
    /**
     * True while the preview dialog is open and blocks further item taps; onPause overwrites it
     * with whether the player was playing, and onResume resumes playback only in that case.
     */
    private boolean     isPreviewing;
    /**
     * Number of pages loaded since the last reset; onLoadMore compares it with dataSize /
     * pageSize.
     */
    private int         page                 = 1;
    /**
     * When the list is opened from a push, listType is forced to the category list instead of
     * being read from the extras.
     */
    private boolean      isPushOpen;
    private LoadingDialog progressDialog;
    private String tagName ;
    /**
     * The sort-by-new menu item sets this to 2 and the sort-by-hot item sets it to 1; it is sent
     * to the server as "orderType".
     */
    private int         orderType            = 2;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before initViews because the toolbar title and the adapter
        // constructor use categoryTitle, tagName, showAddIcon and isPushOpen. The progress dialog
        // is created before loadInitialData, which may show it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_music);
        activity = this;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            categoryType = bundle.getInt("category_type");
            isPushOpen = bundle.getBoolean("pushOpen");
            if (isPushOpen) {
                listType = "materialMusicCategory";
            } else {
                // Falls back to an empty string when the extra is absent; an empty listType
                // matches no branch in requestMaterials.
                listType = bundle.getString("material_music_tag_from", "");
            }
            categoryTitle = bundle.getString("categoryTitle", "");
            tagName = bundle.getString("tag_name", "");

            showAddIcon = bundle.getInt("is_show_add_icon",0);
        }
        initViews();
        progressDialog = LoadingDialog.showProgress(this);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        loadInitialData();
        musicPlayer = AudioPlayer.getInstance();
        PushAgent.getInstance(activity).onAppStart();
    }

    /**
     * Fetches only when the adapter is empty, so a list that already has rows is kept. When
     * offline with nothing to show, it reveals the no-data layout with its reload button.
     */
    private void loadInitialData() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            noDataLayout.setVisibility(View.GONE);
            if (adapter == null || adapter.getCount() == 0) {
                // Resetting the cursor and page makes the server start from the first item.
                nextStartId = 0;
                page = 1;
                progressDialog.show();
            // Mode 0 routes the reply to message 10, which clears the adapter before filling it.
            loadMode = 0;
                requestMaterials(orderType);
            }
        } else {
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                TimedToast.show(R.string.network_bad);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this activity as the application's current activity.
        VideoEditorApplication.getInstance().currentActivity = this;
        MobclickAgent.onResume(this);
        if (isPreviewing) {
            musicPlayer.play();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // The playing state must be captured before pause(), because after pausing the player
        // would report that it is not playing.
        isPreviewing = musicPlayer.isPlaying();
        musicPlayer.pause();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(media.video.music.slideshow.effect.R.id.toolbar);
        toolbar.setTitle(categoryTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);

        // The SuperListview supplies both the pull-to-refresh callback (onRefresh) and the
        // scroll-to-end callback (onLoadMore).
        listView = (SuperListview) findViewById(media.video.music.slideshow.effect.R.id.lv_music_list_material);
        ///添加刷新
        listView.setRefreshListener(this);
        listView.setProgressColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent));
        listView.setLoadMoreListener(this, 1);
        listView.getList().setSelector(R.drawable.listview_select);


        noDataLayout = (RelativeLayout) this.findViewById(media.video.music.slideshow.effect.R.id.rl_nodata_material);
        reloadButton = (Button) this.findViewById(media.video.music.slideshow.effect.R.id.btn_reload_material_list);

        // The DAO records which materials the user has already tapped; message 10 and message 11
        // use it to clear the "new" flag.
        materialDao = new MaterialDao(this);
        // Passing this as a listener routes the row action button to onMaterialAction.
        adapter = new MaterialMusicAdapter(this, isPushOpen ,showAddIcon, this, materialDao, tagName, categoryTitle);
        listView.setAdapter(adapter);

        reloadButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_material_music_activity, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The sort menu is hidden for lists without a tag name, so orderType can only change in
        // tag lists.
        if (TextUtils.isEmpty(tagName)) {
            menu.findItem(media.video.music.slideshow.effect.R.id.action_sort).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == media.video.music.slideshow.effect.R.id.action_sort) {
            MobclickAgent.onEvent(activity, "TAG_SORT_CLICK");
        } else if (id == media.video.music.slideshow.effect.R.id.action_sort_sub_by_new) {
            MobclickAgent.onEvent(activity, "TAG_SORT_NEW_CLICK");
            orderType = 2;
            page = 1;
            nextStartId = 0;
            loadMode = 0;
            progressDialog.show();
            requestMaterials(orderType);
        } else if (id == media.video.music.slideshow.effect.R.id.action_sort_sub_by_hot) {
            MobclickAgent.onEvent(activity, "TAG_SORT_HOT_CLICK");
            orderType = 1;
            page = 1;
            nextStartId = 0;
            loadMode = 0;
            progressDialog.show();
            requestMaterials(orderType);
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onDestroy() {
        // The receiver is registered in onStart; the try block keeps onDestroy going if
        // unregistering throws.
        try { unregisterReceiver(adInstallReceiver); } catch (Exception e) { e.printStackTrace(); }
        super.onDestroy();
        // Frees the shared AudioPlayer instance obtained in onCreate.
        musicPlayer.release();
    }

    @Override
    public void onStart() {
        // Redraws the rows on return, so download states changed elsewhere are shown.
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }
        // Listens for the "ad_install_material" broadcast, which is handled by adInstallReceiver
        // at the end of the class.
        IntentFilter intentFilter_install = new IntentFilter();
        intentFilter_install.addAction("ad_install_material");
        registerReceiver(adInstallReceiver, intentFilter_install);
        super.onStart();
    }

    /**
     * 请求网络获取音乐数据
     */
    private void requestMaterials(final int orderType) {
        // Checks the network before starting the thread; when offline it stops the refresh spinner
        // and warns only if the list is empty.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                if (listView != null) {
                    listView.getSwipeToRefresh().setRefreshing(false);
                }
                TimedToast.show(R.string.network_bad);
            }
            return;
        }
        // The request runs on a plain thread, and results return through messageHandler because
        // views may only be touched on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("versionName", VideoEditorApplication.versionName);
                    jo.put("versionCode", VideoEditorApplication.versionCode);
                    jo.put("lang", VideoEditorApplication.language);
                    // listType picks both the endpoint and the id key: the two tag lists send
                    // tagId to getMusicsByTag, and the category list sends typeId to getMusics.
                    if (listType.equals("materialMusicAllTag")) { // 从分类列表获取的
                        jo.put("tagId", categoryType);
                        requestPath = "/musicClient/getMusicsByTag.htm?";
                    } else if (listType.equals("materialMusicHeaderTag")) { // 从tag标签获取的
                        jo.put("tagId", categoryType);
                        requestPath = "/musicClient/getMusicsByTag.htm?";
                    } else if (listType.equals("materialMusicCategory")) {
                        jo.put("typeId", categoryType);
                        requestPath = "/musicClient/getMusics.htm?";
                    }
                    jo.put("startId", nextStartId);
                    jo.put("actionId", "/musicClient/getMusics.htm?");
                    jo.put("pkgName", VideoEditorApplication.packageName);
                    jo.put("osType", "1");
                    jo.put("materialType", "7");
                    // Built as width*height, for example 1080*1920.
                    jo.put("screenResolution", VideoEditorApplication.screenWidth + "*" + VideoEditorApplication.screenHeight);
                    jo.put("requestId", VSCommunityUtils.getRequestID());
                    jo.put("orderType",orderType);

                    String jsonStr = jo.toString();

                    String responseStr = ServerApi.requestZoneText(requestPath, jsonStr);
                    // A null or empty reply is treated as a failure and produces message 2.
                    if (responseStr == null || responseStr.equals("")) {
                        LogUtil.error("MaterialMusicActivity", "获取失败,没有更新......");
                        messageHandler.sendEmptyMessage(2);
                    } else {
                        try {
                            // Stored before parsing, so after a failed retCode responseJson is
                            // still non-empty, and message 2 then hides the no-data layout.
                            responseJson = responseStr;
                            JSONObject obj = new JSONObject(responseStr);
                            // When the server returns "interface_url", it replaces the app-wide
                            // interface URL, and useCloudFront is set according to whether that
                            // URL contains ".cloudfront".
                            if (obj.has("interface_url")) {
                                VideoEditorApplication.interfaceUrl = obj.getString("interface_url");
                                if (VideoEditorApplication.interfaceUrl.contains(".cloudfront")){
                                    VideoEditorApplication.useCloudFront = true;
                                } else {
                                    VideoEditorApplication.useCloudFront = false;
                                }
                            }

                            // nextStartId is read before retCode, so the cursor advances even when
                            // retCode is not 1; a missing key throws a JSONException and produces
                            // message 2.
                            nextStartId = obj.getInt("nextStartId");
                            int retCode = obj.getInt("retCode");
                            if (retCode == 1) {
                                // loadMode is read here, after the network round trip, not when
                                // the request starts.
                                if (loadMode == 0) {
                                    messageHandler.sendEmptyMessage(10);
                                } else {
                                    messageHandler.sendEmptyMessage(11);
                                }
                            } else {
                                LogUtil.error("MaterialMusicActivity", "获取失败,没有更新......");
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

    /**
     * Runs on the main thread (it is created during activity construction). Codes: 10 first page,
     * 11 next page, 2 load failure, 3 download error, 4 download finished, 5 download progress.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    dismissProgress();
                    if (responseJson == null || responseJson.equals("")) {
                        if (adapter == null || adapter.getCount() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                            TimedToast.show(R.string.network_bad);
                        }
                        return;
                    }

                    noDataLayout.setVisibility(View.GONE);

                    Gson gson = new Gson();
                    // Parses the same reply string a second time, now into MaterialResult.
                    MaterialResult materialResult = gson.fromJson(responseJson, MaterialResult.class);
                    String source_url = materialResult.getResource_url();
                    materials = new ArrayList<>();
                    materials = materialResult.getMateriallist();
                    for (int i = 0; i < materials.size(); i++) {
                        Material material = materials.get(i);
                        // Icon and picture paths in the reply are relative, so each gets the
                        // reply's resource_url prepended.
                        material.setMaterial_icon(source_url + materials.get(i).getMaterial_icon());
                        material.setMaterial_pic(source_url + materials.get(i).getMaterial_pic());

                        // A material that is already in the DAO was tapped before (onItemClick
                        // saves it), so it is no longer shown as new.
                        Material material2 = materialDao.getMaterialById(materials.get(i).getId());
                        if (material2 != null){
                            materials.get(i).setIs_new(0);
                        }
                    }

                    ServiceUtils.refreshMaterialStates(activity, materials);

                    //广告
                    if (MaterialStoreListAdHandle.getInstance().isAdSuccess()) {
                        if (materials.size() >= 2) {
                            int position = 0;
                            if (materials.size() <= 3) {
                                position = (int) (Math.random() * materials.size())+1;
                            } else {
                            	position = (int) (Math.random() * 4)+1;
                            }
                            // The ad is a blank Material marked with adType 1; because it is
                            // inserted into materials itself, item positions still line up with
                            // the adapter.
                            Material adMaterial = new Material();
                            adMaterial.setAdType(1);
                            materials.add(position, adMaterial);
                        }
                    }

                        // A first-page reply resets page to 1, clears the adapter and fills it
                        // with the new list.
                        page=1;
                        adapter.clearMaterials();
                        adapter.addMaterials(materials,true);

                    // Hides the load-more spinner in case this reply ended a refresh while paging
                    // was in progress.
                    listView.hideMoreProgress();

                    break;
                case 11:
                    dismissProgress();
                    // The next-page branch parses the same responseJson and applies the same URL
                    // prefixing and "new" flag clearing as message 10, but inserts no ad.
                    Gson g = new Gson();
                    MaterialResult materialResult2 = g.fromJson(responseJson, MaterialResult.class);
                    String source_url2 = materialResult2.getResource_url();
                    moreMaterials = new ArrayList<>();
                    moreMaterials = materialResult2.getMateriallist();
                    for (int i = 0; i < moreMaterials.size(); i++) {
                        Material material= moreMaterials.get(i);
                        material.setMaterial_icon(source_url2 + moreMaterials.get(i).getMaterial_icon());
                        material.setMaterial_pic(source_url2 + moreMaterials.get(i).getMaterial_pic());
                        Material material2 = materialDao.getMaterialById(moreMaterials.get(i).getId());
                        if (material2 != null){
                            moreMaterials.get(i).setIs_new(0);
                        }
                    }

                    ServiceUtils.refreshMaterialStates(activity, moreMaterials);

                    // materials is extended in step with the adapter so that onItemClick can index
                    // it by row position.
                    materials.addAll(moreMaterials);
                    adapter.setMaterials(moreMaterials);
                    listView.hideMoreProgress();

                    break;
                case 2:
                    dismissProgress();
                    // The no-data layout is shown only when there was no reply at all and the
                    // adapter is empty; otherwise the existing rows stay visible.
                    if (responseJson == null || responseJson.equals("")) {
                        if (adapter == null || adapter.getCount() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                        } else {
                            noDataLayout.setVisibility(View.GONE);
                        }
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                    }

                    // Every failure path ends with the network toast.
                    TimedToast.show(R.string.network_bad, -1, 0);

                    break;
                case 3:
                    // Posted by onError with the failed item. The row's play icon is made visible
                    // with the pause image, then a toast explains the likely cause.
                    Bundle bundle = msg.getData();
                    SiteInfoBean item = (SiteInfoBean) bundle.getSerializable("item");
                    if (item != null) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if(listView != null){
                            ImageView start = (ImageView) listView.findViewWithTag("play" + item.materialID);
                            if(start != null){
                            	start.setVisibility(View.VISIBLE);
                            	start.setImageResource(R.drawable.ic_store_pause);
                            }
                        }
                        //----------判断sd空间是否已满
                        long sdlength = ServiceUtils.getAvailableExternalBytes();
                        long dowlength =item.fileSize - item.downloadLength;
                        if(sdlength<dowlength){
                            TimedToast.show(R.string.download_sd_full_fail, -1, 0);
                        } else{
                            if (!NetworkUtil.isNetworkAvailable(MaterialMusicActivity.this)) {
                            	TimedToast.show(R.string.network_bad, -1, 0);
                            }
                        }
                    }
                    break;
                case 4:
                    // Posted by onFinish. Rows are found by the tag "play" plus the material id,
                    // so the adapter must tag its icons the same way.
                    MobclickAgent.onEvent(MaterialMusicActivity.this,"DOWNLOAD_MATERIAL_AUDIO_SUCCESS");
                    bundle = msg.getData();
                    int materialID = bundle.getInt("materialID");
                    if(listView != null){
                        ImageView play = (ImageView) listView.findViewWithTag("play" + materialID);
                        if(play != null ){
                        	play.setVisibility(View.VISIBLE);
                        	// The finish icon is used for categoryType 0 and the add icon for any
                        	// other category.
                        	if (categoryType==0){
                                play.setImageResource(R.drawable.ic_store_finish);
                            }else{
                                play.setImageResource(R.drawable.ic_store_add);
                            }
                            
                        }
                    }else{
                        LogUtil.error("MaterialMusicActivity","gv_album_list为空");
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }else{
                        LogUtil.error("MaterialMusicActivity","albumGridViewAdapter为空");
                    }

                    break;
                case 5:
                    // Posted by onStart with progress already divided by 10. Values above 100 are
                    // clamped, and 0 is skipped so the pie does not reset. The view is found by
                    // the tag "process" plus the material id.
                    bundle = msg.getData();
                    int mateID = bundle.getInt("materialID");
                    int process = bundle.getInt("process");
                    if(process>100){
                        process = 100;
                    }
                    if(listView != null){
                        if(process != 0){
                            ProgressPieView progress = (ProgressPieView) listView.findViewWithTag("process" + mateID);
                            if(progress != null){
                                progress.setProgress(process);
                            }
                        }

                    }
                    break;
            }
        }

    };
    /**
     * 隐藏进度条
     */
    private void dismissProgress() {
        // Returns without dismissing when the activity is finishing or destroyed, so the dialog's
        // window is not touched after the activity has gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            if (activity == null || activity.isFinishing() || VideoEditorApplication.isActivityDestroyed(activity)) {
                return;
            }
            progressDialog.dismiss();
        }
    }
    @Override
    public void onStart(Object object) {
        SiteInfoBean item = (SiteInfoBean) object;
        if (item != null) {
            int process = item.getProgress() / 10;
            Message msg = messageHandler.obtainMessage();
            msg.getData().putInt("materialID", Integer.parseInt(item.materialID));
            msg.getData().putInt("process", process);
            msg.what = 5;
            messageHandler.sendMessage(msg);
        }
    }
    @Override
    public synchronized void onError(Exception e, String msg, Object object) {
        LogUtil.error("MaterialMusicActivity", "updateProcess(Exception e, String msg,Object object)");
        LogUtil.error("MaterialMusicActivity", "msg为" + msg);
        SiteInfoBean item = (SiteInfoBean) object;
        if (item != null) {
            LogUtil.error("MaterialMusicActivity", "bean.materialID为" + item.materialID);
            LogUtil.error("MaterialMusicActivity", "bean.state为" + item.state);
            item.state = 6;
            Bundle bundle = new Bundle();
            bundle.putString("msg", msg);
            bundle.putSerializable("item", item);
            Message message = Message.obtain();
            message.setData(bundle);
            message.what = 3;
			messageHandler.sendMessage(message);
        }
    }
    @Override
    public void onFinish(Object object) {
        LogUtil.error("MaterialMusicActivity", "updateFinish");
        SiteInfoBean item = (SiteInfoBean) object;
        LogUtil.error("MaterialMusicActivity", "materialID" + item.materialID);
        LogUtil.error("MaterialMusicActivity", "bean.sFileName" + item.sFileName);
        LogUtil.error("MaterialMusicActivity", "bean.sFilePath" + item.sFilePath);
        LogUtil.error("MaterialMusicActivity", "bean.materialOldVerCode" + item.materialOldVerCode);
        LogUtil.error("MaterialMusicActivity", "bean.materialVerCode" + item.materialVerCode);
        LogUtil.error("MaterialMusicActivity", "bean.fileSize" + item.fileSize);
        LogUtil.error("MaterialMusicActivity", "filePath" + item.sFilePath + File.separator + item.sFileName);
        String zipName = item.sFileName;
        String zipPath = item.sFilePath;
        String filePath = zipPath + File.separator + zipName;
        String sizePath = filePath + ".size";
        LogUtil.error("MaterialMusicActivity", "filePath" + filePath);
        LogUtil.error("MaterialMusicActivity", "zipPath" + zipPath);
        LogUtil.error("MaterialMusicActivity", "zipName" + zipName);
        LogUtil.error("MaterialMusicActivity", "解压完成状态");
        item.downloadLength = 0;
        Bundle bundle = new Bundle();
        bundle.putInt("materialID", Integer.parseInt(item.materialID));
        Message message = Message.obtain();
        message.setData(bundle);
        message.what = 4;
		messageHandler.sendMessage(message);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case media.video.music.slideshow.effect.R.id.btn_reload_material_list:
                if (NetworkUtil.isNetworkAvailable(this)) {
                    page = 1;
                    progressDialog.show();
                    nextStartId = 0;
                    loadMode = 0;
                    requestMaterials(orderType);
                } else {
                    TimedToast.show(R.string.network_bad, -1, 0);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        if (!isPreviewing) {
            Material m = adapter.getMaterialAt(pos);
            if (m.getIs_new() == 1) {
            	materialDao.saveMaterial(m);
                m.setIs_new(0);
                adapter.notifyDataSetChanged();
            }
            // The preview takes the item from materials, so it depends on materials mirroring the
            // adapter order, including the ad entry.
            showPreviewDialog(materials.get(pos));
        }
    }

    /**
     * Sets isPreviewing, wires the dialog controls and the player callbacks, then loads either the
     * local file or the remote URL. Dismissing the dialog detaches the listener, releases the
     * player and clears isPreviewing.
     */
    private void showPreviewDialog(Material material) {
        isPreviewing = true;
        Dialog dialog = new FullWidthDialog(this, R.style.fade_dialog_style);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View playView = layoutInflater.inflate(R.layout.dialog_play_music, null);
        TextView tv_title = (TextView) playView.findViewById(media.video.music.slideshow.effect.R.id.tv_music_title);
        final TextView tv_loading = (TextView) playView.findViewById(media.video.music.slideshow.effect.R.id.tv_loading);
        Button btn_close = (Button) playView.findViewById(media.video.music.slideshow.effect.R.id.bt_close);
        final TextView tv_start = (TextView) playView.findViewById(media.video.music.slideshow.effect.R.id.tv_start);
        final TextView tv_end = (TextView) playView.findViewById(media.video.music.slideshow.effect.R.id.tv_end);
        final SeekBar sb_progress = (SeekBar) playView.findViewById(media.video.music.slideshow.effect.R.id.progressbar);
        final Button btn_play = (Button) playView.findViewById(media.video.music.slideshow.effect.R.id.bt_play);
        dialog.setContentView(playView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                musicPlayer.setListener(null);
                musicPlayer.release();
                isPreviewing = false;
            }
        });
        tv_title.setText(material.getMaterial_name());
        tv_start.setText(SystemUtility.formatMsecToMinuteAndMsec(0));
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state mirrors whether playback should be running, and each
                // tap toggles both.
                if (btn_play.isSelected()) {
                    btn_play.setSelected(false);
                    musicPlayer.pause();
                } else {
                    btn_play.setSelected(true);
                    musicPlayer.play();
                }
            }
        });
        sb_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek bar is treated as 0 to 100, so progress 40 becomes the fraction 0.4
                // passed to seekTo; playback then shows as running.
                float progress = seekBar.getProgress() / 100f;
                musicPlayer.seekTo(progress);
                btn_play.setSelected(true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        musicPlayer.setListener(new AudioPlayer.MusicPlayerListener() {
            @Override
            public void onPlaybackProgress(MediaPlayer mp, float progress) {
                // Elapsed time is the duration times the fraction, for example 200,000 ms times
                // 0.25 gives 50,000 ms; zero progress updates are skipped.
                if (progress != 0 && dialog.isShowing()) {
                    String time = SystemUtility.formatMsecToMinuteAndMsec((int) (mp.getDuration() * progress));
                    tv_start.setText(time);
                    sb_progress.setProgress((int) (progress * 100));
                }
            }

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (dialog.isShowing()) {
                    LogUtil.info("MaterialMusicActivity", "onBufferingUpdate:" + mp.getDuration() + "---" + percent);
                    // The "--/--" placeholder set at prepare time is replaced by the total
                    // duration on the first buffering update only.
                    if ("--/--".equals(tv_end.getText().toString())) {
                        String totalTime = SystemUtility.formatMsecToMinuteAndMsec(mp.getDuration());
                        tv_end.setText(totalTime);
                    }
                    if (tv_loading.getVisibility() == View.VISIBLE) {
                        tv_loading.setText(getString(R.string.playing_music_preview_time));
                    }
                    // Only percentages from 0 to 100 are shown as the secondary (buffered)
                    // progress.
                    if (percent >= 0 && percent <= 100) {
                        sb_progress.setSecondaryProgress(percent);
                    }
                }
            }

            @Override
            public void onPlaybackCompletion(MediaPlayer mp) {
                // Restarting playback on completion makes the preview loop for as long as the
                // dialog is open.
                if (dialog.isShowing()) {
                    musicPlayer.play();
                }
            }

            @Override
            public void onPlaybackPrepared(MediaPlayer mp) {
                // When a track is prepared, the end time resets to the placeholder, the loading
                // text is shown and the buffered bar is cleared.
                if (dialog.isShowing()) {
                    tv_end.setText("--/--");
                    if (tv_loading.getVisibility() == View.GONE) {
                        tv_loading.setVisibility(View.VISIBLE);
                    }
                    sb_progress.setSecondaryProgress(0);
                }
            }
        });

        LogUtil.info(null, "音乐远程地址：" + material.getMaterial_pic());
        String path = material.getMusicPath();
        // A locally downloaded file is played directly with no loading text; otherwise the remote
        // material_pic address is loaded with the flag true and the loading text is shown.
        if (new File(path).exists()) {
            musicPlayer.load(path, false);
            tv_loading.setVisibility(View.GONE);
        } else {
            musicPlayer.load(material.getMaterial_pic(), true);
            tv_loading.setVisibility(View.VISIBLE);
        }
        // The dialog opens in the playing state.
        btn_play.setSelected(true);
        dialog.show();
    }

    @Override
    public void onRefresh() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            page = 1;
            nextStartId = 0;
            loadMode = 0;
            requestMaterials(orderType);
        } else {
            if (listView != null) {
                listView.getSwipeToRefresh().setRefreshing(false);
            }
            TimedToast.show(R.string.network_bad, -1, 0);
        }
    }

    @Override
    public void onLoadMore(int dataSize, int currentPage, int lastVisibleItem) {
        // Another page is requested only when the loaded rows fill whole pages. For example,
        // dataSize 50 with page 1 gives 1 >= 1, so page 2 is fetched; dataSize 30 gives 0 < 1, so
        // the spinner is hidden. A single ad row does not change this: 51/50 is still 1.
        if (dataSize / pageSize >= page) {
            if (NetworkUtil.isNetworkAvailable(activity)) {
                page++;
                listView.showMoreProgress();
                // Mode 1 routes the reply to message 11, which appends to the list instead of
                // replacing it.
                loadMode = 1;
                requestMaterials(orderType);
            } else {
                TimedToast.show(R.string.network_bad, -1, 0);
                listView.hideMoreProgress();
            }
        } else {
            listView.hideMoreProgress();
        }
    }

    @Override
    public void onMaterialAction(MaterialMusicAdapter materialGridViewAdapter, Material material) {
        new MusicSettingDialog(this, material, new MusicSettingDialog.SoundAddListener() {
            @Override
            public void onSoundAdded(Intent data) {
                setResult(1, data);
                finish();
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        VideoEditorApplication.finishActivity(this);
    }

    /**
     * When the "ad_install_material" broadcast arrives while the activity is started, the
     * adapter's onProRemoved is called.
     */
    private BroadcastReceiver adInstallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.debug("test","Shareactity has reached ");
            if (intent.getAction().equals("ad_install_material")){
                adapter.onProRemoved();
            }
        }
    };
}

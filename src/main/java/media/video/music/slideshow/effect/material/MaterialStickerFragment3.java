/*
 * Shows a paged grid of downloadable sticker materials fetched from a server, with an optional ad
 * banner header and an ad item placed into the first page. Loading starts only once the view
 * exists and the page is visible, through loadIfReady. Pull-to-refresh, the reload button and
 * load-more all go through requestMaterials, which runs an HTTP GET on a worker thread, stores the
 * body in responseJson and posts a result code to uiHandler. uiHandler parses that shared string
 * on the main thread, replaces or extends the adapter list and keeps currentPage in step. The
 * fragment is also a download listener whose callbacks become handler messages that redraw the
 * grid.
 */
package media.video.music.slideshow.effect.material;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.activity.MaterialNativeAdActivity;
import media.video.music.slideshow.effect.adapter.MaterialListAdapter;
import media.video.music.slideshow.effect.ads.handle.MaterialStoreIncentiveAdHandle;
import media.video.music.slideshow.effect.ads.handle.MaterialStoreListAdHandle;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.gsonentity.MaterialResult;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.materialdownload.MaterialDownloadListener;
import media.video.music.slideshow.effect.materialdownload.ServiceUtils;
import media.video.music.slideshow.effect.tool.DensityUtil;
import media.video.music.slideshow.effect.tool.LoadingDialog;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.NetworkUtil;
import media.video.music.slideshow.effect.util.UrlEncodeUtil;
import media.video.music.slideshow.effect.util.superlistviewandgridview.OnLoadMoreListener;
import media.video.music.slideshow.effect.util.superlistviewandgridview.SuperHeaderGridview;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.ConfigServer;

/**
 * The lint check is suppressed because the fragment keeps a constructor with arguments beside the
 * empty one.
 */
@SuppressLint("ValidFragment")
public class MaterialStickerFragment3 extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, MaterialDownloadListener, OnLoadMoreListener {


    private SuperHeaderGridview materialGrid;
    private MaterialListAdapter materialAdapter = null;
    /**
     * List on screen, including any inserted ad item; load-more pages are appended to it, so a
     * refresh must have filled it first.
     */
    private ArrayList<Material> materials;
    private ArrayList<Material> moreMaterials;
    private Context context;
    private Activity activity;
    private RelativeLayout noDataLayout;
    private Button reloadButton;
    private LoadingDialog loadingDialog;
    private boolean viewCreated = false;
    private boolean visibleToUser = false;
    /**
     * 1-based page last requested; onLoadMore raises it before a request and the failure message
     * lowers it again.
     */
    private int currentPage = 1;
    /**
     * Stops setUserVisibleHint from requesting again; onAttach and onDestroyView clear it so a
     * rebuilt view loads anew.
     */
    private boolean dataRequested;
    /**
     * Items per page; sent as the item parameter and used by onLoadMore to judge whether a full
     * last page hints at more data.
     */
    private int pageSize = 50;
    private int fragmentIndex;
    private boolean withAd;
    private int source;
    /**
     * Body of the latest 200 response with an entity, written on the worker thread and read by
     * uiHandler after the message arrives; the message carries only a code, so this field is how
     * the data travels.
     */
    private String responseJson;
    /**
     * Banner header built in initViews; a click opens the native ad activity.
     */
    private View adView = null;

    public MaterialStickerFragment3() {

    }

    /**
     * The context is cast to Activity, so it must be one. If the system recreates the fragment
     * through the empty constructor, fragmentIndex, withAd and source keep their defaults.
     */
    public MaterialStickerFragment3(Context context, int fragIndex, Boolean withAd, int source) {
        LogUtil.info("MaterialStickerFragment", fragIndex + "===>initFragment");
        this.context = context;
        this.activity = (Activity) context;
        this.fragmentIndex = fragIndex;
        this.withAd = withAd;
        this.source = source;
    }

    @Override
    public void onAttach(Activity activity) {
        LogUtil.info("MaterialStickerFragment", fragmentIndex + "===>onAttach");
        // Replaces any stored context with the activity actually attached, so later calls use a
        // live one.
        this.activity = activity;
        context = activity;
        dataRequested = false;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.info("MaterialStickerFragment", fragmentIndex + "===>onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.info("MaterialStickerFragment", fragmentIndex + "===>onDestroyView");
        dataRequested = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.info("MaterialStickerFragment", fragmentIndex + "===>onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.info("MaterialStickerFragment", fragmentIndex + "===>onCreateView");
        // The stored context may be missing after a recreation, so this falls back to getActivity
        // and then to the application instance.
        View mView = inflater.inflate(R.layout.fragment_material_sticker, container, false);
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();

        }
        initViews(inflater, mView);
        loadingDialog = LoadingDialog.showProgress(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Must be set before loadIfReady, which does nothing until both the view and visibility
        // flags are true.
        viewCreated = true;
        loadIfReady();
        return mView;
    }

    /**
     * Whichever of onCreateView or setUserVisibleHint comes second starts the load. With network
     * and an empty or absent adapter it asks for page 1 with pageState 0, so the result arrives as
     * message 10 and replaces the list. Offline with no data, it shows the no-data layout and
     * hides the banner. A list that already has items is never refetched here.
     */
    private void loadIfReady() {
        if (viewCreated && visibleToUser) {
            if (NetworkUtil.isNetworkConnected(context)) {
                noDataLayout.setVisibility(View.GONE);
                if (materialAdapter == null || materialAdapter.getCount() == 0) {
                    loadingDialog.show();
                    currentPage = 1;
                    dataRequested = true;
                    requestMaterials(currentPage, pageSize, 1, 0);
                }
            } else {
                if (materialAdapter == null || materialAdapter.getCount() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    adView.setVisibility(View.GONE);
                    TimedToast.show(R.string.network_bad);
                }
                dismissLoading();
            }
        }
    }

    private void dismissLoading() {
        // Dismisses only a showing dialog whose activity is neither finishing nor destroyed, so no
        // dismiss runs against a window that is going away.
        if (loadingDialog != null && loadingDialog.isShowing() && activity != null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
            loadingDialog.dismiss();
        }
    }

    public void initViews(LayoutInflater inflater, View mView) {
        materialGrid = (SuperHeaderGridview) mView.findViewById(R.id.lv_emoji_list_material);
        materialGrid.setRefreshListener(this);
        materialGrid.setProgressColors(getResources().getColor(R.color.orange), getResources().getColor(R.color.blue), getResources().getColor(R.color.green), getResources().getColor(R.color.red));
        materialGrid.setOnLoadMoreListener(this, 1);
        materialGrid.getList().setSelector(R.drawable.listview_select);
        noDataLayout = (RelativeLayout) mView.findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) mView.findViewById(R.id.btn_reload_material_list);

        // Width is the screen width less 20dp, height 50dp; on a 1080px screen at density 3 that
        // is 1080 - 60 = 1020px by 150px.
        adView = LayoutInflater.from(activity).inflate(R.layout.item_material_ad_view, null);
        int adWidth = VideoEditorApplication.getScreenWidth(context, true) - DensityUtil.dpToPx(context, 20f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(adWidth, DensityUtil.dpToPx(context, 50f));
        adView.setLayoutParams(params);
        // The header is added only when the build is not an active pro build, the incentive ad has
        // loaded, and the user has neither pro unlocked nor ad-free.
        if (!(VideoEditorApplication.isProBuild() && VideoEditorApplication.isProActive())) {
            if (MaterialStoreIncentiveAdHandle.getInstance().isAdSuccess()) {
                if (!AppSettings.isProUnlocked(context) && !AppSettings.isAdFree(context)) {
                    materialGrid.getList().addHeaderView(adView);
                }
            }
        }
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the click source and clears the handled flag in the application statics
                // before the ad activity starts.
                VideoEditorApplication.adClickSource = "download_pro_material";
                VideoEditorApplication.adClickHandled = false;
                Intent intent = new Intent(context, MaterialNativeAdActivity.class);
                startActivity(intent);
            }
        });
        // The adapter is created here, so it is non-null after the first onCreateView and its
        // count decides whether loadIfReady fetches.
        materialAdapter = new MaterialListAdapter(inflater, context, materialGrid, withAd, source);
        materialGrid.setAdapter(materialAdapter);
        reloadButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retries page 1 as a refresh (pageState 0) so success replaces the list; unlike
            // loadIfReady it does not look at the adapter count.
            case R.id.btn_reload_material_list:
                if (NetworkUtil.isNetworkConnected(context)) {
                    loadingDialog.show();
                    currentPage = 1;
                    requestMaterials(currentPage, pageSize, 1, 0);
                } else {
                    TimedToast.show(R.string.network_bad, -1, 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.info("MaterialStickerFragment", fragmentIndex + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.info("MaterialStickerFragment", fragmentIndex + "===>setUserVisibleHint="+isVisibleToUser);
        // Each time this page becomes visible, the application's activeDownloadListener is set to this fragment.
        // onResume repeats this for a visible page.
        if (isVisibleToUser == true) {
            VideoEditorApplication.getInstance().activeDownloadListener = this;
            visibleToUser = true;
        } else {
            visibleToUser = false;
        }
        // Only the first visible hint after attach or view destruction asks for data. If the view
        // is not built yet, loadIfReady does nothing and onCreateView later runs it.
        if (isVisibleToUser == true && !dataRequested && context != null) {
            dataRequested = true;
            if (activity == null) {
                if (getActivity() != null) {
                    activity = getActivity();
                } else {
                    return;
                }
            }
            loadIfReady();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reclaims the application download listener for the visible page, since another page may
        // have taken it while this one was paused.
        if (visibleToUser) {
            VideoEditorApplication.getInstance().activeDownloadListener = this;
        }
        MobclickAgent.onResume(activity);
        // Drops the banner once pro or ad-free has been unlocked, for example while the user was
        // in another screen.
        if (AppSettings.isProUnlocked(context) || AppSettings.isAdFree(context)) {
            materialGrid.getList().removeHeaderView(adView);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
    }

    @Override
    public void onStart() {
        // Redraws the items before the fragment starts, so download states changed while it was
        // stopped are shown.
        if (materialAdapter != null) {
            materialAdapter.notifyDataSetChanged();
        }
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The parameters shadow the fields of the same names, so the request uses the values passed
     * in. A pageState of 0 marks a refresh and anything else a load-more. Every failure path posts
     * message 2, and success posts 10 or 11.
     */
    private void requestMaterials(final int currentPage, final int pageSize, final int type, final int pageState) {
        //去联网获取素材
        new Thread(new Runnable() {
            public void run() {
                try {
                    String uurl = ConfigServer.getMaterialUrl(true) + "getMaterialList";
                    // For page 2 of 50 items the query carries page=2 and item=50. osType is fixed
                    // at 1, the version name is encoded twice, and the resolution is sent as
                    // width*height from the start-up screen size.
                    uurl = uurl + "&pkgname=" + VideoEditorApplication.appPackageName + "&page=" + currentPage + "&item=" + pageSize + "&lang=" + VideoEditorApplication.appLanguage + "&osType=1" + "&materialType=" + type + "&versionCode=" + VideoEditorApplication.materialApiVersionCode + "&versionName=" + UrlEncodeUtil.doubleEncode(VideoEditorApplication.materialApiVersionName) + "&screenResolution=" + VideoEditorApplication.startScreenWidth + "*" + VideoEditorApplication.startScreenHeight;
                    HttpClient httpClient = new DefaultHttpClient();//新建一个client端
                    // Only the connection timeout is set to 15 seconds; the wait for the response
                    // body is not limited here.
                    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15 * 1000);
                    HttpGet httpGet = new HttpGet(uurl);////等效于在地址栏输入请求地址
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    // A non-200 status, an empty entity, a ret other than 1, or any thrown
                    // exception all lead to message 2.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        HttpEntity httpEntity = httpResponse.getEntity();
                        if (httpEntity != null) {
                            responseJson = EntityUtils.toString(httpEntity);
                            JSONObject jsonObject = new JSONObject(responseJson);
                            // stickerUsesCloudFront is recomputed from every response that carries
                            // interface_url, so the latest response decides it.
                            if (jsonObject.has("interface_url")) {
                                VideoEditorApplication.stickerInterfaceUrl = jsonObject.getString("interface_url");
                                if (VideoEditorApplication.stickerInterfaceUrl.contains(".cloudfront")) {
                                    VideoEditorApplication.stickerUsesCloudFront = true;
                                } else {
                                    VideoEditorApplication.stickerUsesCloudFront = false;
                                }
                            }
                            // getInt throws when ret is absent, which lands in the catch and also
                            // posts message 2.
                            int code = jsonObject.getInt("ret");
                            if (code == 1) { // 获取到了更新
                                if (pageState == 0) {//获取到了新素材且下拉刷新
                                    uiHandler.sendEmptyMessage(10);
                                } else {
                                    uiHandler.sendEmptyMessage(11);//获取到了新素材且加载更多
                                }
                            } else { // 没有更新
                                LogUtil.info("MaterialStickerFragment", "获取失败,没有更新......");
                                uiHandler.sendEmptyMessage(2);
                            }
                        } else {
                            uiHandler.sendEmptyMessage(2);
                        }
                    } else {
                        uiHandler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.info("MaterialStickerFragment", "连接服务器失败.....");
                    // 网络连接失败或超时情况下
                    uiHandler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * Created without a looper argument, so it runs on the thread that builds the fragment, here
     * the main thread, which lets every case touch views.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    // Clears the dialog, the swipe spinner and the load-more bar together, since
                    // any of the three requests may have failed.
                    dismissLoading();
                    if (materialGrid != null) {
                        materialGrid.getSwipeToRefresh().setRefreshing(false);
                        materialGrid.hideMoreProgress();
                    }
                    // A failed load-more gives back its page; a first load or refresh is at page 1.
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    // 网络不畅通
                    if ((responseJson == null || responseJson.equals("")) && (materialAdapter == null || materialAdapter.getCount() == 0)) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    TimedToast.show(R.string.network_bad, -1, 0);
                    break;
                case 10://下拉刷新
                    dismissLoading();
                    noDataLayout.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    // Parses the body that the worker thread stored just before posting this
                    // message.
                    MaterialResult materialResult = gson.fromJson(responseJson, MaterialResult.class);
                    String resourceUrl = materialResult.getResource_url();
                    materials = new ArrayList<>();
                    materials = materialResult.getMateriallist();

                    for (int i = 0; i < materials.size(); i++) {
                        // The server sends relative paths; each icon and picture gets resource_url
                        // prefixed so the adapter gets full addresses.
                        materials.get(i).setMaterial_icon(resourceUrl + materials.get(i).getMaterial_icon());
                        materials.get(i).setMaterial_pic(resourceUrl + materials.get(i).getMaterial_pic());
                    }
                    // Sets each item's download state before display, so items already on the
                    // device show as such.
                    ServiceUtils.refreshMaterialStates(context, materials);
                    // insert an ad item at a random position near the top of the list
                    if (MaterialStoreListAdHandle.getInstance().isAdSuccess() && materials.size() >= 2) {
                        int index = 0;
                        // Never index 0, so the first real item stays first. With 3 items,
                        // random*3 is 0 to 2 and then 1 to 3, so the ad can follow the last item;
                        // with 10 items, random*4 is 0 to 3 and then 1 to 4.
                        if (materials.size() <= 3) {
                            index = (int) (Math.random() * materials.size());
                            index = index + 1;
                        } else {
                            index = (int) (Math.random() * 4);
                            index = index + 1;
                        }
                        Material materialAd = new Material();
                        materialAd.setAdType(1);
                        materials.add(index, materialAd);
                    }

                    // The banner is shown exactly when the page has items.
                    if (materials.size() <= 0) {
                        adView.setVisibility(View.GONE);
                    } else {
                        adView.setVisibility(View.VISIBLE);
                    }
                    // A refresh always leaves the list at page 1, and clear runs first so old
                    // pages do not stay behind setList2's new list.
                    currentPage = 1;
                    materialAdapter.clear();
                    materialAdapter.setList2(materials, true);
                    materialGrid.hideMoreProgress();
                    break;
                // Adds one load-more page: no ad is inserted, the new items are appended to
                // materials, and only those new items go to setList2 without a clear.
                case 11:
                    dismissLoading();
                    noDataLayout.setVisibility(View.GONE);
                    Gson gson2 = new Gson();
                    MaterialResult materialResult2 = gson2.fromJson(responseJson, MaterialResult.class);
                    String resourceUrl2 = materialResult2.getResource_url();
                    moreMaterials = new ArrayList<>();
                    moreMaterials = materialResult2.getMateriallist();
                    for (int i = 0; i < moreMaterials.size(); i++) {
                        moreMaterials.get(i).setMaterial_icon(resourceUrl2 + moreMaterials.get(i).getMaterial_icon());
                        moreMaterials.get(i).setMaterial_pic(resourceUrl2 + moreMaterials.get(i).getMaterial_pic());
                    }
                    ServiceUtils.refreshMaterialStates(context, moreMaterials);
                    // Depends on materials being set by an earlier message 10.
                    materials.addAll(moreMaterials);
                    materialAdapter.setList2(moreMaterials, true);
                    materialGrid.hideMoreProgress();
                    break;
                case 5:// 更新进度
                    int materialID = msg.getData().getInt("materialID");
                    int process = msg.getData().getInt("process");
                    if (process > 100) {
                    }
                    break;
                case 3:// 更新失败
                    // onError packs the bean under "item"; without it there is nothing to report.
                    SiteInfoBean bean = (SiteInfoBean) msg.getData().getSerializable("item");
                    if (bean != null) {
                        if (materialAdapter != null) {
                            materialAdapter.notifyDataSetChanged();
                        }
                        // Compares free external space with the bytes still to fetch; a 20 MB file
                        // with 5 MB done needs 15 MB. If space is short the storage-full toast
                        // wins. Otherwise a toast shows only when offline, and any other error
                        // passes silently.
                        if (ServiceUtils.getAvailableExternalBytes() < bean.fileSize - bean.downloadLength) {
                            TimedToast.show(R.string.download_sd_full_fail, -1, 0);
                        } else {
                            if (!NetworkUtil.isNetworkConnected(context)) {
                                TimedToast.show(R.string.network_bad, -1, 0);
                            }
                        }
                    }
                    break;
                case 4:// 更新完成
                    int gvposition = msg.getData().getInt("materialID");
                    if (materialGrid != null) {
                        // Grid cells are tagged "play" plus the material id, so id 123 finds
                        // "play123" and gets the add icon.
                        ImageView imageView = (ImageView) materialGrid.findViewWithTag("play" + gvposition);
                        if (imageView != null) {
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageResource(R.drawable.ic_store_add);
                        }
                    } else {
                        LogUtil.info("MaterialStickerFragment", "gv_album_list为空");
                    }
                    if (materialAdapter != null) {
                        // A full redraw follows the single icon change so cells not currently laid
                        // out also pick up the new state.
                        materialAdapter.notifyDataSetChanged();
                    } else {
                        LogUtil.info("MaterialStickerFragment", "albumGridViewAdapter为空");
                    }

                    break;
            }
        }
    };


    @Override
    public void onStart(Object task) {
        SiteInfoBean bean = (SiteInfoBean) task;
        if (bean != null) {
            // Progress is divided by 10, so 450 becomes 45 before it is posted.
            int process = bean.getProgress() / 10;
            Message msg = uiHandler.obtainMessage();
            // materialID must be a decimal integer string, or parseInt throws on the calling
            // thread.
            msg.getData().putInt("materialID", Integer.parseInt(bean.materialID));
            msg.getData().putInt("process", process);
            msg.what = 5;
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public synchronized void onError(Exception exception, String msg, Object bean) {
        LogUtil.info("MaterialStickerFragment", "updateProcess(Exception e, String msg,Object object)");
        LogUtil.info("MaterialStickerFragment", "msg为" + msg);
        SiteInfoBean tempBean = (SiteInfoBean) bean;
        if (tempBean != null) {
            LogUtil.info("MaterialStickerFragment", "bean.materialID为" + tempBean.materialID);
            LogUtil.info("MaterialStickerFragment", "bean.state为" + tempBean.state);
            tempBean.state = 6;
            Bundle b = new Bundle();
            b.putString("msg", msg);
            b.putSerializable("item", tempBean);
            Message message = Message.obtain();
            message.setData(b);
            message.what = 3;
            uiHandler.sendMessage(message);
        }
    }

    @Override
    public void onFinish(Object task) {
        LogUtil.info("MaterialStickerFragment", "updateFinish");
        SiteInfoBean bean = (SiteInfoBean) task;
        LogUtil.info("MaterialStickerFragment", "materialID" + bean.materialID);
        LogUtil.info("MaterialStickerFragment", "bean.sFileName" + bean.sFileName);
        LogUtil.info("MaterialStickerFragment", "bean.sFilePath" + bean.sFilePath);
        LogUtil.info("MaterialStickerFragment", "bean.materialOldVerCode" + bean.materialOldVerCode);
        LogUtil.info("MaterialStickerFragment", "bean.materialVerCode" + bean.materialVerCode);
        LogUtil.info("MaterialStickerFragment", "bean.fileSize" + bean.fileSize);
        LogUtil.info("MaterialStickerFragment", "filePath" + bean.sFilePath + File.separator + bean.sFileName);

        String zipName = bean.sFileName;
        String zipPath = bean.sFilePath;// 文件路径

        String filePath = zipPath + File.separator + zipName;
        // 标记文件路径
        String tmpPath = filePath + ".size";

        LogUtil.info("MaterialStickerFragment", "filePath" + filePath);
        LogUtil.info("MaterialStickerFragment", "zipPath" + zipPath);
        LogUtil.info("MaterialStickerFragment", "zipName" + zipName);

        LogUtil.info("MaterialStickerFragment", "解压完成状态");

        bean.downloadLength = 0;// 下载长度
        Bundle b = new Bundle();
        b.putInt("materialID", Integer.parseInt(bean.materialID));
        Message message = Message.obtain();
        message.setData(b);
        message.what = 4;
        uiHandler.sendMessage(message);
    }

    @Override
    public void onLoadMore(int count, int pageSize, int pageNo) {
        if (count / this.pageSize >= currentPage) {
            if (NetworkUtil.isNetworkConnected(context)) {
                currentPage++;
                materialGrid.showMoreProgress();
                requestMaterials(currentPage, this.pageSize, 1, 1);
            } else {
                TimedToast.show(R.string.network_bad, -1, 0);
                materialGrid.hideMoreProgress();
            }
        } else {
            materialGrid.hideMoreProgress();
        }
    }

    @Override
    public void onRefresh() {
        if (NetworkUtil.isNetworkConnected(context)) {
            currentPage = 1;
            requestMaterials(currentPage, pageSize, 1, 0);
        } else {
            if (materialGrid != null) {
                materialGrid.getSwipeToRefresh().setRefreshing(false);
            }
            TimedToast.show(R.string.network_bad, -1, 0);
        }
    }
}

/*
 * Pages sticker results from the Giphy API into a grid, showing trending stickers when no keyword
 * is set and search results otherwise, and shows sticker download progress in the same grid. The
 * first load starts in loadIfReady, and only after both onCreateView and a visible hint. Refresh,
 * the reload button, a submitted search and load-more each reset or advance page, offset and
 * loadMode before calling requestGiphy. Its callback merges each page into the shared giphyResult,
 * sets offset to the merged size, then posts 10 or 11 by loadMode so messageHandler gives the list
 * to the adapter. A non-empty search first goes through translateAndSearch, and download callbacks
 * post messages keyed by materialGiphyId that the handler uses to find tagged views.
 */
package media.video.music.slideshow.effect.material;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.videomaker.editor.VsCommunity.Api.VSApiInterFace;

import java.net.URLEncoder;
import java.util.Hashtable;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.activity.BaseActivityFragment;
import media.video.music.slideshow.effect.adapter.GiphyAdapter;
import media.video.music.slideshow.effect.control.AppConfigFetcher;
import media.video.music.slideshow.effect.control.ServerApi;
import media.video.music.slideshow.effect.gsonentity.GifTranslateResult;
import media.video.music.slideshow.effect.gsonentity.GiphyResult;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.manager.MaterialCache;
import media.video.music.slideshow.effect.materialdownload.MaterialDownloadListener;
import media.video.music.slideshow.effect.materialdownload.ServiceUtils;
import media.video.music.slideshow.effect.tool.LoadingDialog;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.DeviceUtil;
import media.video.music.slideshow.effect.util.NetworkUtil;
import media.video.music.slideshow.effect.util.superlistviewandgridview.OnLoadMoreListener;
import media.video.music.slideshow.effect.util.superlistviewandgridview.SuperHeaderGridview;
import media.video.music.slideshow.effect.view.ProgressPieView;

import org.dradelor.videoeditor.database.ConfigServer;
import org.json.JSONObject;

/**
 * Shows sticker results in a paged grid: trending when searchKeyword is empty, search results
 * otherwise. Network and download callbacks only post codes to messageHandler, which is what
 * touches the views (0 search submitted, 2 load failed, 3 download error, 4 download finished, 5
 * download progress, 6 search found nothing, 10 first page loaded, 11 further page loaded).
 */
@SuppressLint("ValidFragment")
public class GiphyFragment extends BaseActivityFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, VSApiInterFace, MaterialDownloadListener, OnLoadMoreListener {

    private SuperHeaderGridview gridView;
    private GiphyAdapter adapter;

    /**
     * Set only by VideoShowActionApiCallBake; message 2 treats null or empty as "nothing has ever
     * loaded" when deciding whether to show the empty view.
     */
    private String responseJson;
    private int nextStartId = 0;
    private int type = 0;
    private Button reloadButton;
    private RelativeLayout emptyView;
    private Context context;
    private Activity activity;
    private boolean viewCreated = false;
    private boolean userVisible = false;
    /**
     * One-based count of pages requested. onLoadMore compares it with itemCount / pageSize, and a
     * failed load-more (message 2 with loadMode 1) takes it back by one.
     */
    private int page = 1;
    /**
     * Sent as the request limit, and also the divisor onLoadMore uses to decide whether the last
     * page came back full.
     */
    private int pageSize = 25;
    /**
     * 0 means the response starts the list (message 10), 1 means it extends it (message 11).
     * Message 2 only rolls back page when this is 1.
     */
    private int loadMode;
    /**
     * One result object kept across all pages: the first successful parse becomes it, and later
     * parses are merged into its data list.
     */
    private GiphyResult giphyResult = null;
    public Handler handler;
    private MaterialCache materialManager;
    /**
     * Download states from the download controller's storage; re-read before most setData calls so
     * the adapter shows downloads that changed meanwhile.
     */
    private Hashtable<String, SiteInfoBean> siteInfoMap;
    private boolean gifEnabled;
    /**
     * Keeps setUserVisibleHint from starting a load more than once per attach. onAttach and
     * onDestroyView clear it.
     */
    private boolean dataLoaded;
    private LoadingDialog loadingDialog;
    /**
     * Number of items already held, used as the offset of the next request. After a 25-item first
     * page it is 25, and after one load-more it is 50.
     */
    private int offset = 0;
    /**
     * Empty selects trending requests. After a successful translation it holds the English text,
     * so later pages and refreshes reuse it.
     */
    private String searchKeyword = "";
    private EditText searchEditText;
    /**
     * Last search text of at most 200 characters, restored when an edit goes over that length.
     */
    private String acceptedSearchText = "";

    /**
     * The context is cast to Activity, so it must be one. dataLoaded starts false so the first
     * visible hint triggers a load.
     */
    public GiphyFragment(Context context, int type, Boolean gifEnabled, Handler handler) {
        LogUtil.info("MaterialGiphyFragment", type + "===>initFragment");
        this.context = context;
        this.activity = (Activity) context;
        this.dataLoaded = false;
        this.type = type;
        this.gifEnabled = gifEnabled;
    }

    /**
     * Leaves context, type and gifEnabled at their defaults. onCreateView falls back to
     * getActivity() or the application for the context.
     */
    public GiphyFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context falls back first to the host activity, then to the application, so the
        // network checks and dialogs below always get a context.
        View rootView = inflater.inflate(R.layout.fragment_material_giphy, container, false);
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }
        initViews(inflater, rootView);
        // The dialog is created before loadIfReady runs, because that method shows it. viewCreated
        // is set just before the call so its gate can pass.
        loadingDialog = LoadingDialog.showProgress(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        viewCreated = true;
        loadIfReady();
        return rootView;
    }

    private void loadIfReady() {
        // Both flags are needed: the view flag means emptyView, loadingDialog and the adapter
        // exist, and the visibility flag keeps hidden tabs from fetching.
        if (!viewCreated || !userVisible) return;

        if (NetworkUtil.isNetworkAvailable(context)) {
            emptyView.setVisibility(View.GONE);

            /**
             * 判断adapter是否为空，更新数据
             */
            if (adapter == null || adapter.getCount() == 0) {
                nextStartId = 0;
                loadingDialog.show();
                page = 1;
                loadMode = 0;
                dataLoaded = true;
                if (TextUtils.isEmpty(searchKeyword)) {
                    requestGiphy(ConfigServer.getGiphyUrl() + "/v1/stickers/trending?api_key=YOUR_GIPHY_API_KEY&limit=" + pageSize + "&offset=" + offset);
                } else {
                    requestGiphy(ConfigServer.getGiphyUrl() + "/v1/stickers/search?api_key=YOUR_GIPHY_API_KEY&limit=" + pageSize + "&offset=" + offset + "&q=" + encodeKeyword(searchKeyword));
                }
            }
        } else {
            // Offline with nothing shown gives the empty view and a toast. Offline with items
            // keeps the list and only dismisses the dialog.
            if (adapter == null || adapter.getCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                TimedToast.show(R.string.network_bad);
            }
            dismissLoading();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Runs before onCreateView, so the MaterialCache made here exists when initViews passes it
        // to the adapter. dataLoaded is cleared so the next visible hint can load again.
        dataLoaded = false;
        this.context = this.activity;
        this.activity = activity;
        this.handler = new Handler();
        super.onAttach(activity);
        materialManager = new MaterialCache(this.getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Storage is re-read on resume so downloads that progressed or finished while paused show
        // up when the adapter is given the data again.
        siteInfoMap = VideoEditorApplication.getInstance().getDownloadController().storage.getSiteInfoMap();
        if (userVisible) {
            // Only the visible fragment registers as the app-wide download listener, so progress
            // messages reach the grid the user is looking at.
            VideoEditorApplication.getInstance().activeDownloadListener = this;
            if (adapter != null) {
                if (giphyResult != null && siteInfoMap != null) {
                    adapter.setData(giphyResult, siteInfoMap, true);
                }
                adapter.notifyDataSetChanged();
            }
        }
        // onResume and onPause report the analytics session for the host activity.
        MobclickAgent.onResume(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
    }

    private void initViews(LayoutInflater inflater, View rootView) {


        gridView = (SuperHeaderGridview) rootView.findViewById(media.video.music.slideshow.effect.R.id.lv_theme_list_material);
        gridView.setRefreshListener(this);
        gridView.setProgressColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent));
        // The adapter receives the MaterialCache built in onAttach, which has already run by the
        // time the view is inflated.
        gridView.setupMoreListener(this, 1);
        gridView.getList().setSelector(R.drawable.listview_select);
        adapter = new GiphyAdapter(inflater, context, type, gridView, gifEnabled, materialManager);
        gridView.setAdapter(adapter);
        emptyView = (RelativeLayout) rootView.findViewById(media.video.music.slideshow.effect.R.id.rl_nodata_material);
        reloadButton = (Button) rootView.findViewById(media.video.music.slideshow.effect.R.id.btn_reload_material_list);
        reloadButton.setOnClickListener(this);
        searchEditText = (EditText) rootView.findViewById(media.video.music.slideshow.effect.R.id.edt_toolbar_search);
        // searchWatcher caps the text length. The editor-action listener below submits the search,
        // and a click shows the cursor again after hideKeyboard hid it.
        searchEditText.addTextChangedListener(searchWatcher);
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setCursorVisible(true);
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView tv, int i, KeyEvent keyEvent) {
                // Soft-keyboard actions arrive with a null event. For hardware Enter, only the
                // key-down event is handled, so one press submits once rather than also on key-up.
                if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (i == EditorInfo.IME_ACTION_SEARCH || i == EditorInfo.IME_NULL) {
                        // Only the raw text is sent. Message 0 resets paging and chooses between
                        // trending and translate-then-search.
                        Message message = new Message();
                        message.what = 0;
                        Bundle bundle = new Bundle();
                        bundle.putString("editsext_search", tv.getText().toString());
                        message.setData(bundle);
                        messageHandler.sendMessage(message);
                        // Type 1 and all other types report search under different analytics
                        // events.
                        if (type == 1) {
                            MobclickAgent.onEvent(activity, "GIF_GIPHY_SEARCH");
                        } else {
                            MobclickAgent.onEvent(activity, "MATERIAL_GIPHY_SEARCH");
                        }
                        hideKeyboard();
                        return true;
                    }
                }
                return false;
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that after the view is rebuilt, a visible hint triggers a load again.
        dataLoaded = false;

    }

    @Override
    public void onStart() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The flag is always recorded, even before attach, so loadIfReady can use it later when
        // onCreateView finishes.
        if (isVisibleToUser) {
            userVisible = true;
            VideoEditorApplication.getInstance().activeDownloadListener = this;
        } else {
            userVisible = false;
        }
        // With no context (not attached yet), nothing loads here; onCreateView then calls
        // loadIfReady itself. loadIfReady still needs viewCreated, so a hint that arrives before
        // the view exists only sets dataLoaded.
        if (isVisibleToUser && !dataLoaded && context != null) {
            dataLoaded = true;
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
    public void VideoShowActionApiCallBake(String path, int action, String msg) {
        LogUtil.error("AppStoreFragment", String.format("actionID = %d and msg = %s", action, msg));
        // Only a successful response on this path is handled. Every other path or action just
        // dismisses the loading dialog.
        if (!path.equals("/themeClient/getThemes.htm") || action != 1) {
            dismissLoading();
            return;
        }
        try {
            // A body without an integer nextStartId throws, and the catch posts message 2 as a
            // load failure.
            nextStartId = new JSONObject(msg).getInt("nextStartId");
            responseJson = msg;
            if (action == 1) {
                LogUtil.error("MaterialGiphyFragment", "result" + msg);
                if (loadMode == 0) {
                    messageHandler.sendEmptyMessage(10);
                } else {
                    messageHandler.sendEmptyMessage(11);
                }
            } else {
                LogUtil.error("MaterialGiphyFragment", "获取失败,没有更新......");
                messageHandler.sendEmptyMessage(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            messageHandler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onStart(Object object) {

        // Download progress callback. The bean's progress is integer-divided by 10 before posting,
        // so 455 becomes 45. The handler then caps it at 100 and ignores 0.
        SiteInfoBean bean = (SiteInfoBean) object;
        if (bean != null) {
            int process = bean.getProgress() / 10;
            Message message = messageHandler.obtainMessage();
            // The id travels with the message so the handler can find the progress view tagged
            // "process" + id.
            message.getData().putString("materialGiphyId", bean.materialGiphyId);
            message.getData().putInt("process", process);
            LogUtil.error("MaterialGiphyFragment", "updateProcess==" + process);
            message.what = 5;
            messageHandler.sendMessage(message);
        }

    }

    @Override
    public synchronized void onError(Exception e, String msg, Object object) {
        LogUtil.error("MaterialGiphyFragment", "updateProcess(Exception e, String msg,Object object)");
        LogUtil.error("MaterialGiphyFragment", "msg为" + msg);
        SiteInfoBean bean = (SiteInfoBean) object;
        if (bean != null) {
            LogUtil.error("MaterialGiphyFragment", "bean.materialID为" + bean.materialGiphyId);
            LogUtil.error("MaterialGiphyFragment", "bean.state为" + bean.state);
            // The bean's state is changed before it is serialized into the message, so the handler
            // gets the updated state.
            bean.state = 6;
            Bundle data = new Bundle();
            data.putString("msg", msg);
            data.putSerializable("item", bean);
            Message message = Message.obtain();
            message.setData(data);
            message.what = 3;
            // Message 3 resets the tagged play icon and chooses a toast from free storage and
            // network state.
            messageHandler.sendMessage(message);
        }
    }

    @Override
    public void onFinish(Object object) {
        LogUtil.error("MaterialGiphyFragment", "updateFinish");
        // The bean is assumed non-null here, unlike in onStart and onError.
        SiteInfoBean bean = (SiteInfoBean) object;
        Bundle data = new Bundle();
        data.putString("materialGiphyId", bean.materialGiphyId);
        Message message = Message.obtain();
        message.setData(data);
        // Message 4 re-reads storage and gives the whole list to the adapter again, rather than
        // updating one view.
        message.what = 4;
        messageHandler.sendMessage(message);
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. Callbacks only post here, so
     * all view changes happen on that thread.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 0: {
                    // The keyword is taken as typed. Offset goes back to 0 so the new query starts
                    // from its first item, and loadMode 0 with page 1 makes the response replace
                    // the list.
                    searchKeyword = message.getData().getString("editsext_search");
                    loadingDialog.show();
                    page = 1;
                    offset = 0;
                    loadMode = 0;
                    // An empty submission goes back to trending. Any other text is translated
                    // first.
                    if (TextUtils.isEmpty(searchKeyword)) {
                        requestGiphy(ConfigServer.getGiphyUrl() + "/v1/stickers/trending?api_key=YOUR_GIPHY_API_KEY&limit=" + pageSize + "&offset=" + offset);
                    } else {
                        translateAndSearch();
                    }
                    break;
                }

                case 2:
                    dismissLoading();
                    // A failed load-more gives back its page and ends the footer spinner.
                    if (loadMode == 1) {
                        page--;
                        gridView.hideMoreProgress();
                    }
                    // The empty view only replaces the grid when nothing has ever loaded. A failed
                    // load-more keeps the current list and shows the toast.
                    if ((responseJson == null || responseJson.equals(""))
                            && (adapter == null || adapter.getCount() == 0)) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    TimedToast.show(R.string.network_bad, -1, 0);
                    break;
                case 6:
                    TimedToast.show(R.string.giphy_noresult);
                    break;
                case 3:
                    // The serialized bean from onError. A missing bean ends handling before any
                    // view is touched.
                    Bundle data = message.getData();
                    SiteInfoBean bean = (SiteInfoBean) data.getSerializable("item");
                    if (bean == null) {
                        return;
                    }

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (gridView != null) {
                        // Finds the item's play icon by its "play" + id tag and shows the pause
                        // image again, so the item can be restarted.
                        ImageView imageView = (ImageView) gridView.findViewWithTag("play" + bean.materialGiphyId);
                        if (imageView != null) {
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageResource(R.drawable.ic_store_pause);
                        }
                    }
                    // Storage is blamed when the bytes still to fetch exceed free space. With a 10
                    // MB file and 4 MB done, 6 MB must be free; otherwise a lost network is
                    // reported.
                    if (ServiceUtils.getAvailableExternalBytes() < (bean.fileSize - bean.downloadLength)) {
                        TimedToast.show(R.string.download_sd_full_fail, -1, 0);
                    } else if (!NetworkUtil.isNetworkAvailable(context)) {
                        TimedToast.show(R.string.network_bad, -1, 0);
                    }
                    break;
                case 4:
                    // Counted as a success before the refresh, even when the adapter is missing.
                    MobclickAgent.onEvent(context, "GIF_GIPHY_DOWNLOAD_SUCCESS");
                    if (adapter != null) {
                        // Storage is re-read so the finished item shows as downloaded when the
                        // list is redrawn.
                        siteInfoMap = VideoEditorApplication.getInstance().getDownloadController().storage.getSiteInfoMap();
                        adapter.setData(giphyResult, siteInfoMap, true);
                    } else {
                        LogUtil.error("MaterialGiphyFragment", "albumGridViewAdapter为空");
                    }
                    break;
                case 5: {
                    Bundle bundles = message.getData();
                    String materialGiphyId = bundles.getString("materialGiphyId");
                    int process_ = bundles.getInt("process");
                    if (process_ > 100) {
                        process_ = 100;
                    }
                    // A progress of 0 is skipped, so the pie is only drawn once some progress
                    // exists.
                    if (gridView != null && process_ != 0) {
                        ProgressPieView piev = (ProgressPieView) gridView.findViewWithTag("process" + materialGiphyId);
                        if (piev != null) {
                            piev.setProgress(process_);
                        }
                    }
                }
                break;
                case 10:
                    dismissLoading();
                    emptyView.setVisibility(View.GONE);
                    siteInfoMap = VideoEditorApplication.getInstance().getDownloadController().storage.getSiteInfoMap();
                    // A first-page response always leaves page at 1, even after an earlier
                    // load-more.
                    page = 1;
                    if (adapter != null) {
                        adapter.setData(giphyResult, siteInfoMap, true);
                    }
                    gridView.hideMoreProgress();
                    break;
                case 11:
                    dismissLoading();
                    // A further-page response keeps page as onLoadMore advanced it and hands the
                    // merged list to the adapter.
                    siteInfoMap = VideoEditorApplication.getInstance().getDownloadController().storage.getSiteInfoMap();
                    if (adapter != null) {
                        adapter.setData(giphyResult, siteInfoMap, true);
                    }
                    gridView.hideMoreProgress();
                    break;
                default:
                    break;
            }
        }
    };

    private void requestGiphy(String path) {
        // Offline with items on screen does nothing, so the current list stays. Only an empty grid
        // gets the empty view, a stopped refresh spinner and a toast.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (adapter == null || adapter.getCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                if (gridView != null) {
                    gridView.getSwipeToRefresh().setRefreshing(false);
                }
                TimedToast.show(R.string.network_bad);
                dismissLoading();
            }
        } else {
            LogUtil.debug("MaterialGiphyFragment", "path ==" + path);
            ServerApi.fetchGiphyUrl(path, new AppConfigFetcher.ResponseCallback() {
                @Override
                public void onSuccess(Object json) {
                    try {
                        // The first successful parse is kept as is. A page that comes back empty
                        // at this point is not reported as "no result".
                        if (giphyResult == null) {
                            giphyResult = new Gson().fromJson(json.toString(), GiphyResult.class);
                        } else {
                            GiphyResult result = new Gson().fromJson(json.toString(), GiphyResult.class);
                            // A search with zero hits posts message 6 but still continues, so the
                            // 10 or 11 message below is still sent.
                            if (!TextUtils.isEmpty(searchKeyword) && result.getData().size() == 0) {
                                messageHandler.sendEmptyMessage(6);
                            }
                            // Page 1 with hits clears the old items first, so a refresh or new
                            // search replaces the list. Page 1 with no hits keeps the old list on
                            // screen.
                            if (page == 1 && result.getData().size() > 0) {
                                giphyResult.getData().clear();
                            }
                            if (result.getData().size() > 0) {
                                giphyResult.getData().addAll(result.getData());
                            }
                        }
                        // The next request starts after everything held. A 25-item first page
                        // gives 25, and appending 25 more gives 50.
                        offset = giphyResult.getData().size();
                        LogUtil.debug("MaterialGiphyFragment", giphyResult.toString());
                        if (loadMode == 0) {
                            messageHandler.sendEmptyMessage(10);
                        } else {
                            messageHandler.sendEmptyMessage(11);
                        }
                        if (TextUtils.isEmpty(searchKeyword)) {
                            MobclickAgent.onEvent(context, "MATERIAL_GIPHY_SUCCESS");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        messageHandler.sendEmptyMessage(2);
                    }
                }

                @Override
                public void onFailed(String message) {
                    LogUtil.debug("MaterialGiphyFragment", message);
                    messageHandler.sendEmptyMessage(2);
                    // Analytics success and failure events are only sent for trending requests,
                    // not searches.
                    if (TextUtils.isEmpty(searchKeyword)) {
                        MobclickAgent.onEvent(context, "MATERIAL_GIPHY_FAILED");
                    }
                }
            });
        }
    }

    private void translateAndSearch() {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (adapter == null || adapter.getCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                TimedToast.show(R.string.network_bad);
                dismissLoading();
            }
        } else {
            // The source language is the device language and the target is English, so non-English
            // keywords can be searched.
            String q = searchKeyword;//要翻译的语句
            String from = DeviceUtil.getLanguage();
            String to = "en";
            String appID = "YOUR_TRANSLATE_APP_ID";
            String time = String.valueOf(System.currentTimeMillis());
            // The signature is a digest of app id, raw keyword, timestamp and a fixed key. It is
            // computed before URL-encoding, and the same timestamp is sent as the salt.
            String sing = common.crypto.digest.util.DigestUtil.digest(appID + q + time + "YOUR_TRANSLATE_SECRET_KEY", "UTF-8");
            try {
                // If encoding fails the raw keyword is put in the query string as is.
                q = URLEncoder.encode(q, "UTF-8");
                LogUtil.debug("MaterialGiphyFragment", "Translate =q=" + q);

            } catch (Exception e) {
                e.printStackTrace();
                q = searchKeyword;
            }
            String path = "http://api.fanyi.baidu.com/api/trans/vip/translate?q=" + q + "&from=" + from + "&to=" + to + "&salt=" + time + "&appid=" + appID + "&sign=" + sing;
            LogUtil.debug("MaterialGiphyFragment", "TranslatePath ==" + path);
            ServerApi.fetchGiphyContent(path, new AppConfigFetcher.ResponseCallback() {
                @Override
                public void onSuccess(Object json) {
                    LogUtil.debug("MaterialGiphyFragment", "TranslatePath ==" + json.toString());
                    try {
                        GifTranslateResult result = new Gson().fromJson(json.toString(), GifTranslateResult.class);
                        // The first translation replaces the keyword, so load-more and refresh
                        // keep searching the English text.
                        searchKeyword = result.getTrans_result().get(0).getDst();
                        page = 1;
                        requestGiphy(ConfigServer.getGiphyUrl() + "/v1/stickers/search?api_key=YOUR_GIPHY_API_KEY&limit=" + pageSize + "&offset=" + offset + "&q=" + encodeKeyword(searchKeyword));
                    } catch (Exception e) {
                        e.printStackTrace();
                        page = 1;
                        requestGiphy(ConfigServer.getGiphyUrl() + "/v1/stickers/search?api_key=YOUR_GIPHY_API_KEY&limit=" + pageSize + "&offset=" + offset + "&q=" + encodeKeyword(searchKeyword));
                    }
                }

                @Override
                public void onFailed(String message) {
                    // A failed translation request also searches the original keyword, so a search
                    // never stops at translation.
                    page = 1;
                    requestGiphy(ConfigServer.getGiphyUrl() + "/v1/stickers/search?api_key=YOUR_GIPHY_API_KEY&limit=" + pageSize + "&offset=" + offset + "&q=" + encodeKeyword(searchKeyword));
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Reload repeats the current mode with page 1 and loadMode 0, so the response is
            // handled as a first page and replaces the list.
            case media.video.music.slideshow.effect.R.id.btn_reload_material_list:
                if (NetworkUtil.isNetworkAvailable(context)) {
                    loadingDialog.show();
                    page = 1;
                    nextStartId = 0;
                    loadMode = 0;
                    if (TextUtils.isEmpty(searchKeyword)) {
                        requestGiphy(ConfigServer.getGiphyUrl() + "/v1/stickers/trending?api_key=YOUR_GIPHY_API_KEY&limit=" + pageSize + "&offset=" + offset);
                    } else {
                        requestGiphy(ConfigServer.getGiphyUrl() + "/v1/stickers/search?api_key=YOUR_GIPHY_API_KEY&limit=" + pageSize + "&offset=" + offset + "&q=" + encodeKeyword(searchKeyword));
                    }
                } else {
                    TimedToast.show(R.string.network_bad, -1, 0);
                }
                break;
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {

    }

    private void dismissLoading() {
        // The dialog is only dismissed while its activity is neither finishing nor destroyed, so a
        // late response after leaving the screen does not touch a dead window.
        if (loadingDialog != null &&
                loadingDialog.isShowing() && activity != null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
            loadingDialog.dismiss();
        }
    }


    @Override
    public void onLoadMore(int itemCount, int page, int totalPage) {
        // Loads more only while every page so far came back full. With 50 items at page 2, 2 >= 2
        // fetches page 3. With 40 items, 1 < 2 and the footer is hidden.
        if (itemCount / pageSize >= this.page) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                // page is advanced before the request goes out. Message 2 takes it back if the
                // request fails, and offset already points past the held items.
                this.page++;
                gridView.showMoreProgress();
                loadMode = 1;
                if (TextUtils.isEmpty(searchKeyword)) {
                    requestGiphy(ConfigServer.getGiphyUrl() + "/v1/stickers/trending?api_key=YOUR_GIPHY_API_KEY&limit=" + pageSize + "&offset=" + offset);
                } else {
                    requestGiphy(ConfigServer.getGiphyUrl() + "/v1/stickers/search?api_key=YOUR_GIPHY_API_KEY&limit=" + pageSize + "&offset=" + offset + "&q=" + encodeKeyword(searchKeyword));
                }
            } else {
                TimedToast.show(R.string.network_bad, -1, 0);
                gridView.hideMoreProgress();
            }
        } else {
            gridView.hideMoreProgress();
        }
    }

    @Override
    public void onRefresh() {
        if (NetworkUtil.isNetworkAvailable(context)) {
            // Offset goes back to 0 so the first page is fetched again. With page 1, a non-empty
            // response clears and replaces the list.
            page = 1;
            nextStartId = 0;
            loadMode = 0;
            offset = 0;
            if (TextUtils.isEmpty(searchKeyword)) {
                requestGiphy(ConfigServer.getGiphyUrl() + "/v1/stickers/trending?api_key=YOUR_GIPHY_API_KEY&limit=" + pageSize + "&offset=" + offset);
            } else {
                requestGiphy(ConfigServer.getGiphyUrl() + "/v1/stickers/search?api_key=YOUR_GIPHY_API_KEY&limit=" + pageSize + "&offset=" + offset + "&q=" + encodeKeyword(searchKeyword));
            }
        } else {
            if (gridView != null) {
                // Offline, the swipe spinner is stopped here, because no response will arrive to
                // end it.
                gridView.getSwipeToRefresh().setRefreshing(false);
            }
            TimedToast.show(R.string.network_bad, -1, 0);
        }
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Text over 200 characters is replaced with the last accepted text. setText calls
            // this watcher again with the shorter text, which is then accepted, and the cursor is
            // moved to the end.
            if (s.length() > 200) {
                searchEditText.setText(acceptedSearchText);
                searchEditText.setSelection(searchEditText.length());
                TimedToast.show(getString(R.string.gif_search_text_over));
            } else {
                acceptedSearchText = s.toString();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Encodes the keyword for the query string as UTF-8, so "cute cat" becomes "cute+cat". If
     * encoding fails the raw text is returned.
     */
    private String encodeKeyword(String keyword) {
        try {
            return URLEncoder.encode(keyword, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return keyword;
        }
    }

    private void hideKeyboard() {
        // The cursor is hidden along with the keyboard. A click on the field shows it again.
        searchEditText.setCursorVisible(false);
        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // 隐藏软键盘
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

}

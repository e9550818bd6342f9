/*
 * Shows an online font list that is fetched page by page from FontCenter using a region tag, in a
 * pull-to-refresh list that also loads more rows on scroll. Loading starts only when the view
 * exists and the fragment is visible (loadFontsIfReady). loadPage sends the request, and its
 * callback stores the page in fonts and posts what 10 (first page) or 11 (next page) to
 * messageHandler, which wraps each font in a Material row and fills the adapter. pageNumber and
 * loadedPages track paging, and fetchPending keeps repeated visibility hints from starting new
 * loads. A receiver registered in initViews and unregistered in onDestroyView redraws the rows
 * when a font download succeeds.
 */
package media.video.music.slideshow.effect.material;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.IHttpCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.activity.BaseActivityFragment;
import media.video.music.slideshow.effect.adapter.MaterialFontListAdapter;
import media.video.music.slideshow.effect.ads.handle.MaterialStoreListAdHandle;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.tool.LoadingDialog;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.DeviceUtil;
import media.video.music.slideshow.effect.util.NetworkUtil;
import media.video.music.slideshow.effect.util.superlistviewandgridview.OnLoadMoreListener;
import media.video.music.slideshow.effect.util.superlistviewandgridview.SuperListview;

/**
 * @Description: 在线字体素材列表
 */
@SuppressLint("ValidFragment")
public class MaterialFontFragment extends BaseActivityFragment implements SwipeRefreshLayout.OnRefreshListener, OnClickListener, OnLoadMoreListener {
    public Handler handler;
    private SuperListview listView;
    private Button reloadButton;
    private BroadcastReceiver fontDownloadReceiver;
    /**
     * The latest page returned by the server; each success replaces it, and messageHandler reads
     * it afterwards.
     */
    private List<Font> fonts;
    /**
     * Rows currently in the adapter, including any ad row; case 10 rebuilds it and case 11 appends
     * to it, so case 10 must run before case 11.
     */
    protected ArrayList<Material> materials;
    private RelativeLayout noDataLayout;
    private LoadingDialog loadingDialog;
    /**
     * Set when a first-page load starts or a visible hint is handled, and cleared in onAttach and
     * onDestroyView, so only the first visible hint after those points can start a load.
     */
    private boolean fetchPending;
    /**
     * Server page to request next. It starts at 1, advances only when a non-empty page arrives,
     * and is reset to 1 by refresh and reload.
     */
    private int pageNumber = 1;
    private String keyword;
    private TextView downloadTipView;
    private int tabIndex = 0;
    private boolean lazyLoad;
    private boolean viewCreated = false;
    private boolean visibleToUser = false;
    private int adapterMode;
    private MaterialFontListAdapter adapter;
    /**
     * Count of 20-item pages that onLoadMore has already accounted for; it is compared with
     * itemsCount / 20.
     */
    private int loadedPages = 1;
    private ArrayList<Material> moreMaterials;
    private Context context;
    private Activity activity;

    public MaterialFontFragment() {
    }

    /**
     * The context is cast to Activity, so passing any other Context throws. A fragment recreated
     * by the system goes through the empty constructor instead, so tabIndex and adapterMode keep
     * their defaults and onCreateView falls back to other sources for context.
     */
    public MaterialFontFragment(Context context, int tabIndex, Boolean isLazyLoad, int adapterMode) {
        LogUtil.info("MaterialFontFragment", tabIndex + "===>initFragment");
        this.context = context;
        activity = (Activity) context;
        fetchPending = false;

        this.tabIndex = tabIndex;
        lazyLoad = isLazyLoad;
        this.adapterMode = adapterMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_material_font, container, false);
        // Fallback order for the context: the hosting activity first, then the application
        // instance.
        if (context == null) {
            context = getActivity();

        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }
        initViews(inflater, view);
        // The dialog is kept for later use; loadFontsIfReady and the reload button show it again.
        // It can be cancelled with Back but not by touching outside it.
        loadingDialog = LoadingDialog.showProgress(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        // The flag is set before the call below, so a fragment that is already visible loads its
        // fonts now; otherwise setUserVisibleHint triggers the load later.
        viewCreated = true;
        loadFontsIfReady();
        return view;
    }

    /**
     * Needs both the view and visibility. It fetches only while the adapter is empty, so returning
     * to a tab that already has rows does not fetch again. When offline with an empty list, it
     * shows the no-data layout and a toast instead.
     */
    private void loadFontsIfReady() {
        if (viewCreated && visibleToUser) {
            if (NetworkUtil.isConnected(context)) {
                noDataLayout.setVisibility(View.GONE);
                if (adapter == null || adapter.getCount() == 0) {
                    pageNumber = 1;
                    loadingDialog.show();
                    loadedPages = 1;
                    loadMode = 0;
                    fetchPending = true;
                    loadPage(0);
                }
            } else {
                if (adapter == null || adapter.getCount() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    TimedToast.show(R.string.network_bad);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Cleared so that the next visible hint after attaching can start a load.
        fetchPending = false;
        context = this.activity;
        this.activity = activity;

        handler = new Handler();

        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
    }

    private void initViews(final LayoutInflater inflater, View view) {
        listView = (SuperListview) view.findViewById(media.video.music.slideshow.effect.R.id.list_material);
        listView.setRefreshListener(this);
        listView.setProgressColors(getResources().getColor(R.color.orange),
                getResources().getColor(R.color.blue),
                getResources().getColor(R.color.green),
                getResources().getColor(R.color.red));
        listView.setLoadMoreListener(this, 1);
        listView.getList().setSelector(R.drawable.listview_select);
        noDataLayout = (RelativeLayout) view.findViewById(media.video.music.slideshow.effect.R.id.rl_nodata_material);
        reloadButton = (Button) view.findViewById(media.video.music.slideshow.effect.R.id.btn_reload_material_list);
        adapter = new MaterialFontListAdapter(getActivity(), adapterMode);
        // The receiver is registered on the activity each time the view is created; onDestroyView
        // unregisters it, which keeps the pair balanced.
        fontDownloadReceiver = new FontDownloadReceiver();
        getActivity().registerReceiver(fontDownloadReceiver,
                new IntentFilter("android.intent.action.FONT_DOWNLOAD_SUCCESS_ACTION"));
        LinearLayout footView = (LinearLayout) inflater.inflate(R.layout.layout_fontlist_foot_view, null);
        listView.getList().addFooterView(footView);
        reloadButton.setOnClickListener(this);
        listView.setVisibility(View.VISIBLE);
        downloadTipView = (TextView) footView.findViewById(media.video.music.slideshow.effect.R.id.tv_download_fontmanager);

        // The tip footer stays hidden until case 10 receives a non-empty first page.
        setupDownloadTip(downloadTipView);
        listView.setAdapter(adapter);
        downloadTipView.setVisibility(View.GONE);
    }

    /**
     * Picks a keyword to highlight: the simplified-Chinese term if the tip contains it, otherwise
     * the traditional one, otherwise a fixed English name. Each occurrence is colored blue and set
     * in bold. Trace: with a 4-character key found at 2, the span covers 2 to 6, start becomes 6,
     * and the next search begins at 7. The loop ends when indexOf returns -1.
     */
    private void setupDownloadTip(TextView tipView) {
        String tipText = getString(R.string.hifont_download_tip);
        String key;
        if (tipText.toUpperCase().contains("字体管家".toUpperCase())) {
            key = "字体管家";
        } else if (tipText.toUpperCase().contains("字體管家".toUpperCase())) {
            key = "字體管家";
        } else {
            key = "Emoji Maker";
        }

        if (tipText != null && tipText.toUpperCase().contains(key.toUpperCase())) {
            SpannableString spannableString = new SpannableString(tipText);
            int start = 0;
            int end = 0;
            int blue = Color.BLUE;
            int pos = tipText.indexOf(key);
            // 高亮并加粗提示文字中每一处关键字
            while (pos >= start) {
                end = pos + key.length();
                spannableString.setSpan(new ForegroundColorSpan(blue), pos, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), pos, end,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                start = end;
                pos = tipText.indexOf(key, start + 1);
            }
            tipView.setText(spannableString);
            tipView.setMovementMethod(LinkMovementMethod.getInstance());
            // Opens the app's store page with a VIEW intent. When the store app is present, the
            // intent targets it directly; otherwise any handler, such as a browser, may open the
            // link. goToGP records which path was taken, so the analytics success or failure event
            // names the route. A failure in startActivity is caught and logged.
            tipView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean goToGP = false;
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url;
                        if (VideoEditorApplication.hasGooglePlay()) {
                            goToGP = true;
                            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                        }
                        content_url = Uri.parse("https://play.google.com/store/apps/details?id=media.video.music.slideshow.effect");
                        intent.setData(content_url);
                        activity.startActivity(intent);
                        if (goToGP) {
                            MobclickAgent.onEvent(activity, "DOWNLOAD_HIFONT_GO_TO_GP_SUCCESSFUL");
                        } else {
                            MobclickAgent.onEvent(activity, "DOWNLOAD_HIFONT_GO_TO_BROWSER_SUCCESSFUL");
                        }
                    } catch (Exception e) {
                        if (goToGP) {
                            MobclickAgent.onEvent(activity, "DOWNLOAD_HIFONT_GO_TO_GP_FAILED");
                        } else {
                            MobclickAgent.onEvent(activity, "DOWNLOAD_HIFONT_GO_TO_BROWSER_FAILED");
                        }
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        fetchPending = false;
        // Balances the registerReceiver call in initViews.
        getActivity().unregisterReceiver(fontDownloadReceiver);
    }

    @Override
    public void onStart() {
        // Redraws the rows on start so that download states changed while the fragment was away
        // are shown.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onStart();
    }

    /**
     * The pager may call this before the view exists. fetchPending is set even then, and
     * loadFontsIfReady does nothing without a view; the load instead starts from onCreateView,
     * which checks the same flags. If no activity is available yet, the method returns before
     * calling super.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            this.visibleToUser = true;
        } else {
            this.visibleToUser = false;
        }

        if (isVisibleToUser && !fetchPending && context != null) {
            fetchPending = true;
            if (activity == null) {
                if (getActivity() == null) {
                    return;
                } else {
                    activity = getActivity();
                }
            }
            loadFontsIfReady();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }


    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    /**
     * A page argument of 0 replaces the list and 1 appends to it; the server page actually
     * requested is pageNumber. When offline, it stops the swipe spinner and shows no-data only if
     * nothing is listed.
     */
    private void loadPage(final int page) {
        if (!NetworkUtil.isConnected(context)) {
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                if (listView != null) {
                    listView.getSwipeToRefresh().setRefreshing(false);
                }
                TimedToast.show(R.string.network_bad);
            }
            return;
        }


        try {
            ArrayList<String> words = new ArrayList<String>();
            // Region tag choice: a lowercased country in the supported list is used as is, tw or
            // hk maps to cnft, an Arabic language maps to ar, and anything else maps to us.
            // Examples: "TW" gives cnft; country fr with language ar gives ar; country de with
            // language de gives us.
            List<String> tags = Arrays.asList("cn", "us", "jp", "kr");
            String country = DeviceUtil.getCountry().toLowerCase().trim();
            String language = DeviceUtil.getLanguage();

            // 不在支持列表中的地区：港台用繁体，其余按语言回退到 ar 或 us
            if (!tags.contains(country.toLowerCase().trim())) {
                if (country.toLowerCase().trim().equals("tw") || country.toLowerCase().trim().equals("hk")) {
                    country = "cnft";
                } else if (language.equalsIgnoreCase("ar")) {
                    country = "ar";
                } else {
                    country = "us";
                }
            }

            String[] categories = {country};

            // Requests 20 fonts per page; onLoadMore divides by the same 20 to decide whether
            // another page may exist.
            FontCenter.getInstance().getFontListByTag(categories, pageNumber, 20, new IHttpCallBack() {

                @Override
                public void onSuccess(Object arg0) {
                    onFontsLoaded((ArrayList<Font>) arg0);
                }

                // Copies the results into a new list and dismisses the dialog only while the
                // activity is still alive. A non-empty page advances pageNumber. An empty first
                // page switches to the no-data view. An empty later page still posts 11, which
                // appends nothing and hides the load-more spinner.
                public void onFontsLoaded(ArrayList<Font> Fonts) {
                    fonts = new ArrayList<Font>();
                    fonts.addAll(Fonts);
                    if (loadingDialog != null && loadingDialog.isShowing()
                            && activity != null && !activity.isFinishing()
                            && !VideoEditorApplication.isActivityDestroyed(activity)) {
                        loadingDialog.dismiss();
                    }
                    if (fonts != null && fonts.size() > 0) {

                        pageNumber++;

                        LogUtil.info("MaterialFontFragment", "getHotFontListFromServer success"
                                + Fonts.size());

                        noDataLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else {// 初次加载时，数据为空
                        if (page == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                            TimedToast.show(R.string.network_bad);
                            listView.setVisibility(View.GONE);
                            downloadTipView.setVisibility(View.GONE);
                        }
                    }
                    if (page == 0) {
                        messageHandler.sendEmptyMessage(10);
                    } else if (page == 1) {
                        messageHandler.sendEmptyMessage(11);
                    }
                }

                @Override
                public void onErr(int arg0, String arg1) {
                    LogUtil.error("MaterialFontFragment", arg1);
                    if (loadingDialog != null && loadingDialog.isShowing()
                            && activity != null && !activity.isFinishing()
                            && !VideoEditorApplication.isActivityDestroyed(activity)) {
                        loadingDialog.dismiss();
                    }
                    listView.hideLoadMoreProgress();

                    if (adapter == null || adapter.getCount() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                        TimedToast.show(R.string.network_bad);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (loadingDialog != null && loadingDialog.isShowing()
                    && activity != null && !activity.isFinishing()
                    && !VideoEditorApplication.isActivityDestroyed(activity)) {
                loadingDialog.dismiss();
            }
            listView.hideLoadMoreProgress();
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
            }
            TimedToast.show(R.string.network_bad, -1, 0);
        }
    }

    /**
     * Rebuilds rows from fonts: what 10 replaces the whole list and what 11 appends a page.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:// 加载失败
                    if (loadingDialog != null && loadingDialog.isShowing()
                            && activity != null && !activity.isFinishing()
                            && !VideoEditorApplication.isActivityDestroyed(activity)) {
                        loadingDialog.dismiss();
                    }
                    if ((keyword == null || keyword.equals(""))
                            && (adapter == null || adapter.getCount() == 0)) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    TimedToast.show(R.string.network_bad, -1, 0);
                    break;
                case 10:// 首页加载完成
                    materials = new ArrayList<Material>();
                    for (int i = 0; i < fonts.size(); i++) {
                        Material m = new Material();
                        m.setFont(fonts.get(i));
                        m.setAdType(0);
                        materials.add(m);
                    }
                    // 广告就绪时在列表前几项中随机插入一条广告
                    if (MaterialStoreListAdHandle.getInstance().isAdSuccess() && materials.size() >= 2) {
                        int insertPos = 0;
                        if (materials.size() <= 3) {
                            insertPos = ((int) (Math.random() * materials.size())) + 1;
                        } else {
                            insertPos = ((int) (Math.random() * 4)) + 1;
                        }
                        Material adAdapteMaterial = new Material();
                        adAdapteMaterial.setAdType(1);
                        materials.add(insertPos, adAdapteMaterial);
                    }

                    // Clearing before adding keeps a refresh from duplicating rows.
                    adapter.clearMaterials();
                    adapter.addMaterials(materials);
                    adapter.notifyDataSetChanged();
                    if (fonts != null && fonts.size() > 0) {
                        downloadTipView.setVisibility(View.VISIBLE);
                    }
                    break;
                // Later pages are appended without ad rows. materials must already exist from case
                // 10.
                case 11:// 更多
                    moreMaterials = new ArrayList<Material>();
                    for (int i = 0; i < fonts.size(); i++) {
                        Material m = new Material();
                        m.setFont(fonts.get(i));
                        m.setAdType(0);
                        moreMaterials.add(m);
                    }
                    materials.addAll(moreMaterials);
                    adapter.addMaterialsAndRefresh(moreMaterials, true);
                    listView.hideLoadMoreProgress();
                    break;
            }
        }
    };

    /**
     * Reload restarts paging from server page 1 and shows the dialog while the request runs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case media.video.music.slideshow.effect.R.id.btn_reload_material_list:
                if (NetworkUtil.isConnected(context)) {
                    loadingDialog.show();
                    loadedPages = 1;
                    pageNumber = 1;
                    loadMode = 0;
                    loadPage(0);
                } else {
                    TimedToast.show(R.string.network_bad, -1, 0);
                }
                break;
        }
    }

    /**
     * Swipe refresh restarts paging just as reload does, but without the dialog. When offline, it
     * stops the spinner itself.
     */
    @Override
    public void onRefresh() {
        if (NetworkUtil.isConnected(context)) {
            loadedPages = 1;
            pageNumber = 1;
            loadMode = 0;
            loadPage(0);
        } else {
            if (listView != null) {
                listView.getSwipeToRefresh().setRefreshing(false);
            }
            TimedToast.show(R.string.network_bad, -1, 0);
        }
    }

    @Override
    public void onLoadMore(int itemsCount, int maxLastVisiblePosition, int maxLastVisiblePositionY) {

        // Another request is made only if the listed items fill every page requested so far.
        // Trace: 21 items gives 21 / 20 = 1, which is >= 1, so page 2 is requested and loadedPages
        // becomes 2. 15 items gives 0, which is < 1, so the spinner is just hidden.
        if (itemsCount / 20 >= loadedPages) {
            if (NetworkUtil.isConnected(context)) {
                loadedPages++;
                listView.showLoadMoreProgress();
                loadMode = 1;
                loadPage(1);
            } else {
                TimedToast.show(R.string.network_bad, -1, 0);
                listView.hideLoadMoreProgress();
            }
        } else {
            listView.hideLoadMoreProgress();
        }
    }

    private int loadMode;

    /**
     * Invalidates the adapter when a download succeeds, so every row is rebuilt with its new
     * state.
     */
    class FontDownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetInvalidated();
        }

    }
}

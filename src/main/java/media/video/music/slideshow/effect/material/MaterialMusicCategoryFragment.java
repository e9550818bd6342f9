/*
 * Lists music categories in a pull-to-refresh grid topped by a horizontal row of music tags, and
 * opens a music list or the all-tags screen when an entry is tapped. tryLoad runs once both the
 * view exists and the user-visible hint is true, and only while the grid is empty. loadData then
 * either replays the JSON cached in AppSettings, when the stored category version matches
 * MaterialVersionChecker's, or requests it from the server on a worker thread. Both paths send a
 * message with what 1 to the handler, which parses the JSON, advances startId, and replaces or
 * appends categories according to loadMode. Refresh and reload reset paging and skip the cache;
 * onLoadMore pages on.
 */
package media.video.music.slideshow.effect.material;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.activity.ActivityLauncher;
import media.video.music.slideshow.effect.activity.MaterialMusicAllTagActivity;
import media.video.music.slideshow.effect.adapter.MaterialCategoryAdapter;
import media.video.music.slideshow.effect.adapter.MusicTagAdapter;
import media.video.music.slideshow.effect.control.MaterialVersionChecker;
import media.video.music.slideshow.effect.control.ServerApi;
import media.video.music.slideshow.effect.gsonentity.MaterialCategory;
import media.video.music.slideshow.effect.gsonentity.MaterialMusicCategoryResult;
import media.video.music.slideshow.effect.gsonentity.MusicTag;
import media.video.music.slideshow.effect.manager.CategoryCache;
import media.video.music.slideshow.effect.tool.LoadingDialog;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.NetworkUtil;
import media.video.music.slideshow.effect.util.superlistviewandgridview.OnLoadMoreListener;
import media.video.music.slideshow.effect.util.superlistviewandgridview.SuperHeaderGridview;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialMusicCategoryFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
        OnLoadMoreListener {

    private int type;
    private boolean pushOpen;
    /**
     * A value of 1 makes every launch from this screen use startActivityForResult with request
     * code 0; any other value starts the screen plainly.
     */
    private int showAddIcon;
    private Context context;
    private Activity activity;
    private MaterialCategoryAdapter adapter;

    /**
     * Page counter for onLoadMore; with pageSize 50 the grid is assumed full only when it holds at
     * least page × 50 items.
     */
    private int page = 1;
    private int pageSize = 50;

    private SuperHeaderGridview gridView;
    private LoadingDialog loadingDialog;
    private View emptyView;
    private CategoryCache categoryCache;

    // 服务器请求数据
    private String requestData;
    // 请求模式 0:初次加载和下拉刷新的请求模式 1:加载更多的模式
    private int loadMode;
    // 服务器假分页参数
    private int startId;

    /**
     * tryLoad acts only when both flags are true, whichever of onCreateView or setUserVisibleHint
     * sets the second one.
     */
    private boolean viewCreated = false;
    private boolean visibleToUser = false;
    private Button reloadButton;
    private MusicTagAdapter tagAdapter;
    private View tagHeader;

    /**
     * The context must be an Activity, since it is cast immediately; it is stored directly on the
     * instance, while type, pushOpen and showAddIcon travel in the argument bundle.
     */
    public static MaterialMusicCategoryFragment newInstance(Context context,
                                                            int type, Boolean pushOpen, int showAddIcon) {
        LogUtil.info("MaterialMusicCategoryFragment", type + "===>" + "initFragment");

        MaterialMusicCategoryFragment f = new MaterialMusicCategoryFragment();
        f.context = context;
        f.activity = (Activity) context;

        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putBoolean("pushOpen", pushOpen);
        args.putInt("is_show_add_icon", showAddIcon);
        f.setArguments(args);

        // Reads the values back out of the bundle just set, so the fields and the arguments agree.
        f.type = f.getType();
        f.pushOpen = f.isPushOpen();
        f.showAddIcon = f.getShowAddIcon();

        return f;
    }

    /**
     * Returns 0 when no arguments are set; the two getters below likewise fall back to false and
     * 0.
     */
    private int getType() {
        int type = 0;

        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type", 0);
        }

        return type;
    }

    private boolean isPushOpen() {
        boolean result = false;

        Bundle args = getArguments();
        if (args != null) {
            result = args.getBoolean("pushOpen", false);
        }

        return result;
    }

    private int getShowAddIcon() {
        int result = 0;

        Bundle args = getArguments();
        if (args != null) {
            result = args.getInt("is_show_add_icon", 0);
        }

        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        LogUtil.info("MaterialMusicCategoryFragment", type + "===>" + "onAttach");
        this.activity = activity; // 获取Activity
        context = this.activity;
        super.onAttach(activity);
        // Created after super.onAttach so that getActivity already returns the attaching activity.
        categoryCache = new CategoryCache(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.info("MaterialMusicCategoryFragment", type + "===>" + "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.info("MaterialMusicCategoryFragment", type + "===>" + "onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.info("MaterialMusicCategoryFragment", type + "===>" + "onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.info("MaterialMusicCategoryFragment", type + "===>" + "onCreateView");
        View view = inflater
                .inflate(R.layout.fragment_material_music, container, false);
        gridView = (SuperHeaderGridview) view
                .findViewById(media.video.music.slideshow.effect.R.id.gv_material_music_category);
        gridView.setOnItemClickListener(this);
        gridView.setRefreshListener(this);
        gridView.setProgressColors(getResources().getColor(R.color.orange),
                getResources().getColor(R.color.blue), getResources()
                        .getColor(R.color.green), getResources().getColor(
                        R.color.red));
        gridView.setupMoreListener(this, 1);
        gridView.getList().setSelector(R.drawable.listview_select);

        tagHeader = LayoutInflater.from(activity).inflate(R.layout.layout_tag_header, null);
        gridView.getList().addHeaderView(tagHeader);
        // Hidden until the first full load fills the tag adapter, so an empty tag row is never
        // shown.
        tagHeader.setVisibility(View.INVISIBLE);
        RecyclerView tagRecycler = (RecyclerView) tagHeader.findViewById(media.video.music.slideshow.effect.R.id.hlv_music_tag);
        tagAdapter = new MusicTagAdapter(activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tagRecycler.setLayoutManager(layoutManager);
        tagRecycler.setAdapter(tagAdapter);
        tagAdapter.setListener(new MusicTagAdapter.OnTagClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Entry 0 is the "all tags" item the handler puts at the head of the tag list, so
                // it opens the all-tags screen instead of one tag.
                if (position == 0) {
                    MobclickAgent.onEvent(context, "ALL_TAG_CLICK");
                    Intent intent = new Intent(context, MaterialMusicAllTagActivity.class);
                    Bundle args = new Bundle();
                    args.putBoolean("pushOpen", pushOpen);
                    args.putInt("is_show_add_icon", showAddIcon);
                    intent.putExtras(args);
                    if (showAddIcon == 1) {
                        Activity activity = (Activity) context;
                        activity.startActivityForResult(
                                intent, 0);
                    } else {
                        context.startActivity(intent);
                    }
                } else {
                    // The tapped row's holder sits in the view's tag, and the MusicTag itself in
                    // the holder layout's tag; its id becomes the category_type for the music
                    // screen.
                    MusicTagAdapter.TagViewHolder holder = (MusicTagAdapter.TagViewHolder) view.getTag();
                    MusicTag tag = (MusicTag) holder.layout.getTag();
                    MobclickAgent.onEvent(context, "TAG_CLICK", tag.getName());
                    Bundle material_music_bundle = new Bundle();
                    material_music_bundle.putString("material_music_tag_from", "materialMusicHeaderTag");
                    material_music_bundle.putInt("category_type", tag.getId());
                    material_music_bundle.putString("categoryTitle", "#" + tag.getName());
                    material_music_bundle.putString("tag_name", tag.getName());
                    material_music_bundle.putBoolean("pushOpen", pushOpen);
                    material_music_bundle.putInt("is_show_add_icon", showAddIcon);
                    if (showAddIcon == 1) {
                        ActivityLauncher
                                .startMaterialMusicForResult(
                                        context,
                                        material_music_bundle, 0);
                    } else {
                        ActivityLauncher
                                .startMaterialMusic(context, material_music_bundle);
                    }
                }
            }
        });

        // 设置问题图 显示，问题图 隐藏view click 监听
        emptyView = view.findViewById(media.video.music.slideshow.effect.R.id.rl_nodata_material);
        reloadButton = (Button) view
                .findViewById(media.video.music.slideshow.effect.R.id.btn_reload_material_list);
        // loading
        loadingDialog = LoadingDialog.showProgress(getActivity());
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Retries from the empty view; a reload resets paging like a pull-to-refresh and passes
        // load type 1, so the cache is never replayed.
        reloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 有网络在点击
                if (NetworkUtil.isNetworkAvailable(context)) {
                    loadingDialog.show();

                    page = 1;
                    startId = 0;
                    loadMode = 0;
                    loadData(1);
                } else {
                    TimedToast.show(R.string.network_bad,
                            -1, 0);
                }
            }
        });
        adapter = new MaterialCategoryAdapter(getActivity(), pushOpen, showAddIcon,
                categoryCache);
        gridView.setAdapter(adapter);
        viewCreated = true;
        // Loads here if setUserVisibleHint(true) has already arrived; otherwise the hint starts the
        // load once it arrives.
        tryLoad();
        return view;
    }

    /**
     * Loads only while the adapter is empty, so returning to a filled tab does not fetch again.
     * Without a network it shows the empty view and a toast only when there is nothing to show,
     * and closes the loading dialog either way.
     */
    private void tryLoad() {
        if (viewCreated && visibleToUser) {
            if (NetworkUtil.isNetworkAvailable(this.context)) {
                emptyView.setVisibility(View.GONE);
                // 首次进入刷新
                if (adapter == null || adapter.getCount() == 0) {
                    // 服务器假分页参数
                    startId = 0;
                    loadingDialog.show();
                    page = 1;
                    loadMode = 0;
                    loadData(0);
                }
            } else {
                // 有数据刷新时，不显示空图
                if (adapter == null || adapter.getCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    TimedToast.show(R.string.network_bad);
                }
                hideLoading();
            }
        }
    }

    /**
     * Load types: 0 is the first load, 1 a refresh or reload, 2 a load-more. Only type 0 with
     * startId 0 may use the cached JSON, and only when the stored category version equals
     * MaterialVersionChecker.musicCategoryVersion and the cache is not empty.
     */
    private void loadData(int loadType) {
        // 判断是否加载缓存的数据
        if (loadType == 0 && (MaterialVersionChecker.musicCategoryVersion == (AppSettings
                .getMusicCategoryVersion(activity))) && startId == 0
                && !AppSettings.getMusicCategoryCache(activity).isEmpty()) {
            // The cached text takes the same handler path as a server reply, so parsing and
            // display behave the same for both.
            this.requestData = AppSettings.getMusicCategoryCache(activity);
            LogUtil.error("MaterialMusicCategoryFragment",
                    this.requestData.toString());
            Message msg = new Message();
            msg.what = 1;
            Bundle data = new Bundle();
            data.putString("request_data", requestData);
            msg.setData(data);
            handler.sendMessage(msg);
        } else {
            // The current version is stored before the request runs, so the next first load will
            // accept whatever cache this load leaves behind.
            AppSettings.setMusicCategoryVersion(activity,
                    MaterialVersionChecker.musicCategoryVersion);
            // 无网络
            if (!NetworkUtil.isNetworkAvailable(this.context)) {
                // 有数据刷新时，不显示空图
                if (adapter == null || adapter.getCount() == 0) {
                    // With no network and rows already shown, nothing is changed, so existing
                    // categories stay on screen.
                    emptyView.setVisibility(View.VISIBLE);
                    if (gridView != null) {
                        gridView.getSwipeToRefresh()
                                .setRefreshing(false);
                    }
                    TimedToast.show(R.string.network_bad);
                    hideLoading();
                }
            } else {
                // The request runs off the UI thread; only the handler touches views.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            JSONObject json = new JSONObject();

                            // startId is the server's paging cursor, 0 for the first page and
                            // later the nextStartId of the previous reply.
                            json.put("startId", startId);
                            // 国际化改造
                            json.put("lang", VideoEditorApplication.language);
                            // 版本号
                            json.put("versionCode",
                                    VideoEditorApplication.versionCode);
                            json.put("versionName", VideoEditorApplication.versionName);
                            // action
                            json.put("actionId",
                                    "/musicClient/getMusicTypeList.htm?");
                            json.put("osType", 1);
                            // 包名
                            json.put("pkgName", VideoEditorApplication.packageName);

                            String strJson = json.toString();

                            // The reply text, possibly null or empty, is handed to the handler as
                            // is; the handler treats both as a failed load.
                            requestData = ServerApi
                                    .requestZoneText(
                                            "/musicClient/getMusicTypeList.htm?",
                                            strJson);
                            LogUtil.error(
                                    "MaterialMusicCategoryFragment",
                                    String.valueOf(requestData));
                            Message msg = new Message();
                            msg.what = 1;
                            Bundle data = new Bundle();
                            data.putString("request_data", requestData);
                            msg.setData(data);
                            handler.sendMessage(msg);

                        } catch (final Exception e) {
                            // A failed request is only printed, and no message reaches the handler
                            // for that attempt.
                            e.printStackTrace();

                        }
                    }
                }).start();
            }

        }
    }


    /**
     * Dismisses the dialog only while the host activity is known, not finishing and not destroyed;
     * the load-more spinner is hidden in every case.
     */
    private void hideLoading() {

        if (loadingDialog != null && loadingDialog.isShowing()) {

            if ((activity == null) || activity.isFinishing()) {
                // 进行finish，就不需要显示dialog
            } else {
                if (!VideoEditorApplication.isActivityDestroyed(activity)) {
                    loadingDialog.dismiss();
                }
            }
        }

        gridView.hideMoreProgress();
    }

    /**
     * Created on the thread that builds the fragment and so runs there; only what 1 carries data,
     * holding the reply text under "request_data".
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    hideLoading();
                    String result = msg.getData().getString("request_data");
                    // An empty reply shows the empty view and toast only when no categories are
                    // shown yet, so a failed refresh or load-more keeps the current list.
                    if (result == null || result.equals("")) {
                        if ((adapter == null) || (adapter.getCount() == 0)) {
                            TimedToast.show(R.string.network_bad);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                    emptyView.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        // A reply without nextStartId or retCode throws here and is caught below,
                        // so nothing in the list changes. The cursor moves only for a positive
                        // value, so a 0 keeps the previous startId.
                        int nextStartId = jsonObject.getInt("nextStartId");
                        if (nextStartId > 0) {
                            startId = nextStartId;
                        }

                        if (jsonObject.getInt("retCode") == 1) {
                            MaterialMusicCategoryResult materialCatList = new Gson()
                                    .fromJson(result,
                                            MaterialMusicCategoryResult.class);
                            List<MaterialCategory> categoryList = materialCatList.getMusicTypelist();
                            for (int i = 0; i < categoryList.size(); i++) {
                                MaterialCategory category = categoryList
                                        .get(i);
                                // Copies the version code the user last opened for this category
                                // from CategoryCache into the entry, so the adapter can compare it
                                // with ver_code.
                                int oldCode = categoryCache.getOldCode(category.getId());
                                category.setOld_code(oldCode);
                            }
                            // Mode 0, first load or refresh, replaces the list, rebuilds the tags
                            // and caches the raw reply for later first loads; mode 1 appends the
                            // page to the list.
                            if (loadMode == 0) {
                                AppSettings.setMusicCategoryCache(
                                        activity,
                                        result);
                                MaterialMusicCategoryFragment.this.adapter
                                        .setCategories(categoryList);

                                // The tag row always begins with a local "all tags" entry of id 0,
                                // followed by the server's tags when there are any; with none,
                                // only that entry shows.
                                List<MusicTag> tags = new ArrayList<>();
                                MusicTag allTag = new MusicTag();
                                allTag.setId(0);
                                allTag.setName(activity.getString(R.string.all_tags));
                                tags.add(allTag);
                                if (materialCatList.getMusicTaglist() != null && materialCatList.getMusicTaglist().size() > 0) {
                                    tags.addAll(materialCatList.getMusicTaglist());
                                }
                                tagHeader.setVisibility(View.VISIBLE);
                                tagAdapter.setTags(tags);
                                AppSettings
                                        .setMusicCategoryVersion(activity,
                                                MaterialVersionChecker.musicCategoryVersion);
                            } else {
                                adapter.appendCategories(categoryList);
                            }
                        } else {
                            TimedToast.show(R.string.network_bad,
                                    -1, 0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 2:
                    break;
                case 3:
                    break;
            }
        }
    };


    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position,
                            long arg3) {
        // Subtracts 2 from the grid position to get the adapter index; for example position 5
        // opens category 3.
        int catPosition = position - 2;

        MaterialCategory materialCategory = adapter
                .getCategory(catPosition);
        // When the category's ver_code differs from the code last seen, the entry is saved to
        // CategoryCache and the local copy updated, so after the redraw the two match until the
        // server sends a new ver_code.
        if (materialCategory.getVer_code() != materialCategory.getOld_code()) {
            categoryCache.saveCategory(materialCategory);
            materialCategory.setOld_code(materialCategory.getVer_code());
            adapter.notifyDataSetChanged();
        }

        MobclickAgent.onEvent(context, "CATEGORY_CLICK", materialCategory.getName());

        Bundle material_music_bundle = new Bundle();
        material_music_bundle.putString("material_music_tag_from", "materialMusicCategory");
        material_music_bundle.putInt("category_type", materialCategory.getId());
        material_music_bundle.putString("categoryTitle",
                materialCategory.getName());
        material_music_bundle.putBoolean("pushOpen", pushOpen);
        material_music_bundle.putInt("is_show_add_icon",
                showAddIcon);
        if (showAddIcon == 1) {
            ActivityLauncher
                    .startMaterialMusicForResult(
                            getActivity(),
                            material_music_bundle, 0);
        } else {
            ActivityLauncher
                    .startMaterialMusic(getActivity(), material_music_bundle);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.info("MaterialMusicCategoryFragment", type + "===>" + "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Records the hint first so tryLoad sees the current value; a hint that arrives before
     * onCreateView only sets the flag.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.info("MaterialMusicCategoryFragment", type + "===>" + "setUserVisibleHint" + "="
                + isVisibleToUser);
        if (isVisibleToUser) {
            visibleToUser = true;
        } else {
            visibleToUser = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
        tryLoad();
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(activity);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {
        // A refresh restarts paging at page 1 and startId 0 in replace mode and passes load type
        // 1, so the cached JSON is skipped.
        if (NetworkUtil.isNetworkAvailable(context)) {
            page = 1;
            startId = 0;
            loadMode = 0;
            loadData(1);
        } else {
            if (gridView != null) {
                gridView.getSwipeToRefresh().setRefreshing(
                        false);
            }
            TimedToast.show(R.string.network_bad,
                    -1, 0);
        }
    }

    @Override
    public void onLoadMore(int listSize, int firstItem, int viewCount) {
        // Loads the next page only when the list is at least page × pageSize long. With pageSize
        // 50: 50 items on page 1 gives 50 / 50 = 1 ≥ 1, so page becomes 2; 73 items on page 2
        // gives 73 / 50 = 1 < 2, so only the spinner is hidden.
        if (listSize / pageSize >= page) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                // 加载下一组
                page++;
                gridView.showMoreProgress();

                // 设置loading模式
                loadMode = 1;
                // 开始加载数据
                loadData(2);
            } else {
                TimedToast.show(R.string.network_bad,
                        -1, 0);
                gridView.hideMoreProgress();
            }
        } else {
            gridView.hideMoreProgress();
        }

    }
}

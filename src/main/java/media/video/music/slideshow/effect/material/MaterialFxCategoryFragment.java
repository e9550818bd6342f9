/*
 * Shows a grid of effect categories fetched from a server, and starts the first page load only
 * once the view exists and the page is visible to the user. A worker thread sends the JSON reply
 * to a main-thread Handler as message 1. The Handler parses it with Gson, gives each category its
 * stored old code from CategoryClickListener, and then either replaces or appends the adapter's
 * list depending on loadMode. Pull-to-refresh and the reload button reset pageNo, nextStartId and
 * loadMode before loading, while scrolling to the end raises pageNo and loads with loadMode 1.
 * Tapping a category saves it when its codes differ and opens the effect list for that category.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.MaterialCategoryAdapter2;
import media.video.music.slideshow.effect.control.ServerApi;
import media.video.music.slideshow.effect.gsonentity.MaterialCategory;
import media.video.music.slideshow.effect.gsonentity.MaterialFxCategoryResult;
import media.video.music.slideshow.effect.activity.ActivityLauncher;
import media.video.music.slideshow.effect.manager.CategoryClickListener;
import media.video.music.slideshow.effect.tool.LoadingDialog;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.NetworkUtil;
import media.video.music.slideshow.effect.util.superlistviewandgridview.OnLoadMoreListener;
import media.video.music.slideshow.effect.util.superlistviewandgridview.SuperGridview;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The effect list sub fragment
 */
public class MaterialFxCategoryFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
        OnLoadMoreListener {

    /**
     * Cached copies of the argument values set in newInstance; type only appears in log tags here,
     * while pushOpen and categoryType are passed to the adapter and to the launched screen.
     */
    private int type;
    private boolean pushOpen;
    private int categoryType;
    private Context context;
    private Activity activity;
    private SuperGridview superGridView;
    private MaterialCategoryAdapter2 categoryAdapter;
    /**
     * viewCreated and visibleToUser must both be true before loadIfReady starts a load.
     */
    private boolean viewCreated = false;
    private View noDataView;
    private Button reloadButton;
    private boolean visibleToUser = false;
    private LoadingDialog loadingDialog;
    /**
     * Written on the worker thread and then copied into the message bundle, so the handler reads
     * the bundle copy rather than this field.
     */
    private String requestData;
    // start id for the next request, as returned by the server
    private int nextStartId;
    private int loadMode;// 0: Loading at the start, 1: loading more.
    /**
     * Counts pages requested so far; onLoadMore compares it with the item count divided by
     * pageSize.
     */
    private int pageNo = 1;
    /**
     * Not sent to the server; it is used only in the load-more threshold.
     */
    private int pageSize = 50;

    /**
     * Created in onAttach; it supplies old codes for fetched categories and saves a category when
     * it is tapped.
     */
    private CategoryClickListener categoryStore;

    /**
     * Creates the fragment with its type, push flag and category type.
     */
    public static MaterialFxCategoryFragment newInstance(Context context, int type, Boolean openPush, int categoryType) {
        LogUtil.info("MaterialFxCategoryFragment", type + "===>initFragment");
        MaterialFxCategoryFragment fragment = new MaterialFxCategoryFragment();
        fragment.context = context;
        // The cast throws ClassCastException if the context passed in is not an Activity.
        fragment.activity = (Activity) context;
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putBoolean("pushOpen", openPush);
        args.putInt("categoryType", categoryType);
        fragment.setArguments(args);
        // Arguments are set first so that these getters read back the values just stored.
        fragment.type = fragment.getType();
        fragment.pushOpen = fragment.getPushOpen();
        fragment.categoryType = fragment.getCategoryType();
        return fragment;
    }

    /**
     * Returns 0 when there is no arguments bundle or the key is missing; the two getters below
     * fall back to false and 0 in the same way.
     */
    private int getType() {
        return getArguments() != null ? getArguments().getInt("type", 0) : 0;
    }

    private boolean getPushOpen() {
        return getArguments() != null ? getArguments().getBoolean("pushOpen", false) : false;
    }

    private int getCategoryType() {
        return getArguments() != null ? getArguments().getInt("categoryType", 0) : 0;
    }

    @Override
    public void onAttach(Activity activity) {
        LogUtil.info("MaterialFxCategoryFragment", type + "===>onAttach");
        this.activity = activity;
        this.context = activity;
        super.onAttach(activity);

        // Built after super.onAttach so that getActivity returns the attached activity.
        categoryStore = new CategoryClickListener(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.info("MaterialFxCategoryFragment", type + "===>onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.info("MaterialFxCategoryFragment", type + "===>onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.info("MaterialFxCategoryFragment", type + "===>onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.info("MaterialFxCategoryFragment", type + "===>onCreateView");
        View view = inflater.inflate(R.layout.fragment_material_fx, container,
                false);
        superGridView = (SuperGridview) view.findViewById(media.video.music.slideshow.effect.R.id.material_fx_listview);
        superGridView.setOnItemClickListener(this);
        superGridView.setRefreshListener(this);
        superGridView.setProgressColors(getResources().getColor(R.color.orange),
                getResources().getColor(R.color.blue),
                getResources().getColor(R.color.green),
                getResources().getColor(R.color.red));
        superGridView.setLoadMoreListener(this, 1);
        superGridView.getList().setSelector(R.drawable.listview_select);
        noDataView = view.findViewById(media.video.music.slideshow.effect.R.id.rl_nodata_material);
        reloadButton = (Button) view.findViewById(media.video.music.slideshow.effect.R.id.btn_reload_material_list);

        loadingDialog = LoadingDialog.showProgress(getActivity());
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);

        reloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Resets paging so that the reply replaces the list instead of appending to it.
                if (NetworkUtil.isNetworkAvailable(context)) {
                    loadingDialog.show();
                    pageNo = 1;
                    nextStartId = 0;
                    loadMode = 0;
                    loadCategories(0);
                } else {
                    TimedToast.show(R.string.network_bad, -1, 0);
                }


            }
        });

        // The adapter is created before loadIfReady, so its empty count there triggers the first
        // load.
        categoryAdapter = new MaterialCategoryAdapter2(getActivity(), pushOpen, categoryType, categoryStore);
        superGridView.setAdapter(categoryAdapter);

        // Loading needs both the view and visibility. A load starts here if the page was already
        // marked visible; otherwise setUserVisibleHint starts it once the page becomes visible.
        viewCreated = true;
        loadIfReady();

        return view;
    }

    /**
     * Loads the first page only when the view exists, the page is visible, the network is up and
     * the adapter is empty. Returning to a page that already has data hides the no-data view
     * without reloading. When offline, the no-data view appears only for an empty list.
     */
    private void loadIfReady() {
        if (viewCreated && visibleToUser) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                noDataView.setVisibility(View.GONE);
                if (categoryAdapter == null || categoryAdapter.getCount() == 0) {
                    nextStartId = 0;
                    loadingDialog.show();
                    pageNo = 1;
                    loadMode = 0;
                    loadCategories(0);
                }
            } else {
                if (categoryAdapter == null || categoryAdapter.getCount() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                }
                hideLoading();
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * the parsing and adapter updates below run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    hideLoading();
                    // Stops the swipe spinner for every reply, including replies to a refresh or
                    // load-more request.
                    superGridView.getSwipeToRefresh().setRefreshing(false);
                    String reqData = msg.getData().getString("request_data");
                    // A null or empty reply counts as failure; the toast and no-data view appear
                    // only if nothing is listed yet.
                    if (reqData != null && !reqData.equals("")) {
                        noDataView.setVisibility(View.GONE);
                        try {
                            JSONObject returnData = new JSONObject(reqData);
                            // getInt throws JSONException when the key is missing, which skips the
                            // rest of the parsing.
                            int newNextStartId = returnData.getInt("nextStartId");
                            // Only positive values move the cursor. For example, after a cursor of
                            // 120, a reply carrying 0 leaves the next request at startId 120.
                            if (newNextStartId > 0) {
                                nextStartId = newNextStartId;
                            }
                            int retCode = returnData.getInt("retCode");
                            // retCode 1 means success; any other code only shows the network toast
                            // and leaves the list unchanged.
                            if (retCode == 1) {
                                Gson gson = new Gson();
                                MaterialFxCategoryResult materialFxCategoryResult = gson.fromJson(reqData, MaterialFxCategoryResult.class);
                                List<MaterialCategory> categories = materialFxCategoryResult.getFxTypelist();

                                for (int i = 0; i < categories.size(); i++) {
                                    MaterialCategory category = categories.get(i);
                                    // The stored old code lets the adapter compare it with each
                                    // category's ver code.
                                    category.setOld_code(categoryStore.getOldCode(category.getId()));
                                }

                                // Reads the field, not the message, so the caller must set
                                // loadMode before calling loadCategories.
                                if (loadMode == 0) {
                                    categoryAdapter.setCategories(categories);
                                } else {
                                    categoryAdapter.appendCategories(categories);
                                }
                            } else {
                                TimedToast.show(R.string.network_bad, -1, 0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (categoryAdapter == null || categoryAdapter.getCount() == 0) {
                            TimedToast.show(R.string.network_bad);
                            noDataView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * When offline with an empty list, it shows the no-data view, stops the spinner and hides
     * loading. When offline with items already listed, it returns without doing anything.
     */
    private void loadCategories(final int loadMode) {

        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (categoryAdapter == null || categoryAdapter.getCount() == 0) {
                noDataView.setVisibility(View.VISIBLE);
                if (superGridView != null) {
                    superGridView.getSwipeToRefresh().setRefreshing(false);
                }
                hideLoading();
            }
            return;
        }

        // The request runs off the main thread; if anything throws, only the stack trace is
        // printed and no message reaches the handler.
        new Thread(new Runnable() {
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // The worker reads the current nextStartId, so a new request starts from the
                    // cursor left by the last reply.
                    jsonObject.put("startId", nextStartId);
                    jsonObject.put("lang", VideoEditorApplication.materialApiLanguage);
                    jsonObject.put("versionCode", VideoEditorApplication.materialApiVersionCode);
                    jsonObject.put("versionName", VideoEditorApplication.materialApiVersionName);
                    jsonObject.put("actionId", "/fxClient/getFxTypeList.htm?");
                    jsonObject.put("osType", 1);
                    jsonObject.put("pkgName", VideoEditorApplication.packageName);
                    String body = jsonObject.toString();

                    requestData = ServerApi.requestZoneText("/fxClient/getFxTypeList.htm?", body);
                    LogUtil.error("MaterialFxCategoryFragment", String.valueOf(requestData));

                    Message requestFragmentListMessage = new Message();
                    requestFragmentListMessage.what = 1;
                    Bundle bData = new Bundle();
                    bData.putString("request_data", requestData);
                    requestFragmentListMessage.setData(bData);
                    handler.sendMessage(requestFragmentListMessage);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Dismisses the dialog only while it is showing and the activity is still alive. It always
     * calls hideLoadingMore, so superGridView must already exist.
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()
                && activity != null && !activity.isFinishing()
                && !VideoEditorApplication.isActivityFinished(activity)) {
            loadingDialog.dismiss();
        }
        superGridView.hideLoadingMore();
    }

    /**
     * When ver code and old code differ, the category is saved and its old code updated, and the
     * adapter redraws to match. The category id, name, pushOpen and categoryType are then passed
     * on. categoryType 1 opens the screen for a result with request code 0; any other value opens
     * it normally.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {

        MaterialCategory category = categoryAdapter.getCategory(position);
        if (category.getVer_code() != category.getOld_code()) {
            categoryStore.saveCategory(category);
            category.setOld_code(category.getVer_code());
            categoryAdapter.notifyDataSetChanged();
        }

        Bundle bundle = new Bundle();
        bundle.putInt("category_type", category.getId());
        bundle.putString("categoryTitle", category.getName());
        bundle.putBoolean("pushOpen", pushOpen);
        bundle.putInt("is_show_add_icon", categoryType);
        if (categoryType == 1) {
            ActivityLauncher.startMaterialFxForResult(getActivity(), bundle, 0);
        } else {
            ActivityLauncher.startMaterialFx(getActivity(), bundle);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.info("MaterialFxCategoryFragment", type + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * This can run before onCreateView; loadIfReady then does nothing until the view is created.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.info("MaterialFxCategoryFragment", type + "===>setUserVisibleHint=" + isVisibleToUser);
        if (isVisibleToUser) {
            visibleToUser = true;
        } else {
            visibleToUser = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
        loadIfReady();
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

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Resets paging so that the reply replaces the whole list; when offline it only stops the
     * spinner and shows a toast.
     */
    @Override
    public void onRefresh() {
        if (NetworkUtil.isNetworkAvailable(context)) {
            pageNo = 1;
            nextStartId = 0;
            loadMode = 0;
            loadCategories(0);
        } else {
            if (superGridView != null) {
                superGridView.getSwipeToRefresh().setRefreshing(false);
            }
            TimedToast.show(R.string.network_bad, -1, 0);
        }
    }

    /**
     * Uses integer division: with pageNo 1 and 50 items, 50/50 = 1 >= 1, so page 2 loads and
     * pageNo becomes 2. With 73 items, 73/50 = 1 < 2, so loading stops. A first page of 30 items
     * gives 0 < 1, so no more pages are requested.
     */
    @Override
    public void onLoadMore(int itemsCount, int maxLastVisiblePosition, int currentScrollState) {
        if (itemsCount / pageSize >= pageNo) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                pageNo++;
                superGridView.showLoadingMore();
                loadMode = 1;
                loadCategories(1);
            } else {
                TimedToast.show(R.string.network_bad,-1,0);
                superGridView.hideLoadingMore();
            }
        } else {
            superGridView.hideLoadingMore();
        }
    }
}

/*
 * Shows a paged, pull-to-refresh grid of sound categories fetched from a server and opens a
 * category's sound list when one is tapped. The first load starts only once both the view exists
 * and the fragment is visible; a reload button, pull-to-refresh and scrolling to the end start
 * later loads. loadCategories sends the request on a background thread and posts the raw response
 * to the handler, which parses it on the handler's thread and either replaces the adapter contents
 * or appends to them. The fields loadMode, nextStartId and pageIndex are set before each request
 * and read again when its response arrives, so they must describe the request in flight.
 * categoryStore supplies each category's stored version code so that a tap can record the newest
 * version.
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
import android.widget.AdapterView;
import android.widget.Button;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.activity.ActivityLauncher;
import media.video.music.slideshow.effect.adapter.FxCategoryAdapter;
import media.video.music.slideshow.effect.control.ServerApi;
import media.video.music.slideshow.effect.gsonentity.MaterialCategory;
import media.video.music.slideshow.effect.gsonentity.MaterialSoundsCategoryResult;
import media.video.music.slideshow.effect.manager.CategoryListener;
import media.video.music.slideshow.effect.tool.LoadingDialog;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.NetworkUtil;
import media.video.music.slideshow.effect.util.superlistviewandgridview.OnLoadMoreListener;
import media.video.music.slideshow.effect.util.superlistviewandgridview.SuperHeaderGridview;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialCategoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, OnLoadMoreListener {
    private Context context;
    private Activity activity;
    private int type;
    private boolean visible = false;
    private boolean viewCreated = false;
    private int loadMode;

    private boolean pushOpen;
    private SuperHeaderGridview listView;
    private FxCategoryAdapter adapter;
    private int nextStartId; 
    private LoadingDialog loadingDialog;
    private View noDataView;
    private Button reloadButton;
    private int showAddIcon;
    private int pageIndex = 1;
    private int pageSize = 50;
    private CategoryListener categoryStore;

    /**
     * The context is cast to Activity, so it must be one. showAddIcon is stored under the
     * "categoryType" key, and the three fields are read back from the bundle only after
     * setArguments, so they match the arguments.
     */
    public static MaterialCategoryFragment newInstance(Context context, int type, Boolean pushOpen, int showAddIcon) {
        LogUtil.info("MaterialSoundsCategortFragment", type + "===>" + "initFragment");
        MaterialCategoryFragment fragment = new MaterialCategoryFragment();
        fragment.context = context;
        fragment.activity = (Activity) context;
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putBoolean("pushOpen", pushOpen);
        bundle.putInt("categoryType", showAddIcon);
        fragment.setArguments(bundle);
        fragment.type = fragment.getType();
        fragment.pushOpen = fragment.isPushOpen();
        fragment.showAddIcon = fragment.getShowAddIcon();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.info("MaterialSoundsCategortFragment", type + "===>" + "onCreateView");
        View v = inflater.inflate(R.layout.fragment_material_sounds, container, false);
        initViews(v);
        bindListeners();
        setupList();
        return v;
    }

    private void initViews(View v) {
        listView = (SuperHeaderGridview) v.findViewById(media.video.music.slideshow.effect.R.id.material_music_listview);
        listView.getList().setSelector(R.drawable.listview_select);
        noDataView = v.findViewById(media.video.music.slideshow.effect.R.id.rl_nodata_material);
        reloadButton = (Button) v.findViewById(media.video.music.slideshow.effect.R.id.btn_reload_material_list);
    }

    private void bindListeners() {
        listView.setOnItemClickListener(this);
        listView.setRefreshListener(this);

        // Starts again from the first page: resetting the cursor and setting loadMode 0 makes the
        // response replace the list instead of appending to it.
        reloadButton.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
            public void onClick(View view) {
                if (NetworkUtil.isNetworkConnected(context)) {
                    loadingDialog.show();
					pageIndex = 1;
					nextStartId = 0;
					loadMode = 0;
					loadCategories(loadMode); 
                } else {
                    TimedToast.show(R.string.network_bad, -1, 0);
                }
            }
        });

    }

    private void setupList() {
        // 下拉刷新
        listView.setProgressColors(
        		getResources().getColor(R.color.orange),
        		getResources().getColor(R.color.blue),
        		getResources().getColor(R.color.green),
        		getResources().getColor(R.color.red));


        // 上拉
        listView.setLoadMoreListener(this, 1);

        // The dialog is created here and shown by the load paths; hideLoading dismisses it.
        loadingDialog = LoadingDialog.showProgress(getActivity());
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        // categoryStore must already exist at this point; onAttach creates it before the view is
        // built.
        adapter = new FxCategoryAdapter(getActivity(), pushOpen, showAddIcon, categoryStore);

        listView.setAdapter(adapter);
        // Marks the view ready. The first load runs here only if the fragment is already visible;
        // otherwise setUserVisibleHint starts it once the fragment becomes visible.
        viewCreated = true;
        loadIfReady();
    }

    /**
     * Fetches only when the adapter is empty, so returning to a tab that already has rows does not
     * fetch again. When offline, the no-data view and toast appear only if there is nothing to
     * show, and rows already loaded stay in place.
     */
    private void loadIfReady() {
        if (viewCreated && visible) {
            if (NetworkUtil.isNetworkConnected(context)) {
				noDataView.setVisibility(View.GONE);
                if (adapter == null || adapter.getCount() == 0) {
                    nextStartId = 0;
                    loadingDialog.show();
                    pageIndex = 1;
                    loadMode = 0;
                    loadCategories(loadMode);
                }
            } else {
				if (adapter == null || adapter.getCount() == 0) {
					noDataView.setVisibility(View.VISIBLE);
					TimedToast.show(R.string.network_bad);
				}
				hideLoading();
            }
        }
    }

    /**
     * The dialog is dismissed only while the activity is neither finishing nor destroyed, so no
     * window is touched after the activity goes away. The load-more progress is hidden in every
     * case.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing() && activity != null && !activity.isFinishing()&&!VideoEditorApplication.isActivityDestroyed(activity)) {
                    loadingDialog.dismiss();
            }
        }
        
        listView.hideMoreProgress();
    }

    /**
     * Handler() binds to the looper of the thread that constructs the fragment; handleMessage
     * changes views, so that thread must be the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:

                    // Hiding the spinners first clears them on every outcome below, including the
                    // early return and the parse failure.
                    hideLoading();
                    String request_data = msg.getData().getString("request_data");

                    // A null or empty response keeps any rows already shown; the no-data view
                    // appears only when the list is empty.
                    if (request_data == null || request_data.equals("")) {
						if (adapter == null || adapter.getCount() == 0) {
							TimedToast.show(R.string.network_bad);
							noDataView.setVisibility(View.VISIBLE);
						}
                        return;
                    }
					noDataView.setVisibility(View.GONE);
                    try {
						JSONObject jsonObject = new JSONObject(request_data);
						// The cursor moves only on a positive value, so a response of 0 leaves the
						// previous startId in place. The local variable shadows the field, which
						// is why the field is written through MaterialCategoryFragment.this.
						int nextStartId = jsonObject.getInt("nextStartId");
                        if (nextStartId > 0) {
                            MaterialCategoryFragment.this.nextStartId = nextStartId;
                        }
                        int retCode = jsonObject.getInt("retCode");
                        // Only retCode 1 is parsed into categories with Gson; any other code shows
                        // the network toast and leaves the list unchanged.
                        if (retCode == 1) {
                            MaterialSoundsCategoryResult result = new Gson().fromJson(request_data, MaterialSoundsCategoryResult.class);
                            List<MaterialCategory> soundsCategories = result.getSoundTypelist();

                            // Each category gets the version code last saved for its id, and
                            // onItemClick compares that value with the category's ver_code.
                            for (int i = 0; i < soundsCategories.size(); i++) {
                                MaterialCategory materialCategory = soundsCategories.get(i);
                                materialCategory.setOld_code(categoryStore.getOldCode(materialCategory.getId()));
                            }

                            // The mode is read when the response arrives, not when the request is
                            // sent; 0 replaces the list and 1 appends the new page.
                            if (loadMode == 0) {
								adapter.setCategories(soundsCategories);
							} else {
								adapter.appendCategories(soundsCategories);
							}
						} else {
							TimedToast.show(R.string.network_bad, -1, 0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        // When the server's version code differs from the stored one, the category is saved and
        // its old code is set to the new version, then the list redraws to show the change.
        MaterialCategory loadMaterialCategory = adapter.getCategory(index);

        if (loadMaterialCategory.getVer_code() != loadMaterialCategory.getOld_code()) {
            categoryStore.saveCategory(loadMaterialCategory);
            loadMaterialCategory.setOld_code(loadMaterialCategory.getVer_code());
            adapter.notifyDataSetChanged();
        }

        Bundle bundle = new Bundle();
        // The category's id travels under the "category_type" key. When showAddIcon is 1, the
        // sounds screen starts for a result with request code 0; otherwise it starts normally.
        bundle.putInt("category_type", loadMaterialCategory.getId());
        bundle.putString("categoryTitle", loadMaterialCategory.getName());
        bundle.putBoolean("pushOpen", pushOpen);
        bundle.putInt("is_show_add_icon", showAddIcon);
        
        if(showAddIcon == 1)
        {
            ActivityLauncher.startMaterialSoundsForResult(getActivity(), bundle,0);
        }
        else 
        {
            ActivityLauncher.startMaterialSounds(getActivity(), bundle);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.info("MaterialSoundsCategortFragment", type + "===>" + "onActivityCreated");

        super.onActivityCreated(savedInstanceState);
    }

    // 当前fragment是否为显示的状态
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.info("MaterialSoundsCategortFragment", type + "===>" + "setUserVisibleHint=" + isVisibleToUser);
        // Records visibility and, once the view exists, starts the first load.
        if (isVisibleToUser) {
            visible = true;
            loadIfReady();
        } else {
            visible = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics session is paired with the host activity, resumed here and paused in
        // onPause.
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

    @SuppressWarnings("deprecation")
	@Override
    public void onRefresh() {
        // 下拉刷新
    	 if (NetworkUtil.isNetworkConnected(context)) {
 			pageIndex = 1;
 			nextStartId = 0;
 			loadMode = 0;
 	        loadCategories(loadMode); 
         } else {
        	 if(listView!=null){
        		 listView.getSwipeToRefresh().setRefreshing(false);
        	 }
             TimedToast.show(R.string.network_bad, -1, 0);
         }
    }

    @Override
    public void onLoadMore(final int itemsLength, int index, int visibleCount) {
        // 上拉加载更多
        if ((itemsLength / pageSize >= pageIndex)) {
            if (NetworkUtil.isNetworkConnected(context)) {
				pageIndex++;
				listView.showMoreProgress();
                loadMode = 1;
                loadCategories(loadMode);
            } else {
                TimedToast.show(R.string.network_bad, -1, 0);
                listView.hideMoreProgress();
            }
        } else {

            listView.hideMoreProgress();
        }
    }

    private void loadCategories(final int mode) {
        // When offline with rows already shown, the method returns without any message and the
        // current list stays.
        if (!NetworkUtil.isNetworkConnected(context)) {
			if (adapter == null || adapter.getCount() == 0) {
				noDataView.setVisibility(View.VISIBLE);
				if (listView != null) {
					listView.getSwipeToRefresh().setRefreshing(false);
				}
				TimedToast.show(R.string.network_bad);
				hideLoading();
			}
            return;
        }

        // The request JSON carries the startId cursor and application details, and the blocking
        // server call runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("startId", nextStartId);
                    jsonObject.put("lang", VideoEditorApplication.language);
                    jsonObject.put("versionCode", VideoEditorApplication.versionCode);
                    jsonObject.put("versionName", VideoEditorApplication.versionName);
                    jsonObject.put("actionId", "/soundClient/getSoundTypeList.htm?");
                    jsonObject.put("osType", 1);
                    jsonObject.put("pkgName", VideoEditorApplication.packageName);

                    String request_data = ServerApi.requestZoneText("/soundClient/getSoundTypeList.htm?", jsonObject.toString());
                    LogUtil.error("MaterialSoundsCategortFragment", String.valueOf(request_data));
                    Message msg = new Message();
                    msg.what = 1;
                    Bundle nBundle = new Bundle();
                    nBundle.putString("request_data", request_data);
                    msg.setData(nBundle);
                    // The response is handed to the handler under what 1, so parsing and adapter
                    // updates run on the handler's thread.
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private int getType() {
        // Without arguments these getters fall back to 0 and false.
        return getArguments() != null ? getArguments().getInt("type", 0) : 0;
    }

    private boolean isPushOpen() {
        return getArguments() != null ? getArguments().getBoolean("pushOpen", false) : false;
    }

    private int getShowAddIcon() {
        return getArguments() != null ? getArguments().getInt("categoryType", 0) : 0;
    }

    
    @Override
    public void onAttach(Activity activity) {
        LogUtil.info("MaterialSoundsCategortFragment", type + "===>onAttach");
        // The context is refreshed from the activity the fragment is attached to, so it does not
        // depend on the value passed to newInstance.
        this.activity = activity;
        this.context = this.activity;
        super.onAttach(activity);

        categoryStore = new CategoryListener(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.info("MaterialSoundsCategortFragment", type + "===>" + "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.info("MaterialSoundsCategortFragment", type + "===>" + "onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.info("MaterialSoundsCategortFragment", type + "===>" + "onDetach");
    }
}

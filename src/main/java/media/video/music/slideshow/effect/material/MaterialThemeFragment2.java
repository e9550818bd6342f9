/*
 * Shows a paged, pull-to-refresh grid of downloadable theme materials from the community API and
 * mirrors download progress on its rows. The first load starts only once the view exists and the
 * page is visible; requestThemes sends a getThemes request, and the reply arrives in
 * VideoShowActionApiCallBake. That callback stores the raw JSON and the next start id, then posts
 * message 10 (replace the list), 11 (append a page) or 2 (failure) to messageHandler. Download
 * callbacks likewise post messages 5, 3 and 4, which find row widgets by the tags "process" or
 * "play" plus the material id. startId, pageNumber and loadType are shared between the request
 * path and the handler, so callers set them before calling requestThemes.
 */
package media.video.music.slideshow.effect.material;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.videomaker.editor.VsCommunity.Api.VSApiInterFace;
import com.videomaker.editor.VsCommunity.Api.VSCommunityRequest;

import java.io.File;
import java.util.ArrayList;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.activity.BaseActivityFragment;
import media.video.music.slideshow.effect.activity.MaterialNativeAdActivity;
import media.video.music.slideshow.effect.adapter.MaterialThemeAdapter;
import media.video.music.slideshow.effect.ads.handle.MaterialStoreIncentiveAdHandle;
import media.video.music.slideshow.effect.ads.handle.MaterialStoreListAdHandle;
import media.video.music.slideshow.effect.bean.ThemeRequestParam;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.gsonentity.MaterialResult;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.manager.MaterialCache;
import media.video.music.slideshow.effect.materialdownload.MaterialDownloadListener;
import media.video.music.slideshow.effect.materialdownload.ServiceUtils;
import media.video.music.slideshow.effect.tool.DensityUtil;
import media.video.music.slideshow.effect.tool.LoadingDialog;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.NetworkUtil;
import media.video.music.slideshow.effect.util.superlistviewandgridview.OnLoadMoreListener;
import media.video.music.slideshow.effect.util.superlistviewandgridview.SuperHeaderGridview;
import media.video.music.slideshow.effect.view.ProgressPieView;

import org.json.JSONObject;

/**
 * The three-argument constructor passes in the context, page position and ad flag. When the
 * no-argument constructor is used instead, these keep their defaults and onCreateView falls back
 * to getActivity() or the application for the context.
 */
@SuppressLint("ValidFragment")
public class MaterialThemeFragment2 extends BaseActivityFragment
		implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, VSApiInterFace, MaterialDownloadListener, OnLoadMoreListener {
	public Handler					handler;
	private MaterialCache			materialCache;
	/**
	 * Cursor sent with each request. It is reset to 0 for a fresh load and replaced by nextStartId
	 * from each parsed reply, so the next load-more continues after the last page received.
	 */
	private int						startId		= 0;
	private int						position	= 0;
	/**
	 * Raw body of the last reply that had a nextStartId. Messages 10 and 11 parse it, and message
	 * 2 shows the no-data layout only when it is empty and the adapter holds nothing.
	 */
	private String					resultJson;
	private Context					context;
	private LoadingDialog			loadingDialog;
	private VSCommunityRequest		communityRequest;
	private SuperHeaderGridview		gridView;
	private MaterialThemeAdapter	adapter;
	/**
	 * Together with visibleToUser this gates loadIfReady, so whichever of onCreateView or
	 * setUserVisibleHint(true) happens second triggers the first load.
	 */
	private boolean					viewCreated		= false;
	private boolean					visibleToUser	= false;
	private RelativeLayout			noDataLayout;
	private Button					reloadButton;
	private Activity				activity;
	/**
	 * materials holds the whole shown list, including any inserted ad entry; moreMaterials holds
	 * only the most recently appended page.
	 */
	private ArrayList<Material>		materials;
	private ArrayList<Material>		moreMaterials;
	/**
	 * Set when a visible-page load is attempted. setUserVisibleHint calls loadIfReady only while
	 * it is false; onAttach and onDestroyView reset it.
	 */
	private boolean					loading;
	private boolean					enableAds;
	/**
	 * pageNumber counts the pages taken as loaded, and onLoadMore compares it with count /
	 * pageSize. loadType is 0 to replace the list and 1 to append; it is chosen before a request
	 * and read when the reply is handled.
	 */
	private int						pageNumber		= 1;
	private int						pageSize		= 50;
	private int						loadType;
	private View adHeaderView = null;
	/**
	 * On an "ad_install_material" broadcast, drops the pro state in the adapter and removes the ad
	 * header from the list. It is registered in onStart and unregistered in onDestroyView.
	 */
	private BroadcastReceiver	installReceiver	= new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.debug("test", "Shareactity has reached ");
			if (intent.getAction().equals("ad_install_material")) {
				adapter.onProRemoved();
				if (adHeaderView != null ){
					 gridView.getList().removeHeaderView(adHeaderView);
				}
			}
		}
	};

    public MaterialThemeFragment2() {

    }
    
	/**
	 * The context must be an Activity, or the cast throws ClassCastException. A null enableAds
	 * throws NullPointerException when it is unboxed into the primitive field.
	 */
	public MaterialThemeFragment2(Context context, int position, Boolean enableAds) {
		LogUtil.info("MaterialThemeFragment", position + "===>initFragment");
		this.context = context;
		this.activity = (Activity) context;
		loading = false;
		this.position = position;
		this.enableAds = enableAds;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_material_theme, container, false);
		// A context is still missing after the no-argument constructor, so the attached activity
		// is tried first and the application second.
		if (context == null) {
			context = this.getActivity();
		}
		if (context == null) {
			context = VideoEditorApplication.getInstance();
		}
		this.initViews(inflater, rootView);
		// The dialog is created here but is shown only by loadIfReady or the reload button. It can
		// be cancelled with back but not by a touch outside it.
		loadingDialog = LoadingDialog.showProgress(context);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		// Set after initViews, so loadIfReady always finds noDataLayout, adapter and adHeaderView
		// created.
		viewCreated = true;
		this.loadIfReady();
		return rootView;
	}

	/**
	 * With a network, and only when the list is empty, this resets startId, pageNumber and
	 * loadType before requesting page one, because the reply handler reads loadType. A page that
	 * already has items is not reloaded when shown again. Offline, the no-data view and toast
	 * appear only for an empty list, and the dialog is always dismissed.
	 */
	private void loadIfReady() {
		if (viewCreated && visibleToUser) {
			if (NetworkUtil.isNetworkAvailable(context)) {
				noDataLayout.setVisibility(View.GONE);
				if (adapter == null || adapter.getCount() == 0) {
					startId = 0;
					loadingDialog.show();
					pageNumber = 1;
					loadType = 0;
					loading = true;
					this.requestThemes(0);
				}
			}else {
				if (adapter == null || adapter.getCount() == 0) {
					noDataLayout.setVisibility(View.VISIBLE);
					adHeaderView.setVisibility(View.GONE);
					TimedToast.show(R.string.network_bad);
				}
				dismissLoading();
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		loading = false;
		this.context = this.activity;
		this.activity = activity;
		handler = new Handler();
		super.onAttach(activity);
		// Created after super.onAttach, so getActivity() returns the activity being attached.
		materialCache = new MaterialCache(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		if (visibleToUser) {
			// The visible page claims activeDownloadListener again, since another page may have taken
			// it while this one was hidden.
			VideoEditorApplication.getInstance().activeDownloadListener = this;
			if (null != adapter) {
				adapter.notifyDataSetChanged();
			}
		}
		MobclickAgent.onResume(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(activity);

	}

	/**
	 * Builds the grid with its refresh and load-more listeners, the optional ad header, the
	 * adapter and the reload button.
	 */
	private void initViews(LayoutInflater inflater, View rootView) {
		gridView = (SuperHeaderGridview) rootView.findViewById(media.video.music.slideshow.effect.R.id.lv_theme_list_material);
		gridView.setRefreshListener(this);
		gridView.setProgressColors(getResources().getColor(R.color.colorAccent),getResources().getColor(R.color.colorAccent),getResources().getColor(R.color.colorAccent),getResources().getColor(R.color.colorAccent));
		gridView.setLoadMoreListener(this, 1);
		gridView.getList().setSelector(R.drawable.listview_select);
		
		adHeaderView = LayoutInflater.from(activity).inflate(R.layout.item_material_ad_view, null);
		LinearLayout lnAd = (LinearLayout)adHeaderView.findViewById(media.video.music.slideshow.effect.R.id.ln_ad_view);
		// The header is as wide as the screen minus 20dp and is 50dp tall.
		int width = VideoEditorApplication.getScreenWidth(context, true) - DensityUtil.dpToPx(context, 20.0F);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,DensityUtil.dpToPx(context, 50.0F));
		adHeaderView.setLayoutParams(params);
		// The header joins the list only when this is not an unlocked VIP build, an incentive ad
		// has loaded, and the user is neither pro nor ad-free. The view object always exists, so
		// later setVisibility calls on it work even when it was never added.
		if (!(VideoEditorApplication.isVipBuild() && VideoEditorApplication.isVipUnlocked()) && MaterialStoreIncentiveAdHandle.getInstance().isAdSuccess() && !AppSettings.isProUser(context) && !AppSettings.isAdFree(context)) {
			gridView.getList().addHeaderView(adHeaderView);
		}
		adHeaderView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// These shared static fields are set before the ad screen starts, so it opens with
				// this click's source and an unrewarded state.
				VideoEditorApplication.incentiveAdSource = "download_pro_material";
				VideoEditorApplication.incentiveAdRewarded = false;
				Intent incentive = new Intent(context, MaterialNativeAdActivity.class);
				startActivity(incentive);
			}
		});
		
		adapter = new MaterialThemeAdapter(inflater,context, gridView, enableAds, materialCache);
		gridView.setAdapter(adapter);
		noDataLayout  = (RelativeLayout) rootView.findViewById(media.video.music.slideshow.effect.R.id.rl_nodata_material);
		reloadButton = (Button) rootView.findViewById(media.video.music.slideshow.effect.R.id.btn_reload_material_list);
		reloadButton.setOnClickListener(this);
	}

	@Override
	public void onDestroyView() {

		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so the failure is caught rather than crashing view teardown.
		try {
			context.unregisterReceiver(installReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroyView();
		// Cleared so a recreated view can load again through setUserVisibleHint.
		loading = false;
	}

	@Override
	public void onStart() {
		// Redraws rows so download states that changed while the fragment was stopped show up.
		if (null != adapter) {
			adapter.notifyDataSetChanged();
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ad_install_material");
		context.registerReceiver(installReceiver, intentFilter);

		super.onStart();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		if (isVisibleToUser) {
			this.visibleToUser = true;
			// The visible page becomes the application's activeDownloadListener, so download
			// callbacks reach this page's handler.
			VideoEditorApplication.getInstance().activeDownloadListener = this;
		} else {
			this.visibleToUser = false;
		}
		// context is non-null only after the three-argument constructor or onCreateView. Without
		// an activity, the method returns before calling super.
		if (isVisibleToUser && !loading && context != null) {
			loading = true;
			if (activity == null) {
				if (this.getActivity() == null) {
					return;
				}
				activity = this.getActivity();
			}
			this.loadIfReady();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onVisibilityChanged(boolean visible) {

	}

	/**
	 * Offline, it never sends a request; when the list is empty it also shows the no-data view,
	 * stops the swipe spinner, toasts and dismisses the dialog. Online, the request carries the
	 * current startId, and the reply comes back asynchronously to VideoShowActionApiCallBake
	 * because this fragment is passed as the callback.
	 */
	private void requestThemes(int loadType) {
		if (!NetworkUtil.isNetworkAvailable(context)) {
			if (adapter == null || adapter.getCount() == 0) {
				noDataLayout.setVisibility(View.VISIBLE);
				adHeaderView.setVisibility(View.GONE);
				if (gridView != null) {
					gridView.getSwipeToRefresh().setRefreshing(false);
				}
				TimedToast.show(R.string.network_bad);
				dismissLoading();
			}
			return;
		}
		try {
			ThemeRequestParam param = new ThemeRequestParam();
			param.setStartId(this.startId);
			param.setActionId("/themeClient/getThemes.htm");
			param.setLang(VideoEditorApplication.language);
			param.setMaterialType("5");
			param.setOsType("1");
			param.setPkgName(VideoEditorApplication.appPackageName);
			param.setVersionCode(VideoEditorApplication.versionCode + "");
			param.setVersionName(VideoEditorApplication.versionName);
			// Formatted as width*height, for example "1080*1920".
			param.setScreenResolution(VideoEditorApplication.screenWidth + "*" + VideoEditorApplication.screenHeight);
			communityRequest = VSCommunityRequest.getInstance();
			communityRequest.putParam(param, this.getActivity(), this);
			communityRequest.sendRequest("/themeClient/getThemes.htm");
		} catch (Exception e) {
			e.printStackTrace();
			// An exception while building or sending goes to the same failure path as a bad reply,
			// so pageNumber is rolled back and the toast is shown.
			messageHandler.sendEmptyMessage(2);
		}
	}

	@Override
	public void VideoShowActionApiCallBake(String APIName, int actionID, String result) {
		LogUtil.error("AppStoreFragment", String.format("actionID = %d and msg = %s", actionID, result));
		// Only a getThemes reply with actionID 1 is parsed. A failed getThemes reply goes to
		// message 2, and any other reply just closes the dialog.
		if (APIName.equals("/themeClient/getThemes.htm") && actionID == 1) {
			try {
				JSONObject json = new JSONObject(result);
				// The server may send a new base interface URL; a URL containing ".cloudfront"
				// switches useCloudFront on, and any other turns it off.
				if (json.has("interface_url")) {
					VideoEditorApplication.interfaceUrl = json.getString("interface_url");
					if (VideoEditorApplication.interfaceUrl.contains(".cloudfront")) {
						VideoEditorApplication.useCloudFront = true;
					} else {
						VideoEditorApplication.useCloudFront = false;
					}
				}
				// getInt throws when nextStartId is missing; the catch then sends message 2 and
				// leaves resultJson unchanged.
				this.startId = json.getInt("nextStartId");
				this.resultJson = result;
				if (actionID == 1) {
					LogUtil.error("MaterialThemeFragment", "result" + result);
					// loadType was set by the caller before the request, so the reply is routed to
					// replace (10) or append (11).
					if (loadType == 0) {
						messageHandler.sendEmptyMessage(10);
					} else {
						messageHandler.sendEmptyMessage(11);
					}
				} else {
					LogUtil.error("MaterialThemeFragment", "获取失败,没有更新......");
					messageHandler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
				messageHandler.sendEmptyMessage(2);
			}
		} else if (APIName.equals("/themeClient/getThemes.htm")) {
			messageHandler.sendEmptyMessage(2);
		}else {
			dismissLoading();
		}
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment. API and download callbacks
	 * post here so that view changes run on that thread.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case 2:
				dismissLoading();
				if (loadType == 1) {
					// Undoes the increment made by onLoadMore; for example, pageNumber 2 goes back
					// to 1, so the next scroll retries the same page.
					pageNumber--;
					gridView.hideMoreProgress();
				}
				if ((resultJson == null || resultJson.equals("")) && (adapter == null || adapter.getCount() == 0)) {
					noDataLayout.setVisibility(View.VISIBLE);
				}
				TimedToast.show(R.string.network_bad, -1, 0);
				break;
			case 3:
				SiteInfoBean bean = (SiteInfoBean) message.getData().getSerializable("item");
				if (bean != null) {
					// 调用dataChanged方法将数据暴露出去
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					if (gridView != null) {
						// 根据tag标签取得对应的控件，修改图标
						ImageView iv_play = (ImageView) gridView.findViewWithTag("play" + bean.materialID);
						if (iv_play != null) {
							iv_play.setVisibility(View.VISIBLE);
							iv_play.setImageResource(R.drawable.ic_store_pause);
						}
					}
					// Compares free external space with the bytes still to fetch. For example,
					// fileSize 5,000,000 with downloadLength 2,000,000 needs 3,000,000 free, or
					// the disk-full toast is shown instead of the network toast.
					if (ServiceUtils.getAvailableExternalBytes() < bean.fileSize - bean.downloadLength) {
						TimedToast.show(R.string.download_sd_full_fail, -1, 0);
					} else if (!NetworkUtil.isNetworkAvailable(MaterialThemeFragment2.this.context)) {
						TimedToast.show(R.string.network_bad, -1, 0);
					}
				}
				break;
			case 4:
				int materialID = message.getData().getInt("materialID");
				if (gridView != null) {
					ImageView iv_play = (ImageView) gridView.findViewWithTag("play" + materialID);
					if (iv_play != null) {
						iv_play.setVisibility(View.VISIBLE);
						// A finished download turns the row's pause icon back into the add icon.
						iv_play.setImageResource(R.drawable.ic_store_add);
					}
				} else {
					LogUtil.error("MaterialThemeFragment", "gv_album_list为空");
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					LogUtil.error("MaterialThemeFragment", "albumGridViewAdapter为空");
				}
				break;
			case 5:
				// 根据tag标签取得对应的控件，修改进度条
				int materialID1 = message.getData().getInt("materialID");
				int process = message.getData().getInt("process");
				// The value is capped at 100, and a 0 is not drawn. onStart has already divided
				// the bean's progress by 10, so 550 arrives as 55.
				if (process > 100) {
					process = 100;
				}
				if (gridView != null) {
					if (process != 0) {
						ProgressPieView playProgressView = (ProgressPieView) gridView.findViewWithTag("process" + materialID1);
						if (playProgressView != null) {
							playProgressView.setProgress(process);
						}
					}
				}
				break;
			case 10:
				dismissLoading();
				noDataLayout.setVisibility(View.GONE);
				Gson gson = new Gson();
				MaterialResult result = gson.fromJson(resultJson, MaterialResult.class);
				String resUrl = result.getResource_url();
				materials = new ArrayList<Material>();
				materials = result.getMateriallist();
				for (int i = 0; i < materials.size(); i++) {
					// The server sends relative paths, and the resource URL is put in front of
					// them. Items already in materialCache lose their new mark.
					materials.get(i).setMaterial_icon(resUrl + materials.get(i).getMaterial_icon());
					materials.get(i).setMaterial_pic(resUrl + materials.get(i).getMaterial_pic());

					if (materialCache.getMaterialById(materials.get(i).getId()) != null) {
						materials.get(i).setIs_new(0);
					}
				}
				ServiceUtils.refreshMaterialStates(context, materials);
				// Saved before the ad entry is inserted, so the stored list holds only real
				// materials.
				SettingsUtil.setThemeListJson(context, gson.toJson(materials));
				if (MaterialStoreListAdHandle.getInstance().isAdSuccess() && materials.size() >= 2){
					int adPosition = 1;
					if (materials.size() <= 3){
						// The ad entry is never placed at index 0. With 2 items, random() * 2
						// truncates to 0 or 1, so the position is 1 or 2, and 2 appends it at the
						// end. With 10 items, the position is 1, 2 or 3.
						adPosition = (int)(Math.random() * ((materials.size()))) + 1 ;
					}else {
						adPosition = (int)(Math.random() * ((3))) + 1 ;
					}
					Material adMaterial = new Material();
					adMaterial.setAdType(1);
					materials.add(adPosition, adMaterial);
				}
				
				if (materials.size() <= 0) {
					adHeaderView.setVisibility(View.GONE);
				}else {
					adHeaderView.setVisibility(View.VISIBLE);
				}
				
				// Resetting the page and clearing the adapter makes a refresh replace the list
				// rather than append to it.
				pageNumber = 1;
				adapter.clear();
				adapter.addMaterials(materials, true);
				gridView.hideMoreProgress();
				break;
			case 11:
				dismissLoading();
				noDataLayout.setVisibility(View.GONE);
				Gson gson1 = new Gson();
				// An appended page gets the same URL and new-mark treatment, but it is not saved
				// to settings and gets no ad entry. It is added to both materials and the adapter.
				MaterialResult result1 = gson1.fromJson(resultJson, MaterialResult.class);
				String moreResUrl = result1.getResource_url();
				moreMaterials = new ArrayList<Material>();
				moreMaterials = result1.getMateriallist();
				for (int i = 0; i < moreMaterials.size(); i++) {
					moreMaterials.get(i).setMaterial_icon(moreResUrl + moreMaterials.get(i).getMaterial_icon());
					moreMaterials.get(i).setMaterial_pic(moreResUrl + moreMaterials.get(i).getMaterial_pic());
					if (materialCache.getMaterialById(moreMaterials.get(i).getId()) != null) {
						moreMaterials.get(i).setIs_new(0);
					}
				}
				ServiceUtils.refreshMaterialStates(context, moreMaterials);
				materials.addAll(moreMaterials);
				adapter.addMaterials(moreMaterials, true);
				gridView.hideMoreProgress();
				break;
			}
		};
	};

	/**
	 * Download progress callback. The bean's progress is divided by 10 before posting message 5,
	 * and a materialID that is not numeric makes parseInt throw NumberFormatException.
	 */
	@Override
	public void onStart(Object objectBean) {
		SiteInfoBean bean = (SiteInfoBean) objectBean;
		if (bean != null) {
			int progress = bean.getProgress() / 10;
			Message message = messageHandler.obtainMessage();
			message.getData().putInt("materialID", Integer.parseInt(bean.materialID));
			message.getData().putInt("process", progress);
			message.what = 5;
			messageHandler.sendMessage(message);
		}
	}

	@Override
	public synchronized void onError(Exception e, String msg, Object object) {
		LogUtil.error("MaterialThemeFragment", "updateProcess(Exception e, String msg,Object object)");
		LogUtil.error("MaterialThemeFragment", "msg为" + msg);
		SiteInfoBean bean = (SiteInfoBean) object;
		if (bean != null) {
			LogUtil.error("MaterialThemeFragment", "bean.materialID为" + bean.materialID);
			LogUtil.error("MaterialThemeFragment", "bean.state为" + bean.state);
			bean.state = 6;
			Bundle bundle = new Bundle();
			bundle.putString("msg", msg);
			bundle.putSerializable("item", bean);
			Message message = Message.obtain();
			message.setData(bundle);
			message.what = 3;
			messageHandler.sendMessage(message);
		}
	}

	/**
	 * The bean is used without a null check. Its downloadLength is reset to 0 before message 4
	 * updates the row icon.
	 */
	@Override
	public void onFinish(Object object) {
		LogUtil.error("MaterialThemeFragment", "updateFinish");
		SiteInfoBean bean = (SiteInfoBean) object;
		LogUtil.error("MaterialThemeFragment", "materialID" + bean.materialID);
		LogUtil.error("MaterialThemeFragment", "bean.sFileName" + bean.sFileName);
		LogUtil.error("MaterialThemeFragment", "bean.sFilePath" + bean.sFilePath);
		LogUtil.error("MaterialThemeFragment", "bean.materialOldVerCode" + bean.materialOldVerCode);
		LogUtil.error("MaterialThemeFragment", "bean.materialVerCode" + bean.materialVerCode);
		LogUtil.error("MaterialThemeFragment", "bean.fileSize" + bean.fileSize);

		LogUtil.error("MaterialThemeFragment", "filePath" + bean.sFilePath + File.separator + bean.sFileName);
		// 下载完成
		String zipName = bean.sFileName;
		String zipPath = bean.sFilePath;
		String filePath = zipPath + File.separator + zipName;
		String sizePath = filePath + ".size";
		LogUtil.error("MaterialThemeFragment", "filePath" + filePath);
		LogUtil.error("MaterialThemeFragment", "zipPath" + zipPath);
		LogUtil.error("MaterialThemeFragment", "zipName" + zipName);
		LogUtil.error("MaterialThemeFragment", "解压完成状态");
		bean.downloadLength = 0;// 将长度设置为0
		Bundle bundle = new Bundle();
		bundle.putInt("materialID", Integer.parseInt(bean.materialID));
		Message message = Message.obtain();
		message.setData(bundle);
		message.what = 4;
		messageHandler.sendMessage(message);
	}

	// 点击监听事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case media.video.music.slideshow.effect.R.id.btn_reload_material_list:
				if (NetworkUtil.isNetworkAvailable(context)) {
					loadingDialog.show();
					pageNumber = 1;
					startId = 0;
					loadType = 0;
					this.requestThemes(0);
				}else {
					TimedToast.show(R.string.network_bad, -1, 0);
				}
				break;
		}
	}
	
	/**
	 * The dialog is dismissed only while it is showing and its activity is neither finishing nor
	 * destroyed, because dismissing a dialog whose window is already gone throws.
	 */
	private void dismissLoading(){
		if (loadingDialog != null && loadingDialog.isShowing()) {
			if (activity != null && !activity.isFinishing()) {
				   if (!VideoEditorApplication.isActivityDestroyed(activity)) {
					   loadingDialog.dismiss();
				   }
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {

	}

	/**
	 * Another page is requested only when the items shown fill every page counted so far. With
	 * pageSize 50, count 50 and pageNumber 1, 50 / 50 = 1 ≥ 1, so page 2 is requested. A first
	 * page of 30 gives 0 < 1, so the progress is hidden and nothing is requested.
	 */
	@Override
	public void onLoadMore(int count, int page, int totalPage) {
		if (count / pageSize >= pageNumber) {
			if (NetworkUtil.isNetworkAvailable(context)) {
				// pageNumber is advanced before the reply arrives. A failed request rolls it back
				// through message 2.
				pageNumber++;
				gridView.showMoreProgress();
				loadType = 1;
				this.requestThemes(1);
			}else {
				TimedToast.show(R.string.network_bad, -1, 0);
				gridView.hideMoreProgress();
			}
		}else {
			gridView.hideMoreProgress();
		}
	}

	/**
	 * A swipe refresh restarts from page one with startId 0. Offline, it stops the swipe spinner
	 * and shows a toast instead.
	 */
	@Override
	public void onRefresh() {
		if (NetworkUtil.isNetworkAvailable(context)) {
			pageNumber = 1;
			startId = 0;
			loadType = 0;
			this.requestThemes(0);
		}else {
			if (gridView != null) {
				gridView.getSwipeToRefresh().setRefreshing(false);
			}
			TimedToast.show(R.string.network_bad, -1, 0);
		}
	}

}

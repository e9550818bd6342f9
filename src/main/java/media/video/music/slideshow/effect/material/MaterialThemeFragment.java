/*
 * Shows a paged grid of downloadable materials fetched from a remote listing action, and reflects
 * each item's download progress, failure and completion on the grid. Loading starts only once both
 * the view exists and the page is visible. requestPage sends the current nextStartId, and the
 * reply callback stores the raw JSON, updates nextStartId and posts message 10 (fresh list) or 11
 * (next page), depending on loadMode. The handler then parses that JSON with Gson, fixes up the
 * items and hands them to the adapter. Download callbacks post messages 5, 3 and 4 to the same
 * handler, so every view change happens on the handler's thread.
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
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.videomaker.editor.VsCommunity.Api.VSApiInterFace;
import com.videomaker.editor.VsCommunity.Api.VSCommunityRequest;

import java.io.File;
import java.util.ArrayList;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.activity.BaseActivityFragment;
import media.video.music.slideshow.effect.adapter.MaterialTextStyleListViewAdapter;
import media.video.music.slideshow.effect.ads.handle.MaterialStoreListAdHandle;
import media.video.music.slideshow.effect.bean.ThemeRequestParam;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.gsonentity.MaterialResult;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.manager.TextStyleHistoryDao;
import media.video.music.slideshow.effect.materialdownload.MaterialDownloadListener;
import media.video.music.slideshow.effect.materialdownload.ServiceUtils;
import media.video.music.slideshow.effect.tool.LoadingDialog;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.NetworkUtil;
import media.video.music.slideshow.effect.util.superlistviewandgridview.OnLoadMoreListener;
import media.video.music.slideshow.effect.util.superlistviewandgridview.SuperHeaderGridview;
import media.video.music.slideshow.effect.view.ProgressPieView;

import org.json.JSONObject;

/**
 * The lint suppression is needed because the fragment has a constructor with arguments; when the
 * system recreates it through the no-argument constructor, context, materialType, selection mode
 * and column count keep their field defaults.
 */
@SuppressLint("ValidFragment")
public class MaterialThemeFragment extends BaseActivityFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
		AdapterView.OnItemClickListener, VSApiInterFace, MaterialDownloadListener,
		OnLoadMoreListener {
	private Context context;
	private Activity activity;
	public Handler mainHandler;
	private boolean hasLoaded;
	private RelativeLayout noDataLayout;// 无数据显示
	private Button reloadButton;
	/**
	 * Raw body of the last successful reply, written by the callback before message 10 or 11 is
	 * posted and read back by the handler; case 2 also checks it for null or empty to decide on
	 * the empty-state layout.
	 */
	private String responseJson;
	private MaterialTextStyleListViewAdapter adapter;
	private SuperHeaderGridview gridView;
	private ArrayList<Material> materials;
	private ArrayList<Material> newMaterials;

	/**
	 * Cursor sent as the request's startId; reset to 0 for a fresh load and replaced by the
	 * reply's nextStartId after each successful reply.
	 */
	private int nextStartId = 0;
	private int materialType = 0;
	private boolean isSelectMode;
	private int columnCount;
	private boolean viewCreated = false;
	private boolean visibleToUser = false;
	/**
	 * Number of pages requested so far; onLoadMore compares startId / pageSize against it to skip
	 * a page that was already asked for.
	 */
	private int pageIndex = 1;
	private int pageSize = 50;
	private VSCommunityRequest communityRequest;

	/**
	 * 加载动画
	 */
	private LoadingDialog loadingDialog;

	/**
	 * 0 means the reply replaces the list (message 10), 1 means it is appended (message 11); on
	 * failure, a value of 1 also makes case 2 roll back pageIndex.
	 */
	private int loadMode;

	public MaterialThemeFragment() {

	}

	/**
	 * The context is cast to Activity, so callers must pass an Activity or this throws
	 * ClassCastException.
	 */
	public MaterialThemeFragment(Context context, int materialType,
								 Boolean selectMode, int columnCount) {
		LogUtil.info("MaterialThemeFragment", materialType
				+ "===>initFragment");
		this.context = context;
		activity = (Activity) context;
		hasLoaded = false;
		this.materialType = materialType;
		this.isSelectMode = selectMode;
		this.columnCount = columnCount;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_material_theme,
				container, false);
		// Falls back first to the host activity, then to the application, so later calls that need
		// a context have one even after recreation.
		if (context == null) {
			context = getActivity();
		}
		if (context == null) {
			context = VideoEditorApplication.getInstance();
		}
		initViews(inflater, view);
		// The dialog is created before loadIfReady so it exists when a first load calls show on
		// it.
		loadingDialog = LoadingDialog.showProgress(context);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		// Set before loadIfReady so the gate can pass here if the page was already marked visible.
		viewCreated = true;
		loadIfReady();
		return view;
	}

	/**
	 * Called from both onCreateView and setUserVisibleHint, so whichever of the two happens second
	 * triggers the first load.
	 */
	private void loadIfReady() {
		if (viewCreated&&visibleToUser){
		// 如果是通过网络的方式请求数据会出现两种情况:
		// （1）没网络，这是要显示noDataLayout来进行提醒
		// （2）有网络,进行网络请求获取数据
		if (NetworkUtil.isNetworkConnected(context)) {
			// 有网络，请求数据
			noDataLayout.setVisibility(View.GONE);
			// Requests only while the grid is empty, so coming back to a filled page does not
			// reload it.
			if (adapter==null||adapter.getCount()==0) {
				nextStartId = 0;
				loadingDialog.show();
				// 第一次请求的时候pageIndex
				pageIndex = 1;
				loadMode = 0;
				// Marking the page as loaded stops setUserVisibleHint from starting the same load
				// again.
				hasLoaded=true;
				requestPage(0);
			}
		} else {
			if (adapter==null||adapter.getCount()==0) {
				noDataLayout.setVisibility(View.VISIBLE);
				TimedToast.show(R.string.network_bad);
			}
			dismissLoading();
		}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		hasLoaded = false;
		context = this.activity;
		this.activity = activity;
		mainHandler = new Handler();
		super.onAttach(activity);
		materialDao = new TextStyleHistoryDao(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		if (visibleToUser) {
			// Makes this page the application-wide download listener while it is visible, so
			// progress callbacks reach its grid.
			VideoEditorApplication.getInstance().downloadListener = this;
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}

		MobclickAgent.onResume(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(activity);
	}

	private void initViews(LayoutInflater inflater, View view) {
		gridView = (SuperHeaderGridview) view
				.findViewById(media.video.music.slideshow.effect.R.id.lv_theme_list_material);
		gridView.setRefreshListener(this);
		gridView.setProgressColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent));
		gridView.setupMoreListener(this, 1);
		gridView.getList().setSelector(R.drawable.listview_select);
		noDataLayout = (RelativeLayout) view
				.findViewById(media.video.music.slideshow.effect.R.id.rl_nodata_material);
		reloadButton = (Button) view.findViewById(media.video.music.slideshow.effect.R.id.btn_reload_material_list);
		// The adapter receives materialDao, which onAttach creates; the fragment lifecycle runs
		// onAttach before onCreateView, so the DAO is set by then.
		adapter = new MaterialTextStyleListViewAdapter(inflater,
				context, gridView, isSelectMode, columnCount,materialDao);
		gridView.setAdapter(adapter);
		reloadButton.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onDestroyView() {
		// The receiver is registered in onStart; the exception is caught so that a failed
		// unregister does not stop super.onDestroyView.
		try {
			context.unregisterReceiver(installReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroyView();
		hasLoaded = false;
	}

	@Override
	public void onStart() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("ad_install_material");
		// Registered on every onStart and removed in onDestroyView, so the adapter hears the
		// install broadcast while the view is alive.
		context.registerReceiver(installReceiver, filter);
		super.onStart();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			visibleToUser = true;
			VideoEditorApplication.getInstance().downloadListener = this;
		} else {
			visibleToUser = false;
		}
		// Loads at most once until hasLoaded is cleared again, and needs a context for the network
		// check.
		if (isVisibleToUser && !hasLoaded && context != null) {
			hasLoaded = true;
			if (activity == null) {
				if (getActivity() == null) {
					return;
				}
				activity = getActivity();
			}
			loadIfReady();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
	}

	/**
	 * 请求数据的方法
	 *
	 * @param type
	 */
	private void requestPage(int type) {
		// When offline, the empty-state layout, swipe-spinner reset, toast and dialog dismissal
		// all happen only if the grid has no items yet.
		if (!NetworkUtil.isNetworkConnected(context)) {
			if (adapter==null||adapter.getCount()==0) {
				noDataLayout.setVisibility(View.VISIBLE);
				if (gridView!=null){
					gridView.getSwipeToRefresh().setRefreshing(false);
				}
				TimedToast.show(R.string.network_bad);
				dismissLoading();
			}
		} else {
			try {
				// 初始化请求参数
				ThemeRequestParam tRequestParam = new ThemeRequestParam();
				tRequestParam.setStartId(nextStartId);
				tRequestParam.setActionId("/subtitleClient/getSubtitles.htm");
				tRequestParam.setLang(VideoEditorApplication.language);
				tRequestParam.setMaterialType("8");
				tRequestParam.setOsType("1");
				tRequestParam.setPkgName(VideoEditorApplication.packageName);
				tRequestParam.setVersionCode(VideoEditorApplication.versionCode + "");
				tRequestParam.setVersionName(VideoEditorApplication.versionName);

				tRequestParam.setScreenResolution(VideoEditorApplication.screenWidth
						+ "*" + VideoEditorApplication.screenHeight);
				// Passing this as the callback routes the reply into VideoShowActionApiCallBake.
				communityRequest = VSCommunityRequest.getInstance();
				communityRequest.putParam(tRequestParam, getActivity(), this);
				communityRequest.sendRequest("/subtitleClient/getSubtitles.htm");
			} catch (Exception e) {
				e.printStackTrace();
				dismissLoading();
			}
		}
	}

	@Override
	public void VideoShowActionApiCallBake(String actionID, int nActionRt,
										   String result) {
		LogUtil.error("AppStoreFragment",
				String.format("actionID = %d and msg = %s", nActionRt, result));
		// Only a successful reply to this action is parsed. A failed reply to it goes to message 2,
		// and any other reply just closes the loading dialog.
		if (actionID.equals("/subtitleClient/getSubtitles.htm")
				&& nActionRt == 1) {
			// 数据获取成功
			try {
				JSONObject jsonTmp = new JSONObject(result);
				// interface_url is optional; when it is present it is stored globally, and
				// isCloudFront records whether it contains ".cloudfront".
				if (jsonTmp.has("interface_url")) {
					VideoEditorApplication.interfaceUrl = jsonTmp
							.getString("interface_url");
					if (VideoEditorApplication.interfaceUrl.contains(".cloudfront"))
						VideoEditorApplication.isCloudFront = true;
					else
						VideoEditorApplication.isCloudFront = false;
				}
				// nextStartId is required: getInt throws if it is missing or not numeric, and the
				// catch below then posts message 2.
				nextStartId = jsonTmp.getInt("nextStartId");
				// 发送消息
				responseJson = result;
				if (nActionRt == 1) {
					LogUtil.error("MaterialThemeFragment", "result" + result);
					if (loadMode == 0) {
						messageHandler.sendEmptyMessage(10);
					} else {
						messageHandler.sendEmptyMessage(11);
					}
				} else {
					LogUtil.error("MaterialThemeFragment", "获取失败,没有更新......");
					messageHandler.sendEmptyMessage(2);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				messageHandler.sendEmptyMessage(2);
			}
		} else if (actionID.equals("/subtitleClient/getSubtitles.htm")) {
			messageHandler.sendEmptyMessage(2);
		} else {
			// 请求没有成功
			dismissLoading();
		}
	}

	@Override
	public void onStart(Object object) {
		// This onStart(Object) is the download-progress callback, not the lifecycle onStart().
		SiteInfoBean downloaderInfo = (SiteInfoBean) object;
		// 更新进度条
		if (downloaderInfo != null) {
			// Integer division scales the reported value, e.g. 734 becomes 73; case 5 then caps
			// the result at 100.
			int progress = downloaderInfo.getProgress() / 10;
			Message msg = messageHandler.obtainMessage();
			msg.getData().putInt("materialID",
					Integer.parseInt(downloaderInfo.materialID));
			msg.getData().putInt("process", progress);
			msg.what = 5;
			messageHandler.sendMessage(msg);
		}
	}

	private TextStyleHistoryDao materialDao;
	/**
	 * Runs all grid updates: 10 replaces the list, 11 appends a page, 2 reports a failed request,
	 * 5 shows progress, 3 shows a download error and 4 shows a finished download.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 10:
					dismissLoading();
					noDataLayout.setVisibility(View.GONE);
					Gson gson = new Gson();
					MaterialResult materialResult = gson.fromJson(
							responseJson, MaterialResult.class);
					// Item paths are relative and get the resource URL prepended, e.g. resource
					// "base/" and icon "a.png" give "base/a.png".
					String resource = materialResult.getResource_url();
					materials = new ArrayList<Material>();
					materials = materialResult.getMateriallist();
					Material temp;
					for (int i = 0; i < materials.size(); i++) {
						materials.get(i).setMaterial_icon(
								resource + materials.get(i).getMaterial_icon());
						materials.get(i)
								.setMaterial_pic(
										resource
												+ materials.get(i)
												.getMaterial_pic());
						// Any item already recorded in the history DAO is marked not new.
						temp = materialDao.getMaterialById(materials.get(i).getId());
						if (temp != null) {
							materials.get(i).setIs_new(0);
						}
					}
					ServiceUtils.refreshMaterialStates(context,
							materials);

					// An ad placeholder (a Material with adType 1) is added only when the ad has
					// loaded and there are at least two items. For 2 items the index is 1 or 2,
					// and 2 appends it after the last item. For 3 items it is 1 to 3, and for more
					// it is 1 to 4, so it never lands first.
					if (MaterialStoreListAdHandle.getInstance().isAdSuccess() && materials.size() >=2) {
						int index = 1 ;
						if (materials.size() <=3) {
							 index = (int) (Math.random() * materials.size()) + 1;
						}else{
							index = (int) (Math.random() * 4) + 1;
						}
						Material material = new Material();
						material.setAdType(1);
						materials.add(index, material);
					}
					pageIndex = 1;
					// Clearing before adding makes this a full replacement rather than an append.
					adapter.clearMaterials();
					adapter.addMaterials(materials, true);
					gridView.hideMoreProgress();
					break;
				// Appends the next page; it relies on materials having been filled by an earlier
				// message 10, and it keeps that field in step with what the adapter shows.
				case 11:
					dismissLoading();
					noDataLayout.setVisibility(View.GONE);
					Gson gson2 = new Gson();
					MaterialResult materialResult2 = gson2.fromJson(
							responseJson, MaterialResult.class);
					String resource2 = materialResult2.getResource_url();
					newMaterials = new ArrayList<Material>();
					newMaterials = materialResult2.getMateriallist();
					Material temp2;
					for (int i = 0; i < newMaterials.size(); i++) {
						newMaterials.get(i).setMaterial_icon(
								resource2
										+ newMaterials.get(i)
										.getMaterial_icon());
						newMaterials.get(i).setMaterial_pic(
								resource2
										+ newMaterials.get(i).getMaterial_pic());
						temp2 = materialDao.getMaterialById(newMaterials.get(i).getId());
						if (temp2 != null) {
							newMaterials.get(i).setIs_new(0);
						}
					}
					ServiceUtils.refreshMaterialStates(context,
							newMaterials);
					materials.addAll(newMaterials);
					adapter.addMaterials(newMaterials, true);
					gridView.hideMoreProgress();
					break;
				case 2:
					dismissLoading();
					// A failed load-more gives back its page and ends the footer spinner.
					if (loadMode == 1) {
						pageIndex--;
						gridView.hideMoreProgress();
					}
					// The empty-state layout appears only if no reply was ever stored and the grid
					// has nothing to show.
					if ((responseJson == null || responseJson.equals(""))
							&&
							(adapter==null||adapter.getCount()==0)) {
						noDataLayout.setVisibility(View.VISIBLE);
					}
					TimedToast.show(R.string.network_bad, -1, 0);
					break;
				// Progress views are found by the tag "process" plus the material id; a value of 0
				// leaves the view unchanged.
				case 5:
					int materialID1 = msg.getData().getInt("materialID");
					int process = msg.getData().getInt("process");
					if (process > 100)
						process = 100;
					if (gridView != null) {
						if (process != 0) {
							ProgressPieView progressPieView = (ProgressPieView) gridView
									.findViewWithTag("process"
											+ materialID1);
							if (progressPieView != null) {
								progressPieView.setProgress(process);
							}
						}
					}
					break;
				// onError sets the state to 6 before posting this. The item's icon turns to pause,
				// and the toast tells storage from network failure: a 10 MB file with 4 MB done
				// needs 6 MB free, and less than that shows the storage-full message.
				case 3:
					SiteInfoBean downloaderInfo = (SiteInfoBean) msg.getData()
							.getSerializable("item");
					if (downloaderInfo != null) {
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						// 下载图标变换
						if (gridView != null) {
							ImageView imageView = (ImageView) gridView
									.findViewWithTag("play"
											+ downloaderInfo.materialID);
							if (imageView != null) {
								imageView.setVisibility(View.VISIBLE);
								imageView.setImageResource(R.drawable.ic_store_pause);
							}
						}
						// 弹出提示
						if (ServiceUtils.getAvailableExternalBytes() < (downloaderInfo.fileSize - downloaderInfo.downloadLength)) {
							TimedToast.show(R.string.download_sd_full_fail,
									-1, 0);
						} else {
							if (!NetworkUtil.isNetworkConnected(context)) {
								TimedToast.show(R.string.network_bad,
										-1, 0);
							}
						}
					}
					break;
				// Posted by onFinish; the item's icon returns to the add image and the adapter is
				// refreshed so every row re-reads its state.
				case 4:
					// 解压提示
					int materialID2 = msg.getData().getInt("materialID");
					if (gridView != null) {
						ImageView imageView = (ImageView) gridView
								.findViewWithTag("play" + materialID2);
						if (imageView != null) {
							imageView.setVisibility(View.VISIBLE);
							imageView.setImageResource(R.drawable.ic_store_add);
						}

					} else {
						LogUtil.error("MaterialThemeFragment",
								"gv_album_list为空");
					}
					if (adapter != null)
						adapter.notifyDataSetChanged();
					else
						LogUtil.error("MaterialThemeFragment",
								"albumGridViewAdapter为空");
					break;
				default:
					break;
			}
		}
	};

	@Override
	public synchronized void onError(Exception e, String msg, Object object) {
		LogUtil.error("MaterialThemeFragment",
				"updateProcess(Exception e, String msg,Object object)");
		LogUtil.error("MaterialThemeFragment", "msg为" + msg);
		SiteInfoBean downloaderInfo = (SiteInfoBean) object;
		if (downloaderInfo != null) {
			LogUtil.error("MaterialThemeFragment", "bean.materialID为"
					+ downloaderInfo.materialID);
			LogUtil.error("MaterialThemeFragment", "bean.state为"
					+ downloaderInfo.state);
			downloaderInfo.state = 6;
			Bundle bundle = new Bundle();
			bundle.putString("msg", msg);
			bundle.putSerializable("item", downloaderInfo);
			Message message = Message.obtain();
			message.setData(bundle);
			message.what = 3;
			messageHandler.sendMessage(message);
		}
	}

	@Override
	public void onFinish(Object object) {
		LogUtil.error("MaterialThemeFragment", "updateFinish");
		SiteInfoBean mInfo = (SiteInfoBean) object;
		LogUtil.error("MaterialThemeFragment", "materialID"
				+ mInfo.materialID);
		LogUtil.error("MaterialThemeFragment", "bean.sFileName"
				+ mInfo.sFileName);
		LogUtil.error("MaterialThemeFragment", "bean.sFilePath"
				+ mInfo.sFilePath);
		LogUtil.error("MaterialThemeFragment", "bean.materialOldVerCode"
				+ mInfo.materialOldVerCode);
		LogUtil.error("MaterialThemeFragment", "bean.materialVerCode"
				+ mInfo.materialVerCode);
		LogUtil.error("MaterialThemeFragment", "bean.fileSize" + mInfo.fileSize);
		LogUtil.error("MaterialThemeFragment", "filePath" + mInfo.sFilePath
				+ File.separator + mInfo.sFileName);
		String zipName = mInfo.sFileName;
		String zipPath = mInfo.sFilePath;
		String filePath = zipPath + File.separator + zipName;
		String fileName_size = filePath + ".size";
		LogUtil.error("MaterialThemeFragment", "filePath" + filePath);
		LogUtil.error("MaterialThemeFragment", "zipPath" + zipPath);
		LogUtil.error("MaterialThemeFragment", "zipName" + zipName);
		LogUtil.error("MaterialThemeFragment", "解压完成状态");
        // downloadLength is cleared on the shared bean once the download has finished.
        mInfo.downloadLength=0;
		Bundle b = new Bundle();
		b.putInt("materialID", Integer.parseInt(mInfo.materialID));
		Message msg = Message.obtain();
		msg.setData(b);
		msg.what = 4;
		messageHandler.sendMessage(msg);

	}

	/**
	 * 创建监听处理第三方应用安装完成的广播
	 */
	private BroadcastReceiver installReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.debug("test", "Shareactity has reached ");
			if (intent.getAction().equals("ad_install_material")) {
				adapter.refreshAfterPurchase();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Resets the cursor and page count, then requests a fresh list with the loading dialog
			// shown.
			case media.video.music.slideshow.effect.R.id.btn_reload_material_list:
				if (NetworkUtil.isNetworkConnected(context)) {
					loadingDialog.show();
					pageIndex = 1;
					nextStartId = 0;
					loadMode = 0;
					requestPage(0);
				} else {
					TimedToast.show(R.string.network_bad,
							-1, 0);
				}
				break;

			default:
				break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// Positions at or past the adapter's count are ignored, e.g. a footer row.
		if (adapter != null && position >= adapter.getCount()) {
				return;
		}
	}

	/**
	 * Dismisses only while the host activity is alive and not finishing, so the dialog is never
	 * dismissed from a window that is going away.
	 */
	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			if (activity != null && !activity.isFinishing()
					&& !VideoEditorApplication.isActivityDestroyed(activity)) {
				loadingDialog.dismiss();
			}
		}
	}

	/**
	 * startId / pageSize gives the page the list has reached. With 50 items, 50 / 50 = 1, which is
	 * not below pageIndex 1, so page 2 is requested and pageIndex becomes 2. A second call at the
	 * same count gives 1 < 2 and only hides the footer spinner.
	 */
	@Override
	public void onLoadMore(int startId, int lastId, int totalItemCount) {
		if (startId / pageSize < pageIndex) {
			gridView.hideMoreProgress();
		} else {
			if (NetworkUtil.isNetworkConnected(context)) {
				// pageIndex is raised before the request; case 2 lowers it again if the request
				// fails.
				pageIndex++;
				gridView.showMoreProgress();
				loadMode = 1;
				requestPage(1);
			} else {
				TimedToast.show(R.string.network_bad, -1,
						0);
				gridView.hideMoreProgress();
			}
		}
	}

	@Override
	public void onRefresh() {
		// Swipe refresh resets paging the same way as the reload button but does not show the
		// loading dialog; when offline it stops the swipe spinner at once.
		if (NetworkUtil.isNetworkConnected(context)) {
			pageIndex = 1;
			nextStartId = 0;
			loadMode = 0;
			requestPage(0);
		} else {
			if (gridView != null) {
				gridView.getSwipeToRefresh().setRefreshing(false);
			}
			TimedToast.show(R.string.network_bad, -1,
					0);
		}
	}
}

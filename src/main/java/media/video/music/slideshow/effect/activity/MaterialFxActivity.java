/*
 * Shows one category of effect materials in a paged, pull-to-refresh grid and tracks material
 * downloads on that grid. Refresh, reload and load-more each set nextStartId, pageIndex and
 * loadType and then call requestMaterials. Its worker thread posts the server result to
 * messageHandler as code 10 (replace the list), 11 (append a page) or 2 (failure). Download
 * callbacks arrive once onResume makes this activity the active download listener, and become
 * messages 3, 4 and 5, which update grid views found by tag. A receiver registered in onStart
 * unlocks the adapter and removes the ad header.
 */
package media.video.music.slideshow.effect.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.ArrayList;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.MaterialFxAdapter;
import media.video.music.slideshow.effect.ads.handle.MaterialStoreIncentiveAdHandle;
import media.video.music.slideshow.effect.ads.handle.MaterialStoreListAdHandle;
import media.video.music.slideshow.effect.control.ServerApi;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.gsonentity.MaterialResult;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.manager.MaterialRecordStore;
import media.video.music.slideshow.effect.materialdownload.MaterialDownloadListener;
import media.video.music.slideshow.effect.materialdownload.ServiceUtils;
import media.video.music.slideshow.effect.tool.DensityUtil;
import media.video.music.slideshow.effect.tool.LoadingDialog;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.AudioPlayer;
import media.video.music.slideshow.effect.util.NetworkUtil;
import media.video.music.slideshow.effect.util.RandomIdUtil;
import media.video.music.slideshow.effect.util.superlistviewandgridview.OnLoadMoreListener;
import media.video.music.slideshow.effect.util.superlistviewandgridview.SuperHeaderGridview;
import media.video.music.slideshow.effect.view.ProgressPieView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类说明 集合页面
 * 
 */
public class MaterialFxActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
		AdapterView.OnItemClickListener, MaterialDownloadListener, OnLoadMoreListener {
	public Handler handler = new Handler();
	private SuperHeaderGridview materialGrid;
	private RelativeLayout noDataLayout;
	private Button reloadButton;

	private AudioPlayer resourceManager;
	private Activity activity;

	/**
	 * Full list from the last refresh: later pages are added to it, so a load-more page needs an
	 * earlier code-10 result to have filled it.
	 */
	private ArrayList<Material> materials;
	private ArrayList<Material> pageMaterials;
	/**
	 * Paging cursor sent as startId and replaced by the server's nextStartId after each response;
	 * refresh and reload reset it to 0 to fetch from the top.
	 */
	private int nextStartId = 0;
	/**
	 * Used only in onLoadMore's threshold, not sent to the server.
	 */
	private int pageSize = 50;

	/**
	 * The worker thread reads this field, not requestMaterials' argument, to choose message 10 or
	 * 11, so callers set it before requesting.
	 */
	private int loadType; // loadType=0表示的是刷新；loadType=1表示的是加载更多
	private MaterialFxAdapter adapter;

	/**
	 * 是否从推送打开
	 */
	private boolean isPushOpen;
	/**
	 * 所属的类型
	 */
	private int categoryType;
	private String categoryTitle;
	private int showAddIcon = 0;

	private MaterialRecordStore materialRecordStore;
	/**
	 * Number of pages currently loaded, starting at 1; onLoadMore compares it with totalItemCount
	 * / pageSize.
	 */
	private int pageIndex = 1;
	private LoadingDialog loadingDialog;
	/**
	 * Raw text of the last non-empty response, written on the worker thread and parsed by
	 * messageHandler on the main thread.
	 */
	private String responseJson;
	private View adView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_material_fx);
		activity = this;
		// Extras can be absent, in which case categoryType and showAddIcon stay 0 and
		// categoryTitle stays null.
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			isPushOpen = extras.getBoolean("pushOpen");
			categoryType = extras.getInt("category_type");
			categoryTitle = extras.getString("categoryTitle", "");
			showAddIcon = extras.getInt("is_show_add_icon", 0);
		}
		// 初始化界面
		initViews();
		// The dialog must exist before loadMaterials, which shows it on a first load.
		loadingDialog = LoadingDialog.showProgress(this);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		// 获取素材列表
		loadMaterials();
		resourceManager = AudioPlayer.getInstance();

		/**
		 * 友盟推送统计应用启动
		 */
		PushAgent.getInstance(activity).onAppStart();

		
	}

	/**
	 * 加载素材方法
	 */
	private void loadMaterials() {
		// Requests only while the adapter is empty, so an already filled grid is not reloaded;
		// offline with an empty grid, the no-data panel replaces the ad.
		if (NetworkUtil.isNetworkAvailable(this)) {
			noDataLayout.setVisibility(View.GONE);
			if (adapter == null || adapter.getCount() == 0) {
				nextStartId = 0;
				pageIndex = 1;
				loadingDialog.show();
				loadType = 0;
				requestMaterials(0);
			}
		} else {
			if (adapter == null || adapter.getCount() == 0) {
				noDataLayout.setVisibility(View.VISIBLE);
				adView.setVisibility(View.GONE);
				TimedToast.show(R.string.network_bad);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered on every resume, so download callbacks reach whichever activity of this kind
		// resumed most recently; the refresh redraws items whose download state changed while the
		// activity was in the background.
		VideoEditorApplication.getInstance().activeDownloadListener = this;
		if (adapter != null)
			adapter.notifyDataSetChanged();
		// 友盟页面统计开始埋点
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟页面统计结束埋点
		MobclickAgent.onPause(this);
	}

	// 初始化数据
	private Toolbar toolbar;

	private void initViews() {
		toolbar = (Toolbar) findViewById(media.video.music.slideshow.effect.R.id.toolbar);
		toolbar.setTitle(categoryTitle);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_back_black);
		materialGrid = (SuperHeaderGridview) findViewById(media.video.music.slideshow.effect.R.id.lv_fx_list_material);
		materialGrid.setRefreshListener(this);
		materialGrid.setProgressColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent), getResources().getColor(
				R.color.colorAccent), getResources().getColor(R.color.colorAccent));
		materialGrid.setupMoreListener(this, 1);
		materialGrid.getList().setSelector(R.drawable.listview_select);
		noDataLayout = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.rl_nodata_material);
		reloadButton = (Button) findViewById(media.video.music.slideshow.effect.R.id.btn_reload_material_list);

		/**
		 * 广告
		 */
		adView = LayoutInflater.from(activity).inflate(R.layout.item_material_ad_view, null);
		// The ad view is as wide as the screen minus 20dp and 50dp tall, to line up with the
		// grid's side padding.
		int width = VideoEditorApplication.getScreenWidth(activity, true) - DensityUtil.dpToPx(activity, 20.0F);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, DensityUtil.dpToPx(activity, 50.0F));
		adView.setLayoutParams(params);
		// The header is added only when the incentive ad has loaded and the user has neither
		// removed ads nor bought pro, and not when both isProVersion and shouldShowRedDotOnStore
		// hold.
		if ((!(VideoEditorApplication.isProVersion() && VideoEditorApplication.shouldShowRedDotOnStore())) && MaterialStoreIncentiveAdHandle.getInstance().isAdSuccess() && !AppSettings.isAdRemoved(activity) && !AppSettings.isProPurchased(activity)) {
			materialGrid.getList().addHeaderView(adView);
		}
		adView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These static flags tell MaterialNativeAdActivity where it was opened from and
				// that no native ad has been shown yet.
				VideoEditorApplication.fxNativeAdSource="download_pro_material";
				VideoEditorApplication.nativeAdShown = false;
				Intent intent = new Intent(activity, MaterialNativeAdActivity.class);
				startActivity(intent);
			}
		});


		// The record store is shared by the adapter, onItemClick and the result handlers, which
		// use it to tell whether a material has already been seen.
		materialRecordStore = new MaterialRecordStore(this);
		adapter = new MaterialFxAdapter(activity, isPushOpen, showAddIcon, materialRecordStore);
		materialGrid.setAdapter(adapter);
		materialGrid.setOnItemClickListener(this);
		reloadButton.setOnClickListener(this);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		// The receiver is registered in onStart; if it is not registered, unregisterReceiver
		// throws IllegalArgumentException, so the call is wrapped and destruction goes on
		// regardless.
		try {
			unregisterReceiver(installReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
		resourceManager.release(); // 释放资源
	}

	/**
	 * 接收素材解锁广播
	 */
	private BroadcastReceiver installReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.debug("test", "Shareactity has reached ");
			// Only the "ad_install_material" action is registered, so any other action is ignored
			// here.
			if (intent.getAction().equals("ad_install_material")) {
				adapter.onProUnlocked();
				if (adView != null)
					materialGrid.getList().removeHeaderView(adView);
			}
		}
	};

	/**
	 * 注册素材解锁广播
	 */
	@Override
	public void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ad_install_material");
		registerReceiver(installReceiver, filter);

	}

	// 请求素材列表
	private void requestMaterials(final int loadType) {
		// Offline, nothing is sent; the spinner is stopped and the error is shown only when the
		// grid is empty, so a filled grid keeps its content.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			// 网络不可用
			if (adapter == null || adapter.getCount() == 0) {
				noDataLayout.setVisibility(View.VISIBLE);
				adView.setVisibility(View.GONE);
				if (materialGrid != null) {
					materialGrid.getSwipeToRefresh().setRefreshing(false);
				}
				TimedToast.show(R.string.network_bad);
			}
		} else {
			// The network call runs off the main thread, and all UI work is passed back through
			// messageHandler by message code.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						/**
						 * 获取服务器信息
						 */
						JSONObject paramsMap = new JSONObject();
						paramsMap.put("versionName", VideoEditorApplication.materialApiVersionName);
						paramsMap.put("versionCode", VideoEditorApplication.materialApiVersionCode);
						paramsMap.put("lang", VideoEditorApplication.materialApiLanguage);
						paramsMap.put("typeId", categoryType);
						paramsMap.put("startId", nextStartId);
						paramsMap.put("actionId", "/fxClient/getFxs.htm?");
						paramsMap.put("materialType", "10");
						paramsMap.put("requestId", RandomIdUtil.generateId());
						paramsMap.put("osType", 1);
						paramsMap.put("pkgName", VideoEditorApplication.pkgName);
						

						// The action path is sent both inside the JSON body and as the request
						// path.
						String response = ServerApi.requestZoneText("/fxClient/getFxs.htm?", paramsMap.toString());
						if (response == null || response.equals("")) {
							LogUtil.error("MaterialFxActivity", "获取失败,没有更新......");
							messageHandler.sendEmptyMessage(2);

						} else {
							try {
								responseJson = response;
								JSONObject jsonObject = new JSONObject(response);
								// When the server sends interface_url, the static fxInterfaceUrl
								// is updated, and fxUsesCloudFront records whether that URL
								// contains ".cloudfront".
								if (jsonObject.has("interface_url")) {
									VideoEditorApplication.fxInterfaceUrl = jsonObject.getString("interface_url");
									if (VideoEditorApplication.fxInterfaceUrl.contains(".cloudfront")) {
										VideoEditorApplication.fxUsesCloudFront = true;
									} else {
										VideoEditorApplication.fxUsesCloudFront = false;
									}
								}
								// getInt throws JSONException when the key is missing, which lands
								// in the catch below and posts code 2.
								nextStartId = jsonObject.getInt("nextStartId");
								int retCode = jsonObject.getInt("retCode");
								// retCode 1 means success; any other value is treated as a failure
								// (code 2).
								if (retCode == 1)// 获取成功
								{
									if (MaterialFxActivity.this.loadType == 0) {
										messageHandler.sendEmptyMessage(10);
									} else {
										messageHandler.sendEmptyMessage(11);
									}
								} else {
									LogUtil.error("MaterialFxActivity", "获取失败,没有更新......");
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
	}

	private void dismissLoading() {
		// Dismisses only while the dialog is showing and the activity is neither finishing nor
		// destroyed, so a late response does not touch a window that is being torn down.
		if (loadingDialog != null && loadingDialog.isShowing() && activity != null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
			loadingDialog.dismiss();
		}
	}

	// 更新下载进度
	@Override
	public void onStart(Object object) {
		SiteInfoBean bean = (SiteInfoBean) object;
		if (bean != null) {
			// Progress is divided by ten before display, e.g. 550 becomes 55; case 5 caps the
			// result at 100.
			int process = bean.getProgress() / 10;
			Message message = messageHandler.obtainMessage();
			// materialID is a string on the bean and is parsed with Integer.parseInt, so it must
			// hold a decimal integer.
			message.getData().putInt("materialID", Integer.parseInt(bean.materialID));
			message.getData().putInt("process", process);
			message.what = 5;
			messageHandler.sendMessage(message);
		}
	}

	// 下载失败
	@Override
	public synchronized void onError(Exception e, String msg, Object object) {
		LogUtil.error("MaterialFxActivity", "updateProcess(Exception e, String msg,Object object)");
		LogUtil.error("MaterialFxActivity", "msg为" + msg);
		SiteInfoBean bean = (SiteInfoBean) object;
		if (bean != null) {
			LogUtil.error("MaterialFxActivity", "bean.materialID为" + bean.materialID);
			LogUtil.error("MaterialFxActivity", "bean.state为" + bean.state);
			// State 6 marks the bean as failed before it is serialized into the message, so case 3
			// receives the updated state.
			bean.state = 6;// 表示下载失败
			Bundle bundle = new Bundle();
			bundle.putString("msg", msg);
			bundle.putSerializable("item", bean);
			Message message = Message.obtain();
			message.setData(bundle);
			message.what = 3;
			messageHandler.sendMessage(message);
		}
	}

	// ----特效库处理-----
	// 下载成功的回调
	@Override
	public void onFinish(Object object) {
		SiteInfoBean bean = (SiteInfoBean) object;
		LogUtil.info("MaterialFxActivity", "materialID" + bean.materialID);
		LogUtil.info("MaterialFxActivity", "bean.sFileName" + bean.sFileName);
		LogUtil.info("MaterialFxActivity", "bean.sFilePath" + bean.sFilePath);
		LogUtil.info("MaterialFxActivity", "bean.materialOldVerCode" + bean.materialOldVerCode);
		LogUtil.info("MaterialFxActivity", "bean.materialVerCode" + bean.materialVerCode);
		LogUtil.info("MaterialFxActivity", "bean.fileSize" + bean.fileSize);
		LogUtil.info("MaterialFxActivity", "filePath" + bean.sFilePath + File.separator + bean.sFileName);
		String zipName = bean.sFileName;
		String zipPath = bean.sFilePath;
		// The file paths are built only for logging; this method posts message 4 with the material
		// id and does not touch the file itself.
		String filePath = zipPath + File.separator + zipName;
		String tmpFile = filePath + ".size";
		LogUtil.info("MaterialFxActivity", "filePath" + filePath);
		LogUtil.info("MaterialFxActivity", "zipPath" + zipPath);
		LogUtil.info("MaterialFxActivity", "zipName" + zipName);
		LogUtil.info("MaterialFxActivity", "解压完成状态");
		// Download length is cleared because the download has finished.
		bean.downloadLength = 0;
		Bundle bundle = new Bundle();
		bundle.putInt("materialID", Integer.parseInt(bean.materialID));
		Message message = Message.obtain();
		message.setData(bundle);
		message.what = 4;
		messageHandler.sendMessage(message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Reload does the same reset as a pull-to-refresh, but also shows the loading dialog.
		case media.video.music.slideshow.effect.R.id.btn_reload_material_list:
			if (NetworkUtil.isNetworkAvailable(this)) {
				pageIndex = 1;
				loadingDialog.show();
				nextStartId = 0;
				loadType = 0;
				requestMaterials(0);
			} else {
				TimedToast.show(R.string.network_bad, -1, Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}

	// 下拉刷新
	@Override
	public void onRefresh() {

		if (NetworkUtil.isNetworkAvailable(this)) {
			pageIndex = 1;
			nextStartId = 0;
			loadType = 0;
			requestMaterials(0);
		} else {
			// Stops the swipe spinner here, because no request will end it.
			if (materialGrid != null) {
				materialGrid.getSwipeToRefresh().setRefreshing(false);
			}
			TimedToast.show(R.string.network_bad, -1, Toast.LENGTH_SHORT);
		}
	}

	// 上拉加载更多
	@Override
	public void onLoadMore(int totalItemCount, int top, int visibleItemCount) {
		// Another page is requested only when every loaded page came back full: with pageSize 50
		// and pageIndex 1, 50 items give 50/50 = 1 >= 1, so page 2 is requested; 49 items give 0 <
		// 1, so loading stops.
		if (totalItemCount / pageSize >= pageIndex) {
			if (NetworkUtil.isNetworkAvailable(activity)) {
				// pageIndex is raised before the request, so repeated scroll events while it runs
				// need an extra full page to pass the check again.
				pageIndex = pageIndex + 1;
				materialGrid.showMoreProgress();
				loadType = 1;
				requestMaterials(1);
			} else {
				TimedToast.show(R.string.network_bad, -1, Toast.LENGTH_SHORT);
				materialGrid.hideMoreProgress();
			}

		} else {
			materialGrid.hideMoreProgress();
		}

	}

	@Override
	public void onBackPressed() {
		VideoEditorApplication.handleBack(this);
	}

    /**
     * 列表点击监听
     * @param parent
     * @param view
     * @param position
     * @param id
     */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (adapter != null) {

			if (position < adapter.getCount()) {
				final Material material = adapter.getMaterial(position);
				if (material != null) {
					// A visible "new" marker means the material has not been opened yet; saving it
					// to the record store makes later loads set is_new to 0 for this id.
					ImageView ivLocked = (ImageView) materialGrid.findViewWithTag("new_material" + material.getId());
					if (ivLocked != null) {
						boolean wasNew = ivLocked.getVisibility() == View.VISIBLE;
						ivLocked.setVisibility(View.GONE);
						if (wasNew) {
							materialRecordStore.saveMaterial(material);
							material.setIs_new(0);
							adapter.notifyDataSetChanged();
						}
					}

					Intent intent = new Intent(activity, ThemeVideoPriviewDialogActivity.class);
					intent.putExtra("material", material);
					intent.putExtra("is_show_add_icon", showAddIcon);
					// Request code 10 pairs with onActivityResult, which reacts to result code 10
					// only.
					startActivityForResult(intent, 10);
				}
			}
		}
	}

    /**
     *
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 数据
     */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 10 from the preview is passed up unchanged to this activity's caller,
		// and this screen closes.
		if (resultCode == 10) {
			setResult(10, data);
			finish();
		}
	}

	/**
	 * 消息处理
	 */
	private Handler messageHandler = new Handler() { // 专辑列表页面消息
		@Override
		public void handleMessage(Message Message) {
			super.handleMessage(Message);
			switch (Message.what) {
			case 2:// 更新失败
				dismissLoading();
				// After a failure the no-data panel shows only when there has never been a
				// response and the grid is empty; any earlier response keeps the grid visible.
				if (responseJson == null || responseJson.equals("")) {
					if (adapter == null || adapter.getCount() == 0) {
						noDataLayout.setVisibility(View.VISIBLE);
					} else {
						noDataLayout.setVisibility(View.GONE);
					}
				} else {
					noDataLayout.setVisibility(View.GONE);
				}
				TimedToast.show(R.string.network_bad, -1, Toast.LENGTH_SHORT);
				break;
			case 3:// 下载失败
				Bundle bundle = Message.getData();
				SiteInfoBean bean = (SiteInfoBean) bundle.getSerializable("item");
				if (bean != null) {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					if (materialGrid != null) {
						// Views are found by tags the adapter sets ("play", "process",
						// "new_material" plus the id), so a row scrolled off screen is simply
						// skipped.
						ImageView download = (ImageView) materialGrid.findViewWithTag("play" + bean.materialID);
						if (download != null) {
							download.setVisibility(View.VISIBLE);
							download.setImageResource(R.drawable.ic_store_pause);
						}
					}
					// 判断SD卡容器是否小于要下载的大小
					if (ServiceUtils.getAvailableExternalBytes() < bean.fileSize - bean.downloadLength) {
						TimedToast.show(R.string.download_sd_full_fail, -1, Toast.LENGTH_SHORT);
					} else if (!NetworkUtil.isNetworkAvailable(MaterialFxActivity.this)) {
						TimedToast.show(R.string.network_bad, -1, Toast.LENGTH_SHORT);
					}
				}
				break;
			case 4:// 下载成功
				MobclickAgent.onEvent(MaterialFxActivity.this, "DOWNLOAD_MATERIAL_AUDIO_SUCCESS");
				Bundle data2 = Message.getData();
				int materialID = data2.getInt("materialID");
				if (materialGrid != null) {
					ImageView download = (ImageView) materialGrid.findViewWithTag("play" + materialID);
					if (download != null) {
						download.setVisibility(View.VISIBLE);// 显示播放按钮
						// categoryType 0 shows the finished icon; any other category shows the add
						// icon.
						if (categoryType == 0) {
							download.setImageResource(R.drawable.ic_store_finish);
						} else {
							download.setImageResource(R.drawable.ic_store_add);
						}
					}
				} else {
					LogUtil.error("MaterialFxActivity", "gv_album_list为空");
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					LogUtil.error("MaterialFxActivity", "albumGridViewAdapter为空");
				}
				break;
			case 5:// 下载中，更新进度
				Bundle data4 = Message.getData();
				int materialID2 = data4.getInt("materialID");
				int process = data4.getInt("process");
				if (process > 100) {
					process = 100;
				}
				if (materialGrid != null) {
					// A progress of 0 is skipped, so the pie is first drawn at the first non-zero
					// step.
					if (process != 0) {
						ProgressPieView mImageView = (ProgressPieView) materialGrid.findViewWithTag("process" + materialID2);
						if (mImageView != null) {
							mImageView.setProgress(process);
						}
					}
				}

				break;


			case 10:
				dismissLoading();
				if (responseJson == null || responseJson.equals("")) {
					if (adapter == null || adapter.getCount() == 0) {
						noDataLayout.setVisibility(View.VISIBLE);
						TimedToast.show(R.string.network_bad);
					}
				} else {
					noDataLayout.setVisibility(View.GONE);
					Gson gson = new Gson();
					com.google.gson.Gson gson2 = gson;
					MaterialResult result = gson2.fromJson(responseJson, MaterialResult.class);
					String resourceUrl = result.getResource_url();
					materials = new ArrayList<>();
					// The parsed list replaces the new ArrayList, so materials is the list Gson
					// built.
					materials = result.getMateriallist();
					for (int i = 0; i < materials.size(); i++) {
						// The server sends icon and picture paths relative to resource_url, which
						// is prefixed here.
						materials.get(i).setMaterial_icon(resourceUrl + materials.get(i).getMaterial_icon());
						materials.get(i).setMaterial_pic(resourceUrl + materials.get(i).getMaterial_pic());
						if (materialRecordStore.getMaterialById(materials.get(i).getId()) != null) {
							materials.get(i).setIs_new(0);
						}
					}

					ServiceUtils.refreshMaterialStates(activity, materials);
					// The list is cached before the ad placeholder is inserted, so the stored JSON
					// holds only real materials.
					SettingsUtil.setFxMaterialJson(activity, gson.toJson(materials));
					if (MaterialStoreListAdHandle.getInstance().isAdSuccess() && materials.size() >= 2) {
						adView.setVisibility(View.VISIBLE);
						int position = 0;
						// With 2 or 3 items the ad goes at a random index from 1 to size (size
						// means the end); with more it goes at 1 to 4, so it never takes the first
						// slot.
						if (materials.size() <= 3) {
							position = (int) (Math.random() * materials.size()) + 1;
						} else {
							position = (int) (Math.random() * 4.0) + 1;
						}
						Material ad = new Material();
						// A Material with adType 1 and no other data marks the slot where the
						// adapter places a list ad.
						ad.setAdType(1);
						materials.add(position, ad);
					}

					if (materials.size() <= 0) {
						adView.setVisibility(View.GONE);
					} else {
						adView.setVisibility(View.VISIBLE);
					}
					pageIndex = 1;
					// A refresh replaces the adapter contents and restarts paging at page 1.
					adapter.clearMaterials();
					adapter.appendMaterials(materials, true);
					materialGrid.hideMoreProgress();
				}
				break;
			case 11:
				dismissLoading();
				com.google.gson.Gson gson2 = new Gson();
				MaterialResult result = gson2.fromJson(responseJson, MaterialResult.class);
				String resourceUrl = result.getResource_url();
				pageMaterials = new ArrayList<>();
				pageMaterials = result.getMateriallist();
				for (int i = 0; i < pageMaterials.size(); i++) {
					pageMaterials.get(i).setMaterial_icon(resourceUrl + pageMaterials.get(i).getMaterial_icon());
					pageMaterials.get(i).setMaterial_pic(resourceUrl + pageMaterials.get(i).getMaterial_pic());
					if (materialRecordStore.getMaterialById(pageMaterials.get(i).getId()) != null) {
						pageMaterials.get(i).setIs_new(0);
					}
				}
				ServiceUtils.refreshMaterialStates(activity, pageMaterials);
				// The page is added to the full list, but only the new page is passed to the
				// adapter's setMaterials.
				materials.addAll(pageMaterials);
				adapter.setMaterials(pageMaterials);
				materialGrid.hideMoreProgress();
				break;
			}
		}
	};

}

/*
 * Shows a grid of site entries read from the download controller's storage, loading them on a
 * worker thread the first time the fragment is made visible to the user after it attaches or after
 * its view is rebuilt. The worker reports through a ResponseCallback whose methods post work to
 * the handler created with the fragment, so the loading dialog opened in initViews is closed, the
 * adapter is refilled and the empty view is toggled on that handler's thread. The loading flag,
 * cleared in onAttach and onDestroyView, keeps to one load per view lifetime.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.GiphySettingAdapter;
import media.video.music.slideshow.effect.control.AppConfigFetcher.ResponseCallback;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.playback.BusMessage;
import media.video.music.slideshow.effect.playback.MessageListener;
import media.video.music.slideshow.effect.tool.LoadingDialog;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.superlistviewandgridview.SuperHeaderGridview;

/**
 * Lint's ValidFragment check is silenced because the class also has a constructor with arguments;
 * a fragment rebuilt by the framework goes through the empty constructor instead, so its type
 * stays 0 and context stays null until onAttach sets it.
 */
@SuppressLint("ValidFragment")
public class GiphySettingFragment extends Fragment implements AdapterView.OnItemClickListener, MessageListener {

	private int type;
	private Activity activity;
	private Context context;

	private GiphySettingAdapter adapter;
	private SuperHeaderGridview gridView;
	private LoadingDialog loadingDialog = null;
	private RelativeLayout emptyView;
	/**
	 * Set before a load starts and never cleared when the load ends, so repeated visibility hints
	 * start at most one load until onAttach or onDestroyView clears it.
	 */
	private boolean loading;
	/**
	 * Replaced as a whole by the worker thread in loadSites; the callbacks then hand this field to
	 * the adapter.
	 */
	List<SiteInfoBean> siteList = new ArrayList<SiteInfoBean>();

             public GiphySettingFragment(){

		}
	/**
	 * The context must be an Activity here, because it is cast at once; onAttach later overwrites
	 * both fields with the attaching activity.
	 */
	public GiphySettingFragment(Context context,int type) {

		LogUtil.info("MaterialGiphySettingFragment",
				type + "===>" + "initFragment");
		this.context = context;
		this.activity = (Activity) context;
		this.type = type;
	}

	
	@Override
	public void onAttach(Activity activity) {
		LogUtil.info("MaterialGiphySettingFragment",
				type + "===>" + "onAttach");
		
		this.activity = activity; // 获取Activity
		this.context = this.activity;

		// Clearing the flag here lets a freshly attached instance load again when it next becomes
		// visible.
		loading = false;
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.info("MaterialGiphySettingFragment",
				type + "===>" + "onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		LogUtil.info("MaterialGiphySettingFragment",
				type + "===>" + "onDestroyView");
		// The view and its adapter are going away, so the next visible hint must be allowed to
		// load into the new view.
		loading = false;

		if (adapter != null) {
			adapter.release();
		}

	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtil.info("MaterialGiphySettingFragment",
				type + "===>" + "onDetach");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LogUtil.info("MaterialGiphySettingFragment",
				type + "===>" + "onCreateView");

		// Falls back first to the hosting activity, then to the application object, so the adapter
		// below always gets some context.
		if(null == context){
			context = getActivity();
		}
		
		if(null == context){
			context = VideoEditorApplication.getInstance();
		}
		
		View view = inflater.inflate(R.layout.fragment_material_giphy_setting,
				container, false);

		initViews(view);
		return view;

	}

	/**
	 * Builds the adapter on the shared siteList, which starts empty, and opens the loading dialog;
	 * the dialog stays up until one of the load callbacks dismisses it.
	 */
	public void initViews(View view) {
       
		 gridView = (SuperHeaderGridview) view
				.findViewById(media.video.music.slideshow.effect.R.id.listview_material_setting);


		
		 adapter = new GiphySettingAdapter(context,siteList,type);
	
		gridView.setAdapter(adapter);
		
		emptyView = (RelativeLayout) view
				.findViewById(media.video.music.slideshow.effect.R.id.rl_nodata_material_setting);

		// loading
		loadingDialog = LoadingDialog.showProgress(this.context);
		// The back key can close the dialog, but a tap outside it cannot.
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogUtil.info("MaterialGiphySettingFragment",
				type + "===>" + "onActivityCreated");
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		LogUtil.info("MaterialGiphySettingFragment",
				type + "===>" + "setUserVisibleHint" + "="
						+ isVisibleToUser);

		if (isVisibleToUser) {
			// Needs a context, which exists only after onAttach or the argument constructor; with
			// none, the hint is only passed to the superclass.
			if (loading == false && this.context!=null) {
				loading = true;
				
				// With no activity known and none attached yet, the method returns before loading
				// and before calling the superclass.
				if(null == activity){
					if (getActivity() == null) {
						return;
					}else {
						activity = getActivity();
					}
				}
				
				loadSites(new ResponseCallback() {

					@Override
					public void onSuccess(Object object) {

						// Both callbacks run on the worker thread, so every view change is posted
						// to the handler instead of done inline.
						handler.post(new Runnable() {

							@Override
							public void run() {

								if (GiphySettingFragment.this.context != null) {
									if (!((Activity) GiphySettingFragment.this.context)
											.isFinishing()) {
										if (loadingDialog != null
												&& loadingDialog.isShowing()) {
											loadingDialog.dismiss();
										}
									}
								}

								// The worker has already replaced siteList with the loaded list;
								// an empty list still succeeds and ends with the empty view shown.
								if (siteList != null && adapter != null) {
									adapter.setItems(siteList);

								}

								if (adapter != null && adapter.getCount() != 0) {
									emptyView.setVisibility(View.GONE);
								} else {
									emptyView.setVisibility(View.VISIBLE);
								}
							}
						});
					}

					@Override
					public void onFailed(String message) {

						handler.post(new Runnable() {

							@Override
							public void run() {

								if (GiphySettingFragment.this.context != null) {
									if (!((Activity) GiphySettingFragment.this.context)
											.isFinishing()) {
										if (loadingDialog != null
												&& loadingDialog.isShowing()) {

											loadingDialog.dismiss();
										}
									}
								}

								if (adapter != null
										&& adapter.getCount() != 0) {
									emptyView.setVisibility(View.GONE);
									
								} else {
									emptyView.setVisibility(View.VISIBLE);
									
									
								}

								// Shows the failure text passed by loadSites.
								TimedToast.show(message,
										-1, 1);
							}
						});

					}
				});

			}

		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Reads the list off the calling thread and reports exactly once: onSuccess when a list came
	 * back, even an empty one, and onFailed("error") only for null.
	 */
	private void loadSites(final ResponseCallback callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				siteList = VideoEditorApplication.getInstance().getDownloadController().storage
						.getSiteInfoList();
				if(siteList!=null){
					callback.onSuccess(siteList);
					}
					else{
					 callback.onFailed("error"); }
				
		}

		}).start();
	}
	
	/**
	 * Built with no Looper argument, so it runs posted work on the thread that constructed the
	 * fragment; its message cases do nothing, and only post is used.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				break;
			case 1:
				break;
			case 2:
				break;
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports the host activity to the analytics session on resume and pause.
		MobclickAgent.onResume(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(activity);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		LogUtil.info("MaterialGiphySettingFragment","MaterialGiphySettingFragment"
				+ type + "===>" + "onActivityResult: requestCode:"
				+ requestCode + "  resultCode:" + resultCode);

	}
	
	@Override
	public void onMessage(BusMessage message) {


	}


}

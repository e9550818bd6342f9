/*
 * A fragment that shows, in a grid, the locally stored materials of type 5. They are loaded once
 * per view lifetime, the first time the page becomes visible. setUserVisibleHint starts
 * loadMaterials on a worker thread. The thread reports through a ResponseCallback, whose handlers
 * post back through the handler field to fill the adapter, dismiss the loading dialog and toggle
 * the empty view. The dataLoaded flag is shared by these steps and is cleared again in onAttach
 * and onDestroyView.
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
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.MaterialGridAdapter2;
import media.video.music.slideshow.effect.control.AppConfigFetcher.ResponseCallback;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.playback.BusMessage;
import media.video.music.slideshow.effect.playback.MessageListener;
import media.video.music.slideshow.effect.tool.LoadingDialog;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.superlistviewandgridview.SuperHeaderGridview;

/**
 * The lint check is suppressed because of the argument constructor. When the framework recreates
 * the fragment it uses the no-argument one, so materialType stays 0 and context stays null until
 * onAttach.
 */
@SuppressLint(value = "ValidFragment")
public class MaterialStickerFragment6 extends Fragment implements MessageListener {
	private SuperHeaderGridview materialGrid;
	private MaterialGridAdapter2 adapter;
	private RelativeLayout emptyView;
	private Context context;
	private Activity activity;
	/**
	 * This is set just before a load starts, so repeated visibility hints do not start a second
	 * thread.
	 */
	private boolean dataLoaded;
	private LoadingDialog loadingDialog = null;
	/**
	 * This appears only in log messages; the query always asks storage for type 5.
	 */
	private int materialType;
	public MaterialStickerFragment6() {

	}

	/**
	 * The context is cast to Activity, so it must be one.
	 */
	public MaterialStickerFragment6(Context context, int materialType) {
		LogUtil.info("MaterialStickerFragment", materialType + "===>initFragment");
		this.context = context;
		this.activity = (Activity) context;
		this.materialType = materialType;
	}

	@Override
	public void onAttach(Activity activity) {
		LogUtil.info("MaterialStickerFragment", materialType + "===>onAttach");
		this.activity = activity;
		this.context = activity;
		// Clearing this lets the page load again after it is re-attached.
		dataLoaded = false;
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.info("MaterialStickerFragment", materialType + "===>onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtil.info("MaterialStickerFragment", materialType + "===>onDestroyView");
		dataLoaded = false;
		if (adapter != null)
			adapter.clearCache();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtil.info("MaterialStickerFragment", materialType + "===>onDetach");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.info("MaterialStickerFragment", materialType + "===>onCreateView");
		// The fallback order is the stored context, then the host activity, then the application
		// instance.
		if (context == null)
			context = this.getActivity();
		if (context == null) {
			context = VideoEditorApplication.getInstance();
		}
		
		View inflate = inflater.inflate(R.layout.fragment_material_theme_setting,container, false);
		initViews(inflate);
		return inflate;
		
	}

	public void initViews(View inflate) {
		materialGrid = (SuperHeaderGridview) inflate.findViewById(media.video.music.slideshow.effect.R.id.listview_material_setting);
		materialGrid.getList().setSelector(R.drawable.listview_select);
		materialGrid.getSwipeToRefresh().setEnabled(false);
		emptyView = (RelativeLayout) inflate.findViewById(media.video.music.slideshow.effect.R.id.rl_nodata_material_setting);
		// The dialog shows as soon as the view is built, and either load callback dismisses it.
		loadingDialog = LoadingDialog.showProgress(context);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);


	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogUtil.info("MaterialStickerFragment", materialType + "===>onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		LogUtil.info("MaterialStickerFragment", materialType + "===>setUserVisibleHint=" + isVisibleToUser);
		if (isVisibleToUser && !dataLoaded && context != null) {
			// The flag is set before the activity check, so an early return below leaves it set
			// until onAttach or onDestroyView clears it.
			dataLoaded = true; 
			if (activity == null) {
				if (getActivity() != null) {
					activity = getActivity();
				} else {
					return;
				}
			}

			loadMaterials(new ResponseCallback() {

				@Override
				public void onSuccess(final Object result) {
					// Callbacks arrive on the loading thread, and posting to the handler moves the
					// adapter and view changes onto the handler's thread.
					handler.post(new Runnable() {

						@Override
						public void run() {
							// The dialog is dismissed only while the host activity is not
							// finishing.
							if (context != null && !((Activity) context).isFinishing()) {
								if (loadingDialog != null && loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
							}
							// The result is the list passed by loadMaterials, which is never null
							// on this path.
							materials = (List<Material>) result;
							adapter = new MaterialGridAdapter2(context, materials, 0);
							materialGrid.setAdapter(adapter);
							// For example, an empty stored list gives a count of 0, so the empty
							// view is shown.
							if (adapter != null && adapter.getCount() != 0) {
								emptyView.setVisibility(View.GONE);
							} else {
								emptyView.setVisibility(View.VISIBLE);
							}
						}
					});

				}

				@Override
				public void onFailed(final String message) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (context != null && !((Activity) context).isFinishing()) {
								if (loadingDialog != null && loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
							}

							// A failure keeps any earlier adapter, and the empty view appears only
							// if nothing is listed yet.
							if (adapter != null && adapter.getCount() != 0) {
								emptyView.setVisibility(View.GONE);
							} else {
								emptyView.setVisibility(View.VISIBLE);
							}
							TimedToast.show(message, -1, 1);
						}
					});

				}
			});
		}

		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Storage is queried off the main thread. A null result calls onFailed("error"), while any
	 * list, even an empty one, calls onSuccess.
	 */
	private void loadMaterials(final ResponseCallback callback) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				List<Material> materialList = VideoEditorApplication.getInstance().getDownloadController().storage
						.getMaterialsByType(5);
				if (materialList != null) {
					callback.onSuccess(materialList);
				} else {
					callback.onFailed("error");
				}
			}
		}).start();
	}

	/**
	 * Bus messages are accepted but ignored.
	 */
	@Override
	public void onMessage(BusMessage message) {
	}


	@Override
	public void onResume() {
		super.onResume();
		// The analytics session is paired with the onPause call below, using the host activity.
		MobclickAgent.onResume(activity);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(activity);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.info("MaterialStickerFragment", "MaterialStickerFragment" + materialType + "===>onActivityResult: requestCode:"
				+ requestCode + "  resultCode:" + resultCode);
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the fragment, and
	 * that thread runs the posted callback runnables. handleMessage has no cases, so the handler
	 * is used only through post.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
	};
	/**
	 * This is replaced by each successful load and shared with the adapter built from it.
	 */
	List<Material> materials = new ArrayList<Material>();
}

/*
 * Shows a grid of locally stored materials inside a header grid view and fills it the first time
 * the page becomes visible to the user. onCreateView builds the grid, an adapter over the shared
 * materials list and a loading dialog. setUserVisibleHint(true) then starts loadMaterials on a
 * worker thread, and its callback posts back through the handler to dismiss the dialog, update the
 * adapter and toggle the no-data layout. The loadStarted flag limits this to one load per attach
 * or view lifetime.
 */
package media.video.music.slideshow.effect.material;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import media.video.music.slideshow.effect.adapter.MaterialGridAdapter3;
import media.video.music.slideshow.effect.control.AppConfigFetcher;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.playback.BusMessage;
import media.video.music.slideshow.effect.playback.MessageListener;
import media.video.music.slideshow.effect.tool.LoadingDialog;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.superlistviewandgridview.SuperHeaderGridview;

/**
 * Suppresses the lint check for fragments with non-default constructors, which the two-argument
 * constructor below triggers.
 */
@SuppressLint("ValidFragment")
public class MaterialStickerFragment4 extends Fragment implements
		AdapterView.OnItemClickListener, MessageListener {

	private SuperHeaderGridview gridView;
	private MaterialGridAdapter3 adapter;
	private RelativeLayout noDataLayout;
	private LoadingDialog loadingDialog = null;
	private int type;
	/**
	 * Set when a load begins in setUserVisibleHint, and cleared in onAttach and onDestroyView so
	 * that a rebuilt view loads again.
	 */
	private boolean loadStarted;
	private Context context;
	private Activity activity;

	@SuppressLint("ValidFragment")
	public MaterialStickerFragment4(Context context, int type) {
		LogUtil.info("MaterialStickerFragment", type + "===>initFragment");
		this.context = context;
		this.activity = (Activity) context;
		this.type = type;
	}

	/**
	 * Leaves type at 0 and context null until onAttach supplies the activity.
	 */
	public MaterialStickerFragment4() {
	}

	@Override
	public void onAttach(Activity activity) {
		LogUtil.info("MaterialStickerFragment", type + "===>onAttach");
		this.activity = activity;
		this.context = activity;
		loadStarted = false;
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.info("MaterialStickerFragment", type + "===>onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtil.info("MaterialStickerFragment", type + "===>onDestroyView");
		// The grid and adapter are rebuilt by the next onCreateView, so the next visible hint has
		// to reload, and the old adapter's cache is released here.
		loadStarted = false;
		if (adapter != null) {
			adapter.clearCache();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtil.info("MaterialStickerFragment", type + "===>onDetach");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		LogUtil.info("MaterialStickerFragment", type + "===>onCreateView");
		View fragmentView = null;
		// Takes the context set by the constructor or onAttach first, then the host activity, and
		// finally the application as a last fallback.
		if (context == null) {
			context = getActivity();
		}
		if (context == null) {
			context = VideoEditorApplication.getInstance();
		}
		fragmentView = inflater.inflate(
				R.layout.fragment_material_theme_setting, container, false);
		initView(fragmentView);
		return fragmentView;

	}

	public void initView(View v) {
		gridView = (SuperHeaderGridview) v
				.findViewById(media.video.music.slideshow.effect.R.id.listview_material_setting);
		gridView.getSwipeToRefresh().setEnabled(false);
		gridView.getList().setSelector(R.drawable.listview_select);
		noDataLayout = (RelativeLayout) v
				.findViewById(media.video.music.slideshow.effect.R.id.rl_nodata_material_setting);
		// The adapter starts with whatever list the materials field holds now, and loaded results
		// reach it later through setMaterials.
		adapter = new MaterialGridAdapter3(context, materials, 5);
		gridView.setAdapter(adapter);

		// The dialog shows as soon as the view exists and is dismissed by whichever callback runs;
		// back cancels it, but a touch outside does not.
		loadingDialog = LoadingDialog.showProgress(context);

		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);

	}

	List<Material> materials = new ArrayList<Material>();
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			default:
				break;
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {

	}

	public void onActivityCreated(Bundle savedInstanceState) {
		LogUtil.info("MaterialStickerFragment", type + "===>onActivityCreated");
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		LogUtil.info("MaterialStickerFragment", type + "===>setUserVisibleHint="
				+ isVisibleToUser);
		if (isVisibleToUser == true) {
			// When no activity can be found the method returns with loadStarted already true, so
			// nothing loads until onAttach or onDestroyView clears the flag.
			if (!loadStarted && context != null) {
				loadStarted = true;
				if (activity == null) {
					if (getActivity() == null) {
						return;
					}
					activity = getActivity();
				}

				loadMaterials(new AppConfigFetcher.ResponseCallback() {

					@Override
					public void onSuccess(final Object result) {
						// Callbacks arrive on the worker thread, so the UI work is posted to the
						// handler, which is bound to the looper of the thread that constructed the
						// fragment.
						handler.post(new Runnable() {

							@Override
							public void run() {
								// Skips dismissal when the activity is finishing or the dialog is
								// already gone.
								if (context != null
										&& !((Activity) context).isFinishing()
										&& loadingDialog != null
										&& loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								// The loaded list replaces the field, so an empty list gives the
								// adapter a count of 0 and the no-data layout becomes visible.
								materials = (List<Material>) result;
								if (materials != null && adapter != null) {
									adapter.setMaterials(materials);
								}

								if (adapter != null
										&& adapter.getCount() != 0) {
									noDataLayout.setVisibility(View.GONE);
								} else {
									noDataLayout.setVisibility(View.VISIBLE);
								}
							}
						});

					}

					@Override
					public void onFailed(final String error) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (context != null
										&& !((Activity) context).isFinishing()
										&& loadingDialog != null
										&& loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}

								// On failure the adapter keeps any earlier items, and the no-data
								// layout appears only if it holds none.
								if (adapter != null
										&& adapter.getCount() != 0) {
									noDataLayout.setVisibility(View.GONE);
								} else {
									noDataLayout.setVisibility(View.VISIBLE);
								}
								TimedToast.show(error, -1, 1);

							}
						});
					}
				});

			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	// Queries the local material store on a background thread.
	private void loadMaterials(final AppConfigFetcher.ResponseCallback callback) {

		// Each call starts a new thread that invokes exactly one callback: a null result calls
		// onFailed("error"), and any list, including an empty one, calls onSuccess.
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<Material> materials = VideoEditorApplication.getInstance().getDownloadController().storage
						.getMaterialsByType(1);
				if (materials != null) {
					callback.onSuccess(materials);
				} else {
					callback.onFailed("error");
				}
			}
		}).start();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics session for the host activity; onPause below ends it.
		MobclickAgent.onResume(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(activity);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only logs the request and result codes and returns no result of its own.
		LogUtil.info("MaterialStickerFragment", "MaterialStickerFragment" + type
				+ "===>onActivityResult: requestCode:" + requestCode
				+ "  resultCode:" + resultCode);
	}

	@Override
	public void onMessage(BusMessage busMessage) {
	}

}

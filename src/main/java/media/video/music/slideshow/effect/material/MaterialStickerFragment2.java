/*
 * Shows downloaded stickers in a grid read from local storage the first time the page becomes
 * visible. setUserVisibleHint sets loaded and calls loadMaterials, which reads materials of type
 * 10 on a worker thread and reports through a callback. Both callback branches post back to the
 * handler, so the adapter, dialog and no-data layout change on the handler's thread. loaded is
 * reset in onAttach and onDestroyView so that a new view loads again. Pull-to-refresh is turned
 * off in initViews.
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
import media.video.music.slideshow.effect.control.AppConfigFetcher;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.playback.BusMessage;
import media.video.music.slideshow.effect.playback.MessageListener;
import media.video.music.slideshow.effect.tool.LoadingDialog;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.superlistviewandgridview.SuperHeaderGridview;

/**
 * The lint suppression covers the constructor with arguments; a fragment built with the empty
 * constructor gets context and activity from onAttach and keeps type at 0.
 */
@SuppressLint("ValidFragment")
public class MaterialStickerFragment2 extends Fragment
        implements MessageListener {

    private SuperHeaderGridview superHeaderGridView;

    private MaterialGridAdapter2 stickerAdapter;
    private Context context;
    private Activity activity;
    private int type;
    /**
     * Guards against repeated loads; it is set before loading starts and cleared on attach and
     * when the view is destroyed.
     */
    private boolean loaded;
    private LoadingDialog loadingDialog = null;

    private RelativeLayout noDataLayout;

    /**
     * Replaced as a whole by each successful load, and the new list is handed to a fresh adapter.
     */
    List<Material> materials = new ArrayList<Material>();


    public MaterialStickerFragment2() {
    }

    public MaterialStickerFragment2(Context context, int type) {
        LogUtil.info("MaterialStickerFragment", type + "===>initFragment");
        this.context = context;
        this.activity = (Activity) context;
        this.type = type;
    }

    /**
     * There are no message cases; it is used only through post to move callback results onto its
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }

    };

    @Override
    public void onAttach(Activity activity) {
        LogUtil.info("MaterialStickerFragment", type + "===>onAttach");
        this.activity = activity;
        this.context = activity;
        loaded = false;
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
        // Clearing loaded lets the next visible hint reload into the recreated view, and the
        // adapter cache is released along with the old view.
        loaded = false;
        if (stickerAdapter != null) {
            stickerAdapter.clearCache();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.info("MaterialStickerFragment", type + "===>onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.info("MaterialStickerFragment", type + "===>onCreateView");
        // Falls back first to the host activity and then to the application object, so inflating
        // and the dialog always have a context.
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }
        View contentView = inflater.inflate(R.layout.fragment_material_theme_setting, container, false);

        initViews(contentView);

        return contentView;
    }

    public void initViews(View contentView) {
        superHeaderGridView = (SuperHeaderGridview) contentView.findViewById(media.video.music.slideshow.effect.R.id.listview_material_setting);
        superHeaderGridView.getSwipeToRefresh().setEnabled(false);
        superHeaderGridView.getList().setSelector(R.drawable.listview_select);
        noDataLayout = (RelativeLayout) contentView.findViewById(media.video.music.slideshow.effect.R.id.rl_nodata_material_setting);

        loadingDialog = LoadingDialog.showProgress(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.info("MaterialStickerFragment", type + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.info("MaterialStickerFragment", type + "===>setUserVisibleHint=" + isVisibleToUser);
        if (isVisibleToUser) {
            // loaded is set before the load starts, so a second visible hint during the load does
            // not start another one.
            if (!loaded && context != null) {

                loaded = true;

                // Returns without loading when no activity is available, but loaded stays true
                // until onAttach or onDestroyView resets it.
                if (activity == null) {
                    if (getActivity() == null) {
                        return;
                    } else {
                        activity = getActivity();
                    }
                }

                loadMaterials(new AppConfigFetcher.ResponseCallback() {
                    @Override
                    public void onSuccess(final Object responseData) {

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Casts context to Activity and dismisses the dialog only while
                                // that activity is not finishing and the dialog is showing.
                                if (context != null && !((Activity) context).isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                materials = (List<Material>) responseData;
                                stickerAdapter = new MaterialGridAdapter2(context, materials, 2);
                                superHeaderGridView.setAdapter(stickerAdapter);
                                if (stickerAdapter == null || stickerAdapter.getCount() == 0) {
                                    noDataLayout.setVisibility(View.VISIBLE);
                                } else {
                                    noDataLayout.setVisibility(View.GONE);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(final String errorMessage) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (context != null && !((Activity) context).isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                // A failure keeps any existing adapter; the no-data layout appears
                                // only when there is nothing to show.
                                if (stickerAdapter == null || stickerAdapter.getCount() == 0) {
                                    noDataLayout.setVisibility(View.VISIBLE);
                                } else {
                                    noDataLayout.setVisibility(View.GONE);
                                }
                                TimedToast.show(errorMessage, -1, 1);
                            }
                        });
                    }
                });
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Reads storage on a new thread and calls the callback on that same thread: a non-null list
     * goes to onSuccess, and null goes to onFailed with "error".
     */
    private void loadMaterials(final AppConfigFetcher.ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Material> materials = VideoEditorApplication.getInstance().getDownloadController().storage.getMaterialsByType(10);

                if (materials != null) {
                    callback.onSuccess(materials);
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
    public void onMessage(BusMessage msg) {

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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the codes; the superclass method is not called.
        LogUtil.info("MaterialStickerFragment", "MaterialStickerFragment" + type + "===>onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode);
    }

}

/*
 * Shows the materials stored under type code 8 in the application's download storage as a
 * three-column grid, with a no-data layout when nothing is found. The first visible hint sets the
 * loading flag and calls loadMaterials. loadMaterials reads storage on a new thread and reports to
 * a callback. The callback posts back through the handler to dismiss the loading dialog, build the
 * adapter and set the no-data layout's visibility. The callback uses views from initView, so
 * onCreateView must have run first. onDestroyView and onAttach reset the flag so the list can load
 * again.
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
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.MaterialGridAdapter;
import media.video.music.slideshow.effect.control.AppConfigFetcher;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.playback.BusMessage;
import media.video.music.slideshow.effect.playback.MessageListener;
import media.video.music.slideshow.effect.tool.LoadingDialog;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.superlistviewandgridview.SuperHeaderGridview;

@SuppressLint("ValidFragment")
public class MaterialStickerFragment5 extends Fragment implements MessageListener {

    /**
     * Replaced by the list from storage on each successful load; this is the list the adapter is
     * built on.
     */
    List<Material> materialList = new ArrayList<Material>();

    /**
     * Used only in log messages here.
     */
    private int index;
    private MaterialGridAdapter adapter;
    private SuperHeaderGridview gridView;
    private RelativeLayout noDataLayout;
    private LoadingDialog loadingDialog = null;
    private Context context;
    private Activity activity;
    /**
     * Set when a load starts and cleared in onAttach and onDestroyView, so each attached view
     * loads once.
     */
    private boolean loading;

    /**
     * Leaves context, activity and index unset; onAttach and onCreateView fill them in later.
     */
    public MaterialStickerFragment5(){

    }

    /**
     * The cast needs an Activity; any other Context throws ClassCastException here.
     */
    public MaterialStickerFragment5(Context context, int index){
        LogUtil.info("MaterialStickerFragment", index+"===>initFragment");
        this.context = context;
        this.activity = (Activity) context;
        this.index = index;
    }

    @Override
    public void onAttach(Activity activity) {
        LogUtil.info("MaterialStickerFragment", index+"===>onAttach");
        // Replaces whatever the constructor stored with the activity actually attached.
        this.activity = activity;
        this.context = this.activity;
        this.loading = false;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.info("MaterialStickerFragment", index+"===>onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.info("MaterialStickerFragment", index+"===>onDestroyView");
        this.loading = false;
        if(this.adapter != null){
            this.adapter.clearCache();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.info("MaterialStickerFragment", index+"===>onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        LogUtil.info("MaterialStickerFragment", index+"===>onCreateView");
        // Falls back first to getActivity(), then to the application instance, so inflation and
        // the dialog always get some context.
        if(context == null){
            context = getActivity();
        }
        if(this.context == null){
            this.context = VideoEditorApplication.getInstance();
        }
        View view =  layoutInflater.inflate(R.layout.fragment_material_theme_setting, viewGroup, false);
        initView(view);
        return view;
    }

    public void initView(View view) {

        gridView = (SuperHeaderGridview) view.findViewById(media.video.music.slideshow.effect.R.id.listview_material_setting);
        // Pull-to-refresh is off; loading starts only from setUserVisibleHint.
        gridView.getSwipeToRefresh().setEnabled(false);
        gridView.getList().setSelector(R.drawable.listview_select);
        noDataLayout = (RelativeLayout) view
                .findViewById(media.video.music.slideshow.effect.R.id.rl_nodata_material_setting);
        // 界面载入
        loadingDialog = LoadingDialog.showProgress(context);
        // The dialog appears as soon as the view is built, before any load starts; the load
        // callbacks dismiss it, or the user can cancel it with back.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }


    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.info("MaterialStickerFragment", index+"===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.info("MaterialStickerFragment", index+"===>setUserVisibleHint="+isVisibleToUser);
        // The flag is set before the activity check, so if getActivity() is still null the method
        // returns with loading true and no load runs until onAttach or onDestroyView clears it.
        if (isVisibleToUser && !this.loading && this.context != null) {
            this.loading = true;
            if(this.activity == null){
                if(getActivity() == null){
                    return;
                }
                this.activity = getActivity();
            }
            loadMaterials(new AppConfigFetcher.ResponseCallback(){
                @Override
                public void onSuccess(Object object) {
                    // The callbacks are invoked on the worker thread, so all view work is posted
                    // to the handler.
                    MaterialStickerFragment5.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 关闭loading
                            if (context != null && !((Activity) context).isFinishing() && loadingDialog != null
                                    && loadingDialog.isShowing()) {
                                // Dismisses only while the activity is not finishing and the
                                // dialog is still showing.
                                loadingDialog.dismiss();
                            }
                            // loadMaterials hands a List<Material> to onSuccess, so this unchecked
                            // cast matches.
                            List<Material> materials = (List<Material>) object;
                            materialList = materials;

                            // Each success builds a new adapter and sets it on the grid, replacing
                            // the previous one.
                            adapter = new MaterialGridAdapter(context, materialList, 3);
                            gridView.setAdapter(adapter);
                            // An empty list from storage counts as a success but still shows the
                            // no-data layout.
                            if (adapter == null || adapter.getCount() == 0) {
                                noDataLayout.setVisibility(View.VISIBLE);
                            } else {
                                noDataLayout.setVisibility(View.GONE);
                            }

                        }
                    });
                }

                @Override
                public void onFailed(String string) {
                    MaterialStickerFragment5.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 关闭loading
                            if (context != null && !((Activity) context).isFinishing() && loadingDialog != null
                                    && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // A failure keeps any adapter from an earlier load, so old items stay
                            // visible and no-data shows only when there are none.
                            if (adapter == null
                                    || adapter.getCount() == 0) {
                                noDataLayout.setVisibility(View.VISIBLE);
                            } else {
                                noDataLayout.setVisibility(View.GONE);
                            }
                            // Shows the message passed to onFailed, which from loadMaterials is
                            // "error".
                            TimedToast.show(string, -1, Toast.LENGTH_LONG);
                        }
                    });
                }
            });
        }
        // Called after the load check, so the framework records the hint whether or not a load
        // started.
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 加载物料
     */
    private void loadMaterials(final AppConfigFetcher.ResponseCallback callback) {

        // Each call starts its own thread for the storage query, keeping it off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                VideoEditorApplication application = VideoEditorApplication.getInstance();
                // A null result goes to onFailed; any list, even an empty one, goes to onSuccess.
                List<Material> materials = application.getDownloadController().storage.getMaterialsByType(8);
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
        // activity is set in onAttach, which runs before onResume.
        MobclickAgent.onResume(this.activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this.activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the result; nothing is forwarded or handled.
        LogUtil.info("MaterialStickerFragment", "MaterialStickerFragment"+index + "===>onActivityResult: requestCode:" + requestCode
                + "  resultCode:" + resultCode);
    }


    /**
     * The handler is created with the fragment on the constructing thread's looper and ignores
     * every message; the load callbacks only use post.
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
    public void onMessage(BusMessage message) {

    }
}

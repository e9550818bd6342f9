/*
 * Lists downloaded materials in a ListView, loading them the first time the fragment becomes
 * visible to the user. setUserVisibleHint starts loadMaterials, which reads materials of type 4
 * from the download controller's storage on a new thread and reports back through an
 * AppConfigFetcher.ResponseCallback. The callbacks post to handler, dismiss the loading dialog,
 * pass the list to the EmojiSettingAdapter, and show the no-data layout when the adapter is empty.
 * loadStarted limits loading to once, and onAttach and onDestroyView reset it. onResume and
 * onPause report the activity to MobclickAgent.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.EmojiSettingAdapter;
import media.video.music.slideshow.effect.control.AppConfigFetcher;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.playback.BusMessage;
import media.video.music.slideshow.effect.playback.MessageListener;
import media.video.music.slideshow.effect.tool.LoadingDialog;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;

@SuppressLint("ValidFragment")
public class SoundEffectSettingFragment extends Fragment implements AdapterView.OnItemClickListener, MessageListener {

    /**
     * Set by newInstance and again in onAttach; if it is still null, onCreateView falls back to
     * the activity and then to the application instance.
     */
    private Context context;
    private Activity activity;

    /**
     * Also stored in the arguments and read back in onCreateView, because fields set in
     * newInstance are lost when the system re-creates the fragment through its no-argument
     * constructor.
     */
    private int type;

    private ListView listView;
    private EmojiSettingAdapter adapter;

    /**
     * True once a load has begun, so repeated visibility hints do not start a second load;
     * onAttach and onDestroyView clear it so that a new view loads again.
     */
    private boolean loadStarted;

    private RelativeLayout noDataLayout;

    private LoadingDialog loadingDialog = null;

    /**
     * The adapter is built on this list, which starts empty; onSuccess replaces the field with the
     * loaded list.
     */
    List<Material> materials = new ArrayList<Material>();

    /**
     * Creates a fragment for the given material type.
     *
     * @param context
     * @param type
     * @return the new fragment
     */
    public static SoundEffectSettingFragment newInstance(Context context, int type) {
        LogUtil.info("MaterialAudioSettingFragment", type + "===>initFragment");

        SoundEffectSettingFragment uf = new SoundEffectSettingFragment();
        uf.context = context;
        // The cast is unchecked, so the context passed in must be an Activity.
        uf.activity = (Activity) context;
        uf.type = type;

        Bundle args = new Bundle();
        args.putInt("type", uf.type);
        uf.setArguments(args);
        return uf;
    }

    @Override
    public void onAttach(Activity activity) {
        LogUtil.info("MaterialAudioSettingFragment", type + "===>onAttach");
        this.activity = activity;
        this.context = this.activity;

        loadStarted = false;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.info("MaterialAudioSettingFragment", type + "===>onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.info("MaterialAudioSettingFragment", type + "===>onDestroyView");
        loadStarted = false;
    }

    public void onDetach() {
        super.onDetach();
        LogUtil.info("MaterialAudioSettingFragment", type + "===>onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.info("MaterialAudioSettingFragment", type + "===>onCreateView");
        if (context == null)
            context = getActivity();
        if (context == null)
            context = VideoEditorApplication.getInstance();

        type = getArguments().getInt("type");
        View layout = inflater.inflate(R.layout.fragment_material_setting, container, false);
        initViews(layout);
        return layout;
    }

    /**
     * init views region
     *
     * @param rootView
     */
    public void initViews(View rootView) {
        listView = (ListView) rootView.findViewById(media.video.music.slideshow.effect.R.id.listview_material_setting);
        adapter = new EmojiSettingAdapter(context, materials);
        listView.setAdapter(adapter);

        noDataLayout = (RelativeLayout) rootView.findViewById(media.video.music.slideshow.effect.R.id.rl_nodata_material_setting);

        listView.setOnItemClickListener(this);

        // Shown as soon as the views exist and dismissed by the load callbacks, or by the user
        // since it is cancelable; touching outside it does not close it.
        loadingDialog = LoadingDialog.showProgress(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.info("MaterialAudioSettingFragment", type + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * this method for loading data region
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.info("MaterialAudioSettingFragment", type + "===>setUserVisibleHint=" + isVisibleToUser);
        // Loads only on a visible hint that arrives while a context is set; hints that fail this
        // check start nothing, and a later visible hint can still start the load.
        if ((isVisibleToUser) && !loadStarted && context != null) {
            loadStarted = true;
            if (activity == null) {
                if (getActivity() == null)
                    return;
                else
                    activity = getActivity();
            }

            loadMaterials(new AppConfigFetcher.ResponseCallback() {
                @Override
                public void onSuccess(final Object result) {
                    // The callbacks run on the loader thread, so all view work is posted to
                    // handler, which is bound to the thread that constructed the fragment.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is dismissed only while the activity is not finishing.
                            if (context != null && !((Activity) context).isFinishing() && loadingDialog != null) {
                                if (loadingDialog.isShowing())
                                    loadingDialog.dismiss();
                            }
                            // loadMaterials calls onSuccess only with a non-null list, which may
                            // be empty.
                            materials = (List<Material>) result;
                            if (materials != null && adapter != null) {
                                adapter.setMaterials(materials);
                            }

                            // An empty list from storage shows the no-data layout, just as a
                            // failure does.
                            if (adapter == null || adapter.getCount() == 0) {
                                noDataLayout.setVisibility(View.VISIBLE);
                            } else {
                                noDataLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                }

                @Override
                public void onFailed(final String error) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (context != null && !((Activity) context).isFinishing() && loadingDialog != null) {
                                if (loadingDialog.isShowing())
                                    loadingDialog.dismiss();
                            }
                            if (adapter == null || adapter.getCount() == 0) {
                                noDataLayout.setVisibility(View.VISIBLE);
                            } else {
                                noDataLayout.setVisibility(View.GONE);
                            }
                            // The error text shown here is the literal "error" passed by
                            // loadMaterials.
                            TimedToast.show(error, -1, Toast.LENGTH_LONG);
                        }
                    });
                }
            });
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Handles no message codes; it only carries the Runnables posted by the load callbacks to its
     * thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    /**
     * Runs the storage query on a new thread: a null result becomes onFailed, and any list, even
     * an empty one, becomes onSuccess.
     */
    private void loadMaterials(final AppConfigFetcher.ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Material> dbMaterials;
                dbMaterials = VideoEditorApplication.getInstance().getDownloadController().storage.getMaterialsByType(4);
                if (dbMaterials != null) {
                    callback.onSuccess(dbMaterials);
                } else {
                    callback.onFailed("error");
                }
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the activity field, which onAttach sets before any resume.
        MobclickAgent.onResume(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.info("MaterialAudioSettingFragment", "MaterialAudioSettingFragment" + type + "===>onActivityResult: requestCode:" + requestCode
                + "  resultCode:" + resultCode);
    }

    @Override
    public void onMessage(BusMessage message) {

    }
}

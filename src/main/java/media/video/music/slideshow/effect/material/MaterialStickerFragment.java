/*
 * Lists the fonts already on the device, as returned by FontCenter's local scan, in reverse scan
 * order. The scan runs only after the view exists and the fragment is visible. onCreateView and
 * setUserVisibleHint each set one of the two flags and call loadLocalFonts, so whichever comes
 * last starts the scan. Each successful scan replaces the adapter's contents and toggles the
 * no-data layout. The remaining lifecycle callbacks only log messages and report analytics.
 */
package media.video.music.slideshow.effect.material;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.FontScanCallBack;

import java.util.Collections;
import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.FontListAdapter;
import media.video.music.slideshow.effect.tool.LoadingDialog;
import media.video.music.slideshow.effect.tool.LogUtil;

/**
 * @Description: 本地已下载字体列表
 */
@SuppressLint("ValidFragment")
public class MaterialStickerFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private RelativeLayout noDataLayout;
    private FontListAdapter adapter;
    private LoadingDialog loadingDialog;
    /**
     * Set by the first visible hint and cleared in onAttach and onDestroyView, so a recreated view
     * scans again the next time it becomes visible.
     */
    private boolean dataRequested;
    private Context context;
    private Activity activity;

    private boolean viewReady = false;
    private boolean visibleToUser = false;
    /**
     * Used only in log messages.
     */
    private int fragmentType;

    public MaterialStickerFragment() {
    }

    /**
     * The context must be an Activity, because it is cast without a check.
     */
    public MaterialStickerFragment(Context context, int fragmentType) {
        LogUtil.info("MaterialStickerFragment", fragmentType + "===>initFragment");
        this.context = context;
        this.activity = (Activity) context;
        this.fragmentType = fragmentType;

    }

    @Override
    public void onAttach(Activity activity) {
        LogUtil.info("MaterialStickerFragment", fragmentType + "===>onAttach");
        this.activity = activity;
        this.context = this.activity;
        dataRequested = false;
        super.onAttach(activity);
    }

    /**
     * Requires both flags. On success it clears the adapter and then adds the scanned list
     * reversed in place, so [A, B, C] is shown as C, B, A. On failure the existing rows stay, and
     * no-data appears only if the list is empty.
     */
    private void loadLocalFonts() {
        if (viewReady && visibleToUser) {
            FontCenter.getInstance().getLocalFontList(new FontScanCallBack() {

                @Override
                public void onSuccess(List<Font> fonts) {
                    adapter.clear();
                    Collections.reverse(fonts);
                    adapter.addFonts(fonts);
                    adapter.notifyDataSetChanged();

                    if (adapter == null || adapter.getCount() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(String arg0) {
                    if (adapter == null || adapter.getCount() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                    }
                    LogUtil.error("", arg0);

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.info("MaterialStickerFragment", fragmentType + "===>onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.info("MaterialStickerFragment", fragmentType + "===>onDestroyView");
        // Reset so that the next visible hint after the view is recreated triggers a new scan.
        dataRequested = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.info("MaterialStickerFragment", fragmentType + "===>onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.info("MaterialStickerFragment", fragmentType + "===>onCreateView");
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }
        View view = inflater.inflate(R.layout.fragment_material_font_setting, container, false);
        initViews(view);
        // The flag is set before the call below, so a fragment that is already visible scans at
        // once; otherwise the visible hint starts the scan.
        viewReady = true;
        loadLocalFonts();
        return view;
    }


    public void initViews(View view) {
        listView = (ListView) view.findViewById(media.video.music.slideshow.effect.R.id.listview_material_setting);
        adapter = new FontListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        noDataLayout = (RelativeLayout) view.findViewById(media.video.music.slideshow.effect.R.id.rl_nodata_material_setting);
        loadingDialog = LoadingDialog.showProgress(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position,
                            long arg3) {

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.info("MaterialStickerFragment", fragmentType + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * A visible hint that arrives before the view exists still sets dataRequested, but
     * loadLocalFonts then does nothing; the scan starts from onCreateView. If no activity is
     * available yet, the method returns before calling super.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.info("MaterialStickerFragment", fragmentType + "===>setUserVisibleHint=" + isVisibleToUser);
        if (isVisibleToUser) {
            this.visibleToUser = true;
        } else {
            this.visibleToUser = false;
        }

        if (isVisibleToUser && !dataRequested && context != null) {
            dataRequested = true;
            if (activity == null) {
                if (getActivity() == null) {
                    return;
                } else {
                    activity = getActivity();
                }
            }
            loadLocalFonts();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics session is paired with onPause, and both use the stored activity.
        MobclickAgent.onResume(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
    }

}

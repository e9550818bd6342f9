/*
 * Shows a list of device media groups for the choose screen and reports taps on them through the
 * message bus. Arguments from newInstance are read when the fragment attaches. onCreateView builds
 * the list and calls loadData, which either reuses a group list cached in MainActivity static
 * fields or queries the device on a worker thread and sorts the result. Worker threads hand their
 * results to the UI thread through handler before the adapter is touched. dataLoaded and
 * viewCreated together decide whether setUserVisibleHint must start a fresh load, and
 * onDestroyView clears dataLoaded so a recreated view loads again.
 */
package media.video.music.slideshow.effect.material;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.activity.EditorChooseActivityTab;
import media.video.music.slideshow.effect.activity.MainActivity;
import media.video.music.slideshow.effect.adapter.EditListAdapter;
import media.video.music.slideshow.effect.control.AppConfigFetcher;
import media.video.music.slideshow.effect.control.MediaQuery;
import media.video.music.slideshow.effect.playback.BusMessage;
import media.video.music.slideshow.effect.playback.MessageBus;
import media.video.music.slideshow.effect.playback.MessageListener;
import media.video.music.slideshow.effect.tool.DetailInfoHolder;
import media.video.music.slideshow.effect.tool.ImageDetailInfo;
import media.video.music.slideshow.effect.tool.LoadingDialog;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.SettingsUtil;

public class EditorChooseFragment extends Fragment implements AdapterView.OnItemClickListener{
    private ChooseListener chooseListener = new ChooseListener();

    private EditorChooseActivityTab activity;
    /**
     * Media kind to list, one of "video", "image" or "image/video"; it picks which MainActivity
     * static list loadData reuses and loadClips refills.
     */
    private String loadType = "video";
    /**
     * Passed unchanged to MediaQuery.query, and prefixed to log lines so the lifecycle of each tab
     * can be told apart.
     */
    private int filterType = 1;
    private String bottomShow = "false";//用来判断从底部点击进来能不能选择图片
    /**
     * Only "editor_photo" changes behaviour here: it makes openVideoPicker ask for images alone.
     */
    private String editorType = "editor_all";

    private ListView listView;
    private EditListAdapter adapter;
    /**
     * When true, showCachedData leaves the cached groups and their item flags untouched.
     */
    private boolean isRecordResult;

    private Handler handler = new Handler();  // Used for passing the data back to the UI thread
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.resetViewBeforeLoading(true)
		.cacheOnDisk(false)
		.considerExifParams(false)
		.build();

    /**
     * Set as soon as a load starts, not when it finishes, so a second visible hint during a
     * running query does not start another one.
     */
    private boolean dataLoaded;// 数据是否加载了
    /**
     * Stays true after onDestroyView; only dataLoaded is reset there.
     */
    private boolean viewCreated = false;
    private LoadingDialog loadingDialog;
    private ViewGroup footerView;

    /**
     * Stores every option in the argument bundle so it survives re-creation of the fragment;
     * readArguments copies the values back into fields on attach.
     */
    public static EditorChooseFragment newInstance(String loadType, int filterType, String editorType, String bottomShow,Boolean isRecordResult) {
        EditorChooseFragment f = new EditorChooseFragment();
        Bundle args = new Bundle();
        args.putString("load_type", loadType);
        args.putInt("filterType", filterType);
        args.putString("editor_type", editorType);
        args.putString("bottom_show", bottomShow);
        args.putBoolean("isRecordResult",isRecordResult);
        f.setArguments(args);
        return f;
    }

    public EditorChooseFragment() { }

    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogUtil.debug(EditorChooseFragment.class.getSimpleName(),filterType +"onAttach context");
        // The cast assumes the host is an activity, and readArguments further requires an
        // EditorChooseActivityTab; any other host throws ClassCastException.
        readArguments((Activity)context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Before M the arguments are read here; from M on the Context overload reads them, so this
        // check keeps the Activity path to older releases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            LogUtil.debug(EditorChooseFragment.class.getSimpleName(),filterType +"onAttach activity");
            readArguments(activity);
        }
    }

    /**
     * A missing bundle leaves the field defaults in place (video, filter 1, editor_all, "false",
     * false). dataLoaded is cleared either way, so the next view creation loads fresh data.
     */
    private void readArguments(Activity activity) {
        this.activity = (EditorChooseActivityTab) activity;
        if (getArguments()!=null){
            loadType = getArguments().getString("load_type");
            filterType = getArguments().getInt("filterType");
            editorType = getArguments().getString("editor_type");
            bottomShow = getArguments().getString("bottom_show");
            isRecordResult = getArguments().getBoolean("isRecordResult");
        }
        this.dataLoaded = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
        // The adapter is null if no view was ever created; otherwise its thumbnails are dropped
        // once the fragment is finally destroyed.
        if (adapter != null) {
			adapter.clearThumbnails();
		}
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing this makes the next onCreateView or visible hint load the list again, instead
        // of assuming the old adapter still exists.
        this.dataLoaded = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.debug(EditorChooseFragment.class.getSimpleName(),filterType +"onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.debug(EditorChooseFragment.class.getSimpleName(),filterType +"onCreateView");
        initSettings();
        loadingDialog = LoadingDialog.showProgress(activity);
        View layout = inflater.inflate(R.layout.fragment_editor_choose, container, false);
        // The list must exist before loadData, which attaches its footer and adapter to it.
        initListView(layout);
        this.viewCreated = true;
        // Falls back to the host when onAttach did not set activity, because loadData and the
        // footer both need it.
        if (activity == null) {
            activity = (EditorChooseActivityTab) getActivity();
        }
        loadData();
        return layout;
    }

    public void initListView(View root) {
        listView = (ListView)root.findViewById(media.video.music.slideshow.effect.R.id.editor_list);
        listView.setOnItemClickListener(this);
    }

    public void loadData() {
        LogUtil.debug(EditorChooseFragment.class.getSimpleName(),filterType+"initData");
        // The footer is added before setAdapter because ListView before KitKat refuses footers
        // added after an adapter is set.
        addFooter();
        // Each call makes a fresh adapter, so a reload replaces the old list content.
        adapter = new EditListAdapter(activity);
        listView.setAdapter(adapter);
        // A non-empty pendingExportTag plus a non-empty static list for this loadType reuses that
        // list instead of querying, and the tag is then set to the current loadType. Example:
        // loadType "image" with an imageClipList of 3 groups takes the third branch. mediaList
        // then refers to the same list object as the static field, so the edits in showCachedData
        // change the cache too.
        if(!MainActivity.pendingExportTag.isEmpty()&&loadType.equals("image/video")
                &&MainActivity.importClipList!=null&&MainActivity.importClipList.size()>0){
            MainActivity.pendingExportTag = "image/video";
            mediaList = MainActivity.importClipList;
            showCachedData();
        }else if(!MainActivity.pendingExportTag.isEmpty()&&loadType.equals("video")
                &&MainActivity.importedClipList!=null&&MainActivity.importedClipList.size()>0){
            MainActivity.pendingExportTag = "video";
            mediaList = MainActivity.importedClipList;
            showCachedData();
        }else if(!MainActivity.pendingExportTag.isEmpty()&&loadType.equals("image")
                &&MainActivity.imageClipList!=null&&MainActivity.imageClipList.size()>0){
            MainActivity.pendingExportTag = "image";
            mediaList = MainActivity.imageClipList;
            showCachedData();
        }else {
            // With no usable cache, the device is queried, which also refills the static list for
            // this type.
            loadClips(loadType,filterType);
        }
      dataLoaded = true;
    }

    /**
     * Runs on a worker thread and posts the result to the UI thread. Unless isRecordResult is set,
     * it walks the list from the end so a removal never shifts an index still to be visited.
     * Ungrouped holders (groupId -1) of groupType 1 are removed, and every positive item flag in
     * grouped holders is reset to 0. Example: for [A grouped, B ungrouped type 1], index 1 removes
     * B, then index 0 clears the flags of A.
     */
    private void showCachedData() {
        new Thread(){
            @Override
            public void run() {
                if (!isRecordResult) {
                    for(int i = mediaList.size() - 1 ;i>=0 ;i--){
                        DetailInfoHolder holder = mediaList.get(i);
                        if (holder.groupId == -1) {
                            if(holder.groupType ==1){
                                mediaList.remove(holder);
                            }
                        } else {
                            for (ImageDetailInfo item:holder.images){
                                if(item.flags>0){//加载缓存数据时把标记重置为0
                                    item.flags = 0;
                                }
                            }
                        }
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(mediaList);
                    }
                });
            }
        }.start();
    }

     private class ChooseListener implements MessageListener {
		@Override
		public void onMessage(BusMessage message) {
			int type = message.getType();
		}
	}


    /**
     * The groups currently shown by the adapter; onItemClick uses its size to tell group rows
     * apart from the footer.
     */
    List<DetailInfoHolder> mediaList;

    /**
     * Builds the footer, which holds the manual-pick entry and a spacer a quarter of the screen
     * tall. On a 1920 px high display the spacer is 1920 / 4 = 480 px of empty space below the
     * last row.
     */
    private void addFooter(){
        footerView = (ViewGroup)LayoutInflater.from(activity).inflate(R.layout.choose_tail_layout,null);
        footerView.findViewById(media.video.music.slideshow.effect.R.id.ln_choose_manual_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity == null) {
                    activity = (EditorChooseActivityTab) getActivity();
                } 
                // Logs two analytics events before opening the system picker.
                MobclickAgent.onEvent(activity, "CLICK_CLIP_SELECT_FROM_OTHER_APP");
                MobclickAgent.onEvent(VideoEditorApplication.appContext, "OUTPUT_REVERSE_VIDEO_BY_TOOL");
                openVideoPicker();
            }
        });

        View footer = footerView.findViewById(media.video.music.slideshow.effect.R.id.ln_choose_space);
        int hPix = getResources().getDisplayMetrics().heightPixels/4;
        footer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,hPix));
        listView.addFooterView(footerView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.debug(EditorChooseFragment.class.getSimpleName(),filterType + "===>setUserVisibleHint=" + isVisibleToUser);
        if (isVisibleToUser) {
            // Before onCreateView there is no ListView, so the load waits; onCreateView makes its
            // own first load.
            if(!dataLoaded&&viewCreated){// 视图创建之后才加载
                loadData();
            }
        } else {
            if (dataLoaded) {
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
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

    private void initSettings() {
    }

    private void releaseResources() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case media.video.music.slideshow.effect.R.id.editor_list:
                // The footer row sits at position mediaList.size(), so this bound keeps footer
                // taps from being published. A tap on a group publishes type 30 with the row
                // position.
                if (position < mediaList.size()) {
                    MessageBus.getInstance().publish(30,position);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hides the footer and shows the loading state of the activity while queryMedia runs. On
     * success, the list becomes mediaList and a copy is stored in the MainActivity static field
     * for the type, so the next loadData can reuse it. The adapter update, footer restore and
     * hideLoading are posted to the UI thread because the callback runs on the query thread. On
     * failure only the loading state is cleared, and the footer stays hidden.
     */
    private void loadClips(final String type, final int filterType) {
        if (this.footerView!=null){
            footerView.setVisibility(View.GONE);
        }
        activity.showLoading();
        queryMedia(filterType, new AppConfigFetcher.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                final List<DetailInfoHolder> list = (List<DetailInfoHolder>) data;
                mediaList = list;
                if(type.equals("image/video")){
                    // The static field gets its own ArrayList, so it holds the same holder objects
                    // as mediaList but not the same list.
                    MainActivity.importClipList = new ArrayList<>();
                    MainActivity.importClipList.addAll(mediaList);
                }else if(type.equals("video")){
                    MainActivity.importedClipList = new ArrayList<>();
                    MainActivity.importedClipList.addAll(mediaList);
                }else if (type.equals("image")){
                    MainActivity.imageClipList = new ArrayList<>();
                    MainActivity.imageClipList.addAll(mediaList);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (footerView!=null){
                            footerView.setVisibility(View.VISIBLE);
                        }
                        adapter.setItems(mediaList);
                        activity.hideLoading();

                    }
                });
            }

            @Override
            public void onFailed(String info) {
                LogUtil.error(EditorChooseFragment.class.getSimpleName()," loadExtractClipDate 查询出错！");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoading();
                    }
                });
            }
        });
    }

    /**
     * Queries and sorts on a new thread and calls back on that thread, never on the UI thread. A
     * null result makes Collections.sort throw, and the catch turns that into onFailed, as it does
     * any other exception. Elapsed milliseconds for the query and for the sort are logged.
     */
    public void queryMedia(final int filterType,final AppConfigFetcher.ResponseCallback back){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long start = System.currentTimeMillis();
                    List<DetailInfoHolder> list = MediaQuery.query(activity,filterType);
                    LogUtil.debug(EditorChooseFragment.class.getSimpleName(),"query start time=="+(System.currentTimeMillis()-start));
                    long now = System.currentTimeMillis();
                    // The stored sort setting: 0 sorts by item count, and any other value sorts by
                    // name.
                    int sortType = SettingsUtil.getSortType(activity);
                    sortMedia(sortType,list);
                    LogUtil.debug(EditorChooseFragment.class.getSimpleName(),"sort first =="+(System.currentTimeMillis()-now));
                    if (list!=null){
                        back.onSuccess(list);
                    }else {
                        back.onFailed("ERROR");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    back.onFailed("ERROR");

                }

            }
        }).start();


    }

    /**
     * Sorts in place. With sortType 0, holders go by descending image count: sizes 5 and 3 give 3
     * - 5 = -2, so the 5-image holder comes first. Otherwise names sort ascending by
     * String.compareTo, which orders by character code, so uppercase letters sort before
     * lowercase. A holder that is null or lacks the compared field is placed after the other.
     */
    private void sortMedia(final int sortType, List<DetailInfoHolder> mediaList2) {
        Collections.sort(mediaList2, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                DetailInfoHolder lhsInfo = ((DetailInfoHolder) lhs);
                DetailInfoHolder rhsInfo = ((DetailInfoHolder) rhs);
                return compareHolders(lhsInfo, rhsInfo);
            }

            public int compareHolders(DetailInfoHolder lhsInfo, DetailInfoHolder rhsInfo) {
                switch (sortType) {
                    case 0: /*count*/
                        if (rhsInfo == null || rhsInfo.images == null) {
                            return -1;
                        } else if (lhsInfo == null || lhsInfo.images == null) {
                            return 1;
                        } else {
                            return rhsInfo.images.size() - lhsInfo.images.size();
                        }
                    case 1: /*name*/
                    default:
                        if (rhsInfo == null || rhsInfo.name == null) {
                            return -1;
                        } else if (lhsInfo == null || lhsInfo.name == null) {
                            return 1;
                        } else {
                            return lhsInfo.name.compareTo(rhsInfo.name);
                        }
                }
            }
        });
    }

    /**
     * Bottom-entry mode "false" allows videos only and also sets EXTRA_MIME_TYPES; any other value
     * allows both video and image types. editorType "editor_photo" then overrides both with images
     * only. The request is started from the host activity, so the result with request code 1001
     * arrives in its onActivityResult, not in this fragment.
     */
    private void openVideoPicker() {
        Intent intent = new Intent();
        if (bottomShow.equals("false")){
            intent.setType("video/*;");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*"});
        }else {
            intent.setType("video/*;image/*");
        }
        if(editorType.equals("editor_photo")){
            intent.setType("image/*");
        }
        intent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(intent, 1001);
    }
}

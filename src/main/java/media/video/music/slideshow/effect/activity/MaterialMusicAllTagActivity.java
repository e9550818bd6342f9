/*
 * Shows a list of music tags, loaded either from a locally cached JSON copy or from the server.
 * onCreate, the reload button and pull-to-refresh all lead into loadMusicTags. That method either
 * hands the cached text straight to messageHandler or starts a background thread that fetches the
 * list. The thread reports its outcome as a message, so views are only touched on the main thread.
 * The fields resultJson, loadType and pageNumber are shared between the thread and the handler.
 * Adding a sound through the settings dialog, or a child activity returning result code 1, passes
 * the intent back to the caller and closes this screen.
 */
package media.video.music.slideshow.effect.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.videomaker.editor.VsCommunity.Api.VSCommunityUtils;

import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.MaterialMusicAdapter;
import media.video.music.slideshow.effect.adapter.MusicAllTagAdapter;
import media.video.music.slideshow.effect.control.MaterialVersionChecker;
import media.video.music.slideshow.effect.control.ServerApi;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.gsonentity.MaterialMusicTagResult;
import media.video.music.slideshow.effect.gsonentity.MusicAllTag;
import media.video.music.slideshow.effect.tool.LoadingDialog;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.MusicSettingDialog;
import media.video.music.slideshow.effect.util.NetworkUtil;
import media.video.music.slideshow.effect.util.superlistviewandgridview.SuperListview;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh listener, reload-button click listener and material action
 * listener, so every load and selection path comes back into this class.
 */
public class MaterialMusicAllTagActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, MaterialMusicAdapter.OnMaterialActionListener {
    public Handler handler = new Handler();
    private Toolbar toolbar;
    /**
     * Read from the "pushOpen" extra, default false, and only passed on to the tag adapter.
     */
    private boolean pushOpen;
    private int loadedPage = 0;
    // 0: cache the server response and show it; otherwise message 11 is sent
    private int loadType;
    private Activity activity;
    private MusicAllTagAdapter tagAdapter;
    private SuperListview musicListView;
    private RelativeLayout noDataLayout;
    private Button reloadButton;
    /**
     * Written by the background thread before the retCode check and by the cache path, then read
     * by messageHandler. After a failed request it may still hold a non-empty body, which changes
     * how case 2 treats the no-data layout.
     */
    private String resultJson;
    private LoadingDialog loadingDialog;
    private List<MusicAllTag> musicTags;
    /**
     * Read from the "is_show_add_icon" extra, default 0, and passed to the adapter.
     */
    private int showAddIcon = 0;
    /**
     * Reset to 1 before every load and after every successful display.
     */
    private int pageNumber = 1;

    /**
     * This handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there. Message 2 means the server sent an empty body, a body that is not
     * valid JSON or a retCode other than 1, or the request threw. Message 10 means resultJson
     * holds a tag list to show.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    dismissLoadingDialog();
                    if (musicListView != null) {
                        musicListView.getSwipeToRefresh().setRefreshing(false);
                    }
                    // The no-data layout appears only when there is no response text and the list
                    // has no rows. If a body arrived but its retCode was not 1, resultJson is
                    // non-empty and the layout stays hidden even with an empty list.
                    if (resultJson == null || resultJson.equals("")) {
                        if (tagAdapter == null || tagAdapter.getCount() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                        } else {
                            noDataLayout.setVisibility(View.GONE);
                        }
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                    }
                    // The network toast is shown on every failure, whether or not rows are already
                    // visible.
                    TimedToast.show(R.string.network_bad, -1, 0);
                    break;
                case 10:
                    dismissLoadingDialog();
                    // Guards against parsing empty text. The toast appears only when the list is
                    // also empty, and the method returns before the adapter is touched.
                    if (resultJson == null || resultJson.equals("")) {
                        if (tagAdapter == null || tagAdapter.getCount() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                            TimedToast.show(R.string.network_bad);
                        }
                        return;
                    }
                    noDataLayout.setVisibility(View.GONE);
                    // Parses the whole response with Gson. The tag list then replaces the
                    // adapter's contents, because clearTags runs before addTags.
                    MaterialMusicTagResult result = new Gson().fromJson(resultJson, MaterialMusicTagResult.class);
                    musicTags = new ArrayList<>();
                    musicTags = result.getMusicTaglist();
                    pageNumber = 1;
                    tagAdapter.clearTags();
                    tagAdapter.addTags(musicTags, true);
                    musicListView.hideMoreProgress();
                    // Stores the checker's current version, so the next loadMusicTags(0) call sees
                    // a match and can use the cache.
                    AppSettings.setMusicTagVersion(activity, MaterialVersionChecker.musicTagVersion);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_music_all_tag);
        activity = this;
        // Extras may be absent; the defaults are then pushOpen false and showAddIcon 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            pushOpen = bundle.getBoolean("pushOpen");
            showAddIcon = bundle.getInt("is_show_add_icon", 0);
        }
        // Must run after the extras are read, because the adapter is built from pushOpen and
        // showAddIcon. It must also run before loadDataIfConnected, which reads tagAdapter and
        // noDataLayout.
        initViews();
        loadingDialog = LoadingDialog.showProgress(this);
        // The loading dialog can be dismissed with back, but not by touching outside it.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadDataIfConnected();
    }

    /**
     * Loads only when the list is empty; with rows already shown it does nothing. Passing 0 lets
     * loadMusicTags use the cache.
     */
    private void loadDataIfConnected() {
        if (NetworkUtil.isNetworkConnected(this)) {
            noDataLayout.setVisibility(View.GONE);
            if (tagAdapter == null || tagAdapter.getCount() == 0) {
                pageNumber = 1;
                loadingDialog.show();
                loadType = 0;
                loadMusicTags(0);
            }
        } else {
            if (tagAdapter == null || tagAdapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                TimedToast.show(R.string.network_bad);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking; onResume and onPause are paired here so each visit is
        // counted.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(media.video.music.slideshow.effect.R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.all_tags));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);
        musicListView = (SuperListview) findViewById(media.video.music.slideshow.effect.R.id.lv_music_list_material);
        musicListView.setRefreshListener(this);
        musicListView.setProgressColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent));
        musicListView.setupMoreListener(null, 1);
        musicListView.getList().setSelector(R.drawable.listview_select);
        noDataLayout = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.rl_nodata_material);
        reloadButton = (Button) findViewById(media.video.music.slideshow.effect.R.id.btn_reload_material_list);
        // Built after onCreate has read the extras; creating it earlier would pass the defaults
        // instead.
        tagAdapter = new MusicAllTagAdapter(this, pushOpen, showAddIcon);
        musicListView.setAdapter(tagAdapter);
        reloadButton.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        // Redraws the adapter's rows each time the activity starts again.
        if (tagAdapter != null) {
            tagAdapter.notifyDataSetChanged();
        }
        super.onStart();
    }

    private void loadMusicTags(final int scr) {
        // 0: use the cached tag list when its version matches; otherwise request it from the server
        if (scr == 0 && MaterialVersionChecker.musicTagVersion == AppSettings.getMusicTagVersion(activity) && !AppSettings.getMusicTagCache(activity).isEmpty()) {
            resultJson = AppSettings.getMusicTagCache(activity);
            // The message is queued, so the list is filled after the current call returns, not
            // inside it.
            messageHandler.sendEmptyMessage(10);
        } else {
            // The version is recorded before the request runs, so it is stored even if the request
            // later fails.
            AppSettings.setMusicTagVersion(activity, MaterialVersionChecker.musicTagVersion);
            if (!NetworkUtil.isNetworkConnected(this)) {
                if (tagAdapter == null || tagAdapter.getCount() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    if (musicListView != null) {
                        musicListView.getSwipeToRefresh().setRefreshing(false);
                    }
                    TimedToast.show(R.string.network_bad);
                }
            } else {
                // The request runs off the main thread; its only way back to the views is a
                // message to messageHandler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject();
                            // The request body identifies the app build, language and package,
                            // plus a request id.
                            json.put("versionName", VideoEditorApplication.versionName);
                            json.put("versionCode", VideoEditorApplication.versionCode);
                            json.put("lang", VideoEditorApplication.lang);
                            json.put("pkgName", VideoEditorApplication.pkgName);
                            json.put("requestId", VSCommunityUtils.getRequestID());
                            String result_response = ServerApi.requestZoneText("/musicClient/getMusicTagList.htm?", json.toString());
                            if (result_response != null && !result_response.equals("")) {
                                try {
                                    // Stored before the retCode check, so messageHandler can tell
                                    // a failed reply from no reply.
                                    resultJson = result_response;
                                    JSONObject result = new JSONObject(result_response);
                                    if (result.getInt("retCode") == 1) {
                                        // With loadType 0, the reply is saved as the new cache
                                        // before it is shown, so later loadMusicTags(0) calls can
                                        // reuse it.
                                        if (loadType == 0) {
                                            AppSettings.setMusicTagCache(activity, resultJson);
                                            messageHandler.sendEmptyMessage(10);
                                        } else {
                                            messageHandler.sendEmptyMessage(11);
                                        }
                                    } else {
                                        LogUtil.error("MaterialMusicAllTagActivity", "获取失败,没有更新......");
                                        messageHandler.sendEmptyMessage(2);
                                    }
                                } catch (JSONException e) {
                                    // A body that is not valid JSON is logged and treated like a
                                    // failed request.
                                    e.printStackTrace();
                                    messageHandler.sendEmptyMessage(2);
                                }
                            } else {
                                LogUtil.error("MaterialMusicAllTagActivity", "获取失败,没有更新......");
                                messageHandler.sendEmptyMessage(2);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            messageHandler.sendEmptyMessage(2);
                        }

                    }
                }).start();
            }
        }
    }

    /**
     * Dismisses only a dialog that is showing, and only while the activity is neither finishing
     * nor destroyed. Dismissing a dialog whose window is gone can throw.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            if (activity != null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case media.video.music.slideshow.effect.R.id.btn_reload_material_list:
                if (!NetworkUtil.isNetworkConnected(this)) {
                    TimedToast.show(R.string.network_bad, -1, 0);
                    return;
                } else {
                    // Passing 1 skips the cache, so the reload always asks the server.
                    pageNumber = 1;
                    loadingDialog.show();
                    loadType = 0;
                    loadMusicTags(1);
                }
                break;
        }
    }

    /**
     * Unlike the reload button, this shows no loading dialog, since the swipe spinner already
     * shows progress. Offline, the spinner is stopped here, because no message will arrive to stop
     * it.
     */
    @Override
    public void onRefresh() {
        if (NetworkUtil.isNetworkConnected(this)) {
            pageNumber = 1;
            loadType = 0;
            loadMusicTags(1);
        } else {
            if (musicListView != null) {
                musicListView.getSwipeToRefresh().setRefreshing(false);
            }
            TimedToast.show(R.string.network_bad, -1, 0);
        }
    }

    @Override
    public void onMaterialAction(final MaterialMusicAdapter materialAdapter, final Material material) {
        // When the dialog reports an added sound, its intent is returned with result code 1 and
        // this screen closes.
        MusicSettingDialog dialog = new MusicSettingDialog(this, material, new MusicSettingDialog.SoundAddListener() {
            @Override
            public void onSoundAdded(Intent intent) {
                setResult(1, intent);
                finish();
            }
        });
        dialog.start();

    }

    @Override
    public void onBackPressed() {
        // Back is routed through the application's finishActivity instead of the default
        // behaviour.
        VideoEditorApplication.finishActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from a child activity is forwarded to this activity's caller unchanged.
        if (resultCode == 1) {
            setResult(1, data);
            finish();
        }
    }
}

/*
 * Shows one of three music lists chosen by sourceType: downloaded materials plus bundled config
 * tracks (0), device audio from the media store (1), or play history (2). A background thread
 * fills musicList and posts message 1 on success or 2 on an exception to the main-thread handler,
 * which closes the loading dialog, sets loaded and hands the list to the adapter or shows the
 * empty state. Local and history pages load on their first visible hint after attach, while the
 * download page reloads on every onResume. Tapping a row, or a successful selectMusic, sends the
 * MusicInfo to the host activity as a ResultListener with arguments 0 and 1, then opens a
 * MusicSettingHelper preview on the shared MediaPlayer. A file picked in another app comes back
 * through onActivityResult, and musicFromUri turns it into a MusicInfo stored in
 * MusicActivityNew's static state.
 */
package media.video.music.slideshow.effect.material;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.xvideostudio.videoeditor.activity.Tools;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.activity.ActivityLauncher;
import media.video.music.slideshow.effect.activity.MusicActivityNew;
import media.video.music.slideshow.effect.adapter.MusicListAdapter;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.manager.MusicDataManager;
import media.video.music.slideshow.effect.model.MusicInfo;
import media.video.music.slideshow.effect.tool.LoadingDialog;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.AudioFormatChecker;
import media.video.music.slideshow.effect.util.DeviceUtil;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.util.Md5Util;
import media.video.music.slideshow.effect.util.MusicSettingHelper;
import media.video.music.slideshow.effect.util.StatisticsUtil;
import media.video.music.slideshow.effect.util.TimeUtil;

import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;

/**
 * @ClassName: MusicListFragment
 * @Description: 本地音乐、下载音乐、最近播放列表
 */
@SuppressLint("ValidFragment")
public class MusicListFragment extends Fragment {

    public static final String PRELOAD_MUSIC_PATH = FileUtil.getRootPath() + "/music/preload/";

    private static final String MUSIC_CONFIG_FRAGMENT = "MusicConfigFragment";
    /**
     * Values of sourceType. setUserVisibleHint and onResume compare against the literal 0, which
     * equals MUSIC_SOURCE_DOWNLOAD, so renumbering these changes which page loads where.
     */
    private static final int MUSIC_SOURCE_DOWNLOAD = 0;
    private static final int MUSIC_SOURCE_LOCAL = 1;
    private static final int MUSIC_SOURCE_HISTORY = 2;
    /**
     * Request code for the system content picker; onActivityResult reacts only to this code.
     */
    private static final int LOCAL_MUSIC_REQUEST_CODE = 1002;

    /**
     * The loader thread and handler use the literals 1 and 2, which match the success and failure
     * values here.
     */
    private final int MSG_LOAD_SUCCESS = 1;
    private final int MSG_LOAD_FAILED = 2;
    private final int MSG_LOAD_EMPTY = 3;
    private final int MSG_LOAD_CANCELED = 4;

    /**
     * Set by the argument constructor and replaced in onAttach. onCreateView and
     * setUserVisibleHint fall back to getActivity() when it is still null.
     */
    private Activity activity;
    private int sourceType;
    /**
     * Player shared with the host, handed to every MusicSettingHelper, and stopped when a loaded
     * page becomes hidden.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Preview helper built lazily in onCreateView, on row click or in selectMusic. It is nulled in
     * onDestroyView and onDestroy, so a recreated view builds a fresh one.
     */
    public MusicSettingHelper musicPlayer;
    private MusicListAdapter musicAdapter;
    private ListView musicListView;
    private LoadingDialog loadingDialog;
    /**
     * Host activity cast to the listener type in onAttach. Re-derived from activity on click or
     * selection if it is still null.
     */
    private MusicSettingHelper.ResultListener selectListener;
    private MusicDataManager dataManager;
    /**
     * False after attach and after the view is destroyed, true once the handler receives message
     * 1. It stops repeat loads in setUserVisibleHint and gates stopping the player on hide.
     */
    private boolean loaded;
    /**
     * Replaced whole by the loader thread, then read on the main thread by the handler and the
     * click listener. A row position indexes this list, so it must stay in the same order the
     * adapter shows; selectMusic appends to it.
     */
    private ArrayList<MusicInfo> musicList = new ArrayList<MusicInfo>();
    /**
     * Media store title column, used as the sort order for both content queries.
     */
    private String sortOrder = MediaStore.Audio.Media.TITLE;
    private TextView addMoreText;
    private TextView listTitleText;

    private LinearLayout openOtherAppLayout;
    private LinearLayout topBannerLayout;
    private LinearLayout cancelMusicLayout;
    private LinearLayout noHistoryLayout;
    /**
     * Read only inside initViews, so it must be set before onCreateView for the clear-music icon
     * and white text to apply.
     */
    private boolean showClearAction;
    /**
     * Through this constructor dataManager and mediaPlayer stay null and sourceType is 0, so every
     * later use of them is null-guarded. MusicActivityNew does not restore its pages through it.
     */
    public MusicListFragment() {
    }

    public void setShowClearAction(boolean showClearAction) {
        this.showClearAction = showClearAction;
    }

    /**
     * Builds the data manager from the given activity and fixes which list this instance shows.
     */
    public MusicListFragment(Activity activity, MediaPlayer mediaPlayer,
                             int sourceType) {
        LogUtil.info(MUSIC_CONFIG_FRAGMENT, sourceType + "===> qtk initFragment");
        this.dataManager = new MusicDataManager(activity);
        this.activity = activity;
        this.mediaPlayer = mediaPlayer;
        this.sourceType = sourceType;
    }

    /**
     * Resets loaded so a re-attached page reloads on its next visible hint. The cast throws
     * ClassCastException if the host does not implement ResultListener.
     */
    @Override
    public void onAttach(Activity activity) {
        LogUtil.info(MUSIC_CONFIG_FRAGMENT, sourceType + "===> qtk onAttach");
        this.activity = activity;
        loaded = false;
        selectListener = (MusicSettingHelper.ResultListener) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        musicPlayer = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        musicPlayer = null;
        loaded = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Creates the loading dialog before the views so loadMusicAsync can show it. initViews needs
     * activity set, or the adapter is not created. The first preview helper may get a null player
     * or data manager when built through the no-argument constructor.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.info(MUSIC_CONFIG_FRAGMENT, sourceType + " ===> qtk onCreateView");
        if (activity == null) {
            activity = getActivity();
        }
        loadingDialog = LoadingDialog.showProgress(activity);
        View localMusicVeiw = inflater.inflate(
                R.layout.fragment_music_local, container, false);
        initViews(localMusicVeiw);
        if (musicPlayer == null) {
            musicPlayer = new MusicSettingHelper(activity, mediaPlayer,
                    (MusicSettingHelper.ResultListener) activity, dataManager);
        }
        return localMusicVeiw;
    }

    /**
     * The history page skips all banner buttons, so openOtherAppLayout, cancelMusicLayout,
     * addMoreText and listTitleText stay null for sourceType 2.
     */
    public void initViews(View localMusicVeiw) {
        topBannerLayout = (LinearLayout) localMusicVeiw.findViewById(R.id.ll_music_top_banner);
        noHistoryLayout = (LinearLayout) localMusicVeiw.findViewById(R.id.ll_no_music_history);

        if (sourceType != MUSIC_SOURCE_HISTORY) {
            openOtherAppLayout = (LinearLayout) localMusicVeiw.findViewById(R.id.ll_OpenOtherApp_music);
            cancelMusicLayout = (LinearLayout) localMusicVeiw.findViewById(R.id.ll_cancel_music);
            LinearLayout removeOriginalLayout = (LinearLayout) localMusicVeiw.findViewById(R.id.ll_remove_videos_original_voice);
            TextView removeOriginalText = (TextView) localMusicVeiw.findViewById(R.id.tv_remove_videos_original_voice);
            ImageView removeOriginalIV = (ImageView) localMusicVeiw.findViewById(R.id.iv_remove_videos_original_voice);
            // The mute icon and label reflect MusicActivityNew.isVideosMute() only at the moment
            // the view is created; nothing here refreshes them after a toggle.
            if (MusicActivityNew.isVideosMute()) {
                removeOriginalIV.setImageResource(R.drawable.bg_mulitmusic_recover);
                removeOriginalText.setText(R.string.restore_videos_original_voice);
            } else {
                removeOriginalText.setText(R.string.remove_videos_original_voice);
            }
            if (showClearAction) {
                ImageView noneImageView = (ImageView) localMusicVeiw.findViewById(R.id.iv_mulitmusic_none);
                noneImageView.setImageResource(R.drawable.bg_mulitmusic_none);
                TextView noneTextView = (TextView) localMusicVeiw.findViewById(R.id.tv_clear_music);
                noneTextView.setTextColor(getResources().getColor(R.color.white));
            }
            addMoreText = (TextView) localMusicVeiw.findViewById(R.id.tv_add_more_music);
            listTitleText = (TextView) localMusicVeiw.findViewById(R.id.tv_music_list_title);

            // On the local page this opens the system audio picker. On the download page it
            // records analytics and opens the music material category through the activity with
            // request code 1003, so that result is not routed to this fragment's onActivityResult
            // code check.
            openOtherAppLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (sourceType == MUSIC_SOURCE_LOCAL) {
                            // Clears the previously picked track first, so a cancelled picker
                            // leaves currentMusic null rather than stale.
                            MusicActivityNew.currentMusic = null;
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("audio/*");
                            startActivityForResult(intent, LOCAL_MUSIC_REQUEST_CODE);
                        } else if (sourceType == MUSIC_SOURCE_DOWNLOAD) {
                            // Analytics event with an empty JSON payload, followed by a second
                            // event sent through the analytics agent.
                            StatisticsUtil.onEventObject("\u70b9\u51fb\u4e0b\u8f7d\u66f4\u591a\u97f3\u4e50", new JSONObject());
                            MobclickAgent.onEvent(getActivity(), "CLICK_DOWNLOAD_MORE_MUSIC");
                            Bundle bundle = new Bundle();
                            bundle.putInt("categoryIndex", 1);
                            bundle.putString("categoryTitle", getString(R.string.toolbox_music));
                            bundle.putInt("category_type", 1);
                            bundle.putString("category_tag", "MusicConfigFragment");
                            ActivityLauncher.startMaterialCategoryForResult(getActivity(), bundle, 1003);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            cancelMusicLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    MusicActivityNew.cancelMusic();
                }
            });
            removeOriginalLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    MusicActivityNew.toggleOriginalVoice();
                }
            });
            // Local and download pages show the banner with their own titles; only the local page
            // changes the button text and background.
            if (sourceType == MUSIC_SOURCE_LOCAL) {
                topBannerLayout.setVisibility(View.VISIBLE);
                addMoreText.setText(getResources().getString(R.string.use_localapp_select_musicfile));
                listTitleText.setText(getResources().getString(R.string.music_local));
                openOtherAppLayout.setBackgroundResource(R.drawable.bg_bt_select_music_selector);
            } else if (sourceType == MUSIC_SOURCE_DOWNLOAD) {
                topBannerLayout.setVisibility(View.VISIBLE);
                listTitleText.setText(getResources().getString(R.string.downloaded));
            }

        } else {
            topBannerLayout.setVisibility(View.GONE);
        }

        musicListView = (ListView) localMusicVeiw
                .findViewById(R.id.choosevideo_listview);

        // Without an activity the adapter stays null, and a later handler update or selectMusic
        // would then hit that null adapter.
        if (activity != null) {
            musicAdapter = new MusicListAdapter(activity, null, sourceType);
            musicListView.setAdapter(musicAdapter);
        }
        // Sends the chosen track to the host and then opens a preview of it; both steps use the
        // row's MusicInfo.
        musicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                LogUtil.info("rjp", "listView - press position "
                        + position);
                // Relies on the adapter rows matching musicList; for example, tapping the fourth
                // row reads musicList.get(3).
                final MusicInfo selectedInfo = musicList.get(position);
                {
                    Intent intent = new Intent();
                    intent.putExtra("item", selectedInfo);
                    if (selectListener == null && MusicListFragment.this.activity != null) {
                        selectListener = (MusicSettingHelper.ResultListener) MusicListFragment.this.activity;
                    }
                    if (selectListener != null) {
                        selectListener.onResult(0,
                                1, intent);
                    }
                }
                // The preview helper is only built when a shared player exists, so pages created
                // without one send the result but show no preview.
                if (musicPlayer == null && MusicListFragment.this.activity != null && mediaPlayer != null) {
                    musicPlayer = new MusicSettingHelper(
                            MusicListFragment.this.activity, mediaPlayer,
                            (MusicSettingHelper.ResultListener) MusicListFragment.this.activity, dataManager);
                }
                if (musicPlayer != null) {
                    musicPlayer.setMusic(selectedInfo);
                    // Rebinds the shared player on every click, in case the helper was built
                    // earlier with a different or null player.
                    musicPlayer.setMediaPlayer(mediaPlayer);
                    musicPlayer.show();
                }

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.info(MUSIC_CONFIG_FRAGMENT, sourceType + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);

    }


    /**
     * Loads local or history music once per attach when the page first becomes visible, and stops
     * the shared player when a loaded page is hidden. The download page is excluded here because
     * onResume reloads it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.info(MUSIC_CONFIG_FRAGMENT, sourceType + "===>setUserVisibleHint=" + isVisibleToUser);
        if (isVisibleToUser) {
            if (!loaded) {
                // The hint can arrive before attach; with no activity it returns early and the
                // load waits for a later visible hint.
                if (activity == null) {
                    if (null == getActivity()) {
                        return;
                    }
                    activity = getActivity();
                }
                if (sourceType != 0) {// 不是下载音乐
                    loadMusicAsync();
                }
            }
        } else {
            if (loaded && mediaPlayer != null) {
                mediaPlayer.stop();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * Shows the dialog only if the activity is alive, then loads on a new thread. The result is
     * published through the field musicList and a handler message, not a return value.
     */
    private void loadMusicAsync() {
        if (activity != null && (!activity.isFinishing())
                && !VideoEditorApplication.isActivityDestroyed(activity)) {
            if (loadingDialog != null) {
                loadingDialog.show();
            }
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    switch (sourceType) {
                        case MUSIC_SOURCE_LOCAL:
                            musicList = loadLocalMusic();
                            break;
                        case MUSIC_SOURCE_DOWNLOAD:
                            musicList = new ArrayList<MusicInfo>();
                            // Material entries of type 7 from the download controller's storage.
                            List<Material> materials = VideoEditorApplication.getInstance()
                                    .getDownloadController().storage.getMaterialsByType(7);
                            for (int i = 0; i < materials.size(); i++) {
                                Material material = materials.get(i);
                                String materialName = material.getMaterial_name();
                                String filePath = material.getMusicPath();
                                // Entries with no path or a non-audio path are left out of the
                                // list.
                                if (TextUtils.isEmpty(filePath)
                                        || (!AudioFormatChecker
                                        .isAudioFile(filePath))) {
                                    continue;
                                }
                                // Measures each file's duration with a temporary player that is
                                // released right away. A null player or an exception skips the
                                // entry instead of failing the whole load.
                                int duration = 0;
                                try {
                                    MediaPlayer player = MediaPlayer.create(
                                            activity, Uri.parse(filePath));
                                    if (player == null) {
                                        continue;
                                    }
                                    duration = player.getDuration();
                                    player.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    continue;
                                }
                                MusicInfo info = new MusicInfo();
                                info.name = materialName;
                                info.artist = "artist";
                                info.time = SystemUtility
                                        .getTimeMinSecFormt(duration);
                                info.albumArtist = "artist";
                                info.express = "";
                                info.musicName = materialName;
                                info.musicUser = "artist";
                                info.songId = Long.parseLong("0");
                                info.albumId = 0;
                                info.path = filePath;
                                info.type = false;
                                info.isplay = false;
                                musicList.add(info);
                            }
                            // Refreshes the config map, then appends the bundled tracks after the
                            // downloaded materials, so downloads appear first.
                            musicMap = VideoEditorApplication.getMusicConfigMap();
                            List<MusicInfo> fmusicList = loadDownloadedMusic();
                            musicList.addAll(fmusicList);
                            break;
                        case MUSIC_SOURCE_HISTORY:
                            // The loop below only logs each entry's last_time.
                            musicList = dataManager.getHistoryList(0, 50);
                            for (int i = 0; i < musicList.size(); i++) {
                                LogUtil.info(MUSIC_CONFIG_FRAGMENT, "--->" + musicList.get(i).last_time);
                            }
                            break;
                    }
                    // Sent after every case, including an unknown sourceType, which leaves
                    // musicList as it was.
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, for example a bad number in the config map, ends up here. The
                    // handler then only closes the dialog and loaded stays false, so the next
                    // visible hint retries.
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * Created with the thread that constructs the fragment, so handleMessage runs there and may
     * touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dismissLoading();
                    loaded = true;
                    // An empty result shows a toast for local, nothing for download, and the empty
                    // layout plus a toast for history. It returns before updateTracks, so the
                    // adapter keeps whatever rows it had before.
                    if (musicList == null || musicList.size() == 0) {
                        switch (sourceType) {
                            case MUSIC_SOURCE_LOCAL:
                                TimedToast.show(
                                        activity.getString(R.string.nomusic_info), -1, 1);
                                break;
                            case MUSIC_SOURCE_DOWNLOAD:
                                break;
                            case MUSIC_SOURCE_HISTORY:
                                noHistoryLayout.setVisibility(View.VISIBLE);
                                TimedToast.show(
                                        activity.getString(R.string.no_music_history), -1, 1);
                                break;
                        }
                        return;
                    }
                    // The adapter gets the same list object that the click listener indexes.
                    musicAdapter.updateTracks(musicList);
                    break;
                case 2:
                    dismissLoading();
                    break;
            }
        }
    };

    // 获取下载的成的列表
    private Map<String, Map<String, String>> musicMap;

    /**
     * Closes the dialog only when the activity is alive and the dialog is actually showing, so a
     * late message after teardown does nothing.
     */
    private void dismissLoading() {
        if (activity != null
                && (!activity.isFinishing())
                && !VideoEditorApplication.isActivityDestroyed(activity)
                && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The download page reloads on every resume, so materials downloaded from the category screen
     * appear when the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(activity);
        LogUtil.info(MUSIC_CONFIG_FRAGMENT, sourceType + "===>onResume");
        if (sourceType == 0) {
            loadMusicAsync();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
    }

    /**
     * resultCode is not checked. A picker closed without a file gives null data, which still sets
     * isSelectFileAudio but leaves currentMusic at the null set before launch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.info(MUSIC_CONFIG_FRAGMENT, "qtk onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode + " type:" + sourceType);
        if (LOCAL_MUSIC_REQUEST_CODE == requestCode) {
            MusicActivityNew.isSelectFileAudio = true;
            if (data != null) {
                MusicActivityNew.currentMusic = musicFromUri(data.getData());
            }
        }
    }

    /**
     * States 1, 2 and 4 show a toast through the three-argument overload, and state 3 uses the
     * two-argument one. Every other state goes through a format check with the external tool,
     * where a result of 0 shows the unsupported dialog and stops. Otherwise the track is appended
     * once, sent to the host and previewed.
     */
    public void selectMusic(final MusicInfo selectedInfo) {
        if (selectedInfo != null) {
            // fileState: 0 可用, 1 格式不支持, 2 时间太短, 3 无数据, 4 无法读取
            switch (selectedInfo.fileState) {
                case 1:
                    TimedToast.show(R.string.unsupport_audio_format, -1, 1);
                    break;
                case 2:
                    TimedToast.show(R.string.music_time_short, -1, 1);
                    break;
                case 3:
                    TimedToast.show(R.string.unsupport_audio_format, 0);
                    break;
                case 4:
                    TimedToast.show(R.string.unsupport_audio_format, -1, 1);
                    break;
                default:
                    // A null path skips the validity check and goes straight on to deduplication.
                    if (selectedInfo.path != null) {
                        LogUtil.info(MUSIC_CONFIG_FRAGMENT, "setOtherAppMusicPlay() duration:" + selectedInfo.duration + " musicPath:" + selectedInfo.path);
                        TimeUtil.startTimer();
                        int musicValid = Tools.AudioIsValidOrNot(selectedInfo.path, StoragePaths.getTempDir());
                        LogUtil.info(MUSIC_CONFIG_FRAGMENT, "setOtherAppMusicPlay() musicValid:" + (musicValid == 1) + " checkedTime:" + TimeUtil.getElapsedTime());
                        if (musicValid == 0) {
                            DialogUtils.showMessageDialog(activity,
                                    activity.getString(R.string.select_music_cannot_support_tip), true);
                            MobclickAgent.onEvent(activity, "SELECT_MUSIC_CANNOT_SUPPORT_TIP");
                            break;
                        }
                    }
                    // Deduplicates on the MD5 of the path. Picking the same file twice appends one
                    // row the first time; the second time only the host notification and preview
                    // run.
                    String md5Path = Md5Util.md5(selectedInfo.path);
                    if (!addedPaths.containsKey(md5Path)) {
                        addedPaths.put(md5Path, 1);
                        musicList.add(selectedInfo);
                        musicAdapter.updateTracks(musicList);
                    }

                    if (selectListener == null && activity != null) {
                        selectListener = (MusicSettingHelper.ResultListener) activity;
                    }
                    if (selectListener != null) {
                        Intent intent = new Intent();
                        intent.putExtra("item", selectedInfo);
                        selectListener.onResult(0, 1, intent);
                    }

                    if (musicPlayer == null && activity != null && mediaPlayer != null) {
                        musicPlayer = new MusicSettingHelper(activity, mediaPlayer, (MusicSettingHelper.ResultListener) activity, dataManager);
                    }

                    // Closes any loading dialog still showing before the preview appears, but only
                    // while the activity is alive.
                    if (musicPlayer != null) {
                        if (activity != null
                                && (!activity.isFinishing())
                                && !VideoEditorApplication.isActivityDestroyed(activity)) {
                            if (loadingDialog != null
                                    && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                        musicPlayer.setMusic(selectedInfo);
                        musicPlayer.show();
                    }
                    break;
            }
        }
    }


    /**
     * MD5 keys of paths already in the list, filled by loadLocalMusic and selectMusic and never
     * cleared within this instance.
     */
    private HashMap<String, Integer> addedPaths = new HashMap<String, Integer>();

    /**
     * Builds bundled tracks from the config map. It keeps entries with isShow "1", and takes all
     * of them when the app language starts with "zh", otherwise only those whose lang is not "zh".
     * For example, in an English locale a track with lang "zh" is skipped and one with lang "en"
     * is kept. The path is the music directory plus fileName.
     */
    private ArrayList<MusicInfo> loadDownloadedMusic() {
        ArrayList<MusicInfo> trackList = new ArrayList<MusicInfo>();
        if (musicMap == null) {
            musicMap = VideoEditorApplication.getMusicConfigMap();
        }
        trackList.clear();
        final String strLang = VideoEditorApplication.currentLanguage;
        boolean isExists = true;
        for (Iterator it = musicMap.keySet().iterator(); it.hasNext(); ) {
            String item = (String) it.next();
            Map<String, String> mapThemes = musicMap.get(item);
            // A missing isShow or lang key makes equals throw a NullPointerException. That ends
            // the loader thread's try block and sends message 2.
            if (mapThemes == null || mapThemes.size() == 0
                    || !mapThemes.get("isShow").equals("1")) {
                continue;
            }
            if (strLang.startsWith("zh") || !mapThemes.get("lang").equals("zh")) {// 中文环境
                // or
                // 英文音乐
                String musicName = mapThemes.get("fileName");
                String artistName = mapThemes.get("artist");
                String songId = mapThemes.get("songId");
                // A non-numeric duration or songId throws a NumberFormatException, with the same
                // outcome as a missing key.
                int musicDuration = Integer.valueOf(mapThemes.get("duration"));
                String strName = mapThemes.get("musicName");
                String musicPath = StoragePaths.getMusicDir()
                        + musicName;
                // 文件缺失时重新加载内置资源, 只触发一次
                if (isExists && !new File(musicPath).exists()) {
                    SettingsUtil
                            .setResourceCopied(activity, false, DeviceUtil
                                    .getVersionName(activity));
                    ((VideoEditorApplication) getActivity()
                            .getApplicationContext()).loadBuiltinResources(true, false,
                            false, false, false);
                    isExists = false;
                }
                MusicInfo info = new MusicInfo();
                info.name = strName;
                info.artist = artistName;
                info.time = SystemUtility.getTimeMinSecFormt(musicDuration);
                info.albumArtist = "";
                info.express = strName;
                info.musicName = musicName;
                info.musicUser = artistName;
                info.songId = Long.parseLong(songId);
                info.albumId = 0;
                info.path = musicPath;
                info.type = false;
                info.isplay = false;
                trackList.add(info);
            }
        }
        return trackList;
    }

    public MusicInfo musicFromUri(Uri uri) {
        MusicInfo info = new MusicInfo();
        if (uri == null) {
            info.fileState = 3;
            return info;
        }
        if(uri.toString().contains("file://")) {
            String path = URLDecoder.decode(uri.toString().split("file://")[1]);
            int index = path.lastIndexOf("/");
            info.name = path.substring(index + 1,path.length());
            info.artist = activity.getString(R.string.no_artist);
            info.time = SystemUtility.getTimeMinSecFormt(0);
            info.duration = 0;
            info.albumArtist = "";
            info.express = "";
            info.musicName = path.substring(index + 1,path.length());
            info.musicUser = activity.getString(R.string.no_artist);
            info.songId = 0;
            info.albumId = 0;
            info.path = path;
            info.type = false;
            info.isplay = false;
            if(AudioFormatChecker.isAudioFile(path) && AudioFormatChecker.isSupportedVideo(path)) {
                info.fileState = 0;
                return info;
            }else{
                info.fileState = 1;
                return info;
            }
        }

        // Other uris are queried, and the first row goes through musicFromCursor in strict mode. A
        // null cursor or any failure is caught and gives state 3.
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri,
                    null, null, null, sortOrder);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                info = musicFromCursor(cursor, false);
            }
        } catch (Exception e) {
            info.fileState = 3;
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Falls back to a file path from FileUtil when the query gave no usable result and no
        // name. On success it fills defaults with duration 0, so the under-one-second check is not
        // applied on this route.
        if (info.fileState != 0
                && TextUtils.isEmpty(info.name)) {

            String musicPath = FileUtil.getPathFromUri(
                    activity, uri);
            if (FileUtil.isFileExist(musicPath)
                    && AudioFormatChecker
                    .isAudioFile(musicPath) && AudioFormatChecker
                    .isSupportedVideo(musicPath)) {
                int index = musicPath.lastIndexOf("/");
                info.name = musicPath.substring(index + 1,
                        musicPath.length());
                info.artist = activity.getString(R.string.no_artist);
                info.time = SystemUtility.getTimeMinSecFormt(0);
                info.duration = 0;
                info.albumArtist = "";
                info.express = "";
                info.musicName = info.name;
                info.musicUser = activity.getString(R.string.no_artist);
                info.songId = 0;
                info.albumId = 0;
                info.path = musicPath;
                info.type = false;
                info.isplay = false;
                info.fileState = 0;
            }
        }
        return info;
    }

    /**
     * Turns one cursor row into a MusicInfo and records the outcome in fileState. State 1 means no
     * data column, a path under 5 characters, the default background file, or an empty file. State
     * 4 means a failed format check, an unreadable duration or any exception, and 2 means under
     * one second. On success no state is set, so it keeps MusicInfo's starting value, which
     * loadLocalMusic treats as 0.
     */
    private MusicInfo musicFromCursor(Cursor cursor, boolean searchAllAudios) {
        MusicInfo info = new MusicInfo();
        try {
            int columnCount = cursor.getColumnCount();
            if (columnCount <= 0 || cursor.getColumnIndex(MediaStore.Audio.Media.DATA) == -1) {
                info.fileState = 1;
                return info;
            }
            String path = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Audio.Media.DATA));
            if (path == null || path.length() < 5) {
                info.fileState = 1;
                return info;
            }
            // The name defaults to the last path segment and is replaced by the title column when
            // that column exists.
            String songName = path.substring(path.lastIndexOf("/") + 1,
                    path.length());
            String mArtist = activity
                    .getString(R.string.no_artist);
            if (cursor.getColumnIndex(MediaStore.Audio.Media.TITLE) != -1) {
                songName = cursor
                        .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.TITLE));
            }
            if (cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST) != -1) {
                mArtist = cursor
                        .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.ARTIST));
            }
            int duration = 0;
            if (cursor.getColumnIndex(MediaStore.Audio.Media.DURATION) != -1) {
                duration = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Audio.Media.DURATION));
            }
            long songId = 0;
            if (cursor.getColumnIndex(MediaStore.Audio.Media._ID) != -1) {
                songId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            }
            long albumId = 0;
            if (cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID) != -1) {
                albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            }
            LogUtil.info(null, "song_id=" + songId + "   album_id=" + albumId);
            // A null artist or the literal "<unknown>" is replaced with the localized no-artist
            // text.
            if (mArtist == null || "<unknown>".equals(mArtist)) {
                mArtist = activity.getString(R.string.no_artist);
            }
            // 文件无效 或者 是默认背景音乐
            if (path == null || path.endsWith("videoShowBgMusic." + FileUtil.getFileExtension(path)) || FileUtil.getFileSize(path) == 0) {
                info.fileState = 1;
                return info;
            }
            // The name is set before the format check, so a state-4 result still has a name and
            // musicFromUri skips its path fallback for it.
            info.name = songName;
            // searchAllAudios true (the local scan) only needs an audio file. False (a picked
            // file) also requires isSupportedVideo.
            if (!AudioFormatChecker.isAudioFile(path)
                    || (!searchAllAudios && !AudioFormatChecker.isSupportedVideo(path))) {
                info.fileState = 4;
                return info;
            }
            // When the duration column is missing or 0, it measures with MediaPlayer.create. If
            // that throws, for example getDuration on a null player, it retries with setDataSource
            // and prepare, and a second failure gives state 4.
            if (duration == 0) {
                try {
                    MediaPlayer player = MediaPlayer.create(activity,
                            Uri.parse(path));
                    duration = player.getDuration();
                    player.release();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    try {
                        MediaPlayer player = new MediaPlayer();
                        player.setDataSource(path);
                        player.prepare();
                        duration = player.getDuration();
                        player.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                        info.fileState = 4;
                        return info;
                    }
                }
            }
            // For example, 800 ms gives state 2 (the "too short" toast in selectMusic), while 1000
            // ms passes.
            if (duration < 1000) {
                info.fileState = 2;
                return info;
            }
            info.artist = mArtist;
            info.time = SystemUtility.getTimeMinSecFormt(duration);
            info.duration = duration;
            info.albumArtist = mArtist;
            info.express = "";
            info.musicName = songName;
            info.musicUser = mArtist;
            info.songId = songId;
            info.albumId = albumId;
            info.path = path;
            info.type = false;
            info.isplay = false;
        } catch (Exception e2) {
            e2.printStackTrace();
            info.fileState = 4;
        }
        return info;
    }

    /**
     * 获得本地音乐列表
     */
    private ArrayList<MusicInfo> loadLocalMusic() {
        // Scans external audio in title order, keeps only rows with state 0 and records each kept
        // path's MD5 in addedPaths. Any failure is swallowed and returns the rows gathered so far,
        // so a failed query yields an empty list and the empty-state toast.
        ArrayList<MusicInfo> temp = new ArrayList<MusicInfo>();
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                    null, null, sortOrder);
            // The cursor starts before the first row, so moveToNext on each of getCount iterations
            // visits every row once.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                MusicInfo info = musicFromCursor(cursor, true);
                if (info.fileState == 0) {
                    String md5Path = Md5Util.md5(info.path);
                    if (!addedPaths.containsKey(md5Path)) {
                        addedPaths.put(md5Path, 1);
                    }
                    temp.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return temp;
    }
}

/*
 * Shows GIF search results as a grid of square cells, each with a still cover image and download
 * controls driven by an integer state per item. getView takes that state from the site info map
 * given to setData and from the application's material map. It stores a view holder as the tag of
 * each clickable child so onClick can recover the row. A tap on the download button records the
 * holder in selectedHolder, and onDownloadClick branches on the holder state and the application
 * task list to start, pause or resume a download. A new download goes through a worker thread that
 * only posts a message to the handler, which calls isMaterialAvailable on its own thread and
 * switches the cell to the progress display.
 */
package media.video.music.slideshow.effect.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.Hashtable;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.gsonentity.GiphyList;
import media.video.music.slideshow.effect.gsonentity.GiphyResult;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.manager.MaterialCache;
import media.video.music.slideshow.effect.materialdownload.DownloadUtils;
import media.video.music.slideshow.effect.tool.DensityUtil;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.ImageLoaderUtil;
import media.video.music.slideshow.effect.util.NetworkUtil;
import media.video.music.slideshow.effect.util.superlistviewandgridview.SuperHeaderGridview;
import media.video.music.slideshow.effect.view.ProgressPieView;

/**
 * Grid adapter that lists Giphy GIFs together with their download state.
 */
public class GiphyAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Must be an Activity when mode is 1, since onClick casts it to return a result and finish; it
     * is also passed to network checks and download calls.
     */
    private Context context;
    private LayoutInflater inflater;
    private GiphyResult result;
    /**
     * Holder of the row last clicked; onClick sets it and onDownloadClick and the handler read it,
     * so the handler acts on whichever row was clicked most recently when the message is
     * processed.
     */
    private GiphyViewHolder selectedHolder;

    private SuperHeaderGridview gridView;
    /**
     * When true, each download the handler accepts also logs an analytics event.
     */
    private Boolean fromPush = false;

    /**
     * With 1, a finished item's state icon shows an add icon whose click returns the GIF path to
     * the caller; with 0 it shows a finish icon and that click only records the holder.
     */
    private int mode = 0;
    /**
     * Keyed by item id string; a missing entry counts as state 0. Replaced only by a non-null map
     * passed to setData.
     */
    private Hashtable<String, SiteInfoBean> siteInfoMap = new Hashtable<String, SiteInfoBean>();

    private DisplayImageOptions imageOptions;

    private final MaterialCache store;

    public GiphyAdapter(LayoutInflater inflater, Context context, int mode, SuperHeaderGridview gridView, Boolean
            fromPush, MaterialCache store) {
        this.context = context;
        this.mode = mode;
        this.gridView = gridView;
        // Inflater fallback order: the given one, then one from context, then one from the
        // application instance, so the adapter can be built without a context.
        if (inflater != null) {
            this.inflater = inflater;
        } else if (context != null) {
            this.inflater = LayoutInflater.from(context);
        } else {
            this.inflater = LayoutInflater.from(VideoEditorApplication.getInstance());
        }

        imageOptions = ImageLoaderUtil.createDisplayOptions(R.drawable.ic_load_bg, true, true, true);
        this.fromPush = fromPush;
        this.store = store;
    }

    public void setData(GiphyResult temp, Hashtable<String, SiteInfoBean> map, boolean isNotifyChanged) {
        // Null or empty results are ignored and the earlier data stays; temp.getData() must not be
        // null here.
        if (temp != null && temp.getData().size() > 0) {
            this.result = temp;
            if (map != null) {
                this.siteInfoMap = map;
            }
            // Passing false stores the data without a redraw.
            if (isNotifyChanged) {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getCount() {
        // Zero until setData has accepted a non-empty result.
        return (null != result) ? result.getData().size() : 0;
    }

    @Override
    public Object getItem(int which) {
        return result.getData().get(which);
    }

    @Override
    public long getItemId(int which) {
        // Positions serve as ids, so an id names a different GIF after setData replaces the
        // result.
        return which;
    }

    @Override
    public View getView(final int which, View convertView, ViewGroup parent) {

        final GiphyList item = (GiphyList) getItem(which);
        GiphyViewHolder holder;

        // Child views are looked up once per inflated cell and kept in the holder; recycled cells
        // get it back through the tag.
        if (convertView == null) {
            holder = new GiphyViewHolder();
            convertView = inflater.inflate(R.layout.material_giphy_listview_item, parent, false);
            holder.itemLayout = (LinearLayout) convertView
                    .findViewById(media.video.music.slideshow.effect.R.id.ll_material_theme_fx_sticker_item);
            holder.itemContainer = (RelativeLayout) convertView
                    .findViewById(media.video.music.slideshow.effect.R.id.rl_material_material_item);

            holder.cover = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.iv_cover_material_item);
            holder.downloadButton = (Button) convertView.findViewById(media.video.music.slideshow.effect.R.id.btn_download_material_item);
            // Both clickable children share this adapter as listener and are told apart by view id
            // in onClick.
            holder.downloadButton.setOnClickListener(GiphyAdapter.this);

            holder.stateIcon = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.iv_download_state_material_item);
            holder.stateIcon.setOnClickListener(GiphyAdapter.this);
            holder.progressView = (ProgressPieView) convertView.findViewById(media.video.music.slideshow.effect.R.id.progressPieView_material_item);
            holder.progressView.setShowImage(false);
            // three square cells per row
            int width = (VideoEditorApplication.getScreenWidth(context, true) - DensityUtil.dpToPx(context, 30)) / 3;
            // Example: a screen 1080 px wide where 30 dp is 90 px gives (1080 - 90) / 3 = 330, so
            // each cell is 330 by 330 px.
            AbsListView.LayoutParams mLayoutParams = new AbsListView.LayoutParams(width, width);
            holder.itemLayout.setLayoutParams(mLayoutParams);
            convertView.setTag(holder);
        } else {
            holder = (GiphyViewHolder) convertView.getTag();
        }
        if (item != null) {
            LogUtil.debug("MaterialGiphyAdapter", item.getImages().getFixed_height_still()
                    .getUrl());
            // Only the still frame is loaded as the cover, not the animated GIF.
            VideoEditorApplication.getInstance().displayImage(item.getImages().getFixed_height_still().getUrl(), holder.cover, imageOptions);

            // Reset because the holder may come from a recycled cell that showed another item.
            holder.state = 0;
            int state = 0;
            if (siteInfoMap.get("" + item.getId()) != null) {
                state = siteInfoMap.get(item.getId()).state;
            }
            // The site info state wins; the material map only turns a state of 0 into 7. Example:
            // id in the material map with site state 0 gives 7, with site state 3 it stays 3.
            if (VideoEditorApplication.getInstance().getMaterialMap().get("" + item.getId()) != null) {
                LogUtil.debug("MaterialGiphyAdapter", "getMaterialMap==" + state + "==" + which);
                if (state == 0) {
                    state = 7;
                }
                LogUtil.debug("MaterialGiphyAdapter", "getMaterialMap" + state);
            }

            // show the icons that belong to the item's download state
            switch (state) {
                case 0:
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.stateIcon.setVisibility(View.VISIBLE);
                    holder.stateIcon.setImageResource(R.drawable.ic_store_download);
                    holder.progressView.setVisibility(View.GONE);
                    holder.state = 0;
                    break;
                case 1:
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.stateIcon.setVisibility(View.VISIBLE);
                    holder.progressView.setVisibility(View.GONE);
                    holder.stateIcon.setImageResource(R.drawable.ic_store_pause);
                    holder.state = 1;
                    break;
                // The download button is hidden here, so only the state icon remains clickable for
                // a finished item.
                case 3:
                    holder.state = 3;
                    holder.stateIcon.setVisibility(View.VISIBLE);
                    if (mode == 0) {
                        holder.stateIcon.setImageResource(R.drawable.ic_store_finish);
                    } else {
                        holder.stateIcon.setImageResource(R.drawable.ic_store_add);
                    }
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.GONE);
                    break;
                // holder.state stays at the 0 set above, so a click on such a cell takes the state
                // 0 branch of onDownloadClick unless the task list holds the item with state 6.
                case 7:
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.stateIcon.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.VISIBLE);
                    LogUtil.debug("MaterialGiphyAdapter", "777==" + which);
                    break;
                // Any other value from the site info map, such as 2, 4, 5 or 6, is drawn like
                // state 0 and the holder state becomes 0.
                default:
                    LogUtil.debug("MaterialGiphyAdapter", "default==" + which);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.stateIcon.setVisibility(View.VISIBLE);
                    holder.stateIcon.setImageResource(R.drawable.ic_store_download);
                    holder.progressView.setVisibility(View.GONE);
                    holder.state = 0;
                    break;
            }
            // Rebinding item and position on every call keeps the tagged holder in step with the
            // row the recycled cell now shows.
            holder.item = item;
            holder.position = which;
            holder.cover.setTag(holder);
            holder.downloadButton.setTag(holder);
            holder.stateIcon.setTag(holder);
            // Tags the pie with "process" plus the item id, e.g. id "abc" gives "processabc", so
            // it can be found by that string with findViewWithTag without knowing the position.
            holder.progressView.setTag("process" + item.getId());
        }

        return convertView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case media.video.music.slideshow.effect.R.id.iv_download_state_material_item:
                selectedHolder = (GiphyViewHolder) view.getTag();
                // Returns the Giphy directory plus the item id plus ".gif" as "gif_path" and
                // closes the activity.
                if (mode == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("gif_path", StoragePaths.getGiphyDir() + selectedHolder.item
                            .getId() + ".gif");
                    ((Activity) context).setResult(Activity.RESULT_OK, intent);
                    ((Activity) context).finish();
                }
                break;
            case media.video.music.slideshow.effect.R.id.btn_download_material_item:
                selectedHolder = (GiphyViewHolder) view.getTag();
                onDownloadClick();
                break;
            default:
                break;
        }
    }

    /**
     * Branch order matters: task list state 6 comes first and overrides the holder state unless
     * the holder is 3; then holder state 0 prepares a new download, 4 prepares one after reading
     * the stored version code, 1 pauses, 5 resumes, and 2 and 3 leave the cell alone.
     */
    private void onDownloadClick() {
        if (VideoEditorApplication.getInstance().getTaskList().get("" + selectedHolder.item.getId()) != null) {
            LogUtil.info("MaterialGiphyAdapter", "VideoEditorApplication.getInstance().getTaskList().get(holder1.item.getId()).state" + VideoEditorApplication.getInstance().getTaskList().get
                    ("" + selectedHolder.item.getId()).state);
        }
        // State 6 with a network restarts the bean already in the task list rather than preparing
        // a new one.
        if (VideoEditorApplication.getInstance().getTaskList().get("" + selectedHolder.item.getId()) != null
                && VideoEditorApplication.getInstance().getTaskList().get("" + selectedHolder.item.getId
                ()).state == 6 && selectedHolder.state != 3) {
            LogUtil.info("MaterialGiphyAdapter", "holder1.item.getId()" + selectedHolder.item
                    .getId());
            LogUtil.info("MaterialGiphyAdapter", "holder1.state" + selectedHolder.state);
            LogUtil.info("MaterialGiphyAdapter", "state == 6");
            if (NetworkUtil.isNetworkAvailable(context)) {
                SiteInfoBean bean = VideoEditorApplication.getInstance().getTaskList().get(
                        "" + selectedHolder.item.getId());
                // Records 1 for the id in the application material map, so a later getView draws
                // progress for it when its site info state is 0.
                VideoEditorApplication.getInstance().getMaterialMap().put(bean.materialGiphyId, 1);
                DownloadUtils.startDownload(bean, context);

                // The cell is updated directly rather than through notifyDataSetChanged, so only
                // this holder changes until the next redraw.
                selectedHolder.state = 1;
                selectedHolder.stateIcon.setVisibility(View.GONE);
                selectedHolder.progressView.setVisibility(View.VISIBLE);
                selectedHolder.progressView.setProgress(bean.getProgressText());
            } else {
                TimedToast.show(R.string.network_connect_error, -1, 0);
            }
        } else if (selectedHolder.state == 0) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                // The worker thread only posts what=1 to the handler; the preparation and the view
                // updates run in handleMessage on the handler's thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int verCode = 0;
                            Message msg = Message.obtain();
                            msg.what = 1;
                            Bundle bundle = new Bundle();
                            // Always 0 on this branch, since no stored record is read.
                            bundle.putInt("oldVerCode", verCode);
                            msg.setData(bundle);
                            handler.sendMessage(msg);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                TimedToast.show(R.string.network_bad, -1, 0);
            }
        } else if (selectedHolder.state == 4) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                LogUtil.info("MaterialGiphyAdapter", "holder1.item.getId()" +
                        selectedHolder.item.getId());
                // A stored record supplies the version code, otherwise it is 0; the handler logs
                // this value but does not pass it on to isMaterialAvailable.
                SiteInfoBean bean = VideoEditorApplication.getInstance().getDownloadController().storage
                        .getGiphySiteInfo(selectedHolder.item.getId());
                final int verCode;
                if (bean != null) {
                    verCode = bean.materialVerCode;
                } else {
                    verCode = 0;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            Message msg = Message.obtain();
                            msg.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putInt("oldVerCode", verCode);
                            msg.setData(bundle);
                            handler.sendMessage(msg);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            } else {
                TimedToast.show(R.string.network_bad, -1, 0);
            }
        } else if (selectedHolder.state == 1) {
            LogUtil.info("MaterialGiphyAdapter", "\u8bbe\u7f6eholder1.state = 5");
            LogUtil.info("MaterialGiphyAdapter", "holder1.item.getId()" + selectedHolder.item
                    .getId());
            // The holder moves to 5 so the next click takes the resume branch, and the material
            // map records 5 for the id.
            selectedHolder.state = 5;
            selectedHolder.progressView.setVisibility(View.GONE);
            selectedHolder.stateIcon.setVisibility(View.VISIBLE);
            selectedHolder.stateIcon.setImageResource(R.drawable.ic_store_pause);

            SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get(
                    "" + selectedHolder.item.getId());
            if (siteInfoBean != null) {
                LogUtil.info("MaterialGiphyAdapter", "siteInfoBean.materialGiphyId " + siteInfoBean
                        .materialGiphyId);
                LogUtil.info("MaterialGiphyAdapter", "siteInfoBean.state " + siteInfoBean.state);
            }
            // Receives the task list bean as found, which may be null when the task list has no
            // entry.
            VideoEditorApplication.getInstance().getDownloadController().cacheBean(siteInfoBean);
            VideoEditorApplication.getInstance().getMaterialMap().put(selectedHolder.item.getId(), 5);
        } else if (selectedHolder.state == 5) {
            // Resuming needs both a network and a task list entry; with a network but no entry
            // nothing changes and the holder stays at 5.
            if (NetworkUtil.isNetworkAvailable(context)) {
                if (VideoEditorApplication.getInstance().getTaskList().get("" + selectedHolder.item
                        .getId()) != null) {
                    selectedHolder.state = 1;
                    SiteInfoBean bean = VideoEditorApplication.getInstance()
                            .getTaskList()
                            .get("" + selectedHolder.item.getId());
                    selectedHolder.stateIcon.setVisibility(View.GONE);
                    selectedHolder.progressView.setVisibility(View.VISIBLE);
                    selectedHolder.progressView.setProgress(bean.getProgressText());

                    VideoEditorApplication.getInstance().getMaterialMap().put(
                            "" + selectedHolder.item.getId(),
                            1);
                    DownloadUtils.startDownload(bean, context);
                }
            } else {
                TimedToast.show(R.string.network_connect_error, -1, 0);
            }
        } else if (selectedHolder.state == 2) {
            selectedHolder.state = 2;
        } else if (selectedHolder.state == 3) {
            return;
        }

    }

    /**
     * Per-cell state shared by getView and the click path; its state field is the holder's own
     * copy and can differ from siteInfoMap after clicks.
     */
    public class GiphyViewHolder {
        public ImageView cover;
        public Button downloadButton;
        private LinearLayout itemLayout;
        private RelativeLayout itemContainer;
        public ImageView stateIcon;

        public ProgressPieView progressView;

        public int position;
        public int state = 0;

        public GiphyList item;
    }

    /**
     * Prepares the GIF download for the item and reports whether it was accepted.
     */
    private boolean isMaterialAvailable(GiphyList item) {
        // Drops a stored record for this id whose music path is empty before the new bean is
        // built.
        if (!TextUtils.isEmpty(item.getId())) {
            SiteInfoBean temp = VideoEditorApplication.getInstance().getDownloadController().storage
                    .getGiphySiteInfo(item.getId());
            if (temp != null && TextUtils.isEmpty(temp.getMusicPath())) {
                VideoEditorApplication.getInstance().getDownloadController().storage.deleteGiphySiteInfo(item.getId());
            }
        }
        // The downsized rendition is what gets downloaded, into the Giphy directory, with the id
        // used as name and module code; the still frame becomes the preview.
        String url = item.getImages().getDownsized().getUrl();
        String icon = StoragePaths.getGiphyDir();
        String name = item.getId();
        String preview = item.getImages().getFixed_height_still().getUrl();
        String moduleCode = item.getId();
        // size is a decimal integer string; when absent or malformed it counts as unknown (0).
        String size = item.getImages().getDownsized().getSize();
        int sizeValue;
        try {
            // Example: "204800" gives 204800, while null, "" or "1.5" give 0.
            sizeValue = Integer.parseInt(size);
        } catch (NumberFormatException e) {
            sizeValue = 0;
        }
        SiteInfoBean siteInfoBean = new SiteInfoBean(1, moduleCode, url, icon,
                name, 0, name, preview, moduleCode, 0, 12, 0, 0, 0.0, "", "",
                "", 0, "", 0, "", sizeValue, 0, "", "", 0, null,
                null, null);
        // Accepted only when the second element of the returned array is the string "0"; null or
        // any other value gives false.
        String[] result = DownloadUtils.prepareDownload(siteInfoBean, context);
        if (result[1] != null && result[1].equals("0")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the adapter, which must have one; handleMessage then runs on that thread and can
     * touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    LogUtil.info("MaterialGiphyAdapter", "msg.getData().getIntoldVerCode" + msg
                            .getData().getInt("oldVerCode", 0));
                    LogUtil.info("MaterialGiphyAdapter", "holder1.state" + selectedHolder.state);
                    // Only an accepted download switches the cell to a progress of 0; a refused
                    // one leaves the cell as it was.
                    if (isMaterialAvailable(selectedHolder.item)) {
                        if (fromPush) {
                            MobclickAgent.onEvent(context,
                                    "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
                        }
                        selectedHolder.state = 1;
                        selectedHolder.stateIcon.setVisibility(View.GONE);
                        selectedHolder.progressView
                                .setVisibility(View.VISIBLE);

                        selectedHolder.progressView.setProgress(0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

}

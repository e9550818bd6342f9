/*
 * RecyclerView adapter for a horizontal strip of EffectItem tiles, with the first item drawn as a
 * larger tile without a title. For item types 7 and 6, a row whose downloadFlag is 1 shows
 * download status read from the application's state map and task list, and a click on it goes to
 * handleItemClick instead of the OnItemClickListener. Such a click stores the row's holder in
 * selectedHolder and may post message 1 to updateHandler, which builds a SiteInfoBean from the
 * holder's Material and passes it to DownloadUtils.prepareDownload. Selection is held either as a
 * position or as an item id; each setter clears the other.
 */
package media.video.music.slideshow.effect.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.model.EffectItem;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.imagecache.ImageLoader;
import media.video.music.slideshow.effect.materialdownload.DownloadUtils;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.tool.DensityUtil;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.util.ImageLoaderUtil;
import media.video.music.slideshow.effect.util.NetworkUtil;

import org.dradelor.videoeditor.database.ConfigServer;

public class RecyclerViewHorizontalAdapter extends
        RecyclerView.Adapter {
    private Context context;
    private List<EffectItem> items;
    private OnItemClickListener itemClickListener;
    private LayoutInflater inflater;
    /**
     * Set by handleItemClick from the clicked row and read later when updateHandler processes
     * message 1.
     */
    private ItemViewHolder selectedHolder;
    // 7 = fx effects, 6 = subtitle effects
    private int itemType;
    /**
     * Stays null unless the constructor was asked for a loader; bindItemHolder then shows the
     * type's default drawable for any icon that is not a remote URL.
     */
    public ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    /**
     * handleItemClick sets this for types 7 and 6 before posting message 1, and downloadMaterial
     * prepends it to the query string. For any other type it keeps its last value, empty at first.
     */
    private String downloadUrlPrefix = "";
    private int selectedPosition = -1;
    private int selectedId = -1;
    private boolean selectionEnabled = true;

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that builds the
     * adapter; message 1 is therefore handled on a later pass of that loop, after the click
     * handler has returned.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (selectedHolder != null) {
                        Material material = selectedHolder.material;
                        if (material != null
                                && msg.getData() != null) {
                            LogUtil.info("RecyclerViewHorizontalAdapter", "holder1.state" + selectedHolder.state);
                            // Uses the holder state and the oldVerCode from the message. When
                            // prepareDownload reports success the holder moves to state 1; the
                            // list is rebound either way, so each row redraws from the state map.
                            boolean result = downloadMaterial(material, material.getMaterial_name(),
                                    selectedHolder.state, msg.getData().getInt("oldVerCode", 0));
                            if (result) {
                                selectedHolder.state = 1;
                            }
                            notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Clears and refills the existing list in place, so the list given to the constructor changes
     * too, then rebinds every row.
     */
    public void replaceItems(List<EffectItem> list) {

        if (items != null) {
            items.clear();
        }
        if (list != null && list.size() > 0) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the id so only this position matches when rows bind, and rebinds right away.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        this.selectedId = -1;
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the new selection shows only when rows are next
     * bound.
     */
    public void setSelectedId(int selectedId) {
        this.selectedPosition = -1;
        this.selectedId = selectedId;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public RecyclerViewHorizontalAdapter(Context context,
            List<EffectItem> items, boolean enableImageLoader, int itemType) {
        this.context = context;
        // The list is kept by reference, not copied; replaceItems and bindItemHolder write into
        // it.
        this.items = items;
        this.itemType = itemType;
        imageOptions = ImageLoaderUtil.createDisplayOptions(
                R.drawable.ic_load_bg, true, true, true);
        if (enableImageLoader)
            imageLoader = new ImageLoader(context);
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItems(List<EffectItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * type is not used; every row uses the same layout.
     */
    public ItemViewHolder createItemHolder(ViewGroup parent, int type) {
        View view = inflater.inflate(
                R.layout.conf_text_subtitle_effect_slidingview_item, parent,
                false);
        ItemViewHolder holder = new ItemViewHolder(view);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        bindItemHolder((ItemViewHolder) viewholder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * Binds one row: icon, title, selection, size of the tile, then the download or lock markers.
     * Every visible field is set on each path, since a recycled holder still carries the previous
     * row's values.
     */
    public void bindItemHolder(final ItemViewHolder holder, int position) {
        final EffectItem item = items.get(position);
        holder.material = item.getMaterial();
        // Each status view is tagged with a prefix plus the item id; id 12, for example, gives
        // "iv_down12" and "tv_process12".
        holder.downloadIcon.setTag("iv_down" + item.getId());
        holder.lockIcon.setTag("iv_lock" + item.getId());
        holder.downloadCover.setTag("view_down_cover" + item.getId());
        holder.progressText.setTag("tv_process" + item.getId());
        holder.titleView.setTag(item);
        bindClickListener(holder, item);
        holder.itemImage.setTag(holder);
        // handleItemClick reads this tag from the clicked itemView to get back the holder.
        holder.itemView.setTag(holder);
        // iconRes 0 means no bundled drawable. Remote icons go through the application loader.
        // Local ones are tried as path + "icon.png", then path + "_icon.png". The type's
        // default drawable is used when neither exists or no loader was created.
        if (item.iconRes == 0) {
            if (item.path != null
                    && item.path.startsWith("http://")) {
                VideoEditorApplication.getInstance().displayImage(
                        item.path, holder.itemImage, imageOptions);
            } else if (imageLoader != null) {
                File file = new File(item.path + "icon.png");
                if (!file.exists()) {
                    file = new File(item.path + "_icon.png");
                }
                if (file.exists()) {
                    imageLoader.displayImage(file.getAbsolutePath(),
                            holder.itemImage, "hsview");
                } else {
                    if (itemType == 7) {
                        holder.itemImage.setImageResource(R.drawable.icon_fx_sound_default);
                    } else {
                        holder.itemImage.setImageResource(R.drawable.icon__subtitle_effect_none);
                    }
                }
            } else {
                if (itemType == 7) {
                    holder.itemImage.setImageResource(R.drawable.icon_fx_sound_default);
                } else {
                    holder.itemImage.setImageResource(R.drawable.icon__subtitle_effect_none);
                }
            }
        } else {
            holder.itemImage.setImageResource(item.iconRes);
        }
        holder.titleView.setText(item.name);
        // A row is drawn selected when selection is on and either the stored position or the
        // stored id matches it.
        if (selectionEnabled
                && (selectedPosition == position || selectedId == item.id)) {
            holder.itemLayout.setSelected(true);
            holder.titleView.setSelected(true);
        } else {
            holder.itemLayout.setSelected(false);
            holder.titleView.setSelected(false);
        }

        // Position 0 gets a 60 by 60 dp image with no title or padding. Other rows get a 60 by
        // 39.5 dp image that leaves room for the title, a 1 dp padding and the background selector
        // of their type.
        if (position == 0) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    DensityUtil.dpToPx(context, 60), DensityUtil.dpToPx(
                            context, 60));
            holder.itemImage.setLayoutParams(layoutParams);
            holder.titleView.setVisibility(View.GONE);
            holder.itemLayout.setPadding(0, 0, 0, 0);
        } else {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    DensityUtil.dpToPx(context, 60), DensityUtil.dpToPx(
                            context, 39.5f));
            holder.itemImage.setLayoutParams(layoutParams);
            holder.itemImage
                    .setBackgroundResource(R.color.bottom_pop_list_item_border_color);
            holder.titleView.setVisibility(View.VISIBLE);
            holder.itemLayout.setPadding(DensityUtil.dpToPx(context, 1),
                    DensityUtil.dpToPx(context, 1), DensityUtil.dpToPx(context,
                            1), DensityUtil.dpToPx(context, 1));
            if (itemType == 7) {
                holder.itemLayout
                        .setBackgroundResource(R.drawable.effect_bg_fx_selector);
            } else {
                holder.itemLayout
                        .setBackgroundResource(R.drawable.effect_bg_subtitle_effect_selector);
            }
        }

        // Download markers apply only to types 7 and 6 with downloadFlag 1; other rows fall to the
        // lock check below.
        if ((itemType == 7 || itemType == 6)
                && item.downloadFlag == 1) {
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.lockIcon.setVisibility(View.GONE);
            holder.downloadCover.setVisibility(View.VISIBLE);
            // Resets the recycled holder's state first, so a row with no entry in the state map
            // stays at 0.
            holder.state = 0;
            int stateFx = 0;
            // The state map and the task list are keyed by the item id as a string, such as "12".
            if (VideoEditorApplication.getInstance().getStateMap()
                    .get("" + item.getId()) != null) {
                stateFx = VideoEditorApplication.getInstance().getStateMap()
                        .get("" + item.getId());
                // A state of 3 on a local path that has no config.json falls back to 0: the stored
                // site info is deleted, a task in state 3 is removed from the task list, and the
                // row is shown as state 0.
                if (stateFx == 3
                        && !item.path
                                .startsWith("http://")
                        && !FileUtil.exists(item.path
                                + "config.json")) {
                    VideoEditorApplication.getInstance().getDownloadController().storage
                            .deleteSiteInfo(item.getId());
                    SiteInfoBean bean = VideoEditorApplication.getInstance()
                            .getTaskList().get("" + item.getId());
                    if (bean != null && bean.state == 3) {
                        VideoEditorApplication.getInstance().getTaskList()
                                .remove("" + item.getId());
                    }
                    stateFx = 0;
                }
            }
            switch (stateFx) {
                case 0:
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.downloadCover.setVisibility(View.VISIBLE);
                    holder.progressText.setVisibility(View.GONE);
                    holder.state = 0;
                    break;
                case 1:
                    // A task in state 6 is shown with the download icon while holder.state stays
                    // 0, so a click reaches the branch of handleItemClick that restarts that task.
                    if (VideoEditorApplication.getInstance().getTaskList()
                            .get("" + item.getId()) != null
                            && VideoEditorApplication.getInstance()
                                    .getTaskList().get("" + item.getId()).state == 6) {
                        LogUtil.info("RecyclerViewHorizontalAdapter",
                                "taskList state=6");
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        holder.downloadCover.setVisibility(View.VISIBLE);
                        holder.progressText.setVisibility(View.GONE);
                    } else {
                        holder.state = 1;
                        holder.progressText.setVisibility(View.VISIBLE);
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.downloadCover.setVisibility(View.VISIBLE);
                        SiteInfoBean bean = VideoEditorApplication
                                .getInstance().getTaskList()
                                .get("" + item.getId());
                        if (bean != null) {
                            File file = new File(bean.sFilePath
                                    + File.separator + bean.sFileName);
                            long size = bean.downloadLength;
                            // When the file exists on disk its length replaces the recorded
                            // downloadLength.
                            if (file.exists()) {
                                size = file.length();
                            }
                            // Percent with integer division; 2,500,000 of 10,000,000 bytes gives
                            // floor(0.25 × 1000) = 250, then 250 / 10 = 25, shown as "25%". A
                            // fileSize of 0 gives float infinity, cast to Integer.MAX_VALUE, or
                            // NaN when size is also 0, cast to 0.
                            int progress = (int) Math.floor((float) size
                                    / bean.fileSize * 1000.0F)
                                    / 10;
                            holder.progressText.setText((progress) + "%");
                        } else {
                            holder.progressText.setText("0%");
                        }
                    }
                    break;
                case 2:
                    LogUtil.info("RecyclerViewHorizontalAdapter", "case1   View.GONE holder.state = 2  itemposition为"+position);
                    holder.state = 2;
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.downloadCover.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    holder.state = 3;
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.downloadCover.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.GONE);
                    // Clearing downloadFlag makes later binds skip this branch and sends later
                    // clicks, this row's too, to itemClickListener.
                    item.downloadFlag = 0;
                    items.get(position).downloadFlag = 0;
                    break;
                // Only the state changes; the icons keep the visibility set at the start of this
                // branch: download icon and cover shown, lock hidden.
                case 4:
                    holder.state = 4;
                    break;
                case 5:
                    holder.state = 5;
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.downloadCover.setVisibility(View.VISIBLE);
                    holder.progressText.setVisibility(View.GONE);
                    break;
                // Any other state is shown like state 5 but stored as 3, so handleItemClick takes
                // no action for it.
                default:
                    LogUtil.info("RecyclerViewHorizontalAdapter", "default  View.GONE    holder.state = 3    itemposition为"+position);
                    holder.state = 3;
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.downloadCover.setVisibility(View.VISIBLE);
                    holder.progressText.setVisibility(View.GONE);
                    break;
            }
        } else {
            // Outside the download branch, only type 0 with lockState 1 shows the lock; every
            // other row hides all four markers.
            if (itemType == 0
                    && item.lockState == 1) {
                holder.downloadCover.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.GONE);
                holder.lockIcon.setVisibility(View.VISIBLE);
                holder.progressText.setVisibility(View.GONE);
            } else {
                holder.downloadIcon.setVisibility(View.GONE);
                holder.lockIcon.setVisibility(View.GONE);
                holder.downloadCover.setVisibility(View.GONE);
                holder.progressText.setVisibility(View.GONE);
            }
        }

    }

    /**
     * A click handler is attached only if a listener is set when the row binds; rows bound earlier
     * get one only when they are rebound.
     */
    protected void bindClickListener(final ItemViewHolder holder,
            final EffectItem item) {
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position and downloadFlag are both read at click time, so a row whose flag
                    // was cleared in state 3 goes to the listener on its next click.
                    final int position = holder.getLayoutPosition();
                    if ((itemType == 7 || itemType == 6)
                            && item.downloadFlag == 1) {
                        handleItemClick(view);
                    } else {
                        itemClickListener.onItemClick(holder.itemView, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public static interface OnItemClickListener {
        public void onItemClick(View view, int pos);
    }

    /**
     * state holds the value bindItemHolder or handleItemClick last gave this row, and material is
     * the bound item's Material. The class is an inner class, so its constructor can read the
     * adapter's itemType.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public ImageView itemImage;
        public ImageView markerView;
        public TextView titleView;
        public ImageView downloadIcon;
        public ImageView lockIcon;
        public View downloadCover;
        public TextView progressText;
        public Material material;
        public int state = 0;

        public ItemViewHolder(View view) {
            super(view);
            itemLayout = (LinearLayout) view.findViewById(R.id.ll_item);
            itemImage = (ImageView) view.findViewById(R.id.itemImage);
            if (itemType == 7) {
                itemImage.setScaleType(ImageView.ScaleType.FIT_XY);
                itemLayout
                        .setBackgroundResource(R.drawable.effect_bg_fx_selector);
            } else {
                itemImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                itemLayout
                        .setBackgroundResource(R.drawable.effect_bg_subtitle_effect_selector);
            }
            markerView = (ImageView) view.findViewById(R.id.iv_marker);
            titleView = (TextView) view.findViewById(R.id.itemText);
            downloadIcon = (ImageView) view.findViewById(R.id.itemDown);
            lockIcon = (ImageView) view.findViewById(R.id.itemLock);
            downloadCover = view.findViewById(R.id.view_down_cover);
            progressText = (TextView) view.findViewById(R.id.tv_process);
        }
    }

    /**
     * Picks the action for a download click. A task already in the task list in state 6, on a
     * holder not in state 3, is restarted. Otherwise holder.state decides: 0 posts a new download,
     * 4 posts an update carrying the stored version code, 1 only rebinds, and 5 resumes the listed
     * task. States 2 and 3 do nothing. Every download path checks the network first and shows a
     * toast when it is down.
     */
    private void handleItemClick(View view) {
        selectedHolder = (ItemViewHolder) view.getTag();
        if (selectedHolder != null && selectedHolder.material != null) {
            if (itemType == 7) {
                downloadUrlPrefix = ConfigServer.getZoneUrl(false)
                        + "/fxClient/downloadMaterial.htm?";
            } else if (itemType == 6) {
                downloadUrlPrefix = ConfigServer.getZoneUrl(false)
                        + "/subtitleClient/downloadMaterial.htm?";
            }

            if (VideoEditorApplication.getInstance().getTaskList()
                    .get("" + selectedHolder.material.getId()) != null) {
                LogUtil.info(
                        "RecyclerViewHorizontalAdapter",
                        "VideoEditorApplication.getInstance().getTaskList().get(holder1.item.getId()).state"
                                + VideoEditorApplication.getInstance()
                                        .getTaskList()
                                        .get("" + selectedHolder.material
                                                .getId()).state);
            }
            if (VideoEditorApplication.getInstance().getTaskList()
                    .get("" + selectedHolder.material.getId()) != null
                    && VideoEditorApplication.getInstance().getTaskList()
                            .get("" + selectedHolder.material.getId()).state == 6
                    && selectedHolder.state != 3) {
                LogUtil.info("RecyclerViewHorizontalAdapter",
                        "holder1.item.getId()" + selectedHolder.material.getId());
                LogUtil.info("RecyclerViewHorizontalAdapter", "holder1.state"
                        + selectedHolder.state);
                LogUtil.info("RecyclerViewHorizontalAdapter", "state == 6");
                if (NetworkUtil.isNetworkAvailable(context)) {
                    SiteInfoBean bean = VideoEditorApplication.getInstance()
                            .getTaskList().get("" + selectedHolder.material.getId());
                    // bean.materialID is built in downloadMaterial as the id plus "", so it
                    // matches the string keys bindItemHolder reads.
                    VideoEditorApplication.getInstance().getStateMap()
                            .put(bean.materialID, 1);
                    DownloadUtils.startDownload(bean, context);
                    selectedHolder.state = 1;
                    selectedHolder.progressText.setText((bean.getProgress() / 10)
                            + "%");
                    selectedHolder.downloadIcon.setVisibility(View.GONE);
                    selectedHolder.downloadCover.setVisibility(View.VISIBLE);
                } else {
                    TimedToast.show(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                }
            } else if (selectedHolder.state == 0) {

                if (NetworkUtil.isNetworkAvailable(context)) {
                    if (selectedHolder.material != null) {
                        selectedHolder.downloadIcon.setVisibility(View.GONE);
                        selectedHolder.downloadCover.setVisibility(View.VISIBLE);
                        selectedHolder.progressText.setVisibility(View.VISIBLE);
                        selectedHolder.progressText.setText("0%");
                        // The download is posted to updateHandler, so the "0%" placeholder is set
                        // before the download is prepared.
                        Message msg = Message.obtain();
                        msg.what = 1;
                        Bundle data = new Bundle();
                        data.putInt("oldVerCode", 0);
                        msg.setData(data);
                        updateHandler.sendMessage(msg);
                    }
                } else {
                    TimedToast.show(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                }
            } else if (selectedHolder.state == 4) {

                if (NetworkUtil.isNetworkAvailable(context)) {
                    if (selectedHolder.material != null) {
                        selectedHolder.downloadIcon.setVisibility(View.GONE);
                        selectedHolder.downloadCover.setVisibility(View.VISIBLE);
                        selectedHolder.progressText.setVisibility(View.VISIBLE);
                        selectedHolder.progressText.setText("0%");
                        LogUtil.info("RecyclerViewHorizontalAdapter",
                                "holder1.item.getId()"
                                        + selectedHolder.material.getId());
                        // The version code comes from the stored site info and is 0 when none is
                        // stored; downloadMaterial sends it as verCode and the Material's own
                        // ver_code as newVerCode.
                        int oldVerCode = 0;
                        SiteInfoBean task = VideoEditorApplication
                                .getInstance().getDownloadController().storage
                                .getSiteInfo(selectedHolder.material.getId());
                        if (task != null) {
                            oldVerCode = task.materialVerCode;
                        }
                        Message msg = Message.obtain();
                        msg.what = 1;
                        Bundle data = new Bundle();
                        data.putInt("oldVerCode", oldVerCode);
                        msg.setData(data);
                        updateHandler.sendMessage(msg);
                    }
                } else {
                    TimedToast.show(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                }
            } else if (selectedHolder.state == 1) {
                // A click on a running download only rebinds the rows, which refreshes the shown
                // percent from the task list.
                notifyDataSetChanged();
            } else if (selectedHolder.state == 5) {

                if (NetworkUtil.isNetworkAvailable(context)) {
                    if (VideoEditorApplication.getInstance().getTaskList()
                            .get("" + selectedHolder.material.getId()) != null) {
                        selectedHolder.state = 1;
                        SiteInfoBean bean = VideoEditorApplication.getInstance()
                                .getTaskList().get("" + selectedHolder.material.getId());
                        selectedHolder.progressText.setVisibility(View.VISIBLE);
                        selectedHolder.progressText.setText((bean.getProgress() / 10) + "%");
                        selectedHolder.downloadIcon.setVisibility(View.VISIBLE);
                        selectedHolder.downloadCover.setVisibility(View.GONE);
                        // With the state map set to 1, the rebind below redraws this row through
                        // case 1 and replaces the icons set just above.
                        VideoEditorApplication.getInstance().getStateMap()
                                .put("" + selectedHolder.material.getId(), 1);
                        DownloadUtils.startDownload(VideoEditorApplication
                                .getInstance()
                                .getTaskList()
                                .get("" + selectedHolder.material.getId()),
                                context);
                        notifyDataSetChanged();
                    }
                } else {
                    TimedToast.show(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                }
            } else if (selectedHolder.state == 2) {

            } else if (selectedHolder.state == 3) {

            }
        }
    }

    /**
     * Builds the download URL and a SiteInfoBean, then asks DownloadUtils to prepare the task.
     * With id 12, verCode 0 and ver_code 3 the query ends
     * "&osType=1&materialId=12&verCode=0&newVerCode=3". Returns true only when preparation reports
     * "0".
     */
    private boolean downloadMaterial(Material item, String groupName, int state,
            int verCode) {
        String targetUrl = downloadUrlPrefix
                + "lang=" + VideoEditorApplication.language
                + "&osType=1&materialId=" + item.getId() + "&verCode=" + verCode
                + "&newVerCode=" + item.getVer_code();
        // Starts from the fx folder; type 6 switches to the subtitle folder.
        String dirName = StoragePaths.getFxDownloadDir();
        if (itemType == 7) {
            dirName = StoragePaths.getFxDownloadDir();
        } else if (itemType == 6) {
            dirName = StoragePaths.getSubtitleDownloadDir();
        }
        String materialID = item.getId() + "";
        String config = item.getMaterial_name();
        String iconPath = item.getMaterial_icon();
        String subMaterialID = "" + item.getId();
        int material_type = item.getMaterial_type();
        int ver_code = item.getVer_code();
        int fileSize = item.getFile_size();
        double price = item.getPrice();
        String material_paper = item.getMaterial_paper();
        String material_detail = item.getMaterial_detail();
        String pub_time = item.getPub_time();
        int is_new = item.getIs_new();
        String material_pic = item.getMaterial_pic();
        int material_sort = item.getMaterial_sort();
        String itemlist = new Gson().toJson(item.getItemlist());
        LogUtil.info("RecyclerViewHorizontalAdapter", "itemList为" + itemlist);
        // A blank serialized item list aborts with a toast before any task is built.
        if (itemlist == null || itemlist.trim().length() <= 0) {
            TimedToast.show(R.string.download_fail_try_again, -1, Toast.LENGTH_SHORT);
            return false;
        }
        int taskState = state;
        String field1 = "";
        // State 4 marks the task with field1 set to "supdate"; every other state leaves it empty.
        if (state == 4) {
            field1 = "supdate";
        }

        // Both the old verCode and the Material's new ver_code are passed, and taskState carries
        // the holder state.
        SiteInfoBean bean = new SiteInfoBean(0, "", targetUrl, dirName,
                materialID, 0, config, iconPath, subMaterialID,
                item.music_id, material_type, verCode, ver_code,
                price, material_paper, material_detail, pub_time,
                is_new, material_pic, material_sort,
                itemlist, fileSize, taskState, "", "", 1, null, null, null,
                field1);

        String[] result = DownloadUtils.prepareDownload(bean, context);
        // Any other value, or a null second element, returns false; updateHandler then leaves
        // holder.state unchanged but still rebinds.
        if (result[1] != null && result[1].equals("0")) {
            return true;
        }
        return false;
    }
}

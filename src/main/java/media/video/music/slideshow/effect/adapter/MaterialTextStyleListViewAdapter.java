/*
 * Fills a header grid with material cards and runs each card's download lifecycle from the card's
 * own buttons. getView inflates or recycles a row and caches its views in a MaterialViewHolder. It
 * then picks the badge, icon and progress pie from the application-wide material state map and
 * task list, both keyed by the material id as a string. A download click stores the holder in
 * currentHolder, passes the Pro gate and calls handleDownloadClick, which either changes the task
 * directly or starts a worker thread that posts to handler, and handler calls downloadMaterial to
 * build a SiteInfoBean and queue it. In mode 1, a click on the state icon instead returns the
 * material id to the hosting Activity and closes it.
 */
package media.video.music.slideshow.effect.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mnt.Ad;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.manager.TextStyleHistoryDao;
import media.video.music.slideshow.effect.materialdownload.DownloadUtils;
import media.video.music.slideshow.effect.tool.DensityUtil;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.FastChargeUnlockUtil;
import media.video.music.slideshow.effect.util.ImageLoaderUtil;
import media.video.music.slideshow.effect.util.NetworkUtil;
import media.video.music.slideshow.effect.util.UpgradeDialogs;
import media.video.music.slideshow.effect.util.superlistviewandgridview.SuperHeaderGridview;
import media.video.music.slideshow.effect.view.ProgressPieView;

import org.dradelor.videoeditor.database.ConfigServer;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class MaterialTextStyleListViewAdapter extends BaseAdapter implements
        OnClickListener {

    private final static String TAG = "MaterialTextStyleListViewAdapter";

    /**
     * Receives the material whose new badge is cleared by a download click; set once by the
     * constructor and never replaced.
     */
    private final TextStyleHistoryDao materialCallback;

    private SuperHeaderGridview gridView;
    private LayoutInflater inflater;
    /**
     * Row data, typed as Object but filled only through addMaterials with Material entries, which
     * getView casts back to Material.
     */
    private ArrayList<Object> materials;
    private DisplayImageOptions displayOptions;
    private String downloadUrlPrefix;
    private Context context;

    /**
     * Holder of the most recent download-button click; the Pro gate, handleDownloadClick and
     * handler all read it, so each acts on whichever card was clicked last.
     */
    private MaterialViewHolder currentHolder;

    /**
     * Unboxed in handler when a download is accepted, so the constructor must not be given null
     * here.
     */
    private Boolean fromPushMessage = false;

    /**
     * Value 0 shows the finish icon on downloaded cards and any other value shows the add icon;
     * value 1 also makes the state icon hand the material id back to the Activity.
     */
    private int mode;

    private Ad ad = null;
    Dialog dialog = null;

    /**
     * Picks the inflater in order: the given one, one built from context, or one built from the
     * application instance, so rows can still be inflated with a null inflater and null context.
     * getView still reads sizes and resources through context, so binding needs a non-null
     * context. The list starts empty and rows appear only after addMaterials.
     */
    public MaterialTextStyleListViewAdapter(LayoutInflater inflater, Context context, SuperHeaderGridview gridView,
                                            Boolean fromPushMessage, int mode, TextStyleHistoryDao materialCallback) {
        super();
        this.context = context;
        this.gridView = gridView;
        this.mode = mode;
        if (inflater != null) {
            this.inflater = inflater;
        } else if (context != null) {
            this.inflater = LayoutInflater.from(context);
        } else {
            this.inflater = LayoutInflater.from(VideoEditorApplication.getInstance());
        }
        materials = new ArrayList<>();
        // One options object is shared by every row, so cover images show ic_load_bg while they
        // load.
        this.displayOptions = ImageLoaderUtil.createDisplayOptions(
                R.drawable.ic_load_bg, true, true, true);
        // Built once and ending in '?', so downloadMaterial can append its query string directly
        // without checking for a separator.
        this.downloadUrlPrefix = ConfigServer.getZoneUrl(false)
                + "/subtitleClient/downloadMaterial.htm" + "?";

        this.fromPushMessage = fromPushMessage;
        this.materialCallback = materialCallback;
    }

    /**
     * Appends rather than replaces, so successive pages accumulate; a null or empty list is
     * ignored and triggers no refresh. The grid is redrawn only when isUpdate is true, which lets
     * a caller batch several appends and refresh once at the end.
     */
    public void addMaterials(ArrayList<Material> materialLst, boolean isUpdate) {
        if (materialLst != null && materialLst.size() > 0) {
            materials.addAll(materialLst);
            LogUtil.info(TAG, "setList() materialLst.size()" + materials.size());
            if (isUpdate) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Does not notify the grid, so the caller must follow with notifyDataSetChanged or an
     * addMaterials call with isUpdate true, or the grid keeps drawing rows that are gone.
     */
    public void clearMaterials() {
        materials.clear();
    }

    @Override
    public int getCount() {
        return materials != null ? materials.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return materials.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id names a slot rather than a material and changes
        // after clearMaterials and addMaterials.
        return position;
    }

    /**
     * Binds one card. A null convertView gets a fresh inflate and a full lookup of its views into
     * a new holder stored with setTag; a recycled view reuses its holder. Because a recycled view
     * keeps whatever the previous row set, each state branch below sets the visibility of the
     * button, state icon and progress pie.
     */
    @Override
    public View getView(final int itemposition, View convertView, ViewGroup arg2) {

        Material material = (Material) getItem(itemposition);

        MaterialViewHolder holder = null;

        if (convertView == null) {
            holder = new MaterialViewHolder();
            // Inflated without attaching to the grid, because the grid adds the returned view
            // itself and only needs the parent for layout params.
            convertView = inflater.inflate(R.layout.material_theme_fx_listview_item, arg2, false);
            holder.stickerContainer = (LinearLayout) convertView
                    .findViewById(media.video.music.slideshow.effect.R.id.ll_material_theme_fx_sticker_item);
            holder.cardView = (CardView)
                    convertView.findViewById(media.video.music.slideshow.effect.R.id.fl_material_material_item);
            holder.materialContainer = (RelativeLayout)
                    convertView.findViewById(media.video.music.slideshow.effect.R.id.rl_material_material_item);
            holder.adContainer = (RelativeLayout)
                    convertView.findViewById(media.video.music.slideshow.effect.R.id.ad_rl_material_material_item);
            holder.previewContainer = (FrameLayout)
                    convertView.findViewById(media.video.music.slideshow.effect.R.id.fl_preview_material_item);
            holder.adPreviewContainer = (FrameLayout)
                    convertView.findViewById(media.video.music.slideshow.effect.R.id.ad_fl_preview_material_item);
            holder.coverImage = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.iv_cover_material_item);
            holder.adCoverImage = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.ad_iv_cover_material_item);
            holder.nameText = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.tv_name_material_item);
            holder.adNameText = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.ad_tv_name_material_item);

            holder.downloadButton = (Button) convertView.findViewById(media.video.music.slideshow.effect.R.id.btn_download_material_item);
            holder.coverImage.setScaleType(ScaleType.FIT_CENTER);
            // The adapter is the listener for both clickable views and onClick tells them apart by
            // view id.
            holder.downloadButton.setOnClickListener(this);

            holder.downloadStateImage = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.iv_download_state_material_item);
            holder.downloadStateImage.setOnClickListener(this);

            holder.adDownloadImage = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.iv_download_ad_material_item);
            holder.newBadge = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.iv_new_material_item);

            holder.progressView = (ProgressPieView) convertView.findViewById(media.video.music.slideshow.effect.R.id.progressPieView_material_item);
            holder.progressView.setShowImage(false);

            holder.previewButton = (Button) convertView.findViewById(media.video.music.slideshow.effect.R.id.btn_preview_material_item);
            // The preview button is always hidden; only its position tag is kept current below.
            holder.previewButton.setVisibility(View.GONE);

            // Two columns: the screen width minus 30 dp of margins, halved. For example, on a 1080
            // px screen where dpToPx turns 30 dp into 90 px, width = (1080 - 90) / 2 = 495 px.
            int width = (VideoEditorApplication.getScreenWidth(context, true) - DensityUtil.dpToPx(context, 30)) / 2;
            int height = 0;
            height = context.getResources().getInteger(R.integer.material_grid_text_height);

            // The card height is the square width plus the text-area height from
            // material_grid_text_height converted to px, leaving room under the cover for the
            // name.
            AbsListView.LayoutParams rlParams = new AbsListView.LayoutParams(width, DensityUtil.dpToPx(context, height) + width);
            holder.stickerContainer.setLayoutParams(rlParams);
            int padding = context.getResources().getInteger(R.integer.material_grid_margin2);

            padding = DensityUtil.dpToPx(context, padding);

            // The preview frames are square and lose the padding on both sides; for example, a 495
            // px width with 15 px padding gives 465 px frames. The same params object is shared by
            // the normal and ad previews.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width - padding * 2, width - padding * 2);
            holder.previewContainer.setLayoutParams(params);
            holder.adPreviewContainer.setLayoutParams(params);

            // The cover is 35/47 of the card width and centered. The multiplication comes first
            // because 35 / 47 on its own is 0 in integer math; with 495 px, 495 * 35 = 17325, and
            // 17325 / 47 truncates to 368 px.
            FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(width * 35 / 47, width * 35 / 47);
            contentParams.gravity = Gravity.CENTER;

            holder.coverImage.setLayoutParams(contentParams);

            //以下是ad
            holder.adFrame = (FrameLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.fl_ad_material_item);

            holder.adRoot = (RelativeLayout)
                    convertView.findViewById(media.video.music.slideshow.effect.R.id.rl_ad);
            holder.adIconImage = (ImageView)
                    convertView.findViewById(media.video.music.slideshow.effect.R.id.iv_ad_cover_material_item);
            holder.adTitleText = (TextView)
                    convertView.findViewById(media.video.music.slideshow.effect.R.id.tv_ad_name_material_item);
            holder.adBodyText = (TextView)
                    convertView.findViewById(media.video.music.slideshow.effect.R.id.tv_ad_paper_material_item);
            holder.adActionButton = (Button)
                    convertView.findViewById(media.video.music.slideshow.effect.R.id.btn_ad_action_material_item);
            holder.adMaterialNameText = (TextView)
                    convertView.findViewById(media.video.music.slideshow.effect.R.id.tv_ad_material_name);

            holder.adChoicesContainer = (LinearLayout)
                    convertView.findViewById(media.video.music.slideshow.effect.R.id.ad_choices);

            // The holder is stored on the row so that a recycled convertView can skip all the
            // lookups above.
            convertView.setTag(holder);
        } else {
            holder = (MaterialViewHolder) convertView.getTag();
        }

        // A null entry returns the view unbound, so it keeps whatever it last displayed.
        if (material != null) {
            // Ad entries hide the material card and pass the ad views to bindAdViews; the holder's
            // material, position and tags stay as they were for these rows.
            if (material.getAdType() == 1) {
                holder.cardView.setVisibility(View.GONE);
                bindAdViews(holder.adContainer,
                        holder.adCoverImage,
                        holder.adMaterialNameText,
                        holder.adNameText,
                        holder.adChoicesContainer);
            } else {
                holder.cardView.setVisibility(View.VISIBLE);
                // The ad container is hidden because a recycled view may last have shown an ad
                // row.
                holder.adContainer.setVisibility(View.GONE);

                holder.nameText.setText(material.getMaterial_name());
                holder.materialIcon = material.getMaterial_icon();

                // Pro outranks new: a material flagged as both shows only the Pro badge.
                if (material.getIs_pro() == 1) {
                    holder.newBadge.setImageResource(R.drawable.bg_store_pro);
                    holder.newBadge.setVisibility(View.VISIBLE);
                } else if (material.getIs_new() == 1) {
                    holder.newBadge.setImageResource(R.drawable.bg_store_newtip);
                    holder.newBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.newBadge.setVisibility(View.GONE);
                }
                VideoEditorApplication.getInstance().displayImage(holder.materialIcon, holder.coverImage,
                        displayOptions);
                // The state defaults to 0 when the map has no entry for this id, so materials the
                // app has never tracked show the download icon.
                int i = 0;
                holder.state = 0;
                // The map is keyed by the id as text, so id 42 is looked up as "42"; the stored
                // Integer is unboxed into i.
                if (VideoEditorApplication.getInstance().getMaterialStateMap().get("" + material.getId()) != null) {
                    i = VideoEditorApplication.getInstance().getMaterialStateMap().get("" + material.getId());
                    LogUtil.info(TAG, "not null   getMaterial_name"
                            + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + i);
                } else {
                    LogUtil.info(TAG, "null   getMaterial_name"
                            + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + i);

                }

                // Maps the stored state to the card: 0 and 4 show the download icon, 1 shows the
                // progress pie, 5 shows the pause icon, and 2, 3 or any other value hide the
                // button and show the finish or add icon by mode. The chosen value goes into
                // holder.state, which handleDownloadClick branches on.
                switch (i) {
                    case 5:
                        holder.downloadStateImage.setVisibility(View.VISIBLE);
                        holder.downloadStateImage
                                .setImageResource(R.drawable.ic_store_pause);
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.state = 5;
                        holder.progressView.setVisibility(View.GONE);
                        break;
                    case 1:
                        // In state 1 the task list decides: a task whose own state is 6 is drawn
                        // like a paused card, but holder.state stays 0 from above. A click on that
                        // card therefore takes the restart branch in handleDownloadClick, which
                        // needs task state 6 and holder state other than 3.
                        if (VideoEditorApplication.getInstance().getTaskList().get(
                                "" + material.getId()) != null) {
                            if (VideoEditorApplication.getInstance()
                                    .getTaskList()
                                    .get("" + material.getId()).state == 6) {
                                LogUtil.info(TAG, "taskList state=6");
                                holder.downloadButton.setVisibility(View.VISIBLE);
                                holder.downloadStateImage
                                        .setVisibility(View.VISIBLE);
                                holder.progressView.setVisibility(View.GONE);
                                holder.downloadStateImage
                                        .setImageResource(R.drawable.ic_store_pause);
                            } else {
                                holder.downloadButton.setVisibility(View.VISIBLE);
                                holder.downloadStateImage
                                        .setVisibility(View.GONE);
                                holder.state = 1;
                                holder.progressView.setVisibility(View.VISIBLE);
                                SiteInfoBean siteInfoBean = VideoEditorApplication
                                        .getInstance().getTaskList().get("" + material.getId());
                                // A zero fileSize would give an infinite ratio, so the pie shows 0
                                // instead of a computed percent.
                                if (siteInfoBean != null
                                        && siteInfoBean.fileSize != 0) {
                                    // Percent from bytes: the ratio is scaled to tenths of a
                                    // percent, floored, then integer-divided by 10. With 512 of
                                    // 2048 bytes, 0.25 * 1000 = 250, giving 25; with 1 of 3 bytes,
                                    // 333.3 floors to 333, giving 33.
                                    int dwonloadLength = (int) Math.floor((float) siteInfoBean.downloadLength
                                            / siteInfoBean.fileSize * 1000.0F) / 10;
                                    File f = new File(siteInfoBean.sFilePath
                                            + File.separator
                                            + siteInfoBean.sFileName);
                                    // When the partial file exists on disk, its length replaces
                                    // the task's own counter, so the pie reflects the bytes
                                    // actually written.
                                    if (f.exists()) {
                                        dwonloadLength = (int) Math.floor((float) f.length()
                                                / siteInfoBean.fileSize * 1000.0F) / 10;
                                    }
                                    holder.progressView
                                            .setProgress(dwonloadLength);
                                } else {
                                    holder.progressView.setProgress(0);
                                }
                            }
                        } else {
                            // With no task entry, the same lookup below normally finds nothing, so
                            // the pie is shown at 0 until a task appears.
                            holder.downloadButton.setVisibility(View.VISIBLE);
                            holder.downloadStateImage
                                    .setVisibility(View.GONE);
                            holder.state = 1;
                            holder.progressView.setVisibility(View.VISIBLE);
                            SiteInfoBean siteInfoBean = VideoEditorApplication
                                    .getInstance().getTaskList().get("" + material.getId());
                            if (siteInfoBean != null
                                    && siteInfoBean.fileSize != 0) {
                                int dwonloadLength = (int) Math.floor((float) siteInfoBean.downloadLength
                                        / siteInfoBean.fileSize * 1000.0F) / 10;
                                File f = new File(siteInfoBean.sFilePath
                                        + File.separator
                                        + siteInfoBean.sFileName);
                                if (f.exists()) {
                                    dwonloadLength = (int) Math.floor((float) f.length()
                                            / siteInfoBean.fileSize * 1000.0F) / 10;
                                }
                                holder.progressView
                                        .setProgress(dwonloadLength);
                            } else {
                                holder.progressView.setProgress(0);
                            }
                        }
                        break;
                    case 3:
                        holder.state = 3;
                        holder.downloadStateImage.setVisibility(View.VISIBLE);
                        // Mode 0 marks the card finished; any other mode offers to add the
                        // material instead.
                        if (mode == 0) {
                            holder.downloadStateImage
                                    .setImageResource(R.drawable.ic_store_finish);
                        } else {
                            holder.downloadStateImage
                                    .setImageResource(R.drawable.ic_store_add);
                        }
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.progressView.setVisibility(View.GONE);
                        break;
                    case 4:
                        holder.state = 4;
                        holder.progressView.setVisibility(View.GONE);
                        holder.downloadStateImage.setVisibility(View.VISIBLE);
                        holder.downloadStateImage
                                .setImageResource(R.drawable.ic_store_download);
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        LogUtil.info(TAG, "case1   View.GONE"
                                + " holder.state = 2  itemposition为" + itemposition);
                        holder.state = 2;
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.downloadStateImage.setVisibility(View.VISIBLE);
                        if (mode == 0) {
                            holder.downloadStateImage
                                    .setImageResource(R.drawable.ic_store_finish);
                        } else {
                            holder.downloadStateImage
                                    .setImageResource(R.drawable.ic_store_add);
                        }
                        holder.progressView.setVisibility(View.GONE);
                        break;
                    case 0:
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadStateImage.setVisibility(View.VISIBLE);
                        holder.downloadStateImage
                                .setImageResource(R.drawable.ic_store_download);
                        holder.progressView.setVisibility(View.GONE);
                        holder.state = 0;
                        break;
                    default:
                        holder.progressView.setVisibility(View.GONE);
                        // Unknown stored values are treated as state 3, so a click on such a card
                        // returns from handleDownloadClick without action.
                        holder.state = 3;
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.downloadStateImage.setVisibility(View.VISIBLE);
                        if (mode == 0) {
                            holder.downloadStateImage
                                    .setImageResource(R.drawable.ic_store_finish);
                        } else {
                            holder.downloadStateImage
                                    .setImageResource(R.drawable.ic_store_add);
                        }
                        break;
                }
                // The holder keeps its material and position because onClick reaches them only
                // through the button tag.
                holder.material = material;
                holder.position = itemposition;

                holder.coverImage.setTag(holder);
                holder.previewButton.setTag(itemposition);
                // onClick casts this tag back to MaterialViewHolder, so the tag must stay a
                // holder.
                holder.downloadButton.setTag(holder);
                // The state icon carries "play" plus the id, which onClick parses in mode 1; for
                // example, id 42 gives "play42".
                holder.downloadStateImage.setTag("play" + material.getId());

                holder.newBadge.setTag("new_material" + material.getId());
                holder.progressView.setTag("process" + material.getId());
                convertView.setTag(holder);
            }
        }
        return convertView;
    }

    /**
     * Handles the two clickable views of a card; taps elsewhere on the row are not wired to this
     * listener.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case media.video.music.slideshow.effect.R.id.btn_download_material_item:
                // The tag is the holder set in getView, so currentHolder now points at this card
                // for the rest of the click and for any later handler message.
                currentHolder = (MaterialViewHolder) v.getTag();

                // Pro material without access: offer to buy Pro unless it can be unlocked
                if (!(AppSettings.isShareUnlocked(context)) && !(AppSettings.isProMember(context))) {
                    if (currentHolder.material.getIs_pro() == 1
                            && !VideoEditorApplication.isProVersion()) {
                        // Only states 0 and 4 are gated, so pausing, resuming or a finished Pro
                        // material is never blocked here.
                        if (currentHolder.state == 0 || currentHolder.state == 4) {
                            // A successful fast-charge unlock lets the click continue to the
                            // download. A failed one logs an event, keeps the buy-Pro dialog in
                            // buyProDialog for refreshAfterPurchase to close, and stops the click.
                            boolean ret = FastChargeUnlockUtil.unlockByFastCharge(context,
                                    currentHolder.material.getMaterial_name());
                            if (!ret) {
                                MobclickAgent.onEvent(context, "DOWNLOAD_THEME_CLICK_BUY_PRO");
                                buyProDialog = DialogUtils.showBuyProTip(context, VideoEditorApplication.buyProSource,
                                        currentHolder.material.getMaterial_type());
                                buyProDialog.show();
                                return;
                            }
                        }
                    }
                }

                // Counts Pro downloads allowed through share unlocking; it only logs and does not
                // change the flow.
                if (AppSettings.isShareUnlocked(context)
                        && currentHolder.material.getIs_pro() == 1
                        && !VideoEditorApplication.isProVersion()) {
                    MobclickAgent.onEvent(context,
                            "SHARE_SUCCESS_MAIN_AND_DOWNLOAD_PRO_MATERIAL");
                }
                // The first download click hides the new badge, passes the material to the
                // callback and then resets is_new, so the next bind of this card shows no new
                // badge.
                if (currentHolder.newBadge.getVisibility() == View.VISIBLE) {
                    currentHolder.newBadge.setVisibility(View.GONE);
                    materialCallback.saveMaterial(currentHolder.material);
                    currentHolder.material.setIs_new(0);
                }
                handleDownloadClick();
                break;
            case media.video.music.slideshow.effect.R.id.iv_download_state_material_item:
                // Only mode 1 reacts. The "play" prefix is cut off and the rest parsed: for
                // "play42", substring(4) is "42", count is 2 and substring(4, 6) parses to 42. The
                // id is returned with result code 11 and the Activity finishes, so context must be
                // an Activity in this mode.
                if (mode == 1) {
                    String tag = (String) v.getTag();
                    int count = tag.substring(4).length();
                    int materialId = Integer.parseInt(tag.substring(4, 4 + count));
                    Intent intent = new Intent();
                    intent.putExtra("apply_new_material_id", materialId);
                    ((Activity) context).setResult(11, intent);
                    ((Activity) context).finish();
                }
                break;
        }

    }

    /**
     * Acts on currentHolder. A material flagged for a newer app version only opens the upgrade
     * dialog. Otherwise a task whose state is 6 is restarted at once unless the card is in state
     * 3. Failing that, states 0 and 4 start a new download through a worker thread and handler, 1
     * pauses, 5 resumes, and 2 and 3 do nothing.
     */
    private void handleDownloadClick() {
        if (currentHolder.material.getIs_ver_update() == 1) {
            UpgradeDialogs.showUpdateDialog(context);
        } else {
            if (VideoEditorApplication.getInstance().getTaskList()
                    .get("" + currentHolder.material.getId()) != null) {
                LogUtil.info(
                        TAG,
                        "VideoEditorApplication.getInstance().getTaskList().get(holder1.item.getId()).state"
                                + VideoEditorApplication
                                .getInstance()
                                .getTaskList()
                                .get("" + currentHolder.material.getId()).state);
            }
            // This branch is reached when an existing task sits in state 6, which getView draws
            // with the pause icon.
            if (VideoEditorApplication.getInstance().getTaskList()
                    .get("" + currentHolder.material.getId()) != null
                    && VideoEditorApplication
                    .getInstance()
                    .getTaskList()
                    .get("" + currentHolder.material.getId()).state == 6
                    && currentHolder.state != 3) {
                LogUtil.info(TAG, "holder1.item.getId()"
                        + currentHolder.material.getId()
                );
                LogUtil.info(TAG, "holder1.state"
                        + currentHolder.state
                );

                LogUtil.info(TAG, "state == 6");
                // 开始下载
                if (NetworkUtil.isNetworkAvailable(context)) {
                    SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance()
                            .getTaskList().get("" + currentHolder.material.getId());
                    // The shared map is set to 1 before the download starts, so a rebind while
                    // downloading draws the pie instead of an icon.
                    VideoEditorApplication.getInstance().getMaterialStateMap()
                            .put(siteInfoBean.materialID, 1);
                    DownloadUtils.startDownload(siteInfoBean, context);
                    currentHolder.state = 1;
                    currentHolder.downloadStateImage.setVisibility(View.GONE);
                    currentHolder.progressView.setVisibility(View.VISIBLE);
                    // The pie resumes from the task's own progress rather than from 0.
                    currentHolder.progressView.setProgress(siteInfoBean.getProgressText());
                } else {
                    TimedToast.show(R.string.network_connect_error, -1, 0);
                }
            } else {
                // The worker thread only posts a message carrying 0 as the old version code, so
                // downloadMaterial and the card updates run on the thread that owns handler.
                if (currentHolder.state == 0) {
                    // 开始下载
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    Message msg1 = Message.obtain();
                                    msg1.what = 1;
                                    Bundle mBundle = new Bundle();

                                    int oldVerCodes = 0;

                                    mBundle.putInt("oldVerCode", oldVerCodes);
                                    msg1.setData(mBundle);
                                    handler.sendMessage(msg1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }).start();
                    } else {
                        TimedToast.show(R.string.network_bad, -1, 0);
                    }
                } else if (currentHolder.state == 4) {
                    // The old version code comes from the stored site info, or 0 if there is none,
                    // so the request carries both the old and the new version; state 4 also makes
                    // downloadMaterial tag the bean "supdate".
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        LogUtil.info(TAG, "holder1.item.getId()"
                                + currentHolder.material.getId()
                        );
                        // Declared final so the anonymous Runnable below can capture it.
                        final int oldVerCode;
                        SiteInfoBean info = VideoEditorApplication.getInstance().getDownloadController().storage
                                .getSiteInfo(currentHolder.material.getId());
                        if (info != null) {
                            oldVerCode = info.materialVerCode;
                        } else {
                            oldVerCode = 0;
                        }
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    Message msg1 = Message.obtain();
                                    msg1.what = 1;
                                    Bundle mBundle = new Bundle();
                                    mBundle.putInt("oldVerCode", oldVerCode);
                                    msg1.setData(mBundle);
                                    handler.sendMessage(msg1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }).start();
                    } else {
                        TimedToast.show(R.string.network_bad, -1, 0);
                    }
                } else if (currentHolder.state == 1) {
                    LogUtil.info(TAG, "设置holder1.state = 5");
                    LogUtil.info(TAG, "holder1.item.getId()"
                            + currentHolder.material.getId());

                    // Pause: the card switches to the pause icon at once, the task's bean goes to
                    // cacheBean, and 5 is written to the shared map so later binds show the card
                    // paused.
                    currentHolder.state = 5;
                    currentHolder.progressView.setVisibility(View.GONE);
                    currentHolder.downloadStateImage
                            .setVisibility(View.VISIBLE);
                    currentHolder.downloadStateImage
                            .setImageResource(R.drawable.ic_store_pause);

                    SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance()
                            .getTaskList().get("" + currentHolder.material.getId());
                    LogUtil.info(TAG, "siteInfoBean" + siteInfoBean);
                    if (siteInfoBean != null) {
                        LogUtil.info(TAG,
                                "siteInfoBean.materialID "
                                        + siteInfoBean.materialID);
                        LogUtil.info(TAG,
                                "siteInfoBean.state " + siteInfoBean.state);
                    }
                    VideoEditorApplication.getInstance().getDownloadController()
                            .cacheBean(siteInfoBean);
                    VideoEditorApplication
                            .getInstance()
                            .getMaterialStateMap()
                            .put("" + currentHolder.material.getId(), 5);
                } else if (currentHolder.state == 5) {
                    // 重新下载
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        // Resume happens only when the task still exists; without one the click
                        // changes nothing and shows no message.
                        if (VideoEditorApplication.getInstance().getTaskList()
                                .get("" + currentHolder.material.getId()) != null) {
                            currentHolder.state = 1;
                            SiteInfoBean siteInfoBean = VideoEditorApplication
                                    .getInstance().getTaskList()
                                    .get("" + currentHolder.material.getId());
                            currentHolder.downloadStateImage
                                    .setVisibility(View.GONE);
                            currentHolder.progressView
                                    .setVisibility(View.VISIBLE);
                            currentHolder.progressView.setProgress(siteInfoBean.getProgressText());
                            VideoEditorApplication
                                    .getInstance()
                                    .getMaterialStateMap()
                                    .put("" + currentHolder.material.getId(), 1);
                            DownloadUtils.startDownload(siteInfoBean, context);
                        }
                    } else {
                        TimedToast.show(R.string.network_connect_error, -1, 0);
                    }
                } else if (currentHolder.state == 2) {
                    // States 2 and 3 leave the card and the task unchanged.
                    currentHolder.state = 2;
                } else if (currentHolder.state == 3) {
                    return;
                }
            }
        }
    }

    /**
     * Built without a Looper argument, so it is bound to the Looper of the thread that constructs
     * the adapter; downloadMaterial and the card updates run on that thread. It reads
     * currentHolder when the message arrives, not when the worker thread started.
     */
    @SuppressWarnings("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    LogUtil.info(
                            TAG,
                            "msg.getData().getIntoldVerCode"
                                    + msg.getData().getInt("oldVerCode", 0));
                    LogUtil.info(TAG, "holder1.state"
                            + currentHolder.state
                    );
                    // The holder's state is passed on so that downloadMaterial can mark a state 4
                    // request as an update.
                    boolean pass = downloadMaterial(currentHolder.material,
                            currentHolder.material.getMaterial_name(),
                            currentHolder.state,
                            msg.getData().getInt("oldVerCode", 0)
                    );
                    // Only an accepted download switches the card to the pie at 0 percent and
                    // state 1; a refused one leaves the card showing its previous icon.
                    if (pass) {
                        if (fromPushMessage) {
                            MobclickAgent.onEvent(context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
                        }
                        currentHolder.state = 1;
                        currentHolder.downloadStateImage.setVisibility(View.GONE);
                        currentHolder.progressView.setVisibility(View.VISIBLE);
                        currentHolder.progressView.setProgress(0);
                    }
                    break;
            }
        }
    };
    /**
     * The last buy-Pro dialog shown by onClick; refreshAfterPurchase dismisses it and sets it back
     * to null.
     */
    private Dialog buyProDialog;

    /**
     * Builds the download URL and a SiteInfoBean from the material, then hands the bean to
     * DownloadUtils.prepareDownload. Returns true only when the second element of its result is
     * "0". For example, id 42 with old version 0 and new version 3 appends
     * "osType=1&materialId=42&verCode=0&newVerCode=3" to the prefix.
     */
    private boolean downloadMaterial(Material material, String materialName, int currentState,
                                     int currentOldVecode) {
        String downUrl = downloadUrlPrefix;
        String params = "osType=" + 1 + "&materialId=" + material.getId()
                + "&verCode=" + currentOldVecode + "&newVerCode="
                + material.getVer_code();
        downUrl += params;
        String savePath = StoragePaths.getTextStyleMaterialPath();

        // Material type 5 is saved under the sticker path; every other type goes to the text-style
        // path.
        if (material.getMaterial_type() == 5) {
            savePath = StoragePaths.getStickerMaterialPath();
        }
        SiteInfoBean siteInfoBean;
        String materialID = "" + material.getId();
        String tempMaterialName = material.getMaterial_name();
        String tempMaterialIcon = material.getMaterial_icon();
        int tempOwnerID = material.getId();
        int material_type = material.getMaterial_type();
        int materialVerCode = material.getVer_code();
        int file_size = material.getFile_size();
        double price = material.getPrice();

        String material_paper = material.getMaterial_paper();
        String material_detail = material.getMaterial_detail();
        String pub_time = material.getPub_time();
        int is_new = material.getIs_new();
        String material_pic = material.getMaterial_pic();
        int material_sort = material.getMaterial_sort();
        Gson gson = new Gson();
        // The item list is sent as JSON, and an empty result aborts with a toast and false. Gson
        // writes a null list as the text "null", which passes this check.
        String itemList = gson.toJson(material.getItemlist());
        LogUtil.info(TAG, "itemList为" + itemList);
        if (itemList == null || itemList.trim().length() <= 0) {
            TimedToast.show(R.string.download_fail_try_again, -1, 0);
            return false;
        }
        String uid = "";
        String updateMsg = "";
        String[] downloadMsg = null;
        siteInfoBean = new SiteInfoBean(0, "", downUrl, savePath, materialID,
                0, tempMaterialName, tempMaterialIcon, "" + tempOwnerID, material.music_id,
                material_type, currentOldVecode, materialVerCode, price,
                material_paper, material_detail, pub_time, is_new,
                material_pic, material_sort, itemList, file_size, currentState, uid,
                updateMsg, 1, null, null, null, currentState == 4 ? "supdate"
                : "");
        // prepareDownload must return an array with at least two elements, since element 1 is read
        // without checking the length.
        downloadMsg = DownloadUtils.prepareDownload(siteInfoBean, context);
        // The null check keeps equals from throwing when element 1 is absent; any value other than
        // "0" counts as refused.
        if (downloadMsg[1] != null && downloadMsg[1].equals("0")) {
            return true;
        }
        return false;
    }

    /**
     * Per-row cache of the views, plus the bound material, position and state. Both getView and
     * the click handlers write state, and handleDownloadClick branches on it.
     */
    public class MaterialViewHolder {
        public CardView cardView;
        public RelativeLayout materialContainer;
        public RelativeLayout adContainer;
        public LinearLayout stickerContainer;
        public FrameLayout previewContainer;
        public FrameLayout adPreviewContainer;
        public ImageView coverImage;
        public ImageView adCoverImage;
        public TextView nameText;
        public TextView adNameText;
        public ImageView newBadge;
        public Button previewButton;
        public Button downloadButton;
        public ProgressPieView progressView;
        public ImageView downloadStateImage;
        public ImageView adDownloadImage;
        /**
         * Starts at 0, the same value getView uses for a material with no entry in the state map.
         */
        public int state = 0;
        public Material material;
        public int position;
        public String materialIcon;
        public FrameLayout adFrame;
        public RelativeLayout adRoot;
        public ImageView adIconImage;
        public TextView adTitleText;
        public TextView adBodyText;
        public Button adActionButton;
        public LinearLayout adChoicesContainer;
        private TextView adMaterialNameText;
    }

    /**
     * Acts only once the user is a Pro member: it closes any pending buy-Pro dialog, shows a toast
     * and redraws the grid so every card is rebound. Calls made before the purchase completes
     * leave the dialog open.
     */
    public void refreshAfterPurchase() {
        if (AppSettings.isProMember(context)) {
            if (buyProDialog != null) {
                if (buyProDialog.isShowing()) {
                    buyProDialog.dismiss();
                }
                buyProDialog = null;
            }
            TimedToast.show(context.getString(R.string.remove_oro_success) );
            notifyDataSetChanged();
        }
    }

    // Ad items get no binding in this adapter
    public void bindAdViews(View adContainer, ImageView adCoverImage, TextView adMaterialNameText, TextView adNameText, LinearLayout adChoicesContainer) {

    }
}

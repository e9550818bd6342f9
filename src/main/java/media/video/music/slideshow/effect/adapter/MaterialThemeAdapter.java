/*
 * Shows downloadable theme materials in a two-column grid and drives each item's download from the
 * row's buttons. getView reads each material's download state code from the application-wide state
 * map and task list, then sets the row's icons, progress pie and ViewHolder.state to match.
 * onClick stores the tapped row's holder in the shared holder field, and handleDownloadClick then
 * branches on that holder's state. Fresh downloads and update downloads go through a background
 * thread that posts a message to downloadHandler. The handler calls prepareDownload, which builds
 * the request URL and a SiteInfoBean and passes them to DownloadUtils, always for whichever holder
 * was clicked last.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mnt.Ad;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import media.video.music.slideshow.effect.ActivityStack;
import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.activity.EditorChooseActivityTab;
import media.video.music.slideshow.effect.activity.MaterialActivity;
import media.video.music.slideshow.effect.activity.MaterialCategoryActivity;
import media.video.music.slideshow.effect.activity.MaterialNativeAdActivity;
import media.video.music.slideshow.effect.activity.ThemeVideoPriviewDialogActivity;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.manager.MaterialCache;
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

/**
 * One adapter instance is the click listener for every row's download button, state icon and
 * preview button, and onClick tells them apart by view id.
 */
public class MaterialThemeAdapter extends BaseAdapter implements View.OnClickListener
{
    /**
     * Cast to Activity in onClick to start, finish or return results, so clicks on the state icon
     * and preview button need an Activity here.
     */
    private Context context;

    private LayoutInflater inflater;

    /**
     * Typed as Object, but getView casts every entry to Material, and addMaterials only ever
     * appends Material lists.
     */
    private ArrayList<Object> materials;

    // Holder of the item whose button was last clicked; used by the download handler
    private ViewHolder holder;

    /**
     * Caches one row's child views so recycled rows skip findViewById. It also carries the bound
     * material, its position and its state code, and is set as the tag on the row and its buttons.
     */
    public class ViewHolder
    {
        public ImageView cover;
        public ImageView adCover;
        public Button downloadButton;
        public TextView nameText;
        public TextView adNameText;
        public TextView descriptionText;
        public ImageView downloadStateIcon;
        public ImageView adDownloadIcon;
        public Button previewButton;
        public ImageView newTipIcon;
        public ProgressPieView progressPie;
        public int position;
        public Material material;
        public String iconUrl;
        /**
         * Download state code for the row, using the same codes as getView's switch: 0 not
         * downloaded, 1 downloading, 3 downloaded, 4 update available, 5 paused, plus 2.
         */
        public int state = 0;
        public LinearLayout itemLayout;
        public RelativeLayout materialLayout;
        public RelativeLayout adLayout;
        public CardView cardView;
        public FrameLayout previewFrame;
        public FrameLayout adPreviewFrame;
        public LinearLayout adChoicesLayout;
        private TextView adTitleText;

    }

    /**
     * When true, each download that prepareDownload reports as started also logs a push-message
     * analytics event.
     */
    private Boolean fromPushMessage = false;
    private SuperHeaderGridview gridView;
    /**
     * Holds the pro-upgrade dialog opened from the download button, so onProRemoved can dismiss
     * it.
     */
    private Dialog downloadDialog;
    private DisplayImageOptions imageOptions;
    /**
     * Base URL ending in "?", so prepareDownload appends its query parameters directly after it.
     */
    private String downloadUrl;
    private Ad ad = null;
    /**
     * Receives a material when its "new" badge is cleared by a download or preview click.
     */
    private final MaterialCache newMaterialStore;
    boolean isLoading = false;
    boolean isLastPage = false;
    Dialog loadingDialog = null;

    /**
     * The inflater is never left null: a passed inflater wins, then one built from context, then
     * one built from the application instance.
     */
    public MaterialThemeAdapter(LayoutInflater inflater, Context context, SuperHeaderGridview gridView, Boolean fromPushMessage, MaterialCache newMaterialStore)
    {
        this.context = context;
        this.gridView = gridView;
        if (inflater != null)
            this.inflater = inflater;
        else if (context != null)
            this.inflater = LayoutInflater.from(context);
        else
            this.inflater = LayoutInflater.from(VideoEditorApplication.getInstance());

        materials = new ArrayList<Object>();

        imageOptions = ImageLoaderUtil.createDisplayOptions(R.drawable.ic_load_bg, true, true, true);
        downloadUrl = ConfigServer.getZoneUrl(false) + "/themeClient/downloadMaterial.htm?";
        this.fromPushMessage = fromPushMessage;
        this.newMaterialStore = newMaterialStore;
    }

    /**
     * Appends the batch and ignores a null or empty list. The grid is refreshed only when
     * noMoreData is true; adding 20 items with noMoreData false leaves the grid unchanged until
     * some other call notifies it.
     */
    public void addMaterials(ArrayList<Material> tempList, boolean noMoreData)
    {
        if (tempList != null && tempList.size() > 0)
        {
            this.materials.addAll(tempList);
            LogUtil.info("MaterialThemeAdapter", "setList() materialLst.size()" + this.materials.size());
            if (noMoreData)
                this.notifyDataSetChanged();
        }
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the grid after clearing.
     */
    public void clear()
    {
        this.materials.clear();
    }

    @Override
    public int getCount()
    {
        return materials != null ? materials.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        // An out-of-range position throws IndexOutOfBoundsException from ArrayList.get.
        return materials.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are list positions, so they change whenever the list is cleared or reordered.
        return position;
    }

    /**
     * Created with Handler's no-argument constructor, so messages run on the Looper of the thread
     * that built the adapter. It reads the shared holder field when the message is handled, not
     * when it was posted, so it starts the download for whichever row was clicked last.
     */
    private Handler downloadHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            switch (msg.what)
            {
                case 1:
                    LogUtil.info("MaterialThemeAdapter", "msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode", 0));
                    LogUtil.info("MaterialThemeAdapter", "holder1.state" + holder.state);
                    // Only when prepareDownload reports success does the row switch to its
                    // downloading look; otherwise the row is left as it was.
                    if (prepareDownload(holder.material, holder.material.getMaterial_name(), holder.state, msg.getData().getInt("oldVerCode", 0)))
                    {
                        if (MaterialThemeAdapter.this.fromPushMessage)
                            MobclickAgent.onEvent(context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
                        // Setting 1 here matches getView's downloading case, so the next click on
                        // this row goes to the pause branch of handleDownloadClick.
                        holder.state = 1;
                        holder.downloadStateIcon.setVisibility(View.GONE);
                        holder.progressPie.setVisibility(View.VISIBLE);
                        holder.progressPie.setProgress(0);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Every item is cast to Material; ad entries are told apart only by their ad type.
        Material material = (Material) getItem(position);
        ViewHolder viewHolder;
        // Inflation and the size calculations run only for new rows; recycled rows reuse the
        // holder kept in the view's tag.
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.material_theme_listview_item, parent, false);
            viewHolder.itemLayout = (LinearLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.ll_material_theme_fx_sticker_item);
            viewHolder.cardView = (CardView) convertView.findViewById(media.video.music.slideshow.effect.R.id.fl_material_material_item);
            viewHolder.materialLayout = (RelativeLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.rl_material_material_item);
            viewHolder.adLayout = (RelativeLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.ad_rl_material_material_item);
            viewHolder.previewFrame = (FrameLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.fl_preview_material_item);
            viewHolder.adPreviewFrame = (FrameLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.ad_fl_preview_material_item);
            viewHolder.cover = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.iv_cover_material_item);
            viewHolder.adCover = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.ad_iv_cover_material_item);
            viewHolder.nameText = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.tv_name_material_item);
            viewHolder.adNameText = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.ad_tv_name_material_item);
            viewHolder.descriptionText = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.tv_description_material_item);
            viewHolder.downloadButton = (Button) convertView.findViewById(media.video.music.slideshow.effect.R.id.btn_download_material_item);
            // The adapter itself is the listener, and onClick finds the row through the holder set
            // as each button's tag at the end of getView.
            viewHolder.downloadButton.setOnClickListener(this);
            viewHolder.downloadStateIcon = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.iv_download_state_material_item);
            viewHolder.adDownloadIcon = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.iv_download_ad_material_item);
            viewHolder.downloadStateIcon.setOnClickListener(this);
            viewHolder.newTipIcon = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.iv_new_material_item);
            viewHolder.progressPie = (ProgressPieView) convertView.findViewById(media.video.music.slideshow.effect.R.id.progressPieView_material_item);
            viewHolder.progressPie.setShowImage(false);
            viewHolder.previewButton = (Button) convertView.findViewById(media.video.music.slideshow.effect.R.id.btn_preview_material_item);
            viewHolder.previewButton.setOnClickListener(this);
            // Two columns share the screen width minus 30dp. For example, on a 1080px-wide screen
            // where 30dp comes to 90px, each cell is (1080 - 90) / 2 = 495px wide.
            int width = (VideoEditorApplication.getScreenWidth(context, true) - DensityUtil.dpToPx(context, 30.0F)) / 2;
            // Twice the integer resource is used as a dp height and added below the square cover,
            // so a cell is its width plus a text band.
            int textHeight = 2 * context.getResources().getInteger(R.integer.material_grid_text_height);
            android.widget.AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(width, width + DensityUtil.dpToPx(context, textHeight));
            viewHolder.itemLayout.setLayoutParams(params);

            // The preview frames are square and inset by the margin on both sides. With a 495px
            // cell and a 15px margin, each frame is 465 x 465px.
            int margin = DensityUtil.dpToPx(context, context.getResources().getInteger(R.integer.material_grid_margin2));
            RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(width - 2 * margin, width - 2 * margin);
            viewHolder.previewFrame.setLayoutParams(parms);
            viewHolder.adPreviewFrame.setLayoutParams(parms);

            viewHolder.adTitleText = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.tv_ad_material_name);
            viewHolder.adChoicesLayout = (LinearLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.ad_choices);
            convertView.setTag(viewHolder);

        }
        else
        {
            // A recycled row keeps its old state and badges, so every branch below must reset each
            // view it might have changed.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (material != null)
        {
            // Rows with ad type 1 hide the material card and pass the ad views to bindAdView
            // instead of binding material data.
            if (material.getAdType() == 1)
            {
                viewHolder.cardView.setVisibility(View.GONE);
                bindAdView(viewHolder.adLayout, viewHolder.adCover, viewHolder.adTitleText, viewHolder.adNameText, viewHolder.adChoicesLayout);
            }
            else
            {
                viewHolder.cardView.setVisibility(View.VISIBLE);
                // The ad layout is hidden here because this row may be recycled from an ad row.
                viewHolder.adLayout.setVisibility(View.GONE);
                viewHolder.nameText.setText(material.getMaterial_name());
                viewHolder.descriptionText.setText(material.getMaterial_paper());
                viewHolder.iconUrl = material.getMaterial_icon();

                // The pro badge takes precedence over the new badge. The else branch hides the
                // badge so a recycled row does not keep a stale one.
                if (material.getIs_pro() == 1)
                {
                    viewHolder.newTipIcon.setImageResource(R.drawable.bg_store_pro);
                    viewHolder.newTipIcon.setVisibility(View.VISIBLE);
                }
                else if (material.getIs_new() == 1)
                {
                    viewHolder.newTipIcon.setImageResource(R.drawable.bg_store_newtip);
                    viewHolder.newTipIcon.setVisibility(View.VISIBLE);
                }
                else
                    viewHolder.newTipIcon.setVisibility(View.GONE);

                VideoEditorApplication.getInstance().displayImage(viewHolder.iconUrl, viewHolder.cover, imageOptions);
                // The state code comes from the application-wide map, keyed by the material id as
                // a string; a missing key counts as 0.
                int state = 0;
                if (VideoEditorApplication.getInstance().getMaterialStateMap().get("" + material.getId()) != null)
                {
                    state = VideoEditorApplication.getInstance().getMaterialStateMap().get("" + material.getId());
                    LogUtil.info("MaterialThemeAdapter", "not null   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + state);
                }
                else
                {
                    LogUtil.info("MaterialThemeAdapter", "null   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + 0);
                }
                // Reset before the switch so a recycled holder never keeps another item's code.
                // The stopped-task branch of case 1 relies on this to leave 0.
                viewHolder.state = 0;
                switch (state)
                {
                    case 0:// 未下载
                        viewHolder.downloadButton.setVisibility(View.VISIBLE);
                        viewHolder.downloadStateIcon.setVisibility(View.VISIBLE);
                        viewHolder.downloadStateIcon.setImageResource(R.drawable.ic_store_download);
                        viewHolder.progressPie.setVisibility(View.GONE);
                        viewHolder.state = 0;
                        break;

                    case 4:// 有更新版本
                        viewHolder.progressPie.setVisibility(View.GONE);
                        viewHolder.state = 4;
                        viewHolder.downloadStateIcon.setVisibility(View.VISIBLE);
                        viewHolder.downloadStateIcon.setImageResource(R.drawable.ic_store_download);
                        viewHolder.downloadButton.setVisibility(View.VISIBLE);
                        break;

                    case 1:// 下载中
                        // A task-list entry with state 6 is drawn as paused, but holder.state
                        // stays 0. handleDownloadClick checks for that state-6 task first, so the
                        // next click resumes the task instead of starting a new download.
                        if (VideoEditorApplication.getInstance().getTaskList().get("" + material.getId()) != null  //判断任务是否已停止
                                && VideoEditorApplication.getInstance().getTaskList().get("" + material.getId()).state == 6)
                        {
                            LogUtil.info("MaterialThemeAdapter", "taskList state=6");
                            viewHolder.downloadButton.setVisibility(View.VISIBLE);
                            viewHolder.downloadStateIcon.setVisibility(View.VISIBLE);
                            viewHolder.progressPie.setVisibility(View.GONE);
                            viewHolder.downloadStateIcon.setImageResource(R.drawable.ic_store_pause);
                        }
                        else
                        //状态为下载中
                        {
                            viewHolder.downloadButton.setVisibility(View.VISIBLE);
                            viewHolder.downloadStateIcon.setVisibility(View.GONE);
                            viewHolder.state = 1;
                            viewHolder.progressPie.setVisibility(View.VISIBLE);

                            SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get("" + material.getId());
                            // A zero file size would divide by zero, so an unknown size shows 0
                            // progress.
                            if (siteInfoBean != null && siteInfoBean.fileSize != 0)
                            {
                                File fileDownload = new File(siteInfoBean.sFilePath + File.separator + siteInfoBean.sFileName);
                                // Bytes done come from the partial file on disk when it exists,
                                // and from the recorded download length otherwise.
                                long nCompleteSize = fileDownload.exists() ? fileDownload.length() : siteInfoBean.downloadLength;
                                float process = (float) nCompleteSize / siteInfoBean.fileSize;
                                // Math.floor(fraction × 1000) is cast to int and then
                                // integer-divided by 10, which truncates to a whole percent. For
                                // example, 0.2567 becomes 256, and 256 / 10 gives 25.
                                int progress = (int) Math.floor(process * 1000) / 10;
                                viewHolder.progressPie.setProgress(progress);
                            }
                            else
                                viewHolder.progressPie.setProgress(0);
                        }
                        break;

                    case 5:// 暂停
                        viewHolder.downloadStateIcon.setVisibility(View.VISIBLE);
                        viewHolder.downloadStateIcon.setImageResource(R.drawable.ic_store_pause);
                        viewHolder.downloadButton.setVisibility(View.VISIBLE);
                        viewHolder.state = 5;
                        viewHolder.progressPie.setVisibility(View.GONE);
                        break;

                    // Looks the same as a finished download, but keeps code 2, for which
                    // handleDownloadClick does nothing.
                    case 2:
                        LogUtil.info("MaterialThemeAdapter", "case1   View.GONE holder.state = 2  itemposition为" + position);
                        viewHolder.state = 2;
                        viewHolder.downloadButton.setVisibility(View.GONE);
                        viewHolder.downloadStateIcon.setVisibility(View.VISIBLE);
                        viewHolder.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
                        viewHolder.progressPie.setVisibility(View.GONE);
                        break;

                    case 3:// 下载完成
                        viewHolder.state = 3;
                        viewHolder.downloadStateIcon.setVisibility(View.VISIBLE);
                        viewHolder.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
                        viewHolder.downloadButton.setVisibility(View.GONE);
                        viewHolder.progressPie.setVisibility(View.GONE);
                        break;

                    // Any unlisted code is shown and stored as 3, the downloaded state.
                    default:
                        viewHolder.progressPie.setVisibility(View.GONE);
                        viewHolder.state = 3;
                        viewHolder.downloadButton.setVisibility(View.GONE);
                        viewHolder.downloadStateIcon.setVisibility(View.VISIBLE);
                        viewHolder.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
                }
                viewHolder.material = material;
                viewHolder.position = position;
                // The holder goes on the cover, preview and download buttons so onClick can get
                // the material and state from the tapped view.
                viewHolder.cover.setTag(viewHolder);
                viewHolder.previewButton.setTag(viewHolder);
                viewHolder.downloadButton.setTag(viewHolder);
                // The state icon gets "play" followed by the id; onClick strips those four
                // characters with substring(4) to read the id back.
                viewHolder.downloadStateIcon.setTag("play" + material.getId());
                viewHolder.newTipIcon.setTag("new_material" + material.getId());
                viewHolder.progressPie.setTag("process" + material.getId());
                convertView.setTag(viewHolder);
            }
        }
        return convertView;
    }

    public void bindAdView(View adLayout, ImageView imageView, TextView titleText, TextView bodyText, LinearLayout adChoicesView)
    {
    }

    @Override
    public void onClick(View v)
    {
        // Branches on the tapped view's id, so a single listener serves every row.
        switch (v.getId())
        {
            case media.video.music.slideshow.effect.R.id.btn_download_material_item:
            {
                // Saved to the field because handleDownloadClick and downloadHandler both read the
                // clicked row from there, not from a parameter.
                holder = (ViewHolder) v.getTag();

                // The gate applies only to pro materials in state 0 or 4, and only when share
                // unlock, pro purchase and pro-user status are all absent. If the fast-charge
                // unlock also fails, the upgrade dialog is shown and the download is skipped; if
                // it succeeds, the click falls through to the download.
                if (!AppSettings.isShareUnlocked(context) && !AppSettings.isProPurchased(context) && holder.material.getIs_pro() == 1 && !VideoEditorApplication.isProUser() && (holder.state == 0 || holder.state == 4)) {
                    if (!FastChargeUnlockUtil.unlockByFastCharge(context, holder.material.getMaterial_name()))
                    {
                        MobclickAgent.onEvent(context, "DOWNLOAD_THEME_CLICK_BUY_PRO");
                        downloadDialog = DialogUtils.showWeixinShareOrAd(context, VideoEditorApplication.proDialogSource, holder.material.getMaterial_type());
                        downloadDialog.show();
                        // Leaves the case before handleDownloadClick, so no download starts while
                        // the dialog is open.
                        break;
                    }
                }

                if (AppSettings.isShareUnlocked(context) && holder.material.getIs_pro() == 1 && !VideoEditorApplication.isProUser())
                    MobclickAgent.onEvent(context, "SHARE_SUCCESS_MAIN_AND_DOWNLOAD_PRO_MATERIAL");

                // The badge is cleared only when it is visible and the item is still marked new.
                // The material is saved to the store and is_new set to 0 so later getView calls
                // hide the badge.
                if (holder.newTipIcon.getVisibility() == View.VISIBLE && holder.material.getIs_new() == 1)
                {
                    holder.newTipIcon.setVisibility(View.GONE);
                    newMaterialStore.saveMaterial(holder.material);
                    holder.material.setIs_new(0);
                }

                handleDownloadClick();

            }
            break;

            case media.video.music.slideshow.effect.R.id.iv_download_state_material_item:
                String materialTag = (String) v.getTag();
                // For example, the tag "play123" gives 123; any tag without that four-character
                // prefix would make parseInt throw.
                int material_id = Integer.parseInt(materialTag.substring(4));
                // When opened from the edit page, the theme id is returned with result code 14 and
                // this screen closes. Otherwise the media chooser is opened with the theme id and
                // both this screen and MaterialActivity are finished.
                if (MaterialCategoryActivity.isFromEditPage)
                {
                    Intent data = new Intent();
                    data.putExtra("apply_new_theme_id", material_id);
                    ((Activity) context).setResult(14, data);
                    ((Activity) context).finish();
                }
                else
                {
                    Intent intent = new Intent();
                    intent.setClass(context, EditorChooseActivityTab.class);
                    intent.putExtra("type", "input");
                    intent.putExtra("load_type", "image/video");
                    intent.putExtra("bottom_show", "true");
                    intent.putExtra("editortype", "editor_video");
                    intent.putExtra("apply_new_theme_id", material_id);
                    ((Activity) context).startActivity(intent);
                    ((Activity) context).finish();
                    ActivityStack.getInstance().finishActivity(MaterialActivity.class);
                }
                break;
            case media.video.music.slideshow.effect.R.id.material_ad_item:
            {
                // Sets the application's static native-ad source and flag before opening the ad
                // activity, which can then read them.
                VideoEditorApplication.nativeAdSource = "download_pro_material";
                VideoEditorApplication.nativeAdFlag = false;
                Intent apkIntent = new Intent(context, MaterialNativeAdActivity.class);
                context.startActivity(apkIntent);

                break;
            }

            case media.video.music.slideshow.effect.R.id.btn_preview_material_item:
            {
                // Stored in the shared field like the download case, so a later handler message
                // uses this row.
                holder = (ViewHolder) v.getTag();
                Material selectedMat = holder.material;
                if (selectedMat != null)
                {
                    if (holder.newTipIcon.getVisibility() == View.VISIBLE && holder.material.getIs_new() == 1)
                    {
                        holder.newTipIcon.setVisibility(View.GONE);
                        newMaterialStore.saveMaterial(holder.material);
                        holder.material.setIs_new(0);
                    }

                    // Passing Material as an extra requires it to be Serializable or Parcelable;
                    // the activity is started for a result with request code 8.
                    Intent intent = new Intent(context, ThemeVideoPriviewDialogActivity.class);
                    intent.putExtra("material", selectedMat);
                    ((Activity) context).startActivityForResult(intent, 8);
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * Acts on the shared holder field, so it must only be called after onClick has set it. It
     * checks the version-update flag first, then a stopped task in the task list, then the row's
     * state code.
     */
    private void handleDownloadClick()
    {
        // A material flagged with is_ver_update 1 only shows the update dialog and starts no
        // download.
        if (holder.material.getIs_ver_update() == 1)
        {
            UpgradeDialogs.showUpdateDialog(context);
        }
        else
        {
            if (VideoEditorApplication.getInstance().getTaskList().get("" + holder.material.getId()) != null)
                LogUtil.info("MaterialThemeAdapter", "VideoEditorApplication.getInstance().getTaskList().get(holder1.item.getId()).state"
                        + VideoEditorApplication.getInstance().getTaskList().get("" + holder.material.getId()).state);
            // A stopped task (task state 6) is resumed with its existing SiteInfoBean instead of
            // being prepared again, unless the row is already in state 3.
            if (VideoEditorApplication.getInstance().getTaskList().get("" + holder.material.getId()) != null
                    && VideoEditorApplication.getInstance().getTaskList().get("" + holder.material.getId()).state == 6 && holder.state != 3)
            {
                LogUtil.info("MaterialThemeAdapter", "holder1.item.getId()" + holder.material.getId());
                LogUtil.info("MaterialThemeAdapter", "holder1.state" + holder.state);
                LogUtil.info("MaterialThemeAdapter", "state == 6");
                if (NetworkUtil.isNetworkAvailable(context))
                {
                    SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get("" + holder.material.getId());

                    // Writing 1 into the state map makes later getView calls draw this row as
                    // downloading.
                    VideoEditorApplication.getInstance().getMaterialStateMap().put(siteInfoBean.materialID, 1);
                    DownloadUtils.startDownload(siteInfoBean, context);
                    holder.state = 1;
                    holder.downloadStateIcon.setVisibility(View.GONE);

                    holder.progressPie.setVisibility(View.VISIBLE);
                    // Progress starts from the task's recorded progress, not from 0, since the
                    // download is resuming.
                    holder.progressPie.setProgress(siteInfoBean.getProgressText());
                }
                else
                {
                    TimedToast
                            .show(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
                }
            }
            else if (holder.state == 0)
            {
                if (NetworkUtil.isNetworkAvailable(context))
                {
                    // The thread only posts a message, so prepareDownload and the UI changes run
                    // on downloadHandler's thread. An old version code of 0 marks a first
                    // download.
                    new Thread(new Runnable() {
                        @Override
                        public void run()
                        {
                            try
                            {
                                Message msg = Message.obtain();
                                msg.what = 1;
                                Bundle bundle = new Bundle();
                                bundle.putInt("oldVerCode", 0);
                                msg.setData(bundle);
                                downloadHandler.sendMessage(msg);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                else
                {
                    TimedToast.show(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                }
            }
            else if (holder.state == 4)
            {
                if (NetworkUtil.isNetworkAvailable(context))
                {
                    LogUtil.info("MaterialThemeAdapter", "holder1.item.getId()" + holder.material.getId());
                    int oldVerCode = 0;

                    // The stored site info for the installed version supplies the old version
                    // code; with no record the code stays 0.
                    SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getDownloadController().storage.getSiteInfo(holder.material.getId());
                    if (siteInfoBean != null)
                    {
                        oldVerCode = siteInfoBean.materialVerCode;
                    }

                    // A final copy is needed because the anonymous Runnable can only capture final
                    // locals.
                    final int finalOldVerCode = oldVerCode;
                    new Thread(new Runnable() {
                        @Override
                        public void run()
                        {
                            try
                            {
                                Message msg = Message.obtain();
                                msg.what = 1;
                                Bundle bundle = new Bundle();
                                bundle.putInt("oldVerCode", finalOldVerCode);
                                msg.setData(bundle);
                                downloadHandler.sendMessage(msg);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                else
                {
                    TimedToast.show(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                }
            }
            else if (holder.state == 1)
            {
                LogUtil.info("MaterialThemeAdapter", "设置holder1.state = 5");
                LogUtil.info("MaterialThemeAdapter", "holder1.item.getId()" + holder.material.getId());
                // Pausing updates the row first, then hands the task to the download controller's
                // cache and stores 5 in the state map, so getView later draws the row as paused.
                holder.state = 5;
                holder.progressPie.setVisibility(View.GONE);
                holder.downloadStateIcon.setVisibility(View.VISIBLE);
                holder.downloadStateIcon.setImageResource(R.drawable.ic_store_pause);
                SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get("" + holder.material.getId());
                if (siteInfoBean != null)
                {
                    LogUtil.info("MaterialThemeAdapter", "siteInfoBean.materialID " + siteInfoBean.materialID);
                    LogUtil.info("MaterialThemeAdapter", "siteInfoBean.state " + siteInfoBean.state);
                }
                VideoEditorApplication.getInstance().getDownloadController().cacheBean(siteInfoBean);
                VideoEditorApplication.getInstance().getMaterialStateMap().put(holder.material.getId() + "", 5);
            }
            else if (holder.state == 5)
            {
                if (NetworkUtil.isNetworkAvailable(context))
                {
                    // Resuming needs a live task-list entry; without one the click changes nothing
                    // and shows no message.
                    if (VideoEditorApplication.getInstance().getTaskList().get("" + holder.material.getId()) != null)
                    {
                        holder.state = 1;
                        SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get("" + holder.material.getId());
                        holder.downloadStateIcon.setVisibility(View.GONE);
                        holder.progressPie.setVisibility(View.VISIBLE);
                        holder.progressPie.setProgress(siteInfoBean.getProgressText());
                        VideoEditorApplication.getInstance().getMaterialStateMap().put("" + holder.material.getId(), 1);
                        DownloadUtils.startDownload(siteInfoBean, context);
                    }
                }
                else
                {
                    TimedToast
                            .show(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
                }
            }
            else if (holder.state == 2)
            {
                // State 2 and state 3 clicks change nothing here.
                holder.state = 2;
            }
            else if (holder.state == 3)
            {

            }
        }
    }

    /**
     * Builds the request for one material and asks DownloadUtils to queue it. It returns true only
     * when DownloadUtils reports "0" in slot 1 of its result. state and oldVerCode come from the
     * clicked holder and the handler message.
     */
    private boolean prepareDownload(Material item, String title, int state, int oldVerCode)
    {
        String isMusic = "0";
        // Music is requested ("1") when the material has a music id and either no stored site info
        // exists for that music or the stored entry has an empty music path. In the second case
        // the stale entry is deleted first.
        if (item.music_id > 0)
        {
            SiteInfoBean tempInfoBean = VideoEditorApplication.getInstance().getDownloadController().storage.getSiteInfo(item.music_id);
            if (tempInfoBean != null)
            {
                if (TextUtils.isEmpty(tempInfoBean.getMusicPath()))
                {
                    VideoEditorApplication.getInstance().getDownloadController().storage.deleteSiteInfo(item.music_id);
                    isMusic = "1";
                }
            }
            else
            {
                isMusic = "1";
            }
        }

        // For example: base + "osType=1&materialId=42&verCode=0&newVerCode=3&isMusic=1".
        String getUrl = this.downloadUrl + "osType=1&materialId=" + item.getId() + "&verCode=" + oldVerCode + "&newVerCode="
                + item.getVer_code() + "&isMusic=" + isMusic;

        String filePath;
        filePath = StoragePaths.getThemeDownloadDir();
        // Material type 5 is saved to its own download folder; all other types use the theme
        // folder.
        if (item.getMaterial_type() == 5) {
            filePath = StoragePaths.getThemeType5DownloadDir();
        }

        String materialID = "" + item.getId();
        String materialName = item.getMaterial_name();
        String materialIcon = item.getMaterial_icon();
        String materialItemID = item.getId() + "";
        int materialType = item.getMaterial_type();
        int materialVerCode = item.getVer_code();
        int materialFileSize = item.getFile_size();
        double materialPrice = item.getPrice();
        String materialPaper = item.getMaterial_paper();
        String materialDetail = item.getMaterial_detail();
        String materialPubTime = item.getPub_time();
        int materialIsNew = item.getIs_new();
        String materialPic = item.getMaterial_pic();
        int materialSort = item.getMaterial_sort();
        // The item list is stored as JSON in the bean; a blank result aborts the download with a
        // toast and returns false.
        String strItemlist = new Gson().toJson(item.getItemlist());
        LogUtil.info("MaterialThemeAdapter", "itemList为" + strItemlist);
        if (strItemlist == null || strItemlist.trim().length() <= 0)
        {
            TimedToast.show(R.string.download_fail_try_again, -1, Toast.LENGTH_SHORT);
            return false;
        }
        // The row's state is passed into the bean, and state 4 also sets the final argument to
        // "supdate".
        SiteInfoBean siteInfo = new SiteInfoBean(0, "", getUrl, filePath, materialID, 0, materialName, materialIcon, materialItemID,
                item.music_id, materialType, oldVerCode, materialVerCode, materialPrice, materialPaper, materialDetail, materialPubTime,
                materialIsNew, materialPic, materialSort, strItemlist, materialFileSize, state, "", "", 1, null, null, null, (state == 4) ? "supdate" : "");
        String[] msg = DownloadUtils.prepareDownload(siteInfo, context);
        // Success is only the literal "0" in slot 1 of DownloadUtils' result; any other value, or
        // null, counts as failure.
        if (msg[1] != null && msg[1].equals("0"))
        {
            return true;
        }
        return false;
    }

    /**
     * Does its work only when AppSettings reports pro purchased: it dismisses and drops any open
     * pro dialog, shows a toast and refreshes the grid so rows redraw.
     */
    public void onProRemoved()
    {
            if (AppSettings.isProPurchased(context))
            {
                if (downloadDialog != null)
                {
                    if (downloadDialog.isShowing())
                        downloadDialog.dismiss();
                    downloadDialog = null;
                }
                TimedToast.show(context.getString(R.string.remove_oro_success));
                notifyDataSetChanged();
            }


    }
}

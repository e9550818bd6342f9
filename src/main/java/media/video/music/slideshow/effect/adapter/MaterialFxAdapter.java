/*
 * Drives a two-column list of downloadable effect materials, drawing each row from a Material and
 * from the application-wide download state map and task list, and handling taps on the preview
 * button, the download button and the state icon. getView reads the numeric download state stored
 * for the material id, decides which of the download button, state icon and progress pie are
 * visible, and puts a ViewHolder on the tappable views as their tag. onClick reads that holder
 * back into a shared field, sends pro items to a purchase dialog, and then starts, pauses, resumes
 * or updates the download according to holder.state. Fresh downloads and updates go through a
 * short background thread that posts to downloadHandler, which calls downloadMaterial to build a
 * SiteInfoBean and pass it to DownloadUtils. State changes are written back to the application's
 * state map and task list, so rows bound later show them. In pick mode 1, tapping a row's state
 * icon returns the material id to the calling activity.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.google.gson.Gson;
import com.mnt.Ad;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.activity.MaterialNativeAdActivity;
import media.video.music.slideshow.effect.activity.ThemeVideoPriviewDialogActivity;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.manager.MaterialRecordStore;
import media.video.music.slideshow.effect.materialdownload.DownloadUtils;
import media.video.music.slideshow.effect.tool.DensityUtil;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.FastChargeUnlockUtil;
import media.video.music.slideshow.effect.util.ImageLoaderUtil;
import media.video.music.slideshow.effect.util.NetworkUtil;
import media.video.music.slideshow.effect.view.ProgressPieView;

import org.dradelor.videoeditor.database.ConfigServer;

/**
 * One listener instance serves the preview button, download button and state icon of every row;
 * onClick tells rows apart by the tag getView put on the tapped view, not by position.
 */
public class MaterialFxAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Kept so that onProUnlocked can close the buy-pro dialog that onClick opened.
     */
    private Dialog proDialog;
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Material> materials;
    /**
     * Holder of the row tapped last in onClick; downloadHandler reads it only when its message is
     * handled, so a second tap before then changes which row the handler updates.
     */
    private ViewHolder holder;
    private DisplayImageOptions imageOptions;
    /**
     * Base of the download request; downloadMaterial appends its query parameters directly after
     * the trailing question mark.
     */
    private String downloadUrl;
    /**
     * When true, a download that starts successfully also logs a push-origin analytics event.
     */
    private Boolean fromPush = false;
    private Ad ad = null;
    private int lastPosition = -1;
    /**
     * With 0, downloaded items show the finish icon and a tap on the state icon does nothing; with
     * 1 they show the add icon and a tap on the state icon ends the activity with the material id
     * as its result.
     */
    private int pickMode;

    /**
     * Receives a material when a tap clears its new badge.
     */
    private final MaterialRecordStore newStateStore;

    public MaterialFxAdapter(Context context, Boolean fromPush, int pickMode, MaterialRecordStore newStateStore){
        this.context = context;
        this.pickMode = pickMode;
        inflater  = LayoutInflater.from(context);
        materials = new ArrayList<Material>();
        imageOptions = ImageLoaderUtil.createDisplayOptions(R.drawable.ic_load_bg, true, true,true);
        downloadUrl = ConfigServer.getZoneUrl(false) + "/fxClient/downloadMaterial.htm?";
        this.fromPush = fromPush;

        this.newStateStore = newStateStore;
    }
    /**
     * Null or empty input is ignored without a redraw; with refresh false the caller must call
     * notifyDataSetChanged itself before the view shows the new count.
     */
    public void appendMaterials(ArrayList<Material> newMaterials,boolean refresh){
        if(newMaterials != null && newMaterials.size() > 0){
            materials.addAll(newMaterials);
            LogUtil.error("MaterialFxAdapter","setList() materialLst.size()" + materials.size());
            if (refresh) {
                notifyDataSetChanged();
            }
        }
    }
    /**
     * Appends to the current list instead of replacing it; only when the list is null does the
     * given list become the backing list itself, so later appends then change the caller's list.
     * Null input is ignored.
     */
    public void setMaterials(ArrayList<Material> newMaterials){
        if(newMaterials != null){
            if(materials == null){
                materials = newMaterials;
                notifyDataSetChanged();
            } else {
                materials.addAll(newMaterials);
                LogUtil.error("MaterialFxAdapter","setList() materialLst.size()" + materials.size());
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Sends no notification; the view keeps drawing the old rows until notifyDataSetChanged or a
     * refreshing append.
     */
    public void clearMaterials(){
        materials.clear();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return materials != null ? materials.size() : 0;
    }

    public Material getMaterial(int position) {
        // ArrayList.get throws IndexOutOfBoundsException for a position outside 0 to getCount()
        // minus 1.
        return materials.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getMaterial(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they refer to different materials after clearMaterials and a
        // reload.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Material item = getMaterial(position);
        ViewHolder holder;
        // Views are looked up, given listeners and sized only when a row is first inflated;
        // recycled rows skip straight to binding.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.material_theme_fx_listview_item,parent,false);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_material_theme_fx_sticker_item) ;
            holder.cardView = (CardView) convertView.findViewById(R.id.fl_material_material_item);
            holder.materialLayout = (RelativeLayout) convertView.findViewById(R.id.rl_material_material_item);
            holder.adLayout = (RelativeLayout) convertView.findViewById(R.id.ad_rl_material_material_item);
            holder.previewFrame = (FrameLayout) convertView.findViewById(R.id.fl_preview_material_item);
            holder.adPreviewFrame = (FrameLayout) convertView.findViewById(R.id.ad_fl_preview_material_item);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.iv_cover_material_item);
            holder.adCoverImage = (ImageView) convertView.findViewById(R.id.ad_iv_cover_material_item);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name_material_item);
            holder.adNameText = (TextView) convertView.findViewById(R.id.ad_tv_name_material_item);
            holder.downloadButton = (Button) convertView.findViewById(R.id.btn_download_material_item);
            holder.downloadButton.setOnClickListener(this);
            holder.adDownloadIcon = (ImageView)convertView.findViewById(R.id.iv_download_ad_material_item);
            holder.downloadStateIcon = (ImageView) convertView.findViewById(R.id.iv_download_state_material_item);
            holder.downloadStateIcon.setOnClickListener(this);
            holder.newTagIcon = (ImageView) convertView.findViewById(R.id.iv_new_material_item);
            holder.progressView = (ProgressPieView)convertView.findViewById(R.id.progressPieView_material_item);
            holder.progressView.setShowImage(false);
            holder.previewButton = (Button) convertView.findViewById(R.id.btn_preview_material_item);
            holder.previewButton.setOnClickListener(this);

            // Two columns: each item takes half the screen width left after 30 dp of total
            // padding, and is taller than wide by the text height so the name fits below a square
            // image; for example a 1080 px screen with the padding coming to 90 px gives items 495
            // px wide.
            int screenWidth = VideoEditorApplication.getScreenWidth(context,true);
            int padding = DensityUtil.dpToPx(context, 30);
            int widthImage = (screenWidth - padding) / 2;
            int textHeight = context.getResources().getInteger(R.integer.material_grid_text_height);
            int heightImage = widthImage + DensityUtil.dpToPx(context,textHeight);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(widthImage, heightImage);
            holder.itemLayout.setLayoutParams(params);

            int previewMarginDP = context.getResources().getInteger(R.integer.material_grid_margin2);
            int previewMarginValue =DensityUtil.dpToPx(context,previewMarginDP);
            // The preview frame is square, inset by the margin on both sides; with a 495 px item
            // and a 10 px margin it is 475 by 475. The material and ad frames share this one
            // params object.
            RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(widthImage - (previewMarginValue * 2), widthImage - (previewMarginValue * 2));
            holder.previewFrame.setLayoutParams(previewParams);
            holder.adPreviewFrame.setLayoutParams(previewParams);
            holder.adTitleText = (TextView) convertView.findViewById(R.id.tv_ad_material_name);
            holder.adChoices = (LinearLayout) convertView.findViewById(R.id.ad_choices);
            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }

        // A null item leaves the recycled view showing whatever it last drew.
        if(item != null) {
            // load native Ad
            if(item.getAdType() == 1) {
                // Ad rows hide the material card and pass the ad-side views of the holder to
                // bindAdView.
                holder.cardView.setVisibility(View.GONE);
                bindAdView(holder.adLayout,
                        holder.adCoverImage,
                        holder.adTitleText,
                        holder.adNameText,
                        holder.adChoices);
            } else {

                // Both visibilities are set because a recycled view may last have drawn an ad row.
                holder.cardView.setVisibility(View.VISIBLE);
                holder.adLayout.setVisibility(View.GONE);

                holder.nameText.setText(item.getMaterial_name());
                holder.icon = item.getMaterial_icon();

                // The pro badge takes precedence when both is_pro and is_new are 1.
                if (item.getIs_pro() == 1) {

                    holder.newTagIcon.setImageResource(R.drawable.bg_store_pro);
                    holder.newTagIcon.setVisibility(View.VISIBLE);
                } else if (item.getIs_new() == 1) {
                    holder.newTagIcon.setImageResource(R.drawable.bg_store_newtip);
                    holder.newTagIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.newTagIcon.setVisibility(View.GONE);
                }

                VideoEditorApplication.getInstance().displayImage(holder.icon, holder.coverImage, imageOptions);

                // download state of this material, 0 when none is recorded
                int i = 0;
                // Reset because the holder is reused from whichever row this view drew before.
                holder.state = 0;

                // The state map is keyed by the material id as a string; a missing entry counts as
                // state 0, not downloaded.
                if (VideoEditorApplication.getInstance().getMaterialStateMap().get("" + item.getId())!=null) {
                    i = VideoEditorApplication.getInstance().getMaterialStateMap().get("" + item.getId());
                    LogUtil.error("MaterialFxAdapter","not null   getMaterial_name" + item.getMaterial_name() + ";   material_id" + item.getId() +";  i" + i);
                } else {
                    i = 0;
                    LogUtil.error("MaterialFxAdapter","null   getMaterial_name" + item.getMaterial_name() + ";   material_id" + item.getId() +";  i" + i);
                }
                // Each case sets the visibility of the download button, state icon and progress
                // pie, since a recycled view may come from a row in any other state.
                switch (i) {
                    case 0:
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadStateIcon.setVisibility(View.VISIBLE);
                        holder.downloadStateIcon.setImageResource(R.drawable.ic_store_download);
                        holder.progressView.setVisibility(View.GONE);
                        holder.state = 0;
                        break;
                    case 1:{
                        // A recorded task in state 6 is drawn with the pause icon while
                        // holder.state stays 0; onClick checks the task's state 6 before it looks
                        // at holder.state, so a tap on this row resumes that task.
                        if(VideoEditorApplication.getInstance().taskList.get("" + item.getId())!= null
                                && VideoEditorApplication.getInstance().taskList.get("" + item.getId()).state == 6){
                            LogUtil.error("MaterialFxAdapter","taskList state=6");
                            holder.downloadButton.setVisibility(View.VISIBLE);
                            holder.downloadStateIcon.setVisibility(View.VISIBLE);
                            holder.progressView.setVisibility(View.GONE);
                            holder.downloadStateIcon.setImageResource(R.drawable.ic_store_pause);
                            break;
                        }
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadStateIcon.setVisibility(View.GONE);
                        holder.state = 1;
                        holder.progressView.setVisibility(View.VISIBLE);
                        SiteInfoBean siteInfoBean1 = VideoEditorApplication.getInstance().taskList.get("" + item.getId());
                        if (siteInfoBean1 != null && siteInfoBean1.fileSize != 0) {
                            long finishedLength = 0;
                            // Progress prefers the size of the partial file on disk and falls back
                            // to the bean's downloadLength when no file exists yet.
                            File file = new File(siteInfoBean1.sFilePath+ File.separator + siteInfoBean1.sFileName);
                            if (file.exists()) {
                                finishedLength = file.length();
                            }else{
                                finishedLength = siteInfoBean1.downloadLength;
                            }
                            // Gives whole percent: 1234 of 5000 bytes is 1234 / 5000 * 1000 =
                            // 246.8, floored to 246, and integer division by 10 gives 24.
                            int progress = (int) Math.floor((float) finishedLength / siteInfoBean1.fileSize * 1000) / 10;
                            holder.progressView.setProgress(progress);
                        } else {
                            // A missing task or a fileSize of 0 shows an empty pie instead of
                            // dividing by zero.
                            holder.progressView.setProgress(0);
                        }
                    }
                    break;
                    case 2:         // finish
                    {
                        // Downloaded: the button is hidden and pickMode chooses between the finish
                        // and add icons.
                        holder.state = 2;
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.downloadStateIcon.setVisibility(View.VISIBLE);
                        if (pickMode == 0){
                            holder.downloadStateIcon.setImageResource(R.drawable.ic_store_finish);
                        } else {
                            holder.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
                        }
                        holder.progressView.setVisibility(View.GONE);
                    }
                    break;
                    case 3:
                        // Drawn the same as state 2, but keeps 3, for which the download branch of
                        // onClick does nothing.
                        holder.state = 3;
                        holder.downloadStateIcon.setVisibility(View.VISIBLE);
                        if (pickMode == 0){
                            holder.downloadStateIcon.setImageResource(R.drawable.ic_store_finish);
                        } else {
                            holder.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
                        }
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.progressView.setVisibility(View.GONE);
                        break;
                    case 4:
                        // State 4 sends a tap to the update path of onClick, which passes the
                        // stored version code.
                        holder.state = 4;
                        holder.progressView.setVisibility(View.GONE);
                        holder.downloadStateIcon.setVisibility(View.VISIBLE);
                        holder.downloadStateIcon.setImageResource(R.drawable.ic_store_download);
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        // Paused: the pause icon is shown and a tap resumes the existing task.
                        holder.downloadStateIcon.setVisibility(View.VISIBLE);
                        holder.downloadStateIcon.setImageResource(R.drawable.ic_store_pause);
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.state = 5;
                        holder.progressView.setVisibility(View.GONE);
                        break;
                    default:
                        // Any other value is drawn as, and treated as, state 3.
                        holder.progressView.setVisibility(View.GONE);
                        holder.state = 3;
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.downloadStateIcon.setVisibility(View.VISIBLE);
                        if (pickMode == 0){
                            holder.downloadStateIcon.setImageResource(R.drawable.ic_store_finish);
                        } else {
                            holder.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
                        }
                }
                // The cover and both buttons carry the holder itself so onClick can read the
                // material and state; the state icon instead carries "play" plus the id, which
                // onClick parses, for example "play57" for id 57.
                holder.material = item;
                holder.position = position;
                holder.coverImage.setTag(holder);
                holder.downloadButton.setTag(holder);
                holder.previewButton.setTag(holder);
                holder.downloadStateIcon.setTag("play" + item.getId());
                holder.newTagIcon.setTag("new_material"+item.getId());
                holder.progressView.setTag("process" + item.getId());
                convertView.setTag(holder);
            }
        }
        return convertView;
    }

    /**
     * Receives the cover, title, name and ad-choices views of a row whose item has ad type 1; the
     * layout passed in is the holder's ad layout.
     */
    public void bindAdView(View adMaterialLayout, ImageView coverImage, TextView titleText,
                           TextView nameText, LinearLayout adChoiceLayout){

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch(id){
            case R.id.btn_preview_material_item: {
                // Written to the shared field, so a later downloadHandler message would also see
                // this holder.
                holder = (ViewHolder) view.getTag();
                Material material = holder.material;
                if (material != null) {
                    // The first preview of a new item clears its badge: it hides the icon, records
                    // the material in newStateStore and sets is_new to 0 so a rebind does not show
                    // it again.
                    if (holder.newTagIcon.getVisibility() == View.VISIBLE && holder.material.getIs_new() == 1) {
                        holder.newTagIcon.setVisibility(View.GONE);
                        newStateStore.saveMaterial(holder.material);
                        holder.material.setIs_new(0);
                    }

                    // Opens the preview for result with request code 8, so the result reaches the
                    // hosting activity; context must be an Activity or the cast throws
                    // ClassCastException.
                    Intent intent = new Intent(context, ThemeVideoPriviewDialogActivity.class);
                    intent.putExtra("material", material);
                    ((Activity)context).startActivityForResult(intent,8);
                }
                break;
            }
            case R.id.iv_download_state_material_item:{
                String tag = (String) view.getTag();
                // The tag is "play" plus the id; substring(4) drops the four-letter prefix, so
                // "play57" parses to 57.
                tag = tag.substring(4);
                int tag2 = Integer.parseInt(tag);
                // In pick mode 1 the id is returned with result code 10 and the activity finishes;
                // in any other mode the tap does nothing.
                if (pickMode == 1){
                    Intent intent = new Intent();
                    intent.putExtra("apply_new_material_id",tag2);
                    ((Activity) context).setResult(10, intent);
                    ((Activity) context).finish();
                    return;
                }
                break;
            }
            case R.id.btn_download_material_item:
            {
                holder = (ViewHolder) view.getTag();

                // The pro check applies only to fresh downloads and updates (state 0 or 4), so
                // pausing or resuming a pro download already under way is never blocked here.
                boolean showProTip = holder.material.getIs_pro() == 1
                        && !VideoEditorApplication.isProVersion()
                        && (holder.state == 0 || holder.state == 4);

                // Because of short-circuit evaluation the fast-charge unlock is tried only after
                // the VIP and pro-unlock checks have both failed; if it returns true the download
                // goes ahead.
                if (showProTip && !AppSettings.isVipPurchased(context)
                        && !AppSettings.isProUnlocked(context)
                        && !FastChargeUnlockUtil.unlockByFastCharge(context,holder.material.getMaterial_name()))
                {
                    // Shows the purchase dialog and returns before any download state changes;
                    // proDialog is kept for onProUnlocked.
                    MobclickAgent.onEvent(context, "DOWNLOAD_FX_CLICK_BUY_PRO");
                    proDialog = DialogUtils.showBuyProTip(
                            context, VideoEditorApplication.proPurchaseSource, holder.material.getMaterial_type());
                    proDialog.show();
                    return;
                }

                // Starting a download clears the new badge the same way a preview does.
                if (holder.newTagIcon.getVisibility() == View.VISIBLE && holder.material.getIs_new() == 1) {
                    holder.newTagIcon.setVisibility(View.GONE);
                    newStateStore.saveMaterial(holder.material);
                    holder.material.setIs_new(0);
                }

                // Created on first use so the lookups below never meet a null table.
                if (VideoEditorApplication.getInstance().taskList == null) {
                    VideoEditorApplication.getInstance().taskList = new Hashtable<String, SiteInfoBean>();
                }

                if(VideoEditorApplication.getInstance().taskList.get(""+holder.material.getId())!=null){
                    LogUtil.error("MaterialFxAdapter","VideoEditorApplication.getInstance().taskList.get(holder1.item.getId()).state" + VideoEditorApplication.getInstance().taskList.get("" + holder.material.getId()).state);
                }

                // a task in state 6 is resumed directly
                if(VideoEditorApplication.getInstance().taskList.get(""+holder.material.getId())!= null
                        && VideoEditorApplication.getInstance().taskList.get(""+holder.material.getId()).state == 6 && holder.state != 3){
                    LogUtil.error("MaterialFxAdapter","holder1.item.getId()" + holder.material.getId());
                    LogUtil.error("MaterialFxAdapter","holder1.state" + holder.state);
                    LogUtil.error("MaterialFxAdapter","state == 6");
                    // Without a network a toast is shown and nothing changes; with one, the map
                    // entry becomes 1 and the existing task bean is restarted, the pie starting
                    // from its saved progress. The holder.state != 3 check keeps an installed item
                    // from being restarted.
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        SiteInfoBean temp = VideoEditorApplication.getInstance().taskList.get(""+holder.material.getId());
                        VideoEditorApplication.getInstance().getMaterialStateMap().put(temp.materialID, 1);
                        DownloadUtils.startDownload(temp, context);
                        holder.state = 1;
                        holder.downloadStateIcon.setVisibility(View.GONE);
                        holder.progressView.setVisibility(View.VISIBLE);
                        holder.progressView.setProgress(temp.getProgressText());
                    } else {
                        TimedToast.show(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
                        return;
                    }
                    break;
                }

                // States 0 and 4 differ only in the oldVerCode sent: 0 for a fresh download, the
                // stored version for an update. The thread only posts a message with what 1; the
                // work runs in downloadHandler on the thread whose Looper it was created with.
                if(holder.state == 0) {
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Message msg = Message.obtain();
                                    msg.what = 1;
                                    Bundle data = new Bundle();
                                    data.putInt("oldVerCode", 0);
                                    msg.setData(data);
                                    downloadHandler.sendMessage(msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        // No network: the toast is shown and the row stays in state 0.
                        TimedToast.show(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                        return;
                    }
                } else if(holder.state == 4){// update
                    if(NetworkUtil.isNetworkAvailable(context)) {
                        SiteInfoBean siteInfoBean = null;
                        LogUtil.error("MaterialFxAdapter","holder1.item.getId()" + holder.material.getId());
                        // Reads the stored record of the installed version; with none stored,
                        // oldVerCode is 0, the same as a fresh download.
                        siteInfoBean = VideoEditorApplication.getInstance().getDownloadController().storage.getSiteInfo(holder.material.getId());
                        // Declared final so the anonymous Runnable can capture it.
                        final int oldVerCode = siteInfoBean != null ? siteInfoBean.materialVerCode : 0;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Message msg = Message.obtain();
                                    msg.what = 1;
                                    Bundle data = new Bundle();
                                    data.putInt("oldVerCode", oldVerCode);
                                    msg.setData(data);
                                    downloadHandler.sendMessage(msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }).start();
                    }else {
                        TimedToast.show(R.string.network_bad,-1, Toast.LENGTH_SHORT);
                        return;
                    }
                } else if(holder.state == 1) { // downloading: pause it
                    LogUtil.error("MaterialFxAdapter", "\u8bbe\u7f6eholder1.state = 5");
                    LogUtil.error("MaterialFxAdapter", "holder1.item.getId()" + holder.material.getId());
                    // Pausing: the row switches to the pause icon at once, the task bean is handed
                    // to the controller's cacheBean, and the state map is set to 5 so a rebind
                    // also draws it as paused.
                    holder.state = 5;
                    holder.progressView.setVisibility(View.GONE);
                    holder.downloadStateIcon.setVisibility(View.VISIBLE);
                    holder.downloadStateIcon.setImageResource(R.drawable.ic_store_pause);

                    SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get("" + holder.material.getId());
                    LogUtil.error("MaterialFxAdapter", "siteInfoBean" + siteInfoBean);
                    if (siteInfoBean != null) {
                        LogUtil.error("MaterialFxAdapter","siteInfoBean.materialID " + siteInfoBean.materialID);
                        LogUtil.error("MaterialFxAdapter","siteInfoBean.state " + siteInfoBean.state);
                    }
                    VideoEditorApplication.getInstance().getDownloadController().cacheBean(siteInfoBean);
                    VideoEditorApplication.getInstance().getMaterialStateMap().put(""+holder.material.getId(), 5);

                } else if (holder.state == 5) { // paused: resume it

                    // start download
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        // Resumes only when the task is still in the task list; otherwise the tap
                        // changes nothing, and the row stays in state 5.
                        if(VideoEditorApplication.getInstance().getTaskList().get("" + holder.material.getId()) != null) {
                            holder.state = 1;
                            SiteInfoBean temp = VideoEditorApplication.getInstance().getTaskList().get("" + holder.material.getId());

                            holder.downloadStateIcon.setVisibility(View.GONE);
                            holder.progressView.setVisibility(View.VISIBLE);
                            holder.progressView.setProgress(temp.getProgressText());
                            VideoEditorApplication.getInstance().getMaterialStateMap().put("" + holder.material.getId(), 1);
                            DownloadUtils.startDownload(temp,context);
                        }
                    } else {
                        TimedToast.show(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
                        return;
                    }
                }
                else if (holder.state == 2){
                    // A tap on a downloaded row in state 2 only logs an analytics event;
                    // holder.state keeps its value.
                    holder.state = 2;
                    MobclickAgent.onEvent(context, "DOWNLOAD_AUDIO_SUCCESS");
                }
                else if (holder.state == 3){

                }
                break;
            }
            case R.id.material_ad_item:
            {
                // Sets the static ad source and clears the shown flag before opening the native ad
                // activity.
                VideoEditorApplication.nativeAdSource = "download_pro_material";
                VideoEditorApplication.nativeAdShown = false;
                Intent intent = new Intent(context, MaterialNativeAdActivity.class);
                context.startActivity(intent);
                break;
            }
        }
    }

    /**
     * Per-row cache of views together with the bound material, its download state and position;
     * onClick reads it back from the view tags.
     */
    public class ViewHolder {
        public Material material;
        /**
         * Starts as the value drawn in getView: 0 not downloaded, 1 downloading, 2 or 3
         * downloaded, 4 update, 5 paused; onClick and downloadHandler then change it as taps
         * pause, resume or start downloads.
         */
        public int state;
        public int     position;
        public LinearLayout itemLayout;
        public LinearLayout adChoices;
        public CardView cardView;
        public RelativeLayout materialLayout;
        public RelativeLayout adLayout;
        public FrameLayout previewFrame;
        public FrameLayout adPreviewFrame;
        public ImageView coverImage;
        public TextView nameText;
        public Button previewButton;
        public Button downloadButton;

        public ImageView downloadStateIcon;
        public ImageView adCoverImage;
        public TextView adNameText;
        public ImageView adDownloadIcon;

        public ProgressPieView progressView;
        private TextView adTitleText;
        public ImageView newTagIcon;
        /**
         * Cover image URL bound last, passed to displayImage.
         */
        public String icon;
    }

    // Starts the download for the holder last clicked in onClick
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    LogUtil.info("MaterialFxAdapter", "msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode",0));
                    LogUtil.info("MaterialFxAdapter","holder1.state" + holder.state );
                    // holder.state is passed so that downloadMaterial marks beans built from state
                    // 4 as updates.
                    boolean downloaded = downloadMaterial(holder.material, holder.material.getMaterial_name(), holder.state, msg.getData().getInt("oldVerCode", 0));
                    if(downloaded) {
                        if (fromPush) MobclickAgent.onEvent(context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
                        holder.state = 1;
                        holder.downloadStateIcon.setVisibility(View.GONE);
                        holder.progressView.setVisibility(View.VISIBLE);
                        holder.progressView.setProgress(0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registers a download task for the material; returns true when the task was accepted.
     */
    private boolean downloadMaterial(Material material, String name, int state, int oldVerCode) {
        // For id 57, stored version 2 and server version 3 the query part is
        // osType=1&materialId=57&verCode=2&newVerCode=3; a fresh download sends verCode=0.
        String requestUrl = downloadUrl +"osType=1&materialId=" + material.getId() + "&verCode=" + oldVerCode + "&newVerCode=" + material.getVer_code();
        String sFilePath = StoragePaths.getMaterialDir();
        String materialID = ""+material.getId();
        String name1 = material.getMaterial_name();
        String icon = material.getMaterial_icon();
        int itemID = material.getId();
        int type = material.getMaterial_type();
        int materialVerCode = material.getVer_code();
        int fileSize = material.getFile_size();
        double price = material.getPrice();
        String description = material.getMaterial_paper();
        String material_detail = material.getMaterial_detail();
        String pubTime = material.getPub_time();
        int isNew = material.getIs_new();
        String PREVIEW_URL = material.getMaterial_pic();
        int index = material.getMaterial_sort();
        Gson gson = new Gson();
        String json=gson.toJson(material.getItemlist());
        LogUtil.info("MaterialFxAdapter", "itemList\u4e3a" + json);
        // A null or blank item-list JSON aborts with a toast and registers no task.
        if(json == null|| json.trim().length() <= 0){
            TimedToast.show(R.string.download_fail_try_again, -1, Toast.LENGTH_SHORT);
            return  false;
        }
        // The last argument is "supdate" only when state is 4 and empty otherwise; the state
        // itself is passed on unchanged.
        SiteInfoBean bean = new SiteInfoBean(0, "", requestUrl, sFilePath, materialID, 0, name1, icon, "" + itemID, material.getMusic_id(), type, oldVerCode, materialVerCode, price, description, material_detail, pubTime, isNew, PREVIEW_URL, index, json, fileSize, state, "", "", 1, null, null, null,state == 4?"supdate":"");
        String[] response = DownloadUtils.prepareDownload(bean, context);
        // The task counts as accepted only when the second element of the response is "0"; any
        // other value, or null, returns false and downloadHandler leaves the row unchanged.
        if(response[1] != null && response[1].equals("0")){

            return  true;
        }
        return  false;
    }
    /**
     * Acts only once pro is unlocked: it closes and drops any open purchase dialog, shows a
     * success toast and redraws the rows.
     */
    public void onProUnlocked(){
        if(AppSettings.isProUnlocked(context)) {
            if (proDialog != null) {
                if (proDialog.isShowing()) {
                    proDialog.dismiss();
                }
                proDialog = null;
            }
            TimedToast.show(context.getString(R.string.remove_oro_success));
            notifyDataSetChanged();
        }
    }
}

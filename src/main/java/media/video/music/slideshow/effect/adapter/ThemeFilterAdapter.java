/*
 * Binds a horizontal strip of theme, filter or caption items and, for themes, drives downloading
 * them. getView sets each cell's icon, name, marker and selection highlight, and in display mode 0
 * shows download progress from the application's material state map and task list. A click on a
 * downloadable icon lands in onClick, which stores the clicked holder and the base download URL in
 * fields. For a new download or an update, onClick posts a message to the handler, which reads
 * those fields and calls tryDownloadMaterial to build a SiteInfoBean and pass it to
 * DownloadUtils.prepareDownload, so onClick must run before the handler does.
 */
package media.video.music.slideshow.effect.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;
import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.imagecache.ImageLoader;
import media.video.music.slideshow.effect.materialdownload.DownloadUtils;
import media.video.music.slideshow.effect.model.EffectItem;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.util.ImageLoaderUtil;
import media.video.music.slideshow.effect.util.NetworkUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.dradelor.videoeditor.database.ConfigServer;

public class ThemeFilterAdapter extends BaseAdapter implements View.OnClickListener{
	private final Context context;
	/**
	 * May be null, in which case getCount reports zero items; getView also writes downloadFlag
	 * back into these items.
	 */
	private List<EffectItem> themes;
	/**
	 * Selection is tracked either by list position or by item id, with -1 meaning none; each
	 * setter clears the other so only one of the two ever applies.
	 */
	private int selectedPosition = -1;
	private int selectedId = -1;
	/**
	 * No method in this class changes it, so the selection highlight in getView is always applied.
	 */
	private boolean showSelection = true;
	/**
	 * Mode 0 enables the theme marker and the download and lock overlays, mode 2 enables the
	 * caption marker, and any other value shows neither.
	 */
	private int displayMode;
	/**
	 * Left null unless the constructor flag is true; without it, icons from local paths fall back
	 * to the placeholder drawable.
	 */
	public ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private RelativeLayout.LayoutParams itemLayoutParams;
	
	/**
	 * When set, the selected item at position 2 or later also shows the edit circle.
	 */
	private boolean editMode = false;
	
	public void setEditMode(boolean editMode){
		this.editMode = editMode;
	}
	
	public ThemeFilterAdapter(Context context, List<EffectItem> themes,boolean imageLoader,int displayMode) {
		this.context = context;
		this.themes = themes;
		this.displayMode = displayMode;
		if(imageLoader){
			this.imageLoader = new ImageLoader(context);
		}
		// Each cell is one fifth of the reported screen width, so a 1080 px width gives cells 216
		// px wide and five visible at once.
		int sliderWidth = Math.round(VideoEditorApplication.getScreenWidth(this.context, true) / 5f);
		
		itemLayoutParams = new RelativeLayout.LayoutParams(sliderWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		displayOptions = ImageLoaderUtil.createDisplayOptions(R.drawable.ic_load_bg, true, true, true);
		
	}

	/**
	 * Resetting the id to -1 stops an earlier id selection from also highlighting a second cell.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		selectedId = -1;
		notifyDataSetChanged();
	}

	public void setSelectedId(int selectedId) {
		this.selectedPosition = -1;
		this.selectedId = selectedId;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return themes == null ? 0 : themes.size();
	}

	@Override
	public Object getItem(int position) {
		return getTheme(position);
	}

	public EffectItem getTheme(int position) {
		// Returns null only when the list itself is null; a position outside a non-null list is
		// passed straight to List.get.
		return themes == null ? null : themes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are not stable when setThemes replaces the list.
		return position;
	}
	
	public void setThemes(List<EffectItem> themes) {
		this.themes = themes;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.conf_filter_slidingview_item, null);
			holder.iconView = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.itemImage);
			holder.circleView = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.itemImage_circle);
			holder.circleEditView = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.itemImage_circle_edit);
			holder.markerView = (ImageView)convertView.findViewById(media.video.music.slideshow.effect.R.id.iv_marker);
			holder.nameView = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.itemText);
			holder.downloadView = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.itemDown);
			holder.lockView = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.itemLock);
			holder.downloadCoverView = convertView.findViewById(media.video.music.slideshow.effect.R.id.view_down_cover);
			holder.progressView = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.tv_process);
			LinearLayout ln_layout = (LinearLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.ln_editor_effect_item);
			// The fixed one-fifth width is applied only when a cell is first inflated; recycled
			// cells keep it.
			ln_layout.setLayoutParams(itemLayoutParams);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// onClick gets the holder back from the clicked icon through this tag, so it must be reset
		// on every bind, since recycled views move between items.
		holder.iconView.setTag(holder);
		EffectItem et = getTheme(position);
		holder.material = et.getMaterial();
		// Each overlay view gets a tag with the item id appended, e.g. id 12 gives "iv_down12";
		// nothing in this class reads these tags back.
		holder.downloadView.setTag("iv_down" + et.getId());
		holder.lockView.setTag("iv_lock" + et.getId());
		holder.downloadCoverView.setTag("view_down_cover" + et.getId());
		holder.progressView.setTag("tv_process"+et.getId());
		switch (displayMode) {
		case 0:{
			holder.nameView.setTag(et);
			// The "new" marker appears only on the first cell, and only until the settings record
			// that the theme marker was seen.
			if(position == 0 && !SettingsUtil.isThemeMarkerSeen(context)){
				holder.markerView.setVisibility(View.VISIBLE);
			}else{
				holder.markerView.setVisibility(View.INVISIBLE);
			}
			break;
		}
		case 2:{
			if(position == 0 && !SettingsUtil.isCaptionMarkerSeen(context)){
				holder.markerView.setVisibility(View.VISIBLE);
			}else{
				holder.markerView.setVisibility(View.INVISIBLE);
			}
			break;
		}
		default:{
			break;
		}
		}
		// An iconResId of 0 means there is no bundled drawable. An http path is loaded through the
		// application's loader. Otherwise the code tries path plus "icon.png" and then path plus
		// "_icon.png", so "/m/t/" tries "/m/t/icon.png" and then "/m/t/_icon.png".
		if (et.iconResId == 0) {
			if(et.path != null && et.path.startsWith("http://")){
				VideoEditorApplication.getInstance().displayImage(et.path, holder.iconView, displayOptions);
			}else{
				if (imageLoader != null) {
					File file = new File(et.path + "icon.png");
					if (!file.exists()) {
						file = new File(et.path + "_icon.png");
					}
					if (file.exists()) {
						imageLoader.displayImage(file.getAbsolutePath(),
								holder.iconView, "hsview");
					} else {
						holder.iconView.setImageResource(R.drawable.ic_load_bg);
					}
				} else {
					holder.iconView.setImageResource(R.drawable.ic_load_bg);
				}
			}
		} else {
			holder.iconView.setImageResource(et.iconResId);
		}
		holder.nameView.setText(et.name);
		// Hidden on every bind because a recycled view may still show the edit circle from another
		// item.
		holder.circleEditView.setVisibility(View.GONE);
		// A cell counts as selected when either its position or its item id matches.
		if (showSelection && ((selectedPosition == position) || (selectedId == et.id))) {
			if(position > 1 && editMode){
				holder.circleEditView.setVisibility(View.VISIBLE);
			}
			holder.iconView.setSelected(true);
			holder.circleView.setSelected(true);
			holder.nameView.setSelected(true);
		} else {
			holder.iconView.setSelected(false);
			holder.circleView.setSelected(false);
			holder.nameView.setSelected(false);
		}
		// Only mode-0 items flagged for download get a click listener. holder.state starts at 0
		// here and is overwritten by the switch below.
		if(displayMode == 0 && et.downloadFlag == 1){
			holder.downloadView.setVisibility(View.VISIBLE);
			holder.lockView.setVisibility(View.GONE);
			holder.downloadCoverView.setVisibility(View.VISIBLE);
			holder.state = 0;
			holder.iconView.setOnClickListener(this);
			int state = 0;
			// The state map is keyed by the item id as a string; when the id has no entry, the
			// state stays 0 (not downloaded).
			if (VideoEditorApplication.getInstance().getMaterialStateMap()
					.get(et.getId()+"") != null) {
				state = VideoEditorApplication.getInstance().getMaterialStateMap()
						.get(et.getId()+"");
				// marked as downloaded but the files are gone: reset to not downloaded
				if (state == 3 && !et.path.startsWith("http://")&& !FileUtil.exists(et.path + "config.json")){
					// Clearing the stored site info, and any finished task entry, lets the next
					// click start a fresh download instead of treating the item as complete.
					VideoEditorApplication.getInstance().getDownloadController().storage.deleteSiteInfo(et.getId());
					SiteInfoBean sib = VideoEditorApplication.getInstance().getTaskList().get(et.getId()+"");
					if(sib!=null&&sib.state==3){
						VideoEditorApplication.getInstance().getTaskList().remove(et.getId()+"");
					}
					state = 0;
				}
			}
			// Codes are 0 not downloaded, 1 downloading, 2 in progress with no download icon, 3
			// finished, 4 update available and 5 paused; other values show the download icon with
			// holder.state 3.
			switch (state) {
			case 0:
				holder.downloadView.setVisibility(View.VISIBLE);
				holder.downloadCoverView.setVisibility(View.GONE);
				holder.progressView.setVisibility(View.GONE);
				holder.state = 0;
				break;
			case 1:
				// A task in state 6 is shown as downloadable while holder.state stays 0, so a
				// click on it takes the resume branch in onClick.
				if(VideoEditorApplication.getInstance().getTaskList().get(et.getId()+"") != null && VideoEditorApplication.getInstance().getTaskList().get(et.getId()+"").state == 6){
					LogUtil.info("SlidingThemeFilterTransAdapter", "taskList state=6");
					holder.downloadView.setVisibility(View.VISIBLE);
					holder.downloadCoverView.setVisibility(View.GONE);
					holder.progressView.setVisibility(View.GONE);
				}
				else{
					holder.state = 1;
					holder.progressView.setVisibility(View.VISIBLE);
					holder.downloadView.setVisibility(View.GONE);
					holder.downloadCoverView.setVisibility(View.VISIBLE);
					int process = 0;
					SiteInfoBean taskInfo = VideoEditorApplication.getInstance().getTaskList().get(et.getId()+"");
					if(taskInfo!=null){
						// The partial file's size on disk is preferred, and the task's recorded
						// downloadLength is used only when that file does not exist yet.
						File file = new File(taskInfo.sFilePath + File.separator + taskInfo.sFileName);
						long fileLength = 0;
						if (file.exists()) {
							fileLength = file.length();
						} else {
							fileLength = taskInfo.downloadLength;
						}
						// The ratio is taken in tenths of a percent, floored, cast to int and then
						// integer-divided by 10. For 2,500,000 of 10,000,000 bytes: 0.25 × 1000 =
						// 250, and 250 / 10 = 25, shown as "25%".
						process = (int) Math.floor( (((float)fileLength)/taskInfo.fileSize) * 1000) / 10;
						holder.progressView.setText(process + "%");
					}else{
						holder.progressView.setText("0%");
					}
				}
			
				break;
			case 2:
				LogUtil.info("SlidingThemeFilterTransAdapter",	"case1   View.GONE holder.state = 2  itemposition为"+position);
				holder.state = 2;
				holder.downloadView.setVisibility(View.GONE);
				holder.downloadCoverView.setVisibility(View.VISIBLE);
				holder.progressView.setVisibility(View.VISIBLE);
				break;
			case 3:
				holder.state = 3;
				holder.downloadView.setVisibility(View.GONE);
				holder.downloadCoverView.setVisibility(View.GONE);
				holder.progressView.setVisibility(View.GONE);
				// Clearing the flag on both the bound item and the list entry sends later binds of
				// this item to the plain branch below, and removing the listener stops further
				// download clicks.
				et.downloadFlag = 0;
				themes.get(position).downloadFlag = 0;
				holder.iconView.setOnClickListener(null);
				break;
			case 4:
				// Visibility is left as set above (download icon and cover shown); onClick treats
				// this state as an update.
				holder.state = 4;
				break;
			case 5:
				holder.state = 5;
				holder.downloadView.setVisibility(View.VISIBLE);
				holder.downloadCoverView.setVisibility(View.GONE);
				holder.progressView.setVisibility(View.GONE);
				break;
			default:
				LogUtil.info("SlidingThemeFilterTransAdapter",	"default  View.GONE    holder.state = 3    itemposition为"+position);
				holder.state = 3;
				holder.downloadView.setVisibility(View.VISIBLE);
				holder.downloadCoverView.setVisibility(View.GONE);
				holder.progressView.setVisibility(View.GONE);
				break;
			}
			
			
			
		}else if(displayMode == 0 && et.lockState == 1){
			holder.iconView.setOnClickListener(null);
			holder.downloadCoverView.setVisibility(View.GONE);
			holder.downloadView.setVisibility(View.GONE);
			holder.lockView.setVisibility(View.VISIBLE);
			holder.progressView.setVisibility(View.GONE);
		}else{
			holder.iconView.setOnClickListener(null);
			holder.downloadView.setVisibility(View.GONE);
			holder.lockView.setVisibility(View.GONE);
			holder.downloadCoverView.setVisibility(View.GONE);
			holder.progressView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches one cell's views together with its material and state code, so onClick can act on a
	 * cell without looking it up again.
	 */
	public class ViewHolder {
		public ImageView iconView;
		public ImageView circleView;
		public ImageView circleEditView;
		public ImageView markerView;
		public TextView nameView;
		public ImageView downloadView;
		public ImageView lockView;
		public View downloadCoverView;
		public TextView progressView;
		public Material material;
		/**
		 * Uses the same codes as the state map and is updated in onClick and the handler without
		 * waiting for a rebind.
		 */
		public int state = 0;
	}
	/**
	 * Holds the most recently clicked holder; the handler reads it later, so a second click before
	 * the message is handled replaces the target.
	 */
	private ViewHolder clickedHolder;
	/**
	 * Set in onClick before the message is posted; tryDownloadMaterial appends query parameters to
	 * it.
	 */
	private String downloadUrl = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case media.video.music.slideshow.effect.R.id.itemImage:
			clickedHolder = (ViewHolder) v.getTag();
			
			// Items without a Material cannot be downloaded, so the click is ignored.
			if(clickedHolder == null|| (clickedHolder != null && clickedHolder.material == null))
				break;
			downloadUrl = ConfigServer.getZoneUrl(false) + "/themeClient/downloadMaterial.htm?";
			if(VideoEditorApplication.getInstance().getTaskList().get(clickedHolder.material.getId()+"") != null){
				LogUtil.info("SlidingThemeFilterTransAdapter", "VideoEditorApplication.getInstance().getTaskList().get(holder1.item.getId()).state" + VideoEditorApplication.getInstance().getTaskList().get(clickedHolder.material.getId()+"").state);
			}
			// An existing task in state 6 whose cell is not finished is resumed directly: its
			// state is marked 1 and its download restarted. The progress is shown as getProgress
			// divided by 10, so a value of 450 shows "45%".
			if(VideoEditorApplication.getInstance().getTaskList().get(clickedHolder.material.getId()+"") != null 
					&& VideoEditorApplication.getInstance().getTaskList().get(clickedHolder.material.getId()+"").state == 6
					&& clickedHolder.state != 3){
				LogUtil.info("SlidingThemeFilterTransAdapter", "holder1.item.getId()"+ clickedHolder.material.getId());
				LogUtil.info("SlidingThemeFilterTransAdapter", "holder1.state" + clickedHolder.state);
				LogUtil.info("SlidingThemeFilterTransAdapter", "state == 6");
				if (!NetworkUtil.isConnected(context)){
					TimedToast.show(R.string.network_bad, -1, 0);
				} else{
					SiteInfoBean info = VideoEditorApplication.getInstance()
							.getTaskList().get(clickedHolder.material.getId()+"");
					VideoEditorApplication.getInstance().getMaterialStateMap()
							.put(info.materialID, 1);
					DownloadUtils.startDownload(info, context);
					clickedHolder.state = 1;
					clickedHolder.progressView.setText(info.getProgress() / 10+ "%");
					clickedHolder.downloadView.setVisibility(View.GONE);
					clickedHolder.downloadCoverView.setVisibility(View.VISIBLE);
				}
			}else{
				// For a fresh download, the cell switches to 0% at once and the actual request is
				// left to the handler, with an old version code of 0.
				if(clickedHolder.state == 0){
					if (!NetworkUtil.isConnected(context)){
						TimedToast.show(R.string.network_bad, -1, 0);
					}else {
						if(clickedHolder.material!=null){
							clickedHolder.downloadView.setVisibility(View.GONE);
							clickedHolder.downloadCoverView.setVisibility(View.VISIBLE);
							clickedHolder.progressView.setVisibility(View.VISIBLE);
							clickedHolder.progressView.setText("0%");
							Message msg = Message.obtain();
							msg.what = 1;
							Bundle bundle = new Bundle();
							int oldVerCode = 0;
							bundle.putInt("oldVerCode", oldVerCode);
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
					}
				}else if(clickedHolder.state == 4){
					if (!NetworkUtil.isConnected(context)){
						TimedToast.show(R.string.network_bad, -1, 0);
					}else{
						if(clickedHolder.material!=null){
							clickedHolder.downloadView.setVisibility(View.GONE);
							clickedHolder.downloadCoverView.setVisibility(View.VISIBLE);
							clickedHolder.progressView.setVisibility(View.VISIBLE);
							clickedHolder.progressView.setText("0%");
							LogUtil.info("SlidingThemeFilterTransAdapter",	"holder1.item.getId()" + clickedHolder.material.getId());
							SiteInfoBean beforeProject = VideoEditorApplication.getInstance().getDownloadController().storage.getSiteInfo(clickedHolder.material.getId());
							int oldVerCode = 0;
							if (beforeProject!=null) {
								oldVerCode = beforeProject.materialVerCode;
							}
							
							Message msg = Message.obtain();
							msg.what = 1;
							Bundle bundle = new Bundle();
							bundle.putInt("oldVerCode", oldVerCode);
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
					} 
						
				}
				else if(clickedHolder.state == 1){
					notifyDataSetChanged();
				}else if(clickedHolder.state == 5){
					if (!NetworkUtil.isConnected(context)){
						TimedToast.show(R.string.network_bad, -1, 0);
					}else{
						if (VideoEditorApplication.getInstance().getTaskList().get(clickedHolder.material.getId()+"") != null) {
							clickedHolder.state = 1;
							SiteInfoBean info = VideoEditorApplication.getInstance()
									.getTaskList().get(clickedHolder.material.getId()+"");
							clickedHolder.progressView.setVisibility(View.VISIBLE);
							clickedHolder.progressView.setText(info.getProgress() / 10+ "%");
							clickedHolder.downloadView.setVisibility(View.GONE);
							clickedHolder.downloadCoverView.setVisibility(View.VISIBLE);
							VideoEditorApplication.getInstance().getMaterialStateMap()
									.put(clickedHolder.material.getId()+"", 1);
							DownloadUtils.startDownload(VideoEditorApplication.getInstance()
									.getTaskList().get(clickedHolder.material.getId()+""),
									context);
							notifyDataSetChanged();
						}
					} 
						
				}else if(clickedHolder.state == 2){
					
				}else if(clickedHolder.state == 3){
					
				}
			}
			break;

		default:
			break;
		}

	}
	/**
	 * A Handler built with no arguments binds to the Looper of the thread that creates the
	 * adapter, so messages are handled on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {
				if(clickedHolder !=null && clickedHolder.material!=null && msg.getData()!=null){
					LogUtil.info("SlidingThemeFilterTransAdapter", "holder1.state" + clickedHolder.state);
					int oldVerCode = msg.getData().getInt("oldVerCode", 0);
					// The holder's current state is passed through, so state 4 marks the request
					// as an update; only a successful preparation moves the cell to state 1, and a
					// redraw follows either way.
					if(tryDownloadMaterial(clickedHolder.material, clickedHolder.material.getMaterial_name(), clickedHolder.state, oldVerCode)){
						clickedHolder.state = 1;
					}
					notifyDataSetChanged();
				}
				
				break;
			}
			}

		}

	};
	//添加到下载列表里，下载
	private boolean tryDownloadMaterial(Material thistema, String str, int intState, int oldVerCode){
		// isMusic asks the server to include the theme's music unless that music is already stored
		// with a file path. A stored record without a path is deleted so it is fetched again, and
		// themes with music_id 0 or below keep "1".
		String isMusic = "1";
		//判断该主题的音乐是否已下载，已下载则不需要再下载
		if(thistema.music_id>0)
		{
			SiteInfoBean taskInfos = VideoEditorApplication.getInstance().getDownloadController().storage.getSiteInfo(thistema.music_id);
			if(taskInfos!=null){
				if(TextUtils.isEmpty(taskInfos.getMusicPath())){//音乐文件丢失，重新下载
					VideoEditorApplication.getInstance().getDownloadController().storage.deleteSiteInfo(thistema.music_id);
					isMusic = "1";
				}else{
					isMusic = "0";
				}
			}else{
				isMusic = "1";
			}
		}
		// downloadUrl ends in "?", so the parameters append directly. Material 42 with old version
		// 0, new version 3 and isMusic "1" yields
		// "...materialId=42&verCode=0&newVerCode=3&isMusic=1" after the lang and osType
		// parameters.
		String download_url = downloadUrl+"lang="+VideoEditorApplication.languageCode+"&osType=1&materialId="+thistema.getId()+"&verCode="+oldVerCode+"&newVerCode="+thistema.getVer_code()+"&isMusic=" + isMusic ;
		String save_path = StoragePaths.getMaterialDownloadDir();
		int material_id = thistema.getId();
		int project_id = 0;
		String m_id = material_id+"";
		String title = thistema.getMaterial_name();
		String material_icon = thistema.getMaterial_icon();
		int id = thistema.getId();
		String material_id2 = id+"";
		int music_id = thistema.music_id;
		int material_type = thistema.getMaterial_type();
		int materialVerCode = oldVerCode;
		int ver_code = thistema.getVer_code();
		int file_size = thistema.getFile_size();
		String sFileName = "";
		int j = 1;
		double price = thistema.getPrice();
		String material_paper = thistema.getMaterial_paper();
		String material_detail = thistema.getMaterial_detail();
		String pub_time = thistema.getPub_time();
		int is_new = thistema.getIs_new();
		String material_pic = thistema.getMaterial_pic();
		int material_sort = thistema.getMaterial_sort();
		Gson gson = new Gson();
		// The material's item list travels with the task as JSON; an empty result is treated as a
		// failed download and returns false.
		String itemList = gson.toJson(thistema.getItemlist());
		LogUtil.info("SlidingThemeFilterTransAdapter", "itemList为"+itemList);
		if(itemList ==null || itemList.trim().length() <= 0 ){
			//没有数据，按失败处理
			TimedToast.show(R.string.download_fail_try_again, -1, 0);
		}else{
			// The task records the old version code as materialVerCode, and passes "supdate" as
			// its last argument only when the cell was in the update state 4.
			SiteInfoBean taskInfo = new SiteInfoBean(0, "", download_url, save_path, m_id, project_id
					, title, material_icon, material_id2, music_id, material_type, 
					materialVerCode, ver_code, price, material_paper, material_detail, pub_time, is_new, material_pic, material_sort, itemList, file_size, 
					intState, "", sFileName, j, null, null, null, intState == 4?"supdate":"");
			String[] result = DownloadUtils.prepareDownload(taskInfo, context);
			// prepareDownload reports success by putting "0" in its second result slot; any other
			// value, or null, makes this method return false.
			if(result[1] != null && result[1].equals("0")){
				return true;
			}
		}
		return false;
	}
}

/*
 * Shows stored GIF records as a grid of square previews, with a delete icon in mode 0 and delete
 * and add controls in other modes. Each clickable icon carries its row position as tag, which the
 * two listeners read back to find the record. Adding closes the hosting activity and puts the GIF
 * file path into a static field of ConfigGifActivity. Deleting asks for confirmation, then removes
 * the stored record and the material map entry on a worker thread, publishes the position on the
 * message bus, and drops the row from the list on the calling thread.
 */
package media.video.music.slideshow.effect.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.activity.ConfigGifActivity;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.imagecache.ImageLoader;
import media.video.music.slideshow.effect.playback.MessageBus;
import media.video.music.slideshow.effect.tool.DensityUtil;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.ImageLoaderUtil;

public class GiphySettingAdapter extends BaseAdapter {

	/**
	 * Must be an Activity, since the add listener casts it to call finish.
	 */
	private Context context;
	private List<SiteInfoBean> items;
	/**
	 * Owns the cache that release() clears; covers in getView load through the application's
	 * displayImage, not through this cache.
	 */
	public ImageLoader cache;
	/**
	 * 0 shows only the store delete icon; any other value shows the operate layout with history
	 * delete and add.
	 */
	private int mode;
	private DisplayImageOptions imageOptions;
	private SiteInfoBean selectedItem = null;

	public GiphySettingAdapter(Context context, List<SiteInfoBean> items,int mode) {
		cache = new ImageLoader(context);
		this.items = items;
		this.context = context;
		this.mode = mode;
		imageOptions = ImageLoaderUtil.createDisplayOptions(R.drawable.ic_load_bg, true, true, true);
	}

	/**
	 * Reverses the given list in place, so the caller's list is reordered too and its last element
	 * shows first; the constructor keeps the order as passed.
	 */
	public void setItems (List<SiteInfoBean> items){
		this.items = items;
		Collections.reverse(items);
		this.notifyDataSetChanged();
	}

	private void releaseCache(){
		if (cache != null){
			cache.clearCache();
		}
	}

	/**
	 * Only clears this adapter's image cache; the list and listeners stay as they are.
	 */
	public void release(){
		releaseCache();
	}

	@Override
	public int getCount() {
		return (null != items) ? items.size() : 0;
	}

	@Override
	public Object getItem(int which) {
		return items.get(which);
	}

	@Override
	public long getItemId(int which) {
		return which;
	}

	@Override
	public View getView(final int which, View convertView, ViewGroup parent) {

		final SiteInfoBean item = (SiteInfoBean) getItem(which);
		SettingViewHolder holder;

		if (convertView == null) {
			holder = new SettingViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.material_giphy_setting_item, parent, false);
			holder.itemContainer = (LinearLayout) convertView
					.findViewById(media.video.music.slideshow.effect.R.id.ll_material_theme_fx_sticker_item);
			holder.itemPreviewLayout = (RelativeLayout) convertView
					.findViewById(media.video.music.slideshow.effect.R.id.rl_material_material_item);

			holder.cover = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.iv_cover_material_item);
			holder.previewFrame = (FrameLayout) convertView
					.findViewById(media.video.music.slideshow.effect.R.id.fl_preview_material_item);

			holder.storeDeleteIcon = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.img_giphy_store_del);
			holder.historyDeleteIcon = (LinearLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.img_giphy_history_del);
			holder.historyAddIcon = (LinearLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.img_giphy_history_add);
			holder.operateLayout = (LinearLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.layout_giphy_operate);
			// three square cells per row
			int width = (VideoEditorApplication.getScreenWidth(context,true)- DensityUtil.dpToPx(context,30))/3;
			RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(width,width);
			// Example: on a 720 px screen where 30 dp is 60 px, (720 - 60) / 3 = 220 px per side;
			// here the square goes on the preview frame.
			holder.previewFrame.setLayoutParams(mLayoutParams);

			convertView.setTag(holder);
		} else {
			holder = (SettingViewHolder) convertView.getTag();
		}

		VideoEditorApplication.getInstance().displayImage(item.materialIcon, holder.cover, imageOptions);

		if (mode == 0){
			holder.operateLayout.setVisibility(View.GONE);
			holder.storeDeleteIcon.setVisibility(View.VISIBLE);
		} else {
			holder.operateLayout.setVisibility(View.VISIBLE);
			holder.storeDeleteIcon.setVisibility(View.GONE);
		}

		// Listeners and position tags are set on every call, not only on inflation, so a recycled
		// cell reports its current row.
		holder.storeDeleteIcon.setOnClickListener(deleteClickListener);
		holder.historyDeleteIcon.setOnClickListener(deleteClickListener);
		holder.historyAddIcon.setOnClickListener(itemClickListener);

		holder.storeDeleteIcon.setTag(which);
		holder.historyDeleteIcon.setTag(which);
		holder.historyAddIcon.setTag(which);

		return convertView;
	}

	private class SettingViewHolder {
		public ImageView cover;
		public LinearLayout itemContainer;
		public RelativeLayout itemPreviewLayout;
		public FrameLayout previewFrame;
		public ImageView storeDeleteIcon;
		public LinearLayout historyDeleteIcon;
		public LinearLayout historyAddIcon;
		public LinearLayout operateLayout;
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the Integer position set in getView.
			int position = (Integer) v.getTag();
			((Activity) context).finish();
			ConfigGifActivity.onlineGifPath = StoragePaths.getGiphyDir() + items.get(position).materialGiphyId + ".gif";
			MobclickAgent.onEvent(context,"MATERIAL_GIPHY_SETTING_ADD_EDITOR");
		}
	};
	private View.OnClickListener deleteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final int position = (Integer)v.getTag();
			// A second delete tap while the dialog is open is ignored, so only one confirmation is
			// pending at a time.
			if (confirmDialog != null && confirmDialog.isShowing()) {
				return;
			}
			if (mode == 0){
				MobclickAgent.onEvent(context,"MATERIAL_GIPHY_SETTING_DELECT");
			} else {
				MobclickAgent.onEvent(context,"MATERIAL_GIPHY_SETTING_DELECT_EDITOR");
			}
			confirmDelete(position);
		}
	};
	private Dialog confirmDialog = null;
	private void confirmDelete(final int position) {
		// A position beyond the end of the list returns without showing a dialog.
		if (items == null || position >= items.size()) {
			return;
		}
		if (selectedItem == null) {
			selectedItem = items.get(position);
		}
		String number = context.getString(R.string.material_store_gif_remove_confirm);
		confirmDialog = DialogUtils.showTips(context, number, false, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The id is read before the list changes below, because the worker thread may run
				// after items.remove and would then see a shifted row.
				final String materialGiphyId = items.get(position).materialGiphyId;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							VideoEditorApplication.getInstance().getDownloadController().storage.deleteGiphySiteInfo(materialGiphyId);
							if (VideoEditorApplication.getInstance().getMaterialMap()
									.get("" + materialGiphyId) != null) {
								VideoEditorApplication.getInstance().getMaterialMap().remove(materialGiphyId);
							}
							// Event 2 carries the position taken when the dialog was shown.
							MessageBus.getInstance().publish(2, Integer.valueOf(position));
							MobclickAgent.onEvent(context,"MATERIAL_GIPHY_SETTING_DELECT_SUCCESS");

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();

				// Removal runs on the click thread right after the worker starts, without waiting
				// for it; the bound check guards against a list that shrank while the dialog was
				// open.
				if (position > -1 && position < items.size()) {
					items.remove(position);
				}
				notifyDataSetChanged();
			}
		});
	}

}

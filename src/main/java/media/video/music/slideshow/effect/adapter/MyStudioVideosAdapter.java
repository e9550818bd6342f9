/*
 * Backs a list of saved video files, each row a string map keyed by path, name, lastmodified,
 * size, adType and isSelect. In Normal mode a row shows a thumbnail, date, share button, selection
 * overlay and a more menu for delete or rename, and some rows can be replaced by a native ad. In
 * ClientShare mode a simpler row is shown, and tapping it returns the file URI to the hosting
 * Activity as its result. getView stores path and position in view tags keyed by resource ids, and
 * the click listeners read them back at click time. Delete and rename change the file on disk,
 * then call removeItem or updateItem, which mutate the list and refresh the view.
 */
package media.video.music.slideshow.effect.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mnt.Ad;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.xvideostudio.videoeditor.activity.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import hl.productor.fxlib.MediaPin;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.activity.MainActivity;
import media.video.music.slideshow.effect.activity.ShareActivity;
import media.video.music.slideshow.effect.ads.AdUtil;
import media.video.music.slideshow.effect.ads.BatMobiMyStudio;
import media.video.music.slideshow.effect.control.MediaScanner;
import media.video.music.slideshow.effect.imagecache.ImageLoader;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.FileUtil;

public class MyStudioVideosAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * One loader serves both modes; getView passes it a different cache label per mode.
	 */
	public ImageLoader thumbLoader;
	/**
	 * The caller's list is kept by reference, so removeItem and updateItem change the caller's
	 * data too.
	 */
	private List<HashMap<String, String>> items;
	Context context;
	/**
	 * Unboxed in getView for Normal mode, so it must not be null there.
	 */
	private Boolean showSelection;
	/**
	 * Normal uses mystudio_listview_item rows; ClientShare uses share_tutorail_item rows and
	 * requires the context to be an Activity, since a row click casts it to finish with a result.
	 */
	public enum ViewMode
	{
		ClientShare,
		Normal
	}
	private ViewMode viewMode;
	/**
	 * Stored as the row's tag so recycled Normal rows skip findViewById; the ad fields point into
	 * an ad container inside the same row layout.
	 */
	class MyStudioHolder
	{
		public RelativeLayout thumbLayout;
		public ImageView thumb;
		public ImageView stateIcon;
		public RelativeLayout moreMenu;
		public ImageView shareButton;
		public TextView titleText;
		public TextView timeText;
		public LinearLayout selectBack;

        public RelativeLayout contentLayout;
        public FrameLayout adContainer;
        public RelativeLayout adLayout;
        public ImageView adCover;
        public TextView adName;
        public TextView adDescription;
        public Button adAction;
	}
	/**
	 * Fetched lazily on the first ad row and reused for every later ad row; this class never
	 * resets it.
	 */
	private Ad nativeAd=null;
	/**
	 * path is rewritten on every bind, because the row click listener reads it from here.
	 */
	class ShareVideoHolder
	{
		public ImageView thumb;
		public TextView nameText;
		public TextView sizeText;
		public TextView createTimeText;
		public String path;
	}
	
	/**
	 * Replaced by a new menu on each tap of a more button.
	 */
	private android.support.v7.widget.PopupMenu popupMenu;

	public MyStudioVideosAdapter(Context context,
			List<HashMap<String, String>> items, ViewMode viewMode, Boolean showSelection) {

		inflater = LayoutInflater.from(context);
		thumbLoader = new ImageLoader(context);
		this.items = items;
		this.context = context;
		this.showSelection = showSelection;
		this.viewMode=viewMode;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, but the other methods assume a non-null list.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	public void removeItem(int position) {
		// Out-of-range positions are ignored, e.g. with three items, position 3 does nothing.
		if( position >= 0 && position < items.size() ){			
			items.remove(position);
			notifyDataSetChanged();
		}
	}

	public void updateItem(int position,String name,String path) {
		if( position >= 0 && position < items.size() ){			
			// Only name and path are overwritten; lastmodified and size keep their old values.
			items.get(position).put("name", name);
			items.get(position).put("path", path);
			notifyDataSetChanged();
		}
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyStudioHolder holder = null;
		ShareVideoHolder shareVideoHolder = null;
		// For every row that is not shown as an ad, lastmodified must be epoch milliseconds as a
		// decimal string, since it is parsed with Long.parseLong below.
		HashMap<String, String> item = items.get(position);
		String path = item.get("path");
		String name = item.get("name");
		String name_not_ext = FileUtil.getNameWithoutExtension(name);
		String lastmodified = item.get("lastmodified");
		String size = item.get("size");
		String adTag = item.get("adType");
		String selectPara = item.get("isSelect");

        // Listeners are attached once per inflated row and hold no row data; they read it from
        // tags, so recycling only has to refresh the tags.
        if (null == convertView && viewMode == ViewMode.Normal) {
			convertView = inflater.inflate(
					R.layout.mystudio_listview_item, null);
			holder = new MyStudioHolder();
			holder.selectBack=(LinearLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.selectBackView);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.ll_my_studo);
            holder.thumbLayout = (RelativeLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.rela_thumb);
			holder.thumb = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.iv_thumb);
			// The thumbnail and state icon both carry the path under the iv_state_icon key, which
			// PreviewClickListener reads.
			holder.thumb.setTag(media.video.music.slideshow.effect.R.id.iv_state_icon, path);
			holder.thumb.setOnClickListener(new PreviewClickListener());
			holder.stateIcon = (ImageView) convertView
					.findViewById(media.video.music.slideshow.effect.R.id.iv_state_icon);
			holder.stateIcon.setTag(media.video.music.slideshow.effect.R.id.iv_state_icon, path);
			holder.stateIcon.setOnClickListener(new PreviewClickListener());
			holder.moreMenu = (RelativeLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.rl_more_menu);
			// The more button holds the path under the rl_more_menu key and the position under the
			// iv_share key; showPopupMenu reads both back from this view.
			holder.moreMenu.setTag(media.video.music.slideshow.effect.R.id.rl_more_menu, path);
			holder.moreMenu.setTag(media.video.music.slideshow.effect.R.id.iv_share, position);		
			holder.moreMenu.setOnClickListener(new MoreClickListener());
			

			holder.shareButton = (ImageView) convertView
					.findViewById(media.video.music.slideshow.effect.R.id.iv_share);
			holder.shareButton.setVisibility(View.VISIBLE);
			// The share button uses the keys the other way round: path under iv_share, position
			// under iv_state_icon, matching ShareClickListener.
			holder.shareButton.setTag(media.video.music.slideshow.effect.R.id.iv_share,path);
			holder.shareButton.setTag(media.video.music.slideshow.effect.R.id.iv_state_icon, position);
			holder.shareButton.setOnClickListener(new ShareClickListener());
			
			
			holder.titleText = (TextView) convertView
					.findViewById(media.video.music.slideshow.effect.R.id.tv_title);
			holder.timeText = (TextView) convertView
					.findViewById(media.video.music.slideshow.effect.R.id.tv_time);
            holder.adContainer=(FrameLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.fl_ad);
            holder.adLayout = (RelativeLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.rl_ad);
            holder.adCover = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.iv_ad_cover);
            holder.adName = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.tv_ad_name);
            holder.adDescription = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.tv_ad_paper);
            holder.adAction = (Button) convertView.findViewById(media.video.music.slideshow.effect.R.id.btn_ad_action);
			convertView.setTag(holder);
		} else if(convertView != null && viewMode == ViewMode.Normal) {
			// A recycled Normal row gets its path and position tags refreshed, so its listeners
			// act on the file now shown.
			holder = (MyStudioHolder) convertView.getTag();
			holder.thumbLayout = (RelativeLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.rela_thumb);
			holder.thumb.setTag(media.video.music.slideshow.effect.R.id.iv_state_icon, path);
			holder.stateIcon.setTag(media.video.music.slideshow.effect.R.id.iv_state_icon, path);
			holder.moreMenu.setTag(media.video.music.slideshow.effect.R.id.rl_more_menu, path);
			holder.moreMenu.setTag(media.video.music.slideshow.effect.R.id.iv_share, position);
			holder.shareButton.setVisibility(View.VISIBLE);
			holder.shareButton.setTag(media.video.music.slideshow.effect.R.id.iv_share,path);
		}
		
		if(null == convertView && viewMode == ViewMode.ClientShare) {
				convertView = inflater.inflate(R.layout.share_tutorail_item, null);
				shareVideoHolder = new ShareVideoHolder();
				// The whole ClientShare row is the click target, and its tag is the holder, so the
				// listener reaches the path through getTag.
				convertView.setOnClickListener(new PreviewClickListener());
				shareVideoHolder.thumb = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.iv_thumb_Content);
				shareVideoHolder.nameText = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.sharevideo_name);
				shareVideoHolder.sizeText = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.sharevideo_Size);
				shareVideoHolder.createTimeText = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.sharevideo_CreateTime);
				shareVideoHolder.path=path;
				convertView.setTag(shareVideoHolder);
		} else if(convertView != null && viewMode == ViewMode.ClientShare)
		{
			shareVideoHolder = (ShareVideoHolder) convertView.getTag();
			shareVideoHolder.path=path;
		}
		
		if (this.viewMode==ViewMode.Normal) {
            if (adTag != null && adTag.equals("1")) {
                if (false) {
                    convertView.setTag(holder);
                    return convertView;
                }
            } else {
                if (adTag != null && adTag.equals("3")) {
                }
                // Rows marked "5" take the shared native ad, fetching it on first need; if the
                // provider has none, the row continues to the regular video binding below.
                if (adTag != null && adTag.equals("5")) {
					if(nativeAd==null){
						nativeAd=BatMobiMyStudio.getInstance().getNextNativeAd();
					}
					if(nativeAd!=null){
						// Once an ad is shown, the content part is hidden and the method returns
						// early, skipping thumbnail, date and selection binding.
						MobclickAgent.onEvent(context,"ADS_MY_STUDIO_BATMOBI_SHOW","type: MyStudioVideosAdapter");
						holder.contentLayout.setVisibility(View.GONE);
						holder.adContainer.setVisibility(View.VISIBLE);
						// RGB_565 uses 2 bytes per pixel instead of 4, and caching in memory and
						// on disk avoids reloading the icon on each bind.
						DisplayImageOptions options = new DisplayImageOptions.Builder()
								.cacheInMemory(true)
								.bitmapConfig(Bitmap.Config.RGB_565)
								.cacheOnDisk(true)
								.considerExifParams(true)
								.build();
						VideoEditorApplication.getInstance().displayImage(nativeAd.getIcon(),holder.adCover,options);
						holder.adName.setText(AdUtil.showAdNametitle(context,nativeAd.getName(),"BM", BatMobiMyStudio.getInstance().mBatMobiID+""));
						holder.adDescription.setText(nativeAd.getDescription());
						// An app type of 2 labels the button Install; any other value labels it
						// Check.
						holder.adAction.setText(nativeAd.getAppType()==2?"Install":"Check");
						BatMobiMyStudio.getInstance().mBatNativeAd.registerView(holder.adContainer,nativeAd);
						convertView.setTag(holder);
						return convertView;
					}

				} else {
                    // A null or other adType restores the content view and hides the ad container,
                    // which matters when a recycled row last showed an ad.
                    holder.contentLayout.setVisibility(View.VISIBLE);
                    holder.adContainer.setVisibility(View.GONE);
                }
            }
			//根据路径来显示img在ImageView显示
			thumbLoader.displayImage(path, holder.thumb , "my_studio_videos");
			// Formats with the device time zone and three spaces between date and time; a new
			// formatter is built on each bind.
			holder.timeText.setText(new SimpleDateFormat("MM/dd/yyyy   HH:mm").format(new Date(Long.parseLong(lastmodified))));
			holder.titleText.setText(name_not_ext);
		}
		else if(this.viewMode==ViewMode.ClientShare){
			// Odd and even positions get different backgrounds so the rows alternate; it is set on
			// every bind because recycled rows keep their old color.
			if(position%2!=0){
				convertView.setBackgroundColor(0xfff9f9f9);
			}else{
				convertView.setBackgroundColor(0xffffffff);
			}
			//根据路径来显示img在ImageView显示
			thumbLoader.displayImage(path, shareVideoHolder.thumb, "video");
			shareVideoHolder.nameText.setText(name_not_ext);
			shareVideoHolder.sizeText.setText(size);
			shareVideoHolder.createTimeText.setText(new SimpleDateFormat("MM/dd/yyyy   HH:mm").format(new Date(Long.parseLong(lastmodified))));
		}	
		if(viewMode==ViewMode.Normal){
			// The overlay is hidden first and shown only when showSelection is on and isSelect is
			// "1"; isSelect must be non-null whenever showSelection is true.
			holder.selectBack.setVisibility(View.GONE);
			if(showSelection){
				if(selectPara.equals("1")){
					holder.selectBack.setVisibility(View.VISIBLE);
				}else{
					holder.selectBack.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}

	private void showPopupMenu(View view) {
        // A new menu is built on each tap, anchored at the tapped more button.
        popupMenu=new  android.support.v7.widget.PopupMenu(context, view, Gravity. RIGHT|Gravity. TOP);
        Menu menu =popupMenu.getMenu();
        // Item ids 1 and 2 are what the click switch matches; the order arguments put delete above
        // rename.
        menu.add(0,1,0, context.getResources().getString(R.string.delete));
        menu.add(0,2,1, context.getResources().getString(R.string.rename));
        popupMenu.setOnMenuItemClickListener(new  android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case 1:
					MobclickAgent.onEvent(context, "CLICK_MYSTUDIO_PAGE_MORE_DELETE");
					// view must be the more-button RelativeLayout, whose tags hold the path and
					// position from its most recent bind.
					String path_delete = (String) ((RelativeLayout) view).getTag(media.video.music.slideshow.effect.R.id.rl_more_menu);
					int position_delete =  (Integer) ((RelativeLayout)view).getTag(media.video.music.slideshow.effect.R.id.iv_share);
					confirmDelete(context, position_delete, path_delete,
							MyStudioVideosAdapter.this);
					break;
				case 2:
					MobclickAgent.onEvent(context, "CLICK_MYSTUDIO_PAGE_MORE_RENAME");
					String path_rename = (String) ((RelativeLayout) view).getTag(media.video.music.slideshow.effect.R.id.rl_more_menu);
					int position_rename =  (Integer) ((RelativeLayout)view).getTag(media.video.music.slideshow.effect.R.id.iv_share);
					showRenameDialog(context, position_rename, path_rename,
							MyStudioVideosAdapter.this);
					break;

				default:
					break;
				}
				return false;
			}
		});
        popupMenu.show();
    }

	class ShareClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			// Logs an analytics event, then opens ShareActivity for the tapped file with extras
			// that mark it as coming from this list with ads off.
			MobclickAgent.onEvent(context, "CLICK_MYSTUDIO_PAGE_SHARE_BUTTON");
			String path=(String) ((ImageView) v).getTag(media.video.music.slideshow.effect.R.id.iv_share);
			 int position = (Integer) ((ImageView) v).getTag(media.video.music.slideshow.effect.R.id.iv_state_icon);
			Intent intent = new Intent();
			intent.setClass(context, ShareActivity.class);
			intent.putExtra("tag", 4);
			intent.putExtra("path", path);
		    intent.putExtra("exporttype", "3");
		    intent.putExtra("path", path);
		    intent.putExtra("position", position);	
		    intent.putExtra("enableads",false);
		    intent.putExtra("export2share", false);
		    // Resets the application-wide shareEntryType to 0 before ShareActivity starts.
		    VideoEditorApplication.shareEntryType=0;
		    context.startActivity(intent);
		}
	}
	class MoreClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			// Logs an analytics event, then shows the delete/rename menu anchored at the tapped
			// view.
			MobclickAgent.onEvent(context, "CLICK_MYSTUDIO_PAGE_MORE_BUTTON");
			showPopupMenu(v);
		}
		
	}
	class PreviewClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			// In Normal mode only ImageViews respond, i.e. the thumbnail and the state icon.
			if(viewMode ==ViewMode.Normal){
				if(v instanceof ImageView){
					// The player is released on its own thread, which is not waited on, so the
					// viewer may start before the release finishes.
					new Thread(new Runnable() {
						@Override
						public void run() {
							MediaPin.releasePlayer();
						}
					}).start();
					String path = (String)((ImageView) v)
							.getTag(media.video.music.slideshow.effect.R.id.iv_state_icon);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					String type = Tools.getMediaType(path) == 0 ? "video/*" : "audio/*";
					intent.setDataAndType(Uri.parse("file://" + path), type);
					context.startActivity(intent);
				}
			}else if(viewMode ==ViewMode.ClientShare){
				// Hands the chosen file back to the caller: RESULT_OK, the file URI as data and a
				// fixed "results" extra, then the Activity closes.
				Bundle bundle = new Bundle();
				bundle.putString("results", "Thanks Thanks");
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setData(Uri.parse("file://"+((ShareVideoHolder)v.getTag()).path));
				//把返回数据存入Intent
				//设置返回数据
				((Activity)context).setResult(Activity.RESULT_OK, intent);
				((Activity)context).finish();//RESULT_OK为Activity系统常量，状态码为-1
			}
		}
	}

	/**
	 * 删除文件,path 文件路径
	 * 
	 * */
	public void confirmDelete(Context context, final int position, final String path,
			final MyStudioVideosAdapter adapter) {
		// The position was captured when the row was last bound, so if the list changed since then
		// removeItem acts on whatever is now at that index, or does nothing if it is out of range.
		DialogUtils.showTips(context,
				context.getString(R.string.sure_delete),
				context.getString(R.string.sure_delete_file), false,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//删除文件path
						FileUtil.deleteFile(path);
						//刷新item
						adapter.removeItem(position);
						//刷新媒体库
						new MediaScanner(context, new File(path));
						// After every confirmed delete or rename, both static flags on
						// MainActivity are set to the same values.
						MainActivity.sdCardEnabled = true;
						MainActivity.pendingExportTag = "";
					}
				});
	}

	/**
	 * 
	 * 重命名
	 * @param path 文件路径
	 * 
	 * **/
	public void showRenameDialog(Context context, final int position, final String path,
			final MyStudioVideosAdapter adapter) {
		// The dialog's layout comes from DialogUtils; only its OK button is wired here, looked up
		// by id together with the text field.
		Dialog dialog = DialogUtils.showInputWithTitle(context,
				context.getString(R.string.rename_dialog_title),null, null, null);
		final EditText editText = (EditText) dialog.findViewById(media.video.music.slideshow.effect.R.id.dialog_edit);
		Button okButton = (Button) dialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_ok);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The typed name gets the old extension appended, e.g. path "/sd/v/old.mp4" and
				// input "trip" give dest "/sd/v/trip.mp4"; the row then stores "trip" as name and
				// dest as path.
				String name = editText.getText().toString();
				if (!TextUtils.isEmpty(name)) {
					String ext = FileUtil.getExtension(path);
					String dest = FileUtil.getParentPath(path) + File.separator + name
							+ "." + ext;
					FileUtil.renameFile(path, dest);
					//刷新item
					adapter.updateItem(position,name,dest);
					//刷新媒体库
					new MediaScanner(context, new File(path));
					MainActivity.sdCardEnabled = true;
					MainActivity.pendingExportTag = "";
				} else {
					TimedToast.show(MyStudioVideosAdapter.this.context
							.getResources().getString(R.string.rename_no_text));
				}
				// The dialog closes in both branches, so empty input shows the toast and still
				// dismisses it.
				dialog.dismiss();
			}

		});
	}

}

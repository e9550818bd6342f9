/*
 * Backs the saved-videos list: each row shows a thumbnail, date, duration and an optional title,
 * or a native ad in place of the video. getView binds a row and stores the file path, position and
 * name as view tags on its clickable children. The click listeners read those tags back to open
 * the video in an external viewer, open the share screen, or show a delete/rename popup. Delete
 * and rename change the file on disk, the videoDao database and the in-memory list together, then
 * ask the fragment to load its next page. The tags must be rewritten on every bind because
 * recycled rows keep listeners created for an earlier position.
 */
package media.video.music.slideshow.effect.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mnt.Ad;
import com.mobvista.msdk.out.Campaign;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.xvideostudio.videoeditor.activity.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.activity.MainActivity;
import media.video.music.slideshow.effect.activity.ShareActivity;
import media.video.music.slideshow.effect.ads.AdUtil;
import media.video.music.slideshow.effect.ads.BatMobiMyStudio;
import media.video.music.slideshow.effect.control.MediaScanner;
import media.video.music.slideshow.effect.imagecache.ImageLoader;
import media.video.music.slideshow.effect.material.MyStudioFragment;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.FileUtil;
import org.dradelor.videoeditor.database.DraftNameHelper;
import org.dradelor.videoeditor.database.VideoItem;
import hl.productor.fxlib.MediaPin;

public class MyStudioAdapter extends BaseAdapter
{
	private LayoutInflater				inflater;

	/**
	 * The caller's list is held as is, so removeItem and updateItem change that same list object
	 * as well as this adapter's view of it.
	 */
	private List<VideoItem>				videos;

	Context								context;

	/**
	 * A new popup is built on each tap of a row's more button, and only the latest one is kept
	 * here.
	 */
	private PopupMenu					popupMenu;

	/**
	 * Loads row thumbnails from the video file path; release() clears its cache.
	 */
	public ImageLoader					imageLoader;

	MyStudioFragment					fragment;

	/**
	 * Database of saved videos; delete and rename update it in the same step as the file and the
	 * list so the three stay in step.
	 */
	private DraftNameHelper				videoDao;

	/**
	 * Must be non-null before getView runs, because getView unboxes it in an if test.
	 */
	private Boolean						selectMode;

	private Campaign					campaign		= null;

	/**
	 * Fetched once on the first type-4 row and then reused, so every later ad row shows this same
	 * ad until the adapter is rebuilt.
	 */
	private Ad							nativeAd		= null;

	public enum ShareMode
	{
		ClientShare,
		Normal
	}

	private ShareMode	shareMode	= ShareMode.Normal;

	/**
	 * Name from the latest successful rename, sent to the share screen as "name"; it stays empty
	 * until a rename succeeds and is the same for every row.
	 */
	private String		lastName	= "";

	public MyStudioAdapter(Context c, List<VideoItem> videos,
			MyStudioFragment fragment, ShareMode shareMode,
			Boolean selectMode, DraftNameHelper videoDao)
	{
		inflater = LayoutInflater.from(c);
		imageLoader = new ImageLoader(c);
		this.videos = videos;
		this.context = c;
		this.fragment = fragment;
		this.selectMode = selectMode;
		this.shareMode = shareMode;
		this.videoDao = videoDao;
	}

	/**
	 * 设置selectMode
	 */
	public void setSelectMode(Boolean selectMode)
	{
		// Does not refresh the list, so the caller must call notifyDataSetChanged for the
		// selection highlight to appear or vanish.
		this.selectMode = selectMode;
	}

	/**
	 * 更新videos的数据
	 */
	public void setVideos(List<VideoItem> videos)
	{
		// Replaces the list and redraws the rows at once.
		this.videos = videos;
		notifyDataSetChanged();
	}

	/**
	 * 替换videos里的内容
	 */
	public void replaceVideos(List<VideoItem> videos)
	{
		// Unlike setVideos this does not notify, so visible rows keep their old contents until the
		// caller calls notifyDataSetChanged.
		this.videos = videos;
	}

	@Override
	public int getCount()
	{
		// A null list counts as zero rows.
		return videos == null ? 0 : videos.size();
	}

	@Override
	public Object getItem(int position)
	{
		// No range or null check here, unlike removeItem and updateItem.
		return videos.get(position);
	}

	/**
	 * 移除videos list中第position个元素
	 */
	public void removeItem(int position)
	{
		// An out-of-range position is ignored, with no removal and no redraw.
		if (position >= 0 && position < videos.size())
		{
			videos.remove(position);
			notifyDataSetChanged();
		}
	}

	/**
	 * Changes the existing VideoItem in place rather than replacing it, then redraws.
	 */
	public void updateItem(int position, String name, String filePath,
			int isShowName)
	{
		if (position >= 0 && position < videos.size())
		{
			videos.get(position).videoName = name;
			videos.get(position).filePath = filePath;
			videos.get(position).isShowName = isShowName;
			notifyDataSetChanged();
		}
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		final VideoItem video = videos.get(position);

		final String filePath = video.filePath;

		String videoName = video.videoName;

		// The formatted name, not the stored one, is what goes into the more-button tag, so the
		// rename dialog opens with this form.
		videoName = FileUtil.formatVideoName(videoName);

		final long fileTime = video.showTime;
		String fileSize = video.fileSize;
		int ads_tag = video.adType;
		int isSelect = video.isSelect;
		String videoDura = video.videoDuration;
		int isShowName = video.isShowName;

		if (convertView == null)
		{
			// Inflated with a null parent; the row, its holder and its click listeners are created
			// only on this path.
			convertView = inflater.inflate(R.layout.mystudio_listview_item_new,
					null);
			holder = new ViewHolder();
			holder.selectBackground = (LinearLayout) convertView
					.findViewById(R.id.selectBackView);
			holder.contentLayout = (RelativeLayout) convertView
					.findViewById(R.id.ll_my_studo);
			holder.thumbContainer = (RelativeLayout) convertView
					.findViewById(R.id.rela_thumb);
			holder.thumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
			// Tags use resource ids only as unique keys: the thumbnail, state icon and more button
			// keep the path and position under the keys their listeners read.
			holder.thumb.setTag(R.id.iv_state_icon, filePath);
			holder.thumb.setTag(R.id.iv_share, position);
			// Each listener is stateless and reads the view's tags at click time, so it stays
			// correct when the row is reused as long as the tags are refreshed.
			holder.thumb.setOnClickListener(new ThumbClickListener());

			holder.stateIcon = (ImageView) convertView
					.findViewById(R.id.iv_state_icon);
			holder.stateIcon.setTag(R.id.iv_state_icon, filePath);
			holder.stateIcon.setTag(R.id.iv_share, position);
			holder.stateIcon.setOnClickListener(new ThumbClickListener());
			holder.moreButton = (RelativeLayout) convertView
					.findViewById(R.id.rl_more_menu);
			holder.moreButton.setTag(R.id.rl_more_menu, filePath);
			holder.moreButton.setTag(R.id.iv_share, position);
			holder.moreButton.setTag(R.id.tv_title, videoName);
			holder.moreButton.setOnClickListener(new MoreClickListener());
			holder.shareButton = (RelativeLayout) convertView
					.findViewById(R.id.rl_share);
			holder.shareButton.setVisibility(View.VISIBLE);
			// The share button stores the keys the other way round, path under iv_share and
			// position under iv_state_icon, matching what ShareClickListener reads.
			holder.shareButton.setTag(R.id.iv_share, filePath);
			holder.shareButton.setTag(R.id.iv_state_icon, position);
			holder.shareButton.setOnClickListener(new ShareClickListener());

			holder.titleText = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.emptyView = convertView.findViewById(R.id.view_empty);

			holder.durationLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_duration);

			holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			holder.durationIcon = (ImageView) convertView
					.findViewById(R.id.tv_duration_icon);
			holder.durationText = (TextView) convertView
					.findViewById(R.id.tv_duration);

			holder.adContainer = (FrameLayout) convertView
					.findViewById(R.id.fl_ad);

			holder.adLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_ad);

			holder.adCover = (ImageView) convertView
					.findViewById(R.id.iv_ad_cover);
			holder.adName = (TextView) convertView
					.findViewById(R.id.tv_ad_name);
			holder.adDescription = (TextView) convertView
					.findViewById(R.id.tv_ad_paper);

			holder.adChoices = (LinearLayout) convertView
					.findViewById(R.id.ad_choices);

			convertView.setTag(holder);
		}
		else if (convertView != null)
		{
			// A recycled row keeps its holder and listeners; only the tags are rewritten so a
			// click acts on the row now shown, not the one the view was made for.
			holder = (ViewHolder) convertView.getTag();
			holder.thumbContainer = (RelativeLayout) convertView
					.findViewById(R.id.rela_thumb);
			holder.thumb.setTag(R.id.iv_state_icon, filePath);
			holder.thumb.setTag(R.id.iv_share, position);
			holder.stateIcon.setTag(R.id.iv_state_icon, filePath);
			holder.stateIcon.setTag(R.id.iv_share, position);
			holder.moreButton.setTag(R.id.rl_more_menu, filePath);
			holder.moreButton.setTag(R.id.iv_share, position);
			holder.moreButton.setTag(R.id.tv_title, videoName);
			holder.shareButton.setVisibility(View.VISIBLE);
			holder.shareButton.setTag(R.id.iv_share, filePath);
			holder.shareButton.setTag(R.id.iv_state_icon, position);
		}
		// adType 1 and 3 hide the whole row. Type 4 shows the native ad and returns early. Any other
		// value shows the video content. If no ad is available for type 4, the code goes on to
		// bind the video fields.
		switch (ads_tag)
		{
		case 1:
		case 3:
			holder.contentLayout.setVisibility(View.GONE);
			holder.adContainer.setVisibility(View.GONE);
			break;
		case 4:// BatMobi native ad
			if (nativeAd == null)
			{
				// getNextNativeAd may give null; then nothing is cached and the next type-4 row
				// asks again.
				nativeAd = BatMobiMyStudio.getInstance().getNextNativeAd();
			}
			if (nativeAd != null)
			{
				MobclickAgent.onEvent(context, "ADS_MY_STUDIO_BATMOBI_SHOW",
						"type: MyStudioVideosAdapterNew");
				holder.contentLayout.setVisibility(View.GONE);
				holder.adContainer.setVisibility(View.VISIBLE);
				// RGB_565 stores 2 bytes per pixel against 4 for ARGB_8888, so a 100 by 100 icon
				// takes about 20,000 bytes instead of 40,000 in the memory cache.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.cacheOnDisk(true)
						.considerExifParams(true)
						.build();
				VideoEditorApplication.getImageLoader().displayImage(nativeAd.getIcon(),
						holder.adCover, options);
				CharSequence title = AdUtil.showAdNametitle(context,
						nativeAd.getName(), "BM",
						BatMobiMyStudio.getInstance().mBatMobiID + "");
				holder.adName.setText(title);
				holder.adDescription.setText(nativeAd.getDescription());

				// Hands the ad container and the cached ad to the shared BatMobi native ad object.
				BatMobiMyStudio.getInstance().mBatNativeAd.registerView(
						holder.adContainer, nativeAd);
				convertView.setTag(holder);
				// Ad rows stop here, so the thumbnail, date, title and selection binding below is
				// skipped for them.
				return convertView;
			}
			break;
		default:
			holder.contentLayout.setVisibility(View.VISIBLE);
			holder.adContainer.setVisibility(View.GONE);
			break;
		}

		// The path doubles as the thumbnail key; the third argument is passed through to the image
		// loader unchanged.
		imageLoader.displayImage(filePath, holder.thumb, "my_studio_videos");
		Date date = new Date(fileTime);
		// Gives month/day/four-digit year, three spaces, then 24-hour hours:minutes, in the
		// device's default time zone.
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy   HH:mm");
		String title_mili = format.format(date);

		holder.timeText.setText(title_mili);

		holder.titleText.setText(videoName);
		RelativeLayout.LayoutParams layoutParams;

		// Only the value 1 shows the title; any other value uses the larger 14sp, no-title layout
		// for time and duration.
		if (isShowName == 1)
		{
			holder.titleText.setVisibility(View.VISIBLE);
			holder.emptyView.setVisibility(View.VISIBLE);
			holder.timeText.setTextColor(context.getResources().getColor(
					R.color.mystudio_item_text_with_title));
			holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

			// Layout params are rebuilt on every bind, not edited, because a recycled row may last
			// have been laid out for the other title state.
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.BELOW, R.id.tv_time);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.setMargins(
					0,
					(int) context
							.getResources()
							.getDimension(
									R.dimen.mystudio_item_duration_margin_with_title),
					0, 0);
			holder.durationLayout.setLayoutParams(layoutParams);

			holder.durationIcon
					.setImageResource(R.drawable.my_studio_time_icon);
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The duration text sits right of its icon; only the left margin differs between the
			// two title states.
			layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_duration_icon);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams
					.setMargins(
							(int) context
									.getResources()
									.getDimension(
											R.dimen.mystudio_item_duration_margin_left_with_title),
							0, 0, 0);
			holder.durationText.setLayoutParams(layoutParams);
			holder.durationText
					.setTextColor(context
							.getResources()
							.getColor(R.color.mystudio_item_text_with_title));
			holder.durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

		}
		else
		{
			holder.titleText.setVisibility(View.GONE);
			holder.emptyView.setVisibility(View.GONE);
			holder.timeText.setTextColor(context.getResources().getColor(
					R.color.mystudio_item_text_no_title));
			holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.BELOW, R.id.tv_time);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.setMargins(
					0,
					(int) context
							.getResources()
							.getDimension(
									R.dimen.mystudio_item_duration_margin_no_title),
					0, 0);
			holder.durationLayout.setLayoutParams(layoutParams);

			holder.durationIcon
					.setImageResource(R.drawable.my_studio_time_icon_no_title);
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_duration_icon);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams
					.setMargins(
							(int) context
									.getResources()
									.getDimension(
											R.dimen.mystudio_item_duration_margin_left_no_title),
							0, 0, 0);
			holder.durationText.setLayoutParams(layoutParams);
			holder.durationText.setTextColor(context.getResources().getColor(
					R.color.mystudio_item_text_no_title));
			holder.durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}

		holder.durationText.setText(videoDura);

		// Cleared first so a recycled row never keeps the highlight of the row it showed before;
		// outside select mode it stays hidden.
		holder.selectBackground.setVisibility(View.GONE);
		
		if (selectMode)
		{
			// isSelect must be exactly 1 to show the highlight.
			if (isSelect == 1)
				holder.selectBackground.setVisibility(View.VISIBLE);
			else
				holder.selectBackground.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 显示more弹出菜单
	 */
	private void showMoreMenu(final View anchor)
	{
		// Item ids are 1 for delete and 2 for rename; the listener below switches on these ids,
		// and the third argument orders delete before rename.
		popupMenu = new PopupMenu(context, anchor, Gravity.RIGHT
				| Gravity.BOTTOM);
		Menu menu = popupMenu.getMenu();
		menu.add(0, 1, 0, context.getResources().getString(R.string.delete));
		menu.add(0, 2, 1, context.getResources().getString(R.string.rename));
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				switch (item.getItemId())
				{
				case 1:
				{// 删除
					MobclickAgent.onEvent(context,
							"CLICK_MYSTUDIO_PAGE_MORE_DELETE");
					// The anchor is always a row's more button, so this cast holds and the tags
					// read are the path, position and name set in getView.
					String imagePath = (String) ((RelativeLayout) anchor)
							.getTag(R.id.rl_more_menu);
					int position = (Integer) ((RelativeLayout) anchor)
							.getTag(R.id.iv_share);
					confirmDelete(context, position, imagePath,
							MyStudioAdapter.this);

					break;
				}
				case 2:
				{// 重命名
					MobclickAgent.onEvent(context,
							"CLICK_MYSTUDIO_PAGE_MORE_RENAME");
					String path = (String) ((RelativeLayout) anchor)
							.getTag(R.id.rl_more_menu);
					int position = (Integer) ((RelativeLayout) anchor)
							.getTag(R.id.iv_share);
					String videoName = (String) ((RelativeLayout) anchor)
							.getTag(R.id.tv_title);
					showRenameDialog(context, position, path,
							MyStudioAdapter.this, videoName);
					break;
				}
				default:
					break;
				}
				// Returns false after handling either item.
				return false;
			}
		});

		popupMenu.show();

	}

	/**
	 * The position is captured when the dialog opens and used when the user confirms, so the list
	 * must not shift in between.
	 */
	public void confirmDelete(final Context context, final int position,
			final String path, final MyStudioAdapter adapter)
	{
		DialogUtils.showTips(context, context.getString(R.string.sure_delete),
				context.getString(R.string.sure_delete_file), false,
				new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// The database entry is deleted before removeItem because it is looked up
						// through videos.get(position), which would point at another row once the
						// item is removed.
						videoDao.deleteVideo(videos.get(position));
						FileUtil.deleteFile(path);
						adapter.removeItem(position);
						// After the row is gone the fragment is asked for its next page.
						fragment.loadNextPage();

						// The deleted path is handed to MediaScanner after the file is removed.
						new MediaScanner(context, new File(path));
						MainActivity.sdCardEnabled = true;
						MainActivity.pendingExportTag = "";
					}
				});
	}

	public void showRenameDialog(final Context context, final int position,
			final String path, final MyStudioAdapter adapter, String videoName)
	{
		final String currentName = videoName;
		// The dialog layout must contain dialog_edit and bt_dialog_ok, since both are looked up
		// and used without null checks.
		final Dialog dialog = DialogUtils.showInputWithTitle(context,
				context.getString(R.string.rename_dialog_title), null, null,
				null);
		final EditText editText = (EditText) dialog
				.findViewById(R.id.dialog_edit);
		editText.setText(currentName);
		editText.selectAll();
		editText.requestFocus();
		editText.setFocusable(true);
		// Toggles the soft keyboard 200 ms after the dialog is shown; toggling hides it again if
		// it was already visible.
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				InputMethodManager inputManager = (InputMethodManager) MyStudioAdapter.this.context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 200);

		Button btConfirm = (Button) dialog
				.findViewById(R.id.bt_dialog_ok);
		btConfirm.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String inputString = editText.getText().toString();
				// Checks run in order: empty text, special symbols, unchanged name, a name already
				// in the database, then the rename; every branch ends at dismiss below, so a
				// rejected name closes the dialog after its toast.
				if (!TextUtils.isEmpty(inputString))
				{
					if (FileUtil.hasSpecialSymbols(inputString))
					{
						TimedToast
								.show(MyStudioAdapter.this.context.getResources()
										.getString(
												R.string.special_symbols_not_supported));
					}
					else
					{
						if (currentName.equals(inputString))
						{
							// 名称没有改变

						}
						else if (videoDao.findByName(inputString) == null)
						{
							// The new file keeps the old folder and extension; if getParentPath
							// gives "/a/b" and getExtension gives "mp4", the input "trip" yields
							// "/a/b/trip.mp4".
							String extension = FileUtil.getExtension(path);
							String newPath = FileUtil.getParentPath(path)
									+ File.separator + inputString + "."
									+ extension;
							FileUtil.renameFile(path, newPath);
							VideoItem videoItem = videos.get(position);
							videoItem.filePath = newPath;
							videoItem.videoName = inputString;
							// A renamed video always shows its title afterwards.
							videoItem.isShowName = 1;
							videoItem.newName = inputString;
							lastName = inputString;
							// The item was already changed in place above, so the database update
							// and updateItem both carry the new name and path.
							videoDao.updateVideo(videoItem);
							adapter.updateItem(position,
									inputString, newPath, 1);
							// Both the old and new paths are handed to MediaScanner.
							new MediaScanner(context, new File(path));
							new MediaScanner(context, new File(newPath));
							MainActivity.sdCardEnabled = true;
							MainActivity.pendingExportTag = "";
						}
						else
						{
							TimedToast
									.show(MyStudioAdapter.this.context
											.getResources()
											.getString(R.string.rename_used_before));
						}
					}
				}
				else
				{
					TimedToast.show(MyStudioAdapter.this.context.getResources().getString(
							R.string.rename_no_text));
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * 释放imageloader
	 */
	public void release()
	{
		// Only the thumbnail cache is cleared; the list and database helper are left as they are.
		if (imageLoader != null)
		{
			imageLoader.clearCache();
		}
	}

	/**
	 * Holds one row's child views so findViewById runs only when a row is first inflated; it is
	 * stored as the row's tag.
	 */
	class ViewHolder
	{
		public RelativeLayout	thumbContainer, moreButton, shareButton,
				contentLayout;
		public ImageView		thumb, stateIcon, durationIcon;
		public TextView			titleText, timeText, durationText;
		public View				emptyView;
		public RelativeLayout	durationLayout;
		public LinearLayout		selectBackground;

		public FrameLayout		adContainer;
		public RelativeLayout	adLayout;
		public ImageView		adCover;
		public TextView			adName;
		public TextView			adDescription;
		public LinearLayout		adChoices;

	}

	/**
	 * Opens the share screen for the row's video through the fragment, so the result comes back to
	 * the fragment.
	 */
	class ShareClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			MobclickAgent.onEvent(context, "CLICK_MYSTUDIO_PAGE_SHARE_BUTTON");
			MobclickAgent.onEvent(context, "CLICK_SHARE_IN_MY_VIDEOS");
			// Reads path and position under the swapped keys set on the share button in getView.
			String videoPath = (String) v.getTag(R.id.iv_share);
			int position = (Integer) v.getTag(R.id.iv_state_icon);
			Intent intent = new Intent();
			intent.setClass(context, ShareActivity.class);
			intent.putExtra("tag", 4);
			intent.putExtra("path", videoPath);
			intent.putExtra("exporttype", "3");
			intent.putExtra("path", videoPath);
			// lastName is the same for every row and empty until a rename has succeeded.
			intent.putExtra("name", lastName);
			intent.putExtra("position", position);
			intent.putExtra("enableads", false);
			intent.putExtra("export2share", false);
			// Static field on the application object, set before the share screen starts.
			VideoEditorApplication.shareSource = 0;
			fragment.startForResult(intent);

		}
	}

	class MoreClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			MobclickAgent.onEvent(context, "CLICK_MYSTUDIO_PAGE_MORE_BUTTON");
			showMoreMenu(v);
		}
	}

	/**
	 * On a tap of the thumbnail or state icon, a missing file drops the row and a present one is
	 * opened in an external viewer.
	 */
	class ThumbClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Both tags must be present; otherwise the tap does nothing.
			if (v instanceof ImageView
					&& ((ImageView) v).getTag(R.id.iv_state_icon) != null
					&& ((ImageView) v).getTag(R.id.iv_share) != null)
			{
				String videoPath = (String) ((ImageView) v)
						.getTag(R.id.iv_state_icon);
				int position = (Integer) ((ImageView) v).getTag(R.id.iv_share);
				File file = new File(videoPath);
				// A file deleted outside the app is removed from the database before the list row,
				// since deleteVideo looks the item up by position.
				if (!file.exists())
				{
					TimedToast.show(R.string.the_video_has_been_deleted);
					videoDao.deleteVideo(videos.get(position));
					removeItem(position);
					fragment.loadNextPage();
					notifyDataSetChanged();
				}
				else
				{
					String fileName = FileUtil.getFileName(videoPath);
					// Only the file name is URI-encoded, so characters such as spaces survive
					// Uri.parse below; "my clip.mp4" becomes "my%20clip.mp4" while the folder part
					// is left as is.
					fileName = Uri.encode(fileName);

					String tempPath = FileUtil.getParentPath(videoPath);
					tempPath += "/" + fileName;

					// The player is released on a background thread, and the viewer starts without
					// waiting for it.
					new Thread(new Runnable()
					{

						@Override
						public void run()
						{
							MediaPin.releasePlayer();
						}
					}).start();
					Intent intent = new Intent("android.intent.action.VIEW");
					String type;
					int ret = Tools.getMediaType(tempPath);
					// getMediaType returning 0 is treated as video; every other result sends the
					// file as audio.
					if (ret == 0)
					{
						type = "video/*";
					}
					else
					{
						type = "audio/*";
					}
					intent.setDataAndType(Uri.parse("file://" + tempPath), type);
					context.startActivity(intent);
				}
			}
		}
	}
}

/*
 * Lists audio files in a ListView and lets the user play, delete or rename each one. Each row
 * shows a title, modification date and duration taken from an ImageDetailInfo whose fields are
 * reused: mimeType holds the title, dateModified the time in seconds and dateAdded the duration in
 * seconds. Tapping the row opens a dialog that drives the shared AudioPlayer. Tapping the more
 * button opens a popup menu, which reads path, position and title from tags on that button and
 * leads to confirmDelete or showRenameDialog. Both keep the list, the file on disk and the
 * MediaStore entry in step, and OnListEmptyListener is told when a deletion empties the list.
 */
package media.video.music.slideshow.effect.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.control.MediaScanner;
import media.video.music.slideshow.effect.tool.FullWidthDialog;
import media.video.music.slideshow.effect.tool.ImageDetailInfo;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.AudioPlayer;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.FileUtil;

import org.stagex.danmaku.helper.SystemUtility;

public class Mp3ListAdapter extends BaseAdapter{

	private List<ImageDetailInfo> items;

	private Context context;

	private LayoutInflater inflater;

	private OnListEmptyListener listener;

	private android.support.v7.widget.PopupMenu popupMenu;

	/**
	 * Shared AudioPlayer instance. showPlayDialog replaces its listener and releases it when the
	 * dialog closes.
	 */
	private AudioPlayer player;

	public Mp3ListAdapter(Context context, OnListEmptyListener listener) {
		super();
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.listener = listener;
		player = AudioPlayer.getInstance();
	}

	/**
	 * Keeps the caller's list itself, so removeItem and the rename path change that same list.
	 */
	public void setItems(List<ImageDetailInfo> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}

	public long getItemId(int position) {
		return 0;
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * 删除指定的条目
	 *
	 * @param position
	 */
	public void removeItem(int position) {
		// Positions outside the list are ignored. The listener fires only on the removal that
		// leaves zero items, and it is called without a null check, so the constructor needs a
		// non-null listener.
		if (position >= 0 && position < items.size()) {
			items.remove(position);
			notifyDataSetChanged();
			if (items.size() == 0) {
				listener.onListEmpty();
			}
		}
	}

	/**
	 * 更新指定音频
	 *
	 * @param position
	 * @param title
	 * @param path
	 * @param drationInSeconds
	 */
	public void updateItemInfo(int position, String title, String path, int drationInSeconds) {
		// Only the title (stored in mimeType) and the path change. dateAdded, the shown duration,
		// stays as it was.
		if (position >= 0 && position < items.size()) {
			items.get(position).mimeType = title;
			items.get(position).path = path;
			notifyDataSetChanged();
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Mp3ViewHolder holder = null;
		// Row data is read before the holder is chosen, so a recycled row is fully rebound below.
		final ImageDetailInfo info = items.get(position);
		final String path = info.path;
		String name = FileUtil.getFileTitle(info.mimeType);
		long durationInSeconds = info.dateAdded;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_new_mp3_listview_item, null);

			holder = new Mp3ViewHolder();
			holder.selectLayout = (LinearLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.selectBackView);
			holder.studioLayout = (RelativeLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.ll_my_studo);

			holder.thumbLayout = (RelativeLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.rela_thumb);
			holder.emptyView = convertView.findViewById(media.video.music.slideshow.effect.R.id.view_empty);
			holder.titleView = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.tv_title);
			holder.timeView = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.tv_time);
			holder.durationView = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.tv_duration);
			holder.moreMenu = (RelativeLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.rl_more_menu);
			holder.moreMenu.setTag(media.video.music.slideshow.effect.R.id.rl_more_menu, path);
			holder.moreMenu.setTag(media.video.music.slideshow.effect.R.id.iv_share, Integer.valueOf(position));
			holder.moreMenu.setTag(media.video.music.slideshow.effect.R.id.tv_title, name);
			holder.moreMenu.setOnClickListener(new MoreMenuClickListener());
			convertView.setTag(holder);
		} else if (convertView != null) {
			holder = (Mp3ViewHolder) convertView.getTag();
		}

		// The more button carries path, position and title under three view-id keys (rl_more_menu,
		// iv_share, tv_title). They are set again on every bind because a recycled row may now
		// show another item, and showMoreMenu reads them back.
		holder.moreMenu.setTag(media.video.music.slideshow.effect.R.id.rl_more_menu, path);
		holder.moreMenu.setTag(media.video.music.slideshow.effect.R.id.iv_share, Integer.valueOf(position));
		holder.moreMenu.setTag(media.video.music.slideshow.effect.R.id.tv_title, name);

		// 音乐事件点击
		holder.studioLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(context, "CLICK_MP3_LIST_PLAYING");
				showPlayDialog(info);
			}
		});

		holder.titleView.setText(info.mimeType);
		// dateModified is in seconds, hence the factor of 1000 for Date's milliseconds: 1000000000
		// s becomes 1000000000000 ms.
		Date date = new Date(info.dateModified * 1000L);
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy   HH:mm");
		String dateString = sdf.format(date);
		// 日期
		holder.timeView.setText(dateString);
		// 时长
		holder.durationView.setText(SystemUtility.getMinSecFormtTime((int) info.dateAdded));
		return convertView;
	}

	class Mp3ViewHolder {
		public RelativeLayout thumbLayout;
		public LinearLayout selectLayout;
		public RelativeLayout studioLayout;
		public RelativeLayout moreMenu;
		public View emptyView;
		public TextView titleView;
		public TextView timeView;
		public TextView durationView;
	}

	class MoreMenuClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(context, "CLICK_MP3_LIST_DELETE_OR_RENAME_WINDOW");
			showMoreMenu(v);
		}
	}

	/**
	 * 删除或重命名菜单
	 */
	private void showMoreMenu(final View v) {
		final View anchor = v;
		// A new popup is built on each tap and stored in popupMenu, replacing any earlier one.
		// Item ids 1 and 2 select delete and rename in the switch below.
		popupMenu = new android.support.v7.widget.PopupMenu(context, v, Gravity.BOTTOM | Gravity.RIGHT);
		Menu menu = popupMenu.getMenu();
		menu.add(0, 1, 0, context.getResources().getString(R.string.delete));
		menu.add(0, 2, 1, context.getResources().getString(R.string.rename));
		popupMenu.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				// 删除
					case 1:
						MobclickAgent.onEvent(context, "CLICK_MP3_LITE_DELETE");
						// Path and position come from the tags set in getView, so they describe
						// the row that owns the button at tap time.
						String path = (String) ((RelativeLayout)anchor).getTag(media.video.music.slideshow.effect.R.id.rl_more_menu);
						int position =  (Integer) ((RelativeLayout)anchor).getTag(media.video.music.slideshow.effect.R.id.iv_share);
						confirmDelete(context, position, path, Mp3ListAdapter.this);
						break;
					// 重命名
					case 2:
						MobclickAgent.onEvent(context, "CLICK_MP3_LITE_RENAME");
						String path2 = (String) ((RelativeLayout)anchor).getTag(media.video.music.slideshow.effect.R.id.rl_more_menu);
						int position2 =  (Integer) ((RelativeLayout)anchor).getTag(media.video.music.slideshow.effect.R.id.iv_share);
						String name = (String) ((RelativeLayout) anchor).getTag(media.video.music.slideshow.effect.R.id.tv_title);
						showRenameDialog(context, position2, path2, Mp3ListAdapter.this, name);
						break;
				}
				return false;
			}
		});
		popupMenu.show();
	}

	/**
	 * 删除文件及媒体库记录
	 */
	public void confirmDelete(final Context context, final int position, final String path, final Mp3ListAdapter adapter) {
		// Nothing is deleted until the user confirms in the tips dialog.
		DialogUtils.showTips(context, context.getString(R.string.sure_delete), context.getString(R.string.sure_delete_file), false, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(Mp3ListAdapter.this.context, "CLICK_MP3_LITE_DELETE_SUCCEED");
				// On confirm the steps run in this order: delete the file, drop the row (which may
				// fire onListEmpty), then remove the MediaStore row whose DATA column equals the
				// path.
				FileUtil.deleteFile(path);
				adapter.removeItem(position);
				// 删除音频文件、修改媒体库
				Mp3ListAdapter.this.context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "= ?", new String[]{path});
			}
		});
	}

	/**
	 * 重命名
	 */
	public void showRenameDialog(final Context context, final int position, final String path, final Mp3ListAdapter adapter, final String oldTitle) {
		// The dialog's EditText is prefilled with the current title and fully selected, so typing
		// replaces it.
		final Dialog dialog = DialogUtils.showInputWithTitle(context, context.getString(R.string.rename_dialog_title), null, null, null);
		final EditText input = (EditText) dialog.findViewById(media.video.music.slideshow.effect.R.id.dialog_edit);
		input.setText(oldTitle);
		input.selectAll();
		input.requestFocus();
		input.setFocusable(true);
		// The soft keyboard toggle runs 200 ms later, through a Handler bound to the current
		// thread's looper, rather than inline.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputMgr = (InputMethodManager) Mp3ListAdapter.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 200);
		Button enterButton = (Button) dialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_ok);
		final String title = oldTitle;
		enterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newTitle = input.getText().toString();
				// Empty text and text with special symbols each show a toast and then fall through
				// to dismiss. An unchanged title just dismisses. A title another row already uses
				// shows a toast and returns before dismiss, so the dialog stays open for editing.
				if (!TextUtils.isEmpty(newTitle)) {
					if (FileUtil.containsSpecialSymbols(newTitle)) {
						TimedToast.show(Mp3ListAdapter.this.context.getResources().getString(R.string.special_symbols_not_supported));
					} else {
						if (!title.equals(newTitle)) {
							if (!isTitleUsed(newTitle)) {
								MobclickAgent.onEvent(Mp3ListAdapter.this.context, "CLICK_MP3_LITE_RENAME_SUCCEED");
								// The new path keeps the parent directory and extension. For a.mp3
								// in /sdcard/Music with extension returned as mp3, the title b
								// gives /sdcard/Music/b.mp3.
								String suffix = FileUtil.getFileExtension(path);
								String newPath = FileUtil.getParentDir(path) + File.separator + newTitle + "." + suffix;
								FileUtil.renameFile(path, newPath);
								// The item is edited directly and then again through
								// updateItemInfo, which also triggers the redraw. position is the
								// one captured when the menu was opened.
								ImageDetailInfo item = items.get(position);
								item.path = newPath;
								item.mimeType = newTitle;
								adapter.updateItemInfo(position, newTitle, newPath, 1);
								// The new file is handed to MediaScanner, then the MediaStore row
								// for the old path is deleted, so the library no longer lists the
								// old name.
								new MediaScanner(context, new File(newPath));
								// 这里需要修改media.db
								Mp3ListAdapter.this.context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "= ?", new String[]{path});
							} else {
								TimedToast.show(Mp3ListAdapter.this.context.getResources().getString(R.string.rename_used_before));
								return;
							}
						}
					}
				} else {
					TimedToast.show(Mp3ListAdapter.this.context.getResources().getString(R.string.rename_no_text));
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * 当列表为空时回调
	 */
	public interface OnListEmptyListener {
		void onListEmpty();
	}

	/**
	 * Exact, case-sensitive comparison against each row's title (mimeType). The first match ends
	 * the scan.
	 */
	private boolean isTitleUsed(String titile) {
		int length = items.size();
		boolean isUsed = false;
		for (int i = 0; i < length; i++) {
			if (titile.equals(items.get(i).mimeType)) {
				isUsed = true;
				break;
			}
		}
		return isUsed;
	}

	/**
	 * 对话框播放音频
	 */
	private void showPlayDialog(final ImageDetailInfo item) {
		final Dialog dialog = new FullWidthDialog(context, R.style.fade_dialog_style);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_play_music, null);
		final TextView titleTv = (TextView) view.findViewById(media.video.music.slideshow.effect.R.id.tv_music_title);
		final TextView loadingTv = (TextView) view.findViewById(media.video.music.slideshow.effect.R.id.tv_loading);
		final Button closeBt = (Button) view.findViewById(media.video.music.slideshow.effect.R.id.bt_close);
		final TextView startTimeTv = (TextView) view.findViewById(media.video.music.slideshow.effect.R.id.tv_start);
		final TextView endTimeTv = (TextView) view.findViewById(media.video.music.slideshow.effect.R.id.tv_end);
		final SeekBar progressBar = (SeekBar) view.findViewById(media.video.music.slideshow.effect.R.id.progressbar);
		final Button playBt = (Button) view.findViewById(media.video.music.slideshow.effect.R.id.bt_play);
		dialog.setContentView(view);
		// Outside touches do not close the dialog. Any dismissal, including the close button,
		// releases the shared player.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				player.release();
			}
		});
		dialog.show();
		titleTv.setText(item.mimeType);
		String timeStr = SystemUtility.formatMsecToMinuteAndMsec(0);
		startTimeTv.setText(timeStr);
		closeBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// The play button's selected state stands for playing: a tap on a selected button pauses,
		// otherwise it plays.
		playBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playBt.isSelected()) {
					playBt.setSelected(false);
					player.pause();
				} else {
					playBt.setSelected(true);
					player.play();
				}
			}
		});

		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress is treated as a percentage, so progress 40 becomes 0.4 for seekTo. The
				// button is marked as playing after the seek.
				int progress = seekBar.getProgress();
				float percent = (float) progress / 100;
				player.seekTo(percent);
				playBt.setSelected(true);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}
		});

		// Registered before load() below, so callbacks from this load update this dialog's views.
		player.setListener(new AudioPlayer.MusicPlayerListener() {
			@Override
			public void onPlaybackProgress(MediaPlayer mp, float percent) {
				// percent is a 0 to 1 fraction of the track. At 0.25 of a 200000 ms track, the
				// start label shows 50000 ms formatted and the bar is set to 25. A value of zero
				// leaves both untouched.
				if (percent != 0) {
					int duration = mp.getDuration();
					int pos = (int) (percent * duration);
					String timeStr = SystemUtility.formatMsecToMinuteAndMsec(pos);
					startTimeTv.setText(timeStr);
					progressBar.setProgress((int) (percent * 100));
				}
			}

			@Override
			public void onBufferingUpdate(MediaPlayer arg0, int percent) {
				// "--/--", set in onPlaybackPrepared, marks the duration as unknown. The first buffering
				// update replaces it with the real duration.
				if ("--/--".equals(endTimeTv.getText().toString())) {
					String timeStr = SystemUtility.formatMsecToMinuteAndMsec(arg0.getDuration());
					endTimeTv.setText(timeStr);
				}
				if (loadingTv.getVisibility() == View.VISIBLE) {
					loadingTv.setVisibility(View.GONE);
				}
				// Buffering values outside 0 to 100 are not applied to the secondary progress.
				if (percent >= 0 && percent <= 100) {
					progressBar.setSecondaryProgress(percent);
				}
			}

			@Override
			public void onPlaybackCompletion(MediaPlayer arg0) {
				// On completion the shared player is told to play again, and the play button stays
				// selected.
				player.play();
			}

			@Override
			public void onPlaybackPrepared(MediaPlayer arg0) {
				// Preparing resets the duration label to the "--/--" marker, shows the loading
				// text and clears buffering progress until the first buffering update.
				endTimeTv.setText("--/--");
				if (loadingTv.getVisibility() == View.GONE) {
					loadingTv.setVisibility(View.VISIBLE);
				}
				progressBar.setSecondaryProgress(0);
			}
		});

		String path = item.path;
		// The file is loaded only if it exists on disk. The play button is marked selected either
		// way.
		if (new File(path).exists()) {
			player.load(path, false);
		}
		playBt.setSelected(true);
	}
}

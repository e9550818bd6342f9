/*
 * Backs a grid with sticky date headers for media items, showing each item's thumbnail with either
 * a duration or, in "compress" mode, a file-size badge. The constructor sorts the holder's list in
 * place once, then assignSectionIds numbers each displayName group and stores that number in the
 * item's orientation field. getHeaderId returns that number, so headers only group correctly after
 * numbering has run. Eight invisible placeholder items are appended at the end, and getView,
 * getCount and getHeaderId all include them.
 */
package media.video.music.slideshow.effect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.imagecache.ImageLoader;
import media.video.music.slideshow.effect.tool.DetailInfoHolder;
import media.video.music.slideshow.effect.tool.ImageDetailComparator;
import media.video.music.slideshow.effect.tool.ImageDetailInfo;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.util.TimeUtil;
import media.video.music.slideshow.effect.view.RobotoMediumTextView;

import org.stagex.danmaku.helper.SystemUtility;

public class GridViewDetailAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
	
	private final String logTag = "GridViewDetailAdapter";
	
	private List<ImageDetailInfo> items;
	
	private final Context context;
	
	private LayoutInflater inflater;
	
	public ImageLoader imageLoader;
	
	private int counter = 0;
	
	private String mode;
	
	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	/**
	 * Mutates the list owned by the holder and sets its sorted flag, so a later adapter built from
	 * the same holder skips sorting and padding.
	 */
	public GridViewDetailAdapter(Context ctx, DetailInfoHolder items, String mode) {
		this.context = ctx;
		imageLoader = ImageLoader.getInstance(this.context);
		inflater = LayoutInflater.from(ctx);
		this.items = items.images;
		this.mode = mode;
		if (!items.sorted) {
			//解决java.lang.IllegalArgumentException: Comparison method violates its general contract!
			try {
				// The property is set for the whole process before sorting. If sorting throws, the
				// exception is only printed, and numbering still runs on the list in whatever
				// order it is in.
				System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
				Collections.sort(this.items, new ImageDetailComparator());
			} catch (Exception e) {
				e.printStackTrace();
			}
			assignSectionIds(this.items);
			items.sorted = true;
		}
	}

	/**
	 * Gives the first item with an unseen displayName the next group number, starting at 1, and
	 * gives repeats that name's number. For example, names A, A, B give 1, 1, 2. The orientation
	 * field is overwritten as the group id.
	 */
	private void assignSectionIds(List<ImageDetailInfo> allItems) {
		if(null != allItems && !allItems.isEmpty()){
			Map<String, Integer> joinToGroupIndex = new HashMap<String, Integer>();	//用来保存时间字符串和序号的对应关系
			// Pads only when the last item is not already a placeholder, so a repeated call does
			// not add another eight. Placeholders copy the last displayName, so they join the last
			// group.
			ImageDetailInfo temp = allItems.get(allItems.size()-1);
			if(temp.height != -1){ //最后留一些空白
				for(int i=0; i<8; i++){
					ImageDetailInfo fakeItem = new ImageDetailInfo();
					fakeItem.height=-1;
					fakeItem.displayName=temp.displayName;
					allItems.add(fakeItem);
				}
			}
			int groupNumber = 1;
			int orientation;
			ListIterator<ImageDetailInfo> iterator = allItems.listIterator();
			ImageDetailInfo item;
			while (iterator.hasNext()) {
				item = iterator.next();
				orientation = item.orientation;
				// Stops at the first item that already has a positive orientation. Items from
				// there on keep their existing numbers.
				if(orientation > 0){
					break;
				}else{
					String date = item.displayName;
					if(!joinToGroupIndex.containsKey(date)){
						item.orientation = groupNumber;
						joinToGroupIndex.put(date, groupNumber);
						groupNumber = groupNumber+1;
					}else{
						item.orientation = joinToGroupIndex.get(date);
					}
				}
			}
		}
	}

	public List<ImageDetailInfo> getItems() {
		return items;
	}

	/**
	 * Unlike the constructor, this does not sort the new list. Numbering and padding are applied
	 * to it directly.
	 */
	public void setItems(List<ImageDetailInfo> allItems) {
		this.items = allItems;
		assignSectionIds(this.items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items==null?0:items.size();
	}
	
	public ImageDetailInfo getItemAt(int position) {
		return items==null?null:items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 自定义的ViewHolder模式, 减少findViewById
	static class ItemViewHolder {
		public ImageView thumbnail;
		public TextView duration;
		public LinearLayout durationContainer;
		//compress 背景
		public RelativeLayout fileSizeContainer;
		//compress 大小
		public TextView fileSize;
	}
	
	//NOTE：convertView我们可以简单的理解为一个缓存。
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemViewHolder itemHolder = null;
		// Reuses a recycled view only if its tag is an ItemViewHolder, because header views carry
		// HeaderViewHolder tags.
		if (convertView == null || !(convertView.getTag() instanceof ItemViewHolder)) {
			convertView = inflater.inflate(R.layout.editorchoose_activity_detail_item, null);
			itemHolder = new ItemViewHolder();
			itemHolder.thumbnail = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.itemImage);
			itemHolder.duration = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.clip_duration);
			itemHolder.durationContainer = (LinearLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.itemLn);
			itemHolder.fileSizeContainer = (RelativeLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.layout_item_file_size);
			itemHolder.fileSize = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.item_file_size);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ItemViewHolder) convertView.getTag();
		}
		final ImageDetailInfo currentItem = items.get(position);
		if (currentItem != null) {
			// Uses INVISIBLE rather than GONE so the placeholder still takes up its grid cell.
			// Visibility is set in both branches because recycled views keep their old state.
			if(currentItem.height == -1){ //代表是最后用来空位的空白view block
				convertView.setVisibility(View.INVISIBLE);
			}else {
				convertView.setVisibility(View.VISIBLE);
				LogUtil.debug(logTag, "time_modified===>"+currentItem.dateModified);
				// dateAdded is used here as the duration value. A value of zero or less hides both
				// badges in the branch below.
				if(currentItem.dateAdded > 0){
					/* 加载缩略图 */
					imageLoader.displayGridImage(currentItem.path, itemHolder.thumbnail, "hsview", true);
					itemHolder.durationContainer.setVisibility(View.VISIBLE);
					itemHolder.duration.setVisibility(View.VISIBLE);
					if(null != mode && mode.equals("compress")){
						try {
							itemHolder.durationContainer.setVisibility(View.GONE);
							itemHolder.fileSizeContainer.setVisibility(View.VISIBLE);
							String fileSize = FileUtil.formatSize(FileUtil.getFileSize(currentItem.path), 1073741824L);
							itemHolder.fileSize.setText(fileSize);
						} catch (NumberFormatException e) {
							itemHolder.duration.setText("0M");
							e.printStackTrace();
						}
					}else{
						try {
							itemHolder.durationContainer.setVisibility(View.VISIBLE);
							itemHolder.fileSizeContainer.setVisibility(View.GONE);
							itemHolder.duration.setVisibility(View.VISIBLE);
							// Converting a long through a string throws NumberFormatException when
							// the value does not fit an int, for example 3000000000. In that case
							// the label falls back to "00:00".
							itemHolder.duration.setText(SystemUtility.getTimeMinSecMsFormtRound(Integer.valueOf(""+currentItem.dateAdded).intValue()));
						} catch (NumberFormatException e) {
							itemHolder.duration.setText("00:00");
							e.printStackTrace();
						}
					}
				}else {
					/* 加载缩略图 */
					imageLoader.displayGridImage(currentItem.path, itemHolder.thumbnail, "hsview", true);
					itemHolder.durationContainer.setVisibility(View.GONE);
					itemHolder.duration.setVisibility(View.GONE);
					itemHolder.fileSizeContainer.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}
	private void clearImageCache() {
		LogUtil.info("cleanCacheTest", "GridViewDetailAdapter (EditorChoose 第二个选择页面)  " + "clean");
		if (imageLoader != null) {
			imageLoader.clearCache();
		}
	}
	
	/**
	 * Public entry point that delegates to ImageLoader.clearCache whenever the loader is set.
	 */
	public void clearCache() {
		clearImageCache();
	}

	public static class HeaderViewHolder {
		public RobotoMediumTextView headerText;
	}
	
	@Override
	public long getHeaderId(int position) {
		// Items with the same displayName share an id and sit under one header. The padding items
		// share the last group's id.
		return items.get(position).orientation;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder = null;
		if (convertView == null || !(convertView.getTag() instanceof HeaderViewHolder)) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.editorchoose_activity_detail_header, parent, false);
			holder.headerText = (RobotoMediumTextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.header);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		
		String today = TimeUtil.formatCurrentTime("yyyy-MM-dd");
		// A null displayName becomes an empty string for the date difference. The fallback label
		// below still reads the raw field.
		String itemDisplayName = items.get(position).displayName==null?"":items.get(position).displayName;
		long dayDiff = TimeUtil.dateDiff(itemDisplayName, today, "yyyy-MM-dd");
		
		// A difference of 0 from today's yyyy-MM-dd date shows the "today" string and 1 shows
		// "yesterday". Any other value shows the stored date text.
		if(dayDiff == 0)
			holder.headerText.setText(R.string.today);
		else if(dayDiff == 1)
			holder.headerText.setText(R.string.yesterday);
		else
			holder.headerText.setText(items.get(position).displayName);
		
		return convertView;
	}
}

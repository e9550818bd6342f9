/*
 * Backs a list of music tag groups. Each row shows a group's icon, its name and a cloud of its
 * tags, with each tag prefixed by "#". Callers fill the shared tags list through addTags, and
 * getView reads it by position to bind recycled rows through a ViewHolder. Tapping a tag logs an
 * analytics event and opens the music list for that tag, passing the tag's id and name, pushOpen
 * and showAddIcon in a Bundle.
 */
package media.video.music.slideshow.effect.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.activity.ActivityLauncher;
import media.video.music.slideshow.effect.gsonentity.MusicAllTag;
import media.video.music.slideshow.effect.gsonentity.MusicTag;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.ImageLoaderUtil;
import media.video.music.slideshow.effect.view.TagCloudView;

import org.dradelor.videoeditor.database.ConfigServer;

public class MusicAllTagAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<MusicAllTag> tags;
	private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
	private String downloadUrl;
	/**
	 * Forwarded unchanged into every tag-click Bundle under "pushOpen".
	 */
	private Boolean pushOpen = false;
	
	/**
	 * Chooses the launch mode on a tag click: 1 starts the music screen for a result, and any
	 * other value starts it plainly. It is also forwarded as "is_show_add_icon".
	 */
	private int showAddIcon ;

	public MusicAllTagAdapter(Context context,Boolean pushOpen,int showAddIcon) {
		this.context = context;
		this.showAddIcon=showAddIcon;
		inflater = LayoutInflater.from(context);
		tags = new ArrayList<MusicAllTag>();
		downloadUrl = ConfigServer.getZoneUrl(false) + "/musicClient/downloadMaterial.htm?";
		// These options give each row icon the ic_music_taglibrary drawable.
		displayOptions = ImageLoaderUtil.createDisplayOptions(R.drawable.ic_music_taglibrary, true, true, true);
		this.pushOpen=pushOpen;
	}

	public void addTags(List<MusicAllTag> materialList, boolean isNotifyDataSetChanged) {
		// A null or empty list is ignored, and no notify happens even if one is requested. Items
		// are appended, so duplicates are kept. Passing false lets a caller add several batches
		// and notify once.
		if (materialList != null && materialList.size() > 0) {
			tags.addAll(materialList);
			LogUtil.error("MaterialMusicAllTagAdapter", "setList() materialLst.size()" + tags.size());
			if (isNotifyDataSetChanged) {
				this.notifyDataSetChanged();
			}
		}
	}

	/**
	 * This does not notify the list, so the caller must refresh it, for example through addTags
	 * with true.
	 */
	public void clearTags() {
		tags.clear();
	}

	@Override
	public int getCount() {
		return tags != null ? tags.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return getTagAt(position);
	}

	public MusicAllTag getTagAt(int position) {
		// An out-of-range position throws IndexOutOfBoundsException.
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow list order rather than identity.
		return position;

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			}
		};
	};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		getTagAt(position);
		ViewHolder viewHolder;
		// A row is inflated only when there is no recycled view; otherwise its holder comes back
		// from the view tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.adapter_music_all_tags, parent, false);
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_tag_icon);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_tag_name);

			viewHolder.tagCloud = (TagCloudView) convertView.findViewById(R.id.tag_cloud_view);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final MusicAllTag mat = tags.get(position);
		VideoEditorApplication.getInstance().displayImage(mat.getIcon_url(), viewHolder.iconView, displayOptions);

		viewHolder.nameText.setText(mat.getName());
		List<String> tagNames = new ArrayList<String>();
		// For example, tags "rock" and "pop" become "#rock" and "#pop", in taglist order.
		for (int i = 0; i < mat.getTaglist().size(); i++) {
			tagNames.add("#" + mat.getTaglist().get(i).getName());
		}

		// Tag background colour cycles through three drawables by row
		if (position % 3 == 0) {
			viewHolder.tagCloud.setTags(tagNames, R.drawable.tag_background);
		} else if (position % 3 == 1) {
			// For example, position 4 gives 4 % 3 = 1, so that row is yellow.
			viewHolder.tagCloud.setTags(tagNames, R.drawable.tag_background_yellow);
		} else if (position % 3 == 2) {
			viewHolder.tagCloud.setTags(tagNames, R.drawable.tag_background_blue);
		}

		// The listener is replaced on every bind, so a recycled row's clicks use this position.
		// The index refers to this row's taglist, in the same order as tagNames.
		viewHolder.tagCloud.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
			@Override
			public void onTagClick(int index) {
				// The tag is read from tags at click time, so any change made to the list after
				// binding shows here.
				String tagName = tags.get(position).getTaglist().get(index).getName();
				MobclickAgent.onEvent(context, "TAG_CLICK", tagName);
				Bundle bundle = new Bundle();
				bundle.putString("material_music_tag_from", "materialMusicAllTag");
				bundle.putInt("category_type", tags.get(position).getTaglist().get(index).getId());
				bundle.putString("categoryTitle", "#" + tagName);
				bundle.putString("tag_name", tagName);
				bundle.putBoolean("pushOpen", pushOpen);
				bundle.putInt("is_show_add_icon", showAddIcon);
				// When a result is expected, the request code is 0.
				if(showAddIcon==1){
					ActivityLauncher.startMaterialMusicForResult(context, bundle, 0);
				}else{
					ActivityLauncher.startMaterialMusic(context, bundle);
				}
				

			}
		});

		return convertView;

	}

	public class ViewHolder {

		public ImageView iconView;
		public TextView nameText;
		public TagCloudView tagCloud;

	}

}

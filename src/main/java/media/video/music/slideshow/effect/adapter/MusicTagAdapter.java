/*
 * Shows MusicTag names in a RecyclerView and forwards taps to an OnTagClickListener. setTags
 * replaces the list and rebinds, and each bind styles the row and attaches the click handler.
 */
package media.video.music.slideshow.effect.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.gsonentity.MusicTag;

public class MusicTagAdapter extends RecyclerView.Adapter {
	private final Context context;

	private LayoutInflater inflater;

	private List<MusicTag> tags;

	private OnTagClickListener listener;
	
	public MusicTagAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
    public int getItemCount() {
		return tags == null ? 0 : tags.size();
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createTagHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindTagHolder((TagViewHolder) holder, position);
	}

	public void setListener(OnTagClickListener listener) {
		this.listener = listener;
	}

	/** 标签 */
	public interface OnTagClickListener {
		void onItemClick(View view, int position);
	}

	/* 标签栏创建 */
	public TagViewHolder createTagHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.adapter_music_tag_header, parent, false);
		TagViewHolder holder = new TagViewHolder(view);
		view.setTag(holder);
		return holder;
	}

	/* 标签栏绑定 */
	public void bindTagHolder(TagViewHolder holder, int position) {
		holder.itemView.setTag(holder);
		MusicTag tag = tags.get(position);
		// Position 0 is styled as the all-tags entry and shows its name bare. Later tags use the
		// other selector and a "#" prefix, so a tag named Rock at position 2 shows "#Rock".
		if (position == 0) {
			holder.layout.setBackgroundResource(R.drawable.selector_material_music_all_tag);
			holder.label.setText(tag.getName());
		} else {
			holder.layout.setBackgroundResource(R.drawable.selector_material_music_tag);
			holder.label.setText("#" + tag.getName());
		}
		// The MusicTag object is kept as the layout's tag.
		holder.layout.setTag(tag);
		bindClickListener(holder);
	}

	protected void bindClickListener(final TagViewHolder holder) {
		// The handler is attached only if a listener is already set when the row binds, so a
		// listener set later takes effect on the next bind. getLayoutPosition is read at tap time,
		// so the reported position follows any later moves of the row.
		if (listener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int position = holder.getLayoutPosition();
					listener.onItemClick(holder.itemView, position);
				}
			});
		}
	}

	@Override
    public long getItemId(int position) {
		// Ids equal positions, so an id names a slot rather than a particular tag.
		return position;
	}

	public void setTags(List<MusicTag> tags) {
		// The list is kept by reference, not copied. Later changes to it show only after another
		// notify.
		this.tags = tags;
		notifyDataSetChanged();
	}

	/** 标签栏 */
	public class TagViewHolder extends RecyclerView.ViewHolder {
		public RelativeLayout layout;
		public TextView label;
		
		public TagViewHolder(View view) {
			super(view);
			layout = (RelativeLayout) view.findViewById(media.video.music.slideshow.effect.R.id.rl_tag);
			label = (TextView) view.findViewById(media.video.music.slideshow.effect.R.id.tv_tag);
		}
	}
}

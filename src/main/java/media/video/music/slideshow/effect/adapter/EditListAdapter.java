/*
 * Shows a list of DetailInfoHolder entries, each with a label, a picture and a count line. An
 * entry whose type is not -1 gets a thumbnail loaded from its path and a count of its images. An
 * entry of type -1 shows its fixed icon and puts its path text in the count line. Thumbnails come
 * from the ImageLoader singleton, so clearThumbnails clears a cache that every user of that loader
 * shares.
 */
package media.video.music.slideshow.effect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.imagecache.ImageLoader;
import media.video.music.slideshow.effect.tool.DetailInfoHolder;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.view.CustomImageView;

public class EditListAdapter extends BaseAdapter {
    /**
     * Obtained through ImageLoader.getInstance, unlike ClipAdapter, which creates its own loader.
     */
    public ImageLoader thumbnailLoader;
    private LayoutInflater inflater;
    private Context context;

    private List<DetailInfoHolder> items;

    private byte[] lock = new byte[0];

    public EditListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        thumbnailLoader = ImageLoader.getInstance(context);
    }

    /**
     * Redraws at once; a null list shows as empty.
     */
    public void setItems(List<DetailInfoHolder> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    private void clearCache() {
        LogUtil.debug("cleanCacheTest", "EditListAdapter(EditorChoose)  clean");
        if (null != thumbnailLoader) {
            thumbnailLoader.clearCache();
        }
    }


    public void clearThumbnails() {
        clearCache();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        EditListViewHolder holder;
        if (view == null) {
            holder = new EditListViewHolder();
            view = inflater.inflate(R.layout.adapter_edit_list_item, null);
            holder.contentLayout = (LinearLayout) view.findViewById(media.video.music.slideshow.effect.R.id.ll_content);
            holder.imageView = (CustomImageView) view
                    .findViewById(media.video.music.slideshow.effect.R.id.adapter_edit_image);
            holder.labelView = (TextView) view
                    .findViewById(media.video.music.slideshow.effect.R.id.adapter_edit_label);
            holder.countView = (TextView) view
                    .findViewById(media.video.music.slideshow.effect.R.id.adapter_edit_label_count);
            view.setTag(holder);
        } else {
            holder = (EditListViewHolder) view.getTag();
        }

        // When the list is null or the position is out of range, the row is returned with whatever
        // content it already had.
        if (items != null && items.size() > position) {
            DetailInfoHolder item = items.get(position);
            if (item != null) {
                if (item.name != null) {
                    // Leading and trailing whitespace is trimmed before display.
                    holder.labelView.setText(String.format("%s", item.name.trim()));
                } else {
                    // Cleared explicitly so that a recycled row does not keep the previous label.
                    holder.labelView.setText("");
                }

                // Stays 0 when the entry has no images list.
                int realSize = 0;
                if (item.type != -1) {
                    thumbnailLoader.displayImage(item.path, holder.imageView,
                            "hsview");
                    if (item.images != null) {
                        realSize = item.images.size();
                        // the grid pads a sorted list with 8 blank entries, left out of the count
                        if (item.sorted) {
                            // For example 12 entries with sorted set show a count of 4.
                            realSize -= 8;
                        }
                    }
                    holder.countView
                            .setText(String.format("%s", realSize));
                } else {
                    // For type -1 the count line shows the path text instead of a number.
                    holder.imageView.setImageResource(item.iconResId);
                    holder.countView
                            .setText(item.path);
                }
            }
        }
        return view;
    }

    private class EditListViewHolder {
        CustomImageView imageView;
        TextView labelView;
        TextView countView;
        public LinearLayout contentLayout;
    }
}

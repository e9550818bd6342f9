/*
 * Backs a list or grid of background choices built from ClipInfo entries. Each row inflates a
 * layout holding a picture and a selection mark, keeps both views in a holder stored as the view's
 * tag, and reuses recycled rows. setItems replaces the whole list and redraws; a null list shows
 * as empty.
 */
package media.video.music.slideshow.effect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.model.ClipInfo;

public class BgSelectAdapter extends BaseAdapter {

    private List<ClipInfo> items;

    private final Context context;
    
    public BgSelectAdapter(Context context, List<ClipInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public ClipInfo getItemAt(int position) {
        // Returns null only when no list is set; an out-of-range position still throws from
        // List.get.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setItems(List<ClipInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BgViewHolder holder;
        if (convertView == null) {
            holder = new BgViewHolder();
            // Runs once per new row; recycled rows take the holder from the tag and skip the view
            // lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_bg_select_item, null);
            holder.imageView = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.item_image);
            holder.selectView = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.item_select);
            convertView.setTag(holder);
        } else {
            holder = (BgViewHolder) convertView.getTag();
        }
        ClipInfo info = items.get(position);
        // The entry's count field is passed as a drawable resource id.
        holder.imageView.setImageResource(info.count);
        // Visibility is set in both branches because a recycled row may still carry the mark from
        // an earlier entry.
        if (info.enabled) {
            holder.selectView.setVisibility(View.VISIBLE);
        } else {
            holder.selectView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public class BgViewHolder {
        ImageView imageView;
        ImageView selectView;
    }
}

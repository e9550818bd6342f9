/*
 * Shows filter choices as rows with an icon and a name inside a rotating container that follows
 * the screen orientation. setLayout stores the orientation, the layout mode and an animating flag,
 * and every row bound afterwards passes them to RotateViewGroup.updateOrientation.
 * setSelectedPosition marks one row as selected. Both methods redraw at once.
 */
package media.video.music.slideshow.effect.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.model.EffectItem;
import media.video.music.slideshow.effect.util.ScreenOrientation;
import media.video.music.slideshow.effect.view.RotateViewGroup;

public class FilterAdapter extends BaseAdapter {

    /**
     * -1 matches no position, so no row starts out selected.
     */
    private int selectedPosition = -1;
    /**
     * No method of this class changes it, so marking depends on selectedPosition alone.
     */
    private boolean showSelection = true;
    private ScreenOrientation orientation = ScreenOrientation.PORTRAIT;
    private boolean animating = false;
    private int layoutMode = 0;
    Handler handler = new Handler();

    private final Context context;

    private List<EffectItem> items;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public FilterAdapter(Context context, List<EffectItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setLayout(ScreenOrientation orientation,
                          int layoutMode, boolean isAnimating) {
        this.orientation = orientation;
        this.animating = isAnimating;
        this.layoutMode = layoutMode;
        notifyDataSetChanged();
        // After 500 ms the flag is cleared without a redraw, so rows that are already bound keep
        // the animating value until they are bound again.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                animating = false;
            }
        }, 500);
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public EffectItem getItemAt(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        FilterViewHolder holder;
        if (view == null) {
            holder = new FilterViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.adapter_capture_filter, null);
            holder.rotateView = (RotateViewGroup) view
                    .findViewById(media.video.music.slideshow.effect.R.id.item_rotate_layout);
            holder.imageView = (ImageView) view.findViewById(media.video.music.slideshow.effect.R.id.itemImage);
            holder.textView = (TextView) view.findViewById(media.video.music.slideshow.effect.R.id.itemText);
            view.setTag(holder);
        } else {
            holder = (FilterViewHolder) view.getTag();
        }
        // Applied on every bind so that recycled rows pick up the current orientation.
        holder.rotateView.updateOrientation(orientation, layoutMode, animating);

        EffectItem item = getItemAt(position);
        holder.imageView.setImageResource(item.iconResId);
        holder.textView.setText(item.name);
        // Both views are set in both branches so that recycled rows drop a stale selection.
        if (selectedPosition == position && showSelection) {
            holder.imageView.setSelected(true);
            holder.textView.setSelected(true);
        } else {
            holder.imageView.setSelected(false);
            holder.textView.setSelected(false);
        }

        return view;
    }

    public class FilterViewHolder {
        RotateViewGroup rotateView;
        ImageView imageView;
        TextView textView;
    }

}

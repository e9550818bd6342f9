/*
 * Supplies the tool buttons of an editing strip from EffectItem entries, each showing an icon, a
 * name and an optional marker. Every row gets the same fixed width so that five and a half rows
 * fit across the screen. The caller's click and touch listeners are shared by all rows, which are
 * told apart by the position stored in each container's tag. setSelectedPosition marks one row as
 * selected unless setShowSelection has turned marking off.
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

import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.model.EffectItem;
import media.video.music.slideshow.effect.tool.SettingsUtil;

public class EditAdvanceAdapter extends BaseAdapter {

    /**
     * -1 means no row is selected, since no position equals it.
     */
    private int selectedPosition = -1;
    private boolean showSelection = true;
    private View.OnClickListener ocl;
    private View.OnTouchListener otl;
    /**
     * One LayoutParams instance, built once in the constructor and shared by every row container.
     */
    private RelativeLayout.LayoutParams inlp;
    private List<EffectItem> items;

    private final Context context;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public EditAdvanceAdapter(Context context, List<EffectItem> items,
                              View.OnClickListener ocl, View.OnTouchListener otl) {
        this.context = context;
        this.items = items;
        this.ocl = ocl;
        this.otl = otl;
        int screenWidth = VideoEditorApplication.getScreenWidth(context, true);
        // For example, a screen 1080 pixels wide gives round(1080 / 5.5) = round(196.36) = 196
        // pixels per row.
        int itemWidth = Math.round(screenWidth / 5.5F);
        inlp = new RelativeLayout.LayoutParams(itemWidth,
                RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Takes effect at the next redraw, because no redraw is requested here.
     */
    public void setShowSelection(boolean showSelection) {
        this.showSelection = showSelection;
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
        EditAdvanceViewHolder holder;
        if (view == null) {
            holder = new EditAdvanceViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.adapter_edit_advance, null);
            holder.imageView = (ImageView) view.findViewById(media.video.music.slideshow.effect.R.id.itemImage);
            holder.markerView = (ImageView) view.findViewById(media.video.music.slideshow.effect.R.id.iv_marker);
            holder.textView = (TextView) view.findViewById(media.video.music.slideshow.effect.R.id.itemText);
            holder.container = (LinearLayout) view
                    .findViewById(media.video.music.slideshow.effect.R.id.ln_editor_effect_item);
            holder.container.setLayoutParams(inlp);
            view.setTag(holder);
        } else {
            holder = (EditAdvanceViewHolder) view.getTag();
        }

        // Set on every bind, not only on inflate, because a recycled row may now stand for another
        // position.
        holder.container.setTag(position);
        holder.container.setOnClickListener(ocl);
        holder.container.setOnTouchListener(otl);
        EffectItem item = getItemAt(position);
        // Hidden first so that a recycled row does not keep the marker from an earlier entry.
        holder.markerView.setVisibility(View.INVISIBLE);
        // Only the subtitle entry can show the marker, and only when SettingsUtil says it should.
        switch (item.iconResId) {
            case R.drawable.ic_proeditor_subtitle:
                if (SettingsUtil.shouldShowSubtitleMarker(context)) {
                    holder.markerView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
        holder.imageView.setImageResource(item.iconResId);
        holder.textView.setText(item.name);
        // Both icon and text are set in either branch so that recycled rows drop a stale selected
        // state.
        if (selectedPosition == position && showSelection) {
            holder.imageView.setSelected(true);
            holder.textView.setSelected(true);
        } else {
            holder.imageView.setSelected(false);
            holder.textView.setSelected(false);
        }

        return view;
    }

    class EditAdvanceViewHolder {
        LinearLayout container;
        ImageView imageView;
        ImageView markerView;
        TextView textView;
    }

}

/*
 * Builds one grid cell per GridMenuItem, with an icon and a title, for a GridDialog. Cells are
 * reused through a GridItemHolder created with the host dialog. The items list is kept by
 * reference, so the caller's changes show after notifyDataSetChanged. An item's icon comes from
 * its resource id, or from its drawable when resourceId is -1.
 */
package media.video.music.slideshow.effect.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.tool.GridDialog;
import media.video.music.slideshow.effect.tool.GridItemHolder;
import media.video.music.slideshow.effect.tool.GridMenuItem;

/**
 * Icon-and-title grid for a GridDialog, built from GridMenuItem entries.
 */
public class GridDialogAdapter extends BaseAdapter {
    private GridDialog host;
    private ArrayList<GridMenuItem> items;
    private LayoutInflater inflater;

    public GridDialogAdapter(GridDialog host, ArrayList<GridMenuItem> items) {
        super();
        this.host = host;
        this.items = items;
        // Cells are inflated with the host dialog's context.
        this.inflater = LayoutInflater.from(host.getContext());
    }

    @Override
    public int getCount() {
        // items must be non-null, because getCount has no null check.
        return items.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        GridMenuItem item = items.get(position);
        GridItemHolder holder;
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.gridview_dialog_grid_item, null);
            holder = new GridItemHolder(host);
            holder.iconView = (ImageView) view.findViewById(media.video.music.slideshow.effect.R.id.img_icon);
            holder.nameView = (TextView) view.findViewById(media.video.music.slideshow.effect.R.id.txt_name);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (GridItemHolder) view.getTag();
        }
        // For a null item the icon is left untouched, so a recycled cell keeps its old icon.
        if (item != null) {
            // -1 means the item carries a drawable instead of a resource id
            if (-1 == item.resourceId) {
                holder.iconView.setImageDrawable(item.icon);
            } else {
                holder.iconView.setImageResource(item.resourceId);
            }
        }
        // A null item clears the title.
        holder.nameView.setText(item != null ? item.title : null);

        return view;
    }


}

/*
 * Lists resolution options as text rows and highlights the selected one. The adapter works in one
 * of two modes: mode 0 reads and writes the primary setting through SettingsUtil, and any other
 * mode uses the secondary setting, each stored under a position. setItems loads the saved choice
 * for the mode and select saves a new one. Both fall back to the first item when the choice is
 * empty, then redraw.
 */
package media.video.music.slideshow.effect.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.tool.SettingsUtil;

public class DpiAdapter extends BaseAdapter {
    /**
     * 0 selects the primary setting; any other value selects the secondary one.
     */
    private int mode;
    private String selectedValue;
    private List<String> items;

    private final Context context;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public DpiAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * position is only passed through as the key under which SettingsUtil stores the value; it is
     * not used to index items.
     */
    public void select(String selectedValue, int position){
        this.selectedValue = selectedValue;
        // An empty choice is replaced by the first item, so the first row is highlighted.
        if ("".equals(this.selectedValue) && this.items.size() > 0) {
            this.selectedValue = this.items.get(0);
        }
        // save for next time
        if (mode == 0)
            SettingsUtil.setPrimaryDpi(context, this.selectedValue, position);
        else
            SettingsUtil.setSecondaryDpi(context, this.selectedValue, position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public String getItemAt(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setItems(List<String> items, int mode, int position) {
        this.items = items;
        this.mode = mode;
        // mode must be assigned before this lookup, since it decides which saved setting is read.
        if (this.mode == 0)
            this.selectedValue = SettingsUtil.getPrimaryDpi(context, position);
        else
            this.selectedValue = SettingsUtil.getSecondaryDpi(context, position);

        if ("".equals(selectedValue) && this.items.size() > 0) {
            this.selectedValue = this.items.get(0);
        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        DpiViewHolder holder;

        if (view == null) {
            holder = new DpiViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.adapter_capture_hdpi, null);
            holder.textView = (TextView) view.findViewById(media.video.music.slideshow.effect.R.id.tv_opera);
            view.setTag(holder);
        } else {
            holder = (DpiViewHolder) view.getTag();
        }


        String item = getItemAt(position);
        // Matching is by string value, so every entry equal to the selection is highlighted.
        if (item.equals(this.selectedValue)){
            holder.textView.setTextColor(context.getResources().getColor(R.color.capture_dpi_select_color));
        } else {
            holder.textView.setTextColor(Color.WHITE);
        }
        holder.textView.setText(item);

        return view;
    }

    public class DpiViewHolder {

        TextView textView;
    }

}

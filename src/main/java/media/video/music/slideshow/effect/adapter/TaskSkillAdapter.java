/*
 * Lists task entries by name, each with a completion icon. Whether a task is done is read from
 * SettingsUtil by row position, so the saved states match the rows only while the entries keep
 * their order.
 */
package media.video.music.slideshow.effect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.model.GifSkillItem;
import media.video.music.slideshow.effect.tool.SettingsUtil;

public class TaskSkillAdapter extends BaseAdapter {

    private final Context context;
    private LayoutInflater inflater;
    private List<GifSkillItem> items;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public TaskSkillAdapter(Context context, List<GifSkillItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public GifSkillItem getItemAt(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TaskViewHolder holder;
        if (view == null) {
            holder = new TaskViewHolder();
            // Inflation and view lookups happen only for new rows; recycled rows take their holder
            // from the tag.
            view = inflater.inflate(R.layout.adapter_be_pro_task_skill, null);

            holder.titleView = (TextView) view.findViewById(media.video.music.slideshow.effect.R.id.tv_title);
            holder.iconView = (ImageView) view.findViewById(media.video.music.slideshow.effect.R.id.iv_accessor);
            view.setTag(holder);
        } else {
            holder = (TaskViewHolder) view.getTag();
        }

        GifSkillItem item = getItemAt(position);

        holder.titleView.setText(item.getName());
        // Completion is keyed by position, not by the item, so row 2 shows as done only if index 2
        // was saved as completed.
        if(SettingsUtil.isTaskCompleted(context, position)) {
            holder.iconView.setImageResource(R.drawable.ic_be_pro_complete);
        } else {
            // The icon is cleared for unfinished tasks because a recycled row may still show the
            // completed icon.
            holder.iconView.setImageDrawable(null);
        }
        return view;
    }

    public class TaskViewHolder {
        TextView titleView;
        ImageView iconView;
    }
}

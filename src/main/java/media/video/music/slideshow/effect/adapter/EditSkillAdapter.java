/*
 * Supplies list rows for a list of EditSkillInf entries, each inflated from
 * adapter_setting_edit_skill and showing only the entry's title. A row keeps a holder with its
 * child views in its tag, so a reused row is refilled without searching the view tree again.
 */
package media.video.music.slideshow.effect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.bean.EditSkillInf;

public class EditSkillAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private ArrayList<EditSkillInf> skills;

    private int selectedPosition = -1;

    public EditSkillAdapter(Context context, ArrayList<EditSkillInf> skills) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.skills = skills;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list never asks getView for a row.
        return skills == null ? 0 : skills.size();
    }

    public EditSkillInf getSkill(int position) {
        // position must lie between 0 and getCount() minus one; outside that range ArrayList
        // throws IndexOutOfBoundsException.
        return skills.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EditSkillHolder holder;
        if (convertView == null) {
            holder = new EditSkillHolder();
            convertView = inflater.inflate(R.layout.adapter_setting_edit_skill,
                    null);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.markerView = (ImageView) convertView.findViewById(R.id.extension_marker);
            convertView.setTag(holder);
        } else {
            // A reused row always carries the holder set when it was first inflated, so this cast
            // holds.
            holder = (EditSkillHolder) convertView.getTag();
        }
        EditSkillInf item = getSkill(position);
        holder.titleView.setText(item.getTitle());
        return convertView;
    }

    private class EditSkillHolder {
        TextView titleView;
        ImageView markerView;
    }
    
    @Override
    public Object getItem(int position) {
        return getSkill(position);
    }
}

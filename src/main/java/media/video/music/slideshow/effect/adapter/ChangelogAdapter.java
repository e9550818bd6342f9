/*
 * Supplies a list view with one row per AppInfo entry, each row showing the entry's title and info
 * text in two text views. A row view handed back for reuse carries its holder in the view tag, so
 * the text views are looked up only when a row is first inflated.
 */
package media.video.music.slideshow.effect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import media.video.music.slideshow.effect.R;

import org.dradelor.videoeditor.database.AppInfo;

public class ChangelogAdapter extends BaseAdapter {

    private ArrayList<AppInfo> items;
    private Context context;
    private LayoutInflater inflater;

    public ChangelogAdapter(Context context, ArrayList<AppInfo> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing on
        // size().
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retval = convertView;
        ChangelogViewHolder holder;
        // Only a newly inflated row needs its text views found; a reused row gets its holder from
        // the tag and skips findViewById.
        if (retval == null) {
            holder = new ChangelogViewHolder();
            retval = inflater.inflate(R.layout.changelog_listview_item, null);
            holder.timeView = (TextView) retval.findViewById(R.id.time);
            holder.infoView = (TextView) retval.findViewById(R.id.info);
            retval.setTag(holder);
        } else {
            holder = (ChangelogViewHolder) retval.getTag();
        }
        AppInfo theAdapterInfo = items.get(position);
        // The entry's title goes into the view with id time, and its info into the view with id
        // info.
        holder.timeView.setText(theAdapterInfo.title);
        holder.infoView.setText(theAdapterInfo.info);
        return retval;
    }

    private class ChangelogViewHolder {
        TextView timeView;
        TextView infoView;
    }
}

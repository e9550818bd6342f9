/*
 * Backs a music track list by filling each row's name, time and artist text from a MusicInfo. The
 * track list can be swapped later through updateTracks, which makes the attached list view redraw.
 * Each row layout holds both a preload section and a local section. Both get the same track's name
 * and time, and the adapter sets no visibility on either section. Row views are reused, with their
 * holder kept in the view tag.
 */
package media.video.music.slideshow.effect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.model.MusicInfo;

public class MusicListAdapter extends BaseAdapter {

    private ArrayList<MusicInfo> tracks;
    private Context context;
    private LayoutInflater inflater;
    @SuppressWarnings("unused")
    private int mode = 0;

    public MusicListAdapter(Context context, ArrayList<MusicInfo> tracks,
            int mode) {

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.tracks = tracks;
        this.mode = mode;
    }

    /**
     * Replaces the list reference instead of copying entries. notifyDataSetChanged then makes the
     * list view call getCount and getView again, and passing null shows an empty list.
     */
    public void updateTracks(ArrayList<MusicInfo> tracks) {
        this.tracks = tracks;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView is not asked for any position.
        return (tracks != null ? tracks.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return (tracks != null ? tracks.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MusicItemViewHolder holder;

        if (convertView == null) {
            holder = new MusicItemViewHolder();
            convertView = inflater.inflate(R.layout.adapter_single_music, null);
            holder.playMarkerButton = (Button) convertView
                    .findViewById(R.id.bt_music_item_play_marker);
            holder.preloadLayout = (LinearLayout) convertView
                    .findViewById(R.id.preload_lay);
            holder.preloadNameView = (TextView) convertView
                    .findViewById(R.id.tx_music_item_preload_name);
            holder.preloadTimeView = (TextView) convertView
                    .findViewById(R.id.tx_music_item_preload_time);

            holder.localLayout = (LinearLayout) convertView
                    .findViewById(R.id.local_lay);
            holder.localNameView = (TextView) convertView
                    .findViewById(R.id.tx_music_item_local_name);
            holder.localArtistTimeView = (TextView) convertView
                    .findViewById(R.id.tx_music_item_local_artist_time);

            // The play marker button is hidden once, when the row is created. A reused row keeps
            // that hidden state, since nothing in getView shows it again.
            holder.playMarkerButton.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (MusicItemViewHolder) convertView.getTag();
        }

        // Position is in range because the list view only asks for positions below getCount.
        MusicInfo track = tracks.get(position);

        holder.preloadNameView.setText(track.name);
        holder.preloadTimeView.setText(track.time);
        holder.localNameView.setText(track.name);
        // Artist and time share one view, separated by two spaces; for example, artist "A" and
        // time "3:20" give "A  3:20". A null field prints as "null" through String.format.
        holder.localArtistTimeView.setText(String.format("%s  %s",
                track.artist, track.time));

        holder.playMarkerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        return convertView;
    }

    private class MusicItemViewHolder {
        LinearLayout preloadLayout;
        TextView preloadNameView;
        TextView preloadTimeView;
        LinearLayout localLayout;
        TextView localNameView;
        TextView localArtistTimeView;
        Button playMarkerButton;
    }
}

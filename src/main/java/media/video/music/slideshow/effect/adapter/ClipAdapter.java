/*
 * Shows the chosen clips as rows, each with a thumbnail, a duration label and a delete button,
 * rotated to follow the screen orientation. A duration is first looked up in a static cache keyed
 * by file path, then read synchronously. Only when that read returns a negative value is the
 * duration loaded on a background task, which also fills the cache. Deleting a row removes its
 * path from the clipPaths list, redraws, and reports to the ClipListener. setLayout sets the
 * orientation state that every row applies when it is bound.
 */
package media.video.music.slideshow.effect.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xvideostudio.videoeditor.activity.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.imagecache.ImageLoader;
import media.video.music.slideshow.effect.util.ScreenOrientation;
import media.video.music.slideshow.effect.videoinfo.BitmapFilter;
import media.video.music.slideshow.effect.view.RotateViewGroup;

import org.stagex.danmaku.helper.SystemUtility;

public class ClipAdapter extends BaseAdapter {

    /**
     * Static, so a duration found by any ClipAdapter instance is reused by all instances for the
     * same path.
     */
    public static Map<String, Integer> durationCache = new HashMap<String, Integer>();

    /**
     * Callback for row deletion; onChanged fires before onClipRemoved.
     */
    public static interface ClipListener {
        public void onClipRemoved(int position, String path);

        public void onChanged();
    }

    private boolean isAnimating = false;
    private int layoutMode = 0;
    private ScreenOrientation orientation = ScreenOrientation.PORTRAIT;

    Handler handler = new Handler();

    private Context context;

    private LayoutInflater inflater;

    private ClipListener listener;

    public List<String> clipPaths;

    private ImageLoader thumbnailLoader;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public ClipAdapter(Context context, List<String> clipPaths,
                       ClipListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.thumbnailLoader = new ImageLoader(context);

        this.clipPaths = clipPaths;
        this.listener = listener;
    }

    public void setLayout(ScreenOrientation orientation,
                          int layoutMode, boolean isAnimating) {
        this.orientation = orientation;
        this.isAnimating = isAnimating;
        this.layoutMode = layoutMode;
        notifyDataSetChanged();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ClipAdapter.this.isAnimating = false;
                notifyDataSetChanged();
            }
        }, 500);
    }

    public void setListener(ClipListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return clipPaths != null ? clipPaths.size() : 0;
    }

    public String getItemAt(int position) {
        return clipPaths != null ? clipPaths.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ClipViewHolder holder;

        if (view == null) {
            holder = new ClipViewHolder();
            view = inflater.inflate(R.layout.adapter_capture_clip, null);
            holder.rotateView = (RotateViewGroup) view
                    .findViewById(media.video.music.slideshow.effect.R.id.item_rotate_layout);

            holder.subscribeLayout = (RelativeLayout) view
                    .findViewById(media.video.music.slideshow.effect.R.id.rl_subscribe);

            holder.srcImage = (ImageView) view.findViewById(media.video.music.slideshow.effect.R.id.clip_src);
            holder.delImage = (ImageView) view.findViewById(media.video.music.slideshow.effect.R.id.clip_del);
            holder.durationText = (TextView) view
                    .findViewById(media.video.music.slideshow.effect.R.id.clip_duration);
            holder.clipLayout = (LinearLayout) view
                    .findViewById(media.video.music.slideshow.effect.R.id.clip_ln_video);

            view.setTag(holder);
        } else {
            holder = (ClipViewHolder) view.getTag();
        }

        holder.rotateView.updateOrientation(orientation, this.layoutMode, isAnimating);
        final String clipPath = clipPaths.get(position);
        // The label is tagged with the path it is about to show, so a late DurationLoader result
        // can tell whether this recycled row still belongs to the same clip.
        holder.durationText.setTag(clipPath);

        // update the duraiton text
        if (durationCache.containsKey(clipPath)) {
            int duration = durationCache.get(clipPath);
            holder.durationText.setText(SystemUtility
                    .getTimeMinSecFormt(duration));
        } else {
            int duration = BitmapFilter.getDuration(clipPath);
            // A negative value means the quick read gave no duration; the label keeps its current
            // text until DurationLoader fills it.
            if (duration < 0) {
                new DurationLoader(holder.durationText).execute(clipPath);
            } else {
                holder.durationText.setText(SystemUtility
                        .getTimeMinSecFormt(duration));
                // Only non-negative quick results are cached here; background results are cached
                // in loadDuration.
                durationCache.put(clipPath, duration);
            }
        }

        // update the thumbnail
        thumbnailLoader.displayImage(clipPath, holder.srcImage, "sortclip",
                true);

        holder.delImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the index captured when the row was bound. Removing it shifts every
                // later path down by one, and the redraw rebinds the rows so their listeners
                // capture the new positions.
                clipPaths.remove(position);
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onChanged();
                    // The listener gets the removed index and path, because the clip is already
                    // gone from clipPaths at this point.
                    listener.onClipRemoved(position, clipPath);
                }
            }
        });

        return view;
    }

    private class DurationLoader extends AsyncTask<String, Void, Integer> {
        private TextView label;
        private Object clipTag;

        private DurationLoader(TextView label) {
            this.label = label;
            // The tag is captured when the task is created, which is right after getView tagged
            // the label with the clip path.
            this.clipTag = label.getTag();
        }

        @Override
        protected Integer doInBackground(String... params) {
            return loadDuration(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Skips the update when the label has since been rebound to another clip, for example
            // when a row scrolled from clip A to clip B before A's duration arrived.
            if (clipTag != null && clipTag.equals(label.getTag())) {
                showDuration(result);
            }
        }

        protected Integer loadDuration(String... params) {
            String clipPath = params[0];
            // The fourth element of the returned array is taken as the duration and is formatted
            // the same way as a quick result.
            int duration = Tools.getVideoRealWidthHeight(clipPath)[3];
            durationCache.put(clipPath, duration);
            return duration;
        }

        protected void showDuration(Integer duration) {
            // If formatting throws, the stack trace is printed and a zero time is shown instead.
            try {
                String timeText = SystemUtility.getTimeMinSecFormt(duration);
                label.setText(timeText);
            } catch (Exception e) {
                e.printStackTrace();
                label.setText("00:00.0");
            }
        }
    }

    private class ClipViewHolder {
        RotateViewGroup rotateView;
        LinearLayout clipLayout;

        RelativeLayout subscribeLayout;

        ImageView srcImage;

        ImageView delImage;

        TextView durationText;
    }

}

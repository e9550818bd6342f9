/*
 * Feeds a four-column grid of trimmed segments, each showing its stored bitmap, index, delete
 * button and duration. Bound views are cached by position in viewCache and returned unchanged
 * until notifyDataSetChanged clears the cache; setClips, moveClip and removeClip each call it.
 * Deletes go to externalClickListener when set, otherwise to OnSortClipTrimListener.onItemClicked.
 * onItemMoved fires after each moveClip.
 */
package media.video.music.slideshow.effect.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.imagecache.ImageLoader;

import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClipTrim;

public class SortClipTrimAdapter extends BaseAdapter {

	/**
	 * media data in this adapter
	 */
	public List<MediaClipTrim> clips;
	private Context context;
	private DisplayMetrics metrics;
	private boolean suppressHide = false;
	
	private class ClipTrimViewHolder {
        RelativeLayout container;
        ImageView thumbnail;
        ImageView selectMarker;
        TextView indexText;
        ImageView deleteButton;
        TextView durationText;
        RelativeLayout videoLayout;
        ImageView captureIcon;
    }
	
	/**
	 * when the item can be move, if the view below it will be set visibility at last
	 */
	public boolean moved = false;

	/**
	 * the drag view position
	 */
	private int dragPosition;

	/**
	 * the focused item view
	 */
	public int focusedPosition = -1;
	
	/**
	 * loads clip thumbnails
	 */
	private ImageLoader thumbnailLoader;

	
	/**
	 * Bound item views keyed by position. Positions shift after moves and removals, so the cache
	 * must be cleared whenever the list changes.
	 */
	private Map<Integer,View> viewCache;

	public interface OnSortClipTrimListener {

		/**
		 * move item
		 */
		void onItemMoved(SortClipTrimAdapter adapter, int from, int to);

		/**
		 * click the item
		 */
		void onItemClicked(int index);

	}
	
	private boolean deleteVisible = true;
	private int selectedPosition = -1;
	private boolean selectionVisible;
    private int markerResId = -1;
	private OnSortClipTrimListener sortListener;
	private View.OnClickListener externalClickListener;
	private int clickedPosition = -1;

	private FrameLayout.LayoutParams fullLayoutParams;
	private RelativeLayout.LayoutParams thumbParams;
	private RelativeLayout.LayoutParams durationParams;

	public SortClipTrimAdapter(Context context) {
		this.context = context;
		metrics = context.getResources().getDisplayMetrics();
		thumbnailLoader = new ImageLoader(context);


        int spacing = context.getResources().getDimensionPixelOffset(R.dimen.sort_gridview_spacing);
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.clip_item_margin);
        // Four columns share the width minus five gaps. For example, a width of 1080 with a
        // spacing of 12 gives (1080 - 60) / 4 = 255 per item, and the thumbnail is that size less
        // two margins.
        int itemSize = (metrics.widthPixels - spacing * 5) / 4;
        fullLayoutParams = new FrameLayout.LayoutParams(itemSize, itemSize);

        thumbParams = new RelativeLayout.LayoutParams(itemSize - 2*margin, itemSize - 2*margin);
        thumbParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        durationParams = new RelativeLayout.LayoutParams(itemSize - 2*margin, context.getResources()
                .getDimensionPixelOffset(R.dimen.clip_item_duration_height));
        durationParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        durationParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        durationParams.bottomMargin = margin;
        
        if(viewCache == null){
        	viewCache = new HashMap<Integer, View>();
        }
	}
	
	@Override
    public Object getItem(int arg0) {
	    return getClip(arg0);
    }
	
	@Override
	public void notifyDataSetChanged() {
		if(viewCache != null){
			// Clearing forces getView to rebind every position on the next layout.
			viewCache.clear();
		}
		super.notifyDataSetChanged();
	}
	
	/**
	 * handles clicks on a clip's delete button
	 */
	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the clip position, set in getView. An external listener takes precedence
			// over sortListener.
			int position = (Integer)v.getTag();
			    if (externalClickListener != null) {
	                clickedPosition = position;
			        externalClickListener.onClick(v);
			    } else if (sortListener != null) {
					sortListener.onItemClicked(position);
				}
		}
	};
	
	/**
	 * sets the listener for move and click events
	 */
	public void setSortListener(OnSortClipTrimListener listener) {
		sortListener = listener;
	}

	@Override
	public int getCount() {
		return clips == null ? 0 : clips.size();
	}

	public MediaClipTrim getClip(int index) {
		// Returns null for any index outside the list, including -1, which moveClip's bounds
		// checks depend on.
		return clips != null && index >= 0 && clips.size() > 0 && clips.size() > index ? clips
				.get(index)
				: null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View retView;

		// convertView is ignored. A cached view is reused with the state it was bound with.
		if (!viewCache.containsKey(position)) {
			final ClipTrimViewHolder holder = new ClipTrimViewHolder();
			retView = LayoutInflater.from(context).inflate(R.layout.sort_clip_item, null);
            holder.container = (RelativeLayout) retView.findViewById(media.video.music.slideshow.effect.R.id.rl_subscribe);
            holder.thumbnail = (ImageView) retView.findViewById(media.video.music.slideshow.effect.R.id.clip_src);
            holder.selectMarker = (ImageView) retView.findViewById(media.video.music.slideshow.effect.R.id.clip_select_marker);
            holder.indexText = (TextView) retView.findViewById(media.video.music.slideshow.effect.R.id.clip_index);
            holder.deleteButton = (ImageView) retView.findViewById(media.video.music.slideshow.effect.R.id.clip_del);
            holder.durationText = (TextView) retView.findViewById(media.video.music.slideshow.effect.R.id.clip_durations);
            holder.videoLayout = (RelativeLayout) retView.findViewById(media.video.music.slideshow.effect.R.id.clip_ln_video);
            holder.captureIcon = (ImageView) retView.findViewById(media.video.music.slideshow.effect.R.id.clip_icon_capture);

            holder.container.setLayoutParams(fullLayoutParams);
            holder.thumbnail.setLayoutParams(thumbParams);
            holder.selectMarker.setLayoutParams(thumbParams);
            holder.videoLayout.setLayoutParams(durationParams);

            if (markerResId != -1) {
                holder.selectMarker.setBackgroundResource(markerResId);
            }

            if (deleteVisible) {
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }

            if (!selectionVisible || selectedPosition != position) {
                holder.selectMarker.setSelected(false);
            } else {
                holder.selectMarker.setSelected(true);
            }

            MediaClipTrim clip = getClip(position);

            // A null clip leaves the freshly inflated view unbound and uncached, so it is rebuilt
            // on each call.
            if (clip != null) {

            	try {
                	// The capture badge is always hidden for trimmed segments.
                	holder.captureIcon.setVisibility(View.GONE);

                    // update UI with end-start time
                    if (clip.endTime > clip.startTime) {
                    	holder.durationText.setText(SystemUtility.getTimeMinSecMsFormtRound(clip.endTime - clip.startTime));
                    } else {
                    	holder.durationText.setText(SystemUtility.getTimeMinSecMsFormtRound(clip.duration));
                    }

                } catch (NumberFormatException e) {
                	holder.durationText.setText("00:00");
                	e.printStackTrace();
                }
            	
                // Each view is freshly inflated, so with no bitmap the layout's default image
                // remains and no stale thumbnail can appear.
                if (clip.bitmap != null) {
                	holder.thumbnail.setImageBitmap(clip.bitmap);
                }
                holder.indexText.setText(position + "");
                // The delete handler reads this tag back as the segment's position.
                holder.deleteButton.setTag(position);
                holder.deleteButton.setOnClickListener(deleteClickListener);

                // After a move, the view rebuilt at the drop target is hidden once, and resetting
                // moved limits this to one view. suppressHide skips it.
                if (moved && position == dragPosition && !suppressHide) {
                    retView.setVisibility(View.INVISIBLE);
                    moved = false;
                }

                viewCache.put(position, retView);
            }
        }else{
        	retView = viewCache.get(position);
        }

		return retView;
	}

	public void triggerAddClick(int position) {

	    // Acts only for position 0 and only when sortListener is set; externalClickListener, when
	    // present, takes precedence and receives a null view.
	    if (position == 0 && sortListener != null) {
	        if (externalClickListener != null) {
                clickedPosition = position;
                externalClickListener.onClick(null);
            } else if (sortListener != null) {
                sortListener.onItemClicked(position);
            }
	    }

	}

	public void moveClip(int from, int to) {

		dragPosition = to;
		MediaClipTrim video = getClip(from);

		// The segment is inserted first, then its old copy is removed with the index adjusted for
		// that insert. For example, in [A,B,C], moving 0 to 2 adds A at 3 and removes index 0,
		// giving [B,C,A]. Moving 2 to 0 adds C at 0 and removes index 3, giving [C,A,B].
		if (to == -1 || from < to) {
			clips.add(to + 1, video);
			if (from > -1 && from < clips.size()) {
				clips.remove(to == -1 ? from + 1 : from);
			}
		} else {
			clips.add(to, video);
			if (from > -1 && from < clips.size()) {
				clips.remove(from + 1);
			}
		}
		moved = true;
		if (sortListener != null) {
			sortListener.onItemMoved(this, from, to);
		}
		notifyDataSetChanged();
	}

	public void removeClip(int index) {
		// Indexes at or beyond the size are ignored, but the view still refreshes.
		if (clips != null && index < clips.size()) {
			clips.remove(index);
		}
		notifyDataSetChanged();
	}

	public void setClips(List<MediaClipTrim> clips) {
		// The given list is adopted, not copied.
		this.clips = clips;
		notifyDataSetChanged();
	}

	/**
	 * when true, the moved item stays visible after a drag
	 */
	public void setSuppressHide(boolean value) {
		suppressHide = value;
	}
	
}

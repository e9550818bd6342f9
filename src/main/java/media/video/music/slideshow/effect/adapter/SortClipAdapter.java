/*
 * Feeds a four-column grid of media clips that can be reordered by drag, selected, and deleted.
 * Instead of recycling convertView, getView caches each bound view by position in viewCache and
 * returns it unchanged until notifyDataSetChanged or selectPosition drops it, so a state change
 * shows only after one of those. A clip with addMadiaClip == 1 is an add tile:
 * notifyDataSetChanged moves it to the end, and moveClip refuses to drop onto it. Moves reach
 * OnSortClipListener as onItemMoved per call, then onMoveFinished once finishMove runs after at
 * least one move.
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
import media.video.music.slideshow.effect.videoinfo.BitmapFilter;

import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.VideoEditData;

public class SortClipAdapter extends BaseAdapter {

	/**
	 * media data in this adapter
	 */
	public List<MediaClip> clips;
    private Context context;
    private boolean suppressHide = false;
    private DisplayMetrics metrics;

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


    private class ClipViewHolder {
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
     * Bound item views keyed by position. Keys are positions, so after any reorder or removal the
     * map must be emptied, which notifyDataSetChanged does.
     */
    private Map<Integer,View> viewCache;

    /**
     * Shared by every item view and sized once in the constructor from the screen width.
     */
    private FrameLayout.LayoutParams fullLayoutParams;
    private RelativeLayout.LayoutParams thumbParams;
    private RelativeLayout.LayoutParams durationParams;

    public interface OnSortClipListener {
		/**
		 * move item
		 */
		void onItemMoved(SortClipAdapter adapter, int from, int to);

		/**
		 * click the item
		 */
		void onItemClicked(int index);
		
		/**
		 * move finished
		 */
		void onMoveFinished();
	}

	private boolean deleteVisible = true;
	private int selectedPosition = -1;
	private boolean selectionVisible;
    private int displayMode = 0;
	/**
	 * -1 means the marker keeps the background from the layout; any other value is applied as its
	 * background resource.
	 */
	private int markerResId = -1;

    private OnSortClipListener sortListener;
    private View.OnClickListener externalClickListener;
    /**
     * Set just before externalClickListener fires, because that listener gets only a view, or null
     * from triggerAddClick, and must read the position through getClickedPosition.
     */
    private int clickedPosition = -1;

	/**
	 * The delete handler reads this field at click time, so the new listener also applies to views
	 * already cached.
	 */
	public void setClickListener(View.OnClickListener listener) {
	    this.externalClickListener = listener;
	    notifyDataSetChanged();
	}

	public void setClickedPosition(int position) {
	    this.clickedPosition = position;
	}

	public int getClickedPosition() {
	    return clickedPosition;
	}

	public void setMarkerResId(int resId) {
	    this.markerResId = resId;
	}

	/**
	 * handles clicks on a clip's delete button
	 */
	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
        public void onClick(View v) {
			// The tag is the clip position, set in getView. An external click listener takes
			// precedence over sortListener.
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
     * Set by moveClip and cleared by finishMove, so onMoveFinished fires only when at least one
     * move happened since the last finish.
     */
    private boolean hasPendingMove = false;

	public void setDeleteVisible(boolean visible) {
		this.deleteVisible = visible;
		// Refreshing drops cached views so the delete button's visibility is rebuilt for every
		// item.
		notifyDataSetChanged();
	}

	/**
	 * No refresh here, so cached views keep their old marker state until the next
	 * notifyDataSetChanged.
	 */
	public void setSelectionVisible(boolean visible) {
		this.selectionVisible = visible;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void selectPosition(int position) {
		// Only the old and new positions are dropped, so just those two items are rebuilt. For
		// example, moving the selection from 2 to 5 rebinds items 2 and 5 and reuses the rest.
		if(viewCache != null){
		    viewCache.remove(selectedPosition);
		    viewCache.remove(position);
		}
		selectedPosition = position;
		// Calls the base method directly, skipping the full cache reset and add-tile reordering
		// done by this class's override.
		super.notifyDataSetChanged();
	}

    /**
     * mode 1 changes how the duration bar of a clip is shown
     */
    public void setDisplayMode(int displayMode) {
        // Read only while a view is built, so it applies to items rebuilt after the next refresh.
        this.displayMode = displayMode;
    }

	@Override
    public void notifyDataSetChanged() {
	    if(viewCache != null){
        	// A fresh map forces getView to rebind every position.
        	viewCache = new HashMap<Integer, View>();
        }
	    
		if (clips != null && clips.size() > 0) {
			for (int i = 0; i < clips.size(); i++) {
				// Only the first add tile found is handled: a fresh one is appended and the loop
				// ends. For example, [A, add, B] becomes [A, B, add].
				if (clips.get(i).addMadiaClip == 1) {
					clips.remove(i);
					clips.add(createAddClip());
					i = clips.size();
				}
			}
			
			// Keeps the selection off the last index. With 4 clips, a selection of 3 becomes 2;
			// with 1 clip, a selection of 0 becomes -1.
			if (selectedPosition == clips.size() -1 ) {
				selectedPosition--;
			}
		}
		super.notifyDataSetChanged();
	}

	public void moveSelection(int space) {
		// Only the lower bound is clamped here. For example, with 5 clips, 1 plus 3 gives 4, which
		// the refresh then pulls back to 3.
		selectedPosition = selectedPosition + space;
		if (selectedPosition < 0) {
			selectedPosition = 0;
		}
		notifyDataSetChanged();
	}


	@Override
    public Object getItem(int arg0) {
	    return getClip(arg0);
    }

	public SortClipAdapter(Context context) {
		this.context = context;
		metrics = context.getResources().getDisplayMetrics();
		thumbnailLoader = new ImageLoader(context);


        int spacing = context.getResources().getDimensionPixelOffset(R.dimen.sort_gridview_spacing);
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.clip_item_margin);
        // Four columns share the width minus five gaps. For example, a width of 1080 with a
        // spacing of 12 gives (1080 - 60) / 4 = 255. The thumbnail is that size less a margin on
        // each side.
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
	
	/**
	 * sets the listener for move and click events
	 */
	public void setSortListener(OnSortClipListener listener) {
		sortListener = listener;
	}

	public MediaClip getSelectedClip() {
		return selectedPosition >= 0 && selectedPosition < clips.size() ? getClip(selectedPosition) : null;
	}

	@Override
	public int getCount() {
		return clips == null ? 0 :clips.size();
	}

	public MediaClip getClip(int index) {
		// Returns null for any index outside the list, including -1, which moveClip's bounds
		// checks depend on.
		return clips != null && index >= 0 && clips.size() > 0
				&& clips.size() > index ? clips.get(index) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View retView = null;

		// convertView is ignored. A cached view is returned as bound earlier, with its delete
		// visibility, selection and marker state fixed at build time.
		if(!viewCache.containsKey(position)){
			final ClipViewHolder holder = new ClipViewHolder();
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

			MediaClip clip = getClip(position);

	        if (clip != null) {
	            // The add tile gets a fixed icon with no delete button or duration. It is never
	            // cached, so it is rebuilt on every call.
	            if (clip.addMadiaClip == 1) {
	                holder.thumbnail.setImageResource(R.drawable.ic_clipedit_add);
	                holder.deleteButton.setVisibility(View.GONE);
	                holder.durationText.setVisibility(View.GONE);
	                holder.videoLayout.setVisibility(View.GONE);
	            } else {
	                String filePath = clip.path;
	                
	                if (clip.mediaType == VideoEditData.IMAGE_TYPE) {
	                	// Rotation comes from the image file's own orientation unless the clip's
	                	// rotation was changed, in which case clip.video_rotate is used.
	                	if (clip.rotate_changed == false) {
		                	BitmapFilter.applyRotation(BitmapFilter.readRotation(filePath), holder.thumbnail);
	                	} else {
	                		BitmapFilter.applyRotation(clip.video_rotate, holder.thumbnail);
	                	}

	                    // In mode 1, images hide the duration bar and videos show it without the
	                    // capture icon. Otherwise a photo or video badge is set.
	                    if (displayMode == 1) {
	                        holder.videoLayout.setVisibility(View.GONE);
	                    } else {
	                        holder.captureIcon.setImageResource(R.drawable.bg_sort_clip_photo);
	                    }
	                    holder.durationText.setText(SystemUtility.getTimeMinSecMsFormtRound(clip.duration));
	                } else if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
	                    try {
	                        if (displayMode == 1) {
	                            holder.videoLayout.setVisibility(View.VISIBLE);
	                            holder.captureIcon.setVisibility(View.GONE);
	                        } else {
	                            holder.captureIcon.setImageResource(R.drawable.bg_sort_clip_video);
	                        }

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

	                }

	                thumbnailLoader.displayImageAt(filePath, clip.startTime, holder.thumbnail, "sortclip", true);
	                holder.indexText.setText(position + "");
	                // The delete handler reads this tag back as the clip's position.
	                holder.deleteButton.setTag(position);
	                holder.deleteButton.setOnClickListener(deleteClickListener);

	                // After a move, the view rebuilt at the drop target is hidden once. Resetting
	                // moved limits this to that one view, and suppressHide skips it.
	                if (moved && position == dragPosition && !suppressHide) {
	                    retView.setVisibility(View.INVISIBLE);
	                    moved = false;
	                }
	                
	                viewCache.put(position, retView);
	            }
	        }
		}else{
			retView = viewCache.get(position);
		}
        
		return retView;
	}

	public void triggerAddClick(int position) {
	    // Acts only for position 0 and only when sortListener is set, even though
	    // externalClickListener takes precedence and receives a null view.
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
	    MediaClip addClip = getClip(to);
	    // Dropping onto the add tile does nothing, so it stays last.
	    if (addClip != null && addClip.addMadiaClip == 1) {
	        return;
	    }

		dragPosition = to;
		MediaClip video = getClip(from);

		// The clip is inserted first, then its old copy is removed with the index adjusted for
		// that insert. For example, in [A,B,C,D], moving 1 to 3 adds B at 4 and removes index 1,
		// giving [A,C,D,B]. Moving 3 to 1 adds D at 1 and removes index 4, giving [A,D,B,C]. A
		// target of -1 inserts at the front.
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
		// Both flags are set before the listener runs and the refresh rebuilds the target view
		// hidden.
		moved = true;
		hasPendingMove = true;
		if (sortListener != null) {
			sortListener.onItemMoved(this, from, to);
		}
		notifyDataSetChanged();
	}

	public void finishMove() {
	    if (hasPendingMove && sortListener != null) {
	        sortListener.onMoveFinished();
	    }
	    hasPendingMove = false;
	}

	public List<MediaClip> getClips() {
		// Returns the adapter's own list, so changes made through it skip the refresh until
		// notifyDataSetChanged is called.
		return clips;
	}

	public void removeClip(int index) {
		// Indexes at or beyond the size are ignored, but the view still refreshes.
		if (clips != null && index < clips.size()) {
			clips.remove(index);
		}

		notifyDataSetChanged();
	}

	public void setClips(List<MediaClip> clips) {
		// The given list is adopted, not copied, and the refresh may move its add tile to the end.
		this.clips = clips;
		notifyDataSetChanged();
	}

	/**
	 * when true, the moved item stays visible after a drag
	 */
	public void setSuppressHide(boolean value) {
		suppressHide = value;
	}


	/**
	 * A placeholder with no path. This adapter reads only its addMadiaClip flag.
	 */
	private MediaClip createAddClip() {
		MediaClip video = new MediaClip(null, null);
		video.addMadiaClip = 1;

		return video;
	}

}

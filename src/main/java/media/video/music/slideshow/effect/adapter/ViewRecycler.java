package media.video.music.slideshow.effect.adapter;

import android.os.Build;
import android.util.SparseArray;
import android.view.View;

/**
 * Keeps one scrap heap per view type, keyed by position. setViewTypeCount must be called first,
 * because the heaps are null until then.
 */
public class ViewRecycler
{

	/**
	 * The view recycler used to cache views in between data changes, orientation changes, etc.
	 * Provides a set of temporary detached views for reuse.
	 * 
	 */
	private SparseArray<View>[]	scrapViews;
	private int					viewTypeCount;
	private SparseArray<View>	defaultScrap;

	private View[]				activeViews		= new View[0];
	private int[]				activeViewTypes	= new int[0];

	/**
	 * Set the type count for the view recycler
	 * 
	 * @param viewTypeCount greater than 0
	 */
	public void setViewTypeCount(int viewTypeCount)
	{
		if (viewTypeCount < 1)
			throw new IllegalArgumentException(
					"Can't have a viewTypeCount < 1");
		// noinspection unchecked
		SparseArray<View>[] scrapViews = new SparseArray[viewTypeCount];
		for (int i = 0; i < viewTypeCount; i++)
			scrapViews[i] = new SparseArray<View>();
		this.viewTypeCount = viewTypeCount;
		// When there is only one type, this heap is used directly and viewType is ignored.
		defaultScrap = scrapViews[0];
		this.scrapViews = scrapViews;
	}

	protected boolean isValidType(int viewType)
	{
		// Negative types are never scrapped. Cleared active slots are marked -1.
		return viewType >= 0;
	}

	/**
	 * Get a view of a specific type from the scrap heap.
	 * 
	 * @param position position of the view in the listview
	 * @param viewType the type of view to scrap from
	 */
	View getScrapView(int position, int viewType)
	{
		if (viewTypeCount == 1)
		{
			return retrieveFromScrap(defaultScrap, position);
		}
		else if (viewType >= 0 && viewType < scrapViews.length)
		{
			return retrieveFromScrap(scrapViews[viewType], position);
		}
		return null;
	}

	/**
	 * Push a view of a specific type into the scrap heap, mark it as dismissable.
	 * 
	 * @param scrap the view to reuse
	 * @param position the position in the listview
	 * @param viewType the type of view it is
	 */
	void addScrapView(View scrap, int position, int viewType)
	{
		if (viewTypeCount == 1)
		{
			defaultScrap.put(position, scrap);
		}
		else
		{
			scrapViews[viewType].put(position, scrap);
		}

		// Clears the previous row's accessibility delegate. setAccessibilityDelegate exists only
		// from API 14.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			scrap.setAccessibilityDelegate(null);

	}

	/**
	 * Clear the active views, scrapping them into their correct place in the scrap heap
	 */
	void scrapActiveViews()
	{
		final View[] activeViews = this.activeViews;
		final int[] activeViewTypes = this.activeViewTypes;
		final boolean multipleScraps = viewTypeCount > 1;
		SparseArray<View> scrapViews = defaultScrap;
		final int count = activeViews.length;
		for (int i = count - 1; i >= 0; i--)
		{
			final View victim = activeViews[i];
			if (victim != null)
			{
				final int whichScrap = activeViewTypes[i];

				// Clearing the slot makes a repeat call skip this view.
				activeViews[i] = null;
				activeViewTypes[i] = -1;

				if (isValidType(whichScrap))
				{
					if (multipleScraps)
					{
						scrapViews = this.scrapViews[whichScrap];
					}
					// The key is the slot index in activeViews, not an adapter position.
					scrapViews.put(i, victim);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
						victim.setAccessibilityDelegate(null);
				}
			}
		}
		trimScrap();
	}

	/**
	 * Trim the scrap heap, removing the farthest views in the set first.
	 */
	private void trimScrap()
	{
		// Each heap keeps at most N views. For example, with 5 scrap views and N = 3, the two
		// highest keys go.
		final int N = activeViews.length;
		final int viewTypeCount = this.viewTypeCount;
		final SparseArray<View>[] scrapViews = this.scrapViews;

		for (int i = 0; i < viewTypeCount; i++)
		{
			final SparseArray<View> scrap = scrapViews[i];
			final int scrapCount = scrap.size();
			final int extras = scrapCount - N;
			int index = scrapCount - 1;
			for (int j = 0; j < extras; j++)
			{
				// SparseArray keys are sorted ascending, so this removes the farthest positions
				// first.
				scrap.remove(scrap.keyAt(index--));
			}
		}
	}

	/**
	 * Retrieve a targeted item from the scrap heap, if possible.
	 * 
	 * @param scrap the target scrap heap
	 * @param position the ideal position in the listview to find the view
	 * @return the view as it was when it was pushed onto the scrap heap
	 */
	static View retrieveFromScrap(SparseArray<View> scrap, int position)
	{
		// An exact position match returns the view that last showed that row.
		int size = scrap.size();
		if (size > 0)
		{
			// See if we still have a view for this position.
			for (int i = 0; i < size; i++)
			{
				int fromPosition = scrap.keyAt(i);
				View view = scrap.get(fromPosition);
				if (fromPosition == position)
				{
					scrap.remove(fromPosition);
					return view;
				}
			}
			// The fallback view belongs to another position, so the caller must rebind all of its
			// data.
			int index = size - 1;
			View r = scrap.valueAt(index);
			scrap.remove(scrap.keyAt(index));
			return r;
		}
		else
		{
			return null;
		}
	}
}

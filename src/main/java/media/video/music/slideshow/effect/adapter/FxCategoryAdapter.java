/*
 * Lists material categories, each with its name, a cover image fetched by the application-wide
 * image loader, and a marker driven by version codes. The list is replaced through setCategories
 * or extended through appendCategories, and both refresh the view. Binding a row also has a side
 * effect: when a category's old code is 0, getView passes it to the CategoryListener's
 * saveCategory. Rows reuse recycled views through a holder stored in the view's tag.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.gsonentity.MaterialCategory;
import media.video.music.slideshow.effect.manager.CategoryListener;
import media.video.music.slideshow.effect.util.ImageLoaderUtil;

public class FxCategoryAdapter extends BaseAdapter {


	class CategoryViewHolder {
		TextView title;
		ImageView cover;
		ImageView marker;
	}

	private List<MaterialCategory> categories;
	private int mode;
	private Context context;

	private LayoutInflater inflater;
	private CategoryListener categoryListener;
	private Boolean selectable = false;
	private DisplayImageOptions imageOptions;

	public FxCategoryAdapter(Context context, Boolean selectable, int mode, CategoryListener categoryListener) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.mode = mode;
        this.selectable = selectable;
		this.categoryListener = categoryListener;
		// Built once and shared by every row, with ic_load_bg as the placeholder drawable.
		imageOptions = ImageLoaderUtil.createDisplayOptions(R.drawable.ic_load_bg, true, true, true);
	}

	public void setCategories(List<MaterialCategory> categories) {
		this.categories = categories;
		notifyDataSetChanged();
	}

    /**
     * A null argument is ignored. With no current list, the passed list itself is adopted, so
     * later appends add into that same list object.
     */
    public void appendCategories(List<MaterialCategory> categories) {
        if (categories != null) {
            if (this.categories == null) {
                this.categories = categories;
                notifyDataSetChanged();
                return;
            }
            this.categories.addAll(categories);
            notifyDataSetChanged();
        }
    }

	@Override
	public int getCount() {
		return categories != null ? categories.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getCategory(position);
	}

	public MaterialCategory getCategory(int position) {
		// Returns null when no list is set; an out-of-range position still throws from List.get.
		return categories != null ? categories.get(position) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CategoryViewHolder holder;
		if (convertView == null) {
			holder = new CategoryViewHolder();
			convertView = inflater.inflate(R.layout.adapter_fx_category, null);
			holder.title = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.tv_title);
			holder.cover = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.cover);
			holder.marker = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.marker);
			convertView.setTag(holder);
		} else {
			holder = (CategoryViewHolder) convertView.getTag();
		}

		MaterialCategory category = getCategory(position);

		holder.title.setText(category.getName());
		VideoEditorApplication.getImageLoader().displayImage(category.getIcon_url(), holder.cover, imageOptions);
		
		// The marker is decided per bind from the codes. Old code 0 hides it and hands the
		// category to the listener. Ver 5 over old 3 shows it. Ver 3 with old 3 hides it.
		if(category.getOld_code() == 0) {
			holder.marker.setVisibility(View.GONE);
			// This runs on every bind of such a row, including when it scrolls back into view, so
			// the listener may receive the same category many times.
			categoryListener.saveCategory(category);
		}else if(category.getVer_code() > category.getOld_code()) {
			holder.marker.setVisibility(View.VISIBLE);
		}else {
			holder.marker.setVisibility(View.GONE);
		}

		return convertView;
	}

}

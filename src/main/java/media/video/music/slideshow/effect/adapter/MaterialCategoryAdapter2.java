/*
 * Lists material categories, each with a name, a cover image loaded from the category's icon URL,
 * and a "new" marker. setCategories replaces the list and appendCategories extends it, and both
 * refresh the view. The marker compares the category's version code with its stored old code. Rows
 * whose old code is 0 are handed to the CategoryClickListener's saveCategory while they are being
 * bound.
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
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.gsonentity.MaterialCategory;
import media.video.music.slideshow.effect.manager.CategoryClickListener;
import media.video.music.slideshow.effect.util.ImageLoaderUtil;

public class MaterialCategoryAdapter2 extends BaseAdapter {
    private List<MaterialCategory> categories;
    private Context context;
    private int displayMode;
    private LayoutInflater inflater;
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    private CategoryClickListener categoryListener;

    private Boolean flag = false;

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    public MaterialCategoryAdapter2(Context context, Boolean flag, int displayMode,
            CategoryClickListener categoryListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.displayMode = displayMode;
        this.flag = flag;
        this.categoryListener = categoryListener;
        // The display options use ic_load_bg as the placeholder image for covers.
        imageOptions = ImageLoaderUtil.createDisplayOptions(R.drawable.ic_load_bg, true, true, true);
    }

    public void setCategories(List<MaterialCategory> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    public void appendCategories(List<MaterialCategory> categories) {
        if (categories != null) {
            if (this.categories == null) {
                // The first append adopts the caller's list by reference, so later appends add
                // into that same list object.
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

    public MaterialCategory getCategory(int position) {
        // When categories is set, an out-of-range position throws from List.get.
        return categories != null ? categories.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder holder;
        if (convertView == null) {
            holder = new CategoryViewHolder();

            convertView = inflater.inflate(R.layout.adapter_fx_category, null);
            holder.nameView = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.tv_title);
            holder.coverView = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.cover);
            holder.markerView = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.marker);
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }
        MaterialCategory category = getCategory(position);
        // category is non-null here, since getView is only called for positions below getCount,
        // which is 0 while categories is null.
        holder.nameView.setText(category.getName());

        VideoEditorApplication.getComponent().displayImage(category.getIcon_url(), holder.coverView, imageOptions);

        // An old_code of 0 hides the marker and calls saveCategory during binding. This happens
        // on every bind of that row, not on a tap.
        if (category.getOld_code() == 0) {
            holder.markerView.setVisibility(View.GONE);
            categoryListener.saveCategory(category);
        } else if (category.getVer_code() > category.getOld_code()) {
            holder.markerView.setVisibility(View.VISIBLE);
        } else {
            holder.markerView.setVisibility(View.GONE);
        }
        return convertView;
    }

    class CategoryViewHolder {
        TextView nameView;
        ImageView coverView;
        ImageView markerView;
    }
}

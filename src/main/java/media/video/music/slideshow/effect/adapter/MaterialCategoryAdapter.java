/*
 * Feeds a grid of material categories in which each cell shows a title, a cover image and a marker
 * icon. Categories are set at once through setCategories or built up through appendCategories.
 * getView recycles cells through MaterialCategoryHolder and sizes each newly inflated cell as a
 * square from the screen width. A category whose old code is 0 hides the marker and is handed to
 * the CategoryCache listener. Otherwise the marker shows only when the version code is above the
 * old code.
 */
package media.video.music.slideshow.effect.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.manager.CategoryCache;
import media.video.music.slideshow.effect.gsonentity.MaterialCategory;
import media.video.music.slideshow.effect.tool.DensityUtil;
import media.video.music.slideshow.effect.util.ImageLoaderUtil;

public class MaterialCategoryAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<MaterialCategory> categories;
    private Context context;
    private Boolean checkable = false;
    private int itemStyle;
    private CategoryCache categoryListener;
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;

    @Override
    public Object getItem(int i) {
        return getCategory(i);
    }

    public MaterialCategoryAdapter(Context context, Boolean checkable, int style, CategoryCache listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.itemStyle = style;
        this.checkable = checkable;
        this.categoryListener = listener;
        // Built once and reused for every cover image this adapter displays.
        imageOptions = ImageLoaderUtil.createDisplayOptions(R.drawable.ic_load_bg, true, true, true);
    }

    /**
     * Accepts null, which makes getCount report 0.
     */
    public void setCategories(List<MaterialCategory> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    /**
     * A null argument is ignored. When no list exists yet, the passed list object itself is
     * adopted, so later appends add into that same object.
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

    public MaterialCategory getCategory(int position) {
        // Returns null only when no list is set. An out-of-range position on a set list throws.
        return categories != null ? categories.get(position) : null;
    }

    class MaterialCategoryHolder {
        public LinearLayout containerLayout;
        public CardView cardView;
        public RelativeLayout materialLayout;
        public FrameLayout previewLayout;
        TextView titleView;
        ImageView coverView;
        ImageView markerView;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        MaterialCategoryHolder holder;
        // Sizing happens only when a cell is first inflated. Recycled cells keep the sizes set
        // here and only get their contents rebound below.
        if (convertView == null) {
            holder = new MaterialCategoryHolder();
            convertView = inflater.inflate(R.layout.adapter_music_category, null);
            holder.containerLayout = (LinearLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.ll_material_music_category_item);
            holder.cardView = (CardView) convertView.findViewById(media.video.music.slideshow.effect.R.id.fl_material_material_item);
            holder.materialLayout = (RelativeLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.rl_material_material_item);
            holder.previewLayout = (FrameLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.fl_preview_material_item);
            holder.titleView = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.tv_music_category_title);
            holder.coverView = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.iv_music_category_cover);
            holder.markerView = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.iv_music_category_marker);
            convertView.setTag(holder);

            int screenWidth = VideoEditorApplication.getScreenWidth(context, true);
            int padding = DensityUtil.dpToPx(context, 30.0F);
            // Example: if the screen width is 1080 px and dpToPx gives 90 px for 30 dp, then
            // containWidth is (1080 - 90) / 2 = 495. The container is then 495 by 495.
            int containWidth = (screenWidth - padding) / 2;
            AbsListView.LayoutParams framLayoutParams = new AbsListView.LayoutParams(containWidth, containWidth);
            holder.containerLayout.setLayoutParams(framLayoutParams);

            int marginValue = context.getResources().getInteger(R.integer.material_grid_margin2);
            int margin = DensityUtil.dpToPx(context, marginValue);
            // The preview is a square inset by the margin on each side. Example: with a 12 px
            // margin and a 495 px cell it is 495 - 24 = 471 px wide and high.
            RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(containWidth - margin * 2, containWidth - margin * 2);
            holder.previewLayout.setLayoutParams(previewLayoutParams);

            convertView.setTag(holder);
        } else {
            holder = (MaterialCategoryHolder) convertView.getTag();
        }

        MaterialCategory category = getCategory(position);
        holder.titleView.setText(category.getName());
        VideoEditorApplication.getInstance().displayImage(category.getIcon_url(), holder.coverView, imageOptions);
        // Example: old code 0 hides the marker, old 3 with version 5 shows it, and old 5 with
        // version 5 hides it.
        if (category.getOld_code() == 0) {
            holder.markerView.setVisibility(View.GONE);
            // Runs on every bind of such a cell, including each time it scrolls back into view.
            categoryListener.saveCategory(category);
        } else if (category.getVer_code() > category.getOld_code()) {
            holder.markerView.setVisibility(View.VISIBLE);
        } else {
            holder.markerView.setVisibility(View.GONE);
        }
        return convertView;
    }
}

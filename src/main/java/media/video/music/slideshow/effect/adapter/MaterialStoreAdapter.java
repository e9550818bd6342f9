/*
 * Backs a list of material store categories in which each entry label picks one of three row
 * kinds: a "tips" banner built from its own layout and handed to a callback, an "ad" row filled
 * from a native ad source, or a category row showing name, icon, item count and a new-content
 * marker. For category rows, getView matches the label against string resources to choose which
 * count slot and which pair of remote and local versions to use. Counts are read once in the
 * constructor, except stickers, whose count is read from preferences on every bind. One fetched ad
 * is cached in the adapter and reused by every later ad row.
 */
package media.video.music.slideshow.effect.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.mnt.Ad;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.ads.AdUtil;
import media.video.music.slideshow.effect.ads.BaiduAdMaterialStore;
import media.video.music.slideshow.effect.ads.BatMobiMaterialStore;
import media.video.music.slideshow.effect.ads.FaceBookNativeAdForMaterialStore;
import media.video.music.slideshow.effect.control.MaterialVersionChecker;
import media.video.music.slideshow.effect.util.ImageLoaderUtil;

public class MaterialStoreAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Row labels in display order; "tips" and "ad" are sentinel entries, and any other label is
     * shown as the row name.
     */
    private ArrayList<String> categories;
    /**
     * Drawable resource ids parallel to categories, cast to int in getView, so each element must
     * be an Integer at the same index as its label.
     */
    private ArrayList categoryIcons;
    private DisplayImageOptions displayOptions;
    private InitViewCallback initListener;
    /**
     * Count text per category, indexed in getView as 0 theme, 1 music, 2 fx, 3 text effect, 4
     * audio and 5 font.
     */
    private String[] categoryCounts;

    public interface InitViewCallback {
        /**
         * Called with each newly inflated tips view so the caller can fill its flipper and
         * indicator.
         */
        void initView(View view);
    }

    public MaterialStoreAdapter(Context context, InitViewCallback listener, ArrayList<String> categories, ArrayList icons) {
        this.context = context;
        this.categories = categories;
        this.categoryIcons = icons;
        inflater = LayoutInflater.from(context);
        displayOptions = ImageLoaderUtil.createDisplayOptions(R.drawable.ic_load_bg, true, true, true);
        this.initListener = listener;
        // Counts are read only once, here, and getView indexes up to 5, so the array needs at
        // least six entries.
        this.categoryCounts = AppSettings.getMaterialCounts(context);
    }

    @Override
    public int getCount() {
        // A null label list yields an empty list instead of throwing.
        return categories == null ? 0 : categories.size();
    }

    public String getCategory(int position) {
        return categories.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the label list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (categories.get(position).equals("tips")) {
            // A tips row is inflated when there is nothing to recycle or when it sits at position
            // 0; otherwise the passed view is returned as it is.
            if (convertView == null || position == 0) {
                AdViewHolder adViewHolder = new AdViewHolder();

                convertView = this.inflater.inflate(
                        R.layout.fragment_vs_contest_new_tips_item, null);

                adViewHolder.advFlipper = (ViewFlipper) convertView.findViewById(R.id.home_advFlipper);
                adViewHolder.advIndicator = (LinearLayout) convertView.findViewById(R.id.adv_ind);
                initListener.initView(convertView);
            }

        } else {
            ItemViewHolder holder;
            // A recycled view is reused only when it carries an ItemViewHolder tag; any other view
            // is replaced by a fresh inflation.
            if (convertView != null && convertView.getTag() instanceof ItemViewHolder) {
                holder = (ItemViewHolder) convertView.getTag();

            } else {
                holder = new ItemViewHolder();

                // Passing the parent with attachToRoot false applies its layout params without
                // attaching, since the list attaches row views itself.
                convertView = inflater.inflate(R.layout.material_store_list_item,
                        parent, false);
                holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_material_category_item_root);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.tv_name_material_item);
                holder.countView = (TextView) convertView.findViewById(R.id.tv_count_material_item);
                holder.coverView = (ImageView) convertView
                        .findViewById(R.id.iv_cover_material_item);
                holder.markerView = (ImageView) convertView
                        .findViewById(R.id.master_marker);
                holder.adChoicesView = (LinearLayout) convertView
                        .findViewById(R.id.ad_choices);
                convertView.setTag(holder);
            }
            if (categories.get(position).equals("ad")) {
                // Ad rows reuse the category row widgets, so each branch below must reset anything
                // the other one changed.
                bindAdView(holder.rootLayout, holder.coverView, holder.nameView, holder.countView, holder.adChoicesView);
            } else {
                // Needed because bindAdView may have hidden this root when the view was last used
                // for an ad row.
                holder.rootLayout.setVisibility(View.VISIBLE);
                holder.nameView.setText(categories.get(position));
                // Stores the row position on the root layout for code that reads it back from the
                // view.
                holder.rootLayout.setTag(Integer.valueOf(position));
                // Clears any ad icon loaded into this image on an earlier ad bind, so the category
                // background shows through.
                holder.coverView.setImageDrawable(null);
                holder.coverView.setBackgroundResource((int) categoryIcons
                        .get(position));
                // Labels are compared with localized strings, so the list must be built from the
                // same resources for any branch to match.
                if (categories.get(position).equals(
                        context.getString(R.string.material_category_theme))) {
                    // The marker shows only when the remote version is strictly newer than the
                    // stored one; for example, 5 against a stored 4 shows it, while 5 against 5
                    // hides it.
                    if (MaterialVersionChecker.themeVersion > AppSettings
                            .getThemeVersion(context)) {
                        holder.markerView.setVisibility(View.VISIBLE);
                    } else {
                        holder.markerView.setVisibility(View.GONE);
                    }
                    holder.countView.setVisibility(View.VISIBLE);
                    holder.countView.setText(categoryCounts[0]);
                } else if (categories.get(position).equals(
                        context.getString(R.string.toolbox_music))) {
                    if (MaterialVersionChecker.musicVersion > AppSettings
                            .getMusicVersion(context)) {
                        holder.markerView.setVisibility(View.VISIBLE);
                    } else {
                        holder.markerView.setVisibility(View.GONE);
                    }
                    holder.countView.setVisibility(View.VISIBLE);
                    holder.countView.setText(categoryCounts[1]);
                } else if (categories.get(position).equals(
                        context.getString(R.string.editor_fx))) {
                    if (MaterialVersionChecker.fxVersion > AppSettings
                            .getFxVersion(context)) {
                        holder.markerView.setVisibility(View.VISIBLE);
                    } else {
                        holder.markerView.setVisibility(View.GONE);
                    }
                    holder.countView.setVisibility(View.VISIBLE);
                    holder.countView.setText(categoryCounts[2]);
                } else if (categories.get(position).equals(
                        context.getString(R.string.config_text_toolbox_effect))) {
                    if (MaterialVersionChecker.subtitleVersion > AppSettings
                            .getTextStyleVersion(context)) {
                        holder.markerView.setVisibility(View.VISIBLE);
                    } else {
                        holder.markerView.setVisibility(View.GONE);
                    }
                    holder.countView.setVisibility(View.VISIBLE);
                    holder.countView.setText(categoryCounts[3]);
                } else if (categories.get(position).equals(
                        context.getString(R.string.material_category_sticker))) {

                    if (MaterialVersionChecker.stickerVersion > AppSettings
                            .getStickerVersion(context)) {
                        holder.markerView.setVisibility(View.VISIBLE);
                    } else {
                        holder.markerView.setVisibility(View.GONE);
                    }
                    holder.countView.setVisibility(View.VISIBLE);
                    // The sticker count comes from preferences on every bind instead of from
                    // categoryCounts, defaulting to 100 when the key is absent.
                    SharedPreferences pref = VideoEditorApplication.getInstance().getSharedPreferences("material_update_info",
                            Context.MODE_PRIVATE);
                    holder.countView.setText(pref.getInt("stickerCount", 100) + "");
                } else if (categories.get(position).equals(
                        context.getString(R.string.material_category_audio))) {
                    if (MaterialVersionChecker.soundVersion > AppSettings
                            .getAudioVersion(context)) {
                        holder.markerView.setVisibility(View.VISIBLE);
                    } else {
                        holder.markerView.setVisibility(View.GONE);
                    }
                    holder.countView.setVisibility(View.VISIBLE);
                    holder.countView.setText(categoryCounts[4]);
                } else if (categories.get(position).equals(
                        context.getString(R.string.material_category_font))) {
                    // The font and the last category have no version check, so the marker is left
                    // as it was.
                    holder.countView.setVisibility(View.VISIBLE);
                    holder.countView.setText(categoryCounts[5]);
                } else if (categories.get(position).equals(
                        context.getString(R.string.config_text_toolbox_gip))) {
                    holder.countView.setVisibility(View.VISIBLE);
                    // This category always shows a fixed count.
                    holder.countView.setText("999");
                }

            }
        }
        return convertView;
    }

    /**
     * Cached widget lookups for a category or ad row, stored as the row view's tag.
     */
    private class ItemViewHolder {
        public RelativeLayout rootLayout;
        public TextView nameView;
        public TextView countView;
        public ImageView coverView;
        public ImageView markerView;
        public LinearLayout adChoicesView;
    }

    /**
     * Widgets of the tips banner, filled on inflation.
     */
    public class AdViewHolder {
        public ViewFlipper advFlipper;
        public LinearLayout advIndicator;
    }

    /**
     * Holds the first ad taken from BatMobiMaterialStore; it is never cleared here, so every ad
     * row shows that same ad.
     */
    private Ad cachedBatMobiAd = null;

    /**
     * The root is made visible first. When BaiduAdMaterialStore reports loaded, nothing else is
     * bound and the row keeps whatever icon and text it already had. Otherwise the row shows the
     * BatMobi ad or is hidden.
     */
    public void bindAdView(View adRooyView, ImageView icon, TextView adTitle, TextView adNotice, LinearLayout adChoiceView) {
        adRooyView.setVisibility(View.VISIBLE);
        if (!BaiduAdMaterialStore.getInstance().isLoaded()) {
            if (FaceBookNativeAdForMaterialStore.getInstace().isLoaded()) {
                // Facebook ads are not bound in this list
            }
            if (BatMobiMaterialStore.getInstance().isLoaded()) {
                // Fetches an ad only when none is cached, so repeated binds do not consume further
                // ads from the store.
                if (cachedBatMobiAd == null) {
                    cachedBatMobiAd = BatMobiMaterialStore.getInstance().getNextNativeAd();
                }
                if (cachedBatMobiAd != null) {
                    // Bind the views with the ad object
                    MobclickAgent.onEvent(context, "ADS_MATERIAL_STORE_BATMOBI_SHOW");
                    // RGB_565 stores two bytes per pixel, half of ARGB_8888, and the icon is
                    // cached both in memory and on disk.
                    DisplayImageOptions options2 = new DisplayImageOptions.Builder()
                            .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
                            .cacheOnDisk(true).considerExifParams(true).build();

                    VideoEditorApplication.getInstance().displayImage(cachedBatMobiAd.getIcon(), icon, options2);
                    // The title is built by AdUtil from the ad name, a source tag and the store
                    // id.
                    adTitle.setText( AdUtil.showAdNametitle(context,cachedBatMobiAd.getName(),"BM",""+ BatMobiMaterialStore.getInstance().mBatMobiID));
                    adNotice.setText("AD");
                    // Hands the row root and the ad to the native ad object so it can attach its
                    // handling to that view.
                    BatMobiMaterialStore.getInstance().mBatNativeAd.registerView(adRooyView, cachedBatMobiAd);
                } else {
                    // No ad is available although the store is loaded, so the row is hidden.
                    adRooyView.setVisibility(View.GONE);

                }
            } else {
                // The store has not loaded yet, so the row is hidden until a later bind.
                adRooyView.setVisibility(View.GONE);
            }
        }
    }
}

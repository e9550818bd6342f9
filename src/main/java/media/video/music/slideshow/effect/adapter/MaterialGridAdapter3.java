/*
 * Feeds a two-column grid of downloaded materials, inflating a fresh cell for each position,
 * sizing it from the screen width and filling it with the material's name, icon and a remove
 * button. A tap on remove opens a confirmation dialog. On confirm, a background thread deletes the
 * material's stored download record and its entries in the application's task list and material
 * map, then publishes an event on MessageBus. Meanwhile the UI thread drops the item from the list
 * and refreshes. The fields holdPosition, holdHidden, scrollDirection and slideDistance are read
 * by getView to hide one cell and slide the cells on one side of it. Their defaults of -1, false,
 * -1 and 0 hide nothing and slide nothing.
 */
package media.video.music.slideshow.effect.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.playback.MessageBus;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.imagecache.ImageLoader;
import media.video.music.slideshow.effect.tool.Clickable;
import media.video.music.slideshow.effect.tool.DensityUtil;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.ImageLoaderUtil;

public class MaterialGridAdapter3 extends BaseAdapter {
    private List<Material> materials;
    private LayoutInflater inflater;
    private Context context;
    public ImageLoader cacheManager;
    private int columnCount;
    private Material selectedMaterial = null;
    /**
     * Reads the cell's position from the tag that getView put on the button. It skips the tap
     * while a confirmation dialog is already showing, so repeated taps do not stack dialogs.
     */
    private View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (confirmDialog == null || !confirmDialog.isShowing()) {
                confirmRemove(position);
            }
        }
    };
    /**
     * Holds the last dialog opened by confirmRemove; it stays null until the first remove tap.
     */
    private Dialog confirmDialog = null;
    private DisplayImageOptions imageOptions;
    private List<Material> pendingMaterials = new ArrayList<>();
    private boolean enabled = true;

    /**
     * Pixel offset used by the slide animations in getView; at its default of 0 a slide causes no
     * visible movement.
     */
    private int slideDistance;
    /**
     * -1 disables sliding, 1 moves cells after holdPosition up by slideDistance, and 0 moves cells
     * before it down.
     */
    private int scrollDirection = -1;
    private int selectedIndex = -1;
    /**
     * Index of the cell whose icon, name and remove button are hidden; -1 matches no position.
     */
    private int holdPosition = -1;
    private boolean animationEnabled = true;
    /**
     * When true, the cell at holdPosition is drawn normally instead of being hidden.
     */
    private boolean holdHidden = false;

    /**
     * The list is stored as given, not copied, so removals made in confirmRemove also change the
     * caller's list.
     */
    public MaterialGridAdapter3(Context context, List<Material> materials, int columnCount) {
        inflater = LayoutInflater.from(context);
        cacheManager = new ImageLoader(context);
        this.materials = materials;
        this.context = context;
        this.columnCount = columnCount;
        this.imageOptions = ImageLoaderUtil.createDisplayOptions(R.drawable.ic_load_bg, true, true, true);
    }

    /**
     * A null list is allowed here because getCount then reports an empty grid.
     */
    public void setMaterials(List<Material> materials) {
        this.materials = materials;
        notifyDataSetChanged();
    }

    private void cleanCache() {
        LogUtil.debug("cleanCacheTest", "EditListAdapter(EditorChoose)  clean");
        if (cacheManager != null)
            cacheManager.clearCache();
    }

    public void clearCache() {
        cleanCache();
    }

    @Override
    public int getCount() {
        return materials != null ? materials.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return materials.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids of later items shift down by one after a removal.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        // convertView is always replaced by a newly inflated cell. As a result, no recycled cell
        // carries hidden views or a filled-after animation over from another position.
        convertView = inflater.inflate(R.layout.emoji_setting_item, null);
        viewHolder.itemLayout = (LinearLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.ll_material_theme_fx_sticker_item);
        viewHolder.cardView = (CardView) convertView.findViewById(media.video.music.slideshow.effect.R.id.fl_material_material_item);
        viewHolder.materialLayout = (RelativeLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.rl_material_material_item);
        viewHolder.previewLayout = (FrameLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.fl_preview_material_item);
        viewHolder.iconView = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.iv_material_icon);
        viewHolder.removeButton = (Button) convertView.findViewById(media.video.music.slideshow.effect.R.id.btn_remove_emoji_setting_item);
        viewHolder.nameView = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.tv_material_name);

        // The cell width splits the screen, minus 30 dp of spacing, into two columns. For example,
        // on a 1080 px screen at density 3 the spacing is 90 px, giving (1080 - 90) / 2 = 495 px.
        int width = (VideoEditorApplication.getScreenWidth(context, true) - DensityUtil.dpToPx(context, 30)) / 2;
        int textHeight = context.getResources().getInteger(R.integer.material_grid_text_height);
        // The cell height is the square width plus room for the name text, converted from dp.
        AbsListView.LayoutParams llLayout = new AbsListView.LayoutParams(width, width + DensityUtil.dpToPx(context, textHeight));
        viewHolder.itemLayout.setLayoutParams(llLayout);

        int margin = DensityUtil.dpToPx(context, context.getResources().getInteger(R.integer.material_grid_margin2));
        // The preview is a square inset by the margin on every side; with a 495 px cell and a 15
        // px margin it is 465 by 465.
        RelativeLayout.LayoutParams rlLayout = new RelativeLayout.LayoutParams(width - (margin * 2), width - (margin * 2));
        viewHolder.previewLayout.setLayoutParams(rlLayout);

        // The icon takes 35/47 of the cell width using integer division; for 495 px that is 17325
        // / 47, which is 368 px.
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(width * 35 / 47, width * 35 / 47);
        layout.gravity = Gravity.CENTER;
        viewHolder.iconView.setLayoutParams(layout);


        if (animationEnabled) {
            LogUtil.info("EmojiSettingAdapter", "position == " + position);
            LogUtil.info("EmojiSettingAdapter", "holdPosition == " + holdPosition);
            if (position == holdPosition && holdHidden != true) {
                // INVISIBLE rather than GONE keeps the hidden cell's space in the layout, so its
                // neighbours do not move.
                viewHolder.iconView.setVisibility(View.INVISIBLE);
                viewHolder.removeButton.setVisibility(View.INVISIBLE);
                viewHolder.nameView.setVisibility(View.INVISIBLE);
            }

            if (scrollDirection != -1) {
                if (scrollDirection == 1) {
                    if (position > holdPosition) {
                        convertView.startAnimation(createSlideAnimation(0, -slideDistance));
                    }
                } else if (scrollDirection == 0) {
                    if (position < holdPosition) {
                        convertView.startAnimation(createSlideAnimation(0, slideDistance));
                    }
                }
            }
        }

        // This bounds check keeps getView from failing when it is called for a position the
        // current list no longer has.
        if (materials != null && materials.size() > position) {
            selectedMaterial = materials.get(position);
            viewHolder.nameView.setText(selectedMaterial.getMaterial_name());
            // The position travels in the button tag because the single shared listener cannot
            // tell cells apart otherwise.
            viewHolder.removeButton.setTag(position);
            viewHolder.removeButton.setOnClickListener(removeClickListener);
            VideoEditorApplication.getInstance().displayImage(selectedMaterial.getMaterial_icon(), viewHolder.iconView, imageOptions);
        }

        return convertView;
    }

    /**
     * Shows a type-specific warning: 5 is a theme, 10 an effect, 8 a text style and 1 a sticker.
     * Any other type leaves the tip empty but still opens the dialog.
     */
    private void confirmRemove(final int position) {

        if (materials != null && position < materials.size()) {
            selectedMaterial = materials.get(position);
            String tip = "";
            if (selectedMaterial.getMaterial_type() == 5) {
                tip = context.getString(R.string.material_store_theme_remove_confirm);
            } else if (selectedMaterial.getMaterial_type() == 10) {
                tip = context.getString(R.string.material_store_fx_remove_confirm);
            } else if (selectedMaterial.getMaterial_type() == 8) {
                tip = context.getString(R.string.material_store_text_style_remove_confirm);
            } else if (selectedMaterial.getMaterial_type() == 8) {
                tip = context.getString(R.string.material_store_text_style_remove_confirm);
            } else if (selectedMaterial.getMaterial_type() == 1) {
                tip = context.getString(R.string.material_store_sticker_remove_confirm);
            }

            confirmDialog = DialogUtils.showMessageWithOk(context, tip, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id and type are copied before the item is removed below, so the
                    // background thread does not depend on the list's later contents.
                    final int id = materials.get(position).getId();
                    final int materialType = materials.get(position).getMaterial_type();
                    // Storage and map cleanup run off the UI thread. Any exception is printed and
                    // swallowed, so a failed delete still leaves the item removed from the grid.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                VideoEditorApplication.getInstance().getDownloadController().storage.deleteSiteInfo(id);
                                VideoEditorApplication.getInstance().getTaskList().remove("" + id);
                                VideoEditorApplication.getInstance().getMaterialMap().remove("" + id);
                                // event code 7 for removed themes, 2 for other materials
                                if (materialType == 5) {
                                    MessageBus.getInstance().publish(7, position);
                                } else {
                                    MessageBus.getInstance().publish(2, position);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    // The removal does not wait for the thread to finish. The index is checked
                    // again because the list may have changed while the dialog was open.
                    if (position > -1 && position < materials.size()) {
                        materials.remove(position);
                    }
                    notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * toX and toY are absolute pixel offsets from the view's own position, reached over 100 ms.
     * Fill-after keeps the cell at the end offset after the animation stops.
     */
    public Animation createSlideAnimation(int toX, int toY) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, toX, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, toY);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setFillAfter(true);
        animation.setDuration(100);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    /**
     * Groups the views looked up for one getView call; it is not stored on the cell as a tag.
     */
    private class ViewHolder {

        public LinearLayout itemLayout;
        public RelativeLayout materialLayout;
        public CardView cardView;
        public FrameLayout previewLayout;
        ImageView iconView;
        TextView nameView;
        Button removeButton;
    }

    public Clickable emptyCallback = new Clickable() {

    };

}

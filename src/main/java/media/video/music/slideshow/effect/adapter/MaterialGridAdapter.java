/*
 * Shows downloaded materials as a grid of cells, each with an icon, a name and a remove button,
 * and handles removing them. getView builds a fresh cell on every call, sizes it from the screen
 * width, binds the name and icon, and tags the remove button with the row index.
 * removeClickListener passes that index to showRemoveConfirm, which shows one confirmation dialog
 * at a time. Confirming clears the material's stored records and posts a bus message on a
 * background thread. The item is also removed from the list on the calling thread and the grid
 * redrawn. Hidden and sliding cells depend on holdPosition and animDirection, with
 * createSlideAnimation building the movement.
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

import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.playback.MessageBus;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.imagecache.ImageLoader;
import media.video.music.slideshow.effect.tool.BaseCallback;
import media.video.music.slideshow.effect.tool.DensityUtil;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.ImageLoaderUtil;

public class MaterialGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Created per adapter in the constructor. clearCache empties it.
     */
    public ImageLoader cache;
    public BaseCallback callback = new BaseCallback() {};
    private List<Material> materials;
    private Material selectedMaterial = null;
    private View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Integer row index set in getView. A dialog that is still showing
            // blocks another from opening.
            final int position = (Integer) v.getTag();
            if (confirmDialog == null || !confirmDialog.isShowing()) {
                showRemoveConfirm(position);
            }
        }
    };
    private Dialog confirmDialog = null;


    public MaterialGridAdapter(Context context, List<Material> materials, int gridType) {
        this.inflater = LayoutInflater.from(context);
        cache = new ImageLoader(context);
        this.materials = materials;
        this.context = context;
        this.gridType = gridType;
        // Built once and reused for every icon in the grid.
        imageOptions = ImageLoaderUtil.createDisplayOptions(R.drawable.ic_load_bg, true, true, true);
    }

    private void logAndClearCache() {
        LogUtil.debug("cleanCacheTest", "EditListAdapter(EditorChoose)  clean");
        // The field is public, so it may have been set to null from outside. The check skips
        // clearing in that case.
        if (null != cache) {
            cache.clearCache();
        }

    }

    public void clearCache() {
        logAndClearCache();
    }


    @Override
    public int getCount() {
        return materials != null ? materials.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        // Does no range or null check. Callers must pass a position below getCount().
        return materials.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The id is the position, so it shifts after a removal.
        return arg0;
    }

    private List<Material> pendingMaterials = new ArrayList<Material>();

    private boolean unusedFlag = true;

    private class MaterialGridHolder {
        public LinearLayout containerLayout;
        public CardView cardView;
        public RelativeLayout materialLayout;
        public FrameLayout previewLayout;
        ImageView iconView;
        Button removeButton;
        TextView nameView;
    }

    private int slideDistance;
    /**
     * animDirection 1 slides cells after holdPosition up, 0 slides cells before it down, and -1
     * means no sliding. A holdPosition of -1 matches no cell.
     */
    private int animDirection = -1;
    private int unusedPosition = -1;
    private int holdPosition = -1;
    private boolean animationEnabled = true;
    private boolean holdHidden = false;
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    private int gridType;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh cell is inflated on every call, so the hidden state and animations set below
        // apply only to the cells they are meant for.
        MaterialGridHolder holder = new MaterialGridHolder();
        convertView = inflater.inflate(R.layout.emoji_setting_item, null);
        holder.containerLayout = (LinearLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.ll_material_theme_fx_sticker_item);
        holder.cardView = (CardView) convertView.findViewById(media.video.music.slideshow.effect.R.id.fl_material_material_item);
        holder.materialLayout = (RelativeLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.rl_material_material_item);
        holder.previewLayout = (FrameLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.fl_preview_material_item);
        holder.iconView = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.iv_material_icon);
        holder.removeButton = (Button) convertView.findViewById(media.video.music.slideshow.effect.R.id.btn_remove_emoji_setting_item);
        holder.nameView = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.tv_material_name);
        holder.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        int screenWidth = VideoEditorApplication.getScreenWidth(context, true);
        int padding = DensityUtil.dpToPx(context, 30.0F);
        int containWidth = (screenWidth - padding) / 2;
        int textContainerHeight = DensityUtil.dpToPx(context, context.getResources().getInteger(R.integer.material_grid_text_height));
        // Example: a 1080 px screen with 90 px of padding gives containWidth 495. If the text
        // height resource comes to 120 px, the cell is 495 wide and 615 high.
        AbsListView.LayoutParams framLayoutParams = new AbsListView.LayoutParams(containWidth, containWidth + textContainerHeight);
        holder.containerLayout.setLayoutParams(framLayoutParams);

        int marginValue = context.getResources().getInteger(R.integer.material_grid_margin2);
        int margin = DensityUtil.dpToPx(context, marginValue);
        // The preview square is inset by the margin on each side. Example: a 12 px margin on a 495
        // px cell gives 471 by 471.
        RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(containWidth - margin * 2, containWidth - margin * 2);
        holder.previewLayout.setLayoutParams(previewLayoutParams);

        // The icon takes 35/47 of the cell width, in integer math: 495 * 35 = 17325, and 17325 /
        // 47 = 368 after truncation. Centre gravity keeps it in the middle of the preview.
        FrameLayout.LayoutParams iconViewParams = new FrameLayout.LayoutParams(containWidth * 35 / 47, containWidth * 35 / 47);
        iconViewParams.gravity = Gravity.CENTER;
        holder.iconView.setLayoutParams(iconViewParams);
        if (animationEnabled) {
            LogUtil.info("EmojiSettingAdapter", "position == " + position);
            LogUtil.info("EmojiSettingAdapter", "holdPosition == " + holdPosition);
            // INVISIBLE keeps the held cell's space while blanking its icon, button and name.
            if (position == holdPosition && !holdHidden) {
                holder.iconView.setVisibility(View.INVISIBLE);
                holder.removeButton.setVisibility(View.INVISIBLE);
                holder.nameView.setVisibility(View.INVISIBLE);
            }
            // Example: holdPosition 4 and animDirection 1 slide cells 5 and on up by slideDistance
            // pixels. Cells 0 to 3 stay put.
            if (animDirection != -1) {
                if (animDirection == 1) {
                    if (position > holdPosition) {
                        convertView.startAnimation(createSlideAnimation(0, -slideDistance));
                    }
                } else if (animDirection == 0) {
                    if (position < holdPosition) {
                        convertView.startAnimation(createSlideAnimation(0, slideDistance));
                    }
                }
            }
        }
        // A position past the end of the list leaves the cell blank, with no icon load and no
        // click handler.
        if (materials != null && materials.size() > position) {
            selectedMaterial = materials.get(position);
            holder.nameView.setText(selectedMaterial.getMaterial_name());
            holder.removeButton.setTag(position);
            holder.removeButton.setOnClickListener(removeClickListener);
            VideoEditorApplication.getInstance().displayImage(selectedMaterial.getMaterial_icon(), holder.iconView, imageOptions);
        }
        return convertView;
    }

    private void showRemoveConfirm(final int position) {
        // Re-checks the index, since the list may have changed after the button was tagged.
        if (materials != null && position < materials.size()) {
            String message = "";
            final Material material = materials.get(position);
            // Types 5, 10, 8 and 1 pick their own confirmation text. Any other type leaves the
            // message empty.
            if (material.getMaterial_type() == 5) {
                message = context.getString(R.string.material_store_theme_remove_confirm);
            } else if (material.getMaterial_type() == 10) {
                message = context.getString(R.string.material_store_fx_remove_confirm);
            } else if (material.getMaterial_type() == 8) {
                message = context.getString(R.string.material_store_text_style_remove_confirm);
            } else if (material.getMaterial_type() == 8) {
                message = context.getString(R.string.material_store_text_style_remove_confirm);
            } else if (material.getMaterial_type() == 1) {
                message = context.getString(R.string.material_store_sticker_remove_confirm);
            }
            confirmDialog = DialogUtils.showMessageWithOk(context, message, false, new View.OnClickListener() {
                public void onClick(View view) {
                    // The id is read from the list when OK is pressed.
                    final int id = materials.get(position).getId();
                    // Storage and map cleanup run off the calling thread. Any exception is printed
                    // and swallowed, and the removal below still happens.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                VideoEditorApplication.getInstance().getDownloadController().storage.deleteSiteInfo(id);
                                VideoEditorApplication.getInstance().getMaterialStates().remove(id + "");
                                VideoEditorApplication.getInstance().getTaskList().remove(id + "");
                                // Code 7 is posted for type 5 and code 2 for all other types, each
                                // with the removed row's position.
                                if (material.getMaterial_type() == 5) {
                                    MessageBus.getInstance().publish(7, position);
                                } else {
                                    MessageBus.getInstance().publish(2, position);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    // The bounds guard skips removal for a stale index. Redrawing afterwards gives
                    // the later cells new position tags.
                    if (position > -1 && position < materials.size()) {
                        materials.remove(position);
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Translates the view by dx, dy absolute pixels over 100 ms. Fill-after keeps it at the end
     * offset once the motion finishes.
     */
    public Animation createSlideAnimation(int dx, int dy) {
        TranslateAnimation anim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.ABSOLUTE, dx,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.ABSOLUTE, dy);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setFillAfter(true);
        anim.setDuration(100);
        anim.setInterpolator(new AccelerateInterpolator());
        return anim;
    }
}

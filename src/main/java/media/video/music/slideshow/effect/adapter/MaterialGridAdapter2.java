/*
 * Shows downloaded materials as a two-column grid of cards. Each cell is sized from the screen
 * width, and the icon is styled by gridType. A remove button on each cell opens a confirmation
 * dialog. On OK, the material's stored download record, state and task entries are dropped and a
 * MessageBus event is published on a background thread, while the row leaves the list on the UI
 * thread. getView also reads hold/scroll animation fields that hide one cell and slide the cells
 * on one side of it. The adapter owns an ImageLoader cache that clearCache empties.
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
import media.video.music.slideshow.effect.tool.AdapterCallback;
import media.video.music.slideshow.effect.tool.DensityUtil;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.ImageLoaderUtil;

public class MaterialGridAdapter2 extends BaseAdapter {
    private LayoutInflater inflater;

    private List<Material> materials;
    private Context context;
    private int gridType;
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;

    /**
     * Created per adapter in the constructor; clearCache and cleanCache empty it. Icons in getView
     * load through the application component instead.
     */
    public ImageLoader cacheManager;

    public AdapterCallback adapterCallback = new AdapterCallback() {
    };

    //for delete confirm
    private View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the position stored on the button during getView.
            int position = (Integer) v.getTag();
            if ((null == confirmDialog) || (!confirmDialog.isShowing())) {
                showRemoveConfirm(position);
            }
        }
    };
    private Dialog confirmDialog = null;
    private Material currentMaterial = null;


    //for animation
    private List<Material> items = new ArrayList<>();
    private boolean enabled = true;

    /**
     * -1 means no slide, 1 slides cells after holdPosition upward, and 0 slides cells before it
     * downward.
     */
    private int scrollDirection = -1;

    private int unusedIndex = -1;
    /**
     * At -1 no position matches, so no cell is hidden or used as the slide pivot.
     */
    private int holdPosition = -1;
    private int baseHeight;

    private boolean animationEnabled = true;
    private boolean holdHidden = false;

    public void clearCache(){
        cleanCache();
    }
    private void cleanCache(){
        LogUtil.debug("cleanCacheTest", "EditListAdapter(EditorChoose)  clean");
        if (cacheManager != null) {
            cacheManager.clearCache();
        }
    }

    public MaterialGridAdapter2(Context context, List<Material> materials, int gridType) {
        this.inflater = LayoutInflater.from(context);
        this.cacheManager = new ImageLoader(context);
        this.materials = materials;
        this.context = context;
        this.gridType = gridType;

        imageOptions = ImageLoaderUtil.createDisplayOptions(R.drawable.ic_load_bg, true, true, true);

    }

    public void setMaterials(List<Material> materials) {
        this.materials = materials;
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // Every call inflates a fresh view and ignores convertView, so the holder, layout params
        // and listener are rebuilt for each cell.
        MaterialViewHolder holder = new MaterialViewHolder();

        View v = inflater.inflate(R.layout.emoji_setting_item, null);

        holder.itemLayout = (LinearLayout) v.findViewById(media.video.music.slideshow.effect.R.id.ll_material_theme_fx_sticker_item);
        holder.cardView = (CardView) v.findViewById(media.video.music.slideshow.effect.R.id.fl_material_material_item);

        holder.materialLayout = (RelativeLayout) v.findViewById(media.video.music.slideshow.effect.R.id.rl_material_material_item);
        holder.previewLayout = (FrameLayout) v.findViewById(media.video.music.slideshow.effect.R.id.fl_preview_material_item);
        holder.iconView = (ImageView) v.findViewById(media.video.music.slideshow.effect.R.id.iv_material_icon);
        // Type 2 only fits the icon, type 3 adds the grid background to the preview and fits the
        // icon, and type 5 paints the background on both and keeps the icon's scale type.
        if (gridType == 2){
            holder.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }else if (gridType == 3){
            holder.previewLayout.setBackgroundColor(context.getResources().getColor
                    (R.color.material_store_grid_image_bg));
            holder.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }else if (gridType == 5){
            holder.previewLayout.setBackgroundColor(context.getResources().getColor
                    (R.color.material_store_grid_image_bg));
            holder.iconView.setBackgroundColor(context.getResources().getColor
                    (R.color.material_store_grid_image_bg));
        }
        holder.removeButton = (Button) v.findViewById(media.video.music.slideshow.effect.R.id.btn_remove_emoji_setting_item);
        holder.nameView = (TextView) v.findViewById(media.video.music.slideshow.effect.R.id.tv_material_name);

        // two columns with 30dp of total spacing
        int width = (VideoEditorApplication.getScreenWidth(context, true)-DensityUtil.dpToPx(context,30))/2;

        // The integer resource is read as dp, and the cell's height becomes width plus its pixel
        // value.
        int paddingButtom = context.getResources().getInteger(R.integer.material_grid_text_height);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                width,
                width+DensityUtil.dpToPx(context,paddingButtom)
        );
        holder.itemLayout.setLayoutParams(layoutParams);


        int margin = DensityUtil.dpToPx(context, context.getResources().getInteger(R.integer.material_grid_margin2));


        //预览的宽高
        RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(width - margin * 2, width - margin * 2);

        holder.previewLayout.setLayoutParams(previewParams);


        if (gridType == 2){
            // grid type 2 keeps the icon's own layout size
        }else if (gridType == 3){
            // The icon is 35/47 of the cell width in integer math; for example, 495 * 35 / 47 =
            // 368.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width * 35 / 47, width * 35 / 47);
            params.gravity = Gravity.CENTER;
            holder.iconView.setLayoutParams(params);
        }else if (gridType == 5){
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width * 35 / 47, width * 35 / 47);
            params.gravity = Gravity.CENTER;
            holder.iconView.setLayoutParams(params);
        }


        //general animation
        if (animationEnabled) {
            LogUtil.info("EmojiSettingAdapter", "position == " + position);
            LogUtil.info("EmojiSettingAdapter", "holdPosition == " + holdPosition);
            // INVISIBLE hides the held cell's content but keeps its space in the grid.
            if (position == holdPosition && !holdHidden) {
                holder.iconView.setVisibility(View.INVISIBLE);
                holder.removeButton.setVisibility(View.INVISIBLE);
                holder.nameView.setVisibility(View.INVISIBLE);
            }

            if (scrollDirection != -1) {
                if (scrollDirection == 1) {
                    // bottom to top
                    if (position > holdPosition) {
                        Animation animation;
                        // Cells after the held one move up by baseHeight and stay there, because
                        // of fillAfter.
                        animation = createSlideAnimation(0, -baseHeight);
                        v.startAnimation(animation);
                    }
                } else if (scrollDirection == 0) {
                    // top to bottom
                    if (position < holdPosition) {
                        Animation animation;
                        animation = createSlideAnimation(0, baseHeight);
                        v.startAnimation(animation);
                    }
                }
            }
        }

        // Outside the list's bounds the cell keeps the layout's default text and no remove
        // listener.
        if (materials != null && materials.size() > position) {
            // Keeps the material of the cell bound most recently.
            currentMaterial = materials.get(position);
            holder.nameView.setText(currentMaterial.getMaterial_name());

            // The position tag is what removeClickListener reads to find the material.
            holder.removeButton.setTag(position);
            holder.removeButton.setOnClickListener(removeClickListener);

            VideoEditorApplication.getComponent().displayImage(currentMaterial.getMaterial_icon(), holder.iconView, imageOptions);
        }
        return v;
    }


    private class MaterialViewHolder {
        public LinearLayout itemLayout;
        public RelativeLayout materialLayout;
        public FrameLayout previewLayout;
        ImageView iconView;
        Button   removeButton;
        TextView nameView;
        public CardView cardView;
    }

    private void showRemoveConfirm(final int position) {
        String prompt = "";
        if (materials != null && position < materials.size()) {
            final Material tapped = materials.get(position);
            // The prompt depends on material type: 5 is theme, 10 is fx, 8 is text style and 1 is
            // sticker. Any other type gets an empty prompt.
            if (tapped.getMaterial_type() == 5) {
                prompt = context.getString(R.string.material_store_theme_remove_confirm);
            } else if (tapped.getMaterial_type() == 10) {
                prompt = context.getString(R.string.material_store_fx_remove_confirm);
            } else if (tapped.getMaterial_type() == 8) {
                prompt = context.getString(R.string.material_store_text_style_remove_confirm);
            } else if (tapped.getMaterial_type() == 8) {
                prompt = context.getString(R.string.material_store_text_style_remove_confirm);
            } else if (tapped.getMaterial_type() == 1) {
                prompt = context.getString(R.string.material_store_sticker_remove_confirm);
            }

            confirmDialog = DialogUtils.showMessageWithOk(context, prompt, false,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The id is read when OK is tapped, from the position captured when
                            // the dialog opened.
                            int index = materials.get(position).getId();
                            final int deleteId = index;

                            // The storage and map removals run off the UI thread. Exceptions are
                            // printed and swallowed, and the row below is removed either way.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        VideoEditorApplication.getInstance().getDownloadController().storage
                                                .deleteSiteInfo(deleteId);
                                        // Both maps are keyed by the material id as a string.
                                        VideoEditorApplication.getInstance().getMaterialStates().remove(deleteId + "");
                                        VideoEditorApplication.getInstance().getTaskList().remove(deleteId + "");
                                        // Themes publish event 7 and all other types publish event
                                        // 2, each with the removed position as payload.
                                        if (tapped.getMaterial_type() == 5) {
                                            MessageBus.getInstance().publish(7, position);
                                        } else {
                                            MessageBus.getInstance().publish(2, position);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();

                            // The row is removed at once on the UI thread, without waiting for the
                            // background work.
                            if (position > -1 && position < materials.size()) {
                                materials.remove(position);
                            }
                            notifyDataSetChanged();
                        }
                    });

        }
    }


    /**
     * Both arguments are absolute end offsets in pixels; the view slides from where it is to that
     * offset in 100 ms. The accelerate interpolator, set last, is the one used.
     */
    public Animation createSlideAnimation(final int xStart, final int yStart) {//创建动画
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, xStart,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, yStart);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setFillAfter(true);
        animation.setDuration(100);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

}

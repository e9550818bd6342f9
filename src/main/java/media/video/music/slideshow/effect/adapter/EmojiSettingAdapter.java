/*
 * Backs a list of downloaded materials in which each row shows a name and a remove button, and
 * handles removing them. getView binds each row and tags its button with the row index.
 * removeClickListener reads that tag and calls showRemoveConfirm, which opens one confirmation
 * dialog at a time. Confirming clears the material's stored records and posts a bus message on a
 * background thread. Meanwhile, on the calling thread, the item is dropped from the list and the
 * view redrawn. Rows can also be hidden or slid by createSlideAnimation, depending on holdPosition
 * and animDirection.
 */
package media.video.music.slideshow.effect.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.playback.MessageBus;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.imagecache.ImageLoader;
import media.video.music.slideshow.effect.tool.BaseCallback;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.DialogUtils;

public class EmojiSettingAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    public ImageLoader cache;
    /**
     * An empty anonymous subclass, so the public field holds an object until a caller replaces it.
     */
    public BaseCallback callback = new BaseCallback() {};
    private List<Material> materials;
    private Material selectedMaterial = null;
    private View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Integer row index set in getView. The isShowing check stops a second
            // tap from opening another dialog while one is still on screen.
            final int position = (Integer) v.getTag();
            if (confirmDialog == null || !confirmDialog.isShowing()) {
                showRemoveConfirm(position);
            }
        }
    };
    private Dialog confirmDialog = null;


    /**
     * The list reference is stored as given. It may be null, in which case getCount reports 0.
     */
    public EmojiSettingAdapter(Context context, List<Material> materials) {
        this.inflater = LayoutInflater.from(context);
        cache = new ImageLoader(context);
        this.materials = materials;
        this.context = context;
    }

    /**
     * Swaps in the new list and redraws every row, so the position tags on the remove buttons are
     * rebuilt.
     */
    public void setMaterials(List<Material> materials) {
        this.materials = materials;
        notifyDataSetChanged();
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
        // The id is simply the row position, so ids shift down by one for every row after a
        // removed item.
        return arg0;
    }

    private List<Material> pendingMaterials = new ArrayList<Material>();

    private boolean listReady = true;

    private class EmojiSettingHolder {
        Button removeButton;
        TextView nameView;
    }

    private int slideDistance;
    /**
     * animDirection 1 slides rows after holdPosition up, 0 slides rows before it down, and -1
     * turns sliding off. A holdPosition of -1 matches no row, so nothing is hidden.
     */
    private int animDirection = -1;
    private int pendingPosition = -1;
    private int holdPosition = -1;
    private boolean animationEnabled = true;
    private boolean holdHidden = false;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call instead of reusing convertView. This way the
        // INVISIBLE state set below stays on the held row and does not leak into recycled rows.
        EmojiSettingHolder holder = new EmojiSettingHolder();
        convertView = inflater.inflate(R.layout.adapter_music_setting_item, null);
        holder.removeButton = (Button) convertView.findViewById(media.video.music.slideshow.effect.R.id.btn_remove_emoji_setting_item);
        holder.nameView = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.tv_material_name);
        if (animationEnabled) {
            LogUtil.info("EmojiSettingAdapter", "position == " + position);
            LogUtil.info("EmojiSettingAdapter", "holdPosition == " + holdPosition);
            // INVISIBLE keeps the held row's space in the list while blanking its button and name.
            // holdHidden set to true turns this off.
            if (position == holdPosition && !holdHidden) {
                holder.removeButton.setVisibility(View.INVISIBLE);
                holder.nameView.setVisibility(View.INVISIBLE);
            }
            // Example: holdPosition 2 and animDirection 1 slide rows 3, 4 and on up by
            // slideDistance pixels, while rows 0 and 1 stay put. With animDirection 0, only rows 0
            // and 1 would move, downward.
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
        // A position past the end of the list leaves the row blank, with no click handler on its
        // button.
        if (materials != null && materials.size() > position) {
            selectedMaterial = materials.get(position);
            holder.nameView.setText(selectedMaterial.getMaterial_name());
            holder.removeButton.setTag(position);
            holder.removeButton.setOnClickListener(removeClickListener);
        }
        return convertView;
    }

    private void showRemoveConfirm(final int position) {
        // Re-checks the index, since the list may have shrunk or been replaced after the button
        // was tagged.
        if (materials != null && position < materials.size()) {
            String message = "";
            final Material material = materials.get(position);
            // Only types 7 and 4 get a confirmation text. Any other type shows the dialog with an
            // empty message.
            switch (material.getMaterial_type()) {
                case 7:
                    message = context.getString(R.string.material_store_music_remove_confirm);
                    break;
                case 4:
                    message = context.getString(R.string.material_store_sound_effects_remove_confirm);
                    break;
            }
            confirmDialog = DialogUtils.showMessageWithOk(context, message, false, new View.OnClickListener() {
                public void onClick(View view) {
                    // The id is read from the list when OK is pressed, not when the dialog opened.
                    final int id = materials.get(position).getId();
                    // The storage and map cleanup runs off the calling thread. Any exception is
                    // printed and swallowed, and the list removal below still goes ahead.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                VideoEditorApplication.getInstance().getDownloadController().storage.deleteSiteInfo(id);
                                VideoEditorApplication.getInstance().getMaterialStates().remove(id + "");
                                VideoEditorApplication.getInstance().getTaskList().remove(id + "");
                                // The bus message carries the removed row's position: code 7 for
                                // type 5, code 2 for every other type.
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
                    // Removing here and then calling notifyDataSetChanged shifts later rows up one
                    // place, and they are rebound with new position tags.
                    if (position > -1 && position < materials.size()) {
                        materials.remove(position);
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Moves the view from where it sits by dx, dy absolute pixels over 100 ms. Fill-after leaves
     * it at the end offset, so for example dy = -slideDistance keeps the row shifted up once the
     * motion finishes.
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

/*
 * Lists downloaded audio materials by name, with a remove button on each row. getView binds each
 * row and tags its button with the row index. removeClickListener opens one confirmation dialog at
 * a time through showRemoveConfirm. Confirming removes the item from the list on the calling
 * thread. On a background thread it also clears the material's stored records, posts a bus
 * message, deletes the file at the material's music path and asks MusicDataManager to drop that
 * path. Hiding and sliding rows in getView depend on holdPosition and animDirection.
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.manager.MusicDataManager;
import media.video.music.slideshow.effect.playback.MessageBus;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.imagecache.ImageLoader;
import media.video.music.slideshow.effect.tool.BaseCallback;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.DialogUtils;

public class MusicSettingAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Created in the constructor and called after the music file is deleted, so the manager's
     * record of that path is removed as well.
     */
    private MusicDataManager musicCleaner;
    public ImageLoader cache;
    public BaseCallback callback = new BaseCallback() {};
    private List<Material> materials;
    private Material selectedMaterial = null;
    private View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Integer row index set in getView. A dialog that is already showing
            // blocks a second one.
            final int position = (Integer) v.getTag();
            if (confirmDialog == null || !confirmDialog.isShowing()) {
                showRemoveConfirm(position);
            }
        }
    };
    private Dialog confirmDialog = null;

    @Override
    public Object getItem(int i) {
        return getMaterial(i);
    }

    /**
     * The list reference is kept as given. With a null list, getCount reports 0.
     */
    public MusicSettingAdapter(Context context, List<Material> materials) {
        this.inflater = LayoutInflater.from(context);
        cache = new ImageLoader(context);
        this.materials = materials;
        this.context = context;
        musicCleaner = new MusicDataManager(context);
    }

    public void setMaterials(List<Material> materials) {
        this.materials = materials;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return materials != null ? materials.size() : 0;
    }

    public Material getMaterial(int i) {
        // No bounds or null check, so an index outside 0 to getCount() - 1 throws.
        return materials.get(i);
    }


    @Override
    public long getItemId(int arg0) {
        // The id is the position, so ids shift after a removal.
        return arg0;
    }

    private List<Material> unusedMaterials = new ArrayList<Material>();

    private boolean loaded = true;

    private class MusicSettingHolder {
        Button removeButton;
        TextView nameView;
    }

    private int slideDistance;
    /**
     * animDirection 1 slides rows after holdPosition up, 0 slides rows before it down, and -1
     * disables sliding. A holdPosition of -1 matches no row.
     */
    private int animDirection = -1;
    private int unusedPosition = -1;
    private int holdPosition = -1;
    private boolean animationEnabled = true;
    private boolean holdHidden = false;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated every call, so the hidden state set below applies only to the held
        // row.
        MusicSettingHolder holder = new MusicSettingHolder();
        convertView = inflater.inflate(R.layout.adapter_music_setting_item, null);
        holder.removeButton = (Button) convertView.findViewById(media.video.music.slideshow.effect.R.id.btn_remove_emoji_setting_item);
        holder.nameView = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.tv_material_name);
        if (animationEnabled) {
            LogUtil.info("MusicSettingAdapter", "position == " + position);
            LogUtil.info("MusicSettingAdapter", "holdPosition == " + holdPosition);
            if (position == holdPosition && !holdHidden) {
                holder.removeButton.setVisibility(View.INVISIBLE);
                holder.nameView.setVisibility(View.INVISIBLE);
            }
            // Example: holdPosition 1 and animDirection 0 slide only row 0 down by slideDistance
            // pixels.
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
        // Rows past the end of the list stay blank, with no handler on the button.
        if (materials != null && materials.size() > position) {
            selectedMaterial = materials.get(position);
            holder.nameView.setText(selectedMaterial.getMaterial_name());
            holder.removeButton.setTag(position);
            holder.removeButton.setOnClickListener(removeClickListener);
        }
        return convertView;
    }

    private void showRemoveConfirm(final int position) {
        if (materials != null && position < materials.size()) {
            String message = "";
            // Overwrites whatever getView last bound, so afterwards the field holds the material
            // being confirmed.
            selectedMaterial = materials.get(position);
            // Types 7, 4 and 1 have their own text. Any other type leaves the message empty.
            switch (selectedMaterial.getMaterial_type()) {
                case 7:
                    message = context.getString(R.string.material_store_music_remove_confirm);
                    break;
                case 4:
                    message = context.getString(R.string.material_store_sound_effects_remove_confirm);
                    break;
                case 1:
                    message = context.getString(R.string.material_store_sticker_remove_confirm);
                    break;
            }
            confirmDialog = DialogUtils.showMessageWithOk(context, message, false, new View.OnClickListener() {
                public void onClick(View view) {
                    // The material is fetched when OK is pressed, and the background task keeps
                    // its own reference to it.
                    final Material material = getMaterial(position);
                    final int id = material.getId();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                VideoEditorApplication.getInstance().getDownloadController().storage.deleteSiteInfo(id);
                                VideoEditorApplication.getInstance().getMaterialStates().remove(id + "");
                                VideoEditorApplication.getInstance().getTaskList().remove(id + "");
                                // Code 7 is posted for type 3 and code 2 for every other type,
                                // each carrying the removed row's position.
                                if (material.getMaterial_type() == 3) {
                                    MessageBus.getInstance().publish(7, position);
                                } else {
                                    MessageBus.getInstance().publish(2, position);
                                }

                                String path = material.getMusicPath();
                                // A null music path makes new File throw a NullPointerException.
                                // The catch below prints it, and deleteMusic is then skipped.
                                File fileIcon = new File(path);
                                if (fileIcon.exists()) {
                                    fileIcon.delete();
                                }
                                musicCleaner.deleteMusic(path);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    // The bounds guard skips a stale index. The redraw then rebinds later rows
                    // with their new position tags.
                    if (position > -1 && position < materials.size()) {
                        materials.remove(position);
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Shifts the view by dx, dy absolute pixels over 100 ms. Fill-after holds it at the end
     * offset.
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

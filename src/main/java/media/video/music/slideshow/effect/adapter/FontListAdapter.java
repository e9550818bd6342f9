/*
 * Shows a list of fonts where each row shows the font's name, drawn in the font's own preview
 * typeface, next to a remove button. getView reuses rows through a FontViewHolder and starts an
 * async typeface load for the row. The label's tag makes sure a late result lands only on the row
 * still bound to that font. Remove taps go through a confirmation dialog, and on OK the font
 * leaves the list and the application's font map and is deleted. addFonts and clear change the
 * list without notifyDataSetChanged, so the caller must refresh.
 */
package media.video.music.slideshow.effect.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;

import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.Md5Util;

public class FontListAdapter extends BaseAdapter {
    private ArrayList<Font> fonts = new ArrayList<Font>();
    private Activity activity;
    private FontCenter fontCenter;
    /**
     * Holds the last confirmation dialog, so a tap while it is still showing opens no second one.
     */
    private Dialog confirmDialog = null;

    public FontListAdapter(Activity activity) {
        this.activity = activity;
        fontCenter = FontCenter.getInstance();
    }


    @Override
    public int getCount() {
        return fonts != null ? fonts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return fonts.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // position and font are captured final for the click listener below, which acts on the
        // values from this bind.
        final Font font = fonts.get(position);
        FontViewHolder holder;
        if (convertView == null) {
            holder = new FontViewHolder();
            convertView = View.inflate(activity, R.layout.adapter_font_setting_list_item, null);
            holder.nameView = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.tv_title);
            holder.removeButton = (Button) convertView
                    .findViewById(media.video.music.slideshow.effect.R.id.btn_remove_emoji_setting_item);

            convertView.setTag(holder);
        } else {
            holder = (FontViewHolder) convertView.getTag();
        }
        loadPreviewTypeface(font, holder.nameView);


        // A new listener is set on every bind, replacing the one a recycled row carried for its
        // previous position.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ((null == confirmDialog) || (!confirmDialog.isShowing())) {
                    showRemoveConfirm(position, font);
                }
            }
        });

        holder.nameView.setText(font.getFontName() + "");
        return convertView;
    }

    private void showRemoveConfirm(final int position, final Font font) {
        if (fonts != null && position < fonts.size() && font != null) {
            String prompt = activity.getString(R.string.material_store_font_remove_confirm);

            confirmDialog = DialogUtils.showMessageWithOk(activity, prompt, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes from bind time, so it is bounds-checked against the
                    // current list before removal.
                    if (position > -1 && position < fonts.size()) {
                        fonts.remove(position);
                        // The application-wide font map is keyed by the MD5 of the font's local
                        // path.
                        VideoEditorApplication.fontFiles.remove(Md5Util.md5(font.getFontLocalPath()));
                    }
                    // The font is deleted even when the bounds check above skipped the list
                    // removal.
                    font.delete();

                    notifyDataSetChanged();
                }
            });
        }
    }

    protected void loadPreviewTypeface(final Font font, final TextView nameView) {
        // The tag records which font this label is bound to right now, so onSuccess can tell
        // whether the row was recycled for another font.
        nameView.setTag(font.getFontIdNo());
        font.getPreviewTypeface(new FontTypefaceCallBack() {
            @Override
            public void onFailure(FailureInfo failureInfo) {

            }

            @Override
            public void onSuccess(String id, Typeface typeface) {
                // All three checks must pass: a non-null typeface, an id matching this font, and
                // the label still tagged with that id.
                if (typeface != null && font.getFontIdNo().equals(id) && id.equals(nameView.getTag())) {
                    nameView.setTypeface(typeface);
                }
            }
        });
    }

    /**
     * 添加字体
     *
     * @param fonts
     */
    public void addFonts(List<Font> fonts) {
        // Null or empty input is ignored; nothing here calls notifyDataSetChanged.
        if (fonts != null && fonts.size() > 0) {
            this.fonts.addAll(fonts);
        }
    }

    public void clear() {
        fonts.clear();
    }

    class FontViewHolder {
        TextView nameView;
        Button removeButton;
    }

}

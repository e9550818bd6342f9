/*
 * Shows a list of font entries in a RecyclerView and reports taps through OnFontClickListener.
 * Each row is drawn either as a download button or as a label in its own typeface. updateFonts
 * replaces the entry list and setSelectedPosition marks one row, and both trigger a full rebind.
 * In bindFontHolder each entry string picks its row type: the literal "more_font" gives the
 * button, a numeric string indexes the built-in display names, and any other string is looked up
 * by name through VideoEditorApplication.
 */
package media.video.music.slideshow.effect.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xinmei365.fontsdk.FontCenter;

import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.util.MathUtil;

public class FontAdapter extends RecyclerView.Adapter{
	/**
	 * Row whose background highlight is shown. -1 matches no adapter position, so nothing is
	 * highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;

	private Context context;

	private FontCenter fontCenter;

	private PopupWindow popup;

	private LayoutInflater inflater;

	private int itemWidth;

	/**
	 * Display names for numeric entries, indexed by the entry's integer value: entry "2" shows as
	 * "Impact". There are ten names, so numeric entries "0" to "9" have one.
	 */
	private String[] fontNames = new String[]{"Helvetica", "Lobster", "Impact", "Pointy", "Robot", "Finished", "Futura", "Didot", "Birth", "Default"};

	OnFontClickListener listener = null;

	public FontAdapter(Context context, int width, PopupWindow popup) {
		super();
		this.context = context;
		this.itemWidth = width;
		this.popup = popup;
		fontCenter = FontCenter.getInstance();
		fonts = new ArrayList<String>();
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Rebinds every row rather than only the old and new ones, so the previous highlight is
	 * cleared in the same pass.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	@Override
    public int getItemCount() {
		return (fonts != null) ? fonts.size() : 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createFontHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindFontHolder((FontViewHolder) holder, position);
	}

	public void setListener(OnFontClickListener listener) {
		this.listener = listener;
	}

	/** 字体点击 */
	public interface OnFontClickListener {
		void onFontClick(int position, String name);
	}

	/**
	 * Entry strings in display order. The list is created empty in the constructor and swapped for
	 * a new ArrayList by updateFonts, so the caller's list is copied with addAll, not kept.
	 */
	private List<String> fonts;

	/**
	 * Each call starts from a fresh list, so it replaces rather than appends. A null or empty
	 * argument leaves the list empty.
	 */
	public void updateFonts(List<String> fonts) {
		if (this.fonts != null) {
			this.fonts = new ArrayList<String>();
		}
		if (fonts != null && fonts.size() > 0) {
			this.fonts.addAll(fonts);
		}
		notifyDataSetChanged();
	}

	/* 字体创建 */
	public FontViewHolder createFontHolder(ViewGroup parent, int viewType) {
		// Inflated without a parent. bindFontHolder then sets explicit FrameLayout params on the
		// child views, so their size comes from itemWidth and the font item height dimension.
		View layout = View.inflate(parent.getContext(), R.layout.adapter_my_font, null);
		FontViewHolder holder = new FontViewHolder(layout);
		layout.setTag(holder);
		return holder;
	}

	/* 字体绑定 */
	public void bindFontHolder(FontViewHolder holder, final int position) {
		// The highlight, button and label all get the same width (itemWidth from the constructor)
		// and the font item height, centered, so they overlap exactly.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemWidth, context.getResources().getDimensionPixelSize(R.dimen.pop_config_text_font_item_height));
		params.gravity = Gravity.CENTER;
		holder.background.setLayoutParams(params);
		holder.addButton.setLayoutParams(params);
		holder.label.setLayoutParams(params);
		holder.background.setTag(Integer.valueOf(position));
		final String fontName = fonts.get(position);
		// The "more_font" entry hides the label and shows the download button. Tapping it reports
		// this position with the name "more_font".
		if (fontName.equals("more_font")) {
			holder.addButton.setVisibility(View.VISIBLE);
			holder.addButton.setBackgroundResource(R.drawable.subtitle_btn_download);
			holder.addButton.setTag("btn_add_more_font");
			holder.label.setVisibility(View.GONE);
			holder.addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onFontClick(position, fontName);
					}
				}
			});
		} else {
			// A numeric entry is a built-in font. Its display name comes from fontNames and its
			// typeface from VideoEditorApplication using the same string, so "1" shows "Lobster".
			if (MathUtil.isInteger(fontName)) {
				// 系统字体
				holder.addButton.setVisibility(View.GONE);
				holder.label.setVisibility(View.VISIBLE);
				String sysFontName = fontNames[Integer.valueOf(fontName)];
				holder.label.setTypeface(VideoEditorApplication.getTypeface(fontName));
				holder.label.setText(sysFontName);
				holder.label.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onFontClick(position, fontName);
						}
					}
				});
			} else {
				// 按名称加载的字体
				holder.addButton.setVisibility(View.GONE);

				holder.label.setVisibility(View.VISIBLE);
				holder.label.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onFontClick(position, fontName);
						}
					}
				});

				holder.label.setTypeface(VideoEditorApplication.getTypeface(fontName));
				// If no name is found, setText is skipped and the label keeps whatever text the
				// recycled holder showed before.
				String name = VideoEditorApplication.getFontName(fontName);
				if (name != null) {
					holder.label.setText(name);
				}
			}
		}
		// Both branches set visibility, so a recycled holder never keeps the highlight of an
		// earlier row.
		if (position == selectedPosition) {
			holder.background.setVisibility(View.VISIBLE);
		} else {
			holder.background.setVisibility(View.GONE);
		}
	}

	/**
	 * Row views, looked up once per inflated layout and reused on every bind of that holder.
	 */
	public class FontViewHolder extends RecyclerView.ViewHolder {
		private TextView label;

		private ImageView background;

		private ImageView redDot;

		private Button addButton;

		public FontViewHolder(View view) {
			super(view);
			background = (ImageView) view.findViewById(media.video.music.slideshow.effect.R.id.itemImageBack);
			label = (TextView) view.findViewById(media.video.music.slideshow.effect.R.id.itemType);
			redDot = (ImageView) view.findViewById(media.video.music.slideshow.effect.R.id.item_user_red);
			addButton = (Button) view.findViewById(media.video.music.slideshow.effect.R.id.btn_add_more_font);
		}
	}

}

/*
 * Full-screen popup menu for making a GIF from either a video or photos. The constructor inflates
 * the views, installs them as the window content, sets size and touch behavior, then registers
 * this class as the single click listener. onClick tells the buttons apart by view id, logs an
 * analytics event and starts the editor chooser with extras that pick the source type.
 */
package media.video.music.slideshow.effect.tool;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.umeng.analytics.MobclickAgent;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.activity.EditorChooseActivityTab;

public class GifMenuPopup extends PopupWindow implements View.OnClickListener {
	private Context context;
	private View rootView;
	/**
	 * contentView for viewing and interact
	 */
	private View contentView;
	private LinearLayout newButton;
	private LinearLayout viewButton;

	public GifMenuPopup(Context context) {
		super(context);
		this.context = context;
		// This has to run before setContentView, because rootView is only set here, and
		// setListeners also relies on the fields it fills.
		initViews();
		super.setContentView(rootView);
		super.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		super.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		super.setTouchable(true);
		super.setOutsideTouchable(true);
		super.setFocusable(true);
		super.getContentView().setFocusableInTouchMode(true);
		super.getContentView().setFocusable(true);
		// With clipping off, the window may extend past the screen bounds.
		super.setClippingEnabled(false);
		// An empty bitmap drawable gives the window a non-null background, which PopupWindow needs
		// on older platform versions to dismiss on outside touches and on Back.
		super.setBackgroundDrawable(new BitmapDrawable(context.getResources(),
				(Bitmap) null));
		setListeners();
	}

	private void initViews() {
		rootView = LayoutInflater.from(context).inflate(R.layout.pop_app_main_gif,
				null);
		contentView = rootView.findViewById(media.video.music.slideshow.effect.R.id.view_content_music);
		newButton = (LinearLayout) rootView.findViewById(media.video.music.slideshow.effect.R.id.btn_music_new);
		viewButton = (LinearLayout) rootView.findViewById(media.video.music.slideshow.effect.R.id.btn_music_view);
	}

	private void setListeners() {
		contentView.setOnClickListener(this);
		newButton.setOnClickListener(this);
		viewButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case media.video.music.slideshow.effect.R.id.view_content_music:
			// Tapping the view_content_music area closes the menu without starting anything.
			if (isShowing())
				dismiss();
			break;
		case media.video.music.slideshow.effect.R.id.btn_music_new: {
			MobclickAgent.onEvent(context, "GIF_FROM_VIDEO_CLICK");
			Intent intent = new Intent();
			intent.setClass(context,
					EditorChooseActivityTab.class);
			// All extras are strings, including bottom_show's "false"; the video route differs
			// from the photo route only in load_type, bottom_show and editortype.
			intent.putExtra("type", "input");
			intent.putExtra("load_type", "video");
			intent.putExtra("bottom_show", "false");
			intent.putExtra("editortype", "gif_video");
			context.startActivity(intent);
			dismiss();
			return;
		}
		case media.video.music.slideshow.effect.R.id.btn_music_view: {
			MobclickAgent.onEvent(context, "GIF_FROM_PHOTO_CLICK");
			Intent intent = new Intent();
			intent.setClass(context,
					EditorChooseActivityTab.class);
			intent.putExtra("type", "input");
			intent.putExtra("load_type", "image");
			intent.putExtra("bottom_show", "true");
			intent.putExtra("editortype", "gif_photo");
			context.startActivity(intent);
			dismiss();
		}
			break;
		}
	}
}

/*
 * Full-screen popup menu with two audio actions: converting a video to MP3 through the editor
 * chooser, or opening MyNewMp3Activity. The constructor inflates the views, makes them the window
 * content, sets size, focus and touch behavior, then registers this class as the single click
 * listener. onClick routes by view id, logs analytics events, starts the target screen and
 * dismisses the popup.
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
import media.video.music.slideshow.effect.activity.MyNewMp3Activity;

public class Mp3MenuPopup extends PopupWindow implements View.OnClickListener {
	private Context context;
	private View rootView;
	/**
	 * contentView for viewing and interact
	 */
	private View contentView;
	private LinearLayout newButton;
	private LinearLayout listButton;

	public Mp3MenuPopup(Context context) {
		super(context);
		this.context = context;
		// This has to come before setContentView, because rootView stays null until initViews
		// inflates it.
		initViews();
		super.setContentView(rootView);
		super.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		super.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		super.setTouchable(true);
		super.setOutsideTouchable(true);
		super.setFocusable(true);
		super.getContentView().setFocusableInTouchMode(true);
		super.getContentView().setFocusable(true);
		super.setClippingEnabled(false);
		// An empty bitmap drawable gives the window a non-null background, which PopupWindow needs
		// on older platform versions to dismiss on outside touches and on Back.
		super.setBackgroundDrawable(new BitmapDrawable(context.getResources(),
				(Bitmap) null));
		setListeners();
	}

	private void initViews() {
		rootView = LayoutInflater.from(context).inflate(R.layout.pop_app_main_music,
				null);
		contentView = rootView.findViewById(media.video.music.slideshow.effect.R.id.view_content_music);
		newButton = (LinearLayout) rootView.findViewById(media.video.music.slideshow.effect.R.id.btn_music_new);
		listButton = (LinearLayout) rootView.findViewById(media.video.music.slideshow.effect.R.id.btn_music_view);
	}

	private void setListeners() {
		contentView.setOnClickListener(this);
		newButton.setOnClickListener(this);
		listButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case media.video.music.slideshow.effect.R.id.view_content_music:
			if (isShowing())
				dismiss();
			break;
		case media.video.music.slideshow.effect.R.id.btn_music_new: {
			// A single tap on the convert button logs two separate analytics events.
			MobclickAgent.onEvent(context, "UBA_HOMEPAGE_CLICK_VIDEO2MP3");
			MobclickAgent.onEvent(context, "CLICK_MAINMENU_VIDEO_CONVERT_TO_MP3");
			Intent intent = new Intent();
			intent.setClass(context,
					EditorChooseActivityTab.class);
			intent.putExtra("type", "input");
			intent.putExtra("load_type", "video");
			intent.putExtra("bottom_show", "false");
			// editortype "mp3" together with load_type "video" asks the chooser for video input,
			// and every extra is passed as a string.
			intent.putExtra("editortype", "mp3");
			context.startActivity(intent);
			dismiss();
			return;
		}
		case media.video.music.slideshow.effect.R.id.btn_music_view: {
			MobclickAgent.onEvent(context, "CLICK_MAINMENU_VIDEO_CONVERT_TO_MP3_LIST");
			// The second action opens MyNewMp3Activity directly and passes no extras.
			Intent intent = new Intent(context,
					MyNewMp3Activity.class);
			context.startActivity(intent);
			dismiss();
		}
			break;
		}
	}
}

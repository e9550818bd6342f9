/*
 * Full-width dialog showing the power toast layout, with window flags that let it appear above the
 * lock screen and dismiss a non-secure keyguard.
 */
package media.video.music.slideshow.effect.activity;

import android.content.Context;
import android.view.WindowManager;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.tool.FullWidthDialog;

public class PowerToastDialog extends FullWidthDialog {

	private Context context;

	public PowerToastDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.power_toast_activity);
		this.context = context;
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

}

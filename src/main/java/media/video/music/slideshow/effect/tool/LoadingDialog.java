/*
 * Builds a centered progress-wheel dialog. showProgress creates a new one on every call, keeps it
 * in the static instance and returns it without showing it, so the caller must call show().
 */
package media.video.music.slideshow.effect.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import media.video.music.slideshow.effect.R;

public class LoadingDialog extends Dialog
{
	private static LoadingDialog instance = null;
	private Context context = null;
	public LoadingDialog(Context context, int theme)
	{
		super(context, theme);
	}

	public static LoadingDialog showProgress(Context context)
	{
		instance = new LoadingDialog(context, R.style.CustomProgressDialog);
		instance.setContentView(R.layout.view_custom_progress_wheel);
		WindowManager.LayoutParams lp = instance.getWindow().getAttributes();
		// Dimming is flagged below but with amount 0, so the window behind stays visible and
		// undimmed.
		lp.dimAmount = 0.0f;
		lp.gravity = Gravity.CENTER;
		instance.getWindow().setAttributes(lp);
		instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		return instance;
	}

}

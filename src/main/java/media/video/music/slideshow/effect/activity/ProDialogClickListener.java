/*
 * Click listener that opens the settings screen's purchase or edition dialog by passing the
 * activity's current regionType to showProDialog.
 */
package media.video.music.slideshow.effect.activity;

import android.view.View;

class ProDialogClickListener implements View.OnClickListener {

	final SettingActivity activity;

	ProDialogClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showProDialog(activity.regionType);
	}

}

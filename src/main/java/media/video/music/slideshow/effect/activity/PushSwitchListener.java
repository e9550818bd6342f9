/*
 * Switch listener that writes each checked-state change into the stored notifications setting
 * through SettingsUtil. It uses the settings activity's context field, which must already be set
 * when a change arrives.
 */
package media.video.music.slideshow.effect.activity;

import android.widget.CompoundButton;

import media.video.music.slideshow.effect.tool.SettingsUtil;

class PushSwitchListener implements CompoundButton.OnCheckedChangeListener {

	final SettingActivity activity;

	PushSwitchListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SettingsUtil.setNotificationsEnabled(activity.context, isChecked);
	}

}

/*
 * Runs BusinessTaskManager at most once per calendar day, and only for broadcasts that arrive from
 * 20:00 local time onward.
 */
package media.video.music.slideshow.effect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.util.TimeUtil;

public class BusinessTimeTaskReceiver extends BroadcastReceiver {

	private final String tag = "BusinessTimeTaskReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Calendar calendar = Calendar.getInstance();
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		LogUtil.info(tag, "LoginRewardsReceiver Action:" + intent.getAction() +
				" | hours:" + hours);
		String today = TimeUtil.formatCurrentTime("yyyy-MM-dd");
		if (hours >= 20) {
			try {
				String saveDate = SettingsUtil.getBusinessTaskDate(context, "");
				// An empty default means no date was ever stored, and that never equals today, so
				// the first evening run goes ahead. The date is saved before execute, so a failing
				// task is not retried that day. For example, broadcasts at 21:10 and 23:00 on the
				// same day give one execution.
				if (!saveDate.equals(today)) {
					SettingsUtil.setBusinessTaskDate(context, today);
					BusinessTaskManager taskManager = new BusinessTaskManager();
					taskManager.execute(context, intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

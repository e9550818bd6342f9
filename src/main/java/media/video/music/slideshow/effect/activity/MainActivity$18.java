/*
 * On dialog dismissal, publishes message 22 with no payload on the shared MessageBus and, if fast
 * charge is on at that moment, logs an analytics event.
 */
package media.video.music.slideshow.effect.activity;

import android.content.DialogInterface;

import com.umeng.analytics.MobclickAgent;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.playback.MessageBus;

class MainActivity$18
  implements DialogInterface.OnDismissListener
{
  final MainActivity activity;
  
  MainActivity$18(MainActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onDismiss(DialogInterface dialogInterface)
  {
    MessageBus.getInstance().publish(22, null);
    // The event is logged only for the enabled state, and its label names the changelog screen as
    // the source.
    if (AppSettings.isFastChargeOn(this.activity.activityContext)) {
      MobclickAgent.onEvent(this.activity, "FAST_CHARGE_ON", "changelog界面");
    }
  }
}

/*
 * Click handler that toggles the fast-charge setting and mirrors the new state in a checkbox
 * image, reading and writing AppSettings through the activity's context.
 */
package media.video.music.slideshow.effect.activity;

import android.view.View;
import android.widget.ImageView;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.R;

class MainActivity$17
  implements View.OnClickListener
{
  final MainActivity activity;
  final ImageView checkboxView;
  
  MainActivity$17(MainActivity activity, ImageView checkboxView)
  {
    this.activity = activity;
    this.checkboxView = checkboxView;
  }
  
  @Override
  public void onClick(View view)
  {
    // When the setting is on, the image switches to the unchecked drawable and the setting is
    // turned off; the early return keeps the branch below from turning it straight back on.
    if (AppSettings.isFastChargeOn(this.activity.activityContext))
    {
      this.checkboxView.setImageDrawable(this.activity.activityContext.getResources().getDrawable(R.drawable.checkbox));
      AppSettings.setFastChargeOn(this.activity.activityContext, false);
      return;
    }
    this.checkboxView.setImageDrawable(this.activity.activityContext.getResources().getDrawable(R.drawable.checkbox_press));
    AppSettings.setFastChargeOn(this.activity.activityContext, true);
  }
}

/*
 * Click handler that closes a dialog: it clears the activity's adFlag, dismisses the dialog and
 * makes the given layout unclickable so touches on it no longer register as clicks.
 */
package media.video.music.slideshow.effect.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

class MainActivity$15
  implements View.OnClickListener
{
  final MainActivity activity;
  final Dialog dialog;
  final LinearLayout layout;
  
  MainActivity$15(MainActivity activity, Dialog dialog, LinearLayout layout)
  {
    this.activity = activity;
    this.dialog = dialog;
    this.layout = layout;
  }
  
  @Override
  public void onClick(View view)
  {
    this.activity.adFlag = false;
    this.dialog.dismiss();
    this.layout.setClickable(false);
  }
}

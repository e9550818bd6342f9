/*
 * Callback pair for a share attempt: a cancel shows a timed toast with the share-unlock failure
 * string, while a success does nothing.
 */
package media.video.music.slideshow.effect.activity;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.tool.TimedToast;

class MainActivity$1$3
{
  final MainActivity$1 outer;
  
  MainActivity$1$3(MainActivity$1 outer)
  {
    this.outer = outer;
  }
  
  public void onCancel()
  {
    TimedToast.show(R.string.share_facebook_unlock_fail);
  }
  
  public void onSuccess(Object result) {}
}

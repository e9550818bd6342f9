/*
 * Holds an EditorActivity reference; onSuccess does nothing, and onCancel shows the failed
 * share-unlock toast.
 */
package media.video.music.slideshow.effect.activity;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.tool.TimedToast;

class ShareUnlockCallbackAlt {
	final EditorActivity activity;

	ShareUnlockCallbackAlt(EditorActivity bscEditor) {
		this.activity = bscEditor;
	}

	public void onSuccess(Object item) {
		
	}

	public void onCancel() {
		TimedToast.show(R.string.share_facebook_unlock_fail);
		
	}
}

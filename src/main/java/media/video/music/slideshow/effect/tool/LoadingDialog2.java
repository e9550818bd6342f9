/*
 * Loading dialog that uses the view_tips_loading layout and shows the message field in its tips
 * text; the protected constructor limits creation to this package and subclasses.
 */
package media.video.music.slideshow.effect.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import media.video.music.slideshow.effect.R;

public class LoadingDialog2 extends AlertDialog {
	private TextView tipsText;
	private String message;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_tips_loading);
		tipsText = (TextView) this.findViewById(media.video.music.slideshow.effect.R.id.tips_loading_msg);
		// The message is read only in onCreate, so later changes to it do not update the text.
		tipsText.setText(message);
	}

	protected LoadingDialog2(Context context){
		super(context);
	}
}

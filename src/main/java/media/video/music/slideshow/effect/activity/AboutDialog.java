/*
 * Full-width dialog that shows the app's version name and a fixed info line, and closes when its
 * OK button is pressed. The constructor inflates the layout, stores the context and fills both
 * texts before wiring the button. showVersionInfo reads versionName through the application's
 * package manager.
 */
package media.video.music.slideshow.effect.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.tool.FullWidthDialog;

public class AboutDialog extends FullWidthDialog{

    private Context         context;

    public AboutDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.about_activity);

        // Must be set before showVersionInfo, which reads the package name and resources from it.
        this.context = context;

        showVersionInfo();

        Button bt = (Button)findViewById(R.id.bt_dialog_ok);
        bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    public void showVersionInfo()
    {
        PackageManager manager = null;
        PackageInfo info = null;
        try {
            manager = context.getApplicationContext().getPackageManager();
            // If the package itself is not found, both texts keep their layout defaults and the
            // error is only printed.
            info = manager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            TextView tx1 = (TextView) findViewById(R.id.about_tx1);
            final TextView tx_dday = (TextView) findViewById(R.id.about_tx3);
            // The first text is the info string, a space, then versionName.
            tx1.setText(context.getResources().getString(R.string.about_info1)
                    + " " + info.versionName);

            tx_dday.setText(context.getResources().getString(R.string.about_info3));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}

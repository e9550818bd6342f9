/*
 * Builds the exit dialog from dialog_exit_home_ad and lets the subclass bind its ad into the
 * cover, icon, text, button and container views. It then wires the exit button to dismiss the
 * dialog and finish the calling activity. The loaded flag and the fallback context are set through
 * setIsLoaded and initAds; show reads neither flag itself.
 */
package media.video.music.slideshow.effect.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import media.video.music.slideshow.effect.R;

/**
 * Base of the exit-home ad holders (Facebook, Baidu, BatMobi). A holder marks itself loaded and
 * binds its ad into the exit dialog's views through fillAds; MainActivity asks the holders in turn
 * and shows the first loaded one when the user leaves the home screen.
 */
public abstract class BaseExitHomeAds {
    private boolean isLoaded = false;
    private Context mContext;

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    /**
     * Called by a holder once its ad has loaded; keeps the context the dialog is built with.
     */
    public void initAds(Context context) {
        mContext = context;
    }

    /**
     * Shows the exit dialog with this holder's ad. "Exit" closes the calling activity; back or a
     * tap outside keeps the user in the app.
     */
    public void show(Context context) {
        // A null argument falls back to the context kept by the last initAds call.
        if (context == null) {
            context = mContext;
        }
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_exit_home_ad, null);
        // The views are bound before the dialog is shown, so the ad is in place on first draw; a
        // subclass may leave any of them as inflated.
        fillAds((ImageView) view.findViewById(R.id.iv_exit_ad_cover),
                (ImageView) view.findViewById(R.id.iv_exit_ad_icon),
                (TextView) view.findViewById(R.id.tv_exit_ad_desc),
                (TextView) view.findViewById(R.id.tv_exit_ad_name),
                (Button) view.findViewById(R.id.btn_exit_ad_action),
                (LinearLayout) view.findViewById(R.id.ll_exit_ad_media),
                (LinearLayout) view.findViewById(R.id.ll_exit_ad_view));
        // A final copy of the chosen context, so the click listener below can read it.
        final Context owner = context;
        view.findViewById(R.id.btn_exit_home_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A context that is not an Activity only dismisses the dialog; nothing else is
                // closed.
                if (owner instanceof Activity) {
                    ((Activity) owner).finish();
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Subclasses bind their ad data here. Every view comes from the freshly inflated dialog
     * layout, so nothing carries over between shows.
     */
    protected abstract void fillAds(ImageView coverImageView, ImageView iconImageView, TextView descTextView,
                                    TextView nameTextView, Button callToActionButton, LinearLayout mediaView,
                                    LinearLayout adView);
}

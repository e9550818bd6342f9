/*
 * Shows two confirmation dialogs built with DialogUtils.showTips: one that offers the paid version
 * and one that asks the user to update the app. Each method restyles the dialog's OK and Cancel
 * buttons after it is shown. The confirm click logs a MobclickAgent event, then either opens the
 * purchase flow or launches an app-store Intent.
 */
package media.video.music.slideshow.effect.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;

public class UpgradeDialogs {



    /**
     * The type selects a utm_source tag for the purchase link and an analytics event. Types 1, 4,
     * 5, 6, 7, 8 and 10 use material-specific tags; -1000001 uses its own tag and event; any other
     * type keeps the default tag.
     */
    public static void showBuyProDialog(final Context context, final int type) {
        // The buttons are looked up on the returned Dialog, so showTips must already have set its
        // content view containing bt_dialog_ok and bt_dialog_cancel.
        final Dialog dialog = DialogUtils.showTips(context, context.getString(R.string.setting_pay), context.getString(R.string.buy_pro_tip_content_new),
                true, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String utm_source = "utm_source%3D20other_xx";
                        switch (type) {
                            case 1:
                                utm_source = "utm_source%3Dmaterial_sticker";
                                MobclickAgent.onEvent(context, "MATERIALACTIVITY_CLICK_PRO_BUY");
                                break;
                            case 4:
                                utm_source = "utm_source%3Dmaterial_sound";
                                MobclickAgent.onEvent(context, "MATERIALACTIVITY_CLICK_PRO_BUY");
                                break;
                            case 5:
                            case 6:
                                utm_source = "utm_source%3Dmaterial_theme";
                                MobclickAgent.onEvent(context, "MATERIALACTIVITY_CLICK_PRO_BUY");
                                break;
                            case 7:
                                utm_source = "utm_source%3Dmaterial_music";
                                MobclickAgent.onEvent(context, "MATERIALACTIVITY_CLICK_PRO_BUY");
                                break;
                            case 8:
                                utm_source = "utm_source%3Dmaterial_text";
                                MobclickAgent.onEvent(context, "MATERIALACTIVITY_CLICK_PRO_BUY");
                                break;
                            case 10:
                                utm_source = "utm_source%3Dmaterial_fx";
                                MobclickAgent.onEvent(context, "MATERIALACTIVITY_CLICK_PRO_BUY");
                                break;
                            case -1000001:
                                utm_source = "utm_source%3D20fx_pro";
                                MobclickAgent.onEvent(context, "FXACTIVITY_CLICK_PRO_BUY_NUM_LIMIT_20");
                                break;
                            default:
                                MobclickAgent.onEvent(context, "MATERIALACTIVITY_CLICK_PRO_BUY");
                                break;
                        }
                        // Runs for every type, including ones not listed, using whichever tag the
                        // switch left in utm_source.
                        VideoEditorApplication.openProPurchase(context, utm_source);
                    }
                });
        Button ok_button = (Button) dialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_ok);
        ok_button.setText(R.string.setting_purchase);
        Button cancel_button = (Button) dialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_cancel);
        cancel_button.setTextColor(context.getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    /**
     * Asks the user to update the app; confirming opens the app's store listing.
     */
    public static void showUpdateDialog(final Context context) {
        final Dialog dialog = DialogUtils.showTips(context, context.getString(R.string.material_updtae_state), context.getString(R.string.app_update_to_use_the_theme),
                true, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context , "MATERIALACTIVITY_CLICK_UPDATE_APP");
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        if (VideoEditorApplication.localeCode.equals("zh-CN")) {
                            intent.setData(Uri.parse("market://details?id=" + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
                        } else {
                            if (VideoEditorApplication.isGooglePlayInstalled()) {
                                intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                                intent.setData(Uri.parse(VideoEditorApplication.storeUrl));
                            } else {
                                intent.setData(Uri.parse("market://details?id=" + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
                            }
                        }
                        // If no activity can handle the Intent, its data is replaced with storeUrl
                        // before launching; the component set for Google Play is left as is.
                        if (intent.resolveActivity(context.getPackageManager()) == null) {
                            intent.setData(Uri.parse(VideoEditorApplication.storeUrl));
                        }
                        context.startActivity(intent);
                    }
                });
        Button ok_button = (Button) dialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_ok);
        ok_button.setText(R.string.material_updtae_state);
        Button cancel_button = (Button) dialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_cancel);
        cancel_button.setTextColor(context.getResources().getColor(R.color.bt_dialog_cancel_color));
    }

}

/*
 * Turns an ad-install broadcast into reward bookkeeping. onReceive uses the shared
 * VideoEditorApplication.rewardSource to choose between the watermark/share flow and the material
 * flow. It acts only when the matching ad dialog singleton is loaded and was clicked; it then
 * clears that click flag, grants the reward through AppSettings or FxConfig, and sends a local
 * broadcast so screens can react. onInstallAction is the shared analytics step, and
 * AppInstallReceiver also calls it with a fixed install action.
 */
package media.video.music.slideshow.effect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;

import hl.productor.fxlib.FxConfig;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.ads.BaiDuAdMaterialDialog;
import media.video.music.slideshow.effect.ads.BaiDuNativeAdShareDialog;
import media.video.music.slideshow.effect.ads.BaiDuPowerNativeAd;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.AdStateUtil;

public class AdInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        // Any rewardSource other than REMOVE_WATER goes to the material branch.
        if(VideoEditorApplication.rewardSource.equals("REMOVE_WATER")){
            // The install counts only when this dialog's ad was loaded and clicked. Resetting
            // isOnClicked below stops a repeated broadcast from rewarding twice.
            if(BaiDuNativeAdShareDialog.getInstance().isLoaded() && BaiDuNativeAdShareDialog.getInstance().isOnClicked){
                if(VideoEditorApplication.removeWaterPending){
                    MobclickAgent.onEvent(context,"INCENTIVE_AD_REMOVE_WATER_APP_INSTALL_BAIDU");
                    LogUtil.debug("AdInstallReceiver","REMOVE_WATER_BAIDU");
                }else if(VideoEditorApplication.shareAppPending){
                    MobclickAgent.onEvent(context,"INCENTIVE_AD_SHARE_APP_INSTALL_BAIDU");
                    LogUtil.debug("AdInstallReceiver","SHARE_APP_BAIDU");
                }
                BaiDuNativeAdShareDialog.getInstance().isOnClicked = false;
                AppSettings.clearAdRewardState(context);
                FxConfig.isPaused = false;
                FxConfig.isLoading = false;
                // Runs before the watermark broadcast is sent, so for the install action the
                // pending flags are already cleared when it goes out.
                onInstallAction(context,action);
                context.sendBroadcast(new Intent("ad_install_watermark"));
            }else if(BaiDuPowerNativeAd.getInstance().isOnClicked){
                if(AdStateUtil.isAdAllowed(context)){
                    AppSettings.clearAdRewardState(context);
                    FxConfig.isPaused = false;
                    FxConfig.isLoading = false;
                    AppSettings.clearAdRewardState(context);
                    AppSettings.setAdRewardFlag(context, true);
                    MobclickAgent.onEvent(context, "ADS_INCENTIVE_RW_CHARGE_INSTALL_SUCCESS_BAIDU");
                }
            }
        }else{
            if(BaiDuAdMaterialDialog.getInstance().isLoaded() && BaiDuAdMaterialDialog.getInstance().isOnClicked){
                if(VideoEditorApplication.materialPending){
                    MobclickAgent.onEvent(context,"INCENTIVE_AD_NUY_PRO_MATERIAL_INSTALL_BAIDU");
                }else{
                    MobclickAgent.onEvent(context,"INCENTIVE_AD_NUY_PRO_MATERIAL_VIEW_INSTALL_BAIDU");
                }
                BaiDuAdMaterialDialog.getInstance().isOnClicked=false;
                // The material path grants pro directly and leaves FxConfig and the reward state
                // untouched.
                AppSettings.setProUnlocked(context,true);
                onInstallAction(context,action);
                context.sendBroadcast(new Intent("ad_install_material"));
            }
        }
    }
    /**
     * Only the install action string logs events; any other action does nothing. In the watermark
     * path it clears only the first pending flag that is set, so if both removeWaterPending and
     * shareAppPending are true, only removeWaterPending is reset. The count event is logged either
     * way. materialPending is never cleared here.
     */
    public static void onInstallAction(Context context,String action){
        if(action.equals("com.duapps.ad.ACTION_INSTALL")) {
            if(VideoEditorApplication.rewardSource.equals("REMOVE_WATER")){
                if(VideoEditorApplication.removeWaterPending){
                    VideoEditorApplication.removeWaterPending = false;
                    MobclickAgent.onEvent(context, "INCENTIVE_AD_INSTALL_SUCCESS_IN_EDITORACTIVITY");
                    LogUtil.debug("AdInstallReceiver","REMOVE_WATER_ZONG");
                }else if(VideoEditorApplication.shareAppPending){
                    VideoEditorApplication.shareAppPending = false;
                    MobclickAgent.onEvent(context, "INCENTIVE_AD_INSTALL_SUCCESS_IN_EXPORT_QUALITY_DIALOG");
                    LogUtil.debug("AdInstallReceiver","SHARE_APP_ZONG");
                }
                MobclickAgent.onEvent(context, "INCENTIVE_AD_INSTALL_SUCCESS_IN_WATERMARK_NUMBER");
            }else{
                if(VideoEditorApplication.materialPending){
                    MobclickAgent.onEvent(context, "INCENTIVE_AD_INSTALL_SUCCESS_IN_MATERIAL_WINDOW");
                }else{
                    MobclickAgent.onEvent(context, "INCENTIVE_AD_INSTALL_SUCCESS_IN_MATERIAL_ACTIVITY");
                }
                MobclickAgent.onEvent(context,"INCENTIVE_AD_INSTALL_SUCCESS_IN_MATERIAL_NUMBER");
            }

        }
    }

}

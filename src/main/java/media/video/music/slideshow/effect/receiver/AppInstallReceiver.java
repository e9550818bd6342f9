/*
 * Handles a system package-installed broadcast by matching the installed package name against
 * three sources in priority order. The first is the last incentive-ad package stored in
 * AppSettings. The second is the packages clicked in the app's own home or share ads. The third is
 * a pending third-party ad install. Each match grants its reward or updates the shared ad lists,
 * then notifies the app through a local broadcast. The third branch reuses
 * AdInstallReceiver.onInstallAction for analytics and depends on the static pending flags in
 * VideoEditorApplication and the isOnClicked flags on the ad dialog singletons.
 */
package media.video.music.slideshow.effect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;

import hl.productor.fxlib.FxConfig;

import java.net.URI;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.ads.AdMySelfControl;
import media.video.music.slideshow.effect.ads.BatMobiAdMaterialDialog;
import media.video.music.slideshow.effect.ads.BatMobiNativeAdShareDialog;
import media.video.music.slideshow.effect.ads.FaceBookAdMaterialDialog;
import media.video.music.slideshow.effect.ads.FaceBookNativeAdShareDialog;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.AdStateUtil;

public class AppInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        //广播系统级别的应用安装监听

        URI uri = URI.create(intent.getDataString());
        // For a data string like package:com.example.app, the scheme-specific part is
        // com.example.app, which is the bare package name compared below.
        String specificPart = uri.getSchemeSpecificPart();

        // First priority: an install of the stored last package grants the charge reward, but only
        // when AdStateUtil allows ads.
        if(AppSettings.getLastInstallPackage(context).equals(specificPart)){
            if(AdStateUtil.isAdAllowed(context)){
                FxConfig.isPaused = false;
                FxConfig.isLoading = false;
                AppSettings.clearAdRewardState(context);
                AppSettings.setAdRewardFlag(context, true);
                // The install channel only selects which success event is logged; the reward
                // granted is the same.
                if(AppSettings.getInstallChannel(context).equals("appsnt")){
                    MobclickAgent.onEvent(context, "ADS_INCENTIVE_RW_CHARGE_INSTALL_SUCCESS_APPSNT");
                } else{
                    MobclickAgent.onEvent(context, "ADS_INCENTIVE_RW_CHARGE_INSTALL_SUCCESS_BATMOBI");
                }
                AppSettings.setAdPackageNames(context,"","");
            }
        }else if(AdMySelfControl.getInstace().getHoemClickPackageName().equals(specificPart)||
                AdMySelfControl.getInstace().getShareClickPackageName().equals(specificPart)){

            // Removes the package from the in-memory own-ad lists before broadcasting, so
            // receivers of com.myself.ad.ACTION_INSTALL already see the updated lists.
            removeInstalledPackage(context,specificPart);

            (context).sendBroadcast(new Intent("com.myself.ad.ACTION_INSTALL").putExtra("packageName",specificPart));

            LogUtil.info("video_show_ad_log","自己广告下载完成，发送广播通知更新UI和数据存储");
        }else if(VideoEditorApplication.appInstallPending){
            VideoEditorApplication.appInstallPending = false;
            String packageName = AppSettings.getPendingInstallPackage(context);
            LogUtil.debug("AppInstall","AppInstall:" + packageName);
            if(VideoEditorApplication.rewardSource.equals("REMOVE_WATER")){
                // The condition also passes when the share dialog is merely loaded, even if
                // specificPart differs from the stored pending package. The inner click checks
                // then decide. FaceBookNativeAdShareDialog is tested before
                // BatMobiNativeAdShareDialog, so if both were clicked, only the first is rewarded
                // and its click flag reset.
                if(packageName.equalsIgnoreCase(specificPart)|| FaceBookNativeAdShareDialog.getInstace().isLoaded()){
                    if(FaceBookNativeAdShareDialog.getInstace().isLoaded() && FaceBookNativeAdShareDialog.getInstace().isOnClicked){
                        if(VideoEditorApplication.removeWaterPending){
                            MobclickAgent.onEvent(context,"INCENTIVE_AD_REMOVE_WATER_APP_INSTALL_FACEBOOK");
                            LogUtil.debug("AppInstall","REMOVE_WATER_FACEBOOK");
                        }else if(VideoEditorApplication.shareAppPending){
                            MobclickAgent.onEvent(context,"INCENTIVE_AD_SHARE_APP_INSTALL_FACEBOOK");
                            LogUtil.debug("AppInstall","SHARE_APP_FACEBOOK");
                        }
                        FaceBookNativeAdShareDialog.getInstace().isOnClicked = false;
                        AppSettings.clearAdRewardState(context);
                        FxConfig.isPaused = false;
                        FxConfig.isLoading = false;
                        // A fresh intent supplies the exact install action string, so the guard in
                        // onInstallAction accepts it and logs the watermark-path events.
                        AdInstallReceiver.onInstallAction(context,new Intent("com.duapps.ad.ACTION_INSTALL").getAction());
                        (context).sendBroadcast(new Intent("ad_install_watermark").putExtra("packageName",specificPart));
                    }else if(BatMobiNativeAdShareDialog.getInstance().isLoaded() && BatMobiNativeAdShareDialog.getInstance().isOnClicked){
                        if(VideoEditorApplication.removeWaterPending){
                            MobclickAgent.onEvent(context,"INCENTIVE_AD_REMOVE_WATER_APP_INSTALL_BATMOBI");
                            LogUtil.debug("AppInstall","REMOVE_WATER_PINGSTART");
                        }else if(VideoEditorApplication.shareAppPending){
                            MobclickAgent.onEvent(context,"INCENTIVE_AD_SHARE_APP_INSTALL_BATMOBI");
                            LogUtil.debug("AppInstall","SHARE_APP_PINGSTART");
                        }
                        BatMobiNativeAdShareDialog.getInstance().isOnClicked = false;
                        AppSettings.clearAdRewardState(context);
                        FxConfig.isPaused = false;
                        FxConfig.isLoading = false;
                        AdInstallReceiver.onInstallAction(context,new Intent("com.duapps.ad.ACTION_INSTALL").getAction());
                        (context).sendBroadcast(new Intent("ad_install_watermark").putExtra("packageName",specificPart));
                    }
                }
            }else{
                // The material path mirrors the watermark path with the material dialogs. A match
                // unlocks pro instead of clearing the reward state or touching FxConfig.
                if(packageName.equalsIgnoreCase(specificPart)||FaceBookAdMaterialDialog.getInstace().isLoaded()){
                    if(FaceBookAdMaterialDialog.getInstace().isLoaded() && FaceBookAdMaterialDialog.getInstace().isOnClicked) {
                        if(VideoEditorApplication.materialPending){
                            MobclickAgent.onEvent(context,"INCENTIVE_AD_NUY_PRO_MATERIAL_INSTALL_FACEBOOK");
                            LogUtil.debug("AppInstall","buy_pro_facebook_window");
                        }else {
                            MobclickAgent.onEvent(context,"INCENTIVE_AD_NUY_PRO_MATERIAL_VIEW_INSTALL_FACEBOOK");
                            LogUtil.debug("AppInstall","buy_pro_facebook_activity");
                        }
                        FaceBookAdMaterialDialog.getInstace().isOnClicked = false;
                        // Pro is unlocked before onInstallAction and the broadcast, so listeners
                        // of ad_install_material read the new setting.
                        AppSettings.setProUnlocked(context,true);
                        AdInstallReceiver.onInstallAction(context,new Intent("com.duapps.ad.ACTION_INSTALL").getAction());
                        (context).sendBroadcast(new Intent("ad_install_material").putExtra("packageName",specificPart));
                    }else if(BatMobiAdMaterialDialog.getInstance().isLoaded() && BatMobiAdMaterialDialog.getInstance().isOnClicked){
                        if(VideoEditorApplication.materialPending){
                            MobclickAgent.onEvent(context, "INCENTIVE_AD_NUY_PRO_MATERIAL_INSTALL_BATMOBI");
                            LogUtil.debug("AppInstall","buy_pro_batmobi_window");
                        }else {
                            MobclickAgent.onEvent(context,"INCENTIVE_AD_NUY_PRO_MATERIAL_VIEW_INSTALL_BATMOBI");
                            LogUtil.debug("AppInstall","buy_pro_batmobi_activity");
                        }
                        BatMobiAdMaterialDialog.getInstance().isOnClicked = false;
                        AppSettings.setProUnlocked(context,true);
                        AdInstallReceiver.onInstallAction(context,new Intent("com.duapps.ad.ACTION_INSTALL").getAction());
                        (context).sendBroadcast(new Intent("ad_install_material").putExtra("packageName",specificPart));
                    }
                }
            }

        }
    }
    /**
     * Walks both shared own-ad lists held on VideoEditorApplication and removes entries whose
     * package name equals specificPart, changing the lists in place. A download-success event is
     * logged only when the removed package is also the one recorded as clicked for that list.
     */
    private void removeInstalledPackage(Context mContext, String specificPart) {

        // 从内存中的自家广告列表移除已安装的应用
        for(int i=0;i<VideoEditorApplication.getInstance().homeAdApps.size();i++){
            if(VideoEditorApplication.getInstance().homeAdApps.get(i).getPackage_name().equals(specificPart)){
                VideoEditorApplication.getInstance().homeAdApps.remove(i);
                // 自家广告安装事件统计
                if(AdMySelfControl.getInstace().getHoemClickPackageName().equals(specificPart)){
                    MobclickAgent.onEvent(mContext,"ADS_MY_SELF_HOME_DOWNLOAD_SUCCESS", specificPart);
                }
            }
        }
        // The share list is handled the same way as the home list, with its own clicked package
        // and event name.
        for(int i=0;i<VideoEditorApplication.getInstance().shareAdList.size();i++){
            if(VideoEditorApplication.getInstance().shareAdList.get(i).getPackage_name().equals(specificPart)){
                VideoEditorApplication.getInstance().shareAdList.remove(i);
                if(AdMySelfControl.getInstace().getShareClickPackageName().equals(specificPart)){
                    MobclickAgent.onEvent(mContext,"ADS_MY_SELF_SHARE_DOWNLOAD_SUCCESS", specificPart);
                }

            }
        }

    }
}

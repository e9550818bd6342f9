/*
 * When screen ads are enabled, reacts to the screen turning off by reading the current battery
 * state. If the device is charging or full, it opens PowerContScreenStatusAdActivity and passes
 * the battery level. Package-added broadcasts are only logged, and other actions are ignored.
 */
package media.video.music.slideshow.effect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import media.video.music.slideshow.effect.activity.PowerContScreenStatusAdActivity;
import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.tool.LogUtil;

public class ScreenStatisReceiver extends BroadcastReceiver {

    private String screenOnAction = "android.intent.action.SCREEN_ON";
    private String screenOffAction = "android.intent.action.SCREEN_OFF";

    private int statusCharging = BatteryManager.BATTERY_STATUS_CHARGING;//充电中
    private int statusDischarging = BatteryManager.BATTERY_STATUS_DISCHARGING;//放电中
    private int statusNotCharging = BatteryManager.BATTERY_STATUS_NOT_CHARGING;//没有充电
    private int statusFull = BatteryManager.BATTERY_STATUS_FULL;//充满电
    private int statusUnknown = BatteryManager.BATTERY_STATUS_UNKNOWN;//未知状态


    private boolean showAdFirstTime = true;//第一次自动显示

    @Override
    public void onReceive(Context context, Intent intent) {

        final Context mContext = context;

        if (!AppSettings.isScreenAdEnabled(mContext)) return;

        if (intent == null) return;

        LogUtil.debug("PowerAdasd", intent.getAction());

        if (intent.getAction().equals(screenOffAction)) {
            LogUtil.debug(ScreenStatisReceiver.class.getSimpleName(), "变亮");
            // Passing a null receiver returns the latest sticky ACTION_BATTERY_CHANGED intent
            // without registering anything, so nothing has to be unregistered later.
            Intent batteryIntent = mContext.registerReceiver(null, new
                    IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (batteryIntent != null) {

                // Falls back to BATTERY_STATUS_UNKNOWN when the extra is absent; that value
                // matches neither accepted state, so no screen opens.
                int extraStatus = batteryIntent.getIntExtra("status", statusUnknown);

                LogUtil.debug(ScreenStatisReceiver.class.getSimpleName(), "status==" + extraStatus);

                if (extraStatus == statusCharging || extraStatus == statusFull) {//狀態為充電和充滿電

                    LogUtil.debug(ScreenStatisReceiver.class.getSimpleName(), "打开界面");

                    Intent powerIntent = new Intent(mContext, PowerContScreenStatusAdActivity.class);
                    // NEW_TASK is required to start an activity from a receiver's context, and
                    // EXCLUDE_FROM_RECENTS keeps the screen out of the recent-apps list.
                    powerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                    // The battery level, for example 85, reaches the activity under the key
                    // 'current'.
                    powerIntent.putExtra("current", batteryIntent.getExtras().getInt(BatteryManager.EXTRA_LEVEL));
                    mContext.startActivity(powerIntent);

                    if (showAdFirstTime) {
                        showAdFirstTime = false;
                    }
                }
            }
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            LogUtil.debug(ScreenStatisReceiver.class.getSimpleName(), "安装应用成功广告");
        }
    }

}

/*
 * Settings screen that can also show over the lock screen, with a single switch that turns the
 * charging screen on or off. The switch starts from the stored setting, and each toggle writes the
 * new value to AppSettings and logs an on or off analytics event. Both the back key and the
 * toolbar home arrow close the screen.
 */
package media.video.music.slideshow.effect.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;

import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.analytics.MobclickAgent;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.R;

public class PowerSettingActivity extends BaseActivity {
    private Toolbar toolbar;
    private SwitchButton hardwareSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_setting);
        Window window = getWindow();
        // Uses the same keyguard flags as the charging screen, so opening settings from it does
        // not require unlocking.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        toolbar = (Toolbar) findViewById(media.video.music.slideshow.effect.R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.setting));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//显示返回图标
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        hardwareSwitch = (SwitchButton) findViewById(media.video.music.slideshow.effect.R.id.bt_setting_hardware_acceleration);
        // The switch is set to the stored value before the listener is attached, so this first
        // setChecked writes nothing and logs no event.
        hardwareSwitch.setChecked(AppSettings.isPowerScreenEnabled(this));
        hardwareSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MobclickAgent.onEvent(PowerSettingActivity.this, "FAST_CHARGE_ON", "屏保设置");
                    AppSettings.setPowerScreenEnabled(PowerSettingActivity.this, true);
                } else {
                    MobclickAgent.onEvent(PowerSettingActivity.this, "FAST_CHARGE_OFF", "屏保设置");
                    AppSettings.setPowerScreenEnabled(PowerSettingActivity.this, false);
                }
            }
        });
    }

    /**
     * Only finishes this activity, which returns to whatever screen opened it.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar home arrow shares the back path and consumes the event. Any other item falls
        // through to the default handling.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

/*
 * Shows three tasks (learning the editing skills, sharing the app, following a social page) and a
 * footer button that switches on pro mode. Tapping a row records that task as done in SettingsUtil
 * and opens the matching screen, share chooser or page. On each resume the list is redrawn, and
 * the footer button is enabled once all three task flags are set. The button stores the activated
 * flag and shows a tips dialog whose confirm button closes this screen.
 */
package media.video.music.slideshow.effect.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.adapter.BeProTaskAdapter;
import media.video.music.slideshow.effect.model.TaskItem;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.util.DeviceUtil;
import media.video.music.slideshow.effect.util.DialogUtils;

public class BeProActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private Toolbar toolbar;
    private ListView taskListView;
    private BeProTaskAdapter taskAdapter;
    private List<TaskItem> tasks = new ArrayList<>();
    private ViewGroup footerView;
    private Button activateButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bepro);
        initViews();
        initTasks();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.be_pro_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        taskListView = (ListView) findViewById(R.id.list_task);
        taskListView.setOnItemClickListener(this);
        // The footer is added here, before initTasks sets the adapter, which older ListView
        // versions require for footer views.
        initFooter();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void initTasks() {
        int[] resIds = {R.drawable.ic_editing_skill, R.drawable.ic_share_to_friends, R.drawable.ic_follow_us};
        String[] titles = {getString(R.string.be_pro_editing_skill),
                getString(R.string.be_pro_share_to_friends),
                getString(R.string.be_pro_follow_on_facebook)
        };

        // Row order fixes the positions that onItemClick handles: 0 is skills, 1 is sharing and 2
        // is following.
        for (int i = 0; i < resIds.length; i++) {
            TaskItem taskItem = new TaskItem();
            taskItem.setIconResId(resIds[i]);
            if (i == 0) {
                // The first title is a format string filled with the number of GIF skills, which
                // is 9 for the current list.
                taskItem.setName(String.format(titles[i], BeProEditingSkillActivity.GIF_FILE_NAMES.length));
                taskItem.setEnabled(false);
            } else {
                taskItem.setName(titles[i]);
                taskItem.setEnabled(false);
            }
            tasks.add(taskItem);
        }

        taskAdapter = new BeProTaskAdapter(this, tasks);
        taskListView.setAdapter(taskAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is redrawn on every return, since the task screens opened from here may have
        // changed the stored flags.
        taskAdapter.notifyDataSetChanged();
        boolean enable = SettingsUtil.isEditingSkillDone(this)
                && SettingsUtil.isShareDone(this)
                && SettingsUtil.isFollowDone(this);
        // This only ever enables the button; nothing in this class disables it again.
        if (enable) {
            activateButton.setEnabled(true);
        }
    }

    private void initFooter() {
        footerView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_activate_tail_layout, null);
        activateButton = (Button) footerView.findViewById(R.id.bt_bepro_activate);

        activateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The activated flag is written only when it is not already stored.
                if (!SettingsUtil.isActivated(BeProActivity.this)) {
                    SettingsUtil.setActivated(BeProActivity.this, true);
                }
                // 显示提示对话框，确认后关闭页面
                DialogUtils.showTips(BeProActivity.this, getString(R.string.pro_usable_title), getString(R.string.pro_usable_content), true,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }).findViewById(R.id.bt_dialog_cancel).setVisibility(View.GONE);
            }
        });

        taskListView.addFooterView(footerView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                ActivityLauncher.startActivity(this, BeProEditingSkillActivity.class);
                break;
            case 1:
                // The share task counts as done as soon as the chooser opens, whether or not
                // anything is sent.
                if (!SettingsUtil.isShareDone(this)) {
                    SettingsUtil.setShareDone(this, true);
                }
                if (DeviceUtil.getLocaleString().equals("zh-CN")) {

                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.setting_send_app_tips) + "https://play.google.com/store/apps/details?id=com.example.app");
                startActivity(Intent.createChooser(intent,
                        getString(R.string.setting_recommend_to_friend)));
                break;
            case 2:
                // As with sharing, the follow task is marked done before the page opens.
                if (!SettingsUtil.isFollowDone(this)) {
                    SettingsUtil.setFollowDone(this, true);
                }
                try {
                    // Tries the app-specific page URI first; if no installed app handles it,
                    // startActivity throws and the catch opens the mobile web page instead.
                    Intent i = new Intent("android.intent.action.VIEW", Uri.parse("fb://page/100000000000000"));
                    startActivity(i);
                } catch (Exception e) {
                    Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse("https://m.facebook.com/examplepage"));
                    startActivity(intent2);
                }
                break;
            case 3:
                if (!SettingsUtil.isAdDone(this)) {
                    SettingsUtil.setAdDone(this, true);
                }
                System.out.println("看广告!");
                break;
            default:
                break;
        }
    }
}

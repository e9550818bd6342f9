/*
 * Shows a list of editing tips and opens a detail screen for the tapped one. loadSkills builds one
 * EditSkillInf per entry of titleIds, paired with stepIds at the same index. onItemClick uses that
 * same index into titleIds, stepIds and gifNames to fill the extras that
 * SettingEditSkillDetailActivity reads. Before launching, each of positions 0 to 5 sends its own
 * analytics event through MobclickAgent.
 */
package media.video.music.slideshow.effect.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.adapter.EditSkillAdapter;
import media.video.music.slideshow.effect.bean.EditSkillInf;

public class SettingEditSkillActivity extends  BaseActivity
        implements View.OnClickListener,AdapterView.OnItemClickListener{
    private ListView listView;
    private EditSkillAdapter adapter;
    private ArrayList<EditSkillInf> skills = new ArrayList<>();
    private Toolbar toolbar;
    /**
     * titleIds, gifNames and stepIds are parallel arrays: index i in each describes the same tip.
     * They must keep the same length and order, since a shorter array throws
     * ArrayIndexOutOfBoundsException when its missing index is read.
     */
    private int[] titleIds = { R.string.setting_guide_speed_control, R.string.setting_guide_scale,
            R.string.setting_guide_music,R.string.setting_guide_voice, R.string.setting_guide_sticker,
            R.string.setting_guide_subtitle };
    private String[] gifNames = { "edit_skill_speed_control.gif", "edit_skill_scale.gif","edit_skill_music.gif",
            "edit_skill_voice.gif","edit_skill_sticker.gif","edit_skill_subtitle.gif"};
    private int[] stepIds = { R.string.setting_guide_speed_control_step, R.string.setting_guide_scale_step,
            R.string.setting_guide_music_step,R.string.setting_guide_voice_step, R.string.setting_guide_sticker_step,
            R.string.setting_guide_subtitle_step };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_edit_skill);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.setting_edit_skill));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        listView=(ListView)findViewById(R.id.setting_edit_skill_listview);
        // The activity handles row taps itself, so onItemClick gets the row position used to index
        // the arrays.
        listView.setOnItemClickListener(this);
        loadSkills();

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Appends to skills without clearing it, so a second call would add duplicate rows.
     */
    private void loadSkills() {
        for(int i=0;i<titleIds.length;i++){
            EditSkillInf skillInf = new EditSkillInf();
            skillInf.setTitle(getString(titleIds[i]));
            skillInf.setContent(getString(stepIds[i]));
            skills.add(skillInf);
        }
        adapter= new EditSkillAdapter(this,skills);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only positions 0 to 5 send an event; any other position skips the switch and still opens
        // the detail screen.
        switch (position){
            case 0:
                MobclickAgent.onEvent(this, "CLICK_SKILL_SPEED_CONTROL");
                break;
            case 1:
                MobclickAgent.onEvent(this, "CLICK_SKILL_SCALE_CONTROL");
                break;
            case 2:
                MobclickAgent.onEvent(this,"CLICK_SKILL_ADD_MUSIC");
                break;
            case 3:
                MobclickAgent.onEvent(this,"CLICK_SKILL_ADD_VOICE");
                break;
            case 4:
                MobclickAgent.onEvent(this,"CLICK_SKILL_ADD_STICKER");
                break;
            case 5:
                MobclickAgent.onEvent(this,"CLICK_SKILL_ADD_SUBTITLE");
                break;
        }
        // Extras carry the tip title, its step text and the gif asset name; the detail screen
        // builds its page from these three.
        Intent intent = new Intent(this,SettingEditSkillDetailActivity.class);
        intent.putExtra("title", getString(titleIds[position]));
        intent.putExtra("content", getString(stepIds[position]));
        intent.putExtra("gif", gifNames[position]);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Closes the screen when the clicked view has id iv_back_arrow; other ids are ignored.
        switch (v.getId()) {
            case R.id.iv_back_arrow:
                finish();
                break;
        }
    }
}

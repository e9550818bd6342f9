/*
 * Opens a management page for one material category, using the same layout and locked pager as the
 * category screen and the page index passed in "categoryIndex". initViews reads that index and
 * "category_type", picks the toolbar title from them, then attaches the adapter, which builds a
 * position's fragment when the pager first needs it. The back key and the toolbar's home item both
 * just finish the activity.
 */
package media.video.music.slideshow.effect.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.umeng.analytics.MobclickAgent;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.material.GiphySettingFragment;
import media.video.music.slideshow.effect.material.MaterialMusicFragment;
import media.video.music.slideshow.effect.material.MaterialStickerFragment;
import media.video.music.slideshow.effect.material.MaterialStickerFragment2;
import media.video.music.slideshow.effect.material.MaterialStickerFragment4;
import media.video.music.slideshow.effect.material.MaterialStickerFragment5;
import media.video.music.slideshow.effect.material.MaterialStickerFragment6;
import media.video.music.slideshow.effect.material.SoundEffectSettingFragment;
import media.video.music.slideshow.effect.tool.MyViewPager;

public class MaterialCategorySettingActivity extends BaseActivity {
    /**
     * Matches positions 0 to 7 in getItem.
     */
    private int pageCount = 8;
    private Toolbar toolbar;
    private MyViewPager viewPager;
    private int categoryIndex;
    /**
     * Overwritten from the extras in initViews; used only for the title and for the Giphy page at
     * position 4.
     */
    private int categoryType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The pages are not restored from the saved state: they take their mode only through the
        // pager's getItem, which builds them anew.
        super.onCreate(null);
        setContentView(R.layout.activity_material_list);
        initViews();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(media.video.music.slideshow.effect.R.id.toolbar);
        // Requires the launching intent to carry extras, as the bundle is used without a null
        // check.
        Bundle intentBundle = getIntent().getExtras();
        categoryIndex = intentBundle.getInt("categoryIndex", 0);
        categoryType = intentBundle.getInt("category_type", 0);
        viewPager = (MyViewPager) findViewById(media.video.music.slideshow.effect.R.id.viewpager);
        // Only page 4 with type 1 gets the music history title; for example, page 4 with type 0 or
        // page 1 with type 1 shows the manage title.
        if(categoryIndex == 4 && categoryType == 1){
            toolbar.setTitle(getString(R.string.music_history));
        }else{
            toolbar.setTitle(getString(R.string.manage));
        }
        // Must precede getSupportActionBar, which returns the toolbar only once it is installed.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);

        MaterialCategorySettingPagerAdapter adapter = new MaterialCategorySettingPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(adapter);
        viewPager.setCanScroll(false);
        // The index lines up with the category screen's pages, so index 4 there (Giphy) opens the
        // Giphy settings page here.
        viewPager.setCurrentItem(categoryIndex);

    }

    @Override
    public void onBackPressed() {
        // Closes directly, unlike the category screen, which hands the back press to the
        // application class.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    class MaterialCategorySettingPagerAdapter extends FragmentPagerAdapter {
        public MaterialCategorySettingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment cateFragment = null;
            switch (position) {
                case 0:
                    cateFragment = new  MaterialStickerFragment6(MaterialCategorySettingActivity.this, 1);
                    break;
                case 1:
                    cateFragment = MaterialMusicFragment.newInstance(MaterialCategorySettingActivity.this, 0);
                    break;
                case 2:
                    cateFragment = new  MaterialStickerFragment2(MaterialCategorySettingActivity.this, 0);
                    break;
                case 3:
                    cateFragment = new  MaterialStickerFragment5(MaterialCategorySettingActivity.this, 0);
                    break;
                case 4:
                    if(categoryType == 0){
                        // Logged when the page is built, so it is logged once per fragment
                        // creation rather than on every visit.
                        MobclickAgent.onEvent(MaterialCategorySettingActivity.this, "MATERIAL_GIPHY_GO_SETTING");
                    }else{
                        MobclickAgent.onEvent(MaterialCategorySettingActivity.this, "MATERIAL_GIPHY_GO_SETTING_EDITOR");
                    }
                    cateFragment = new  GiphySettingFragment(MaterialCategorySettingActivity.this, categoryType);
                    break;
                case 5:
                    cateFragment = new MaterialStickerFragment4(MaterialCategorySettingActivity.this, 0);
                    break;
                case 6:
                    cateFragment = SoundEffectSettingFragment.newInstance(MaterialCategorySettingActivity.this, 0);
                    break;
                case 7:
                    cateFragment = new MaterialStickerFragment(MaterialCategorySettingActivity.this, 1);
                    break;
                // Unreachable while getCount returns 8; any other position would yield a null
                // fragment.
                default:
                    break;
            }
            return cateFragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Keeps the base POSITION_UNCHANGED, so built pages are reused rather than recreated.
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

    }
}

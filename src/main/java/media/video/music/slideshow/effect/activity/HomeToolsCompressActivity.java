/*
 * Shows an info page for a separate video compression tool and opens a store listing when either
 * of its two download buttons is tapped. onCreate inflates the layout, initViews finds and caches
 * the views, and bindListeners then attaches the scroll and click handlers. The order matters
 * because the handlers use the cached views. Two download bars share the screen.
 * onWindowFocusChanged sets their starting visibility, and the scroll touch listener swaps them as
 * the user drags past the end of the content. Both buttons lead to openStorePage, which records an
 * analytics event and picks the store link by locale and store availability.
 */
package media.video.music.slideshow.effect.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.DeviceUtil;

public class HomeToolsCompressActivity extends BaseActivity {
    private Toolbar toolbar;
    private ScrollView scrollView;
    /**
     * These are the two download bars whose visibility the focus handler and the touch listener
     * switch between; downloadText and scDownloadText are the tappable buttons inside them.
     */
    private LinearLayout downloadLayout, scDownloadLayout;
    private TextView scDownloadText, downloadText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_tools_compress);
        // initViews must run first because the listeners bound here dereference the fields it
        // assigns.
        initViews();
        bindListeners();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(media.video.music.slideshow.effect.R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.home_text_transcode));
        toolbar.setBackgroundColor(getResources().getColor(R.color.blue_download_fontmanager));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        scrollView = (ScrollView) findViewById(media.video.music.slideshow.effect.R.id.scroll_home_compress);
        downloadLayout = (LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.la_home_compress_dowload);
        scDownloadLayout = (LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.la_home_sc_compress_dowload);
        scDownloadText = (TextView)findViewById(media.video.music.slideshow.effect.R.id.tv_home_compress_sc_download);
        downloadText = (TextView)findViewById(media.video.music.slideshow.effect.R.id.tv_home_compress_download);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs after layout, when the heights are real, and again on every focus change, so
        // returning from the store resets the bars. If the child exactly fills the viewport, only
        // the first bar is hidden. Otherwise the first bar is shown and the second is made
        // INVISIBLE, which keeps its space, so the content height the touch listener compares
        // against does not change.
        if (scrollView.getHeight() == scrollView.getChildAt(0).getMeasuredHeight()){
            downloadLayout.setVisibility(View.GONE);
        }
        else{
            downloadLayout.setVisibility(View.VISIBLE);
            scDownloadLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void bindListeners() {
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only drag moves are checked, so the bars change while a finger moves, not on
                // touch down or release.
                if (event.getAction() == MotionEvent.ACTION_MOVE){
                    LogUtil.debug("sdfsd", scrollView.getHeight() + "==" + scrollView.getScrollY() + "==" + scrollView.getChildAt(0).getMeasuredHeight()+"=="+scDownloadLayout.getHeight());
                    // This applies only when the content is at least as tall as the viewport. The
                    // bars swap once viewport height plus scroll offset exceeds the content
                    // height: for an 800 px viewport over 1200 px content, a scrollY of 401 gives
                    // 1201 > 1200. The else branch re-shows only the first bar and leaves the
                    // second bar's visibility as it was.
                    if(scrollView.getHeight() <= scrollView.getChildAt(0).getMeasuredHeight()){
                        //scrollview滑到scrollview的底部
                        if (scrollView.getHeight() + scrollView.getScrollY() > scrollView.getChildAt(0).getMeasuredHeight()) {
                            downloadLayout.setVisibility(View.GONE);
                            scDownloadLayout.setVisibility(View.VISIBLE);
                        } else {
                            downloadLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the ScrollView still performs
                // the scroll itself.
                return false;
            }
        });

        //Google Play下载按钮
        scDownloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons share one path, so the analytics event and the choice of store are
                // the same for either.
                openStorePage();
            }
        });
        downloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStorePage();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The activity finishes directly instead of using the default back handling; the toolbar
        // up arrow is routed here as well.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This is the up arrow enabled by setDisplayHomeAsUpEnabled in initViews.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openStorePage() {
        // The tap is recorded before any navigation, so the event is logged even when no store
        // page opens.
        MobclickAgent.onEvent(this, "CLICK_TRANSCODE_DOWMLOAD");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // A zh-CN locale always gets a market URI. Other locales target the Google Play app with
        // an https link carrying a referrer when isGooglePlayAvailable says so, and otherwise fall
        // back to the same market URI.
        if (DeviceUtil.getLocaleString().equals("zh-CN")) {
            intent.setData(Uri.parse("market://details?id=com.videomaker.editor.videocompress"));
        } else {
            if (VideoEditorApplication.isGooglePlayAvailable()) {
                intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.videomaker.editor.videocompress&referrer=utm_source%3Dvideoshow_tools"));
            } else {
                intent.setData(Uri.parse("market://details?id=com.videomaker.editor.videocompress"));
            }
        }
        // If no installed activity resolves the intent, only its data is replaced with the
        // application's fallback download URL; the action and any class name set above stay on the
        // intent.
        if (intent.resolveActivity(getPackageManager()) == null) {
            intent.setData(Uri.parse(VideoEditorApplication.downloadFallbackUrl));
        }
        startActivity(intent);
    }
}

/*
 * Short-lived screen that records its lifecycle to the log and to UAD.txt in the shared path, then
 * closes itself from a background thread. Each onResume starts a new thread that writes a start
 * marker, waits one second, writes again and finishes the activity. onPause logs and pairs the
 * analytics pause with the resume.
 */
package media.video.music.slideshow.effect.activity;

import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.FileWriterUtil;

public class UADActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.info("UADActivity", "Thread test start.....onCreate");
        FileWriterUtil.getInstance().writeToSharePath("UAD.txt", "Thread test start.....onCreate");

        VideoEditorApplication.recordActivity(this, "UADActivity");

        setContentView(R.layout.activity_uad);

    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        LogUtil.info("UADActivity", "Thread test start.....onResume");
        FileWriterUtil.getInstance().writeToSharePath("UAD.txt", "Thread test start.....onResume");

        // A new thread starts on every resume, so a screen resumed twice within a second runs two
        // timers that both call finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.info("UmengReportReceiver", "Thread test start.....");
                FileWriterUtil.getInstance().writeToSharePath("UAD.txt", "Thread test start.....");
                try {
                    Thread.sleep(1000);
                    // Inside the anonymous Runnable, this is the Runnable itself, so its toString
                    // is logged rather than the activity's.
                    LogUtil.info("UmengReportReceiver", "Thread test this....." + this);
                    FileWriterUtil.getInstance().writeToSharePath("UAD.txt", "Thread test this....." + this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.info("UmengReportReceiver", "Thread test end.....");
                FileWriterUtil.getInstance().writeToSharePath("UAD.txt", "Thread test end.....");
                // finish is called from the background thread after the one-second sleep, or
                // straight away if the sleep throws, since the exception is caught above.
                UADActivity.this.finish();
            }
        }).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.info("UADActivity", "Thread test start.....onPause");
        FileWriterUtil.getInstance().writeToSharePath("UAD.txt", "Thread test start.....onPause");
        MobclickAgent.onPause(this);
    }
}

package media.video.music.slideshow.effect.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.tool.MeipaiHelper;
import media.video.music.slideshow.effect.tool.TimedToast;

/**
 * Where a background export (FxBgExportService) goes when it has written its file for a share
 * channel: the file is sent to the chosen app (the "paramResolveInfo" extra, or the channel's app:
 * 2 WeChat, 8 LINE, 9 WhatsApp, 14 Messenger, 16 Meipai; 10 and 13 any app that takes a video),
 * or the screen says the app is not installed. On coming back, or at once when nothing was sent,
 * it opens ShareResultActivity for the file. Extras: "shareChannel", "path", "date".
 */
public class ShareBackgroundActivity extends BaseActivity {

    private boolean sent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int shareChannel = intent.getIntExtra("shareChannel", 0);
        String path = intent.getStringExtra("path");
        ResolveInfo info = intent.getParcelableExtra("paramResolveInfo");
        if (path != null && shareChannel != 15) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("video/*");
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            String packageName = null;
            if (info != null) {
                packageName = info.activityInfo.packageName;
                send.setComponent(new ComponentName(packageName, info.activityInfo.name));
            } else {
                packageName = channelPackage(shareChannel);
                if (packageName != null) {
                    send.setPackage(packageName);
                }
            }
            try {
                startActivity(send);
                sent = true;
            } catch (ActivityNotFoundException e) {
                TimedToast.show(getString(R.string.share_app_not_installed,
                        packageName != null ? packageName : getString(R.string.share)));
            }
        }
        if (!sent) {
            openResult();
        }
    }

    /**
     * The app a share channel without a ResolveInfo goes to; null for any app.
     */
    static String channelPackage(int shareChannel) {
        switch (shareChannel) {
            case 2:
                return "com.tencent.mm";
            case 8:
                return "jp.naver.line.android";
            case 9:
                return "com.whatsapp";
            case 14:
                return "com.facebook.orca";
            case 16:
                return MeipaiHelper.PACKAGE;
            default:
                return null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        openResult();
    }

    void openResult() {
        Intent intent = new Intent(this, ShareResultActivity.class);
        intent.putExtra("shareChannel", getIntent().getIntExtra("shareChannel", 0));
        intent.putExtra("export2share", true);
        intent.putExtra("path", getIntent().getStringExtra("path"));
        intent.putExtra("trimOrCompress", false);
        intent.putExtra("date", getIntent().getSerializableExtra("date"));
        startActivity(intent);
        finish();
    }
}

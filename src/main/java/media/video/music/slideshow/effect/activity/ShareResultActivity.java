package media.video.music.slideshow.effect.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import org.dradelor.videoeditor.database.MediaDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.ShareResultAdapter;
import media.video.music.slideshow.effect.tool.GridDialog;
import media.video.music.slideshow.effect.tool.GridMenuItem;
import media.video.music.slideshow.effect.tool.ShareResultItemHandler;
import media.video.music.slideshow.effect.tool.TimedToast;

/**
 * 分享结果页
 *
 * Shown once an export is written: the video (tap to play), its path, and the apps it can be sent
 * to. A target starts ACTION_SEND of the file to its app, or says that the app is not installed;
 * "more" lists every other app that takes the file (ShareResultItemHandler). Back returns to the editor
 * with the exported project, the home item to the home screen. The extras are the export screens':
 * "path", "date" (the project), "shareChannel", "exporttype", "editorType", "trimOrCompress".
 */
public class ShareResultActivity extends BaseActivity implements ShareResultAdapter.ShareInitListener {

    /** The share targets of the header, by button: the app's package. */
    static final int[] TARGET_IDS = {R.id.bt_share_result_youtube, R.id.bt_share_result_facebook,
            R.id.bt_share_result_whatsapp, R.id.bt_share_result_instagram, R.id.bt_share_result_messenger};
    static final String[] TARGET_PACKAGES = {"com.pelverio.android.youtube", "com.facebook.katana",
            "com.whatsapp", "com.instagram.android", "com.facebook.orca"};
    static final int[] TARGET_NAMES = {R.string.share_target_youtube, R.string.share_target_facebook,
            R.string.share_target_whatsapp, R.string.share_target_instagram, R.string.share_target_messenger};

    private String path;
    private MediaDatabase mediaDatabase;
    private boolean trimOrCompress;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_result);
        Intent intent = getIntent();
        path = intent.getStringExtra("path");
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("date");
        trimOrCompress = intent.getBooleanExtra("trimOrCompress", false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.share_result);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.lv_share_result);
        listView.setAdapter(new ShareResultAdapter(this, this));
    }

    /**
     * Binds the header row: the video's first frame, its path, and the share targets.
     */
    @Override
    public void initView(View headerView) {
        ImageView thumb = (ImageView) headerView.findViewById(R.id.iv_share_result_video);
        if (path != null) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                thumb.setImageBitmap(bitmap);
            }
        }
        thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(path)), "video/*");
                startActivity(intent);
            }
        });
        ((TextView) headerView.findViewById(R.id.tv_share_result_path)).setText(
                getString(R.string.file_path) + path);
        for (int i = 0; i < TARGET_IDS.length; i++) {
            final String packageName = TARGET_PACKAGES[i];
            final String name = getString(TARGET_NAMES[i]);
            headerView.findViewById(TARGET_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(ShareResultActivity.this, "SHARE_RESULT_CLICK", packageName);
                    ResolveInfo info = ShareActivity.findShareActivity(ShareResultActivity.this, packageName);
                    if (info == null) {
                        TimedToast.show(getString(R.string.share_app_not_installed, name));
                    } else {
                        shareToApp(info);
                    }
                }
            });
        }
        headerView.findViewById(R.id.bt_share_result_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreTargets();
            }
        });
    }

    /**
     * Every other app that takes the file (audio for an mp3), in a grid; the chosen one gets the file.
     */
    void showMoreTargets() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(path != null && path.endsWith(".mp3") ? "audio/*" : "video/*");
        List<ResolveInfo> apps = new ArrayList<ResolveInfo>();
        ArrayList<GridMenuItem> items = new ArrayList<GridMenuItem>();
        for (ResolveInfo app : getPackageManager().queryIntentActivities(send, 0)) {
            if (app.activityInfo.packageName.equals(VideoEditorApplication.appPackageName)) {
                continue;
            }
            apps.add(app);
            GridMenuItem item = new GridMenuItem();
            item.resourceId = -1;
            item.icon = app.loadIcon(getPackageManager());
            item.title = app.loadLabel(getPackageManager());
            items.add(item);
        }
        if (items.isEmpty()) {
            TimedToast.show(getString(R.string.share_app_not_installed, getString(R.string.share)));
            return;
        }
        new GridDialog(this, items, new ShareResultItemHandler(this, apps)).show();
    }

    /**
     * Sends the exported file to the app's activity.
     */
    public void shareToApp(ResolveInfo info) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(path != null && path.endsWith(".mp3") ? "audio/*" : "video/*");
        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share_result, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.action_share_result_home) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back to the editor with the exported project; a trimmed or compressed file, or a result with
     * no project, just closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (mediaDatabase != null && !trimOrCompress) {
            Intent intent = new Intent(this, EditorActivity.class);
            intent.putExtra("serializableImgData", mediaDatabase);
            intent.putExtra("draftboxentity",
                    VideoEditorApplication.getInstance().getDraftBoxManager().getCurrentDraft());
            startActivity(intent);
        }
        finish();
    }
}

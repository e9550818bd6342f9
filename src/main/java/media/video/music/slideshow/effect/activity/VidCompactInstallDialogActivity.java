/*
 * Dialog-styled screen that offers to install, update or open an external video compressor.
 * onCreate reads the input path and from type, pins the window near the top and labels the button
 * from the compressor's install state. A click either starts the compressor with those two extras
 * or opens a web link. When the compressor replies with a new Intent, onNewIntent stores it and
 * handleConvertResult returns the output path to the caller before finishing.
 */
package media.video.music.slideshow.effect.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.model.ThirdPartCompressLauncher;

public class VidCompactInstallDialogActivity extends BaseActivity implements View.OnClickListener {
    private TextView installButton;
    private String inputFilesPath = null;
    private int fromType;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vidcompact_install);
        // The path extra may be absent and then stays null; the from type defaults to 10 when
        // missing.
        inputFilesPath = getIntent().getStringExtra("com.videomaker.editor.videocompress.param.input_files_path");
        fromType = getIntent().getIntExtra("com.videomaker.editor.videocompress.param.from_type", 10);
        //弹窗显示在顶部居中
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // verticalMargin is a fraction of the screen height, so the dialog sits about 15% below
        // the top edge, centred horizontally.
        lp.gravity = Gravity.TOP | Gravity.CENTER;
        lp.verticalMargin = 0.15f;
        // context must be set before setupInstallButton, which passes it to the install checks.
        context = this;
        getWindow().setAttributes(lp);
        setupInstallButton();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first because handleConvertResult reads getIntent; without it the
        // original launch Intent would be examined.
        setIntent(intent);
        super.onNewIntent(intent);
        handleConvertResult();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void setupInstallButton() {
        installButton = (TextView) findViewById(R.id.tv_install_ok);
        //判断是否已经安装
        boolean hasInstalled = ThirdPartCompressLauncher.isCompressInstalled(context);
        if (hasInstalled) {
            // An installed compressor for which isCompressUnsupported returns true gets the update
            // label; otherwise the button reads convert. Without the package it reads install.
            boolean isUpToDate = ThirdPartCompressLauncher.isCompressUnsupported(context);
            if (isUpToDate) {
                installButton.setText(R.string.material_updtae_state);
            } else {
                installButton.setText("convert");
            }
        } else {
            //如果没有安装，就安装
            installButton.setText("install");
        }

        installButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_install_ok:
                // Install state is checked again at click time, so a change while the dialog was
                // open decides between launching and installing.
                if (ThirdPartCompressLauncher.isCompressInstalled(context)) {
                    //已安装，打开压缩应用
                    MobclickAgent.onEvent(context, "NOT_SUPPORTED_FORMAT_OPEN_VIA_EDIT_CHOOSE");
                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.videomaker.editor.videocompress");
                    // If no launch Intent exists nothing starts, but the dialog still finishes.
                    if (intent != null) {
                        intent.putExtra("com.videomaker.editor.videocompress.param.input_files_path", inputFilesPath);
                        intent.putExtra("com.videomaker.editor.videocompress.param.from_type", fromType);
                        startActivity(intent);
                    }
                    finish();
                } else {
                    //如果没安装，就安装
                    MobclickAgent.onEvent(context, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_EDIT_CHOOSE");
                    VideoEditorApplication.getInstance().openUrl(context, "https://goo.gl/h6Qj8i");
                }
                break;
            default:
                break;
        }
    }

    /**
     * A null or non-matching action does nothing. A convert result with from type 10 sets
     * RESULT_OK carrying the output path; any other from type finishes with no result set. Returns
     * false on every path.
     */
    protected boolean handleConvertResult() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (action == null) {

        } else if (
                action.equals("com.kingvideostudio.videoslideshowwithmusic.param.action.THIRD_PART_CONVERT_RESULT")
                ) {
            //返回的文件地址
            String resultPath = intent.getStringExtra("com.kingvideostudio.videoslideshowwithmusic.param.reback_output_file_path");
            //返回 from 的类型
            int rebackFromType = intent.getIntExtra("com.kingvideostudio.videoslideshowwithmusic.param.reback_from_type", 0);
            Intent data = new Intent();
            if (rebackFromType == 10) {
                data.putExtra("com.kingvideostudio.videoslideshowwithmusic.param.reback_output_file_path", resultPath);
                setResult(RESULT_OK, data);
            }
            finish();
        }
        return false;
    }
}

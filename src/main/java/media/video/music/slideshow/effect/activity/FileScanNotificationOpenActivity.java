/*
 * Handles a tap on a file scan notification: it records two analytics events and then either asks
 * once whether to open the editor or opens it directly. The answer is kept by SettingsUtil, where
 * 0 means not yet answered and shows the dialog, while any other value, including the cancel
 * choice 2, goes straight to EditorActivity. The activity sets no layout of its own.
 */
package media.video.music.slideshow.effect.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.util.DialogUtils;

public class FileScanNotificationOpenActivity extends BaseActivity {

    private Context context;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        MobclickAgent.onEvent(context, "NEWPUSH_LOCAL_MSG_CLICK");
        MobclickAgent.onEvent(context, "FILE_SCAN_CLICK_NOTIFICATION");
        if (SettingsUtil.getFileScanDialogChoice(context) == 0) {
            showScanDialog();
        } else {
            openEditor();
        }
    }

    private void openEditor() {
        Intent intent = new Intent(context, EditorActivity.class);
        intent.putExtra("fileScanOpenType", 1);

        Bundle bundle = new Bundle();
        // Forwards the notification's momentImages extra unchanged to the editor, together with
        // fileScanOpenType 1.
        bundle.putSerializable("momentImages", getIntent().getSerializableExtra("momentImages"));
        intent.putExtras(bundle);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        // Finishes itself so only the editor remains after the hand-off.
        finish();
    }

    public void showScanDialog() {
        MobclickAgent.onEvent(context, "FILE_SCAN_CLICK_NOTIFICATION_DIALOG");

        String ok = getString(R.string.file_scan_notification_dialog_ok);
        String cancel = getString(R.string.file_scan_notification_dialog_cancel);
        String message = getString(R.string.file_scan_notification_dialog_content_1) + "\n" + getString(R.string.file_scan_notification_dialog_content_2);
        String tip = getString(R.string.file_scan_notification_dialog_content_tip);
        Dialog dialog = DialogUtils.showDialog(FileScanNotificationOpenActivity.this,
                getString(R.string.file_scan_notification_dialog_title), message, tip, true, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Storing 1 makes later notification taps skip the dialog and open the
                        // editor directly.
                        SettingsUtil.setFileScanDialogChoice(context, 1);
                        MobclickAgent.onEvent(context, "FILE_SCAN_CLICK_NOTIFICATION_DIALOG_OK");
                        openEditor();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Storing 2 also skips the dialog next time, since onCreate shows it only
                        // for 0, so later taps open the editor.
                        SettingsUtil.setFileScanDialogChoice(context, 2);
                        MobclickAgent.onEvent(context, "FILE_SCAN_CLICK_NOTIFICATION_DIALOG_CANCEL");
                        VideoEditorApplication.finishActivity(activity);
                    }
                }, null, true);
        // Not cancelable, so the user must choose one of the two buttons.
        dialog.setCancelable(false);
        // The button labels come from this screen's own strings and are set after the dialog is
        // built.
        Button bt_dialog_ok = dialog.findViewById(R.id.bt_dialog_ok);
        bt_dialog_ok.setText(ok);
        Button bt_dialog_cancel = dialog.findViewById(R.id.bt_dialog_cancel);
        bt_dialog_cancel.setText(cancel);
    }

    @Override
    public void onBackPressed() {
        VideoEditorApplication.finishActivity(activity);
    }
}

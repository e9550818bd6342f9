package media.video.music.slideshow.effect.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.tool.FullWidthDialog;

/**
 * The app's dialogs. Each one is built from its layout, shown, and returned. A button's listener
 * runs and then the dialog closes; a null listener just closes it.
 */
public class DialogUtils {

    private static Dialog create(Context context, int layout, String title, boolean cancelable) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
        return dialog;
    }

    private static void bind(final Dialog dialog, int buttonId, final View.OnClickListener listener) {
        View button = dialog.findViewById(buttonId);
        if (button == null) return;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(v);
                dialog.dismiss();
            }
        });
    }

    /** A message with OK and, when cancel is wanted, Cancel. */
    private static Dialog message(Context context, String title, String content, boolean cancelable,
                                  View.OnClickListener ok, View.OnClickListener cancel, boolean withCancel) {
        Dialog dialog = create(context, R.layout.dialog_message, title, cancelable);
        ((TextView) dialog.findViewById(R.id.dialog_content)).setText(content);
        bind(dialog, R.id.bt_dialog_ok, ok);
        bind(dialog, R.id.bt_dialog_cancel, cancel);
        dialog.findViewById(R.id.bt_dialog_cancel).setVisibility(withCancel ? View.VISIBLE : View.GONE);
        dialog.show();
        return dialog;
    }

    public static Dialog showMessageDialog(Context context, String content, boolean cancelable) {
        return message(context, null, content, cancelable, null, null, false);
    }

    public static Dialog showMessageWithOk(Context context, String content, boolean cancelable, View.OnClickListener ok) {
        return message(context, null, content, cancelable, ok, null, true);
    }

    public static Dialog showTips(Context context, String content, boolean cancelable, View.OnClickListener ok) {
        return message(context, null, content, cancelable, ok, null, false);
    }

    /** A titled tip with OK and Cancel. */
    public static Dialog showTips(Context context, String title, String content, boolean cancelable,
                                  View.OnClickListener ok) {
        return message(context, title, content, cancelable, ok, null, true);
    }

    public static Dialog showConfirmDialog(Context context, String title, String content, boolean cancelable,
                                           View.OnClickListener ok) {
        return message(context, title, content, cancelable, ok, null, true);
    }

    /** The first listener is the first (cancel-side) button, the second the OK button. */
    public static Dialog showChoiceDialog(Context context, String title, String content, boolean cancelable,
                                          View.OnClickListener first, View.OnClickListener second) {
        return message(context, title, content, cancelable, second, first, true);
    }

    public static Dialog showDialog(Context context, String title, String content, boolean cancelable,
                                    boolean touchOutside, View.OnClickListener ok, View.OnClickListener cancel,
                                    DialogInterface.OnKeyListener keyListener, boolean withCancel) {
        Dialog dialog = message(context, title, content, cancelable, ok, cancel, withCancel);
        dialog.setCanceledOnTouchOutside(touchOutside);
        dialog.setOnKeyListener(keyListener);
        return dialog;
    }

    /** As showDialog, with a tip line under the content. */
    public static Dialog showDialog(Context context, String title, String content, String tip, boolean cancelable,
                                    boolean touchOutside, View.OnClickListener ok, View.OnClickListener cancel,
                                    DialogInterface.OnKeyListener keyListener, boolean withCancel) {
        String text = TextUtils.isEmpty(tip) ? content : content + "\n\n" + tip;
        return showDialog(context, title, text, cancelable, touchOutside, ok, cancel, keyListener, withCancel);
    }

    /** A vertical tip with OK and Cancel; the key listener, when given, sees the keys. */
    public static Dialog showVerticalOkTips(Context context, String title, String content, boolean cancelable,
                                            View.OnClickListener ok, View.OnClickListener cancel,
                                            DialogInterface.OnKeyListener keyListener, boolean withCancel) {
        return showDialog(context, title, content, cancelable, cancelable, ok, cancel, keyListener, withCancel);
    }

    /** Asks for a rating: OK (rate) and Cancel (later). */
    public static Dialog showRateDialog(Context context, View.OnClickListener cancel, View.OnClickListener ok) {
        return message(context, context.getString(R.string.dialog_rate_title),
                context.getString(R.string.dialog_rate_content), true, ok, cancel, true);
    }

    public static Dialog showRateUs(Context context, View.OnClickListener cancel, View.OnClickListener ok) {
        return showRateDialog(context, cancel, ok);
    }

    public static Dialog showEvaluateDialog(Context context, View.OnClickListener cancel, View.OnClickListener ok) {
        return showRateDialog(context, cancel, ok);
    }

    /** A text input; the caller reads R.id.dialog_edit and may set its own button listeners. */
    public static Dialog showInputDialog(Context context, View.OnClickListener ok, View.OnClickListener cancel) {
        Dialog dialog = create(context, R.layout.dialog_input, null, true);
        bind(dialog, R.id.bt_dialog_ok, ok);
        bind(dialog, R.id.bt_dialog_cancel, cancel);
        dialog.show();
        return dialog;
    }

    /** The items as radio buttons rb_0, rb_1, ...; a choice tells the listener and closes the dialog. */
    public static Dialog showSingleChoiceDialog(Context context, String title, String[] items, int selected,
                                                final RadioGroup.OnCheckedChangeListener listener) {
        final Dialog dialog = create(context, R.layout.dialog_single_choice, title, true);
        RadioGroup group = (RadioGroup) dialog.findViewById(R.id.rg_group);
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton rb = (RadioButton) group.getChildAt(i);
            if (i < items.length) {
                rb.setText(items[i]);
                rb.setChecked(i == selected);
            } else {
                rb.setVisibility(View.GONE);
            }
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup g, int checkedId) {
                if (listener != null) listener.onCheckedChanged(g, checkedId);
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /** A full-width list under a title; OK closes it, and a tapped row goes to the listener when one is given. */
    public static Dialog showListDialog(Context context, String title, ListAdapter adapter,
                                        AdapterView.OnItemClickListener listener) {
        FullWidthDialog dialog = new FullWidthDialog(context, R.style.fade_dialog_style);
        dialog.setContentView(R.layout.dialog_list);
        TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
        titleView.setText(title);
        ListView list = (ListView) dialog.findViewById(R.id.dialog_list);
        list.setAdapter(adapter);
        if (listener != null) {
            list.setOnItemClickListener(listener);
        }
        bind(dialog, R.id.bt_dialog_ok, null);
        dialog.show();
        return dialog;
    }

    /**
     * Asks for a start and an end time in seconds within [0, duration] ms (or [min, max]). OK hands the listener a
     * view whose tag is int[]{start, end} in ms; a range that is empty or out of bounds is refused
     * with a toast and the dialog stays.
     */
    public static Dialog showDurationInput(Context context, View.OnClickListener listener, View.OnClickListener cancel,
                                           int duration, int current, int start, int end, int minSpan) {
        return showDurationInputFull(context, listener, cancel, current, 0, duration, start, end, true, minSpan, 0);
    }

    public static Dialog showDurationInputFull(final Context context, final View.OnClickListener listener,
                                               View.OnClickListener cancel, int current, final int min, final int max,
                                               int start, int end, boolean bothEnds, int minSpan, int type) {
        final Dialog dialog = create(context, R.layout.dialog_input, null, true);
        final EditText startEdit = (EditText) dialog.findViewById(R.id.dialog_edit);
        final EditText endEdit = (EditText) dialog.findViewById(R.id.dialog_edit_end);
        startEdit.setText(String.valueOf(start / 1000.0f));
        endEdit.setText(String.valueOf(end / 1000.0f));
        endEdit.setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.bt_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int s, e;
                try {
                    s = (int) (Float.parseFloat(startEdit.getText().toString()) * 1000);
                    e = (int) (Float.parseFloat(endEdit.getText().toString()) * 1000);
                } catch (NumberFormatException ex) {
                    android.widget.Toast.makeText(context, R.string.dialog_duration_invalid, android.widget.Toast.LENGTH_SHORT).show();
                    return;
                }
                if (s < min || e > max || s >= e) {
                    android.widget.Toast.makeText(context, R.string.dialog_duration_invalid, android.widget.Toast.LENGTH_SHORT).show();
                    return;
                }
                v.setTag(new int[]{s, e});
                if (listener != null) listener.onClick(v);
                dialog.dismiss();
            }
        });
        bind(dialog, R.id.bt_dialog_cancel, cancel);
        dialog.show();
        return dialog;
    }

    /** The daily login rewards: the texts of the three days, the expired choice and the push switch. */
    public static Dialog showLoginRewardsDialog(Context context, String title, String congratulations, String tip,
                                                String expiredChoice, String thirdDay, String secondDay, String firstDay,
                                                String closePush, View.OnClickListener cancel, View.OnClickListener ok) {
        Dialog dialog = create(context, R.layout.dialog_login_rewards, title, true);
        ((TextView) dialog.findViewById(R.id.dialog_content)).setText(
                (congratulations == null ? "" : congratulations) + (tip == null ? "" : "\n" + tip));
        ((TextView) dialog.findViewById(R.id.tv_login_rewards_first_day)).setText(firstDay);
        ((TextView) dialog.findViewById(R.id.tv_login_rewards_second_day)).setText(secondDay);
        ((TextView) dialog.findViewById(R.id.tv_login_rewards_third_day)).setText(thirdDay);
        dialog.findViewById(R.id.rg_login_rewards_expired).setVisibility(expiredChoice == null ? View.GONE : View.VISIBLE);
        CheckBox closePushBox = (CheckBox) dialog.findViewById(R.id.cb_login_rewards_close_push);
        closePushBox.setText(closePush);
        closePushBox.setVisibility(closePush == null ? View.GONE : View.VISIBLE);
        Button okButton = (Button) dialog.findViewById(R.id.bt_login_rewards_ok);
        okButton.setOnClickListener(ok);
        dialog.findViewById(R.id.tv_login_rewards_purchase_pro_tip).setOnClickListener(ok);
        dialog.show();
        return dialog;
    }
}

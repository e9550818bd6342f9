/*
 * Nearly every public method goes through create (plain window, layout, title row hidden when
 * empty, cancel rules) and bind (a click runs the caller's listener, then dismisses). Most also go
 * through message, which uses the dialog_message layout with OK and an optional Cancel. The
 * wrappers differ only in the texts and listeners they pass and in which buttons are visible. Each
 * returns the shown Dialog so callers can look up its views and change them. Values chosen in a
 * dialog reach the caller as the tag of the clicked View.
 */
package media.video.music.slideshow.effect.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.tool.FullWidthDialog;

/**
 * The app's dialogs. Each one is built from its layout, shown, and returned. A button's listener
 * runs and then the dialog closes; a null listener just closes it.
 */
public class DialogUtils {

    /** Whether the unlock dialog showed an ad; there is no ad to show here. */
    public static boolean adShown;

    /**
     * cancelable sets both the back-button cancel and cancel on an outside touch. showDialog later
     * overrides the outside-touch setting when the two must differ.
     */
    private static Dialog create(Context context, int layout, String title, boolean cancelable) {
        Dialog dialog = new Dialog(context);
        // Must come before setContentView; Android throws if a window feature is requested after
        // content is added.
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
        if (titleView != null) {
            titleView.setText(title);
            // A null or empty title hides the title row. A layout without dialog_title skips the
            // title entirely.
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
        return dialog;
    }

    private static void bind(final Dialog dialog, int buttonId, final View.OnClickListener listener) {
        View button = dialog.findViewById(buttonId);
        // A layout without this button is left unbound without error.
        if (button == null) return;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it can still read the dialog's views. If
                // the listener throws, the dialog stays open.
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
        // Cancel is bound even when it will be hidden; withCancel only controls its visibility.
        bind(dialog, R.id.bt_dialog_cancel, cancel);
        dialog.findViewById(R.id.bt_dialog_cancel).setVisibility(withCancel ? View.VISIBLE : View.GONE);
        // The dialog is shown before it is returned, so callers that change texts or listeners
        // afterwards act on a visible dialog.
        dialog.show();
        return dialog;
    }

    public static Dialog showMessageDialog(Context context, String content, boolean cancelable) {
        return message(context, null, content, cancelable, null, null, false);
    }

    public static Dialog showMessageWithOk(Context context, String content, boolean cancelable, View.OnClickListener ok) {
        // Shows Cancel as well (withCancel true); only OK runs a listener.
        return message(context, null, content, cancelable, ok, null, true);
    }

    /** A tip with a title: OK runs the listener, Cancel just closes. */
    public static Dialog showTips(Context context, String title, String content, boolean cancelable, View.OnClickListener ok) {
        return message(context, title, content, cancelable, ok, null, true);
    }

    public static Dialog showTips(Context context, String content, boolean cancelable, View.OnClickListener ok) {
        return showTips(context, null, content, cancelable, ok);
    }

    /** How to share the video to WeChat Moments: from WeChat itself, picking it from the album. */
    public static Dialog showWeixinFriendShare(Context context) {
        // OK only, no title; the text comes from the weixin_friend_share_tip resource.
        return message(context, null, context.getString(R.string.weixin_friend_share_tip), true, null, null, false);
    }

    /** A tip that only closes; the key listener sees the keys while it shows. */
    public static Dialog showKeyTips(Context context, String content, DialogInterface.OnKeyListener keyListener) {
        Dialog dialog = message(context, null, content, true, null, null, false);
        // Set after show. The key listener sees key presses first; if it returns true for Back,
        // Back no longer closes the dialog.
        dialog.setOnKeyListener(keyListener);
        return dialog;
    }

    public static Dialog showConfirm(Context context, String content, View.OnClickListener ok, View.OnClickListener cancel) {
        // Each listener runs before the dialog closes. Closing with Back or an outside touch runs
        // neither.
        return message(context, null, content, true, ok, cancel, true);
    }

    public static Dialog showCancelableTips(Context context, String title, String content, boolean cancelable,
                                            boolean touchOutside, View.OnClickListener ok, View.OnClickListener cancel) {
        return showDialog(context, title, content, cancelable, touchOutside, ok, cancel, null, true);
    }

    /** OK and Cancel under each other: the caller may relabel bt_dialog_ok and bt_dialog_cancel. */
    public static Dialog showVerticalTips(Context context, String title, String content, boolean cancelable,
                                          View.OnClickListener ok, View.OnClickListener cancel) {
        // touchOutside follows cancelable, so both cancel paths are on or both are off.
        return showDialog(context, title, content, cancelable, cancelable, ok, cancel, null, true);
    }

    /** A tip with its own button texts; an empty cancel text hides Cancel. */
    public static Dialog showTipsWithButtons(Context context, String title, String content, String okText, String cancelText,
                                             View.OnClickListener ok, View.OnClickListener cancel,
                                             DialogInterface.OnKeyListener keyListener, boolean cancelable) {
        // A null or empty cancelText hides Cancel, and its text is then not set.
        boolean withCancel = !TextUtils.isEmpty(cancelText);
        Dialog dialog = showDialog(context, title, content, cancelable, cancelable, ok, cancel, keyListener, withCancel);
        ((Button) dialog.findViewById(R.id.bt_dialog_ok)).setText(okText);
        if (withCancel) {
            ((Button) dialog.findViewById(R.id.bt_dialog_cancel)).setText(cancelText);
        }
        return dialog;
    }

    /** Not enough room on the SD card: the size needed, and OK. */
    public static Dialog showSdCardNotEnough(Context context, String sizeInfo, View.OnClickListener ok) {
        // OK only. The title is the sd_card_not_enough string and sizeInfo is the message.
        return message(context, context.getString(R.string.sd_card_not_enough), sizeInfo, true, ok, null, false);
    }

    /**
     * Pro materials and features: the upgrade offer. OK opens the paid version's store page (or
     * runs the given listener); the unlock by sharing or by an ad stays with its stand-ins.
     */
    public static Dialog showBuyProTip(final Context context, int source, int materialType) {
        // OK opens the purchase through VideoEditorApplication.openProPurchase and then closes;
        // Cancel only closes.
        return message(context, context.getString(R.string.app_pro_version),
                context.getString(R.string.buy_pro_tip_content_new), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoEditorApplication.openProPurchase(context, "utm_source%3Dmaterial");
                    }
                }, null, true);
    }

    public static Dialog showWeixinShareOrAd(Context context, int mode, int materialType) {
        // Forwards mode as source, so this shows the same upgrade offer.
        return showBuyProTip(context, mode, materialType);
    }

    public static Dialog showWeixinShareOrAd(Context context, View.OnClickListener share, int source) {
        // Same texts as showBuyProTip, but OK runs the caller's share listener instead of opening
        // the purchase.
        return message(context, context.getString(R.string.app_pro_version),
                context.getString(R.string.buy_pro_tip_content_new), true, share, null, true);
    }

    /** Tells the user to install or update another app; OK opens its download address. */
    public static Dialog showGalleryInstallTip(final Context context, int titleRes, int contentRes, int okTextRes,
                                               final String url, final View.OnClickListener ok) {
        // The caller's ok runs first, then the URL opens, then bind closes the dialog.
        Dialog dialog = message(context, context.getString(titleRes), context.getString(contentRes), true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ok != null) ok.onClick(v);
                        VideoEditorApplication.openUrl(context, url);
                    }
                }, null, true);
        ((Button) dialog.findViewById(R.id.bt_dialog_ok)).setText(okTextRes);
        return dialog;
    }

    /** A picture, a title and a message, with OK. */
    public static Dialog showAboutDialog(Context context, Drawable picture, String title, String content,
                                         View.OnClickListener ok) {
        // dialog_about must contain iv_dialog_image and dialog_content; the casts below throw
        // otherwise.
        Dialog dialog = create(context, R.layout.dialog_about, title, true);
        ((ImageView) dialog.findViewById(R.id.iv_dialog_image)).setImageDrawable(picture);
        ((TextView) dialog.findViewById(R.id.dialog_content)).setText(content);
        bind(dialog, R.id.bt_dialog_ok, ok);
        dialog.show();
        return dialog;
    }

    /** A list under a title, as wide as the screen allows; OK closes it. */
    public static Dialog showListDialog(Context context, String title, ListAdapter adapter, View.OnClickListener ok) {
        // Built without create: its cancel settings stay as constructed and the title row is never
        // hidden, even for a null title.
        FullWidthDialog dialog = new FullWidthDialog(context, R.style.fade_dialog_style);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_list);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
        ((ListView) dialog.findViewById(R.id.lv_dialog_list)).setAdapter(adapter);
        bind(dialog, R.id.bt_dialog_ok, ok);
        dialog.show();
        return dialog;
    }

    public static Dialog showConfirmDialog(Context context, String title, String content, boolean cancelable,
                                           View.OnClickListener ok) {
        // The same as showTips with a title: OK runs the listener, Cancel only closes.
        return message(context, title, content, cancelable, ok, null, true);
    }

    /** The first listener is the first (cancel-side) button, the second the OK button. */
    public static Dialog showChoiceDialog(Context context, String title, String content, boolean cancelable,
                                          View.OnClickListener first, View.OnClickListener second) {
        return message(context, title, content, cancelable, second, first, true);
    }

    /** The same with a tip line under the message. */
    public static Dialog showDialog(Context context, String title, String content, String tip, boolean cancelable,
                                    boolean touchOutside, View.OnClickListener ok, View.OnClickListener cancel,
                                    DialogInterface.OnKeyListener keyListener, boolean withCancel) {
        // Example: content "A" with tip "B" shows "A", a blank line, then "B". A null or empty tip
        // leaves the content unchanged.
        return showDialog(context, title, TextUtils.isEmpty(tip) ? content : content + "\n\n" + tip, cancelable,
                touchOutside, ok, cancel, keyListener, withCancel);
    }

    public static Dialog showDialog(Context context, String title, String content, boolean cancelable,
                                    boolean touchOutside, View.OnClickListener ok, View.OnClickListener cancel,
                                    DialogInterface.OnKeyListener keyListener, boolean withCancel) {
        Dialog dialog = message(context, title, content, cancelable, ok, cancel, withCancel);
        // Example: cancelable true and touchOutside false means Back closes the dialog but an
        // outside tap does not.
        dialog.setCanceledOnTouchOutside(touchOutside);
        // A null key listener clears any listener set before.
        dialog.setOnKeyListener(keyListener);
        return dialog;
    }

    /** A vertical tip with OK and Cancel; the key listener, when given, sees the keys. */
    public static Dialog showVerticalOkTips(Context context, String title, String content, boolean cancelable,
                                            View.OnClickListener ok, View.OnClickListener cancel,
                                            DialogInterface.OnKeyListener keyListener, boolean withCancel) {
        return showDialog(context, title, content, cancelable, cancelable, ok, cancel, keyListener, withCancel);
    }

    /** Asks for a rating: OK (rate) and Cancel (later). */
    public static Dialog showRateDialog(Context context, View.OnClickListener cancel, View.OnClickListener ok) {
        // The parameter order is cancel then ok, while message takes ok then cancel.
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
        // Null title and null text, so the title row is hidden and the field starts empty.
        return showInputWithTitle(context, null, null, ok, cancel);
    }

    /** The same without closing on a touch outside. */
    public static Dialog showInputDialogNoTouchCancel(Context context, View.OnClickListener ok, View.OnClickListener cancel) {
        Dialog dialog = showInputWithTitle(context, null, null, ok, cancel);
        // Applied after show. Back still cancels the dialog, since create made it cancelable.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /** A text input under a title, holding text. */
    public static Dialog showInputWithTitle(Context context, String title, String text, View.OnClickListener ok,
                                            View.OnClickListener cancel) {
        Dialog dialog = create(context, R.layout.dialog_input, title, true);
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText(text);
        bind(dialog, R.id.bt_dialog_ok, ok);
        bind(dialog, R.id.bt_dialog_cancel, cancel);
        dialog.show();
        return dialog;
    }

    /** Labels the group's radio buttons with the items and checks the selected one; spare buttons are hidden. */
    private static void fillChoices(RadioGroup group, String[] items, int selected) {
        // Loops over the group's children rather than the items: items beyond the child count are
        // dropped, and every child must be a RadioButton. Example: 5 buttons, 3 items and selected
        // 1 label buttons 0 to 2, check button 1 and hide buttons 3 and 4. An out-of-range
        // selected checks nothing.
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton rb = (RadioButton) group.getChildAt(i);
            if (i < items.length) {
                rb.setText(items[i]);
                rb.setChecked(i == selected);
            } else {
                rb.setVisibility(View.GONE);
            }
        }
    }

    /** The items as radio buttons rb_0, rb_1, ...; a choice tells the listener and closes the dialog. */
    public static Dialog showSingleChoiceDialog(Context context, String title, String[] items, int selected,
                                                final RadioGroup.OnCheckedChangeListener listener) {
        final Dialog dialog = create(context, R.layout.dialog_single_choice, title, true);
        RadioGroup group = (RadioGroup) dialog.findViewById(R.id.rg_group);
        fillChoices(group, items, selected);
        // The listener is set after fillChoices, so checking the initial selection neither calls
        // the caller nor closes the dialog.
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

    /**
     * The items as radio buttons with OK: OK hands the listener a view whose tag is the checked
     * radio button's id.
     */
    public static Dialog showSingleOptionConfirm(Context context, String title, String content, String[] items, int selected,
                                                 View.OnClickListener cancel, final View.OnClickListener ok, Boolean cancelable) {
        // A null Boolean counts as cancelable.
        final Dialog dialog = create(context, R.layout.dialog_single_choice_confirm, title, cancelable == null || cancelable);
        final RadioGroup group = (RadioGroup) dialog.findViewById(R.id.rg_group);
        fillChoices(group, items, selected);
        bind(dialog, R.id.bt_dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag goes on the OK button itself and is -1 when no button is checked.
                v.setTag(group.getCheckedRadioButtonId());
                if (ok != null) ok.onClick(v);
            }
        });
        bind(dialog, R.id.bt_dialog_cancel, cancel);
        dialog.show();
        return dialog;
    }

    /**
     * The theme's opening title and closing text with a switch each; a row whose text is null is
     * hidden. OK hands the listener a view whose tag is {title, tail, start shown, end shown}.
     */
    public static Dialog showThemeTitleInput(Context context, final View.OnClickListener ok, View.OnClickListener cancel,
                                             String title, String tail, boolean startFlag, boolean endFlag) {
        // No title; the edit fields, check boxes and rows must exist in dialog_theme_title.
        final Dialog dialog = create(context, R.layout.dialog_theme_title, null, true);
        final EditText titleEdit = (EditText) dialog.findViewById(R.id.et_theme_title);
        final EditText tailEdit = (EditText) dialog.findViewById(R.id.et_theme_tail);
        final CheckBox startBox = (CheckBox) dialog.findViewById(R.id.cb_theme_title);
        final CheckBox endBox = (CheckBox) dialog.findViewById(R.id.cb_theme_tail);
        titleEdit.setText(title);
        tailEdit.setText(tail);
        startBox.setChecked(startFlag);
        endBox.setChecked(endFlag);
        dialog.findViewById(R.id.ll_theme_title).setVisibility(title == null ? View.GONE : View.VISIBLE);
        // Only null hides a row; an empty string shows the row with an empty field.
        dialog.findViewById(R.id.ll_theme_tail).setVisibility(tail == null ? View.GONE : View.VISIBLE);
        bind(dialog, R.id.bt_dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag order is title, tail, start flag, end flag; the two flags are boxed
                // Booleans.
                v.setTag(new Object[]{titleEdit.getText().toString(), tailEdit.getText().toString(),
                        startBox.isChecked(), endBox.isChecked()});
                if (ok != null) ok.onClick(v);
            }
        });
        bind(dialog, R.id.bt_dialog_cancel, cancel);
        dialog.show();
        return dialog;
    }

    /** A duration in seconds with minus and plus; the caller binds the buttons and reads dialog_edit. */
    public static Dialog showDurationSetting(Context context, View.OnClickListener ok, View.OnClickListener cancel) {
        Dialog dialog = create(context, R.layout.dialog_duration_setting, null, true);
        // The caller may call setOnClickListener on these buttons later, which replaces the
        // wrapper that closes the dialog.
        bind(dialog, R.id.bt_dialog_ok, ok);
        bind(dialog, R.id.bt_dialog_cancel, cancel);
        dialog.show();
        return dialog;
    }

    /**
     * The export qualities: one row each for "fast", "hd", "1080" and "1080_pro" in types; a
     * row's click goes to the listener with the row as its view.
     */
    public static Dialog showExportType(Context context, String[] types, View.OnClickListener listener) {
        return showExportTypeWithAd(context, types, listener, null);
    }

    /** The same, with a WeChat Moments share button when share is given. */
    public static Dialog showExportTypeWithAd(Context context, String[] types, View.OnClickListener listener,
                                              View.OnClickListener share) {
        Dialog dialog = create(context, R.layout.dialog_export_type, null, true);
        // contains compares with equals, so the type names must match exactly, case included.
        java.util.List<String> list = java.util.Arrays.asList(types);
        // rows and names are parallel arrays: row i is shown when names[i] appears in types.
        int[] rows = {R.id.ll_fast_mode, R.id.ll_HD_mode, R.id.ll_1080HD_mode, R.id.ll_1080HD_mode_pro};
        String[] names = {"fast", "hd", "1080", "1080_pro"};
        for (int i = 0; i < rows.length; i++) {
            View row = dialog.findViewById(rows[i]);
            row.setVisibility(list.contains(names[i]) ? View.VISIBLE : View.GONE);
            // Hidden rows get the listener too. A row click does not close the dialog, and the
            // listener can tell the rows apart by the clicked view's id.
            row.setOnClickListener(listener);
        }
        View shareButton = dialog.findViewById(R.id.bt_dialog_share);
        shareButton.setVisibility(share == null ? View.GONE : View.VISIBLE);
        // A share click does not close the dialog; a null share leaves the button hidden with no
        // listener.
        shareButton.setOnClickListener(share);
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
        // The allowed range is min 0 to max duration, both in ms.
        return showDurationInputFull(context, listener, cancel, current, 0, duration, start, end, true, minSpan, 0);
    }

    public static Dialog showDurationInputFull(final Context context, final View.OnClickListener listener,
                                               View.OnClickListener cancel, int current, final int min, final int max,
                                               int start, int end, boolean bothEnds, int minSpan, int type) {
        final Dialog dialog = create(context, R.layout.dialog_input, null, true);
        final EditText startEdit = (EditText) dialog.findViewById(R.id.dialog_edit);
        final EditText endEdit = (EditText) dialog.findViewById(R.id.dialog_edit_end);
        // Times are shown in seconds: 2500 ms appears as "2.5".
        startEdit.setText(String.valueOf(start / 1000.0f));
        endEdit.setText(String.valueOf(end / 1000.0f));
        endEdit.setVisibility(View.VISIBLE);
        // Set directly rather than through bind, so rejected input keeps the dialog open.
        dialog.findViewById(R.id.bt_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int s, e;
                try {
                    // Seconds text becomes ms by truncation: "2.75" gives 2750. Text that is empty
                    // or not a number goes to the catch and a toast.
                    s = (int) (Float.parseFloat(startEdit.getText().toString()) * 1000);
                    e = (int) (Float.parseFloat(endEdit.getText().toString()) * 1000);
                } catch (NumberFormatException ex) {
                    android.widget.Toast.makeText(context, R.string.dialog_duration_invalid, android.widget.Toast.LENGTH_SHORT).show();
                    return;
                }
                // Example with min 0 and max 10000: 3 to 3 is rejected because s >= e, and 2 to 11
                // is rejected because e > max.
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
        // A null expiredChoice hides the expired group.
        dialog.findViewById(R.id.rg_login_rewards_expired).setVisibility(expiredChoice == null ? View.GONE : View.VISIBLE);
        CheckBox closePushBox = (CheckBox) dialog.findViewById(R.id.cb_login_rewards_close_push);
        closePushBox.setText(closePush);
        // A null closePush hides the push switch.
        closePushBox.setVisibility(closePush == null ? View.GONE : View.VISIBLE);
        Button okButton = (Button) dialog.findViewById(R.id.bt_login_rewards_ok);
        // The OK button and the purchase tip share one listener, which can tell them apart by the
        // clicked view. Neither click closes the dialog by itself.
        okButton.setOnClickListener(ok);
        dialog.findViewById(R.id.tv_login_rewards_purchase_pro_tip).setOnClickListener(ok);
        dialog.show();
        return dialog;
    }
}

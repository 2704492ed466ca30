/*
 * Turns a page's alert, confirm and prompt into native dialogs and reports the answer through
 * Result. Every dialog is cancelable, and a cancel is reported as gotResult(false, null), the same
 * as pressing Cancel. Only the most recent dialog is kept, so destroyLastDialog can cancel it.
 */
package com.cyvotec.framework.webkit;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.oneui.dialog.NewAlertDialogBuilder;

/**
 * 웹 페이지의 JS alert, confirm, prompt 를 네이티브 다이얼로그로 보여준다.
 */
public class NAHybridDialogsHelper {
    private final Context context;
    /**
     * Each show overwrites this field, so an older dialog still on screen can no longer be reached
     * by destroyLastDialog.
     */
    private AlertDialog lastHandledDialog;

    public NAHybridDialogsHelper(Context context) {
        this.context = context;
    }

    public void showAlert(String message, final Result result) {
        AlertDialog.Builder dlg = new NewAlertDialogBuilder(context);
        dlg.setTitle(R.string.Information);
        dlg.setMessage(message);
        dlg.setCancelable(true);
        // An alert has only OK: true means it was acknowledged, and false means it was dismissed
        // with Back.
        dlg.setPositiveButton(R.string.Ok, (dialog, which) -> result.gotResult(true, null));
        dlg.setOnCancelListener(dialog -> result.gotResult(false, null));
        lastHandledDialog = dlg.show();
    }

    public void showConfirm(String message, final Result result) {
        AlertDialog.Builder dlg = new NewAlertDialogBuilder(context);
        dlg.setTitle(R.string.Information);
        dlg.setMessage(message);
        dlg.setCancelable(true);
        dlg.setPositiveButton(R.string.Ok, (dialog, which) -> result.gotResult(true, null));
        dlg.setNegativeButton(R.string.Cancel, (dialog, which) -> result.gotResult(false, null));
        dlg.setOnCancelListener(dialog -> result.gotResult(false, null));
        lastHandledDialog = dlg.show();
    }

    public void showPrompt(String message, String defaultValue, final Result result) {
        final EditText input = new EditText(context);
        if (defaultValue != null) {
            input.setText(defaultValue);
        }

        AlertDialog.Builder dlg = new NewAlertDialogBuilder(context);
        dlg.setTitle(R.string.Information);
        dlg.setMessage(message);
        dlg.setView(input);
        dlg.setCancelable(true);
        // The typed text is read only when OK is pressed; Cancel and Back both give a null value.
        dlg.setPositiveButton(R.string.Ok, (dialog, which) -> result.gotResult(true, input.getText().toString()));
        dlg.setNegativeButton(R.string.Cancel, (dialog, which) -> result.gotResult(false, null));
        dlg.setOnCancelListener(dialog -> result.gotResult(false, null));
        lastHandledDialog = dlg.show();
    }

    public void destroyLastDialog() {
        if (lastHandledDialog != null) {
            // cancel() runs the dialog's OnCancelListener, so the page still receives
            // gotResult(false, null).
            lastHandledDialog.cancel();
            lastHandledDialog = null;
        }
    }

    public interface Result {
        /**
         * success tells OK apart from Cancel or Back; value is the prompt text, or null in every
         * other case.
         */
        void gotResult(boolean success, String value);
    }
}

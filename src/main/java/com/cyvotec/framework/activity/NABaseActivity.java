/*
 * Base activity that keeps a reference to itself for subclasses and offers a one-button message
 * dialog built with NewAlertDialogBuilder.
 */
package com.cyvotec.framework.activity;

import android.app.Activity;
import android.os.Bundle;

import com.cyvotec.framework.R;
import com.cyvotec.oneui.dialog.NewAlertDialogBuilder;

/**
 * framework 화면들의 기본 Activity.
 */
public class NABaseActivity extends Activity {
    protected Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only after super.onCreate, so subclasses can read mActivity from their own onCreate
        // onward.
        mActivity = this;
    }

    /**
     * 확인 버튼 하나인 알림창.
     * @param theme 다이얼로그 테마 (0 이면 기본 테마)
     */
    public void showAlertMessage(String title, String message, int theme) {
        // No dialog is built while the activity is finishing, so a late call after finish() does
        // nothing.
        if (isFinishing()) {
            return;
        }

        NewAlertDialogBuilder builder = theme == 0 ? new NewAlertDialogBuilder(this) : new NewAlertDialogBuilder(this, theme);
        // The OK button has a null listener, so pressing it only closes the dialog and nothing is
        // reported back.
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.Ok, null)
                .create().show();
    }
}

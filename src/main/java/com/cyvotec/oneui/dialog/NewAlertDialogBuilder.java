/*
 * AlertDialog builder whose one-argument form applies the AppCompat light alert theme; the
 * two-argument form takes any theme resource.
 */
package com.cyvotec.oneui.dialog;

import android.app.AlertDialog;
import android.content.Context;

import androidx.appcompat.R;

/**
 * UI Dialog Format 지정
 *
 */
public class NewAlertDialogBuilder extends AlertDialog.Builder {

	public NewAlertDialogBuilder(Context context) {
		super(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
	}

	public NewAlertDialogBuilder(Context context, int themeResId) {
		super(context, themeResId);
	}

}

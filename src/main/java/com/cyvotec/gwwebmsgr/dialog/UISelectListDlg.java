/*
 * Shows a single-choice list for a web page and reports the picked index through the callback
 * context, or an error when the list closes without a pick.
 */
package com.cyvotec.gwwebmsgr.dialog;

import android.app.Activity;

import com.cyvotec.framework.webkit.NACallbackContext;
import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.oneui.dialog.NewAlertDialogBuilder;

/**
 * 웹 페이지의 actionSheet: 항목 목록에서 하나를 고르면 callback 에 고른 번호(0부터)를 돌려준다.
 * 닫기(취소)하면 callback.error()
 */
public class UISelectListDlg extends NewAlertDialogBuilder {

    public UISelectListDlg(Activity activity, String title, String[] items, int selectedIndex, NACallbackContext callbackContext) {
        super(activity);

        setTitle(title);
        setSingleChoiceItems(items, selectedIndex, (dialog, which) -> {
            // dismiss() does not fire the cancel listener, so a pick reports success only and
            // never also reports error.
            dialog.dismiss();
            callbackContext.success(String.valueOf(which));
        });
        setNegativeButton(activity.getString(R.string.Cancel), (dialog, which) -> dialog.cancel());
        // Both the Cancel button, through dialog.cancel(), and a back press arrive here.
        setOnCancelListener(dialog -> callbackContext.error());

        create().show();
    }
}

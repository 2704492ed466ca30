/*
 * Base builder for the selection dialogs. It takes the NAView as the DialogSelectInterface when
 * the view implements it, and setDialogSelectInterface can replace that listener later.
 */
package com.cyvotec.oneui.dialog;

import android.content.Context;

import com.cyvotec.oneui.components.NAView;

/*
 * DialogSelectInterface을 이용하여 dialog에서 선택된 것을 처리
 */
public class UiSelectDlg extends NewAlertDialogBuilder {

    protected DialogSelectInterface dialogSelectInterface = null;

    public UiSelectDlg(Context context, NAView nav) {
        super(context);

        if (nav instanceof DialogSelectInterface)
            dialogSelectInterface = (DialogSelectInterface) nav;

    }

    public void setDialogSelectInterface(DialogSelectInterface dialogSelectInterface) {
        this.dialogSelectInterface = dialogSelectInterface;
    }
}

/*
 * Dismisses the PC login authentication dialog on click and does nothing else.
 */
package com.cyvotec.oneui.main

import android.view.View
import com.cyvotec.naonpasslib.fido.ui.NAPassDialog

/**
 * PC 로그인 인증 창 종료
 */
class FidoPcAuthAlertClickListener (val dialog: NAPassDialog): View.OnClickListener {

    override fun onClick(view: View) {
        dialog.dismiss()
    }

}

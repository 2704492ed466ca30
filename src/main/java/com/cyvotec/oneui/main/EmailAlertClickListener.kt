/*
 * Closes the email alert dialog first, then runs the optional positive action if one was given.
 */
package com.cyvotec.oneui.main

import android.view.View
import com.cyvotec.naonpasslib.fido.ui.NAPassDialog

/**
 * 이메일 알림 창의 확인버튼 클릭 리스너
 */
class EmailAlertClickListener (val dialog: NAPassDialog, val positiveR: Runnable?): View.OnClickListener {

    override fun onClick(view: View) {
        dialog.dismiss()

        positiveR?.run()
    }
}

package com.cyvotec.oneui.main

import android.view.View
import com.cyvotec.naonpasslib.fido.ui.NAPassDialog

/**
 * PC 등록 권고 메시지의 확인버튼 클릭 리스너
 */
class PcRegAlertPositiveClickListener (val dialog: NAPassDialog, val positiveR: Runnable?): View.OnClickListener {

    override fun onClick(view: View) {
        dialog.dismiss()

        positiveR?.run()
    }
}

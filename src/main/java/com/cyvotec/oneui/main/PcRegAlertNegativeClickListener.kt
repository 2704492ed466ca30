package com.cyvotec.oneui.main

import android.view.View
import com.cyvotec.naonpasslib.fido.ui.NAPassDialog

/**
 * PC 등록 권고 메시지의 취소버튼 클릭 리스너
 */
class PcRegAlertNegativeClickListener (val dialog: NAPassDialog, val negativeR: Runnable?): View.OnClickListener {

    override fun onClick(view: View) {
        dialog.dismiss()

        negativeR?.run()
    }
}

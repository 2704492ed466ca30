/*
 * Maps each FIDO callback outcome to an integer code: error is -1, the rest run 0 through 9 in
 * order.
 */
package com.cyvotec.oneui.datastore

enum class FidoCallbackResult (val value: Int){
    error(-1), checkDoneAndGotoMain(0), regSuccess(1),  regSuccessAndLogin(2),  cancelPopupOkBtnAndGotoMain(3), cancelPopupCancelBtnAndGotoMain(4), notRegPersonalEmailAndGotoMain(5), regRequriedCancelAndKeepLogin(6), persionalAuthFailed(7), pcAuthSuccess(8), pcAuthFail(9)
}

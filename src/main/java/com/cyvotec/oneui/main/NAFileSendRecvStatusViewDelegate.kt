/*
 * Callback the status popup invokes on cancel taps and back presses.
 */
package com.cyvotec.oneui.main

interface NAFileSendRecvStatusViewDelegate {

    fun closeButtonDidClick()
}

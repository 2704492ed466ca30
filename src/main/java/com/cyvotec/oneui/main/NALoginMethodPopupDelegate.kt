/*
 * Declares the callbacks for reporting a chosen login method's auth info map, or that the popup
 * closed.
 */
package com.cyvotec.oneui.main

interface NALoginMethodPopupDelegate {
    fun selectLoginMethod(authInfo:Map<String,Any>)
    fun closedPopup()
}

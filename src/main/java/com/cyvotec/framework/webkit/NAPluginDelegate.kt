/*
 * Accepts a named plugin action with an optional map of details.
 */
package com.cyvotec.framework.webkit

interface NAPluginDelegate {
    fun receivePluginAction(action:String, info: Map<String,Any>? = null)
}

/*
 * A mutable name and value, sent as one form field.
 */
package com.cyvotec.oneui.http

public data class NewNameValuePair(var name: String, var value: String)

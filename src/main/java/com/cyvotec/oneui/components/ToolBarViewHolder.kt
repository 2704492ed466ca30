/*
 * Holds toolbar view references that are assigned after construction; reading one before
 * assignment throws.
 */
package com.cyvotec.oneui.components

import android.widget.LinearLayout
import android.widget.TextView

class ToolBarViewHolder {
    lateinit var viewRoot: LinearLayout
    lateinit var skinMain: LinearLayout
    lateinit var skinBg: LinearLayout
    lateinit var icon: LinearLayout
    lateinit var name: TextView
}

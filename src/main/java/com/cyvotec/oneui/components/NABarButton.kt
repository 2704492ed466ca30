/*
 * Holds the state of one toolbar button: its view, image resource, label, role name and colors.
 * The label methods work through the optional ToolBarViewHolder's name view, so they do nothing
 * while holder is null.
 */
package com.cyvotec.oneui.components

import android.graphics.Color
import android.view.View
import android.widget.Button

import com.cyvotec.gwwebmsgr.R
import com.cyvotec.oneui.datastore.ToolbarButtonName

class NABarButton(
    var button: Button? = null,
    var image: Int = 0,
    var label: String = "",
    var name: ToolbarButtonName = ToolbarButtonName.none,
    var selectColor: Int = R.color.tool_bar_background,
    var unSelectColor: Int = R.color.skin_btn_unselect_color,
    var tag: Any? = null,
    var holder: ToolBarViewHolder? = null
) {

    fun setLableHidden(isHidden: Boolean) {
        holder?.name?.visibility = if (isHidden) View.GONE else View.VISIBLE
    }

    fun setLabelText(text: String) {
        holder?.name?.text = text
    }

    fun setLableCount(count: String) {
        // Only a button whose name is multi shows a count; for any other button the call is
        // ignored.
        if (name === ToolbarButtonName.multi) {
            holder?.name?.text = count
        }
    }

    fun setButtonBgColor(color: Color) {
    }

}

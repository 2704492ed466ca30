/*
 * Holds one navigation bar button's title, icon resource and colors.
 */
package com.cyvotec.oneui.components

import com.cyvotec.gwwebmsgr.R

class NANavigationBarButton(
    var title: String = "",
    var icon: Int = 0,
    var selectColor: Int = R.color.skin_btn_select_color,
    var unSelectColor: Int = R.color.skin_btn_unselect_color
)

/*
 * Toolbar button identifiers, with none alongside home, navigation, refresh, search, multi and
 * menu.
 */
package com.cyvotec.oneui.datastore

enum class ToolbarButtonName {
    none,
    home,
    prev,
    next,
    refresh,
    search,
    multi,
    menu
}

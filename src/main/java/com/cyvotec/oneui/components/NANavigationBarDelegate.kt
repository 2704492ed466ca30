/*
 * Receives the index of the tapped navigation bar button.
 */
package com.cyvotec.oneui.components

interface NANavigationBarDelegate {
    fun didSelectNavigationBarItem(selectedIndex: Int)
}

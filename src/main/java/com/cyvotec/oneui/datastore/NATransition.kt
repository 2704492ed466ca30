/*
 * Screen transition styles: none, four slide directions, two flips and two fades.
 */
package com.cyvotec.oneui.datastore

enum class NATransition {
    none,
    leftToRight,
    rightToLeft,
    bottomToTop,
    topToBottom,
    flipToLeft,
    flipToRight,
    fadeIn,
    fadeOut
}

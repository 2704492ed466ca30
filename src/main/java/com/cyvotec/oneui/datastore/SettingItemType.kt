/*
 * Kinds of setting rows, from plain and switch rows to fields, radios, buttons, check boxes and
 * custom.
 */
package com.cyvotec.oneui.datastore

enum class SettingItemType {
    default_,
    switch_,
    textFiled,
    radio,
    textField_radio,
    button,
    checkBox,
    custom
}

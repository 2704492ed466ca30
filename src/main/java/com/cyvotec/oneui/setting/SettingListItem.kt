/*
 * Holds the data for one row of a settings list: its texts, its item, section and type indexes, a
 * checked flag, an icon id, and optional login info or edit text.
 */
package com.cyvotec.oneui.setting

import com.cyvotec.naonpasslib.fido.FidoLoginInfo

class SettingListItem {
    var title: String? = null
    /**
     * Unlike the other texts, subTitle is non-null and starts empty.
     */
    var subTitle: String = ""
    var desc: String? = null
    var value: String? = null

    var itemTypeID: Int = 0
    var itemIndex: Int = 0
    var sectionIndex: Int = 0
    var isChecked: Boolean =false
    var iconId: Int = 0

    var loginInfo: FidoLoginInfo? = null
    var editTextValue: String? = null

    companion object {
        const val ID_SETTING_SECTION_HEADER = 0
        const val ID_SETTING_NORMAL_TEXT_NAVI = 1
        const val ID_SETTING_BTN_RADIO = 2
        const val ID_SETTING_BTN_RADIO_TEXTFILED = 3
        const val ID_SETTING_BTN_CHECKBOX = 4

        const val ID_SETTING_Domain = 5
        const val ID_SETTING_Connect = 6
        const val ID_SETTING_Language = 7

        const val ID_SETTING_NORMAL_BIO = 11

        /**
         * Ids are not declared in numeric order and 8 and 9 are unused, so they do not form a
         * contiguous range.
         */
        const val ID_SETTING_SECTION_COMPANY_HEADER = 10

        const val ID_SETTING_NORMAL_UPLOAD = 12
        const val ID_SETTING_NORMAL_BIO_DUMMY = 13
    }
}

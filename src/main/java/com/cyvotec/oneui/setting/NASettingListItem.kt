package com.cyvotec.oneui.setting

import com.cyvotec.oneui.datastore.SettingItemType

/**
 * 설명: Application 의 설정값을 위한 공통된 스타일로 보여주기 위한 Model Class이다.
 */
class NASettingListItem(
    var itemID: Int = 0,
    var settingItemType: SettingItemType = SettingItemType.default_,
    var section : Int = 0,
    var sectionTitle: String = "",
    var title: String = "",
    var value: String = "",
    var subTitle: String = "",
    var checked: Boolean = false,
    var selectedData: Any = Any(),
    var obj: Any = Any(),
    var obj2: Any = Any()
)

/*
 * Notice kinds as bit values: mail 1, note 2, bio 4, and all 7 = 1|2|4.
 */
package com.cyvotec.oneui.datastore

enum class NoticeKindType constructor( val value: Int) {
    none(0),
    mail(1),
    note(2),
    bio(4),
    all(7)

}

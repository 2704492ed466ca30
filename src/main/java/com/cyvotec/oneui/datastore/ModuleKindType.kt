package com.cyvotec.oneui.datastore

//0: none, 1: 메일, 2: 쪽지, 4: bio, 7: 전체
enum class ModuleKindType(val value:Int) {
    none(0), mail(1), note(2), bio(4), all(7)
}

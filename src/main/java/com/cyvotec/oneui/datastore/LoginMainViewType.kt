package com.cyvotec.oneui.datastore

enum class LoginMainViewType {
    launcher,
    login //로그인 화면
}

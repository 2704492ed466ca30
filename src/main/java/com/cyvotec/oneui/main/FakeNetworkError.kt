package com.cyvotec.oneui.main

/**
 *  Error 로써 동작할 클래스 오브젝트를 부여함.
 */
class FakeNetworkError<T : Any> (val error : Throwable) : ClipNetworkResult<T>() {

}

package com.cyvotec.oneui.main

/**
 *  Success 으로써 동작할 클래스 오브젝트를 부여함.
 */
class ClipNetworkSuccess<T : Any> (val data : T) : ClipNetworkResult<T>() {

}

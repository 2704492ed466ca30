package com.cyvotec.oneui.main

/**
 * sealed keyword 를 class 앞에 붙이면 상속받은 자식 클래스에서만 생성자가 호출되도록 제한 가능함.
 */
sealed class ClipNetworkResult < out T : Any > {
}

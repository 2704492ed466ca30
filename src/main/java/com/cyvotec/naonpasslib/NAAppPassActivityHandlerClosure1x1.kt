package com.cyvotec.naonpasslib

internal class NAAppPassActivityHandlerClosure1x1(private val closure: NAAppPassActivityHandlerClosure) : Runnable {
    override fun run() {
        closure.activity.navController.navigate(R.id.selectFragment)
    }
}

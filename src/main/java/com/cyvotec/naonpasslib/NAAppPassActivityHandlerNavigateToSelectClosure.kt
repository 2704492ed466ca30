/*
 * A Runnable whose run navigates the closure's activity NavController to R.id.selectFragment.
 */
package com.cyvotec.naonpasslib

internal class NAAppPassActivityHandlerNavigateToSelectClosure(private val closure: NAAppPassActivityHandlerClosure) : Runnable {
    override fun run() {
        closure.activity.navController.navigate(R.id.selectFragment)
    }
}

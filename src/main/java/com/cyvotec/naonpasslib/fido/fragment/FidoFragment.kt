/*
 * Base fragment that, on attach, gets the NAAppPassManager instance, the host activity's
 * PagerViewModel and this fragment's NavController for subclasses to use. After the activity is
 * created, it passes the manager's language to the activity and calls forceFullScreen. Attach and
 * detach are logged with the concrete class name.
 */
package com.cyvotec.naonpasslib.fido.fragment

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

import com.cyvotec.naonpasslib.NAAppPassActivity
import com.cyvotec.naonpasslib.fido.NAAppPassManager
import com.cyvotec.naonpasslib.fido.common.NAFidoLog
import com.cyvotec.naonpasslib.fido.viewmodel.PagerViewModel
import com.cyvotec.naonpasslib.updateConfiguration

open class FidoFragment(val name: String = "") : Fragment() {

    /**
     * These lateinit fields throw if they are read before onAttach.
     */
    lateinit var passManager: NAAppPassManager
    lateinit var viewModel: PagerViewModel
    lateinit var navController: NavController

    override fun onAttach(context: Context) {
        super.onAttach(context)
        NAFidoLog.logT("onAttach ${this.javaClass.name}")
        passManager = NAAppPassManager.getInstance(context)
        // The host must be an NAAppPassActivity, or this cast throws ClassCastException.
        viewModel = (context as NAAppPassActivity).viewModel
        navController = NavHostFragment.findNavController(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Skipped when no activity is attached.
        activity?.also {
            it.updateConfiguration(passManager.lang)
        }
        forceFullScreen()
    }

    override fun onDetach() {
        super.onDetach()
        NAFidoLog.logT("onDetach ${this.javaClass.name}")
    }

    /**
     * Does nothing by default; subclasses override it.
     */
    open fun update() {}

}

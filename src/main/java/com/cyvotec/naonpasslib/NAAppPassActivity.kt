/*
 * Starts one FIDO flow chosen by the launching intent's action: register, authentication,
 * deregister or authentication for PC. Each flow may navigate to an authenticator fragment inside
 * the nav host, then hands off to the NAAppPassManager singleton. One Handler is built with the
 * activity and given to both the manager and the PagerViewModel, so both report back through the
 * same message path. onCreate needs this order: the language setup, then the layout, then the
 * progress bar lookup and navigation, because the lazy navController and progressBar need the
 * inflated views.
 */
package com.cyvotec.naonpasslib

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.cyvotec.naonpasslib.fido.NAAppPassManager
import com.cyvotec.naonpasslib.fido.common.NAFidoLog
import com.cyvotec.naonpasslib.fido.datastore.FIDO_ACTION
import com.cyvotec.naonpasslib.fido.fragment.FidoFragment
import com.cyvotec.naonpasslib.fido.viewmodel.PagerViewModel

class NAAppPassActivity : AppCompatActivity() {

    internal val passManager: NAAppPassManager  by lazy {
        NAAppPassManager.getInstance(this)
    }

    internal val viewModel: PagerViewModel by lazy {
        ViewModelProviders.of(this).get(PagerViewModel::class.java)
    }

    lateinit var progressBar: ProgressBar

    internal val navController: NavController by lazy {
        findNavController(R.id.nav_host_fragment)
    }

    /**
     * Built once when the activity is constructed, with a closure holding this activity; onCreate
     * assigns it to the manager and view model.
     */
    internal val handler: Handler = Handler(NAAppPassActivityHandlerClosure(this))

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and setContentView, so the layout is inflated after the
        // language is applied.
        updateConfiguration(passManager.lang)

        super.onCreate(savedInstanceState)

        NAFidoLog.logT("--------------------NAAppPassActivity onCreate()--------------------")

        setContentView(R.layout.activity_apppass)
        passManager.handler = handler
        viewModel.handler = handler

        // Must come after setContentView; the !! throws if the layout has no such view.
        progressBar = findViewById(R.id.main_progressBar)!!

        // A null action is stored as an empty string, so the when below never sees null.
        action = intent.action ?: ""


        NAFidoLog.log(">>> action = $action")

        when (action) {
            FIDO_ACTION.register.action -> {
                passManager.register()
            }
            FIDO_ACTION.authentication.action -> {
                showProgressView()
                // Opens the screen of the authenticator given by its AAID
                when (passManager.authenticatorInfo.aaID) {
                    "0000#0002" -> {
                        navController.navigate(R.id.fingerprintFragment)
                    }
                    "0000#0004" -> {
                        navController.navigate(R.id.pinFragment)
                    }
                    "0000#0008" -> {
                        navController.navigate(R.id.patternFragment)
                    }
                    else -> {
                        navController.navigate(R.id.selectFragment)
                    }
                }
                passManager.authentication()
            }
            FIDO_ACTION.deregister.action -> {
                showProgressView()
                // No else branch here: any other AAID leaves the current destination in place,
                // while authentication() below still runs.
                when (passManager.authenticatorInfo.aaID) {
                    "0000#0002" -> {
                        navController.navigate(R.id.fingerprintFragment)
                    }
                    "0000#0004" -> {
                        navController.navigate(R.id.pinFragment)
                    }
                    "0000#0008" -> {
                        navController.navigate(R.id.patternFragment)
                    }
                }
                passManager.authentication()
            }
            FIDO_ACTION.authenticationForPC.action -> {
                showProgressView()
                navController.navigate(R.id.selectFragment)
                passManager.getAvailableLocalAuthenticators()
                // Keeps only the entries also found in authenticatorInfo.allowedAuthenticators,
                // and runs after the local authenticator lookup.
                passManager.allowedAuthenticators.retainAll(passManager.authenticatorInfo.allowedAuthenticators)
                passManager.reqFacetIDLists()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        NAFidoLog.logT("NAAppPassActivity onDestroy()")
    }

    /**
     * Empty body, so the back button does nothing while a flow runs.
     */
    override fun onBackPressed() {

    }

    fun showProgressView() {
        progressBar.visibility = View.VISIBLE
    }

    fun closeProgressView() {
        progressBar.visibility = View.GONE
    }

    fun getProgressVisible(): Int {
        return progressBar.visibility
    }

    fun getCurrentFragment() : FidoFragment? {

        val fragments = this.supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.fragments

        NAFidoLog.log("current fragments = $fragments")

        // Takes the first child fragment of the nav host. get(0) throws on an empty list, and the
        // result is null when there is no primary navigation fragment or the first child is not a
        // FidoFragment.
        return this.supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.fragments?.get(0) as? FidoFragment
    }

    /**
     * Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var action: String
}

/*
 * Shows a screen where the user picks one of the allowed authenticators. Entries from the view
 * model's allowed list fill up to ten numbered buttons, and each button is tagged with its parsed
 * authenticator. Taps and cancel become messages on the view model's handler. The binding is
 * created in onCreateView and has to exist before update runs, and onActivityCreated calls update
 * only after that.
 */
package com.cyvotec.naonpasslib.fido.fragment

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner

import com.cyvotec.naonpasslib.R
import com.cyvotec.naonpasslib.databinding.ContentSelectBinding
import com.cyvotec.naonpasslib.fido.common.NAFidoLog
import com.cyvotec.naonpasslib.fido.datastore.FIDO_AUTHENTICATOR
import com.cyvotec.naonpasslib.fido.datastore.FidoError

class SelectFragment : FidoFragment("SelectFragment") {
    private lateinit var binding: ContentSelectBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(
            LayoutInflater.from(context), R.layout.content_select, container, false
        )
        val view = binding.root as ViewGroup
        binding.viewmodel = this.viewModel
        binding.fragment = this
        // The hosting context must be a LifecycleOwner, or this cast throws.
        binding.lifecycleOwner = context as LifecycleOwner
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        this.update()
    }

    /**
     * Fills the buttons from the current allowed list and does nothing if that list is null.
     */
    override fun update() {
        super.update()
        val authenticatorsView = binding.selectAuthenticatorRoot
        setAuthenticators(authenticatorsView,this.viewModel.allowedAuthenticators.value)
    }

    fun onSelectAuthenticator(view: View) {
        NAFidoLog.logT("SelectFragment onSelectAuthenticator()")
        val message = Message.obtain()
        message.obj = view.tag
        // For type 0, the what code follows the tapped button's authenticator; a tag that matches
        // none of the three still sends the message with what left at 0. Type 1 sends what 8 with
        // arg1 set to 1 whatever was tapped, and any other type sends nothing.
        if (this.viewModel.type.value == 0) {
            // 선택한 인증 수단에 따라 메시지 종류 결정
            if (view.tag == FIDO_AUTHENTICATOR.FINGERPRINT) {
                message.what = 3
            } else if (view.tag == FIDO_AUTHENTICATOR.PASSCODE) {
                message.what = 4
            } else if (view.tag == FIDO_AUTHENTICATOR.PATTERN) {
                message.what = 5
            }
            this.viewModel.handler.sendMessage(message)
        } else if (this.viewModel.type.value == 1) {
            message.arg1 = 1
            message.what = 8
            this.viewModel.handler.sendMessage(message)
        }
    }

    fun onCancel(view: View) {
        // Records a user cancel on the response before sending message 10.
        this.passManager.mResponseInfo.setFidoError(FidoError.USER_CANCEL)
        this.viewModel.handler.sendEmptyMessage(10)
    }

    fun setAuthenticators (view : ConstraintLayout, allowedAuthenticators : List<String>?) {
        NAFidoLog.logT("setAuthenticators ()")

        allowedAuthenticators?.let { authenticators ->

            val count = authenticators.size
            // Depends on button ids being consecutive from fido_select_auth0, so entry i fills the
            // button with id auth0 + i; when findViewById returns null, that entry is skipped.
            for(i in 0 until count){
                val authenticator = FIDO_AUTHENTICATOR.parse(authenticators[i])
                (view.findViewById<Button>(R.id.fido_select_auth0 + i))?.setText(authenticator.nameRes)
                (view.findViewById<Button>(R.id.fido_select_auth0 + i))?.setCompoundDrawablesWithIntrinsicBounds(0, authenticator.iconRes, 0, 0)
                (view.findViewById<View>(R.id.fido_select_auth0 + i))?.tag = authenticator
            }
            // 사용하지 않는 버튼 숨김
            for(i in count until 10){
                // Buttons from index count through 9 are hidden, so a list of three leaves buttons
                // 0 to 2 visible.
                view.findViewById<Button>(R.id.fido_select_auth0 + i)?.visibility = View.GONE
            }
        }
    }

}

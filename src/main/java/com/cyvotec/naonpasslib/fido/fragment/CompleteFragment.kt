/*
 * Shows a completion screen whose title and image depend on the shared view model's authenticator
 * and type. onCreateView inflates the data-bound layout and passes it the view model and this
 * fragment. onResume then sets the title text, loads the image with Glide and may post one delayed
 * handler message. It relies on FidoFragment.onAttach having set viewModel beforehand.
 */
package com.cyvotec.naonpasslib.fido.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner

import com.bumptech.glide.Glide
import com.cyvotec.naonpasslib.R
import com.cyvotec.naonpasslib.databinding.ContentCompleteBinding
import com.cyvotec.naonpasslib.fido.datastore.FIDO_AUTHENTICATOR

class CompleteFragment : FidoFragment() {

    /**
     * Assigned in onCreateView and read in onResume, so onResume needs onCreateView to have run
     * first.
     */
    private lateinit var binding: ContentCompleteBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val binding: ContentCompleteBinding = DataBindingUtil.inflate(
            LayoutInflater.from(requireContext()),
            R.layout.content_complete,
            container,
            false
        )

        this.binding = binding
        val layoutView = binding.root as ViewGroup

        binding.viewmodel = viewModel //<--we passing view model object to data binding layout in here
        binding.fragment = this //<-- Done passing fragment object to data binding
        binding.lifecycleOwner = context as LifecycleOwner

        return layoutView
    }

    override fun onResume() {
        super.onResume()

        // With no context attached, nothing is updated.
        context?.let { it ->

            var authenticatorName:String = ""
            // A null authenticator leaves the name empty, so the title starts with "[]".
            viewModel.authenticator.value?.let { it ->
                authenticatorName = if (it == FIDO_AUTHENTICATOR.FINGERPRINT) {
                    getString(R.string.fido_authenticator_fp)
                } else {
                    getString(it.nameRes)
                }
            }

            // type 0: registration, 1: authentication
            when(viewModel.type.value){
                // Type 0 gives "[name] " followed by the registration text and then the confirm
                // title text.
                0 -> {
                    binding.completeTopTitle.text = "[${authenticatorName}] ${getText(R.string.fido_authenticator_reg)}${getText(R.string.fido_comfirm_title_text)}"
                    Glide.with(it).load(R.drawable.fido_icon_lock_certification).into(binding.completeImage);
                }
                1 -> {
                    binding.completeTopTitle.text = "[${authenticatorName}] ${getText(R.string.fido_authenticator_auth)}${getText(R.string.fido_comfirm_title_text)}"
                    Glide.with(it).load(R.drawable.fido_icon_circle_certification).into(binding.completeImage);
                }
                else -> {
                    // Covers a null type and every value other than 0 and 1; unlike the other
                    // branches, it has no space after the bracket.
                    binding.completeTopTitle.text = "[${authenticatorName}]${getText(R.string.fido_comfirm_title_text3)}"
                    Glide.with(it).load(R.drawable.fido_icon_circle_certification).into(binding.completeImage);
                }
            }

            if(viewModel.autoClose){
                // Clearing the flag before sending means a later onResume does not queue the
                // message again unless the flag is set once more.
                viewModel.autoClose = false
                // Message 11 reaches the view model's handler after 1500 ms.
                viewModel.handler.sendEmptyMessageDelayed(11,1500)
            }
        }

    }
}
